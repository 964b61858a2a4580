/*
 * Fits a cosine rhythm to columns of loaded data files in a fixed-size dialog, with one chart for
 * raw data and one for fitted curves. Opening files through LoadFile fills shared static state in
 * Const and rebuilds a side panel holding one checkbox and one column combo box per file. Picking
 * a file sets Const.index to that file and column. Fit runs FitAll.runSingle on the event thread
 * and turns the resulting LMA parameters into period, phase, amplitude, peak and trough times and
 * their errors. Fit All runs FitAll.runAll on a background thread and plots every column of the
 * chosen file; a file must be picked before either fit.
 */
import additionaluserinterface.GridPanel;
import additionaluserinterface.SpinnerDouble;
import additionaluserinterface.WalkBar;

import crf.Chart;
import crf.Const;
import crf.FitAll;
import crf.LoadFile;
import crf.Save;

import fitting.LMA;
import fitting.LMAMatrix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The dialog is also its own listener for buttons, menus, checkboxes and the spinner, and its run
 * method is the body of the Fit All worker thread.
 */
public class CircadianRhythmFitting extends JDialog implements ActionListener,
		ChangeListener, Runnable {
	// Private fields
	private Thread thread = null;
	/**
	 * Button that started the worker; run does its work only when this is bnFitAll.
	 */
	private JButton job;

	private JFreeChart chart1, chart2;
	private Chart chartPanel1, chartPanel2;

	private XYSeries seriesOneRaw;
	private XYSeries seriesOneFitted;

	/**
	 * dataset1 feeds the raw-data chart and dataset2 the fitted chart; fitOne and run replace
	 * their series on each fit.
	 */
	private XYSeriesCollection dataset1 = new XYSeriesCollection();
	private XYSeriesCollection dataset2 = new XYSeriesCollection();

	private JMenuBar menuBar = new JMenuBar();
	private JMenu mnuFile = new JMenu("File");
	private JMenu mnuCRF = new JMenu("CosinorJ");

	private JMenuItem mnuOpen = new JMenuItem("Open...");
	private JMenuItem mnuSave = new JMenuItem("Save...");
	private JMenuItem mnuRestart = new JMenuItem("Restart...");
	private JTextArea pathField = new JTextArea("File : ", 1, 3);

	private WalkBar walk = new WalkBar("(c) 2013 Jane Doe (jane.doe@mail.example)", true, false, true);

	/**
	 * Fitting period in hours; it is copied into Const.Period at construction and on each later
	 * spinner change.
	 */
	private SpinnerDouble spnPeriod = new SpinnerDouble(24.0, 1, 100, 5);
	private JTextField txtPeriodFit = new JTextField(5);
	private JTextField txtPhaseFit = new JTextField(5);
	private JTextField txtAmplitudeFit = new JTextField(5);
	private JTextField txtxMax = new JTextField(5);
	private JTextField txtxMin = new JTextField(5);
	private JTextField txtChi2 = new JTextField(8);
	private JTextField txtPeriodErr = new JTextField(5);
	private JTextField txtPhaseErr = new JTextField(5);
	private JTextField txtAmplitudeErr = new JTextField(5);
	private JTextField txtMRE = new JTextField(5);
	private JTextField txtRMSE = new JTextField(5);

	private GridPanel pnMain = new GridPanel(false, 2);
	GridPanel pnfiles = new GridPanel(false, 2);
	GridPanel pnCharts = new GridPanel(false, 2);

	private JButton bnFitAll = new JButton("Fit All");
	private JButton bnFit = new JButton("Fit");

	/**
	 * Entry i of each list belongs to file i of Const.fileList and Const.titles; both lists are
	 * rebuilt on each successful open.
	 */
	private Vector<JComboBox> panelCombo = new Vector<>();
	private Vector<JCheckBox> panelNames = new Vector<>();

	/**
	 * True once a file checkbox has been clicked since the last open; both fit buttons refuse to
	 * run until then.
	 */
	private boolean selected = false;

	public CircadianRhythmFitting() {

		// A null owner makes the dialog a top-level window.
		super((Frame) null, "CosinorJ");

		walk.fillAbout("CosinorJ", "version 1.0", "", "Jane Doe",
				"jane.doe@mail.example", "2013", "");
		mnuCRF.add(mnuRestart);
        menuBar.add(mnuCRF);
		mnuFile.add(mnuOpen);
		mnuFile.add(mnuSave);
		menuBar.add(mnuFile);
		// Seeds the shared period before any fit can read it, because stateChanged fires only on
		// later spinner changes.
		Const.Period = spnPeriod.get();
		doDialog();
	}

	public static void main(String[] args) {
		new CircadianRhythmFitting();
	}

	private void doDialog() {

		chart1 = Chart.createChart(dataset1, 1);
		this.chartPanel1 = new Chart(chart1, false);
		this.chartPanel1.setPreferredSize(new Dimension(1000, 250));
		this.chartPanel1.chart = 1;
		
		chart2 = Chart.createChart(dataset2, 2);
		this.chartPanel2 = new Chart(chart2, false);
		this.chartPanel2.setPreferredSize(new Dimension(1000, 250));
		this.chartPanel2.chart = 2;

		bnFitAll.setPreferredSize(new Dimension(50, 50));
		bnFitAll.setBackground(Color.CYAN);
        bnFitAll.setForeground(Color.BLUE);
        bnFitAll.setOpaque(true);

		GridPanel pnResult = new GridPanel(false, 2);
		pnResult.place(0, 1, new JLabel("Period"));
		pnResult.place(0, 2, new JLabel("Phase"));
		pnResult.place(0, 3, new JLabel("Amplitude"));
		pnResult.place(0, 4, new JLabel("Max"));
		pnResult.place(0, 5, new JLabel("Min"));
		pnResult.place(1, 0, new JLabel("Result"));
		pnResult.place(1, 1, txtPeriodFit);
		pnResult.place(1, 2, txtPhaseFit);
		pnResult.place(1, 3, txtAmplitudeFit);
		pnResult.place(1, 4, txtxMax);
		pnResult.place(1, 5, txtxMin);
		pnResult.setBackground(Color.YELLOW);

		GridPanel pnError = new GridPanel(false, 2);
		pnError.place(0, 1, new JLabel("Period"));
		pnError.place(0, 2, new JLabel("Phase"));
		pnError.place(0, 3, new JLabel("Amplitude"));
		pnError.place(0, 4, new JLabel("MRE"));
		pnError.place(0, 5, new JLabel("RMSE"));
		pnError.place(1, 0, new JLabel("Error"));
		pnError.place(1, 1, txtPeriodErr);
		pnError.place(1, 2, txtPhaseErr);
		pnError.place(1, 3, txtAmplitudeErr);
		pnError.place(1, 4, txtMRE);
		pnError.place(1, 5, txtRMSE);
		pnError.setBackground(Color.ORANGE);

		GridPanel pnChi = new GridPanel(false, 2);
		pnChi.place(0, 0, new JLabel("Chi2"));
		pnChi.place(0, 1, txtChi2);
		pnChi.setBackground(Color.ORANGE);

		GridPanel pnControls = new GridPanel(false, 2);
		pnControls.place(0, 6, pnResult);
		pnControls.place(1, 6, pnError);
		pnControls.place(2, 6, pnChi);

		GridPanel pnFit = new GridPanel(false, 2);
		pnFit.place(0, 1, bnFit);

		pnControls.place(0, 1, new JLabel("Period [hours]:"));
		pnControls.place(0, 2, spnPeriod);
		pnControls.place(1, 2, pnFit);
		pnControls.place(2, 1, 2, 1, bnFitAll);

		pnCharts.place(0, 1, pathField);
		pnCharts.place(1, 1, chartPanel1);
		pnCharts.place(2, 1, chartPanel2);
		pnCharts.place(3, 1, pnControls);
        pnCharts.place(4,1,walk);

		// At construction the main panel holds only the menu bar and charts; the file list is
		// placed in column 1 after a file is opened.
		pnMain.place(1, 1, menuBar);
		pnMain.place(2, 2, pnCharts);

		bnFit.addActionListener(this);
		bnFitAll.addActionListener(this);

		walk.getButtonClose().addActionListener(this);

		spnPeriod.addChangeListener(this);

		mnuRestart.addActionListener(this);
		mnuOpen.addActionListener(this);
		mnuSave.addActionListener(this);

		add(pnMain);
		setResizable(false);
		pack();

		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == bnFitAll) {

			if (!selected) {

				JOptionPane.showMessageDialog(this,
						"There is no data selected");
				return;
			} else if (thread == null) {
				job = (JButton) e.getSource();
				thread = new Thread(this);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
		} else if (e.getSource() == mnuRestart) {
			// A fresh dialog is built; static Const data stays as it is, apart from Const.Period,
			// which the new constructor sets again.
			this.dispose();
			new CircadianRhythmFitting();
		} else if (e.getSource() == bnFit) {

			if (!selected) {

				JOptionPane.showMessageDialog(this,
						"There is no data selected");
				return;
			} else {
				if (Const.folderData.size() == 0) {
					JOptionPane.showMessageDialog(this,
					"There is no open file.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Fit does nothing while a Fit All runs, as its worker uses the same Const fields
				// and charts.
				if (thread != null) {
					return;
				}
				Const.lmaOne = fitOne();
			}
		} else if (e.getActionCommand().equals("Close")) {
			this.dispose();
		} else if (e.getSource() == mnuSave) {
			Save.saveTxtFile(this, walk);
		} else if (e.getSource() == mnuOpen) {
			LoadFile loadfile = new LoadFile(pathField);
			try {
				boolean openFolder = loadfile.doDialog();
				this.validate();
				if (openFolder) {
					// Each successful open appends one null slot to Const.lmaVect and to
					// Const.rmse.
					Const.lmaVect.add(null);
					Const.rmse.add(null);

					panelCombo = new Vector<>();
					panelNames = new Vector<>();

					// Both panels are cleared and refilled so that the file list sits in column 1
					// beside the charts in column 2.
					this.pnfiles.removeAll();
					this.pnMain.removeAll();
					for (int i = 0; i < Const.fileList.size(); i++) {

						panelCombo.add(new JComboBox(Const.titles.get(i)));
						panelCombo.get(i).setEnabled(false);
						String name = Const.fileList.get(i);
						// Long names are cut to their first 20 characters for the checkbox label,
						// so a 25-character name loses its last 5.
						if (name.length() > 20) {
							name = name.substring(0, 20);
						}
						panelNames.add(new JCheckBox(name));

						pnfiles.place(i, 0, panelNames.get(i));
						pnfiles.place(i, 1, panelCombo.get(i));
						panelNames.get(i).addActionListener(this);
						panelCombo.get(i).addActionListener(this);
					}

					pnMain.place(1, 1, menuBar);
					pnMain.place(2, 1, pnfiles);
					pnMain.place(2, 2, pnCharts);

					// The group makes the checkboxes act like radio buttons, so only one file is
					// checked at a time.
					ButtonGroup bg = new ButtonGroup();
					for (int i = 0; i < panelNames.size(); i++) {
						bg.add(panelNames.get(i));
					}
					getContentPane().invalidate();
					getContentPane().validate();
					getContentPane().repaint();

					this.pack();
					// A new file list needs a fresh choice before either fit will run.
					selected = false;
				}
			} catch (IOException | RuntimeException ex) {
				JOptionPane.showMessageDialog(this, "The file could not be read.\n" + ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// These checks run after every event, because the branches above do not return for
		// checkbox or combo events. Choosing a file takes the column its combo box shows and
		// enables only that file's combo box.
		for (int i = 0; i < panelNames.size(); i++) {
			if (e.getSource() == panelNames.get(i)) {
				selected = true;
				Const.index[0] = i;
				// The column comes from whatever this file's combo box currently shows.
				Const.index[1] = panelCombo.get(i).getSelectedIndex();
				for (int j = 0; j < panelCombo.size(); j++) {
					if (i == j) {
						panelCombo.get(i).setEnabled(true);
					} else {
						panelCombo.get(j).setEnabled(false);
					}
				}
			}
		}
		for (int i = 0; i < panelCombo.size(); i++) {
			if (e.getSource() == panelCombo.get(i)) {
				Const.index[1] = panelCombo.get(i).getSelectedIndex();
			}
		}
	}

	/**
	 * Updates the fitting period from the spinner
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		if (e.getSource() == spnPeriod) {

			Const.Period = spnPeriod.get();
		}
	}

	/**
	 * Fits the column picked by Const.index on the calling thread, then fills both charts and
	 * every result field. It reads the fit that FitAll.runSingle leaves in Const.lmaOne, which is
	 * cleared first so a previous fit can't be read back.
	 */
	public LMA fitOne() {
		Const.lmaOne = null;
		seriesOneRaw = new XYSeries("Raw "
				+ Const.titles.get(Const.index[0])[Const.index[1]]);
		dataset1.removeAllSeries();
		dataset1.addSeries(seriesOneRaw);
		Chart.rawXYData(seriesOneRaw);

		FitAll fitall = new FitAll(walk);
		fitall.runSingle();

		LMA lma = Const.lmaOne;
		
		seriesOneFitted = new XYSeries("Fitted " + Const.titles.get(Const.index[0])[Const.index[1]]);
		dataset2.removeAllSeries();
		dataset2.addSeries(seriesOneFitted);
		Chart.changeFittedData(seriesOneFitted);

		// parameters[0] is used as the amplitude, parameters[1] as a frequency whose period is
		// 24/parameters[1] hours, and parameters[2] as a phase in radians.
		double ampli =  lma.parameters[0];
		double phase =  lma.parameters[2];
		double period = 2 * Math.PI/lma.parameters[1];
		// A negative amplitude is made positive and the phase moved by π, which gives the same
		// curve; for example amplitude -2 at phase 1 becomes amplitude 2 at phase 1+π when phase
		// is below period.
		if(ampli < 0){
			ampli = -1 * ampli;
			if (phase < period) {
				phase = phase + Math.PI;
			} else {
				phase = phase - Math.PI;
			}
		}
		// This first lifts the phase to zero or above, then lowers it until it no longer exceeds
		// 2π; the loops only ever step by 2π.
		while (phase < 0) {
			phase = phase + 2 * Math.PI;
		}
		while (phase > 2 * Math.PI) {
			phase = phase - 2 * Math.PI;
		}
		// Peak time in hours; for example phase π with parameters[1] = 1 gives π·24/(2π) = 12.
		double maximum = phase * 24 / (lma.parameters[1] * 2 * Math.PI);
		double minimum = maximum + 12 / lma.parameters[1];

		// The trough is half a period after the peak and wraps past one period; with parameters[1]
		// = 1 a peak at 18 gives 30, which becomes 6.
		if (minimum > 24 / lma.parameters[1]) {
			minimum = minimum - 24 / lma.parameters[1];
		}

		// %.5g prints five significant digits.
		String amp = String.format("%.5g", ampli);
		// Displayed period in hours; parameters[1] = 1 shows 24, and 1.2 shows 20.
		String per = String.format("%.5g", 24 / lma.parameters[1]);
		// Phase in hours on a 24-hour scale; π shows as 12.
		String pha = String.format("%.5g", phase * 24 / (2 * Math.PI));
		String max = String.format("%.5g", maximum);
		String min = String.format("%.5g", minimum);
		String chi2 = String.format("%.5g", lma.chi2);
		
		this.txtAmplitudeFit.setText(amp);
		this.txtPeriodFit.setText(per);
		this.txtPhaseFit.setText(pha);
		this.txtxMax.setText(max);
		this.txtxMin.setText(min);
		this.txtChi2.setText(chi2);
		
		// A fit whose matrix can't be inverted shows errors of 0, as Save writes them.
		double[] errors  = new double[4];
		try {
			errors = lma.getStandardErrorsOfParameters();
		} catch (LMAMatrix.InvertException ex) {
		}
		
		// The period error is the error of parameters[1] times 24/parameters[1]², and the phase
		// error is in hours like the phase.
		String ampErr =  String.format("%1.5f",errors[0]);
		// For example errors[1] = 0.01 with parameters[1] = 1 shows a period error of 0.24 hours.
		String perErr =  String.format("%1.5f",errors[1] * 24 / (lma.parameters[1] * lma.parameters[1]));
		String phaErr =  String.format("%1.5f",errors[2] * 24 / (2 * Math.PI));
		String MRE = String.format("%.5g",lma.getMeanRelativeError());
		// The RMSE is not taken from lma but from Const.rmseOne, set during runSingle.
		String RMSE =  String.format("%.5g",Const.rmseOne);
		
		this.txtAmplitudeErr.setText(ampErr);
		this.txtPeriodErr.setText(perErr);
		this.txtPhaseErr.setText(phaErr);
		this.txtMRE.setText(MRE);
		this.txtRMSE.setText(RMSE);
		
		return lma;
	}

	/**
	 * Runs the fit-all job on the worker thread
	 */
	@Override
	public void run() {

		// Only a worker started by Fit All does any work; any other job just releases the thread
		// slot.
		if (job == bnFitAll) {
			// Clearing the single-fit result stops it from standing for the new Fit All run.
			Const.lmaOne = null;
			// reset result textfields
			this.txtxMax.setText("");
			this.txtxMin.setText("");
			this.txtAmplitudeFit.setText("");
			this.txtPeriodFit.setText("");
			this.txtPhaseFit.setText("");
			this.txtChi2.setText("");
			
			this.txtAmplitudeErr.setText("");
			this.txtPeriodErr.setText("");
			this.txtPhaseErr.setText("");
			this.txtMRE.setText("");
			this.txtRMSE.setText("");
					
			FitAll fitall = new FitAll(walk);
			// runAll fits every column of the chosen file; the series below are then filled from
			// its results.
			fitall.runAll();

			dataset1.removeAllSeries();
			dataset2.removeAllSeries();

			// Raw data
			XYSeries[] seriesarray = new XYSeries[Const.folderData.get(Const.index[0])[0].length];
			for (int i = 0; i < Const.folderData.get(Const.index[0])[0].length; i++) {

				seriesarray[i] = new XYSeries("Raw: "
						+ Const.titles.get(Const.index[0])[i]);
				dataset1.addSeries(seriesarray[i]);
			}
			Chart.rawXYData(seriesarray);
			
			// Fitted data
			seriesarray = new XYSeries[Const.folderData.get(Const.index[0])[0].length];
			for (int i = 0; i < Const.folderData.get(Const.index[0])[0].length; i++) {

				seriesarray[i] = new XYSeries("Fitted: "
						+ Const.titles.get(Const.index[0])[i]);
				dataset2.addSeries(seriesarray[i]);
			}		
			Chart.changeFittedData(seriesarray);
		}
		// Releasing the slot lets a later Fit All start and lets Fit run again.
		this.thread = null;
	}
}
