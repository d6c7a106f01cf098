/*
 * Builds an ErrorDialog for a failed download. The translator supplies the details text, title and
 * retry label, and a retry click reaches the caller's result as GO_ON.
 */
package unnamed;

import java.awt.datatransfer.ClipboardOwner;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadFailedDialog extends ErrorDialog {

	private static final long serialVersionUID = -4580782099661417314L;

	/************************************************************************************
	 * 
	 * @param infos
	 * @param clipboardHandler
	 * @param translator
	 ***********************************************************************************/
	public DownloadFailedDialog(final String infos, final ClipboardOwner clipboardHandler,
			final Translator translator, AtomicReference<DialogResult> result) {
		// The main message is the fixed download-failed text, and infos becomes the trace text
		// placed after the system info.
		super(translator.translate("m.download_failed"), translator
				.translate("m.download_failed_details"), infos, clipboardHandler,
				translator.translate("m.download_failed_title"), translator.translate("m.retry"),
				translator, result);
	}

	/**
	 * Works like the other constructor, but the main message is translated from the caller's key.
	 */
	public DownloadFailedDialog(final String key, final String infos,
			final ClipboardOwner clipboardHandler, final Translator translator,
			AtomicReference<DialogResult> result) {
		super(translator.translate(key), translator.translate("m.download_failed_details"), infos,
				clipboardHandler, translator.translate("m.download_failed_title"), translator
						.translate("m.retry"), translator, result);
	}
}
