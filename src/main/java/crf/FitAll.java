package crf;

import additionaluserinterface.WalkBar;

import fitting.CosineFunction;
import fitting.LMA;
import fitting.LMAFunction;

import java.util.Vector;

public class FitAll {
	
	private Vector<double[][]> folderData = new Vector<double[][]>();
	private Vector<LMA> lmavect = new Vector<LMA>();
	private boolean all = false;
	private LMAFunction function;
	private double minerror = Double.MAX_VALUE;
	private WalkBar walk;
	
	public FitAll(WalkBar walk) {
		folderData = Const.folderData;
		this.walk = walk;
		function = new CosineFunction();
	}
	
	public void runSingle() {
		walk.reset();
		minerror = Double.MAX_VALUE;
		
		double[][] data = folderData.get(Const.index[0]);
		
		fitOneArray(data, Const.index);
		Const.rmseOne = minerror;
		
		walk.finish();
	}
	
	public void runAll() {
		walk.reset();
		all = true;
		lmavect.clear();
		
		double[][] data = folderData.get(Const.index[0]);
		double[] rmse = new double[data[0].length];
		
		for (int a = 0; a < data[0].length; a++) {
			minerror = Double.MAX_VALUE;
			
			fitOneArray(data, new int[] {Const.index[0], a});
			walk.progress("fitting data", 100.0*a/data[0].length);
			rmse[a] = minerror;
		}
		LMA[] lmaarray = new LMA[data[0].length];
		for (int a = 0; a < lmavect.size(); a++) {
			lmaarray[a] = lmavect.get(a);
		}
		// setElementAt needs Const.lmaVect and Const.rmse to already hold an element at index[0].
		Const.lmaVect.setElementAt(lmaarray, Const.index[0]);
		Const.rmse.setElementAt(rmse, Const.index[0]);
		all = false;
		Const.lmaOne = null;
		walk.finish("fitting data finished");
	}
	
	private void fitOneArray(double[][] data, int[] index) {
		double[] xVals = new double[data.length];
		double[] yVals = new double[data.length];

		Const.initialParameters[0] = Const.amplitude[index[0]][index[1]];
		Const.initialParameters[2] = 0;
		Const.initialParameters[3] = Const.mesor[index[0]][index[1]];

		/*
		 * Try start periods of Const.Period + offset hours, offset from -10 to 22 in steps of 0.1,
		 * fit each and keep the start value whose fit has the lowest RMSE and a period
		 * between 12 and 48 hours.
		 */

		double bestoffset = -1;
		double offset_tmp = 0;

		// About 321 start periods of Const.Period + offset hours, from 14 to 46 hours when
		// Const.Period is 24; there offset -10 gives the start factor 24/14 ≈ 1.71.
		for (double offset = -10; offset <= 22; offset += 0.1) {

			Const.initialParameters[1] = 24d/(Const.Period+offset);
	
			for (int i = 0; i < data.length; i++) {
				xVals[i] = 2 * Math.PI * Const.timepoints.get(index[0])[i] / 24;
				yVals[i] = data[i][index[1]];
				if (!all) {
					walk.progress("fitting data", 100.0*i/data.length);
				}
			}

			LMA lma = new LMA(function, Const.initialParameters, new double[][] { xVals, yVals });

			lma.fit();
	
			// RMSE over all rows: residuals 1 and -1 on two rows give sqrt(2/2) = 1.
			double error = 0;
			for (int i = 0; i < Const.timepoints.get(index[0]).length; i++) {
				error += (yVals[i] - Const.getCosine(xVals[i], lma.parameters))
						* (yVals[i] - Const.getCosine(xVals[i], lma.parameters));
			}
			error = Math.sqrt(error / (Const.timepoints.get(index[0]).length));
	
			// A fit counts only if its period 24/parameters[1] lies strictly between 12 and 48
			// hours.
			if (error < minerror && (24 / lma.parameters[1]) < 48 && (24 / lma.parameters[1]) > 12) {
				minerror = error;
				bestoffset = offset;
			}
			if (error < minerror) {
				offset_tmp = offset;
			}
		}
		// If no fit passed the period window, minerror is still MAX_VALUE, so the start from
		// offset_tmp is used and the stored RMSE reads Double.MAX_VALUE.
		if (minerror == Double.MAX_VALUE) {
			bestoffset = offset_tmp;
		}
		Const.initialParameters[1] = 24d/(Const.Period+bestoffset);
		
		if (!all) {
			Const.lmaOne = new LMA(new CosineFunction(), Const.initialParameters, new double[][] { xVals, yVals });
			Const.lmaOne.fit();
		} else {
			lmavect.add(new LMA(function, Const.initialParameters, new double[][] { xVals, yVals }));
			lmavect.lastElement().fit();
		}
	}
}
