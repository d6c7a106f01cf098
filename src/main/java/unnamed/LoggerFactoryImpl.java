package unnamed;

public class LoggerFactoryImpl implements LoggerFactory
{
	private static LoggerFactoryImpl instance;

	private LoggerFactoryImpl()
	{
	}

	public static LoggerFactoryImpl getInstance()
	{
		LoggerFactoryImpl tmp = instance;
		if (tmp != null) return tmp;
		LoggerFactoryImpl.instance = tmp = new LoggerFactoryImpl();
		return tmp;
	}

	@Override
	public Logger getLogger(Class clazz)
	{
		return MiniLogger.getLogger(clazz);
	}
}
