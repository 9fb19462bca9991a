/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * Hands the connector the logon properties (jco.client.*) of a destination name.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider
{
	// null when the provider has no destination of that name
	Properties getDestinationProperties(String destinationName);
}
