package fitting;

/**
 * Fits the parameters of an <code>LMAFunction</code> to data by the Levenberg-Marquardt method.
 * Each step solves <code>(JᵀJ + lambda * diag(JᵀJ)) delta = Jᵀ(y - f)</code>, where J holds the
 * partial derivatives at each data point. lambda shrinks after a step that lowers chi2 and grows
 * after one that does not.
 * 
 * @see LMAFunction
 * @see LMAMatrix
 */
public class LMA {

	/** The damping that each fit starts with. */
	private static final double START_LAMBDA = 0.001;
	/** Past this damping no step lowers chi2 any more, and the fit ends. */
	private static final double MAX_LAMBDA = 1e10;
	/** A step that lowers chi2 by less than this fraction of it ends the fit. */
	private static final double MIN_IMPROVEMENT = 1e-10;
	private static final int MAX_ITERATIONS = 200;

	/** The fitted parameters; before fit() a copy of the start parameters. */
	public double[] parameters;
	/** The sum of the squared residuals at parameters. */
	public double chi2;

	private LMAFunction function;
	private double[] x;
	private double[] y;

	/**
	 * data[0] holds the x values and data[1] the y values. The start parameters are copied, so
	 * one array can start several fits.
	 */
	public LMA(LMAFunction function, double[] startParameters, double[][] data) {
		this.function = function;
		this.parameters = startParameters.clone();
		this.x = data[0];
		this.y = data[1];
		this.chi2 = calculateChi2(parameters);
	}

	/**
	 * Steps the parameters until chi2 stops improving.
	 */
	public void fit() {
		double lambda = START_LAMBDA;
		for (int iteration = 0; iteration < MAX_ITERATIONS && lambda < MAX_LAMBDA; iteration++) {
			double[] trial = step(lambda);
			// A step whose matrix can't be inverted counts as one that does not lower chi2.
			double trialChi2 = trial == null ? Double.NaN : calculateChi2(trial);
			if (trialChi2 < chi2) {
				boolean converged = chi2 - trialChi2 < MIN_IMPROVEMENT * chi2;
				parameters = trial;
				chi2 = trialChi2;
				lambda /= 10;
				if (converged) {
					break;
				}
			} else {
				lambda *= 10;
			}
		}
	} // fit

	/**
	 * Returns the parameters after one damped step, or null when its matrix can't be inverted.
	 */
	private double[] step(double lambda) {
		double[][] jacobian = jacobian();
		LMAMatrix alpha = curvature(jacobian);
		double[] beta = new double[parameters.length];
		for (int i = 0; i < x.length; i++) {
			double residual = y[i] - function.getY(x[i], parameters);
			for (int k = 0; k < parameters.length; k++) {
				beta[k] += residual * jacobian[i][k];
			}
		}
		for (int k = 0; k < parameters.length; k++) {
			alpha.setElement(k, k, alpha.getElement(k, k) * (1 + lambda));
		}
		try {
			alpha.invert();
		} catch (LMAMatrix.InvertException e) {
			return null;
		}
		double[] delta = new double[parameters.length];
		alpha.multiply(beta, delta);
		double[] trial = parameters.clone();
		for (int k = 0; k < trial.length; k++) {
			trial[k] += delta[k];
		}
		return trial;
	} // step

	/**
	 * The partial derivatives at each data point: row i, column k holds df(x[i])/da[k].
	 */
	private double[][] jacobian() {
		double[][] jacobian = new double[x.length][parameters.length];
		for (int i = 0; i < x.length; i++) {
			for (int k = 0; k < parameters.length; k++) {
				jacobian[i][k] = function.getPartialDerivate(x[i], parameters, k);
			}
		}
		return jacobian;
	}

	/**
	 * JᵀJ of the given partial derivatives.
	 */
	private LMAMatrix curvature(double[][] jacobian) {
		LMAMatrix alpha = new JAMAMatrix(parameters.length, parameters.length);
		for (int k = 0; k < parameters.length; k++) {
			for (int l = 0; l < parameters.length; l++) {
				double sum = 0;
				for (int i = 0; i < x.length; i++) {
					sum += jacobian[i][k] * jacobian[i][l];
				}
				alpha.setElement(k, l, sum);
			}
		}
		return alpha;
	}

	private double calculateChi2(double[] a) {
		double sum = 0;
		for (int i = 0; i < x.length; i++) {
			double residual = y[i] - function.getY(x[i], a);
			sum += residual * residual;
		}
		return sum;
	}

	/**
	 * The standard error of each parameter: the square root of the diagonal of the inverse of
	 * JᵀJ times chi2/(n-p), with n data points and p parameters.
	 */
	public double[] getStandardErrorsOfParameters() throws LMAMatrix.InvertException {
		LMAMatrix covariance = curvature(jacobian());
		covariance.invert();
		double[] errors = new double[parameters.length];
		for (int k = 0; k < errors.length; k++) {
			errors[k] = Math.sqrt(covariance.getElement(k, k) * chi2Goodness());
		}
		return errors;
	}

	/**
	 * The mean of |y - f(x)|/|y| over the data points where y is not 0.
	 */
	public double getMeanRelativeError() {
		double sum = 0;
		int count = 0;
		for (int i = 0; i < x.length; i++) {
			if (y[i] != 0) {
				sum += Math.abs((y[i] - function.getY(x[i], parameters)) / y[i]);
				count++;
			}
		}
		return sum / count;
	}

	/**
	 * chi2 per degree of freedom: chi2/(n-p).
	 */
	public double chi2Goodness() {
		return chi2 / (x.length - parameters.length);
	}

	/**
	 * chi2 divided by the sum of the squared y values.
	 */
	public double getRelativeChi2() {
		double sum = 0;
		for (double value : y) {
			sum += value * value;
		}
		return chi2 / sum;
	}

} // LMA
