/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * From begin to end the calls on a destination share one connection, and so one session of the
 * SAP system.
 */
package com.sap.conn.jco;

public class JCoContext
{
	//===================================================================
	public static void begin(JCoDestination destination) throws JCoException
	{
		if (destination.context == null)
			destination.context = destination.connect();
	}

	//===================================================================
	// ending a context that was never begun does nothing
	public static void end(JCoDestination destination) throws JCoException
	{
		if (destination != null && destination.context != null)
		{
			destination.context.close();
			destination.context = null;
		}
	}
}
