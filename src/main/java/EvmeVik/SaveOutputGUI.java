package EvmeVik;

import javax.swing.JDialog;

import org.w3c.dom.Document;

class SaveOutputGUI extends JDialog {
	public SaveOutputGUI(Document doc) {
	}
}
