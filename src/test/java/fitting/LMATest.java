package fitting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LMATest {

	/**
	 * 3*cos(x - 0.7) + 5 at 48 hourly points on the scale that crf.FitAll fits on, x = 2*pi*t/24,
	 * plus noise of alternating sign.
	 */
	private static double[][] cosine(double noise) {
		double[][] data = new double[2][48];
		for (int i = 0; i < 48; i++) {
			data[0][i] = 2 * Math.PI * i / 24;
			data[1][i] = 3 * Math.cos(data[0][i] - 0.7) + 5 + (i % 2 == 0 ? noise : -noise);
		}
		return data;
	}

	@Test
	void recoversAKnownCosineAndLeavesTheStartParametersAlone() {
		double[] start = { 2, 1.1, 0.3, 4 };
		LMA lma = new LMA(new CosineFunction(), start, cosine(0));
		lma.fit();
		assertArrayEquals(new double[] { 3, 1, 0.7, 5 }, lma.parameters, 1e-6);
		assertEquals(0, lma.chi2, 1e-10);
		assertArrayEquals(new double[] { 2, 1.1, 0.3, 4 }, start);
	}

	@Test
	void standardErrorsGrowWithTheSquareRootOfChi2PerDegreeOfFreedom() {
		LMA lma = new LMA(new CosineFunction(), new double[] { 2, 1.1, 0.3, 4 }, cosine(0.1));
		lma.fit();
		LMA twice = new LMA(new CosineFunction(), new double[] { 2, 1.1, 0.3, 4 }, cosine(0.2));
		twice.fit();
		double[] errors = lma.getStandardErrorsOfParameters();
		double[] twiceErrors = twice.getStandardErrorsOfParameters();
		for (int k = 0; k < 4; k++) {
			assertEquals(2, twiceErrors[k] / errors[k], 0.02);
		}
		// The mesor is nearly independent of the other parameters: its error is about
		// sigma/sqrt(n-p).
		assertEquals(0.1 / Math.sqrt(44), errors[3], 0.1 * 0.1 / Math.sqrt(44));
	}

	@Test
	void singularCurvatureEndsTheFitQuietlyButNotTheStandardErrors() {
		// With every x at 0 the period has no effect, so JᵀJ can't be inverted.
		double[][] data = { new double[6], { 1, 2, 3, 1, 2, 3 } };
		LMA lma = new LMA(new CosineFunction(), new double[] { 1, 1, 0, 1 }, data);
		lma.fit();
		assertThrows(LMAMatrix.InvertException.class, lma::getStandardErrorsOfParameters);
	}

	@Test
	void measuresOfFitFollowTheirDefinitions() {
		// At these parameters the model is 1 everywhere, so the residuals are y - 1.
		double[][] data = { { 0, 1, 2, 3, 4, 5 }, { 0, 2, 3, 1, 1, 1 } };
		LMA lma = new LMA(new CosineFunction(), new double[] { 0, 1, 0, 1 }, data);
		assertEquals(1 + 1 + 4, lma.chi2, 1e-12);
		assertEquals(6.0 / 2, lma.chi2Goodness(), 1e-12);
		assertEquals(6.0 / 16, lma.getRelativeChi2(), 1e-12);
		// y = 0 is left out: (1/2 + 2/3 + 0 + 0 + 0) / 5
		assertEquals((0.5 + 2.0 / 3) / 5, lma.getMeanRelativeError(), 1e-12);
	}
}
