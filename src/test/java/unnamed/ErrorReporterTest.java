/*
 * Drives the download-failure dialog of ErrorReporter.report. The blocking call runs on a
 * single-thread executor while the test thread finds the dialog and clicks it on the event thread.
 * The answer comes back as a DialogResult: Retry gives GO_ON and the close box gives CLOSE. A
 * shutdown check that returns true throws at once, without a dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnoria.launcher.shared.download.exceptions.AbortedByUserException;

import java.awt.Component;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import unnamed.ErrorDialog.DialogResult;

public class ErrorReporterTest {

    /**
     * report blocks until the dialog is answered, so it must run off the test thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Future<DialogResult> report() {
        return executor.submit(() -> ErrorReporter.report(new IOException("connection lost"), "extra details",
                LanguageBundle.getInstance(), null, false));
    }

    @Test
    public void retryGivesGoOnAndDetailsOpensThePanel() throws Exception {
        Future<DialogResult> answer = report();
        DownloadFailedDialog dialog = TestSupport.awaitWindow(DownloadFailedDialog.class);

        // An empty task flushes the event queue, so the dialog is fully built before its
        // components are searched.
        SwingUtilities.invokeAndWait(() -> { });
        Component copy = TestSupport.find(dialog, JButton.class, "Copy to clipboard");
        // The copy button lives in the details panel, which is hidden until Details is clicked.
        assertFalse(copy.isShowing());
        TestSupport.click(dialog, "Details");
        assertTrue(copy.isShowing());
        TestSupport.click(dialog, "Retry");

        assertEquals(DialogResult.GO_ON, answer.get(30, TimeUnit.SECONDS));
        assertFalse(dialog.isVisible());
    }

    @Test
    public void closingTheWindowGivesClose() throws Exception {
        Future<DialogResult> answer = report();

        TestSupport.close(TestSupport.awaitWindow(DownloadFailedDialog.class));

        assertEquals(DialogResult.CLOSE, answer.get(30, TimeUnit.SECONDS));
    }

    @Test
    public void triggeredShutdownThrowsWithoutADialog() throws Exception {
        try {
            // The exception and the language bundle are null, which works only because the
            // shutdown check throws before either is used.
            ErrorReporter.report(null, "", null, () -> true, false);
            fail("no AbortedByUserException");
        } catch (AbortedByUserException expected) {
        }
    }
}
