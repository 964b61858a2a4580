package fitting;

/**
 * A matrix that is used by the LMA algorithm.  The following methods must be implemented:<br>
 * <code>void invert()</code>
 * <br>
 * <code>void setElement(int row, int column, double value)</code>
 * <br>
 * <code>double getElement(int row, int column)</code>
 * <br>
 * <code>void multiply(double[] vector, double[] result)</code>
 * 
 * @see LMA
 */
public interface LMAMatrix {
	
	/**
	 * Inverts this matrix.  The implementor may assume that after an <code>invert()</code> call 
	 * no other <code>setElement()</code> method call follows.
	 */
	public void invert() throws InvertException;
	
	/**
	 * Sets the element at (row, column) to value.
	 */
	 public void setElement(int row, int column, double value);
	 
	 /**
	  * Retrieves the element at (row, column).
	  */
	 public double getElement(int row, int column);
	 
	 /**
	  * Multiplies this matrix with vector and writes the result to result.
	  */
	 public void multiply(double[] vector, double[] result);
	 
	 /**
	  * An <code>InvertException</code> is thrown when something goes wrong inverting a matrix.
	  */
	 public static class InvertException extends RuntimeException {
	 	
	 	/**
	 	 * Constructs an <code>InvertException</code> with s as the exception message.
	 	 */
	 	public InvertException(String s) {
	 		// InvertException extends RuntimeException, so invert() callers need not declare it.
	 		// An inversion failure propagates to the caller unless it is caught, as the saving
	 		// code does when computing standard errors.
	 		super(s);
	 	} // InvertException
	 	
	 } // InvertException
	 
} // LMAMatrix
