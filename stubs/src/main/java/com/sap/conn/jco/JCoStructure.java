/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 */
package com.sap.conn.jco;

import java.util.Map;

public class JCoStructure extends JCoRecord
{
	//===================================================================
	JCoStructure(Map<String, Object> fields)
	{
		super(fields, false);
	}
}
