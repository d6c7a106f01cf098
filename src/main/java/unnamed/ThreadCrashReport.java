/*
 * Turns an exception raised on a thread into a crash report, capturing everything once in the
 * constructor through collectData. getDetails and getPostData only read the string fields it
 * fills: the first joins the stack trace with the logger's history, and the second builds
 * URL-encoded form pairs.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Crash report built from an exception thrown on a thread.
 *
 */
public class ThreadCrashReport extends CrashReport {

    private static final MiniLogger log = MiniLogger.getLogger(ThreadCrashReport.class);

    private Throwable throwable;
    private Thread thread;

    /**
     * Fields start as empty strings, so if collectData fails partway the remaining fields stay
     * empty rather than null.
     */
    private String exceptionType = "";
    private String exceptionMessage = "";
    private String crashType = "";
    private String threadName = "";
    private String timestamp = "";
    private String topFrame = "";
    private String stackTrace = "";

    public ThreadCrashReport(Thread thread, Throwable throwable) {
        this.thread = thread;
        this.throwable = throwable;

        collectData();
    }

    @Override
    public String getDetails() throws IOException {

        StringBuilder details = new StringBuilder();

        details.append("----------- StackTrace ------------\n")
                .append(stackTrace)
                .append("\n")
                .append("-------- Complete Logfile ---------\n")
                .append(MiniLogger.getHistoryText());

        return details.toString();
    }

    @Override
    public String getPostData() {
        StringBuilder postData = new StringBuilder();
        // Every pair, including the first, begins with "&".
        postData.append("&launcherCrash=true");
        // If an encoding call throws, the pairs already appended are kept and the later ones are
        // dropped.
        try {
            postData.append("&CrashType=" + URLEncoder.encode(crashType, "UTF-8"));
            postData.append("&ExceptionType=" + URLEncoder.encode(exceptionType, "UTF-8"));
            postData.append("&Exception=" + URLEncoder.encode(exceptionMessage, "UTF-8"));
            postData.append("&CrashThread=" + URLEncoder.encode(threadName, "UTF-8"));
            postData.append("&CrashTimestamp=" + URLEncoder.encode(timestamp, "UTF-8"));
            postData.append("&CrashLastCall=" + URLEncoder.encode(topFrame, "UTF-8"));
        } catch (Exception e) {
            log.logWarn("Could not prepare error data as HTTP Post Tuple");
        }

        return postData.toString();
    }

    private void collectData() {

        try {
            timestamp = DateFormatter.format(new Date());
            threadName = "JavaThread \"" + thread.getName() + "\"";
            crashType = "Java Exception";
            exceptionType = throwable.getClass().getName();
            // A null message becomes "" so the URLEncoder call in getPostData receives a non-null
            // string.
            exceptionMessage = throwable.getMessage() != null ? throwable.getMessage() : "";

            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            // The PrintWriter writes the full printed trace, including any cause chain, into the
            // StringWriter.
            throwable.printStackTrace(writer);
            stackTrace = stringWriter.toString();

            // An empty stack trace makes index 0 throw. Because this runs last, only topFrame is
            // left empty.
            topFrame = throwable.getStackTrace()[0].toString();

        } catch (Exception e) {
            log.logWarn("An error occurred when parsing log data");
        }

    }
}
