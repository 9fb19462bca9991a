/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * A function module call: execute sends the name and the import values and takes the export and
 * table parameters of the answer.
 */
package com.sap.conn.jco;

import java.util.LinkedHashMap;
import java.util.Map;

public class JCoFunction
{
	private final String name;
	private final JCoRecord imports = new JCoRecord(new LinkedHashMap<String, Object>(), true);
	private JCoRecord exports = new JCoRecord(new LinkedHashMap<String, Object>(), false);
	private JCoRecord tables = new JCoRecord(new LinkedHashMap<String, Object>(), false);

	//===================================================================
	JCoFunction(String name)
	{
		this.name = name;
	}

	//===================================================================
	public JCoRecord getImportParameterList()
	{
		return imports;
	}

	//===================================================================
	public JCoRecord getExportParameterList()
	{
		return exports;
	}

	//===================================================================
	public JCoRecord getTableParameterList()
	{
		return tables;
	}

	//===================================================================
	@SuppressWarnings("unchecked")
	public void execute(JCoDestination destination) throws JCoException
	{
		Object[] answer = (Object[]) destination.call(name, imports.fields);
		exports = new JCoRecord((Map<String, Object>) answer[0], false);
		tables = new JCoRecord((Map<String, Object>) answer[1], false);
	}
}
