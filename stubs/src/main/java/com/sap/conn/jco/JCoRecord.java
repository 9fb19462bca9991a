/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * Named fields: a parameter list, a structure, or a table's current row. Values are String,
 * Integer or java.util.Date; a structure is a Map and a table a List of Maps.
 */
package com.sap.conn.jco;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCoRecord
{
	final Map<String, Object> fields;
	// an import list makes the structures that the caller fills
	private final boolean input;

	//===================================================================
	JCoRecord(Map<String, Object> fields, boolean input)
	{
		this.fields = fields;
		this.input = input;
	}

	//===================================================================
	Map<String, Object> current()
	{
		return fields;
	}

	//===================================================================
	public void setValue(String name, Object value)
	{
		current().put(name, value);
	}

	//===================================================================
	// a field that the record doesn't hold throws
	public Object getValue(String name)
	{
		Map<String, Object> row = current();
		if (!row.containsKey(name))
			throw new IllegalArgumentException("Field " + name + " does not exist");
		return row.get(name);
	}

	//===================================================================
	public String getString(String name)
	{
		Object value = getValue(name);
		return (value == null) ? "" : value.toString();
	}

	//===================================================================
	@SuppressWarnings("unchecked")
	public JCoStructure getStructure(String name)
	{
		if (input)
			fields.putIfAbsent(name, new LinkedHashMap<String, Object>());
		return new JCoStructure((Map<String, Object>) getValue(name));
	}

	//===================================================================
	@SuppressWarnings("unchecked")
	public JCoTable getTable(String name)
	{
		return new JCoTable((List<Map<String, Object>>) getValue(name));
	}

	//===================================================================
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> f : current().entrySet())
			s.append(String.format("%-14s= %s%n", f.getKey(), f.getValue()));
		return s.toString();
	}
}
