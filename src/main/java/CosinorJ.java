/*
 * Builds a Swing dialog that loads data files, lets the user pick one column of one file, fits
 * that column with a cosine model through an LMA fit, and charts the raw and fitted data. Open
 * lets LoadFile fill the static Const lists and then rebuilds one checkbox and combo box row per
 * entry of Const.fileList. Ticking a row writes the file and column into Const.index. Fit One runs
 * fitOne on the event thread, which plots, calls FitAll.runSingle, reads Const.lmaOne and
 * Const.rmseOne, and turns the parameters into hours. Fit All starts a worker thread whose run
 * calls FitAll.runAll and charts every column of the selected file.
 */
import additionaluserinterface.GridPanel;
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

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The dialog is its own listener for every button, menu item, checkbox and combo box, and its own
 * Runnable for the Fit All worker.
 */
public class CosinorJ extends JDialog implements ActionListener, Runnable{		
	/**
	 * Non-null only while a Fit All worker runs; run sets it back to null, and both fit buttons
	 * check it before doing any work.
	 */
	private Thread 				thread 			= null;
	/**
	 * Holds the button that started the worker, so run can tell which job to do.
	 */
	private JButton        		job;
	//Graph
	private JFreeChart       	chart1;
    private JFreeChart       	chart2;
	private Chart 				chartPanel1; 
	private Chart  				chartPanel2; 
	private XYSeries			seriesOneRaw;
	private XYSeries			seriesOneFitted;
	private XYSeriesCollection  dataset1     	= new XYSeriesCollection();
	private XYSeriesCollection  dataset2     	= new XYSeriesCollection();
	//Menus, walk
	private JMenuBar 			menuBar 		= new JMenuBar(); 
	private JMenu			    mnuFile 		= new JMenu("File");
	private JMenu			    mnuCRF 			= new JMenu("CosinorJ");
	private	JMenuItem			mnuOpen			= new JMenuItem("Open...");
	private JMenuItem 			mnuSave			= new JMenuItem("Save...");
	private JMenuItem			mnuRestart		= new JMenuItem("Restart...");
	private JTextArea 			pathField   	= new JTextArea ("File : ", 1,  3);
	private WalkBar 			walk 			= new WalkBar("(c) 2013 Jane Roe, John Doe, ({jane.roe, john.doe}@mail.example)", true, false, true);
    //Text Fields
	private JTextField 			txtPeriodFit	= new JTextField (5);
	private JTextField 			txtPhaseFit		= new JTextField (5);
	private JTextField 			txtAmplitudeFit	= new JTextField (5);
	private JTextField 			txtxMax			= new JTextField (5);
	private JTextField 			txtxMin			= new JTextField (5);
	private JTextField 			txtChi2			= new JTextField (8);
	private JTextField 			txtPeriodErr	= new JTextField (5);
	private JTextField 			txtPhaseErr		= new JTextField (5);
	private JTextField 			txtAmplitudeErr	= new JTextField (5);
	private JTextField 			txtMRE			= new JTextField (5);
	private JTextField 			txtRMSE			= new JTextField (5);
	//Grid Panels
	private GridPanel 			pnMain			= new GridPanel(false, 2);
	/**
	 * Holds one checkbox and combo box row per loaded file, placed to the left of the charts once
	 * a file set is open.
	 */
	GridPanel 					pnfiles			= new GridPanel(false, 2);
	GridPanel 					pnCharts 		= new GridPanel(false, 2);
	//Buttons
	private JButton 			bnFitAll 		= new JButton("Fit All");
	private JButton 			bnFit 			= new JButton("Fit One");
	//Vectors
	private Vector<JComboBox> 	panelCombo   	= new Vector<JComboBox>();
	private Vector<JCheckBox> 	panelNames   	= new Vector<JCheckBox>();
	//Others
	private boolean 			selected 		= false;
	
	
	
	//Constructor
	public CosinorJ() {
		// A null owner makes this a top-level dialog with no parent frame.
		super((Frame) null,"CosinorJ");		
		walk.fillAbout("CosinorJ", "version 1.0", "","Jane Roe, John Doe", "{jane.roe, john.doe}@mail.example", "2013", "");		
		mnuCRF.add(mnuRestart);
		menuBar.add(mnuCRF);
		mnuFile.add(mnuOpen);
		mnuFile.add(mnuSave);
		menuBar.add(mnuFile);		
		// Builds the layout and shows the dialog, so creating an instance is enough to open the
		// window.
		doDialog();																
	}
	//Main
	public static void main(String[] args) {
		// The constructor shows the window itself, so nothing more is needed here.
		new CosinorJ(); 				
	}
	//Dialog
	private void doDialog(){			
		//Graph panels
		this.chart1=Chart.createChart(dataset1 , 1);
		this.chartPanel1 = new Chart(chart1, false);
	    this.chartPanel1.setPreferredSize(new Dimension(1000, 250));	    
	    // The number given to the panel matches the one passed to createChart for the same chart.
	    this.chartPanel1.chart=1;			    
	    this.chart2=Chart.createChart(dataset2 , 2);
		this.chartPanel2 = new Chart(chart2, false);
	    this.chartPanel2.setPreferredSize(new Dimension(1000, 250));	
	    this.chartPanel2.chart=2;	
	    //Button	   
		bnFitAll.setPreferredSize(new Dimension(70,70));
		bnFitAll.setBackground(Color.CYAN);
		bnFitAll.setForeground(Color.BLUE);
		bnFitAll.setOpaque(true);
	    //panels and text fields  
	    GridPanel pnResult = new GridPanel(false, 2);
	    pnResult.place(0,1, new JLabel("Period"));
	    pnResult.place(0,2, new JLabel("Phase"));
	    pnResult.place(0,3, new JLabel("Amplitude"));
	    pnResult.place(0,4, new JLabel("Max"));
	    pnResult.place(0,5, new JLabel("Min"));
	    pnResult.place(1,0, new JLabel("Result"));
	    pnResult.place(1,1, txtPeriodFit);
	    pnResult.place(1,2, txtPhaseFit);
	    pnResult.place(1,3, txtAmplitudeFit);
	    pnResult.place(1,4, txtxMax);
	    pnResult.place(1,5, txtxMin);	    
	    pnResult.setBackground(Color.YELLOW);	    	    
	    GridPanel pnError = new GridPanel(false, 2);
	    pnError.place(0,1, new JLabel("Period"));
	    pnError.place(0,2, new JLabel("Phase"));
	    pnError.place(0,3, new JLabel("Amplitude"));
	    pnError.place(0,4, new JLabel("MRE"));
	    pnError.place(0,5, new JLabel("RMSE"));
	    pnError.place(1,0, new JLabel("Error"));
	    pnError.place(1,1, txtPeriodErr);
	    pnError.place(1,2, txtPhaseErr);
	    pnError.place(1,3, txtAmplitudeErr);
	    pnError.place(1,4, txtMRE);
	    pnError.place(1,5, txtRMSE);
	    pnError.setBackground(Color.ORANGE);
	    GridPanel pnChi = new GridPanel(false,2);
		pnChi.place(0,0,new JLabel("Chi2"));
		pnChi.place(0,1,txtChi2);
		pnChi.setBackground(Color.ORANGE);      	    
	    GridPanel pnControls = new GridPanel(false, 2);
	    pnControls.place(0, 6, pnResult);
	    pnControls.place(1, 6, pnError);
	    pnControls.place(2, 6, pnChi);
	    // The fit buttons sit in the same grid as the result panels, with Fit All spanning two
	    // rows and two columns.
	    pnControls.place(0, 4, 1, 1, bnFit);
	    pnControls.place(1, 3, 2, 2, bnFitAll);
	    //Panel of Charts 
	    pnCharts.place(0, 1, pathField);
	    pnCharts.place(1, 1, chartPanel1);
	    pnCharts.place(2, 1, chartPanel2);
	    pnCharts.place(3, 1, pnControls);
	    pnCharts.place(4, 1, walk);
	    //Main panel
		pnMain.place(1, 1, menuBar);
		// Before any file is open, the main panel holds only the menu and the charts; Open adds
		// the file list at column 1.
		pnMain.place(2, 2, pnCharts);
		//Action Listeners
		bnFit.addActionListener(this);
		bnFitAll.addActionListener(this);
		walk.getButtonClose().addActionListener (this);
		mnuRestart.addActionListener(this);
		mnuOpen.addActionListener(this);
		mnuSave.addActionListener(this);
		//Frame
		add(pnMain);
		this.setResizable(false);
		pack();
		this.setVisible(true);		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		if(e.getSource()==bnFitAll){			
			if(selected==false){
				JOptionPane.showMessageDialog(this, "There is no data selected");
				return;
			}
			// A second Fit All click while the worker runs is ignored rather than starting a
			// second thread.
			if (thread == null) {				
				job = (JButton) e.getSource();
				thread = new Thread(this);				
				// Minimum priority keeps the event thread responsive while the worker fits.
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}			
		}
		else if(e.getSource()==mnuRestart){
			// Restart replaces this dialog with a fresh one, but this branch leaves the static
			// Const fields untouched.
			this.dispose();
			new CosinorJ();			
		}
		else if(e.getSource()==bnFit){
			if(selected==false){
				JOptionPane.showMessageDialog(this, "There is no data selected");
				return;
			}
			if(Const.folderData.size()==0){
				JOptionPane.showMessageDialog(this, "There is no open file.", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Fit One does nothing while a Fit All runs, as its worker uses the same Const fields
			// and charts.
			if(thread!=null){
				return;
			}
			Const.lmaOne = fitOne();
		}			
		else if(e.getActionCommand().equals("Close")){
			this.dispose();
		}
		else if(e.getSource()==mnuSave){	
			Save.saveTxtFile(this, walk);
		}
		else if(e.getSource()==mnuOpen){			
			LoadFile loadFile=new LoadFile(pathField);						
			try {
				boolean openFolder = loadFile.doDialog();
				validate();
				if (openFolder){
					// Const.lmaVect and Const.rmse each get one null entry for the newly opened
					// set.
					Const.lmaVect.add(null);
					Const.rmse.add(null);
					// New vectors drop the rows of any earlier file set, so loop index i again
					// matches Const.fileList index i.
					panelCombo   = new Vector<JComboBox>();
					panelNames = new Vector<JCheckBox>();
					pnfiles.removeAll();
					pnMain.removeAll();
					String name="";
					for(int i=0;i<Const.fileList.size();i++){
						panelCombo.add(new JComboBox (Const.titles.get(i)));
						panelCombo.get(i).setEnabled(false);
						name = Const.fileList.get(i);
						// Names longer than 20 characters are cut, so
						// "a_very_long_measurement_file.txt" shows as "a_very_long_measurem".
						if (name.length() > 20 ){ 
							name = name.substring(0, 20);
							}
						panelNames.add(new JCheckBox(name));
						pnfiles.place(i,0, panelNames.get(i));
						pnfiles.place(i,1, panelCombo.get(i));	   		
				   		panelNames.get(i).addActionListener(this);
				   		panelCombo.get(i).addActionListener (this);
					}				
					pnMain.place(1, 1, menuBar);
					pnMain.place(2, 1, pnfiles);
					pnMain.place(2, 2, pnCharts);
					 //Make checkboxes behave as radio buttons
		    	    ButtonGroup bg = new ButtonGroup();
		    	    for(int i=0;i<panelNames.size();i++){
		    	    	bg.add(panelNames.get(i));
		    	    }				   
					// Revalidating and packing lets the non-resizable dialog grow to fit the new
					// file column.
					getContentPane().invalidate();
					getContentPane().validate();
					getContentPane().repaint();		
					pack();
					// A new file set needs a fresh tick before either fit button will run.
					selected=false;									
				}
			} catch (IOException | RuntimeException e1) {
				JOptionPane.showMessageDialog(this, "The file could not be read.\n" + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	   	// This check runs for every event. Ticking a name selects that file, takes the column its
	   	// combo box shows and enables only that row's combo box.
	   	for(int i=0;i<panelNames.size();i++){
    		if(e.getSource()==panelNames.get(i)){
    			selected=true;
				Const.index[0]=i;
				Const.index[1]=panelCombo.get(i).getSelectedIndex();
				for(int j=0;j<panelCombo.size();j++){
					if(i==j){
						panelCombo.get(i).setEnabled(true);
					}
					else {
						panelCombo.get(j).setEnabled(false);
					}
				}
    		}
	   	}
	   	for(int i=0;i<panelCombo.size();i++){
	   		// Only the ticked row's combo box is enabled, so a change here moves the column of the
	   		// current file.
	   		if(e.getSource()==panelCombo.get(i)){
	   			Const.index[1]=panelCombo.get(i).getSelectedIndex();
	   		}
	   	}								
	}
	
	public LMA fitOne(){
		// Cleared so that the value read after runSingle comes from this run and not from an
		// earlier fit.
		Const.lmaOne = null;
		
		// The series title names the selected column through Const.index, such as "Raw " followed
		// by that column's title.
		seriesOneRaw = new XYSeries("Raw "+Const.titles.get(Const.index[0])[Const.index[1]]);
		dataset1.removeAllSeries();
		// The series is added to the dataset before Chart fills it, so chart1 shows the points as
		// they arrive.
		dataset1.addSeries(seriesOneRaw);		
		Chart.rawXYData(seriesOneRaw);
				
		FitAll fitAll = new FitAll(walk);
		fitAll.runSingle();
		LMA lma=Const.lmaOne;
		
		seriesOneFitted = new XYSeries("Fitted "+Const.titles.get(Const.index[0])[Const.index[1]]);
		dataset2.removeAllSeries();
		dataset2.addSeries(seriesOneFitted);
		Chart.changeFittedData(seriesOneFitted);
		
		
	   	//get the fitting result
		double ampli =lma.parameters[0]; 	
		double phase =lma.parameters[2]; 
		double period =2*Math.PI/lma.parameters[1]; 
		
		//convert parameters to be unique: positive amplitude, phase shifted accordingly
		if (ampli < 0) {
			ampli   = -1*ampli;
			if(phase<period){
				phase = phase + Math.PI;
			}
			else {
				phase = phase - Math.PI;
			}				
		}		
		// Both loops step by a full turn of 2π, which leaves the cosine unchanged while moving the
		// phase into the range 0 to 2π.
		while (phase < 0) {
			phase  = phase + 2*Math.PI;
		}                                                      
		while (phase > 2*Math.PI) {
			phase  = phase - 2*Math.PI;
		}	
		// The maximum is the phase turned into hours on a 24-hour cycle and divided by
		// parameters[1]; with phase π/2 and parameters[1] = 1 it gives 6.
		double maximum=(phase * 24) / (2 * Math.PI * lma.parameters[1]);
		// The minimum lies half a cycle after the maximum and wraps past one cycle: with phase
		// 3π/2 and parameters[1] = 1 the maximum is 18, the sum is 30, and the minimum becomes 6.
		double minimum=maximum+12/lma.parameters[1];
		if(minimum>24/lma.parameters[1]){
			minimum=minimum-24/lma.parameters[1];
		}
		
		//set fixed number of significant digits
		String amp = String.format("%.5g", ampli);
		// The shown period is 24/parameters[1], not the radian period computed above, so
		// parameters[1] = 1 displays 24.
		String per = String.format("%.5g", 24 / lma.parameters[1]);
		String pha = String.format("%.5g", (phase*24)/(2*Math.PI));
		String max = String.format("%.5g", maximum);
		String min = String.format("%.5g" , minimum);
		String chi2= String.format("%.5g",lma.chi2);
		
		txtAmplitudeFit.setText(amp);
		txtPeriodFit.setText(per);
		txtPhaseFit.setText(pha);
		txtxMax.setText(max);
		txtxMin.setText(min);
		txtChi2.setText(chi2);
		
		//compute the error of fitting
		// A fit whose matrix can't be inverted shows errors of 0, as Save writes them.
		double[] errors=new double[4];
		try {
			errors=lma.getStandardErrorsOfParameters();
		} catch (LMAMatrix.InvertException ex) {
		}
		// Errors use five fixed decimals, while the results above use five significant digits. The
		// period error is the error of parameters[1] times 24/parameters[1]², and the phase error
		// is in hours like the phase.
		String ampErr = String.format("%1.5f", errors[0]);
		String perErr = String.format("%1.5f", errors[1] * 24 / (lma.parameters[1] * lma.parameters[1]));
		String phaErr = String.format("%1.5f", errors[2] * 24 / (2*Math.PI));
		String MRE    = String.format("%.5g", lma.getMeanRelativeError());
		// RMSE comes from Const.rmseOne, which this method reads but does not set itself.
		String RMSE   = String.format("%.5g", Const.rmseOne );
		
		txtAmplitudeErr.setText(ampErr);
		txtPeriodErr.setText(perErr);
		txtPhaseErr.setText(phaErr);
		txtMRE.setText(MRE);
		txtRMSE.setText(RMSE);
		return lma;
	}
		

	@Override
	public void run() {
		if(job==bnFitAll){			
			// Fit All clears the single-fit result and every result field, so no numbers from a
			// Fit One stay on screen beside the batch charts.
			Const.lmaOne = null;
			txtxMax.setText("");
			txtxMin.setText("");
			txtAmplitudeFit.setText("");
			txtPeriodFit.setText("");
			txtPhaseFit.setText("");
			txtChi2.setText("");
			txtAmplitudeErr.setText("");
			txtPeriodErr.setText("");
			txtPhaseErr.setText("");
			txtMRE.setText("");
			txtRMSE.setText("");
			
			FitAll fitAll = new FitAll(walk);			
			fitAll.runAll();
			dataset1.removeAllSeries();
			dataset2.removeAllSeries();
			
			// The number of series is the length of the first data row of the selected file, so
			// each column gets one raw and one fitted series.
			XYSeries[] seriesarray = new XYSeries[Const.folderData.get(Const.index[0])[0].length];
			for (int i=0;i<Const.folderData.get(Const.index[0])[0].length;i++){	
				seriesarray[i] = new XYSeries("Raw: " + Const.titles.get(Const.index[0])[i]);
				dataset1.addSeries(seriesarray[i]);
			}
			// Each series is added to its dataset before Chart fills the whole array.
			Chart.rawXYData(seriesarray);
			
			seriesarray = new XYSeries[Const.folderData.get(Const.index[0])[0].length];
			for (int i=0;i<Const.folderData.get(Const.index[0])[0].length;i++){
				seriesarray[i] = new XYSeries("Fitted: "+Const.titles.get(Const.index[0])[i]);
				dataset2.addSeries(seriesarray[i]);
			}	
			Chart.changeFittedData(seriesarray);
		}
		// Clearing the field lets the next Fit All or Fit One click go ahead, whatever job ran.
		thread = null;		
	}	
		
}
