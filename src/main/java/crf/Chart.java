package crf;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;

public class Chart extends ChartPanel {

	public int chart = 0;
	/**
	 * This is the constructor of the panel
	 * 
	 */
	public Chart(JFreeChart chart, boolean buffered) {
		super(chart, buffered);
	}


	/**
	 * chartIndex 1 stores the chart in Const.chart1, the one for raw data; any other value stores
	 * it in Const.chart2, the one for fitted curves.
	 */
	public static JFreeChart createChart(XYDataset dataset, int chartIndex) {

		JFreeChart result = ChartFactory.createXYLineChart(
				null, // chart Title
				"Time (hours)", // X-axis Label
				"Amplitude", // Y-axis Label
				dataset, // Dataset
				PlotOrientation.VERTICAL, // Plot Orientation
				true, // Show Legend
				true, // Use ToolTips
				false	// No URLs
				);
		
		result.setBackgroundPaint(Color.LIGHT_GRAY);
		
		XYPlot plot = result.getXYPlot();

		ValueAxis axis = plot.getDomainAxis();

		axis.setAutoRange(true);

		axis = plot.getRangeAxis();

		axis.setAutoRange(true);

		plot.setBackgroundPaint(Color.BLACK);

		if (chartIndex == 1) {
			Const.chart1 = result;
		} else {
			Const.chart2 = result;
		}

		return result;
	}

	public static void changeFittedData(XYSeries series) {
		series.clear();
		// Samples the fitted cosine once per hour from the first to the last time point of file
		// index[0]; hours become radians as 2π·t/24, the scale FitAll fits on, so t = 6 maps to
		// π/2.
		for (double i = Const.timepoints.get(Const.index[0])[0]; i <= Const.timepoints.get(Const.index[0])[Const.timepoints.get(Const.index[0]).length-1]; i=i+1) {
			series.add(i,  Const.getCosine(2*Math.PI*i/24, Const.lmaOne.parameters));
		}
	}
	
	/**
	 * series.length must not exceed the LMA array stored for file index[0] in Const.lmaVect;
	 * series j draws the fit of column j.
	 */
	public static void changeFittedData(XYSeries[] series) {
		for (int i = 0; i < series.length; i++) {
			series[i].clear();
		}
		int index = Const.index[0];
		for (int j = 0; j < series.length; j++) {
			
			for (double i = Const.timepoints.get(index)[0]; i <= Const.timepoints.get(index)[Const.timepoints.get(index).length-1]; i=i+1) {
				series[j].add(i,  Const.getCosine(2*Math.PI*i/24, Const.lmaVect.get(index)[j].parameters));
			}
		}
	}

	/**
	 * Change raw xy data.
	 *
	 * @param series the series to fill
	 */
	public static void rawXYData(XYSeries series) {
		
		series.clear();
		
		double[][] data = Const.folderData.get(Const.index[0]);

		for (int i = 0; i < data.length; i++) {
			series.add(Const.timepoints.get(Const.index[0])[i], data[i][Const.index[1]]);
		}
	}
	/**
	 * One series per data column, so series needs at least data[0].length entries and the file
	 * needs at least one row.
	 */
	public static void rawXYData(XYSeries[] series) {

		for (int i = 0; i < series.length; i++) {
			series[i].clear();
		}
		
		double[][] data = Const.folderData.get(Const.index[0]);

		for (int j = 0; j < data[0].length; j++) {
			for (int i = 0; i < data.length; i++) {
				series[j].add(Const.timepoints.get(Const.index[0])[i], data[i][j]);
			}
		}
	}
}
