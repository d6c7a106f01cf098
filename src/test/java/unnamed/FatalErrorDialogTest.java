/*
 * Checks that FatalErrorDialog shows the error text and a hidden text area that the "Report error"
 * button reveals. That area starts with the support infos, followed by the MiniLogger history.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FatalErrorDialogTest {

    @Test
    public void reportErrorShowsTheLogHistory() throws Exception {
        // Writes a log entry first, so the history shown by the dialog must contain it.
        MiniLogger.getLogger(FatalErrorDialogTest.class).logInfo("entry before the fatal error");
        AtomicReference<FatalErrorDialog> shown = new AtomicReference<>();
        // Built on the event thread; constructing the dialog alone makes it visible.
        SwingUtilities.invokeAndWait(() -> shown.set(new FatalErrorDialog("The launcher could not start.",
                "support infos", new ErrorReporter(), "Launcher error")));
        FatalErrorDialog dialog = shown.get();

        assertNotNull(TestSupport.find(dialog, JTextArea.class, "The launcher could not start."));
        JTextArea log = TestSupport.find(dialog, JTextArea.class, "entry before the fatal error");
        assertTrue(log.getText().startsWith("support infos"));
        assertFalse(log.isShowing());
        TestSupport.click(dialog, "Report error");
        assertTrue(log.isShowing());
        // Disposed so the window does not stay open for later tests that search Window.getWindows.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
