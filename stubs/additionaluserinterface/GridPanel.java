// Stand-in for the GridPanel of the Swing helper library additionaluserinterface, which no
// package registry serves: only the members that this program calls.
package additionaluserinterface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel on GridBagLayout whose components are placed by row and column.
 */
public class GridPanel extends JPanel {

	private int space;

	/**
	 * border draws an etched border around the panel; space is the gap in pixels around each
	 * component.
	 */
	public GridPanel(boolean border, int space) {
		super(new GridBagLayout());
		this.space = space;
		if (border) {
			setBorder(BorderFactory.createEtchedBorder());
		}
	}

	public void place(int row, int col, Component comp) {
		place(row, col, 1, 1, comp);
	}

	public void place(int row, int col, int width, int height, Component comp) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = row;
		constraints.gridx = col;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(space, space, space, space);
		add(comp, constraints);
	}
}
