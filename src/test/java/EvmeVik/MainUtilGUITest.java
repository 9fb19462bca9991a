/*
 * Drives the real MainUtilGUI window from the test thread. It starts SapStandIn, launches the
 * application's main, sets the window's private text fields and check boxes by reflection, clicks
 * buttons by their labels, and answers the dialogs and file choosers that follow by finding them
 * among the open windows by title. A click may open a modal dialog that blocks the event thread,
 * so clicks are queued with invokeLater and the test thread then polls for the dialog. closed
 * waits for a window to go and flushes the event queue, so the button's work is finished before
 * the test asserts. All tests share one static frame.
 */
package EvmeVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

// drives the window started through MainUtilGUI.main, as a user would, against the SAP stand-in
public class MainUtilGUITest {
	/**
	 * Read by startWindow from MainUtilGUI's private static _frame; the tests share it, so each
	 * test sets the fields it depends on.
	 */
	static MainUtilGUI frame;
	// the text fields that a rule file keeps; the password is not among them
	static final String[] FIELDS = {"jobNameText", "jobCountText", "userText", "fromDateText", "toDateText", "afterEventText",
			"clientNumberText", "hostNameText", "systemNumberText", "userNameText"};

	@BeforeClass
	public static void startWindow() throws Exception {
		// This can run after SapExtTest has already started the server, because startStandIn
		// ignores the BindException of a port already in use.
		SapExtTest.startStandIn();
		MainUtilGUI.main(new String[0]);
		Field f = MainUtilGUI.class.getDeclaredField("_frame");
		f.setAccessible(true);
		// Polls up to 100 times at 100 ms, about 10 s, reading the field again on each pass until
		// the frame exists and is showing.
		for (int i = 0; i < 100 && (frame == null || !frame.isShowing()); i++) {
			Thread.sleep(100);
			frame = (MainUtilGUI) f.get(null);
		}
	}

	// a private field of the window
	static Object field(MainUtilGUI window, String name) throws Exception {
		// getDeclaredField sees only fields declared in MainUtilGUI itself, not those it inherits.
		Field f = MainUtilGUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(window);
	}

	static void type(final MainUtilGUI window, final String name, final String text) throws Exception {
		final JTextComponent c = (JTextComponent) field(window, name);
		// Sets the text on the event thread and waits, so the change is in place before the next
		// step.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				c.setText(text);
			}
		});
	}

	static void tick(MainUtilGUI window, boolean selected, String... names) throws Exception {
		for (String name : names) {
			((JCheckBox) field(window, name)).setSelected(selected);
		}
	}

	static String text(MainUtilGUI window, String name) throws Exception {
		return ((JTextComponent) field(window, name)).getText();
	}

	static void connect(MainUtilGUI window) throws Exception {
		type(window, "hostNameText", "localhost");
		type(window, "systemNumberText", SapExtTest.SYSTEM);
		type(window, "clientNumberText", "100");
		type(window, "userNameText", "EXTRACT");
		type(window, "passwordText", "secret");
	}

	// the first component of a type below root that passes the test, or null
	static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		// Depth-first search: the root is tested before its children, and the first match in
		// component order wins.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				T found = find(c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// waits for a showing window of that title that holds a component of the type
	static <T> T inWindow(String title, Class<T> type) throws Exception {
		// Up to 200 tries at 50 ms, about 10 s, before the test fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Only dialogs and frames have titles here; for any other window t is null and
				// never matches.
				String t = (w instanceof Dialog) ? ((Dialog) w).getTitle() : (w instanceof Frame) ? ((Frame) w).getTitle() : null;
				T found = find(w, type, c -> true);
				// The window must be showing, so a disposed dialog with the same title is skipped.
				if (w.isShowing() && title.equals(t) && found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	// clicks the button with that text later on the event thread, as a modal dialog may open
	static void click(Component root, final String text) {
		// doClick on a button that opens a modal dialog returns only after that dialog closes, so
		// invokeAndWait would block the test thread here.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick();
			}
		});
	}

	// the message of the option dialog of that title, answered with the button
	static String answer(String title, String button) throws Exception {
		JOptionPane pane = inWindow(title, JOptionPane.class);
		Window w = SwingUtilities.getWindowAncestor(pane);
		click(w, button);
		// The message is returned only after the dialog is gone and the answer's work has run.
		closed(w);
		return String.valueOf(pane.getMessage());
	}

	// waits until the window is closed and the work of its button is done
	static void closed(Window w) throws Exception {
		// Waits at most 100 × 50 ms and then continues even if the window is still showing.
		for (int i = 0; i < 100 && w.isShowing(); i++) {
			Thread.sleep(50);
		}
		// An empty task run with invokeAndWait returns only after every event queued before it has
		// been handled.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	// chooses the file in the chooser of that title
	static void choose(String title, final File file) throws Exception {
		final JFileChooser fc = inWindow(title, JFileChooser.class);
		Window w = SwingUtilities.getWindowAncestor(fc);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// approveSelection on the event thread makes the chooser's show call return
				// APPROVE_OPTION with this file.
				fc.setSelectedFile(file);
				fc.approveSelection();
			}
		});
		closed(w);
	}

	@Test
	public void getJobsSavesTheSelectedJobsThroughTheSaveWindow() throws Exception {
		// Clears fields left by other tests, since the frame is shared.
		for (String name : FIELDS) {
			type(frame, name, "");
		}
		connect(frame);
		type(frame, "jobNameText", "Z_*");
		type(frame, "userText", "*");
		type(frame, "fromDateText", "20261201");
		type(frame, "toDateText", "20271231");
		tick(frame, false, "chckbxScheduled", "chckbxReady", "chckbxCanceled", "chckbxActive", "chckbxFinished");
		// Only Released is ticked; with the Z_* name and these dates this selects the same two
		// jobs as getJobsWritesTheSelectedJobsAsXml.
		tick(frame, true, "chckbxReleased", "chckbxTrace");
		File out = new File("target/window.xml").getAbsoluteFile();
		out.delete();

		click(frame, "Get Jobs");
		// Get Jobs first asks for confirmation, giving the number of matching jobs, before it
		// extracts them.
		assertTrue(answer("Confirmation", "Yes").startsWith("Found 2 job(s) in SAP"));
		JList<?> jobs = inWindow("Extracted Jobs", JList.class);
		assertEquals(2, jobs.getModel().getSize());
		click(SwingUtilities.getWindowAncestor(jobs), "Save");
		choose("Save Jobs File", out);
		assertEquals("File saved successfully.", answer("Save Jobs File", "OK"));
		assertEquals("Z_STOCK_HOURLY", SapExtTest.xpath(out, "//JobData[2]/@JOBNAME"));
		// The progress bar stands at the number of jobs extracted, here 2.
		assertEquals(2, SapExt.jobsProgressBar.getValue());
		// Trace was ticked: the run's INFO lines are in the newest log, its name stamped with the time
		File[] logs = new File("logs").listFiles((dir, name) -> name.endsWith(".log"));
		// The log names carry a time stamp, so after sorting by name the newest log is last.
		Arrays.sort(logs);
		assertTrue(new String(Files.readAllBytes(logs[logs.length - 1].toPath())).contains("Found 2 jobs in SAP"));
	}

	@Test
	public void eventsButtonPutsTheChosenEventIntoAfterEvent() throws Exception {
		connect(frame);
		type(frame, "afterEventText", "Z_INVOICE%");
		type(frame, "fromDateText", "20261201");
		type(frame, "toDateText", "20261231");
		click(frame, "...");
		// The mask Z_INVOICE% gives two events; index 1 is Z_INVOICE_POSTED.
		JList<?> events = inWindow("SAP Events", JList.class);
		assertEquals(2, events.getModel().getSize());
		events.setSelectedIndex(1);
		Window w = SwingUtilities.getWindowAncestor(events);
		click(w, "OK");
		closed(w);
		assertEquals("Z_INVOICE_POSTED", text(frame, "afterEventText"));
		// Choosing an event empties both date fields, since an after-event replaces the dates in
		// the filter.
		assertEquals("", text(frame, "fromDateText"));
		assertEquals("", text(frame, "toDateText"));
	}

	@Test
	public void ruleFileSavedLoadsBackIntoAFreshWindow() throws Exception {
		for (String name : FIELDS) {
			// Each field gets its own name in upper case, so a value loaded into the wrong field
			// would show in the assertions.
			type(frame, name, name.toUpperCase());
		}
		type(frame, "passwordText", "PASSWORDTEXT");
		tick(frame, true, "chckbxScheduled", "chckbxReady", "chckbxCanceled");
		tick(frame, false, "chckbxReleased", "chckbxActive", "chckbxFinished");
		File rule = new File("target/test.rule").getAbsoluteFile();
		rule.delete();
		click(frame, "Save Rule File");
		choose("Save Rule File", rule);
		assertEquals("File saved successfully.", answer("Save Rule File", "OK"));
		// Saving again to the same path asks whether to overwrite; after Yes, a "Save File"
		// message follows and is answered too.
		click(frame, "Save Rule File");
		choose("Save Rule File", rule);
		assertTrue(answer("Confirmation", "Yes").startsWith("File already exists"));
		answer("Save File", "OK");
		assertFalse(new String(Files.readAllBytes(rule.toPath())).contains("PASSWORDTEXT"));

		final MainUtilGUI[] fresh = new MainUtilGUI[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// Built on the event thread and never shown; its dialogs are still found, because
				// inWindow looks up windows by title.
				fresh[0] = new MainUtilGUI();
			}
		});
		// Typed before loading, so the assertion below shows that loading a rule file leaves the
		// password unchanged.
		type(fresh[0], "passwordText", "secret");
		click(fresh[0], "Load Rule File");
		choose("Load Rule File", rule);
		for (String name : FIELDS) {
			assertEquals(name.toUpperCase(), text(fresh[0], name));
		}
		assertEquals("secret", text(fresh[0], "passwordText"));
		assertTrue(((JCheckBox) field(fresh[0], "chckbxScheduled")).isSelected());
		assertTrue(((JCheckBox) field(fresh[0], "chckbxReady")).isSelected());
		assertTrue(((JCheckBox) field(fresh[0], "chckbxCanceled")).isSelected());
		assertFalse(((JCheckBox) field(fresh[0], "chckbxReleased")).isSelected());
		assertFalse(((JCheckBox) field(fresh[0], "chckbxActive")).isSelected());
		assertFalse(((JCheckBox) field(fresh[0], "chckbxFinished")).isSelected());
	}
}
