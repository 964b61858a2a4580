package crf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class LoadData {

	private String path = "";

	public LoadData(String path, String file) {
		this.path = path;
	}

	public void run() throws IOException {
	
		// readFile sets Const.timePt and Const.columntitles as a side effect, so these adds must
		// follow it.
		Const.folderData.add(readFile(path));
		Const.timepoints.add(Const.timePt);
		Const.titles.add(Const.columntitles);
		
		//get mesor and amplitude
		double mesor_tmp = 0;
		Const.mesor = new double[Const.folderData.size()][];
		Const.amplitude = new double[Const.folderData.size()][];
		for (int i = 0; i < Const.folderData.size(); i++) {
			Const.amplitude[i] = new double[Const.folderData.get(i)[0].length];
			Const.mesor[i] = new double[Const.folderData.get(i)[0].length];
			for (int j = 0; j < Const.folderData.get(i)[0].length; j++) {
				double max = -Double.MAX_VALUE;
				for (int k = 0; k < Const.folderData.get(i).length; k++) {
					double value = Const.folderData.get(i)[k][j];
					if (value > max) {
						max = value;
					}
					mesor_tmp += value;
				}
				// Mesor is the column mean, so 2, 4, 6 gives 4. Amplitude is the distance from
				// that mean to the column's largest value.
				Const.amplitude[i][j] = Math.abs(max - mesor_tmp/Const.folderData.get(i).length);
				Const.mesor[i][j] = mesor_tmp/Const.folderData.get(i).length;
				mesor_tmp = 0;
			}
		}
	}

	private double[][] readFile(String file) throws IOException {
		File f = new File(file);
	
		BufferedReader bufRdr  = new BufferedReader(new FileReader(f));
		double[][] data = null;
		String[][] datatmp = null;
		String[] tmpdata = null;
		Vector<String[]> tmpstringvect = new Vector<String[]>();
		int row = 0;

		//read file
		String line = null;
		// An empty file yields null here and fails with NullPointerException.
		String next = bufRdr.readLine(); 
		String s = ",";
		// the header line decides the delimiter
		if (next.contains(";"))
			s = ";";
		
		while ((line = next) != null) {
			if (row == 0) {
				String[] tmp = line.split(s);
				Const.columntitles = new String[tmp.length-1];
				for (int i = 0; i < tmp.length-1; i++) {
					Const.columntitles[i] = tmp[i+1];
				}
				
				line = bufRdr.readLine();
			}
			tmpdata = line.split(s); 
			tmpstringvect.add(tmpdata);
			try {
				// Every character but digits, the point and the sign is stripped from the time field,
				// so "T12" becomes "12" and "ZT-1.5" becomes "-1.5". A line of only delimiters splits
				// to an empty array and is dropped.
				tmpstringvect.lastElement()[0] = tmpstringvect.lastElement()[0].replaceAll("[^\\d.-]", "");
			} catch (ArrayIndexOutOfBoundsException ex) {
				tmpstringvect.remove(tmpstringvect.size()-1);
			}
			next = bufRdr.readLine(); 		
			row++;
		}
		bufRdr.close();
		
		datatmp = new String[tmpstringvect.size()][tmpdata.length];
		tmpstringvect.toArray(datatmp);
		// The column count comes from the first row; a later row with fewer fields throws
		// ArrayIndexOutOfBoundsException.
		data = new double[datatmp.length][datatmp[0].length-1];
		Const.timePt = new double[datatmp.length];
		for (int i = 0; i  < datatmp.length; i++) {
			Const.timePt[i] = Double.parseDouble(datatmp[i][0]);
			for (int j = 0; j < datatmp[0].length-1; j++) {
				data[i][j] = Double.parseDouble(datatmp[i][j+1]);
			}
		}
	
		return data;
	}
}
