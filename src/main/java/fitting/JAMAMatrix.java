/*
 * Adapts JAMA's Matrix to the calls LMA makes: element get and set, inversion in place, and a
 * matrix-vector product written into the caller's array.
 */
package fitting;

import Jama.LUDecomposition;
import Jama.Matrix;

/**
 * An <code>LMAMatrix</code> on JAMA's <code>Matrix</code>.
 * 
 * @see LMA
 */
public class JAMAMatrix extends Matrix implements LMAMatrix {

	public JAMAMatrix(int rows, int columns) {
		super(rows, columns);
	}

	/**
	 * Replaces this matrix by its inverse; throws <code>InvertException</code> when it is
	 * singular.
	 */
	public void invert() throws InvertException {
		LUDecomposition lu = new LUDecomposition(this);
		if (!lu.isNonsingular()) {
			throw new InvertException("Matrix is singular.");
		}
		double[][] inverse = lu.solve(Matrix.identity(getRowDimension(), getColumnDimension())).getArray();
		for (int i = 0; i < inverse.length; i++) {
			System.arraycopy(inverse[i], 0, getArray()[i], 0, inverse[i].length);
		}
	} // invert

	public void setElement(int row, int column, double value) {
		set(row, column, value);
	}

	public double getElement(int row, int column) {
		return get(row, column);
	}

	public void multiply(double[] vector, double[] result) {
		for (int i = 0; i < getRowDimension(); i++) {
			// Reset first, so a reused result array gets the product and not a running sum.
			result[i] = 0;
			for (int j = 0; j < getColumnDimension(); j++) {
				result[i] += get(i, j) * vector[j];
			}
		}
	} // multiply

} // JAMAMatrix
