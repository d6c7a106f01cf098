/*
 * Declares one method returning a log history as a String, leaving its content to implementations.
 */
package unnamed;

public interface LogHistoryProvider
{
	String getLogHistory();
}
