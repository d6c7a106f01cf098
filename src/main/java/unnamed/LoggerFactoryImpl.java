/*
 * Lazily created single factory whose getLogger ignores the class argument and returns the one
 * shared MiniLogger instance.
 */
package unnamed;

public class LoggerFactoryImpl implements LoggerFactory
{
	private static LoggerFactoryImpl instance;

	private LoggerFactoryImpl()
	{
	}

	public static LoggerFactoryImpl getInstance()
	{
		if (instance == null)
		{
			instance = new LoggerFactoryImpl();
		}
		return instance;
	}

	@Override
	public Logger getLogger(Class<?> clazz)
	{
		return MiniLogger.getLogger(clazz);
	}
}
