package unnamed;

public interface Logger
{
	public void logError(String msg, Throwable e);

	public void logInfo(String msg);

	public void logError(String msg);

	public void logWarn(String msg);

	public void logWarn(String msg, Object param1, Object param2);

	public void logError(String string, Object object, Object object2);

	public void logInfo(String string, Object object, Object object2);

	public void logWarn(String msg, Object param1);

	public void logError(String string, Object object);

	public void logInfo(String string, Object object);
}
