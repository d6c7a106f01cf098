/*
 * Filters messages by level and formats each into a timestamped line, then keeps it in an
 * in-memory history, prints it to standard output and, once initialize has set a path, appends it
 * to a log file. The level threshold, the history list and the file location are static, so they
 * are shared; getLogger returns the one private instance. Each public log method checks the
 * threshold and builds its text by filling "{}" placeholders or appending a stack trace before
 * calling writeLog. Calling initialize truncates the file; messages logged before it reach only
 * the console and history.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MiniLogger implements LogHistoryProvider, Logger
{
	/**
	 * Joins every entry written so far, in order; each entry already ends in a newline. It locks
	 * the list so writers cannot change it during the copy.
	 */
	public final static String getHistoryText()
	{
		StringBuilder sb = new StringBuilder();
		synchronized (MiniLogger.history)
		{
			for (String entry : MiniLogger.history)
			{
				sb.append(entry);
			}
		}
		return sb.toString();
	}

	public final static MiniLogger getLogger(Class<?> clazz)
	{
		return logger;
	}

	/**
	 * Sets the file path used by every later writeLog call and starts the file afresh.
	 */
	public final static void initialize(String logpath, String filename)
	{
		MiniLogger.logDirectory = logpath;
		MiniLogger.logFilePath = MiniLogger.logDirectory + File.separator + filename;

		System.out.println("Writing log to " + MiniLogger.logFilePath);

		try
		{
			// Create the log file if it doesn't exist
			File logFile = new File(MiniLogger.logFilePath);
			if (!logFile.exists())
			{
				new File(MiniLogger.logDirectory).mkdirs();
				logFile.createNewFile();
			}

			// Append mode is false, so any content from an earlier run is discarded.
			FileWriter fw = new FileWriter(logFile, false);
			BufferedWriter bw = new BufferedWriter(fw);

			bw.write("Welcome to the MiniLogger.\n");

			// Close the file stream
			bw.close();
		}
		catch (Exception e)
		{
			System.err.println("cannot append to log file: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public enum LogLevel
	{
		TRACE, DEBUG, INFO, WARN, ERROR
	}

	/**
	 * Replaces only the first match, without regular expressions, so "{}" needs no escaping; for
	 * example ("a {} b {}", "{}", "1") gives "a 1 b {}".
	 */
	private String replaceFirst(String text, String search, String replacement)
	{
		int pos = text.indexOf(search);

		// An empty search string, or one not found, leaves the text unchanged.
		if (pos > -1 && search.length() > 0)
		{
			String before = text.substring(0, pos);
			before += replacement;
			String after = text.substring(pos + search.length());
			return before + after;
		}

		return text;
	}

	/**
	 * Each thread gets its own formatter because SimpleDateFormat is not thread-safe.
	 */
	private final static ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS"));
	/**
	 * Messages pass when their level's ordinal is at least this one; with INFO, logDebug output is
	 * dropped while INFO, WARN and ERROR pass.
	 */
	private static LogLevel level = LogLevel.INFO;
	/**
	 * Grows by one entry per written message; guarded by synchronizing on the list itself.
	 */
	private final static ArrayList<String> history = new ArrayList<String>();
	private static String logDirectory = null;
	private static String logFilePath = null;

	@Override
	public void logWarn(String msg)
	{
		LogLevel messageLevel = LogLevel.WARN;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(msg, messageLevel);
		}
	}


	public void logWarn(String msg, Object param1)
	{
		LogLevel messageLevel = LogLevel.WARN;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.substitutePlaceholder(msg, param1), messageLevel);
		}
	}

	public void logWarn(String msg, Object param1, Object param2)
	{
		LogLevel messageLevel = LogLevel.WARN;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.formatArgs(msg, param1, param2), messageLevel);
		}
	}

	public void logWarn(String msg, Throwable e)
	{
		LogLevel messageLevel = LogLevel.WARN;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.formatWithStackTrace(msg, e), messageLevel);
		}
	}

	public void logDebug(String msg, Object param1)
	{
		LogLevel messageLevel = LogLevel.DEBUG;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.substitutePlaceholder(msg, param1), messageLevel);
		}
	}


	@Override
	public void logError(String msg)
	{
		LogLevel messageLevel = LogLevel.ERROR;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(msg, messageLevel);
		}
	}

	public void logError(String msg, Object param1)
	{
		LogLevel messageLevel = LogLevel.ERROR;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.substitutePlaceholder(msg, param1), messageLevel);
		}
	}

	public void logError(String msg, Object param1, Object param2)
	{
		LogLevel messageLevel = LogLevel.ERROR;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.formatArgs(msg, param1, param2), messageLevel);
		}
	}

	@Override
	public void logError(String msg, Throwable e)
	{
		LogLevel messageLevel = LogLevel.ERROR;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.formatWithStackTrace(msg, e), messageLevel);
		}
	}

	@Override
	public void logInfo(String msg)
	{
		LogLevel messageLevel = LogLevel.INFO;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(msg, messageLevel);
		}
	}

	public void logInfo(String msg, Object param1)
	{
		LogLevel messageLevel = LogLevel.INFO;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.substitutePlaceholder(msg, param1), messageLevel);
		}
	}

	public void logInfo(String msg, Object param1, Object param2)
	{
		LogLevel messageLevel = LogLevel.INFO;
		if (level.ordinal() <= messageLevel.ordinal())
		{
			writeLog(this.formatArgs(msg, param1, param2), messageLevel);
		}
	}

	private void writeLog(String msg, LogLevel messageLevel)
	{
		// Index 3 skips getStackTrace, writeLog and the public log method, so it names whoever
		// called the log method; calling writeLog through any extra helper would shift this.
		StackTraceElement methodCalledFrom = Thread.currentThread().getStackTrace()[3];
		String classCalledFrom = methodCalledFrom.getClassName();
		// The last dot-separated segment is the simple class name, e.g. "com.x.Foo" gives "Foo".
		String[] classPackage = classCalledFrom.split("\\.");
		String methodName = methodCalledFrom.getMethodName();

		// Produces, e.g., "2000-01-01 12:00:00,000  [Foo.run-1]  INFO  text" ending in a newline.
		String logentry = dateFormat.get().format(new Date())
				+ "  [" + classPackage[classPackage.length - 1] + "." + methodName + "-" + Thread.currentThread().getId() + "]"
				+ "  " + messageLevel.name()
				+ "  " + msg + "\n";

		synchronized (MiniLogger.history)
		{
			MiniLogger.history.add(logentry);
		}

		System.out.print(logentry);
		System.out.flush();

		// no filepath to write to? -> return
		if (MiniLogger.logFilePath == null) return;

		File logFile = new File(MiniLogger.logFilePath);
		try
		{
			// File does not exists -> so create it
			if (!logFile.exists())
			{
				new File(MiniLogger.logDirectory).mkdirs();
				logFile.createNewFile();
			}

			// Try to append the message to the log file
			FileWriter fw = new FileWriter(logFile, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(logentry);

			// Close the file stream
			bw.close();
		}
		catch (Exception e)
		{
			// A failed write only prints to standard error; the entry stays in history and on the
			// console.
			System.err.println("cannot append to log file: " + e.getMessage());

		}
	}

	/**
	 * A null value becomes an empty string rather than "null".
	 */
	private String substitutePlaceholder(String template, Object object)
	{
		String value = "";
		if (object != null) value = object.toString();
		return this.replaceFirst(template, LOG_TEMPLATE_PLACEHOLDER, value);
	}

	final private static String LOG_TEMPLATE_PLACEHOLDER = "{}";

	private String formatWithStackTrace(String msg, Throwable e)
	{
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		if (e != null) e.printStackTrace(pw);
		pw.flush();
		// With a null Throwable the result is the message followed by a lone newline.
		return msg + "\n" + out.getBuffer().toString();
	}

	private String formatArgs(String msg, Object... params)
	{
		// Fills placeholders left to right, e.g. ("x={} y={}", 1, 2) gives "x=1 y=2"; values
		// beyond the available placeholders are dropped.
		for (int i = 0; i < params.length; i++) msg = this.substitutePlaceholder(msg, params[i]);
		return msg;
	}

	/**
	 * The single instance every getLogger call returns.
	 */
	private final static MiniLogger logger = new MiniLogger();


	private MiniLogger()
	{
	}

	@Override
	public String getLogHistory()
	{
		return getHistoryText();
	}
}
