/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

public class JCoDestinationManager
{
	//===================================================================
	// the destination with the properties the registered provider gives for its name
	public static JCoDestination getDestination(String destinationName) throws JCoException
	{
		Properties p = Environment.getDestinationProperties(destinationName);
		if (p == null)
			throw new JCoException(0, "Destination " + destinationName + " does not exist");
		return new JCoDestination(p);
	}
}
