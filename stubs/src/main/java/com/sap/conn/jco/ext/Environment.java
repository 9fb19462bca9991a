/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * Holds the one registered destination data provider.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public class Environment
{
	private static DestinationDataProvider provider = null;

	//===================================================================
	public static synchronized void registerDestinationDataProvider(DestinationDataProvider p)
	{
		if (provider != null)
			throw new IllegalStateException("A DestinationDataProvider is already registered");
		provider = p;
	}

	//===================================================================
	// a provider that isn't the registered one, or null, is let be
	public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider p)
	{
		if (p != null && p == provider)
			provider = null;
	}

	//===================================================================
	// the properties of a destination, null when no provider has it
	public static synchronized Properties getDestinationProperties(String destinationName)
	{
		return (provider == null) ? null : provider.getDestinationProperties(destinationName);
	}
}
