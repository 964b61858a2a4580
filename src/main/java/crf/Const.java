/*
 * Holds the program's shared static state: per-file vectors that are appended together when a CSV
 * loads, the current selection in index, fit results and charts, and the cosine model that fits
 * and plots evaluate.
 */
package crf;

import fitting.LMA;

import java.util.Vector;

import org.jfree.chart.JFreeChart;

public class Const {
	
	public static Vector<String> DIRECTORY = new Vector<String>();
	public static Vector<String> FILENAME = new Vector<String>();
	public static Vector<String[]> titles = new Vector<String[]>();
	public static Vector<String> fileList = new Vector<String>();
	public static Vector<double[][]> folderData = new Vector<double[][]>();
	public static Vector<double[]> timepoints = new Vector<double[]>();
	public static Vector<LMA[]> lmaVect = new Vector<LMA[]>();
	public static Vector<double[]> rmse = new Vector<double[]>();
	public static String[] columnNames = { 
		"file name", "Period", "Phase", "MRE"
	};
	public static String[] columntitles = null;
	public static double[][] mesor = null;
	public static double[][] amplitude = null;
	public static double[] initialParameters = new double[4];
	public static double[] timePt = null;
	public static double rmseOne;
	/**
	 * index[0] picks the loaded file and index[1] a data column within it.
	 */
	public static int[] index = new int[2];
	public static JFreeChart chart1;
	public static JFreeChart chart2;
	public static LMA lmaOne = null;
	/**
	 * The period in hours set by the Period spinner of CircadianRhythmFitting; 24 is its default.
	 */
	public static double Period = 24;

	public static double getCosine(double x, double[] parameters){
		// Callers pass x = 2πt/24, so parameters[1] is 24/period; 2 gives 12 hours.
		return parameters[0]*Math.cos(parameters[1]*x-parameters[2])+parameters[3];
	}
}
