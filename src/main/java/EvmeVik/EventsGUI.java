package EvmeVik;

import javax.swing.JDialog;
import javax.swing.JList;

class EventsGUI extends JDialog {
	public static JList<String> list = new JList<String>();
	public static boolean okClicked = false;
}
