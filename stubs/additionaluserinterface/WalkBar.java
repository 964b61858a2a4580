// Stand-in for the WalkBar of the Swing helper library additionaluserinterface, which no package
// registry serves: only the members that this program calls.
package additionaluserinterface;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A status bar: an About button, a progress bar that shows a message, and a Close button whose
 * action command is "Close". The progress bar shows the about text while nothing runs.
 */
public class WalkBar extends JPanel implements ActionListener {

	private String about;
	private String aboutText = "";
	private JButton bnAbout = new JButton("About");
	private JButton bnClose = new JButton("Close");
	private JProgressBar progress = new JProgressBar(0, 100);

	/**
	 * withAbout and withClose show those buttons; withHelp is taken for the callers' sake and
	 * shows nothing here.
	 */
	public WalkBar(String about, boolean withAbout, boolean withHelp, boolean withClose) {
		super(new BorderLayout());
		this.about = about;
		progress.setStringPainted(true);
		progress.setString(about);
		if (withAbout) {
			add(bnAbout, BorderLayout.WEST);
		}
		add(progress, BorderLayout.CENTER);
		if (withClose) {
			add(bnClose, BorderLayout.EAST);
		}
		bnAbout.addActionListener(this);
	}

	public JButton getButtonClose() {
		return bnClose;
	}

	public void fillAbout(String name, String version, String description, String author,
			String email, String date, String more) {
		aboutText = name + " " + version + "\n" + description + "\n" + author + "\n" + email
				+ "\n" + date + "\n" + more;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(this, aboutText, "About", JOptionPane.INFORMATION_MESSAGE);
	}

	public void reset() {
		display(about, 0);
	}

	public void progress(String message, double percent) {
		display(message, percent);
	}

	public void finish() {
		display(about, 100);
	}

	public void finish(String message) {
		display(message, 100);
	}

	// Fits and saves call these from worker threads, so the bar is updated on the event thread.
	private void display(String message, double percent) {
		SwingUtilities.invokeLater(() -> {
			progress.setString(message);
			progress.setValue((int) Math.round(percent));
		});
	}
}
