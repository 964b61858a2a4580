package fitting;

/**
 * This class represents the four parameter cosine function
 * <code>a[0] * cos(a[1] * x - a[2]) + a[3]</code>.
 * 
 * @see LMA
 * @see LMAFunction
 */
public class CosineFunction extends LMAFunction {
	
	/* (non-Javadoc)
	 * @see fitting.LMAFunction#getY(double, double[])
	 */
	public double getY	(double x, double[] a) {
		// a[0] is the amplitude, a[1] the angular frequency, a[2] the phase and a[3] the offset.
		return a[0] * Math.cos(a[1] * x - a[2]) + a[3];
	}
	
	/* (non-Javadoc)
	 * @see fitting.LMAFunction#getPartialDerivate(double, double[], int)
	 */
	public double getPartialDerivate(double x, double[] a, int parameterIndex) {
		// Each case is dy/da[i]. Case 2 is positive because a[2] enters the cosine with a minus
		// sign.
		switch (parameterIndex) {
		case 0: return Math.cos(a[1] * x - a[2]);
		case 1: return - a[0] * x * Math.sin(a[1] * x - a[2]);
		case 2: return a[0] * Math.sin(a[1] * x - a[2]);
		case 3: return 1;
		default: throw new RuntimeException("No such parameter index: " + parameterIndex);
		}
	} // getPartialDerivate
	
} // CosineFunction
