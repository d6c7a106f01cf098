/*
 * Shows an error window with a short message, a retry button and a Details button. Details toggles
 * a panel with a scrollable trace and copy and support buttons. The constructor builds the trace
 * text once, from the additional info, the system info and the detailed text. The user's choice
 * goes out through the shared AtomicReference: retry stores GO_ON and closing the window stores
 * CLOSE, and both pass through close(), which then disposes the frame. The layout is absolute, so
 * extraHeight, taken from the message length, shifts the lower panels down.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ErrorDialog extends JFrame implements ActionListener {

	/**
	 * Answers written into the caller's reference; this class only ever sets GO_ON and CLOSE.
	 */
	public enum DialogResult {
		NOT_CHOOSEN_YET, GO_ON, CLOSE
	}

	private final String detailsKey = "m.details";
	private final String contactSupportKey = "m.contactsupport";

	private static final long serialVersionUID = 3379693988184633354L;

	private final JTextArea traceArea;
	private final JButton copyButton;
	private final Translator translator;
	private JButton detailsButton;
	private JButton retryButton;
	private JPanel detailsPanel;
	private JPanel buttonPanel;
	/**
	 * The caller holds this reference too and reads the answer after close() stores it.
	 */
	private final AtomicReference<DialogResult> result;
	private final JButton contactSupportButton;
	/**
	 * Extra pixels for long messages, added to both heights and to the y of the button and details
	 * panels.
	 */
	private int extraHeight;

	/** Height without extra details */
	private int baseHeight = 200;
	private int expandedHeight = 550;
	private int width = 600;
	private int panelWidth = 600;
	private int traceHeight = 300;

	/************************************************************************************
	 * 
	 * 
	 * @param aMessage
	 *            a one to two sentence error message
	 * @param someAdditionalInfos
	 *            some additional info (e.g. a unique identifier the user can
	 *            refer to, to obtain support)
	 * @param aDetailedText
	 *            a detailed error trace. usually contains Java stacktraces etc.
	 * @param clipboardHandler
	 *            an object will implements the ClipboardOwner interface where
	 *            the lostOwnership(...) method will get called when the content
	 *            in the clipboard gets overwritten
	 * @param aTitle
	 *            the window title
	 * @param retryLabel
	 *            the text which will show on the retry button
	 * @param aTranslator
	 *            a handler which can translate IDs to user visible strings
	 * @param aResult
	 *            receives the answer chosen by the user
	 **********************************************************************************/
	public ErrorDialog(final String aMessage, final String someAdditionalInfos,
			final String aDetailedText, final ClipboardOwner clipboardHandler, final String aTitle,
			final String retryLabel, final Translator aTranslator,
			AtomicReference<DialogResult> aResult) {
		this.translator = aTranslator;
		this.result = aResult;
		this.setTitle(aTitle);
		this.setResizable(false);
		// Integer division gives 15 px per full 80 characters. A 170-character message yields 2 *
		// 15 = 30, so the heights become 230 and 580. aMessage must not be null.
		this.extraHeight = aMessage.length() / 80 * 15;
		this.baseHeight += extraHeight;
		this.expandedHeight += extraHeight;
		this.setSize(this.width, this.baseHeight);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setVisible(true);
		// With a null layout every child is placed by explicit bounds, so the sizes here must
		// agree with the numbers used in setBounds.
		this.setLayout(null);
		Dimension frameSize = this.getSize();

		// message label
		JTextArea messageArea = new JTextArea();
		messageArea.setEditable(false);
		messageArea.setCursor(null);
		messageArea.setOpaque(false);
		messageArea.setWrapStyleWord(true);
		messageArea.setFocusable(false);
		messageArea.setLineWrap(true);
		messageArea.setText(aMessage);
		// The width is fixed at 70% of the frame (420 px) before the preferred size is read, and
		// that size then becomes the area's bounds.
		messageArea.setSize(new Dimension((int) (this.width * 0.7f), 100));
		Dimension preferredMessageAreaDimension = messageArea.getPreferredSize();
		// Centres the text horizontally, and vertically within a 50 px band starting at y 30.
		// Math.max keeps text taller than 50 px from starting above y 30. For example, a height of
		// 16 gives y = 30 + 17 = 47.
		messageArea.setBounds((frameSize.width - preferredMessageAreaDimension.width) / 2,
				30 + Math.max(0, (50 - preferredMessageAreaDimension.height) / 2),
				preferredMessageAreaDimension.width, preferredMessageAreaDimension.height);
		this.add(messageArea);
		messageArea.setVisible(true);
		messageArea.repaint();

		// Buttons
		this.buttonPanel = new JPanel(new GridLayout(1, 2));
		// Open details
		this.detailsButton = new JButton(this.translator.translate(detailsKey));
		JPanel padder = new JPanel();
		padder.add(detailsButton);
		detailsButton.addActionListener(this);
		buttonPanel.add(padder);
		// Sits at y 115 plus extraHeight, just above the details panel at 150 plus extraHeight.
		this.buttonPanel.setBounds(0, 115 + extraHeight, this.panelWidth, 40);
		// Retry button
		padder = new JPanel();
		this.retryButton = new JButton(retryLabel);
		this.retryButton.addActionListener(this);
		padder.add(retryButton);
		buttonPanel.add(padder);
		this.add(buttonPanel);
		buttonPanel.revalidate();

		// detailed text information
		this.traceArea = new JTextArea();
		this.traceArea.setSize((int) (width * 0.9f), traceHeight);
		this.traceArea.setLineWrap(true);
		this.traceArea.setWrapStyleWord(true);
		this.traceArea.setEditable(false);
		traceArea.setBorder(BorderFactory.createCompoundBorder(traceArea.getBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// The trace text runs in this order: additional info, a blank line, system info built
		// without a configuration (so its directories read unknown), a trace header, then the
		// detailed text.
		this.traceArea.append(someAdditionalInfos);
		this.traceArea.append("\n\n");
		this.traceArea.append(SystemInfo.getSystemInfo(null) + "\n");
		this.traceArea.append("---------------- Trace ----------------\n\n");
		this.traceArea.append(aDetailedText);
		// The caret is moved to 0 so the scroll pane opens at the top instead of at the end of the
		// appended text.
		this.traceArea.setCaretPosition(0);

		JScrollPane errorPane = new JScrollPane(traceArea);
		errorPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		errorPane.setPreferredSize(new Dimension((int) (width * 0.9f), traceHeight));

		// copy to clipboard button
		this.copyButton = new JButton(this.translator.translate("m.button_copy_to_clipboard"));
		this.copyButton.setSize(100, 80);
		this.copyButton.setVisible(true);
		this.copyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// Without a clipboard owner the copy button does nothing.
				if (clipboardHandler != null) {
					StringSelection data = new StringSelection(traceArea.getText());
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(data, clipboardHandler);
				}
			}
		});

		// Contact Support button
		this.contactSupportButton = new JButton(this.translator.translate(contactSupportKey));
		this.contactSupportButton.setSize(100, 80);
		this.contactSupportButton.setVisible(true);
		this.contactSupportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				openInBrowser("http://support.vendor.example/");
			}
		});

		// the details panel
		this.detailsPanel = new JPanel();
		detailsPanel.add(errorPane);
		detailsPanel.add(copyButton);
		detailsPanel.add(contactSupportButton);
		detailsPanel.setVisible(false);
		detailsPanel.setBounds(0, 150 + extraHeight, this.width, traceHeight + 200);
		this.add(detailsPanel);
		this.detailsPanel.revalidate();

		// add listeners
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				// JFrame applies its default close operation after the listeners return. Switching
				// to DO_NOTHING_ON_CLOSE here stops EXIT_ON_CLOSE from ending the JVM, so closing
				// only stores CLOSE and disposes the frame.
				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				close(DialogResult.CLOSE);
			}
		});

		// center the frame
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centres the window by its collapsed size; expanding it later grows the window downward
		// from this point.
		int x = screenSize.width / 2 - this.getSize().width / 2;
		int y = screenSize.height / 2 - this.getSize().height / 2;
		this.setLocation(x, y);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Each click flips the details panel and resizes the window to match: expandedHeight when
		// shown, baseHeight when hidden.
		if (e.getSource() == this.detailsButton) {
			this.detailsPanel.setVisible(!this.detailsPanel.isVisible());
			if (detailsPanel.isVisible()) {
				setSize(this.width, this.expandedHeight);
			} else {
				setSize(this.width, this.baseHeight);
			}

		}
		if (e.getSource() == this.retryButton) {
			close(DialogResult.GO_ON);
		}
	}

	/** Stores the answer and closes the dialog. */
	public void close(DialogResult dialogResult) {
		// The answer is stored before the frame is hidden and disposed, so a caller that waits for
		// the frame to go away finds it already set.
		this.result.set(dialogResult);
		setVisible(false);
		dispose();
	}

	/************************************************************************************
	 * Utility method to attempt to open a webpage in a native desktop web
	 * browser
	 * 
	 * @param url
	 *            the uri to open
	 ***********************************************************************************/
	public void openInBrowser(String url) {
		try {
			// Each unsupported case throws, so control reaches the fallback in the catch below.
			if (!Desktop.isDesktopSupported()) {

				throw new RuntimeException("getDesktop() not supported");
			}
			Desktop desktop = Desktop.getDesktop();
			if (!desktop.isSupported(Desktop.Action.BROWSE)) {
				throw new RuntimeException("browse not supported");
			}
			desktop.browse(new URI(url));
		} catch (Exception ex) {
			try {
				// The fallback launches an external command with the URL appended. An IOException
				// from it is ignored, so the method returns without any sign of failure.
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
			} catch (IOException exc) {
			}
		}
	}
}
