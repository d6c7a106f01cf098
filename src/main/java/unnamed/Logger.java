/*
 * Declares the logging calls the program uses: error, warning and info messages, each taking no
 * value, one or two values for placeholders, or, for errors, a Throwable.
 */
package unnamed;

public interface Logger
{
	public void logError(String msg, Throwable e);

	public void logInfo(String msg);

	public void logError(String msg);

	public void logWarn(String msg);

	public void logWarn(String msg, Object param1, Object param2);

	public void logError(String msg, Object param1, Object param2);

	public void logInfo(String msg, Object param1, Object param2);

	public void logWarn(String msg, Object param1);

	public void logError(String msg, Object param1);

	public void logInfo(String msg, Object param1);
}
