/*
 * Opens a file chooser in the directory of the selected file, loads an existing .csv choice
 * through LoadData, records its name and directory in Const, and shows the path.
 */
package crf;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

public class LoadFile {

	private JTextArea pathField;
	private String directory = "";
	private File file;

	public LoadFile(JTextArea pathField) {
		this.pathField = pathField;
	}

	public boolean doDialog() throws IOException{

		try {
			// Before any file is recorded, this lookup throws and the chooser opens in its default
			// directory.
			directory = Const.DIRECTORY.get(Const.index[0]);

		}
		catch (ArrayIndexOutOfBoundsException e) {
			directory = "";
		} catch (NullPointerException e) {
			directory = "";
		}

		JFileChooser fileChooser = new JFileChooser(directory);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogTitle("select a data file");

		int userAction = fileChooser.showOpenDialog(null);
		if (userAction == JFileChooser.APPROVE_OPTION) {
			File dirFile = fileChooser.getCurrentDirectory();
			directory = dirFile.getAbsolutePath();
			file = fileChooser.getSelectedFile();

			if ( file.exists() && file.getName().toLowerCase().endsWith(".csv")) {
				String path = directory + File.separator + file.getName(); 
				LoadData loadData = new LoadData(path, file.getName());
				loadData.run();
				Const.fileList.add(file.getName());

				//update the fields
				Const.DIRECTORY.add(directory);
				Const.FILENAME.add(file.getName());
				String str = directory+File.separator+file.getName();
				int length = str.length();
				// Keeps only the last 130 characters, so the file name stays visible.
				if (length > 130) {
					str = str.substring(length-130, length);
				}
				pathField.setText(str);
			}
			// True on approval even when the file was not loaded.
			return true; 
		} else {
			return false; 
		} 
	}

}
