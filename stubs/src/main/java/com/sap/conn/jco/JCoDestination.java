/*
 * Stand-in for SAP's Java Connector (JCo), which no registry serves; not the real connector.
 * Talks over TCP to the SAP system at jco.client.ashost, port 33NN where NN is jco.client.sysnr
 * (the SAP gateway's convention), logging on with jco.client.client, user, passwd and lang. The
 * messages are serialized Java objects, as the stand-in server in package standin reads them.
 */
package com.sap.conn.jco;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JCoDestination
{
	private final Properties properties;
	// the connection of a JCoContext, null outside one
	Connection context = null;

	//===================================================================
	JCoDestination(Properties properties)
	{
		this.properties = properties;
	}

	//===================================================================
	// logs on and off; throws when the system can't be reached or refuses the logon
	public void ping() throws JCoException
	{
		connect().close();
	}

	//===================================================================
	public JCoRepository getRepository()
	{
		return new JCoRepository(this);
	}

	//===================================================================
	Connection connect() throws JCoException
	{
		return new Connection();
	}

	//===================================================================
	// sends a call (imports null: only asks whether the function exists) and returns the answer;
	// outside a context the call has a connection of its own
	Object call(String function, Map<String, Object> imports) throws JCoException
	{
		if (context != null)
			return context.call(function, imports);
		Connection c = connect();
		try
		{
			return c.call(function, imports);
		}
		finally
		{
			c.close();
		}
	}

	//===================================================================
	class Connection
	{
		private Socket socket;
		private ObjectOutputStream out;
		private ObjectInputStream in;

		//===================================================================
		Connection() throws JCoException
		{
			String host = properties.getProperty("jco.client.ashost");
			String sysnr = properties.getProperty("jco.client.sysnr");
			try
			{
				socket = new Socket(host, 3300 + Integer.parseInt(sysnr.trim()));
				socket.setTcpNoDelay(true);
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				in = new ObjectInputStream(socket.getInputStream());
			}
			catch (IOException | NumberFormatException e)
			{
				close();
				throw new JCoException(0, "Connection to SAP system " + host + " " + sysnr + " failed: " + e);
			}
			Map<String, String> logon = new HashMap<String, String>();
			for (String key : new String[] {"client", "user", "passwd", "lang"})
				logon.put(key, properties.getProperty("jco.client." + key));
			Object refused = exchange(logon);
			if (refused != null)
			{
				close();
				throw new JCoException(0, refused.toString());
			}
		}

		//===================================================================
		// an answer that is a String is the SAP system's error
		Object call(String function, Map<String, Object> imports) throws JCoException
		{
			Object answer = exchange(new Object[] {function, imports});
			if (answer instanceof String)
				throw new JCoException(0, function + ": " + answer);
			return answer;
		}

		//===================================================================
		private Object exchange(Object request) throws JCoException
		{
			try
			{
				out.writeObject(request);
				out.flush();
				// forget what was sent, so a changed map is sent anew and not as a reference
				out.reset();
				return in.readObject();
			}
			catch (IOException | ClassNotFoundException e)
			{
				throw new JCoException(0, "Connection to SAP system lost: " + e);
			}
		}

		//===================================================================
		void close()
		{
			try
			{
				if (socket != null)
					socket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
	}
}
