/*
 * Shows a modal dialog that lists the JOBNAME attribute of every JobData element in the given DOM
 * document, with their count above the list. The document is only read to build that list. Save
 * asks for a path with a file chooser, stores it in SapExt's static _outputFile and then calls
 * SapExt.jobsToXml, which takes no arguments. On success the dialog closes; on failure it shows a
 * warning and stays open so the user can try another path.
 */
package EvmeVik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// lists the jobs getJobs extracted into the document and lets the user save them as an XML file
class SaveOutputGUI extends JDialog {

	public SaveOutputGUI(Document doc) {
		setModal(true);
		setTitle("Extracted Jobs");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 400, 300);
		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 5));
		setContentPane(contentPane);

		Vector<String> jobNames = new Vector<String>();
		// getElementsByTagName searches all descendants in document order, so the list follows the
		// order of the jobs in the document.
		NodeList jobs = doc.getElementsByTagName("JobData");
		for (int i = 0; i < jobs.getLength(); i++) {
			// An element without a JOBNAME attribute shows as an empty entry, because getAttribute
			// returns "" for a missing attribute.
			jobNames.add(((Element) jobs.item(i)).getAttribute("JOBNAME"));
		}
		// For example, two JobData elements give the label "2 job(s) extracted".
		contentPane.add(new JLabel(jobNames.size() + " job(s) extracted"), BorderLayout.NORTH);
		contentPane.add(new JScrollPane(new JList<String>(jobNames)), BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		contentPane.add(buttons, BorderLayout.SOUTH);
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final JFileChooser fc = new JFileChooser();
				fc.setDialogTitle("Save Jobs File");
				// Starts the chooser in the process's working directory.
				fc.setCurrentDirectory(new File("."));
				// If the user cancels the chooser, nothing happens and the dialog stays open.
				if (fc.showSaveDialog(SaveOutputGUI.this) == JFileChooser.APPROVE_OPTION) {
					try {
						// The path must be stored before jobsToXml is called, because the path is
						// passed only through this static field.
						SapExt._outputFile = fc.getSelectedFile().getPath();
						SapExt.jobsToXml();
						JOptionPane.showMessageDialog(null, "File saved successfully.", "Save Jobs File", JOptionPane.INFORMATION_MESSAGE);
						dispose();
					} catch (Exception e1) {
						// Any exception from writing ends here; the dialog is not disposed, so
						// Save can be tried again.
						JOptionPane.showMessageDialog(null, "Failed to save file: " + e1.getLocalizedMessage(), "Save Jobs File", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		buttons.add(saveButton);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(closeButton);
	}
}
