/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * Rows of named fields; getValue reads the row that setRow chose.
 */
package com.sap.conn.jco;

import java.util.List;
import java.util.Map;

public class JCoTable extends JCoRecord
{
	private final List<Map<String, Object>> rows;
	private int row = 0;

	//===================================================================
	JCoTable(List<Map<String, Object>> rows)
	{
		super(null, false);
		this.rows = rows;
	}

	//===================================================================
	Map<String, Object> current()
	{
		return rows.get(row);
	}

	//===================================================================
	public int getNumRows()
	{
		return rows.size();
	}

	//===================================================================
	// a row that the table doesn't hold throws
	public void setRow(int row)
	{
		rows.get(row);
		this.row = row;
	}

	//===================================================================
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		for (Map<String, Object> r : rows)
			s.append(r).append(System.lineSeparator());
		return s.toString();
	}
}
