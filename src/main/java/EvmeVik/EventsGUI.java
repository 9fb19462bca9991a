/*
 * Builds a modal dialog with a single-selection list of strings and OK and Cancel buttons. The
 * list and the okClicked flag are static, so the code that opened the dialog reads the choice
 * after the dialog closes. Because showing a modal dialog blocks until OK or Cancel disposes it,
 * the list has to be filled before the dialog is shown.
 */
package EvmeVik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

// lets the user choose one of the SAP events that MainUtilGUI puts into the list
class EventsGUI extends JDialog {
	/**
	 * Replaced by each new dialog, so only the list of the most recent dialog is reachable here.
	 */
	public static JList<String> list;
	/**
	 * Each constructor resets this to false, so a true left by an earlier dialog is not taken as
	 * this one's answer; only OK sets it.
	 */
	public static boolean okClicked = false;

	public EventsGUI() {
		setModal(true);
		setTitle("SAP Events");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 300, 300);
		okClicked = false;
		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 5));
		setContentPane(contentPane);

		list = new JList<String>();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contentPane.add(new JScrollPane(list), BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		contentPane.add(buttons, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okClicked = true;
				// The flag is set before dispose, so a caller resumed when the modal dialog closes
				// already sees true.
				dispose();
			}
		});
		buttons.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel and the window's close box both leave okClicked false.
				dispose();
			}
		});
		buttons.add(cancelButton);
	}
}
