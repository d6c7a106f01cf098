/*
 * Thread handler that logs an uncaught exception with its stack trace, prints it to standard error
 * and sends a crash report over HTTP together with the configured settings, context and
 * application. The setters must run before a crash for the report to carry them; otherwise it uses
 * a default AppConfig and null references.
 */
package unnamed;

import com.ixnoria.launcher.shared.AbstractLauncherApplication;

/**
 * reports uncaught exceptions that occurred in a thread
 */
public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler
{
	private final static MiniLogger logger = MiniLogger.getLogger(UncaughtExceptionReporter.class);

	private Named context;

	private AppConfig settings = new AppConfig();
	private AbstractLauncherApplication application;

	public void setContext(Named context)
	{
		this.context = context;
	}

	public void setSettings(AppConfig settings)
	{
		this.settings = settings;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		try
		{
			// Because e is a Throwable, this picks the stack-trace overload, so "{}" stays literal
			// and the trace follows.
			logger.logError("Uncaught exception!: {}", e);
			e.printStackTrace();

			HttpReportConnector.sendReport(new ThreadCrashReport(t, e), this.settings, this.context, this.application);
		}
		catch (Exception ignored)
		{
		}
	}

	public void setApplication(AbstractLauncherApplication application)
	{
		this.application = application;
	}
}
