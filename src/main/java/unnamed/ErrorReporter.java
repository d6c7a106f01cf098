package unnamed;

import com.ixnoria.launcher.shared.download.exceptions.AbortedByUserException;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Shows a blocking download-failed dialog. This instance is handed to the dialog, and the
 * clipboard callback does nothing.
 */
public class ErrorReporter implements ClipboardOwner {

	/**
	 * Shared by all instances. It is 0 until the first dialog is answered, so the first call never
	 * pauses.
	 */
	private static long lastDialogMillis = 0;

	class DefaultTranslator implements Translator {

		@Override
		public String translate(final String aKey, final String... parameters) {
			// Fixed English texts, used when no translator is passed.
			if (aKey.equals("m.retry")) {
				return "Retry";
			}
			if (aKey.equals("m.details")) {
				return "Details >>";
			}
			if (aKey.equals("m.download_failed")) {
				return "One or more files failed to download. "
						+ "This kind of problem is most often caused by a"
						+ " security software or interrupted internet connection. "
						+ "Please check your settings and try again";
			}
			if (aKey.equals("m.contactsupport")) {
				return "Contact Support";
			}
			if (aKey.equals("m.download_failed_title")) {
				return "Retry download";
			}
			if (aKey.equals("m.download_failed_details")) {
				return "If the problem keeps persisting, " + "please copy the contents of this "
						+ "log and send them to our support.";
			}
			if (aKey.equals("m.button_copy_to_clipboard")) {
				return "Copy to clipboard";
			}

			// Unknown keys, such as "m.gameserver_updating", come back unchanged.
			return aKey;
		}
	}

	/************************************************************************************
	 * Shows a download failed dialog and blocks until the user has chosen an
	 * answer.
	 * 
	 * @param ex
	 *            the exception whose stack trace is shown, may be null
	 * @param extraDetails
	 *            text shown before the stack trace
	 * @param translator
	 *            translator for the dialog texts, a default one is used when null
	 * @param shutdown
	 *            checked whether a shutdown is already running, may be null
	 * @param gameServerUpdating
	 *            whether to show the game server updating message
	 * @return the answer chosen by the user
	 * @throws AbortedByUserException
	 *             when a shutdown was already triggered
	 ***********************************************************************************/
	public static ErrorDialog.DialogResult report(final Exception ex, final String extraDetails,
			final Translator translator, ShutdownCheck shutdown, boolean gameServerUpdating)
			throws AbortedByUserException {
		AtomicReference<ErrorDialog.DialogResult> answer = new ErrorReporter().showErrorDialog(ex,
				extraDetails, translator, shutdown, gameServerUpdating);
		return answer.get();
	}

	private AtomicReference<ErrorDialog.DialogResult> showErrorDialog(final Exception ex,
			final String extraDetails, Translator aTranslator, ShutdownCheck shutdown,
			final boolean gameServerUpdating) throws AbortedByUserException {

		// Checked before the pause and the dialog, so nothing appears once shutdown has begun.
		if (shutdown != null && shutdown.isShutdownTriggered()) {
			throw new AbortedByUserException(
					"shutdown allready triggered, jump directly to shutdown hook");
		}

		Translator translator = aTranslator;
		if (translator == null) {
			translator = new DefaultTranslator();
		}
		final AtomicReference<ErrorDialog.DialogResult> answer = new AtomicReference<ErrorDialog.DialogResult>();

		// keep at least 3 seconds between two dialogs
		long elapsed = System.currentTimeMillis() - lastDialogMillis;
		// If the last dialog closed 1200 ms ago, this sleeps 1800 ms. An interrupt ends the pause
		// early and is only printed.
		if (elapsed < 3000) {
			try {
				Thread.sleep(3000 - elapsed);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}

		try {
			final Translator localTranslator = translator;

			// invokeAndWait returns once the dialog is built, not when it is answered, so the
			// answer is polled below. It must not be called on the event dispatch thread, where
			// invokeAndWait throws.
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					String logMessage = "unknown";
					if (ex != null) {
						StringWriter result = new StringWriter();
						PrintWriter printWriter = new PrintWriter(result);
						ex.printStackTrace(printWriter);
						logMessage = result.toString();
					}

					if (!gameServerUpdating) {
						new DownloadFailedDialog(extraDetails + "\n" + logMessage, ErrorReporter.this,
								localTranslator, answer);
					} else {
						new DownloadFailedDialog("m.gameserver_updating", extraDetails + "\n"
								+ logMessage, ErrorReporter.this, localTranslator, answer);
					}
				}
			});
		} catch (Exception e3) {
			// Failures here are only printed, and the wait below still runs.
			e3.printStackTrace();
		}

		// Polls every 100 ms until the dialog stores a real choice. If none is ever stored, this
		// never returns.
		while (answer.get() == null || answer.get() == ErrorDialog.DialogResult.NOT_CHOOSEN_YET) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
		// Taken after the answer, so the 3 second gap counts from when the dialog closed.
		lastDialogMillis = System.currentTimeMillis();
		return answer;
	}

	@Override
	public void lostOwnership(final Clipboard arg0, final Transferable arg1) {
	}

}
