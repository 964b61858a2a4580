import crf.Const;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.DoubleUnaryOperator;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the dialogs as a user does: clicks, the file choosers and the message boxes.
 */
class Gui {

	/** Const holds the program's state across dialogs; each test starts from a fresh one. */
	static void resetConst() {
		Const.DIRECTORY.clear();
		Const.FILENAME.clear();
		Const.titles.clear();
		Const.fileList.clear();
		Const.folderData.clear();
		Const.timepoints.clear();
		Const.lmaVect.clear();
		Const.rmse.clear();
		Const.lmaOne = null;
		Const.index = new int[2];
		Const.Period = 24;
	}

	static void disposeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/** Writes hourly rows over 72 hours with one column per rhythm (t in hours). */
	static File csv(Path folder, String name, String delimiter, String[] titles,
			DoubleUnaryOperator... rhythms) throws IOException {
		StringBuilder text = new StringBuilder("time");
		for (String title : titles) {
			text.append(delimiter).append(title);
		}
		for (int t = 0; t < 72; t++) {
			text.append('\n').append(t);
			for (DoubleUnaryOperator rhythm : rhythms) {
				text.append(delimiter).append(rhythm.applyAsDouble(t));
			}
		}
		return Files.writeString(folder.resolve(name), text + "\n").toFile();
	}

	static DoubleUnaryOperator cosine(double amplitude, double hours, double phase, double mesor) {
		return t -> amplitude * Math.cos(2 * Math.PI * t / hours - phase) + mesor;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Starts a dialog through its main and returns it once it shows. */
	static <T extends Window> T start(Class<T> type) throws Exception {
		type.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		return type.cast(waitFor(() -> showing(type)));
	}

	static Window showing(Class<? extends Window> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return window;
			}
		}
		return null;
	}

	/** Clicks on the event thread and returns at once, as a click that opens a modal box must. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Clicks and waits until the click is handled. */
	static void clickAndWait(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	static void select(JComboBox<?> combo, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(index));
	}

	/** Picks the file in the open file chooser and approves it, then waits for the dialog to take it. */
	static void open(AbstractButton openItem, File file) throws Exception {
		int opened = Const.lmaVect.size();
		click(openItem);
		JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> Const.lmaVect.size() > opened ? true : null);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Closes the message box that is showing and returns its message. */
	static String message() throws Exception {
		JOptionPane pane = waitFor(() -> find(JOptionPane.class));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return String.valueOf(pane.getMessage());
	}

	/**
	 * Answers the save dialog that is showing with the folder and name it suggests, and returns
	 * that name.
	 */
	static String acceptSaveDialog() throws Exception {
		FileDialog dialog = waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof FileDialog && window.isShowing()) {
					return (FileDialog) window;
				}
			}
			return null;
		});
		String name = dialog.getFile();
		// An accepted save dialog hands back its folder with a closing separator. On the event
		// thread, the dialog's modal loop is sure to run when it is hidden.
		SwingUtilities.invokeAndWait(() -> {
			dialog.setDirectory(new File(dialog.getDirectory()).getPath() + File.separator);
			dialog.setVisible(false);
		});
		return name;
	}

	static <T extends Component> T find(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				T found = find(window, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Component> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	interface Probe<T> {
		T get() throws Exception;
	}

	/** Waits up to a minute for the probe to return something other than null. */
	static <T> T waitFor(Probe<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			T value = probe.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
