/*
 * Drives the CosinorJ dialog through Gui as a user would and checks its menus, file loading, Fit
 * One, Fit All, saved reports, restart and close. Each test clears Const, writes rhythm.csv with
 * 72 hourly rows of three exact cosines (geneA: period 24 h, phase 1, amplitude 10, mesor 50;
 * geneB: 24 h, 3, 5, 20; geneC: 20 h, 5.8, 8, 30), and starts the dialog through its main. Every
 * window is disposed afterwards. The helpers choose, fitAll and save chain these steps: opening
 * and ticking a file, waiting for Fit All's thread to end, and saving then parsing the report.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import additionaluserinterface.WalkBar;

import crf.Const;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CosinorJTest {

	/**
	 * The text fields that Fit One fills and Fit All leaves empty.
	 */
	private static final String[] RESULT_FIELDS = { "txtPeriodFit", "txtPhaseFit", "txtAmplitudeFit",
			"txtxMax", "txtxMin", "txtChi2", "txtPeriodErr", "txtPhaseErr", "txtAmplitudeErr", "txtMRE",
			"txtRMSE" };

	@TempDir
	Path folder;
	private File rhythm;
	private CosinorJ dialog;

	@BeforeEach
	void start() throws Exception {
		Gui.resetConst();
		rhythm = Gui.csv(folder, "rhythm.csv", ",", new String[] { "geneA", "geneB", "geneC" },
				Gui.cosine(10, 24, 1, 50), Gui.cosine(5, 24, 3, 20), Gui.cosine(8, 20, 5.8, 30));
		dialog = Gui.start(CosinorJ.class);
	}

	@AfterEach
	void close() throws Exception {
		Gui.disposeAll();
	}

	private <T> T field(String name) throws Exception {
		return Gui.field(dialog, name);
	}

	private String text(String field) throws Exception {
		return this.<JTextField>field(field).getText();
	}

	/** Opens the file and ticks it. */
	private void choose(File file) throws Exception {
		Gui.open(field("mnuOpen"), file);
		Vector<JCheckBox> names = field("panelNames");
		// The newest file's check box is the last in the list.
		Gui.clickAndWait(names.lastElement());
	}

	private void fitAll() throws Exception {
		Gui.clickAndWait(field("bnFitAll"));
		// Fit All runs on a thread kept in the dialog's thread field; the test waits until that
		// field is null.
		Gui.waitFor(() -> field("thread") == null ? true : null);
	}

	private Map<String, String[]> save() throws Exception {
		return save("rhythm_Result.csv");
	}

	/** Saves under the suggested name and reads the report's rows by their labels. */
	private Map<String, String[]> save(String name) throws Exception {
		Path report = folder.resolve(name);
		// Deleting the old report first keeps the wait below from reading an earlier save's file.
		Files.deleteIfExists(report);
		Gui.click(field("mnuSave"));
		assertEquals(name, Gui.acceptSaveDialog());
		// Reading waits until the file holds the Std error phase [rad] row, so a file still
		// missing that row is not read.
		List<String> lines = Gui.waitFor(() -> Files.exists(report)
				&& Files.readString(report).contains("Std error phase [rad]") ? Files.readAllLines(report) : null);
		Map<String, String[]> rows = new HashMap<>();
		for (String line : lines) {
			String[] cells = line.split(", ");
			// Rows are keyed by their first cell; a label that repeats keeps only its last row.
			rows.put(cells[0], cells);
		}
		return rows;
	}

	private static void assertRow(double[] expected, String[] row, double delta) {
		// A row is its label followed by one cell per expected value; the label becomes the
		// failure message.
		assertEquals(expected.length + 1, row.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], Double.parseDouble(row[i + 1]), delta, row[0]);
		}
	}

	@Test
	void startsWithMenusChartsFieldsAndButtons() throws Exception {
		JMenuBar menus = Gui.find(dialog, JMenuBar.class);
		assertEquals("CosinorJ", menus.getMenu(0).getText());
		assertEquals("Restart...", menus.getMenu(0).getItem(0).getText());
		assertEquals("File", menus.getMenu(1).getText());
		assertEquals("Open...", menus.getMenu(1).getItem(0).getText());
		assertEquals("Save...", menus.getMenu(1).getItem(1).getText());
		assertEquals("Fit One", this.<JButton>field("bnFit").getText());
		assertEquals("Fit All", this.<JButton>field("bnFitAll").getText());
		for (String name : List.of("pathField", "chartPanel1", "chartPanel2", "bnFit", "bnFitAll", "walk",
				"txtPeriodFit", "txtRMSE", "txtChi2")) {
			// Each named component must be on screen, not just created.
			assertTrue(this.<JComponent>field(name).isShowing(), name);
		}
		// No series is drawn before a fit.
		assertEquals(0, this.<XYSeriesCollection>field("dataset1").getSeriesCount());
	}

	@Test
	void opensFilesOneAfterAnotherIntoTheList() throws Exception {
		File semicolons = Files.writeString(folder.resolve("semicolons.csv"),
				"time;x;y\nZT-0.5;3;5\nZT1.5;2;4\n").toFile();
		Gui.open(field("mnuOpen"), rhythm);
		Gui.open(field("mnuOpen"), semicolons);

		Vector<JCheckBox> names = field("panelNames");
		Vector<JComboBox<String>> combos = field("panelCombo");
		assertEquals("rhythm.csv", names.get(0).getText());
		assertEquals("semicolons.csv", names.get(1).getText());
		assertTrue(names.get(1).isShowing());
		assertEquals(3, combos.get(0).getItemCount());
		assertEquals("geneC", combos.get(0).getItemAt(2));
		assertEquals("y", combos.get(1).getItemAt(1));
		// The path field shows the file opened last.
		assertEquals(semicolons.getPath(), this.<JTextArea>field("pathField").getText());
		// Rows are stored without the time column, so row 0 of ZT-0.5;3;5 has 5 as its second
		// value.
		assertEquals(5, Const.folderData.get(1)[0][1], 1e-9);
		assertArrayEquals(new double[] { -0.5, 1.5 }, Const.timepoints.get(1));
	}

	@Test
	void withNothingTickedOrFittedFitAndSaveSayWhy() throws Exception {
		// This uses click, not clickAndWait: each press opens a modal message box that would block
		// invokeAndWait until dismissed.
		Gui.click(field("bnFit"));
		assertEquals("There is no data selected", Gui.message());
		Gui.click(field("bnFitAll"));
		assertEquals("There is no data selected", Gui.message());
		Gui.click(field("mnuSave"));
		assertEquals("There is no data to be saved.", Gui.message());
	}

	@Test
	void fitOneDrawsTheColumnAndItsFitAndFillsEveryField() throws Exception {
		choose(rhythm);
		Vector<JComboBox<String>> combos = field("panelCombo");
		Gui.select(combos.get(0), 2);
		Gui.clickAndWait(field("bnFit"));

		assertEquals(20, Double.parseDouble(text("txtPeriodFit")), 0.01);
		assertEquals(8, Double.parseDouble(text("txtAmplitudeFit")), 0.01);
		// The peak lies within the cycle even when the phase exceeds the period in radians.
		assertEquals(5.8 * 20 / (2 * Math.PI), Double.parseDouble(text("txtxMax")), 0.01);
		for (String name : RESULT_FIELDS) {
			assertFalse(text(name).isEmpty(), name);
		}
		XYSeriesCollection raw = field("dataset1");
		XYSeriesCollection fitted = field("dataset2");
		assertEquals("Raw geneC", raw.getSeriesKey(0));
		// There is one raw point per csv row, 72 in all.
		assertEquals(72, raw.getSeries(0).getItemCount());
		assertEquals("Fitted geneC", fitted.getSeriesKey(0));
		// At t = 0 the fitted curve is mesor + amplitude·cos(−phase) = 30 + 8·cos(−5.8) ≈ 37.09.
		assertEquals(30 + 8 * Math.cos(-5.8), fitted.getSeries(0).getY(0).doubleValue(), 0.01);
	}

	@Test
	void fitAllDrawsOneCurvePerColumnAndEmptiesTheSingleFit() throws Exception {
		choose(rhythm);
		JButton fitOneButton = field("bnFit");
		JButton fitAllButton = field("bnFitAll");
		// A Fit One first fills the result fields, so the final check shows that Fit All empties
		// them.
		Gui.clickAndWait(fitOneButton);
		// Fit One pressed while Fit All runs is ignored.
		SwingUtilities.invokeAndWait(() -> {
			fitAllButton.doClick(0);
			fitOneButton.doClick(0);
		});
		Gui.waitFor(() -> field("thread") == null ? true : null);

		assertEquals(3, this.<XYSeriesCollection>field("dataset1").getSeriesCount());
		XYSeriesCollection fitted = field("dataset2");
		assertEquals(3, fitted.getSeriesCount());
		assertEquals("Fitted: geneB", fitted.getSeriesKey(1));
		// geneB at t = 0 is 20 + 5·cos(−3) ≈ 15.05; Fit All's series keys carry a colon after
		// Fitted, unlike Fit One's.
		assertEquals(20 + 5 * Math.cos(-3), fitted.getSeries(1).getY(0).doubleValue(), 0.01);
		for (String name : RESULT_FIELDS) {
			assertEquals("", text(name), name);
		}
	}

	@Test
	void saveWritesTheReportOfFitOne() throws Exception {
		// With no combo changed, the report shows geneA fitted.
		choose(rhythm);
		Gui.clickAndWait(field("bnFit"));
		Map<String, String[]> rows = save();

		assertArrayEquals(new String[] { "parameters", "geneA" }, rows.get("parameters"));
		assertRow(new double[] { 10 }, rows.get("Amplitude"), 1e-3);
		assertRow(new double[] { 24 }, rows.get("Period [h]"), 1e-3);
		assertRow(new double[] { 1 }, rows.get("Phase [rad]"), 1e-3);
		// The data are an exact cosine, so the root mean square error is 0.
		assertRow(new double[] { 0 }, rows.get("Root Mean Square Error"), 1e-3);
	}

	@Test
	void saveWritesPeriodErrorsInHoursAndZeroErrorsThatCantBeComputed() throws Exception {
		// flat is the constant 7; noisy is geneA's cosine plus the repeating offset t % 3 − 1,
		// that is −1, 0, +1.
		File errors = Gui.csv(folder, "errors.csv", ",", new String[] { "flat", "noisy" }, t -> 7,
				t -> Gui.cosine(10, 24, 1, 50).applyAsDouble(t) + t % 3 - 1);
		choose(errors);
		Gui.clickAndWait(field("bnFit"));
		// The flat column's standard errors can't be computed: the field shows 0.00000, and saving
		// warns and writes 0.
		assertEquals("0.00000", text("txtPeriodErr"));
		Map<String, String[]> rows = save("errors_Result.csv");
		assertEquals("Some standard errors could not be computed and are saved as 0.", Gui.message());
		assertRow(new double[] { 0 }, rows.get("Std error period [h]"), 0);

		Gui.select(this.<Vector<JComboBox<String>>>field("panelCombo").get(0), 1);
		Gui.clickAndWait(field("bnFit"));
		// Const.lmaOne is the last Fit One's fit; parameters[1] is taken as w, with the period in
		// radians being 2π/w.
		double w = Const.lmaOne.parameters[1];
		double error = Const.lmaOne.getStandardErrorsOfParameters()[1];
		assertTrue(error > 1e-4);
		// The period 2π/w changes by 2π/w² per unit of w, so the error in w becomes error·2π/w²
		// rad or error·24/w² h; at w = 1 (24 h), an error of 0.001 gives 0.024 h.
		assertEquals(String.format("%1.5f", error * 24 / (w * w)), text("txtPeriodErr"));
		rows = save("errors_Result.csv");
		assertRow(new double[] { error * 24 / (w * w) }, rows.get("Std error period [h]"), 1e-9);
		assertRow(new double[] { error * 2 * Math.PI / (w * w) }, rows.get("Std error period [rad]"), 1e-9);
	}

	@Test
	void saveAfterFitAllWritesEveryColumnsPeriod() throws Exception {
		choose(rhythm);
		fitAll();
		Map<String, String[]> rows = save();

		assertArrayEquals(new String[] { "parameters", "geneA", "geneB", "geneC" }, rows.get("parameters"));
		assertRow(new double[] { 24, 24, 20 }, rows.get("Period [h]"), 1e-3);
		// Hours convert to radians as 2π·hours/24, so geneC's 20 h is about 5.236 rad.
		assertRow(new double[] { 2 * Math.PI, 2 * Math.PI, 2 * Math.PI * 20 / 24 }, rows.get("Period [rad]"), 1e-3);
		assertRow(new double[] { 50, 20, 30 }, rows.get("Mesor"), 1e-3);
	}

	@Test
	void restartReplacesTheDialogAndCloseAndAboutWork() throws Exception {
		Gui.clickAndWait(field("mnuRestart"));
		// Restart disposes this dialog and shows a new CosinorJ, looked up among the showing
		// windows.
		assertFalse(dialog.isDisplayable());
		dialog = (CosinorJ) Gui.showing(CosinorJ.class);

		WalkBar walk = field("walk");
		// The About button is the bar's first JButton in search order; its message starts with the
		// name and version.
		Gui.click(Gui.find(walk, JButton.class));
		assertTrue(Gui.message().startsWith("CosinorJ version 1.0"));
		Gui.click(field("bnFit"));
		// Fit with nothing ticked opens a message box, closed here unread.
		Gui.message();
		choose(rhythm);
		Gui.clickAndWait(field("bnFit"));
		save();

		// Close must hide the dialog and leave no displayable window.
		Gui.clickAndWait(walk.getButtonClose());
		assertFalse(dialog.isShowing());
		// No window is left that would keep the program running.
		Gui.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isDisplayable()) {
					return null;
				}
			}
			return true;
		});
	}
}
