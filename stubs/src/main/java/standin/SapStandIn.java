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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class SapStandIn implements Runnable
{
	private static File data;
	private static final AtomicInteger sessions = new AtomicInteger();
	private static final List<String> INTEGERS = Arrays.asList("STEPCOUNT", "LINCT", "LINSZ");
	private static final List<String> DATES = Arrays.asList("SDLSTRTDT", "LASTSTRTDT");
	private static final List<String> TIMES = Arrays.asList("SDLSTRTTM", "LASTSTRTTM");
	// the selection flag of each job status
	private static final String[][] STATUS_FLAGS = {{"PRELIM", "P"}, {"SCHEDUL", "S"}, {"READY", "Y"},
			{"RUNNING", "R"}, {"FINISHED", "F"}, {"ABORTED", "A"}};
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
			s.setTcpNoDelay(true);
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
		catch (IOException | ClassNotFoundException | ParseException e)
		{
			// the caller closed the connection, or users.tsv could not be read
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
	private static String refusal(Map<String, String> logon) throws IOException, ParseException
	{
		for (Map<String, Object> user : read("users.tsv"))
			if (user.get("MANDT").equals(logon.get("client")) && user.get("BNAME").toString().equalsIgnoreCase(logon.get("user"))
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
	// the rows of a data file, each a map of the header's field names to the row's values, typed
	// as SAP's connector hands them: Integer, Date (empty: null) or String
	static List<Map<String, Object>> read(String file) throws IOException, ParseException
	{
		List<String> lines = Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split("\t");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String line : lines.subList(1, lines.size()))
		{
			String[] values = line.split("\t", -1);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 0; i < names.length; i++)
			{
				String text = (i < values.length) ? values[i] : "";
				if (INTEGERS.contains(names[i]))
					row.put(names[i], text.isEmpty() ? 0 : Integer.valueOf(text));
				else if (DATES.contains(names[i]) || TIMES.contains(names[i]))
					row.put(names[i], text.isEmpty() ? null : new SimpleDateFormat(DATES.contains(names[i]) ? "yyyyMMdd" : "HHmmss").parse(text));
				else
					row.put(names[i], text);
			}
			rows.add(row);
		}
		return rows;
	}

	//===================================================================
	// the named fields of a row
	static Map<String, Object> pick(Map<String, Object> row, String... names)
	{
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (String name : names)
			fields.put(name, row.get(name));
		return fields;
	}

	//===================================================================
	// whether a value matches a pattern with the wildcard standing for any text
	static boolean like(Object value, Object pattern, String wildcard)
	{
		StringBuilder regex = new StringBuilder();
		for (String part : String.valueOf(pattern).split(Pattern.quote(wildcard), -1))
			regex.append((regex.length() == 0) ? "" : ".*").append(Pattern.quote(part));
		return String.valueOf(value).matches(regex.toString());
	}

	//===================================================================
	// the job of the call's JOBNAME and JOBCOUNT
	static Map<String, Object> job(Map<String, Object> in) throws Exception
	{
		for (Map<String, Object> job : read("jobs.tsv"))
			if (job.get("JOBNAME").equals(in.get("JOBNAME")) && job.get("JOBCOUNT").equals(in.get("JOBCOUNT")))
				return job;
		throw new Exception("Job " + in.get("JOBNAME") + " " + in.get("JOBCOUNT") + " does not exist");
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

	//===================================================================
	// the jobs matching JOB_SELECT_PARAM: name and user with '*', the job count when given, the
	// event with '%' when given, the planned start date between FROM_DATE and TO_DATE when given,
	// and a status whose flag is "X"
	@SuppressWarnings("unchecked")
	private void BAPI_XBP_JOB_SELECT(Map<String, Object> in, Map<String, Object> ex, Map<String, Object> tb) throws Exception
	{
		Map<String, Object> p = (Map<String, Object>) in.get("JOB_SELECT_PARAM");
		Date from = (Date) p.get("FROM_DATE");
		Date to = (Date) p.get("TO_DATE");
		List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> job : read("jobs.tsv"))
		{
			boolean status = false;
			for (String[] flag : STATUS_FLAGS)
				status |= "X".equals(p.get(flag[0])) && flag[1].equals(job.get("STATUS"));
			Date start = (Date) job.get("SDLSTRTDT");
			if (status && like(job.get("JOBNAME"), p.get("JOBNAME"), "*") && like(job.get("USERNAME"), p.get("USERNAME"), "*")
					&& ("".equals(p.get("JOBCOUNT")) || job.get("JOBCOUNT").equals(p.get("JOBCOUNT")))
					&& (p.get("EVENTID") == null || like(job.get("EVENTID"), p.get("EVENTID"), "%"))
					&& (from == null || (start != null && !start.before(from)))
					&& (to == null || (start != null && !start.after(to))))
				selected.add(pick(job, "JOBNAME", "JOBCOUNT"));
		}
		tb.put("SELECTED_JOBS", selected);
	}

	//===================================================================
	// a job's head, spool list recipient and steps; the spool attributes of each step stand in
	// its row of steps.tsv
	private void BAPI_XBP_JOB_DEFINITION_GET(Map<String, Object> in, Map<String, Object> ex, Map<String, Object> tb) throws Exception
	{
		Map<String, Object> job = job(in);
		List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> step : read("steps.tsv"))
			if (step.get("JOBNAME").equals(job.get("JOBNAME")) && step.get("JOBCOUNT").equals(job.get("JOBCOUNT")))
				steps.add(step);
		job.put("STEPCOUNT", steps.size());
		ex.put("JOB_HEAD", job);
		ex.put("RECIPIENT", pick(job, "RECIPIENT", "COPY", "EXPRESS", "BLIND_COPY", "NO_FORWARDING", "REC_TYPE"));
		tb.put("STEP_TBL", steps);
		tb.put("SPOOL_ATTR", steps);
	}

	//===================================================================
	// a job's head with its periodic values, and its server group when SHOW_GROUPNAME is "X"
	private void BAPI_XBP_JOB_READ(Map<String, Object> in, Map<String, Object> ex, Map<String, Object> tb) throws Exception
	{
		Map<String, Object> job = job(in);
		ex.put("JOBHEAD", job);
		if ("X".equals(in.get("SHOW_GROUPNAME")))
			ex.put("GROUPNAME", job.get("GROUPNAME"));
	}

	//===================================================================
	// every factory calendar year: IDENT, JAHR and a day string for each of MON01 to MON12
	private void SBFC_FACTORY_CALENDAR_TRANSFER(Map<String, Object> in, Map<String, Object> ex, Map<String, Object> tb) throws Exception
	{
		tb.put("E_T_TFACS", read("calendars.tsv"));
	}

	//===================================================================
	// the events whose ID matches I_EVENTID_MASK, '%' standing for any text; an empty mask: all
	private void BAPI_XBP_EVENT_DEFINITIONS_GET(Map<String, Object> in, Map<String, Object> ex, Map<String, Object> tb) throws Exception
	{
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : read("events.tsv"))
			if ("".equals(in.get("I_EVENTID_MASK")) || like(event.get("EVENTID"), in.get("I_EVENTID_MASK"), "%"))
				events.add(event);
		ex.put("E_T_EVENTS", events);
	}
}
