/*
 * Builds one fixed-size Swing window that collects connection settings and job filter criteria,
 * and hands them to a new SapExt for each action. Get Jobs and Test Connection run their SapExt
 * call on a new background thread and keep their button disabled until that call ends. The "..."
 * event picker runs on the event thread and passes its results through EventsGUI's static list.
 * Load and Save Rule File copy the form to and from a Properties file, with each status box stored
 * as "X" or an empty string. The static cursor helpers act on the frame that main stores in
 * _frame, so they work only after main has run.
 */
package EvmeVik;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Every input control is a field so the constructor's listeners and the OpenL and SaveL inner
 * classes can read and write the same widgets.
 */
class MainUtilGUI extends JFrame {

	private JPanel contentPane;
	private JTextField jobNameText;
	private JTextField jobCountText;
	private JTextField hostNameText;
	private JTextField userText;
	private JTextField userNameText;
	private JTextField systemNumberText;
	private JTextField clientNumberText;
	private JPasswordField passwordText;
	private JTextField fromDateText;
	/**
	 * Static, so it is shared by all instances; main creates only one frame, so in practice it
	 * acts like the other per-frame fields.
	 */
	private static JTextField toDateText;

	private JCheckBox chckbxScheduled;
	private JCheckBox chckbxActive;
	private JCheckBox chckbxReleased;
	private JCheckBox chckbxFinished;
	private JCheckBox chckbxReady;
	private JCheckBox chckbxCanceled;
	private JCheckBox chckbxTrace;
	/**
	 * Public and static, so code outside this class can read or set the After Event text without a
	 * reference to the frame.
	 */
	public static JTextField afterEventText;
	/**
	 * Assigned once in main, on the event thread; until then it is null and both cursor helpers
	 * would throw a NullPointerException.
	 */
	private static MainUtilGUI _frame = null;

	public static void setCursorBusy() {
		_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	/**
	 * Besides restoring the cursor, this also makes the frame visible, which shows it again if it
	 * had been hidden.
	 */
	public static void setCursorDefault() {
		_frame.setCursor(Cursor.getDefaultCursor());
		_frame.setVisible(true);
	}

	/**
	 * Construction is queued on the event dispatch thread so that all Swing components are created
	 * on the thread Swing expects.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				try {
					_frame = new MainUtilGUI();
					_frame.setVisible(true);
					// Centering happens after setVisible, so the window is first placed at the
					// bounds set in the constructor and then moved to the screen center.
					_frame.setLocationRelativeTo(null);

					// On close, remove the JCo destination files left in the working directory
					WindowAdapter wa = new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
				            // The regex must match the whole name, so "DEV.jcoDestination" is
				            // selected but "DEV.jcoDestination.bak" is not.
				            File[] files = (new File(".")).listFiles(new FilenameFilter() {
				                public boolean accept(File file, String fileName) {
			                        return fileName.matches(".*\\.jcoDestination");
				                }
				            });
				            for (File file : files) 
				            {
				            	// The boolean result of delete is ignored, so a file that cannot
				            	// be removed stays in place without any message.
				            	file.delete(); 
				            }							
						}
					};
					_frame.addWindowListener(wa);
					
				} catch (Exception e) {
					// If construction fails, the trace goes to standard error and no window is
					// shown, but the event thread keeps running.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lays out every control on a JGoodies FormLayout grid and wires up all listeners; the frame
	 * is not shown here.
	 */
	public MainUtilGUI() {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage("resources/bmc.jpg"));
		setTitle("BMC Control-M SAP Jobs Extractor");
		// On a close-box click the registered windowClosing cleanup runs before the exit, but the
		// Exit button calls System.exit directly and skips it.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 673, 422);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		JPanel panel = new JPanel();
		contentPane.add(panel, BorderLayout.CENTER);
		// Gap columns and rows alternate with content ones, so components sit at even indices;
		// constraints read "column, row[, colSpan, rowSpan][, hAlign, vAlign]". The three
		// "grow(7)" columns carry equal weight, so any spare width is shared equally among them.
		panel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow(7)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("10dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("40dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow(7)"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("40dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow(7)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("10dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC, },
				new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("20px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("20px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				RowSpec.decode("top:max(35dlu;default)"),
				FormFactory.DEFAULT_ROWSPEC, }));

		JLabel lblSapConnection = new JLabel("SAP Connection");
		lblSapConnection.setFont(new Font("Tahoma", Font.PLAIN, 13));
		panel.add(lblSapConnection, "2, 2");

		// Spans 20 grid columns starting at column 4, so the rule runs under the rest of the
		// heading row.
		panel.add(new JSeparator(), "4, 2, 20, 1");

		JLabel lblHostName = new JLabel("Host Name");
		panel.add(lblHostName, "2, 4, right, default");

		hostNameText = new JTextField();

		hostNameText.setColumns(10);
		panel.add(hostNameText, "4, 4, fill, default");

		JLabel lblUserName = new JLabel("User Name");
		panel.add(lblUserName, "8, 4, right, default");

		userNameText = new JTextField();
		userNameText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// Only key releases trigger the upper-casing, so text pasted with the mouse stays
				// as entered until the next key is released.
				userNameText.setText(userNameText.getText().toUpperCase());
			}
		});
		userNameText.setColumns(10);
		panel.add(userNameText, "10, 4, fill, default");

		JLabel lblPassword = new JLabel("Password");
		panel.add(lblPassword, "14, 4, right, default");

		passwordText = new JPasswordField();
		panel.add(passwordText, "16, 4, fill, default");

		JLabel lblSystemNumber = new JLabel("System Number");
		panel.add(lblSystemNumber, "2, 6, right, default");

		systemNumberText = new JTextField();
		systemNumberText.setColumns(10);
		panel.add(systemNumberText, "4, 6, fill, default");

		JLabel lblClientNumber = new JLabel("Client Number");
		panel.add(lblClientNumber, "8, 6, right, default");

		clientNumberText = new JTextField();
		clientNumberText.setColumns(10);
		panel.add(clientNumberText, "10, 6, fill, default");

		JLabel lblJobsFilter = new JLabel("Jobs Filter");
		lblJobsFilter.setFont(new Font("Tahoma", Font.PLAIN, 13));
		panel.add(lblJobsFilter, "2, 10");

		panel.add(new JSeparator(), "4, 10, 21, 1");

		JLabel lblJobName = new JLabel("Job Name");
		panel.add(lblJobName, "2, 12, right, center");

		jobNameText = new JTextField();
		jobNameText.setToolTipText("Use '*' as a wildcard");
		jobNameText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				jobNameText.setText(jobNameText.getText().toUpperCase());
			}
		});
		panel.add(jobNameText, "4, 12, 7, 1, default, top");
		jobNameText.setColumns(10);

		// The bar is stored in a static SapExt field, not on this frame, and is created during
		// construction, before any button can start a job run.
		SapExt.jobsProgressBar = new JProgressBar();
		SapExt.jobsProgressBar.setStringPainted(true);
		panel.add(SapExt.jobsProgressBar, "4, 30, 13, 1");

		// Final so the click listener and its worker thread can disable the button and enable it
		// again.
		final JButton getJobsButton = new JButton("Get Jobs");
		getJobsButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		getJobsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Disabled first so that a second click cannot start another run while this thread
				// is still working.
				getJobsButton.setEnabled(false);

				// A new SapExt is built on each click, so no settings carry over between runs
				// apart from any static state in SapExt.
				final SapExt sapExt = new SapExt("./logs/");
				sapExt.setTrace(chckbxTrace.isSelected());
				sapExt.setJobName(jobNameText.getText());
				sapExt.setJobCount(jobCountText.getText());
				sapExt.setUser(userText.getText());
				sapExt.setFromDate(fromDateText.getText());
				sapExt.setToDate(toDateText.getText());
				sapExt.setAfterEvent(afterEventText.getText());
				sapExt.setClientNumber(clientNumberText.getText());
				sapExt.setHostName(hostNameText.getText());

				sapExt.setPassword(passwordText.getPassword());
				sapExt.setSystemNumber(systemNumberText.getText());
				sapExt.setUserName(userNameText.getText());

				// A selected box passes "X"; for a cleared box no setter is called at all, so that
				// status keeps whatever value SapExt holds by default.
				if (chckbxActive.isSelected()) {
					sapExt.setStatusActive("X");
				}
				if (chckbxCanceled.isSelected()) {
					sapExt.setStatusCanceled("X");
				}
				if (chckbxFinished.isSelected()) {
					sapExt.setStatusFinished("X");
				}
				if (chckbxReady.isSelected()) {
					sapExt.setStatusReady("X");
				}
				if (chckbxReleased.isSelected()) {
					sapExt.setStatusReleased("X");
				}
				if (chckbxScheduled.isSelected()) {
					sapExt.setStatusScheduled("X");
				}

				// The remote call runs off the event thread so the window stays responsive. The
				// error dialog and the re-enabling of the button are then done from this worker
				// thread.
				Thread t = new Thread() {
					public void run() {
						try {
							sapExt.getJobs(true);
						} catch (Exception e) {

							JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), "Error Message", JOptionPane.WARNING_MESSAGE);
							SapExt.logger.log(Level.WARNING, "*** from GUI: " + e.getLocalizedMessage());
						}
						// Reached after success and after any caught Exception, so the button
						// comes back in both cases.
						getJobsButton.setEnabled(true);
					}
				};
				t.start();
			}
		});

		userText = new JTextField();
		userText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				userText.setText(userText.getText().toUpperCase());
			}
		});
		// Same caption as the connection user field, but this field feeds setUser as a job filter
		// and not setUserName.
		panel.add(new JLabel("User Name"), "14, 12, right, default");
		userText.setToolTipText("Use '*' as a wildcard");
		userText.setColumns(10);
		panel.add(userText, "16, 12, default, top");

		JLabel lblAfterEvent = new JLabel("After Event");
		panel.add(lblAfterEvent, "2, 14, right, default");

		afterEventText = new JTextField();
		afterEventText.setToolTipText("<html>Optional.<br>Event name.<br>Use '%' as a wildcard</html>");
		afterEventText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// After Event and the date range exclude each other: typing an event clears both
				// dates, and typing a date clears the event. Text set from code fires no key
				// events, so loading a rule file can fill both.
				fromDateText.setText("");
				toDateText.setText("");
			}
		});
		panel.add(afterEventText, "4, 14, 7, 1, fill, default");

		afterEventText.setColumns(10);

		fromDateText = new JTextField();
		fromDateText.setToolTipText("<html>Optional.<br>Planned Start Date for Background Job.<br>Use format yyyyMMdd</html>");
		fromDateText.setColumns(10);

		fromDateText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				afterEventText.setText("");
			}
		});
		JButton eventsButton = new JButton("...");
		eventsButton.setPreferredSize(new Dimension(20, 18));
		eventsButton.setToolTipText("Load list of events from SAP, use \"%\" as a wild card");
		eventsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike Get Jobs, this call runs on the event thread, so the window does not
				// respond until getEventsNames returns.
				try {
					final EventsGUI evUI = new EventsGUI();
					evUI.setLocationRelativeTo(null);

					// Only trace and connection settings are passed; job filters play no part in
					// listing events.
					SapExt sapExt = new SapExt("./logs/");
					sapExt.setTrace(chckbxTrace.isSelected());
					sapExt.setClientNumber(clientNumberText.getText());
					sapExt.setHostName(hostNameText.getText());

					sapExt.setPassword(passwordText.getPassword());
					sapExt.setSystemNumber(systemNumberText.getText());
					sapExt.setUserName(userNameText.getText());

					ArrayList<String> events = sapExt.getEventsNames(true);

					// Copied into a Vector because setListData takes a Vector or an array, not an
					// ArrayList.
					Vector<String> v = new Vector<String>();
					for (int i=0; i<events.size(); i++) {
						v.add(events.get(i));
					}
					EventsGUI.list.setListData(v);

					evUI.setVisible(true);
					// The user's choice is read from EventsGUI's static okClicked flag and list
					// selection right after setVisible returns. An empty selection string leaves
					// the field unchanged.
					if ((EventsGUI.okClicked) && (EventsGUI.list.getSelectedValue().length() > 0)) {
						afterEventText.setText(EventsGUI.list.getSelectedValue());
						// Picking an event clears the date range, the same rule the key listeners
						// apply to typing.
						fromDateText.setText("");
						toDateText.setText("");
					}
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(null, e1.getLocalizedMessage(), "Error Message", JOptionPane.WARNING_MESSAGE);
					SapExt.logger.log(Level.WARNING, "*** from GUI: " + e1.getLocalizedMessage());
				}
			}
		});

		panel.add(eventsButton, "12, 14");


		JLabel lblJobCount = new JLabel("Job Count");
		panel.add(lblJobCount, "14, 14, right, center");

		jobCountText = new JTextField();
		jobCountText.setToolTipText("Optional");
		panel.add(jobCountText, "16, 14, default, top");
		jobCountText.setColumns(10);

		// The "or" caption marks the date range as the alternative to After Event, matching the
		// clearing listeners.
		panel.add(new JLabel("or From Date"), "2, 16, right, default");

		panel.add(fromDateText, "4, 16, fill, default");

		JLabel lblToDate = new JLabel("To Date");
		panel.add(lblToDate, "8, 16, right, default");
		toDateText = new JTextField();
		toDateText.setToolTipText("<html>Optional.<br>Planned Start Date for Background Job.<br>Use format yyyyMMdd</html>");
		toDateText.setColumns(10);
		toDateText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				afterEventText.setText("");
			}
		});
		panel.add(toDateText, "10, 16, fill, default");

		panel.add(new JLabel("Job Status"), "2, 18, right, default");

		chckbxScheduled = new JCheckBox("Scheduled");
		panel.add(chckbxScheduled, "4, 18");

		chckbxActive = new JCheckBox("Active");
		panel.add(chckbxActive, "8, 18");

		chckbxReleased = new JCheckBox("Released");
		panel.add(chckbxReleased, "4, 20");

		chckbxFinished = new JCheckBox("Finished");
		panel.add(chckbxFinished, "8, 20");

		chckbxReady = new JCheckBox("Ready");
		panel.add(chckbxReady, "4, 22");

		chckbxCanceled = new JCheckBox("Canceled");
		panel.add(chckbxCanceled, "8, 22");

		// Placed in row 30, column 2, beside the progress bar, which spans 13 columns from column
		// 4.
		panel.add(getJobsButton, "2, 30");

		final JPanel buttonsPanel = new JPanel();
		// A nested panel with its own FormLayout spans 22 columns of the outer grid so the action
		// buttons can be spaced on their own.
		panel.add(buttonsPanel, "2, 34, 22, 1, fill, fill");
		buttonsPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu"), },
				new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, }));

		JButton loadRuleFileButton = new JButton("Load Rule File");
		loadRuleFileButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		loadRuleFileButton.addActionListener(new OpenL());
		buttonsPanel.add(loadRuleFileButton, "1, 2, left, default");

		JButton saveRuleFileButton = new JButton("Save Rule File");
		saveRuleFileButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		saveRuleFileButton.addActionListener(new SaveL());
		buttonsPanel.add(saveRuleFileButton, "3, 2");
		JButton testConnectionButton = new JButton("Test Connection");
		buttonsPanel.add(testConnectionButton, "5, 2");
		testConnectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the connection fields are copied; trace and filter settings play no part in
				// the test.
				testConnectionButton.setEnabled(false);
				final SapExt sapExt = new SapExt("./logs/");
				sapExt.setClientNumber(clientNumberText.getText());
				sapExt.setHostName(hostNameText.getText());

				sapExt.setPassword(passwordText.getPassword());
				sapExt.setSystemNumber(systemNumberText.getText());
				sapExt.setUserName(userNameText.getText());
				// Runs on a worker thread, so the success or failure dialog is raised from that
				// thread, and the button is enabled again in both cases.
				Thread t = new Thread() {
					public void run() {
						try {
							sapExt.testConnection();
							JOptionPane.showMessageDialog(null, "Connection tested successfully.", "SAP Extractor", JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception e1) {
							JOptionPane.showMessageDialog(null, e1.getLocalizedMessage(), "Error Message", JOptionPane.WARNING_MESSAGE);
						}
						testConnectionButton.setEnabled(true);
					}
				};
				t.start();
			}
		});
		testConnectionButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		JButton exitButton = new JButton("Exit");
		exitButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends the JVM at once, so the windowClosing cleanup registered in main does not
				// run on this path.
				System.exit(0);
			}
		});

		chckbxTrace = new JCheckBox("Trace");
		chckbxTrace.setFont(new Font("Tahoma", Font.PLAIN, 11));
		buttonsPanel.add(chckbxTrace, "7, 2, center, default");
		buttonsPanel.add(exitButton, "22, 2");
	}

	/**
	 * Opens a chooser in ./rules and, on approval, overwrites the form from the chosen Properties
	 * file.
	 */
	class OpenL implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			final JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Load Rule File");
			fc.setCurrentDirectory(new File("./rules"));

			int returnVal = fc.showOpenDialog(MainUtilGUI.this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// The path is joined from the chooser's directory and the bare file name, so a
				// directory "/work/rules" and a file "daily.properties" give
				// "/work/rules/daily.properties".
				String fn = fc.getCurrentDirectory().toString() + "/" + fc.getSelectedFile().getName();
				Properties p = new Properties();
				try {
					try (FileInputStream propFile = new FileInputStream(fn)) {
						// try-with-resources closes the stream before any field is touched, even
						// if load throws.
						p.load(propFile);
					}
					// A missing key returns null, and setText(null) empties the field, so keys
					// left out of the file clear those fields.
					jobNameText.setText(p.getProperty("jobname"));
					jobCountText.setText(p.getProperty("jobcount"));
					userText.setText(p.getProperty("user"));
					fromDateText.setText(p.getProperty("fromdate"));
					toDateText.setText(p.getProperty("todate"));
					afterEventText.setText(p.getProperty("afterevent"));
					clientNumberText.setText(p.getProperty("client"));
					hostNameText.setText(p.getProperty("host"));
					// The current password is the default, and SaveL never writes a "password"
					// key, so loading a saved rule file keeps whatever password is already typed.
					passwordText.setText(p.getProperty("password", new String(passwordText.getPassword())));
					systemNumberText.setText(p.getProperty("system"));
					userNameText.setText(p.getProperty("username"));
					// The default "" leaves the box cleared when the key is missing;
					// compareToIgnoreCase also accepts a lowercase "x".
					chckbxReleased.setSelected(p.getProperty("released", "").compareToIgnoreCase("X") == 0);
					chckbxScheduled.setSelected(p.getProperty("scheduled", "").compareToIgnoreCase("X") == 0);
					chckbxFinished.setSelected(p.getProperty("finished", "").compareToIgnoreCase("X") == 0);
					chckbxCanceled.setSelected(p.getProperty("canceled", "").compareToIgnoreCase("X") == 0);
					chckbxActive.setSelected(p.getProperty("active", "").compareToIgnoreCase("X") == 0);
					chckbxReady.setSelected(p.getProperty("ready", "").compareToIgnoreCase("X") == 0);
				} catch (IOException e1) {
					// Only IOException is caught here, and the message is appended with no
					// separator after "Failed to load file".
					JOptionPane.showMessageDialog(null, "Failed to load file" + e1.getLocalizedMessage(), "Load File", JOptionPane.WARNING_MESSAGE);
				}
			} 
		}
	}
	/**
	 * Writes the current form to a Properties file chosen in ./rules, asking before it replaces an
	 * existing file.
	 */
	class SaveL implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {

			final JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Save Rule File");
			fc.setCurrentDirectory(new File("./rules"));
			int returnVal = fc.showSaveDialog(MainUtilGUI.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {

				// The password is left out on purpose of this mapping, so rule files keep only
				// host, system, client, user name, filters and status flags.
				Properties p = new Properties();
				p.put("jobname",jobNameText.getText());
				p.put("jobcount",jobCountText.getText());
				p.put("user",userText.getText());
				p.put("fromdate",fromDateText.getText());
				p.put("todate",toDateText.getText());
				p.put("afterevent",afterEventText.getText());
				p.put("scheduled",chckbxScheduled.isSelected()?"X":"");
				p.put("released",chckbxReleased.isSelected()?"X":"");
				p.put("ready",chckbxReady.isSelected()?"X":"");
				p.put("active",chckbxActive.isSelected()?"X":"");
				p.put("finished",chckbxFinished.isSelected()?"X":"");
				p.put("canceled",chckbxCanceled.isSelected()?"X":"");
				p.put("host",hostNameText.getText());
				p.put("system",systemNumberText.getText());
				p.put("username",userNameText.getText());
				p.put("client",clientNumberText.getText());
				try {
					String fn = fc.getCurrentDirectory().toString() + "/" + fc.getSelectedFile().getName();
					File saveFile = new File(fn);

					if (saveFile.exists()) {
						// Choosing No closes the prompt without writing and without showing any
						// message.
						int answer = JOptionPane.showConfirmDialog(null, "File already exists, are you sure you want to overwrite it?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (answer == JOptionPane.YES_OPTION) {
							OutputStream out = new FileOutputStream(fn);
							// Overwrites are stored with no header comment, while new files get
							// one; in both cases Properties.store also writes a timestamp comment
							// line.
							p.store(out, null);
							out.close();
							JOptionPane.showMessageDialog(null, "File saved successfully", "Save File", JOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						OutputStream out = new FileOutputStream(fn);
						p.store(out, "BMC Software - SAP Extraction rule file");
						out.close();
						JOptionPane.showMessageDialog(null, "File saved successfully.", "Save Rule File", JOptionPane.INFORMATION_MESSAGE);
					}

				} catch (Exception e1) {
					// Any exception from the write path, including a failure to open the file,
					// ends here and is shown as a warning dialog.
					JOptionPane.showMessageDialog(null, "Filed to save file: " + e1.getLocalizedMessage().toString(), "Save File", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}	


}
