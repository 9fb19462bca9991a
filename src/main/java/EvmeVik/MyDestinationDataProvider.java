/*
 * Keeps connection Properties in a map keyed by destination name and gives them back when JCo asks
 * for that destination. A name never added gives null.
 */
package EvmeVik;

import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.HashMap;
import java.util.Properties;

// hands JCo the connection properties that SapExt adds under a destination name
class MyDestinationDataProvider implements DestinationDataProvider
{
	private HashMap<String, Properties> destinations = new HashMap<String, Properties>();

	//===================================================================
	public Properties getDestinationProperties(String destinationName)
	{
		return destinations.get(destinationName);
	}

	//===================================================================
	public void addDestination(String destinationName, Properties properties)
	{
		// Adding a name that is already present replaces its earlier properties.
		destinations.put(destinationName, properties);
	}
}
