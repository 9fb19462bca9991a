/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * An error of the connector: a refused connection, a rejected logon, or an error of the SAP
 * system, with the reason as its message.
 */
package com.sap.conn.jco;

public class JCoException extends Exception
{
	//===================================================================
	// the error group is not kept: no caller reads it
	public JCoException(int group, String message)
	{
		super(message);
	}
}
