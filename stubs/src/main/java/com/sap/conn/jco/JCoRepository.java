/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 */
package com.sap.conn.jco;

public class JCoRepository
{
	private final JCoDestination destination;

	//===================================================================
	JCoRepository(JCoDestination destination)
	{
		this.destination = destination;
	}

	//===================================================================
	// null when the SAP system has no such function module
	public JCoFunction getFunction(String name) throws JCoException
	{
		return Boolean.TRUE.equals(destination.call(name, null)) ? new JCoFunction(name) : null;
	}
}
