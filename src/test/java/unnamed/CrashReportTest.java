/*
 * Checks crash reporting end to end. An uncaught exception is posted to the report URL listed in
 * meta.xml, and the server stores it as a report- file. The test then checks that this file holds
 * the uuid from uuid.dat, the exception type and the stack trace. A second test reports to a port
 * where nothing listens and expects a fixed "not available" message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsPostedToTheMetaDataReportUrl() throws Exception {
        File folder = TestSupport.serverFolder();
        File baseDir = Files.createTempDirectory("base").toFile();
        System.setProperty("base.dir", baseDir.getPath());
        LauncherConfig config = new LauncherConfig();
        config.loadConfig("launcher.properties");
        LauncherExecutable launcher = new LauncherExecutable();
        LauncherMetaData metaData = new LauncherMetaData(LoggerFactoryImpl.getInstance(), launcher, LanguageBundle.getInstance());
        // false turns off the retry dialog, so a failed load cannot block the test on a window.
        metaData.loadMetaData(TestSupport.SERVER + "meta.xml", launcher, false, true);
        UncaughtExceptionReporter reporter = new UncaughtExceptionReporter();
        reporter.setSettings(config);
        reporter.setApplication(launcher);
        reporter.setContext(metaData);

        // Called directly on the test thread; the report file is read right after this call, so
        // the post must finish before it returns.
        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("crash under test"));

        String report = null;
        // Reports from other tests share the folder; only the one containing this test's message
        // is kept.
        for (File file : folder.listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            if (file.getName().startsWith("report-") && text.contains("crash under test")) {
                report = text;
            }
        }
        String uuid = new String(Files.readAllBytes(new File(baseDir, "uuid.dat").toPath()), "UTF-8");
        // The report line must match the contents of uuid.dat in the base dir exactly, followed by
        // a newline.
        assertTrue(report, report.contains("uuid: " + uuid + "\n"));
        assertTrue(report, report.contains("ExceptionType: java.lang.IllegalStateException\n"));
        assertTrue(report, report.contains("at unnamed.CrashReportTest.uncaughtExceptionIsPostedToTheMetaDataReportUrl"));
    }

    @Test
    public void unreachableReportUrlIsNotAvailable() throws Exception {
        int port;
        // Port 0 binds a free port, and the socket is closed at once, so connections to that port
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port + "/report";

        ReportResult result = HttpReportConnector.sendReport(new ThreadCrashReport(Thread.currentThread(),
                new IllegalStateException()), new AppConfig(), () -> url, new LauncherExecutable());

        assertEquals("reporting url was not available that was set in metadata", result.getMessage());
    }
}
