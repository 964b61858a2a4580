// Stand-in for the SpinnerDouble of the Swing helper library additionaluserinterface, which no
// package registry serves: only the members that this program calls.
package additionaluserinterface;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of double values.
 */
public class SpinnerDouble extends JSpinner {

	public SpinnerDouble(double value, double min, double max, double step) {
		super(new SpinnerNumberModel(value, min, max, step));
	}

	public double get() {
		return ((Number) getValue()).doubleValue();
	}
}
