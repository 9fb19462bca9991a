/*
 * A plain stand-in for an SAP application server, for trying and testing the program without
 * one; not SAP. It listens on this machine's port 33NN, NN the system number, checks each logon
 * against users.tsv and serves the function modules the program calls, each a method of the
 * module's name below, computing every answer from the call's inputs and the tab-separated data
 * files (a header row of SAP field names) in the folder it is given. It speaks the protocol of
 * the JCo stand-in in com.sap.conn.jco.
 * Start: java -cp stubs/target/classes standin.SapStandIn stubs/data 00
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SapStandIn implements Runnable
{
	private static File data;
	private static final AtomicInteger sessions = new AtomicInteger();
	private final Socket socket;
	// set by BAPI_XMI_LOGON; the XBP calls of a session without it are refused
	private String xmiSession = null;

	//===================================================================
	public static void main(String[] args) throws IOException
	{
		start(new File(args[0]), args[1]);
		System.out.println("SAP stand-in serving " + args[0] + " on port " + (3300 + Integer.parseInt(args[1])));
	}

	//===================================================================
	// listens on 33NN and serves each connection in a thread of its own
	public static void start(File folder, String systemNumber) throws IOException
	{
		data = folder;
		final ServerSocket server = new ServerSocket(3300 + Integer.parseInt(systemNumber), 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try
				{
					while (true)
						new Thread(new SapStandIn(server.accept())).start();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	//===================================================================
	private SapStandIn(Socket socket)
	{
		this.socket = socket;
	}

	//===================================================================
	// a connection: the logon, then one call after another until the caller closes it
	@SuppressWarnings("unchecked")
	public void run()
	{
		try (Socket s = socket)
		{
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			String refused = refusal((Map<String, String>) in.readObject());
			send(out, refused);
			while (refused == null)
			{
				Object[] call = (Object[]) in.readObject();
				send(out, answer((String) call[0], (Map<String, Object>) call[1]));
			}
		}
		catch (IOException | ClassNotFoundException e)
		{
			// the caller closed the connection
		}
	}

	//===================================================================
	private static void send(ObjectOutputStream out, Object answer) throws IOException
	{
		out.writeObject(answer);
		out.flush();
		// forget what was sent, so the next answer goes whole
		out.reset();
	}

	//===================================================================
	// null when a user of users.tsv has the client, name and password, else the reason
	private static String refusal(Map<String, String> logon) throws IOException
	{
		for (Map<String, String> user : read("users.tsv"))
			if (user.get("MANDT").equals(logon.get("client")) && user.get("BNAME").equalsIgnoreCase(logon.get("user"))
					&& user.get("PASSWORD").equals(logon.get("passwd")))
				return null;
		return "Name or password is incorrect (repeat logon)";
	}

	//===================================================================
	// runs the function module's method; imports null only asks whether it exists. The answer is
	// {exports, tables}, or a String with the error
	private Object answer(String function, Map<String, Object> imports)
	{
		Method m;
		try
		{
			m = getClass().getDeclaredMethod(function, Map.class, Map.class, Map.class);
		}
		catch (NoSuchMethodException e)
		{
			return (imports == null) ? (Object) Boolean.FALSE : "Function module " + function + " not found";
		}
		if (imports == null)
			return Boolean.TRUE;
		if (function.startsWith("BAPI_XBP") && xmiSession == null)
			return "No XMI logon to interface XBP in this session";
		Map<String, Object> exports = new HashMap<String, Object>();
		Map<String, Object> tables = new HashMap<String, Object>();
		try
		{
			m.invoke(this, imports, exports, tables);
			return new Object[] {exports, tables};
		}
		catch (InvocationTargetException e)
		{
			return e.getCause().getMessage();
		}
		catch (IllegalAccessException e)
		{
			return e.toString();
		}
	}

	//===================================================================
	// the rows of a data file, each a map of the header's field names to the row's values
	static List<Map<String, String>> read(String file) throws IOException
	{
		List<String> lines = Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size()))
		{
			String[] values = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++)
				row.put(names[i], (i < values.length) ? values[i] : "");
			rows.add(row);
		}
		return rows;
	}

//************************ function modules ************************
	//===================================================================
	// XMI logon to interface XBP 2.0 or 3.0: a session ID
	private void BAPI_XMI_LOGON(Map<String, Object> in, Map<String, Object> ex, Map<String, Object> tb) throws Exception
	{
		if (!"XBP".equals(in.get("INTERFACE")) || !("2.0".equals(in.get("VERSION")) || "3.0".equals(in.get("VERSION"))))
			throw new Exception("Interface " + in.get("INTERFACE") + " version " + in.get("VERSION") + " is not supported");
		xmiSession = String.format("%s%08d", in.get("INTERFACE"), sessions.incrementAndGet());
		ex.put("SESSIONID", xmiSession);
	}
}
