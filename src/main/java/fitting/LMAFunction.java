package fitting;

/**
 * A function of x and a parameter vector a that LMA fits to data.
 * 
 * @see LMA
 */
public abstract class LMAFunction {

	/**
	 * Returns y = f(x, a).
	 */
	public abstract double getY(double x, double[] a);

	/**
	 * Returns the partial derivative of f(x, a) by a[parameterIndex].
	 */
	public abstract double getPartialDerivate(double x, double[] a, int parameterIndex);

} // LMAFunction
