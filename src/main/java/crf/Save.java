/*
 * Asks the user for a CSV file and writes the cosine-fit results of the current selection to it,
 * one row per quantity and one column per fit. It reads the shared Const state: Const.index picks
 * the data set (and the series in a single fit), Const.lmaOne holds a single fit, and
 * Const.lmaVect holds one array of fits per data set. A single fit takes precedence over the
 * per-set array. Standard errors that cannot be computed are written as zeros and the user is
 * warned after saving.
 */
package crf;

import additionaluserinterface.WalkBar;

import fitting.LMA;
import fitting.LMAMatrix;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Save	{

	/**
	 * Indexed by Calendar.MONTH, which counts from zero, so January is entry 0.
	 */
	public static final String[] months = new String[] {"January","February","March","April","May","June","July","August","September","October","November","December"};

	/**
	 * Writes the fitted cosinor parameters of the current selection to a CSV file chosen by the user.
	 */	
	public static void saveTxtFile(JDialog parent, WalkBar walk)	{
		
		// When Const.index is empty, the lookup throws and only the single fit is checked.
		try {
			if (Const.lmaVect.get(Const.index[0]) == null && Const.lmaOne == null) {
				JOptionPane.showMessageDialog(parent, "There is no data to be saved.", "Error", JOptionPane.ERROR_MESSAGE);
				
				return;
			}
		} catch (ArrayIndexOutOfBoundsException e)	{
			if (Const.lmaOne == null) {
				JOptionPane.showMessageDialog(parent, "There is no data to be saved.", "Error", JOptionPane.ERROR_MESSAGE);
				
				return;
			}
		}
		
		// The suggested name keeps only the text before the first dot of the file name, so
		// "run1.data.csv" gives "run1_Result.csv".
		String name = Const.FILENAME.get(Const.index[0]).split("\\.")[0] + "_Result.csv";
		
		// The Frame is created only to own the dialog.
		FileDialog dlg = new FileDialog(new Frame(), "Save Results", FileDialog.SAVE);
		String path = Const.DIRECTORY.get(Const.index[0]);
		
		dlg.setDirectory(path);
		dlg.setFile(name);
		dlg.setVisible(true);
		
		// The directory and the name are joined directly below, with no separator added between
		// them.
		path = dlg.getDirectory();
		String filename = dlg.getFile();
		// The dialog and its frame are released, so that they don't keep the program running.
		dlg.getOwner().dispose();
		boolean globalInvertable = true;

		// A null name means the user cancelled the dialog, so nothing is written.
		if (filename == null) return;
		
		try {
			walk.reset();
				
			FileWriter outFile;
			
			// A missing extension is added, so "out" becomes "out.csv".
			if (!filename.endsWith(".csv"))	{
				outFile = new FileWriter(path + filename + ".csv");
			} else {
				outFile = new FileWriter(path + filename);
			} // if(.csv)
			
			PrintWriter out = new PrintWriter(outFile);
			
			// print date and filename
			// --------------------------------------------------------
			Calendar calendar = Calendar.getInstance();
			
			int date = calendar.get(Calendar.DATE);
			int month= calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			
			String monthString = months[month];
			
			// Writes the month name, then the day of the month and the year.
			out.println("Date: \t" + monthString + " " + date + " " + year + "\n");
			out.println("Folder: \t" + Const.DIRECTORY.get(Const.index[0]) + File.separator + Const.FILENAME.get(Const.index[0]));
			// --------------------------------------------------------
			
			out.println("\n Cosine model: A*cos(w*x - p) + C, (w = period, p = phase)");
			
			String title		= "parameters";
			
			String amplitude	= "Amplitude";
			String mesor		= "Mesor";
			String periodH		= "Period [h]";
			String periodR		= "Period [rad]";
			String phaseH		= "Phase [h]";
			String phaseR		= "Phase [rad]";
			String maxH			= "Max [h]";
			String maxR			= "Max [rad]";
			String error		= "Mean Relative Error";
			String rmse			= "Root Mean Square Error";
			String chi2			= "Chi2";
			String chi2g		= "Chi2 goodness";
			String chi2r		= "Relative chi2";
			String erramplitude	= "Error amplitude";
			String errmesor		= "Error mesor";
			String errperiodH	= "Std error period [h]";
			String errperiodR	= "Std error period [rad]";
			String errphaseH	= "Std error phase [h]";
			String errphaseR	= "Std error phase [rad]";
			
			String text = "";
			
			// A single fit wins even when per-set fits also exist.
			if (Const.lmaOne != null)	{
				
				// single fitting

				double[] params = Const.lmaOne.parameters;
				// If inversion fails, this array of zeros is kept, so every error row for this fit
				// shows 0.
				double[] errorparams = new double[4];
				try {
					errorparams = Const.lmaOne.getStandardErrorsOfParameters();
				} catch (LMAMatrix.InvertException ex) {
					globalInvertable = false;
				}
				
				double ampli = params[0];
				double phase = params[2];
				
				// A negative amplitude is flipped by shifting the phase by pi, since -A*cos(t) =
				// A*cos(t + pi). For example, A = -2 and p = 1 give A = 2 and p = 1 + pi.
				if (ampli < 0) {
					ampli *= -1;
					phase += Math.PI;
				}
				
				while (phase < 0) phase += 2 * Math.PI;
				
				// Const.index[1] picks the title of the single fitted series.
				title += ", " + Const.titles.get(Const.index[0])[Const.index[1]];
				
				amplitude	+= ", " + String.valueOf(ampli);
				mesor		+= ", " + String.valueOf(params[3]);
				periodH		+= ", " + String.valueOf(24 / params[1]);
				periodR		+= ", " + String.valueOf(2*Math.PI / params[1]);
				phaseH		+= ", " + String.valueOf(24*phase / (2*Math.PI));
				phaseR		+= ", " + String.valueOf(phase);
				// Since the amplitude is now positive, the peak is where w*x - p = 0, that is, x =
				// p/w. For example, w = 0.5 and p = 1 give Max [rad] = 2 and Period [rad] = 4*pi.
				maxH		+= ", " + String.valueOf((phase*24) / (params[1] * 2 * Math.PI));
				maxR		+= ", " + String.valueOf(phase/params[1]);
				error		+= ", " + String.valueOf(Const.lmaOne.getMeanRelativeError());
				rmse		+= ", " + String.valueOf(Const.rmseOne);
				chi2		+= ", " + String.valueOf(Const.lmaOne.chi2);
				chi2g		+= ", " + String.valueOf(Const.lmaOne.chi2Goodness());
				chi2r		+= ", " + String.valueOf(Const.lmaOne.getRelativeChi2());
				erramplitude+= ", " + String.valueOf(errorparams[0]);
				errmesor	+= ", " + String.valueOf(errorparams[3]);
				// The period errors follow from the error of w: 24/w and 2*pi/w change by 24/w^2 and
				// 2*pi/w^2 times it. The phase errors use the 24/(2*pi) scaling of the phase.
				errperiodH	+= ", " + String.valueOf(errorparams[1] * 24 / (params[1] * params[1]));
				errperiodR	+= ", " + String.valueOf(errorparams[1] * 2*Math.PI / (params[1] * params[1]));
				errphaseH	+= ", " + String.valueOf(errorparams[2] * 24 / (2*Math.PI));
				errphaseR	+= ", " + String.valueOf(errorparams[2]);
			
			} else {
				
				if (Const.lmaVect.get(Const.index[0]) != null) {
					
					// Titles and values are appended only for non-null fits, so a null entry
					// leaves no column at all.
					for (int j = 0; j < Const.lmaVect.get(Const.index[0]).length; j++)	{
						
						// The progress is given in percent: j = 5 of 20 fits shows 25.
						walk.progress("saving...", 100.0 * j / Const.lmaVect.get(Const.index[0]).length);
						
						LMA lma = Const.lmaVect.get(Const.index[0])[j];
						
						if (lma != null) {
							
							// fixing signs of ampli and phase
							// --------------------------------------------------------
							double[] params = lma.parameters;
							double[] errorparams = new double[4];
							double ampli = params[0];
							double phase = params[2];
							double period = 2*Math.PI / params[1];
							
							if (ampli < 0) {
								ampli *= -1;
								
								// The sign of the pi shift depends on whether the phase is below
								// the period 2*pi/w. The loops that follow then bring the phase
								// into the range 0 to 2*pi.
								if (phase < period)	phase += Math.PI;
								else				phase -= Math.PI;
							}
							
							while (phase < 0)			phase += 2*Math.PI;
							while (phase > 2*Math.PI)	phase -= 2*Math.PI;
							// --------------------------------------------------------					
							
							try {
								// A failed inversion leaves the zero array for this fit only, but
								// it marks the whole save for the warning.
								errorparams = lma.getStandardErrorsOfParameters();
							} catch (LMAMatrix.InvertException ex) {
								globalInvertable= false;
							} // try
							
							// The column title comes from the same index j as the fit, so titles
							// and fits must line up.
							title += ", " + Const.titles.get(Const.index[0])[j];
							
							amplitude	+= ", " + String.valueOf(ampli);
							mesor		+= ", " + String.valueOf(params[3]);
							periodH		+= ", " + String.valueOf(24 / params[1]);
							periodR		+= ", " + String.valueOf(2*Math.PI / params[1]);
							phaseH		+= ", " + String.valueOf(24*phase / (2*Math.PI));
							phaseR		+= ", " + String.valueOf(phase);
							maxH		+= ", " + String.valueOf((phase*24) / (params[1] * 2 * Math.PI));
							maxR		+= ", " + String.valueOf(phase/params[1]);
							// The per-fit RMSE is read from Const.rmse at the same index j,
							// whereas a single fit uses Const.rmseOne.
							rmse		+= ", " + String.valueOf(Const.rmse.get(Const.index[0])[j]);
							error		+= ", " + String.valueOf(lma.getMeanRelativeError());
							chi2		+= ", " + String.valueOf(lma.chi2);
							chi2g		+= ", " + String.valueOf(lma.chi2Goodness());
							chi2r		+= ", " + String.valueOf(lma.getRelativeChi2());

							erramplitude+= ", " + String.valueOf(errorparams[0]);
							errmesor	+= ", " + String.valueOf(errorparams[3]);
							errperiodH	+= ", " + String.valueOf(errorparams[1] * 24 / (params[1] * params[1]));
							errperiodR	+= ", " + String.valueOf(errorparams[1] * 2*Math.PI / (params[1] * params[1]));
							errphaseH	+= ", " + String.valueOf(errorparams[2] * 24 / (2*Math.PI));
							errphaseR	+= ", " + String.valueOf(errorparams[2]);
						} // if
					} // for
				}
			} // if()
			
			// Each row is its label followed by comma-separated values. Here the RMSE row is
			// placed before the mean relative error, unlike the order in which the rows were
			// filled.
			text = title + "\n"
					+ amplitude + "\n"
					+ mesor 	+ "\n"
					+ periodH 	+ "\n"
					+ periodR 	+ "\n"
					+ phaseH	+ "\n"
					+ phaseR	+ "\n"
					+ maxH		+ "\n"
					+ maxR		+ "\n"
					+ rmse		+ "\n"
					+ error		+ "\n"
					+ chi2		+ "\n"
					+ chi2g		+ "\n"
					+ chi2r		+ "\n"
					+ erramplitude +"\n"
					+ errmesor	+ "\n"
					+ errperiodH+ "\n"
					+ errperiodR+ "\n"
					+ errphaseH	+ "\n"
					+ errphaseR ;
				
			out.println(text);
			// The same table is also echoed to standard output.
			System.out.println(text);
			
			out.close();

			walk.finish("saving finished.");
			// The warning comes only after the file is written and the progress bar is finished.
			if (!globalInvertable) {
				JOptionPane.showMessageDialog(parent, "Some standard errors could not be computed and are saved as 0.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
			
		} catch (IOException e) {
			// On failure, the user is told and a stack trace is printed; the progress bar is left
			// unfinished.
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent, "The file could not be saved.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} // try
		
	} // saveTxtFile
	
} // Save
