/*
 * Shows a fatal-error window with a message, a report button and a close button. The report button
 * toggles a panel holding the log history and a copy button, and the close button ends the JVM.
 * All texts come from the LanguageBundle singleton, whose language is loaded first; any failure
 * there is ignored. The constructor builds the log text once, from the additional info and
 * MiniLogger's history, then centres the frame and only then shows it.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class FatalErrorDialog extends JFrame implements ActionListener {

	private static final long serialVersionUID = 3379693988174633354L;

	private final JTextArea logArea;
	private final JButton copyButton;
	/**
	 * A shared singleton; translate is called on it even when loadLanguage failed.
	 */
	private final LanguageBundle translator = LanguageBundle.getInstance();
	private JButton reportButton;
	private JButton closeButton;
	private JPanel detailsPanel;
	private JPanel buttonPanel;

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
	 * @param clipboardHandler
	 *            an object will implements the ClipboardOwner interface where
	 *            the lostOwnership(...) method will get called when the content
	 *            in the clipboard gets overwritten
	 * @param aTitle
	 *            the window title
	 **********************************************************************************/
	public FatalErrorDialog(final String aMessage, final String someAdditionalInfos,
			final ClipboardOwner clipboardHandler, final String aTitle) {
		// Loading must come before the first translate call below. An exception here is swallowed
		// and construction carries on.
		try {
			translator.loadLanguage();
		} catch (Exception e1) {
		}

		this.setTitle(aTitle);
		this.setResizable(false);
		// Unlike ErrorDialog, the heights do not grow with message length, so the panels sit at
		// the fixed y values 100 and 150.
		this.setSize(this.width, this.baseHeight);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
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
		messageArea.setSize(new Dimension((int) (this.width * 0.7f), 100));
		Dimension preferredMessageAreaDimension = messageArea.getPreferredSize();
		// Centres the text horizontally, and vertically within a 50 px band from y 30. A 16 px
		// tall text lands at 30 + 17 = 47, and an 80 px tall text at 30 + (-15) = 15.
		messageArea.setBounds((frameSize.width - preferredMessageAreaDimension.width) / 2,
				30 + (50 - preferredMessageAreaDimension.height) / 2,
				preferredMessageAreaDimension.width, preferredMessageAreaDimension.height);
		this.add(messageArea);
		messageArea.setVisible(true);
		messageArea.repaint();

		// Buttons
		this.buttonPanel = new JPanel(new GridLayout(1, 2));
		// Open details
		this.reportButton = new JButton(this.translator.translate("m.report_error"));
		JPanel padder = new JPanel();
		padder.add(reportButton);
		reportButton.addActionListener(this);
		buttonPanel.add(padder);
		this.buttonPanel.setBounds(0, 100, this.panelWidth, 50);
		// Close button
		padder = new JPanel();
		this.closeButton = new JButton(this.translator.translate("m.close_launcher"));
		this.closeButton.addActionListener(this);
		padder.add(closeButton);
		buttonPanel.add(padder);
		this.add(buttonPanel);
		buttonPanel.revalidate();

		// detailed text information
		this.logArea = new JTextArea();
		this.logArea.setSize((int) (width * 0.9f), traceHeight);
		this.logArea.setLineWrap(true);
		this.logArea.setEditable(false);
		// The log text is the additional info, a log dump header, then MiniLogger's history.
		// Setting the caret to 0 keeps the view at the top.
		this.logArea.append(someAdditionalInfos);
		this.logArea.append("\n\nLog dump\n");
		this.logArea.append("------------------------------\n");
		this.logArea.append(MiniLogger.getHistoryText());
		this.logArea.setCaretPosition(0);
		JScrollPane errorPane = new JScrollPane(this.logArea);
		errorPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		errorPane.setPreferredSize(new Dimension((int) (width * 0.9f), traceHeight));

		// copy to clipboard button
		this.copyButton = new JButton(this.translator.translate("m.button_copy_to_clipboard"));
		this.copyButton.setSize(100, 80);
		this.copyButton.setVisible(true);
		this.copyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// Copies the whole log text, including the additional info. Unlike ErrorDialog, it
				// copies even when clipboardHandler is null, which AWT accepts as an owner.
				StringSelection data = new StringSelection(logArea.getText());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(data, clipboardHandler);
			}
		});

		// the details panel
		this.detailsPanel = new JPanel();
		detailsPanel.add(errorPane);
		detailsPanel.add(copyButton);
		detailsPanel.setVisible(false);
		// Starts hidden at y 150, just below the button panel, which ends at 100 + 50.
		detailsPanel.setBounds(0, 150, this.width, traceHeight + 200);
		this.add(detailsPanel);
		this.detailsPanel.revalidate();

		// center the frame
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int x = screenSize.width / 2 - this.getSize().width / 2;
		int y = screenSize.height / 2 - this.getSize().height / 2;
		this.setLocation(x, y);
		// The frame is made visible only after all components and its position are set.
		this.setVisible(true);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// A report click toggles the log panel and switches the height between expandedHeight
		// (550) and baseHeight (200).
		if (e.getSource() == this.reportButton) {
			this.detailsPanel.setVisible(!this.detailsPanel.isVisible());
			if (detailsPanel.isVisible()) {
				setSize(this.width, this.expandedHeight);
			} else {
				setSize(this.width, this.baseHeight);
			}

		}
		// Close hides and disposes the frame, then ends the JVM with status 0. The window's close
		// box does the same through EXIT_ON_CLOSE.
		if (e.getSource() == this.closeButton) {

			setVisible(false);
			dispose();
			System.exit(0);
		}
	}
}
