/*
 * Checks that CircadianRhythmFitting starts each fit's search at the spinner's period, that a
 * late-phase rhythm's peak time stays inside its cycle, and that Fit pressed during Fit All leaves
 * the single-fit fields empty.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import additionaluserinterface.SpinnerDouble;

import crf.Const;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CircadianRhythmFittingTest {

	@TempDir
	Path folder;

	@AfterEach
	void close() throws Exception {
		Gui.disposeAll();
	}

	@Test
	void fitStartsItsSearchFromTheSpinnersPeriod() throws Exception {
		// Const is static and outlives dialogs, so it is cleared before the dialog starts.
		Gui.resetConst();
		// Two rhythms of equal amplitude: which one a fit finds depends on where its search starts.
		File mixed = Gui.csv(folder, "mixed.csv", ",", new String[] { "mix", "late" },
				t -> Gui.cosine(5, 14, 0, 10).applyAsDouble(t) + Gui.cosine(5, 40, 0, 0).applyAsDouble(t),
				Gui.cosine(10, 20, 5.8, 50));
		CircadianRhythmFitting dialog = Gui.start(CircadianRhythmFitting.class);
		SpinnerDouble spinner = Gui.field(dialog, "spnPeriod");
		JButton fit = Gui.field(dialog, "bnFit");
		JTextField period = Gui.field(dialog, "txtPeriodFit");
		assertTrue(spinner.isShowing());
		assertEquals("Fit", fit.getText());

		Gui.open(Gui.field(dialog, "mnuOpen"), mixed);
		Vector<JCheckBox> names = Gui.field(dialog, "panelNames");
		Gui.clickAndWait(names.get(0));

		SwingUtilities.invokeAndWait(() -> spinner.setValue(80.0));
		// Setting the spinner writes Const.Period at once, before any fit.
		assertEquals(80, Const.Period);
		Gui.clickAndWait(fit);
		// Started at 80 h the fit settles on the 40 h rhythm; started at 24 h it settles on the 14
		// h one.
		assertEquals(40, Double.parseDouble(period.getText()), 0.5);

		SwingUtilities.invokeAndWait(() -> spinner.setValue(24.0));
		Gui.clickAndWait(fit);
		assertEquals(14, Double.parseDouble(period.getText()), 0.5);
		// The peak lies within the cycle even when the phase exceeds the period in radians.
		Gui.select(Gui.<Vector<JComboBox<String>>>field(dialog, "panelCombo").get(0), 1);
		Gui.clickAndWait(fit);
		// Column late has period 20 h and phase 5.8 rad, so its peak is at 5.8 × 20 / 2π ≈ 18.46
		// h.
		assertEquals(5.8 * 20 / (2 * Math.PI), Double.parseDouble(Gui.<JTextField>field(dialog, "txtxMax").getText()), 0.01);

		// Fit pressed while Fit All runs is ignored.
		JButton fitAll = Gui.field(dialog, "bnFitAll");
		// Both clicks run in one event-thread task, so Fit arrives while Fit All's thread is still
		// set.
		SwingUtilities.invokeAndWait(() -> {
			fitAll.doClick(0);
			fit.doClick(0);
		});
		Gui.waitFor(() -> Gui.field(dialog, "thread") == null ? true : null);
		// Fit All empties the single-fit fields, and the ignored Fit leaves them empty.
		assertEquals("", period.getText());
	}
}
