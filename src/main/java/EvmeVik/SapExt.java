/*
 * Extracts background job definitions from an SAP system through JCo and builds an XML document of
 * jobs, their variables, cyclic settings, scheduling fields and the factory calendars they use.
 * Callers fill the connection and filter fields through the setters, then call testConnection,
 * getEventsNames, getNumberOfJobs or getJobs. Each of these connects through startSapContext,
 * which registers a destination provider, pings, begins a stateful context and performs an XMI
 * logon, and each releases the connection through endSapContext. getJobs selects matching jobs and
 * reads each job's definition, header, periodic values and steps into Field elements via addField,
 * then writes the static doc with jobsToXml or hands it to a save window. The static doc,
 * _outputFile, logger, newLine and progress bar are shared by every instance.
 */
package EvmeVik;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SapExt {
	/**
	 * Filter criteria copied into JOB_SELECT_PARAM by getNumberOfJobs and getJobs;
	 * validateFilterDetails requires _jobName and _user to be non-empty, while _jobCount may stay
	 * empty.
	 */
	private String _jobName = "";
	private String _jobCount = "";
	private String _user = "";
	/**
	 * yyyyMMdd text, checked by validateFilterDetails and parsed again when the query is built;
	 * the date range is sent only when _afterEvent is empty, so an event id and a date range are
	 * never sent together.
	 */
	private String _fromDate = "";
	private String _toDate = "";
	/**
	 * Upper-cased before it is sent as EVENTID, so a lower-case entry matches the same event.
	 */
	private String _afterEvent = "";
	/**
	 * Each status string goes unchanged into one selection flag, and at least one must be
	 * non-empty; the mapping does not follow the names: _statusReleased feeds SCHEDUL,
	 * _statusScheduled feeds PRELIM, _statusActive feeds RUNNING and _statusCanceled feeds
	 * ABORTED.
	 */
	private String _statusScheduled = "";
	private String _statusActive = "";
	private String _statusReleased = "";
	private String _statusFinished = "";
	private String _statusReady = "";
	private String _statusCanceled = "";
	/**
	 * Static because the static jobsToXml reads it; the constructor resets it to empty, so
	 * setOutputFile must be called after constructing. Empty in GUI mode makes getJobs open the
	 * save window, and empty in non-GUI mode makes it fail.
	 */
	public static String _outputFile = "";
	private String _hostName = "";
	private String _systemNumber = "";
	private String _clientNumber = "";
	private String _userName = "";
	/**
	 * Starts as an empty array so validateConnDetails rejects it until setPassword supplies a
	 * value.
	 */
	private char _password[] = new char[0] ;
	/**
	 * Replaced by each getJobs call that gets past the confirmation step; addField and jobsToXml
	 * both read it, so only the latest extraction's document is reachable.
	 */
	public static Document doc;
	/**
	 * Rebuilt on every connection by setConnectionDetails from the current field values.
	 */
	private Properties _connectProperties = null;
	/**
	 * Assigned in startSapContext and used by every later BAPI call and by endSapContext.
	 */
	private JCoDestination destination = null;
	/**
	 * A new provider is created on each startSapContext and unregistered again in endSapContext.
	 */
	MyDestinationDataProvider provider = null;
	/**
	 * Set from the SELECTED_JOBS row count in getJobs and read through getTotalNumOfJobs.
	 */
	private int totalNumOfJobs = 0;
	/**
	 * Advanced to i + 1 after each job is written, so together with totalNumOfJobs it shows
	 * extraction progress.
	 */
	private int jobsExtractedSoFar = 0;
	private String _logPath = null;
	/**
	 * Must be assigned before getJobs(true), whose first statement calls setValue on it.
	 */
	public static JProgressBar jobsProgressBar;
	// get a logger
	static Logger logger = Logger.getLogger(SapExt.class.getName());
	/**
	 * Set to 1 after the first constructor has configured logging, so later instances reuse the
	 * same log file and handler instead of adding another one.
	 */
	static int logFlag = 0;	// control log one per application instance
	/**
	 * Line separator used both by MyFormatter and inside logged messages; chosen once from
	 * os.name.
	 */
	static String newLine = "\n";

	// keep list of calendars across job extracts
	HashSet<String> calNames = new HashSet<String>();
	
	//============================================================
	// constructor
	public SapExt(String logDir)
	{
		// Only the first instance configures logging; logDir passed to any later constructor has
		// no effect.
		if (logFlag == 0)
		{
			// init logger
			// find out the OS for proper new line character
			String osName = System.getProperty("os.name");
			// An os.name beginning with "Win" gives CRLF line ends in the log; every other value
			// gives a bare LF.
			if (osName.startsWith("Win")) 
				newLine = "\r\n";	
			else
				newLine = "\n";
			
			// init file name with current date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// One timestamp per JVM names the log file, e.g. sapext_ followed by the 14-digit
			// yyyyMMddHHmmss value and .log.
			Date d = new Date();
			
			// use assembly properties to setup logging
			try 
			{
				// Read relative to the working directory; when the file is missing or unreadable,
				// the catch below only raises this logger's threshold to WARNING.
				try (FileInputStream logProperties = new FileInputStream("resources/log.properties"))
				{
					LogManager.getLogManager().readConfiguration(logProperties);
				}
			}
			catch (Exception e)
			{
				// Fallback level so that, without a configuration file, the INFO trace lines are
				// suppressed until setTrace(true).
				logger.setLevel(Level.WARNING);
			}
			
			// Stays null when the handler cannot be created, in which case log output goes only to
			// handlers set up by the configuration.
			FileHandler fp = null;
			try {
				// set destination for log output
				File fileDirPtr = null;
				// A null logDir falls back to ./logs/ under the working directory; mkdirs creates
				// missing parent directories too.
				if (logDir != null)
					fileDirPtr = new File(logDir);
				else
					fileDirPtr = new File("./logs/");
				// if no "logs" directory create it
				if (!fileDirPtr.exists()) fileDirPtr.mkdirs();
				// getPath drops the trailing slash of "./logs/", and the "/" added here rebuilds
				// it before the file name.
				fp = new FileHandler(fileDirPtr.getPath() + "/sapext" + "_" + sdf.format(d) + ".log");
			} catch (SecurityException e1) {
				// A failure here is only printed; the constructor still completes, and extraction
				// runs without a log file.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// set output format for log output
			if (fp != null)
			{
				// Replaces the default XML layout with one timestamped line per message.
				fp.setFormatter(new MyFormatter());
				logger.addHandler(fp);
			}
			// Written after the handler is attached so the log file starts with this line.
			logger.log(Level.INFO, "Log started" + newLine);
			logFlag = 1;
		}
		// Runs for every instance, clearing any output file set on an earlier instance because the
		// field is static.
		_outputFile = "";
	}
	
	//===================================================================
	public void setTrace(boolean trace)
	{
		// true lowers the threshold to INFO so the per-field trace lines of getJobs are recorded;
		// false raises it to WARNING, keeping only the failure warnings.
		if (trace)
		{
			logger.setLevel(Level.INFO);
			logger.log(Level.INFO, "log trace set to " + trace);
		}
		else
		{
			logger.setLevel(Level.WARNING);
		}
	}
	
	//===================================================================
	public void setlogPath(String p)
	{
		// A null argument is ignored and the previous value kept.
		if (p != null)
		{
			_logPath = p;
		}
	}
	
//************************ private methods ************************	
	//===================================================================
	private void validateConnDetails() throws Exception
	{
		// check host
		if (_hostName == null || _hostName.length() == 0  ||
				_systemNumber == null || _systemNumber.length() == 0 ||
				_clientNumber == null || _clientNumber.length() == 0 ||
				_userName == null || _userName.length() == 0 ||
				_password == null || _password.length == 0 )
		{
			// Any one of the five values null or empty triggers this; an all-fields message is
			// given rather than naming the missing one.
			throw new Exception ("Missing connection information. All Connection fields are mandatory.");
		}
	}
	
	//===================================================================
	private void validateFilterDetails () throws Exception
	{
		// check job name
		if (_jobName.length() == 0)
		{
			// Checked before any connection is opened, so a missing job name never reaches SAP.
			throw new Exception ("Filter Job Name is mandatory.");
		}
		// check user name
		if (_user.length() == 0)
		{
			// _user is the job owner used in the selection, unlike _userName which is the logon
			// account.
			throw new Exception ("Filter User Name is mandatory.");
		}
		// check status
		if ((_statusActive.length() == 0) &&
				(_statusCanceled.length() == 0) &&
				(_statusFinished.length() == 0) &&
				(_statusReady.length() == 0) &&
				(_statusReleased.length() == 0) &&
				(_statusScheduled.length() == 0) )
		{
			// Passes if any one status string is non-empty; with none set the selection would have
			// no status flag to match.
			throw new Exception ("At least one Filter Job Status should be specified.");
		}
		// check date from
		if (_fromDate.length() > 0)
		{
			// setLenient(false) makes out-of-range parts fail instead of rolling over, e.g. a
			// month field of 13 is rejected rather than moved into the next year.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		    sdf.setLenient(false);  
		    try  
		    {  
		    	sdf.parse(_fromDate);  
		    }  
		    catch (ParseException e)  
		    {  
		        // Parse errors become a plain Exception carrying the expected format and the
		        // parser's message.
		        throw new Exception ("Filter From Date format is incorrect, should be yyyyMMdd:" + e.getLocalizedMessage());  
		    }  
		}
		// check date to
		if (_toDate.length() > 0)
		{
			// Same strict check as the from-date; the two dates are not compared with each other.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		    sdf.setLenient(false);  
		    try  
		    {  
		    	sdf.parse(_toDate);  
		    }  
		    catch (ParseException e)  
		    {  
		        // Message mirrors the from-date case so the user sees which field failed.
		        throw new Exception ("Filter To Date format is incorrect, should be yyyyMMdd: " + e.getLocalizedMessage());  
		    }  
		}
	}
	
	//===================================================================
	private void setConnectionDetails() 
	{
		// A new Properties object each call, so values changed through the setters since the last
		// connection take effect.
		_connectProperties = new Properties();
		_connectProperties.setProperty("jco.client.ashost", _hostName);
		_connectProperties.setProperty("jco.client.sysnr", _systemNumber);
		_connectProperties.setProperty("jco.client.client", _clientNumber);
		_connectProperties.setProperty("jco.client.user", _userName);
		// The password char array is turned into a String here because Properties holds only
		// strings.
		_connectProperties.setProperty("jco.client.passwd", new String(_password));
		// Logon language is fixed to "en" regardless of the user's settings.
		_connectProperties.setProperty("jco.client.lang", "en");
	}
	
	//===================================================================
	// returns list of after events
	public ArrayList<String> getEventsNames(boolean filter) throws Exception
	{
		// Opens its own connection, lists event ids and releases the connection in finally,
		// whatever the outcome.
		try
		{
			ArrayList <String> eventsList = new ArrayList <String>();
			
			// check connection parameters -- throw exception if problem
			validateConnDetails();	
			
			// Logs on with XBP version 3.0, while testConnection, getNumberOfJobs and getJobs use
			// 2.0.
			startSapContext("3.0");
			
			//-------- get event name
			JCoFunction evntFunc = destination.getRepository().getFunction("BAPI_XBP_EVENT_DEFINITIONS_GET");
	
			// A null function means the repository lacks this BAPI; the JCoException thrown here
			// is turned into the message of the catch below.
			if(evntFunc == null)
			{
				throw new JCoException (0,
						"BAPI_XBP_EVENT_DEFINITIONS_GET doesn't exist on SAP");
			}
			// set external user name
			evntFunc.getImportParameterList().setValue("I_EXTERNAL_USER_NAME", _userName);
			// With filter true the mask is read from the GUI text field, so this path needs
			// MainUtilGUI to be set up; false sends "%" as the mask.
			if (filter)
				evntFunc.getImportParameterList().setValue("I_EVENTID_MASK", MainUtilGUI.afterEventText.getText());
			else
				evntFunc.getImportParameterList().setValue("I_EVENTID_MASK", "%");
			
			// INFO level, so it shows only after setTrace(true).
			logger.log(Level.INFO,"Running BAPI_XBP_EVENT_DEFINITIONS_GET");
	
			// execute function
			evntFunc.execute(destination);
	
			// get exported events table
			JCoTable evntTable = evntFunc.getExportParameterList().getTable("E_T_EVENTS");
			
			logger.log(Level.INFO, "Attributes for table E_T_EVENTS as extracted from SAP (list of events):");
			logger.log(Level.INFO, newLine + evntTable.toString());
			
			// setRow positions the table cursor before getValue; a table with no rows returns an
			// empty list.
			for (int i = 0; i < evntTable.getNumRows(); i++)
			{
				// collect the event ids
				evntTable.setRow(i);
				// EVENTID is cast to String, so the result lists the ids in table order,
				// duplicates included.
				eventsList.add((String) evntTable.getValue("EVENTID"));
			}
			return eventsList;
		}
		catch(JCoException ex)
		{
			// Every JCoException raised inside the try, including one from execute, surfaces with
			// this same text.
			throw new Exception ("BAPI_XBP_EVENT_DEFINITIONS_GET doesn't exist on SAP");
		}
		catch (Exception e)
		{
			// Other failures, including the validation and connection messages, are logged as
			// warnings and rethrown with only their message, so the original exception type is not
			// passed on.
			logger.log(Level.WARNING,e.getLocalizedMessage());
			throw new Exception (e.getLocalizedMessage());
		}
		finally
		{
			// Also runs when startSapContext failed part-way; endSapContext swallows any
			// JCoException from JCoContext.end.
			endSapContext(); // release connection back to pool
		}
		
	}	
	
	//===================================================================
	public void testConnection() throws Exception
	{
		// check connection parameters -- throw exception if problem
		validateConnDetails();
		// The host name doubles as the destination name under which the properties are registered
		// and looked up.
		String sapSys = _hostName;
		// fill connection properties
		setConnectionDetails();
		// check we can establish first connection with available parameters
		try
		{
			// startSapContext already pings and logs on; its own failures arrive as plain
			// Exception and pass through this method unchanged.
			startSapContext("2.0");
			
			// A second ping through a fresh lookup of the same destination name; a JCoException
			// here is reworded below.
			JCoDestinationManager.getDestination(sapSys).ping(); // if doesn't throw exception connection is successful
		}
		catch (JCoException jex)
		{
			// The JCo message is appended after a fixed explanation so the user sees both.
			String message = "Failed to connect to SAP system, please check the SAP connection details.\nSAP Error message follows:\n" + jex.getLocalizedMessage();
			throw new Exception (message);
		}
		finally
		{
			endSapContext(); // release connection back to pool
		}
	}  
	
	//===================================================================
	private void endSapContext() 
	{
		try 
		{
			// Ends the stateful session begun in startSapContext; a failure here is ignored so the
			// provider below is still unregistered.
			JCoContext.end(destination);
		} 
		catch (JCoException e) {
			// do nothing
		}
		// Unregistering lets the next startSapContext register a new provider, since JCo refuses a
		// second registration while one is active.
		Environment.unregisterDestinationDataProvider(provider);
		
	}
	
	//===================================================================
	private void startSapContext(String xmiVersion) throws Exception
	{
		// set the connection properties in memory
		logger.log(Level.INFO, "Connecting to SAP system...");
		// The same name is used to add the destination to the provider and to look it up from
		// JCoDestinationManager, so the two must match.
		String sapSys = _hostName;
		// Refreshes _connectProperties before they are handed to the provider.
		setConnectionDetails();

		// setup connection for BAPI execution
		// establish connection
		try 
		{
			// A new provider per connection, carrying the current connection properties.
			provider = new MyDestinationDataProvider();
			// register environment entity with factory
			provider.addDestination(sapSys, _connectProperties);
			// Registration must precede getDestination, which resolves the name through registered
			// providers.
			Environment.registerDestinationDataProvider(provider);
			
			// establish connection with SAP server
			destination = JCoDestinationManager.getDestination(sapSys);
			// Forces a real connection now, so bad credentials or host fail here with the message
			// below rather than at the first BAPI call.
			destination.ping(); // if doesn't throw exception connection is successful
		} 
		catch (JCoException k) 
		{
			// Only JCoExceptions are reworded; other failures propagate as they are.
			throw new Exception ("Failed to connect to SAP system, please check the SAP connection details.\nSAP Error message follows:\n" + k.getLocalizedMessage());
		}
		// start a SAP context, required to run specific functions such as XMI_
		JCoContext.begin(destination);
		// Reached only after ping succeeded and JCoContext.begin made the following calls share
		// one session, which the XMI logon and the XBP BAPIs rely on.
		logger.log(Level.INFO, "Connected successfully");
		
		// connected to SAP
		// log in XMI as required before executing XMI function
		JCoFunction logon = destination.getRepository().getFunction("BAPI_XMI_LOGON");
		// Identifies the external client to the XBP interface; only VERSION varies, taken from the
		// caller.
		logon.getImportParameterList().setValue("EXTCOMPANY","BMC Software");
		logon.getImportParameterList().setValue("EXTPRODUCT","Control-M");
		logon.getImportParameterList().setValue("INTERFACE","XBP");
		logon.getImportParameterList().setValue("VERSION",xmiVersion);
			
		// Runs inside the context begun above, so the XMI session belongs to the same connection
		// as the following BAPI calls.
		logon.execute(destination);
			
		// A non-empty SESSIONID is the only success signal checked here.
		String sessionId = logon.getExportParameterList().getString("SESSIONID");
			
		// A null or empty session id falls through to the exception; the caller's finally block
		// still ends the context.
		if(sessionId != null && sessionId.length() > 0)
		{
			logger.log(Level.INFO, "XMI logged in with session ID: " + sessionId);
			return;
		}
		// The context stays begun until the caller's endSapContext runs.
		throw new Exception ("Log in was not completed successfully, failed to create session.");
	}
	
	//===================================================================
	// method extracts total number of jobs in SAP based on user extraction criteria
	public int getNumberOfJobs() throws Exception
	{
		// Validation happens inside the try here, so its messages are rewrapped and endSapContext
		// runs even when no connection was opened.
		try 
		{
			// check connection parameters -- throw exception if problem
			validateConnDetails();
			// check filter criteria are complete -- throw exception if problem
			validateFilterDetails();

			// Logs on with XBP version 2.0, the same as getJobs, so the count matches what getJobs
			// would select.
			startSapContext("2.0");

			// execute get list of jobs BAPI_XBP_JOB_SELECT
			JCoFunction select = destination.getRepository().getFunction("BAPI_XBP_JOB_SELECT");
			// EXTERNAL_USER_NAME is the logon user, while USERNAME in the structure below is the
			// job owner filter.
			select.getImportParameterList().setValue("EXTERNAL_USER_NAME",_userName);
			
			// Values set on this record go straight into the function's import structure before
			// execute.
			JCoRecord jobSelParams = select.getImportParameterList().getStructure("JOB_SELECT_PARAM");
			
			jobSelParams.setValue("USERNAME",_user);
			jobSelParams.setValue("JOBNAME",_jobName);
			jobSelParams.setValue("JOBCOUNT",_jobCount);
			// An event id takes precedence: when _afterEvent is set, the from and to dates are
			// ignored.
			if (_afterEvent.length() > 0)
			{
				jobSelParams.setValue("EVENTID", _afterEvent.toUpperCase());
			}
			else
			{
				// Plain default-lenient parser; the strict check already happened in
				// validateFilterDetails.
				DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// The parsed Date is handed to JCo, which converts it into the structure's date
				// field.
				if (_fromDate.length() > 0) jobSelParams.setValue("FROM_DATE",sdf.parse(_fromDate));
				if (_toDate.length() > 0) jobSelParams.setValue("TO_DATE",sdf.parse(_toDate));
			}
			// Status strings pass through unchanged; see the field declarations for the mapping of
			// flags.
			jobSelParams.setValue("FINISHED",_statusFinished);
			jobSelParams.setValue("READY",_statusReady);
			jobSelParams.setValue("SCHEDUL",_statusReleased);
			jobSelParams.setValue("RUNNING",_statusActive);
			jobSelParams.setValue("ABORTED",_statusCanceled);
			jobSelParams.setValue("PRELIM",_statusScheduled);
			
			// Trace of the selection values; visible only at INFO level.
			logger.log(Level.INFO, "Running BAPI_XBP_JOB_SELECT with the follwoing values:");
			logger.log(Level.INFO, "USERNAME = " + _user);
			logger.log(Level.INFO, "JOBNAME = " + _jobName);
			logger.log(Level.INFO, "JOBCOUNT = " + _jobCount);
			logger.log(Level.INFO, "FROM_DATE = " + _fromDate);
			logger.log(Level.INFO, "To_DATE = " + _toDate);
			logger.log(Level.INFO, "EVENTID = " + _afterEvent);
			logger.log(Level.INFO, "FINISHED = " + _statusFinished);
			logger.log(Level.INFO, "READY = " + _statusReady);
			logger.log(Level.INFO, "SCHEDUL = " + _statusReleased);
			logger.log(Level.INFO, "RUNNING = " + _statusActive);
			logger.log(Level.INFO, "ABORTED = " + _statusCanceled);
			logger.log(Level.INFO, "PRELIM = " + _statusScheduled);
			// Dumps the filled structure as JCo prints it, after the individual values above.
			logger.log(Level.INFO, newLine + jobSelParams.toString());
			
			// Only the row count of SELECTED_JOBS is used; no job details are read here.
			select.execute(destination);
			JCoTable selectedJobs = select.getTableParameterList().getTable("SELECTED_JOBS");
			// Zero is returned normally here, whereas getJobs treats zero rows as an error.
			return selectedJobs.getNumRows();
		}
		catch (Exception e)
		{
			// Rewraps with only the message, so callers see neither the original type nor the
			// stack.
			throw new Exception (e.getLocalizedMessage());
		}
		finally
		{
			// Runs on success and failure alike, releasing the context and provider.
			endSapContext(); // release connection back to pool
		}
	}	
	
	//===================================================================
	// method extracts jobs (along with all their other attributes and
	// relationships) in SAP based on user extraction criteria
	// if isGUI = true then this method is called from the GUI and pups up job table to user
	public void getJobs(boolean isGUI) throws Exception
	{
		// jobsProgressBar must be set before a GUI call; validation below sits outside the try, so
		// a validation failure never reaches endSapContext.
		if (isGUI)
			jobsProgressBar.setValue(0);
		// check connection parameters -- throw exception if problem
		validateConnDetails();
		// check filter criteria are complete -- throw exception if problem
		validateFilterDetails();

		// From here any exception is rewrapped with only its message, and the finally block
		// releases the connection and resets the cursor.
		try
		{
				// set the connection properties in memory
			startSapContext("2.0");

			// connected to SAP
			// execute get list of jobs BAPI_XBP_JOB_SELECT
			JCoFunction select = destination.getRepository().getFunction("BAPI_XBP_JOB_SELECT");
			// Same selection setup as getNumberOfJobs; the two must be changed together to keep
			// the count and extraction consistent.
			select.getImportParameterList().setValue("EXTERNAL_USER_NAME",_userName);
				
			// Values set on this record go straight into the import structure before execute.
			JCoRecord jobSelParams = select.getImportParameterList().getStructure("JOB_SELECT_PARAM");
				
			jobSelParams.setValue("USERNAME",_user);
			jobSelParams.setValue("JOBNAME",_jobName);
			jobSelParams.setValue("JOBCOUNT",_jobCount);
			// An event id takes precedence: when _afterEvent is set, the from and to dates are
			// ignored.
			if (_afterEvent.length() > 0)
			{
				jobSelParams.setValue("EVENTID", _afterEvent.toUpperCase());
			}
			else
			{
				// Default-lenient parser; the strict check already happened in
				// validateFilterDetails.
				DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				if (_fromDate.length() > 0) jobSelParams.setValue("FROM_DATE",sdf.parse(_fromDate));
				if (_toDate.length() > 0) jobSelParams.setValue("TO_DATE",sdf.parse(_toDate));
			}
			// Status strings pass through unchanged, with the same flag mapping as in
			// getNumberOfJobs.
			jobSelParams.setValue("FINISHED",_statusFinished);
			jobSelParams.setValue("READY",_statusReady);
			jobSelParams.setValue("SCHEDUL",_statusReleased);
			jobSelParams.setValue("RUNNING",_statusActive);
			jobSelParams.setValue("ABORTED",_statusCanceled);
			jobSelParams.setValue("PRELIM",_statusScheduled);
			
			// Trace of the selection values; visible only at INFO level.
			logger.log(Level.INFO, "Running BAPI_XBP_JOB_SELECT with the follwoing values:");
			logger.log(Level.INFO, "USERNAME = " + _user);
			logger.log(Level.INFO, "JOBNAME = " + _jobName);
			logger.log(Level.INFO, "JOBCOUNT = " + _jobCount);
			logger.log(Level.INFO, "FROM_DATE = " + _fromDate);
			logger.log(Level.INFO, "To_DATE = " + _toDate);
			logger.log(Level.INFO, "EVENTID = " + _afterEvent);
			logger.log(Level.INFO, "FINISHED = " + _statusFinished);
			logger.log(Level.INFO, "READY = " + _statusReady);
			logger.log(Level.INFO, "SCHEDUL = " + _statusReleased);
			logger.log(Level.INFO, "RUNNING = " + _statusActive);
			logger.log(Level.INFO, "ABORTED = " + _statusCanceled);
			logger.log(Level.INFO, "PRELIM = " + _statusScheduled);
			logger.log(Level.INFO, newLine + jobSelParams.toString());
			
			// Busy cursor only around the select call; the finally block resets it if execute
			// throws.
			if (isGUI)
				// set busy cursor
				MainUtilGUI.setCursorBusy();

			// Executes the job selection; the matching jobs come back in the SELECTED_JOBS table.
			select.execute(destination);

			// Cursor reset once the selection returns, before the confirmation dialog opens.
			if (isGUI)
				// set normal cursor
				MainUtilGUI.setCursorDefault();
			
			// Holds the JOBNAME and JOBCOUNT pairs that drive the per-job loop.
			JCoTable selectedJobs = select.getTableParameterList().getTable("SELECTED_JOBS");

			// validate we got jobs from SAP
			int totalJobs = selectedJobs.getNumRows();
			// Zero matches ends the run with this message, passing through the catch and finally
			// below.
			if (totalJobs == 0)
			{
				throw new Exception("No SAP jobs that match the filter criteria were found.");
			}
			// Trace of the match count; visible only at INFO level.
			logger.log(Level.INFO, "Found " + totalJobs + " jobs in SAP");
			// set total num of jobs to extract
			this.totalNumOfJobs = totalJobs;
			// The user can stop here after seeing the count; returning still runs finally, and doc
			// keeps whatever an earlier run built.
			if (isGUI)
			{
				// let the user approve the number of jobs to extract
				// `option to cancel
				if (JOptionPane.showConfirmDialog(null,
								"Found " + selectedJobs.getNumRows() + " job(s) in SAP that match(es) the filter criteria.\n" + 
								"Do you want to continue?", "Confirmation",
								JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;  // user canceled or closed the dialog
			}

			// create xml document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A new document per run; the old one is dropped once doc is reassigned.
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			Element rootElement = doc.createElement("ApplicationData"); 
			// Root ApplicationData gets two children: ApplicationJobs for the jobs and
			// CalendarData for the calendars added after the loop.
			doc.appendChild(rootElement);
			// Holds one JobData element per selected job.
			Element jobs = doc.createElement("ApplicationJobs");
			rootElement.appendChild(jobs);
			//set job attributes
			jobs.setAttribute("APPL_FORM", "SAP R3");
			// Fixed header attributes written the same way for every extraction.
			jobs.setAttribute("APPL_TYPE", "SAP");
			jobs.setAttribute("APPL_VER", "46C/46D");
			jobs.setAttribute("CM_VER", "610");

			// create xml calendars parent 
			Element calendars = doc.createElement("CalendarData");
			// Filled only after all jobs are read, from the calendar ids collected in calNames.
			rootElement.appendChild(calendars);

			// walk through the table and for each row execute job definition BAPI
			if (isGUI)
			{
				// set up progress bar before focus is given away
				jobsProgressBar.setMaximum((totalJobs == 0)? 1: totalJobs);
				// Range 0..totalJobs so each completed job moves the bar one step.
				jobsProgressBar.setMinimum(0);
				// Set before the loop so the bar starts empty.
				jobsProgressBar.setValue(0);
			}
			// Each iteration reads one job and builds its JobData element with Variables, Cyclic
			// and Scheduling children, in that order.
			for (int i = 0; i < selectedJobs.getNumRows() ; i++)
			{
				// JobData is attached first, and its three children follow.
				Element job = doc.createElement("JobData");
				jobs.appendChild(job);
				// Variables collects the header, server, event, recipient and per-step fields.
				Element jobVariables = doc.createElement("Variables");
				job.appendChild(jobVariables);
				// Cyclic receives PERIODIC and the PRD period values read later.
				Element jobCyclic = doc.createElement("Cyclic");
				job.appendChild(jobCyclic);
				// Scheduling receives the start, last-run and calendar fields.
				Element jobScheduling = doc.createElement("Scheduling");
				job.appendChild(jobScheduling);

				// A fresh function object per job so no import values from the previous job carry
				// over.
				JCoFunction def = destination.getRepository().getFunction("BAPI_XBP_JOB_DEFINITION_GET");
				// The logon user again, as in the selection above.
				def.getImportParameterList().setValue("EXTERNAL_USER_NAME",_userName);
				// Moves the table cursor to row i before reading that job's name and count.
				selectedJobs.setRow(i);
				String jName = selectedJobs.getString("JOBNAME");
				// Name and count together identify one job, since one name can appear with several
				// counts.
				String jCount = selectedJobs.getString("JOBCOUNT");

				// The same pair is reused below for both BAPI_XBP_JOB_READ calls.
				def.getImportParameterList().setValue("JOBCOUNT",jCount);
				def.getImportParameterList().setValue("JOBNAME",jName);

				// Fills the JOB_HEAD, RECIPIENT, STEP_TBL and SPOOL_ATTR parameters read below.
				def.execute(destination);

				// JOBNAME is also stored as an attribute; FOLDER is always written empty.
				job.setAttribute("JOBNAME", jName);
				// Written for every job, always with an empty value.
				job.setAttribute("FOLDER", "");
				// Trace marker that starts this job's block in the log.
				logger.log(Level.INFO, "--> Job definitions for jobname '" + jName + "' jobcount '" + jCount + "'");
				
				// get recipient structure because it's not always available in SAP system (depends on SAP NT)
				try
				{
					// Any failure reading RECIPIENT, including a null structure, jumps to the
					// catch, which writes all six recipient fields with a marker value.
					JCoStructure recipientStruct = def.getExportParameterList().getStructure("RECIPIENT");

					// Dumps the whole structure before the individual values.
					logger.log(Level.INFO, newLine + recipientStruct.toString());
					// Printed after the dump it describes.
					logger.log(Level.INFO, "Attributes for struct RECIPIENT as extracted from SAP (spool list recipient):");

					// COPY, EXPRESS, BLIND_COPY and NO_FORWARDING turn empty into "N", e.g. ""
					// becomes "N" while "X" stays "X"; RECIPIENT and REC_TYPE are written as read.
					String sval = (String) recipientStruct.getValue("COPY");
					// Name padded to 14 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-14s", "COPY") + "= " + sval);
					// An empty flag is written as "N".
					if (sval.length() == 0)
						sval = "N";
					// The recipient fields go into Variables.
					addField(jobVariables, "COPY", sval, "%%SAPR3-RECIP_COPY");
					// EXPRESS follows the same empty-to-"N" rule as COPY.
					sval = (String) recipientStruct.getValue("EXPRESS");
					// Name padded to 14 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-14s", "EXPRESS") + "= " + sval);
					if (sval.length() == 0)
						sval = "N";
					// The recipient fields go into Variables.
					addField(jobVariables, "EXPRESS", sval, "%%SAPR3-RECIP_EXPRESS");
					// RECIPIENT is written as read, with no default.
					sval = (String) recipientStruct.getValue("RECIPIENT");
					// Name padded to 14 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-14s", "RECIPIENT") + "= " + sval);
					// The recipient fields go into Variables.
					addField(jobVariables, "RECIPIENT", sval, "%%SAPR3-RECIPIENT");
					// BLIND_COPY follows the same empty-to-"N" rule.
					sval = (String) recipientStruct.getValue("BLIND_COPY");
					// Name padded to 14 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-14s", "BLIND_COPY") + "= " + sval);
					if (sval.length() == 0)
						sval = "N";
					// The recipient fields go into Variables.
					addField(jobVariables, "BLIND_COPY", sval, "%%SAPR3-RECIP_BLIND_COPY");
					// NO_FORWARDING follows the same empty-to-"N" rule.
					sval = (String) recipientStruct.getValue("NO_FORWARDING");
					// Name padded to 14 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-14s", "NO_FORWARDING") + "= " + sval);
					if (sval.length() == 0)
						sval = "N";
					// The recipient fields go into Variables.
					addField(jobVariables, "NO_FORWARDING", sval, "%%SAPR3-RECIP_NO_FORWARDING");
					// REC_TYPE is written as read, with no default.
					sval = (String) recipientStruct.getValue("REC_TYPE");
					// Name padded to 14 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-14s", "REC_TYPE") + "= " + sval);
					// Last of the six recipient fields.
					addField(jobVariables, "REC_TYPE", sval, "%%SAPR3-RECIP_TYPE");
				}
				catch (Exception e)
				// take care of SAP version problems, probable null pointer exception for structure RECIPIENT
				{
					// Fields already added before the failure stay, so a partial failure can
					// produce some recipient fields twice, once real and once with the marker.
					logger.log(Level.WARNING, "**** Failed to get structure RECIPIENT from SAP, spool list recipient information will not be extracted: " + e.getLocalizedMessage());
					// The marker value CTM_VALUE_NOT_EXTRACTED keeps the set of recipient fields
					// the same even when RECIPIENT cannot be read.
					addField(jobVariables, "COPY", "CTM_VALUE_NOT_EXTRACTED", "%%SAPR3-RECIP_COPY");
					addField(jobVariables, "EXPRESS", "CTM_VALUE_NOT_EXTRACTED", "%%SAPR3-RECIP_EXPRESS");
					addField(jobVariables, "RECIPIENT", "CTM_VALUE_NOT_EXTRACTED", "%%SAPR3-RECIPIENT");
					addField(jobVariables, "BLIND_COPY", "CTM_VALUE_NOT_EXTRACTED", "%%SAPR3-RECIP_BLIND_COPY");
					addField(jobVariables, "NO_FORWARDING", "CTM_VALUE_NOT_EXTRACTED", "%%SAPR3-RECIP_NO_FORWARDING");
					// The last of the six marker fields.
					addField(jobVariables, "REC_TYPE", "CTM_VALUE_NOT_EXTRACTED", "%%SAPR3-RECIP_TYPE");
				}

				// Unlike RECIPIENT this structure is read without a guard, so a failure here ends
				// the whole extraction.
				JCoStructure jobHead = def.getExportParameterList().getStructure("JOB_HEAD");
				// Trace of the header values; visible only at INFO level.
				logger.log(Level.INFO, "Attributes for struct JOB_HEAD as extracted from SAP:");
				// Dumps the whole structure before the individual values.
				logger.log(Level.INFO, newLine + jobHead.toString());

				// The header job name goes into Variables alongside the JOBNAME attribute set
				// earlier.
				String sval = (String) jobHead.getValue("JOBNAME");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "JOBNAME") + "= " + sval);
				// The header fields go into Variables.
				addField(jobVariables, "JOBNAME", sval, "%%SAPR3-JOBNAME");
				// JOBCOUNT, STATUS and STEPCOUNT are written with an empty AUTOEDIT value.
				sval = (String) jobHead.getValue("JOBCOUNT");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "JOBCOUNT") + "= " + sval);
				// An empty AUTOEDIT value, like STATUS and STEPCOUNT.
				addField(jobVariables, "JOBCOUNT", sval, "");
				// STATUS is kept in jobStatus because it decides below whether the planned start
				// is read.
				sval = (String) jobHead.getValue("STATUS");
				// Compared below against "S".
				String jobStatus = sval;
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "STATUS") + "= " + sval);
				// Written with an empty AUTOEDIT value.
				addField(jobVariables, "STATUS", sval, "");
				// JOBCLASS is written as read.
				sval = (String) jobHead.getValue("JOBCLASS");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "JOBCLASS") + "= " + sval);
				// The header fields go into Variables.
				addField(jobVariables, "JOBCLASS", sval, "%%SAPR3-JOBCLASS");
				// STEPCOUNT arrives as an Integer and is written as its decimal text, e.g. 3
				// becomes "3".
				Integer ival = (Integer) jobHead.getValue("STEPCOUNT");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "STEPCOUNT") + "= " + ival.intValue());
				// Written with an empty AUTOEDIT value.
				addField(jobVariables, "STEPCOUNT", ival.toString(), "");

				// Only status "S", compared case-insensitively, reads the planned start; every
				// other status writes both planned-start fields empty.
				if (jobStatus.compareToIgnoreCase("S") == 0)
					// job is on schedule add the date and time it will be starting next
				{
					// Planned start date as dd.MM.yyyy, e.g. day 5 of month 3 gives "05.03."
					// followed by the four-digit year.
					SimpleDateFormat sdfdate = new SimpleDateFormat("dd.MM.yyyy");
					// Formats the SDLSTRTDT value.
					try { 
						// A null or non-Date value throws, and the catch leaves the field empty.
						sval = sdfdate.format((Date) jobHead.getValue("SDLSTRTDT"));
					} catch (Exception e) {
						// An empty date is written instead of dropping the field.
						sval = "";
					} finally {
					// The finally block writes the field whether or not formatting succeeded, so
					// SDLSTRTDT is always present.
					logger.log(Level.INFO, String.format("%1$-14s", "SDLSTRTDT") + "= " + sval);
					// The planned start date goes into Scheduling.
					addField(jobScheduling, "SDLSTRTDT", sval, "");
					}
					// The time part is formatted separately as HH:mm:ss.
					SimpleDateFormat sdftime= new SimpleDateFormat("HH:mm:ss");
					// Formats the SDLSTRTTM value.
					try {
						// A null or non-Date value throws, and the catch leaves the field empty.
						sval = sdftime.format((Date) jobHead.getValue("SDLSTRTTM"));
					} catch (Exception e) {
						// An empty time is written instead of dropping the field.
						sval = "";
					} finally {
					// The finally block writes the field whether or not formatting succeeded.
					logger.log(Level.INFO, String.format("%1$-14s", "SDLSTRTTM") + "= " + sval);
					// The planned start time goes into Scheduling.
					addField(jobScheduling, "SDLSTRTTM", sval, "");
					}
				}
				else
				{
					// Empty placeholders keep the same field set in every Scheduling element.
					addField(jobScheduling, "SDLSTRTDT", "", "");
					// Placeholder for the planned start time.
					addField(jobScheduling, "SDLSTRTTM", "", "");
				}
				// LASTSTRTTM is turned into text through Date.toString.
				try {
					// Date.toString prints weekday, month, day, time, zone and year, e.g. six
					// tokens with "13:45:00" as token 3.
					sval = ((Date) jobHead.getValue("LASTSTRTTM")).toString();
					// Splits the printed value on runs of whitespace.
					String[] valSplit = sval.split("\\s+");
					// Token 3 is the HH:mm:ss time; a null value throws before this and leaves an
					// empty field.
					sval = valSplit[3];
				} catch (Exception e) {
					// An empty time is written when the value is missing or cannot be split.
					sval = "";
				} finally {
				// Written in finally, so the field is always present even when empty.
				logger.log(Level.INFO, String.format("%1$-14s", "LASTSTRTTM") + "= " + sval);
				// The last start time goes into Scheduling.
				addField(jobScheduling, "LASTSTRTTM", sval, "");
				}

				// Last start date uses the same dd.MM.yyyy layout as the planned start date.
				SimpleDateFormat sdfdate = new SimpleDateFormat("dd.MM.yyyy");
				// Formats the LASTSTRTDT value.
				try {
				// A null or non-Date value throws, and the catch leaves the field empty.
				sval = sdfdate.format((Date) jobHead.getValue("LASTSTRTDT"));
				} catch (Exception e) {
					// An empty date is written instead of dropping the field.
					sval = "";
				} finally {
				// Written in finally, so the field is always present even when empty.
				logger.log(Level.INFO, String.format("%1$-14s", "LASTSTRTDT") + "= " + sval);
				// The last start date goes into Scheduling.
				addField(jobScheduling, "LASTSTRTDT", sval, "");
				}


				// set default values
				// these are defaults don't know how to extract from SAP
				addField(jobVariables, "", "S", "%%SAPR3-KEEP_JOBLOG_OPTION");
				// These three fields carry an empty NAME and fixed values, so only their AUTOEDIT
				// attribute tells them apart.
				addField(jobVariables, "", "X", "%%SAPR3-OVERRIDE_JOBLOG_DEFAULT");
				// The last of the three fixed default fields.
				addField(jobVariables, "", "*SYSOUT", "%%SAPR3-JOBLOG");
				// check if target host. If field is empty look for group name
				// (the group name is only available with SAP note 1402400)
				String type = "S"; // assume first its server
				// An empty EXECSERVER triggers the group lookup below; type stays "S" unless a
				// group name is found.
				sval = (String) jobHead.getValue("EXECSERVER");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "EXECSERVER") + "= " + sval);

				// Only an empty EXECSERVER leads to the extra group lookup.
				if (sval.length() == 0)
				// target server is empty, try to see if there is a group name
				{
					try
					{
						// A separate read with SHOW_GROUPNAME set, whose GROUPNAME export replaces
						// the empty server name.
						JCoFunction groupRead = destination.getRepository().getFunction("BAPI_XBP_JOB_READ");
						// The logon user, as in the other BAPI calls.
						groupRead.getImportParameterList().setValue("EXTERNAL_USER_NAME", _userName);
						// The same job count and name pair as the definition read.
						groupRead.getImportParameterList().setValue("JOBCOUNT", jCount);
						groupRead.getImportParameterList().setValue("JOBNAME", jName);
						// SHOW_GROUPNAME "X" requests the GROUPNAME export read below.
						groupRead.getImportParameterList().setValue("SHOW_GROUPNAME", "X");

						// Executes the group read inside the same session.
						groupRead.execute(destination);

						groupRead.getExportParameterList().getStructure("JOBHEAD");
						// sval now holds the group name, or stays empty if SAP returns none.
						sval = groupRead.getExportParameterList().getString("GROUPNAME");
						// A non-empty group name switches the type to "G", and the name is then
						// stored under EXECSERVER.
						if (sval.length() > 0)
							// got group name, use it as target server
							type = "G";
					}
					catch (Exception e) // probably that group name is not installed in SAP system
					{
						// On any failure sval keeps the empty server name, so no EXECSERVER field
						// is written and the type stays "S".
						logger.log(Level.INFO, "SAP note 1402400 not implemented, cannot retrieve group name");
					}
				}
				// E.g. an empty server with group name found gives EXECSERVER set to that name and
				// SERVERORGROUP "G"; both empty gives no EXECSERVER field and SERVERORGROUP "S".
				if (sval.length() > 0)
					// if server name is there put it in the job
					addField(jobVariables, "EXECSERVER", sval, "%%SAPR3-TARGET_SERVER");

				// store type of setting
				addField(jobVariables, "SERVERORGROUP", type, "%%SAPR3-SERVER_OR_GROUP_TYPE");
				// continue with the event settings
				sval = (String) jobHead.getValue("EVENTID");
				// Event id and parameter are written as read, including empty values.
				logger.log(Level.INFO, String.format("%1$-14s", "EVENTID") + "= " + sval);
				// The event fields go into Variables.
				addField(jobVariables, "EVENTID", sval, "%%SAPR3-EVENT_ID");
				// EVENTPARM is written as read.
				sval = (String) jobHead.getValue("EVENTPARM");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "EVENTPARM") + "= " + sval);
				// The event parameter goes into Variables.
				addField(jobVariables, "EVENTPARM", sval, "%%SAPR3-EVENT_PARAM");

				// check for dont start before, which is attached to calendar ID
				sval = (String) jobHead.getValue("CALENDARID");
				// Name padded to 14 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-14s", "CALENDARID") + "= " + sval);

				// Written even when empty; only non-empty ids are added to calNames for the
				// calendar lookup after the loop.
				addField(jobScheduling, "CALENDARID", sval, "");

				
				// continue building scheduling 
				if (sval.length() > 0)
					calNames.add(sval); // add unique calendar to list

				// PERIODIC comes from JOB_HEAD, while the period counts below come from a separate
				// BAPI_XBP_JOB_READ.
				sval = (String) jobHead.getValue("PERIODIC");
				// Name padded to 10 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-10s", "PERIODIC") + "= " + sval);
				// The periodic flag goes into Cyclic.
				addField(jobCyclic, "PERIODIC", sval, "");
				
				// extract periodic job info
				JCoFunction jobPeriod = destination.getRepository().getFunction("BAPI_XBP_JOB_READ");
				// JOB_HEADER_ONLY limits the read to the header, which carries the PRD period
				// fields.
				jobPeriod.getImportParameterList().setValue("EXTERNAL_USER_NAME", _userName);
				// The same job count and name pair as the definition read.
				jobPeriod.getImportParameterList().setValue("JOBCOUNT", jCount);
				jobPeriod.getImportParameterList().setValue("JOBNAME", jName);
				// "X" selects the header-only read.
				jobPeriod.getImportParameterList().setValue("JOB_HEADER_ONLY", "X");

				// Executes the header read inside the same session.
				jobPeriod.execute(destination);

				// Read without a guard, so a failure here ends the whole extraction.
				JCoStructure jobHeader = jobPeriod.getExportParameterList().getStructure("JOBHEAD");
				
				// Trace of the period values; visible only at INFO level.
				logger.log(Level.INFO, "Attributes for struct JOBHEAD as extracted from SAP (periodic values):");
				// Dumps the whole structure before the individual values.
				logger.log(Level.INFO, newLine + jobHeader.toString());

				// Period fields are cast to String and written as read into Cyclic, one Field
				// each.
				sval = (String) jobHeader.getValue("PRDMINS");
				// Name padded to 10 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-10s", "PRDMINS") + "= " + sval);
				// The period fields go into Cyclic.
				addField(jobCyclic, "PRDMINS", sval, "");
				// PRDHOURS is written as read.
				sval = (String) jobHeader.getValue("PRDHOURS");
				// Name padded to 10 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-10s", "PRDHOURS") + "= " + sval);
				// The period fields go into Cyclic.
				addField(jobCyclic, "PRDHOURS", sval, "");
				// PRDDAYS is written as read.
				sval = (String) jobHeader.getValue("PRDDAYS");
				// Name padded to 10 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-10s", "PRDDAYS")+ "= " + sval);
				// The period fields go into Cyclic.
				addField(jobCyclic, "PRDDAYS", sval, "");
				// PRDWEEKS is written as read.
				sval = (String) jobHeader.getValue("PRDWEEKS");
				// Name padded to 10 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-10s", "PRDWEEKS") + "= " + sval);
				// The period fields go into Cyclic.
				addField(jobCyclic, "PRDWEEKS", sval, "");
				// PRDMONTHS is written as read.
				sval = (String) jobHeader.getValue("PRDMONTHS");
				// Name padded to 10 characters so the trace columns line up.
				logger.log(Level.INFO, String.format("%1$-10s", "PRDMONTHS") + "= " + sval);
				// The last of the five period fields.
				addField(jobCyclic, "PRDMONTHS", sval, "");
	
				// address individual steps of the job
				JCoTable step = def.getTableParameterList().getTable("STEP_TBL");
				// spool attributes table may be missing on some SAP systems
				JCoTable spoolAttr = null;	
				// A missing SPOOL_ATTR leaves spoolAttr null, and each spool field below then gets
				// the marker value instead.
				try {
					// Read from the table parameters returned with the definition.
					spoolAttr = def.getTableParameterList().getTable("SPOOL_ATTR");
				} catch (Exception e) {
					// in any exception, probable null pointer exception take care in each individual field we print 
					logger.log(Level.WARNING, "**** Failed to get table SPOOL_ATTR from SAP, some fields will not be extracted: " + e.getLocalizedMessage());
				}
	
				// The step table dump is logged unconditionally; the spool dump only when the
				// table exists.
				logger.log(Level.INFO, "Attributes for struct STEP_TBL as extracted from SAP (steps):");
				// Dumps the whole step table.
				logger.log(Level.INFO, newLine + step.toString());
				// Guarded so a failure while printing the spool table does not stop the
				// extraction.
				if (spoolAttr != null) try {
					// Printed only when SPOOL_ATTR was found.
					logger.log(Level.INFO, "Attributes for struct SPOOL_ATTR as extracted from SAP (steps):");
					// Dumps the whole spool table.
					logger.log(Level.INFO, newLine + spoolAttr.toString());
				} catch (Exception e) {
				// do nothing -- table inside try above is ok
				}
				
				// Each row of STEP_TBL becomes a group of fields whose AUTOEDIT names carry the
				// step number.
				for (int j = 0; j < step.getNumRows(); j++)
				{
					// Moves the step table cursor to row j before reading its fields.
					step.setRow(j);
					if (spoolAttr != null) try {
						// SPOOL_ATTR is read as row-aligned with STEP_TBL, so row j supplies the
						// spool values of step j+1. If positioning fails, this and the later steps
						// have no spool row and get the marker value.
						spoolAttr.setRow(j);
					} catch (Exception e)
					{
						// Once set to null it stays null for the remaining steps of this job only,
						// since spoolAttr is re-read for the next job.
						spoolAttr = null;
					}
	
					// build profix for step addressing
					String autoEditPrefix = "%%SAPR3-STEP-S" + String.format("%02d", j + 1);
					// Trace of the 1-based step number.
					logger.log(Level.INFO, "Attributes for step " + (j+1));
	
					// Types "A", "X" and "C" (any case) are handled; any other type writes no
					// fields for that step.
					String sVal = (String) step.getValue("TYP");
					// Name padded to 10 characters so the trace columns line up.
					logger.log(Level.INFO, String.format("%1$-10s", "TYP") + "= " + sVal);
					// Case-insensitive, so "a" is handled as well.
					if (sVal.compareToIgnoreCase("A") == 0)
					// ABAP step
					{
						// Step type "A" is written as is.
						addField(jobVariables, "TYP" , "A", autoEditPrefix + "-STEP_TYPE");
						// PROGRAM, PARAMETER, AUTHCKNAM, LANGUAGE, PDEST and PRCOP are written as
						// read, each under the step prefix.
						sVal = (String) step.getValue("PROGRAM");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PROGRAM") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables,"PROGRAM", sVal, autoEditPrefix + "-PROGRAM");
						// PARAMETER is written under the VAR-NAME suffix.
						sVal = (String) step.getValue("PARAMETER");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PARAMETER") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables,"PARAMETER", sVal, autoEditPrefix + "-VAR-NAME");
						// AUTHCKNAM is written under the OWNER suffix.
						sVal = (String) step.getValue("AUTHCKNAM");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "AUTHCKNAM") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables, "AUTHCKNAM", sVal, autoEditPrefix + "-OWNER");
						// LANGUAGE is written as read.
						sVal = (String) step.getValue("LANGUAGE");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "LANGUAGE") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables, "LANGUAGE", sVal, autoEditPrefix + "-LANGU");
						// PDEST is written as read.
						sVal = (String) step.getValue("PDEST");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PDEST") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables, "PDEST", sVal, autoEditPrefix + "-PRINT_DEST");
						// PRCOP is written as read.
						sVal = (String) step.getValue("PRCOP");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRCOP") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables, "PRCOP", sVal, autoEditPrefix + "-PRINT_COPIES");
						// PRNEW is reduced to a flag.
						sVal = (String) step.getValue("PRNEW");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRNEW") + "= " + sVal);
						// Normalised to a flag: "X" or "x" gives "X", anything else, empty
						// included, gives "N"; PRREL and PRBIG follow the same rule.
						if (sVal.compareToIgnoreCase("X") == 0)
							addField(jobVariables, "PRNEW", "X", autoEditPrefix + "-NEW_LIST_ID");
						else
							addField(jobVariables, "PRNEW", "N", autoEditPrefix + "-NEW_LIST_ID");
	
						// PEXPI is written as read.
						sVal = (String) step.getValue("PEXPI");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PEXPI") + "= " + sVal);
						// The step fields go into Variables under the step prefix.
						addField(jobVariables, "PEXPI", sVal, autoEditPrefix + "-PRINT_EXPIRATION");
						// PRREL is reduced to a flag like PRNEW.
						sVal = (String) step.getValue("PRREL");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRREL") + "= " + sVal);
						// "X" or "x" gives "X"; anything else gives "N".
						if (sVal.compareToIgnoreCase("X") == 0)
							addField(jobVariables, "PRREL", "X", autoEditPrefix + "-PRINT_RELEASE");
						else
							addField(jobVariables, "PRREL", "N", autoEditPrefix + "-PRINT_RELEASE");
	
						// PRIMM keeps its value unless empty.
						sVal = (String) step.getValue("PRIMM");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRIMM") + "= " + sVal);
						// Only an empty PRIMM is replaced by "N"; any other value is kept as read.
						if (sVal.length() == 0)
							addField(jobVariables, "PRIMM", "N", autoEditPrefix + "-PRINT_IMMED");
						else
							addField(jobVariables, "PRIMM", sVal, autoEditPrefix + "-PRINT_IMMED");
	
						// ARMOD is translated to a text mode.
						sVal = (String) step.getValue("ARMOD");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "ARMOD") + "= " + sVal);
						// "1" maps to PRINT, "2" to ARCHIVE and "3" to PRINT_ARCHIVE; any other
						// value writes no ARMOD field for this step.
						if (sVal.compareToIgnoreCase("1") == 0)
							addField(jobVariables, "ARMOD", "PRINT", autoEditPrefix + "-PRINT_ARCHMODE");
						else if (sVal.compareToIgnoreCase("2") == 0)
							addField(jobVariables, "ARMOD", "ARCHIVE", autoEditPrefix + "-PRINT_ARCHMODE");
						else if (sVal.compareToIgnoreCase("3") == 0)
							addField(jobVariables, "ARMOD", "PRINT_ARCHIVE", autoEditPrefix + "-PRINT_ARCHMODE");
	
						// Three spool cases: table present and read works gives the real value,
						// table present but read fails gives no field, table absent gives the
						// marker.
						if (spoolAttr != null) try {
							// RECEIVER comes from the spool row aligned with this step.
							sVal = (String) spoolAttr.getValue("RECEIVER");
							// Name padded to 10 characters so the trace columns line up.
							logger.log(Level.INFO, String.format("%1$-10s", "RECEIVER") + "= " + sVal);
							// Written under the PRINT_RECIPIENT suffix.
							addField(jobVariables, "RECEIVER", sVal, autoEditPrefix + "-PRINT_RECIPIENT");
						} catch (Exception e) {
							//--- do nothing
						}
						else
							addField(jobVariables, "RECEIVER", "CTM_VALUE_NOT_EXTRACTED", autoEditPrefix + "-PRINT_RECIPIENT");

						// PRBIG is reduced to a flag.
						sVal = (String) step.getValue("PRBIG");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRBIG") + "= " + sVal);
						// Case-insensitive, so "X" also matches.
						if (sVal.compareToIgnoreCase("x") == 0)
							addField(jobVariables, "PRBIG", "X", autoEditPrefix + "-PRINT_BANNER_PAGE");
						else
							addField(jobVariables, "PRBIG", "N", autoEditPrefix + "-PRINT_BANNER_PAGE");
	
						// PRSAP keeps two distinct values.
						sVal = (String) step.getValue("PRSAP");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRSAP") + "= " + sVal);
						// Case-sensitive here: only upper-case "D" or "X" are kept, and everything
						// else becomes "N".
						if (sVal.compareTo("D") == 0)
							addField(jobVariables, "PRSAP", "D", autoEditPrefix + "-PRINT_BANNER");
						else if (sVal.compareTo("X") == 0)
							addField(jobVariables, "PRSAP", "X", autoEditPrefix + "-PRINT_BANNER");
						else
							addField(jobVariables, "PRSAP", "N", autoEditPrefix + "-PRINT_BANNER");
	
						// PRABT is written as read.
						sVal = (String) step.getValue("PRABT");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRABT") + "= " + sVal);
						// Written under the DEPT suffix.
						addField(jobVariables, "PRABT", sVal, autoEditPrefix + "-DEPT");
	
						// Same three spool cases as RECEIVER.
						if (spoolAttr != null) try {
							// OSCOVER comes from the spool row aligned with this step.
							sVal = (String) spoolAttr.getValue("OSCOVER");
							// Name padded to 10 characters so the trace columns line up.
							logger.log(Level.INFO, String.format("%1$-10s", "OSCOVER") + "= " + sVal);
							// Same case-sensitive "D"/"X"/"N" rule as PRSAP, applied to the spool
							// row.
							if (sVal.compareTo("D") == 0)
								addField(jobVariables, "OSCOVER", "D", autoEditPrefix + "-PRINT_HOST_BANNER");
							else if (sVal.compareTo("X") == 0)
								addField(jobVariables, "OSCOVER", "X", autoEditPrefix + "-PRINT_HOST_BANNER");
							else
								addField(jobVariables, "OSCOVER", "N", autoEditPrefix + "-PRINT_HOST_BANNER");
						} catch (Exception e) {
							//--- do nothing
						}
						else
							addField(jobVariables, "OSCOVER", "CTM_VALUE_NOT_EXTRACTED", autoEditPrefix + "-PRINT_HOST_BANNER");
						
						// PLIST is written as read.
						sVal = (String) step.getValue("PLIST");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PLIST") + "= " + sVal);
						// Written under the LIST_NAME suffix.
						addField(jobVariables, "PLIST", sVal, autoEditPrefix + "-LIST_NAME");
	
						// PRTXT is written as read.
						sVal = (String) step.getValue("PRTXT");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PRTXT") + "= " + sVal);
						// Written under the LIST_TEXT suffix.
						addField(jobVariables, "PRTXT", sVal, autoEditPrefix + "-LIST_TEXT");
	
						// Same three spool cases as RECEIVER.
						if (spoolAttr != null) try {
							// AUTHORITY comes from the spool row aligned with this step.
							sVal = (String) spoolAttr.getValue("AUTHORITY");
							// Name padded to 10 characters so the trace columns line up.
							logger.log(Level.INFO, String.format("%1$-10s", "AUTHORITY") + "= " + sVal);
							// Written under the PRINT_AUTH suffix.
							addField(jobVariables, "AUTHORITY", sVal, autoEditPrefix + "-PRINT_AUTH");
						} catch (Exception e) {
							//--- do nothing
						}
						else
							addField(jobVariables, "AUTHORITY", "CTM_VALUE_NOT_EXTRACTED", autoEditPrefix + "-PRINT_AUTH");

						// LINCT and LINSZ arrive as Integer and are written as decimal text, e.g.
						// 65 becomes "65".
						Integer ival1 = (Integer) step.getValue("LINCT");
						// Converted for the log line and the field.
						String ret1 = Integer.toString(ival1.intValue());
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "LINCT") + "= " + ret1);
						// Written under the PRINT_NUMLINES suffix.
						addField(jobVariables, "LINCT", ret1, autoEditPrefix + "-PRINT_NUMLINES");
	
						// LINSZ follows the same Integer-to-text conversion.
						ival1 = (Integer) step.getValue("LINSZ");
						// Converted for the log line and the field.
						ret1 = Integer.toString(ival1.intValue());
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "LINSZ") + "= " + ret1);
						// Written under the PRINT_NUMCOLUMNS suffix.
						addField(jobVariables, "LINSZ", ret1, autoEditPrefix + "-PRINT_NUMCOLUMNS");
	
						// The layout and archive fields that follow are written as read.
						sVal = (String) step.getValue("PAART");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PAART") + "= " + sVal);
						// Written under the PRINT_LAYOUT suffix.
						addField(jobVariables, "PAART", sVal, autoEditPrefix + "-PRINT_LAYOUT");
	
						// SAP_OBJECT is written as read.
						sVal = (String) step.getValue("SAP_OBJECT");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "SAP_OBJECT") + "= " + sVal);
						// Written under the ARCHIVE_SAPOBJECT suffix.
						addField(jobVariables, "SAP_OBJECT", sVal, autoEditPrefix + "-ARCHIVE_SAPOBJECT");
	
						// AR_OBJECT is written as read.
						sVal = (String) step.getValue("AR_OBJECT");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "AR_OBJECT") + "= " + sVal);
						// Written under the ARCHIVE_OBJECT suffix.
						addField(jobVariables, "AR_OBJECT", sVal, autoEditPrefix + "-ARCHIVE_OBJECT");
	
						// INFO is written as read.
						sVal = (String) step.getValue("INFO");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "INFO") + "= " + sVal);
						// Written under the ARCHIVE_INFO suffix.
						addField(jobVariables, "INFO", sVal, autoEditPrefix + "-ARCHIVE_INFO");
	
						// ARCHIV_ID is written as read.
						sVal = (String) step.getValue("ARCHIV_ID");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "ARCHIV_ID") + "= " + sVal);
						// Written under the ARCH_ID suffix.
						addField(jobVariables, "ARCHIV_ID", sVal, autoEditPrefix + "-ARCH_ID");
	
						// ARCTEXT is written as read.
						sVal = (String) step.getValue("ARCTEXT");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "ARCTEXT") + "= " + sVal);
						// The last field of an "A" step.
						addField(jobVariables, "ARCTEXT", sVal, autoEditPrefix + "-ARCH_TEXT");
	
					}
					else if (sVal.compareToIgnoreCase("X") == 0 || sVal.compareToIgnoreCase("C") == 0 )
					//-- native ( external program or external command step)
					{
						// Type "X" is written as "E" and "C" stays "C"; neither reads print or
						// spool fields.
						if (sVal.compareToIgnoreCase("X") == 0)
							addField(jobVariables, "TYP", "E", autoEditPrefix + "-STEP_TYPE");
						else
							addField(jobVariables, "TYP", "C", autoEditPrefix + "-STEP_TYPE");
	
						// -- read OPSYSTEM field
						sVal = (String) step.getValue("OPSYSTEM");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "OPSYSTEM") + "= " + sVal);
						// Written under the OPERSYS suffix.
						addField(jobVariables, "OPSYSTEM", sVal, autoEditPrefix + "-OPERSYS");
	
						// -- read PROGRAM field
						sVal = (String) step.getValue("PROGRAM");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PROGRAM") + "= " + sVal);
						// Written under the PROGRAM suffix, as for "A" steps.
						addField(jobVariables, "PROGRAM", sVal, autoEditPrefix + "-PROGRAM");
	
						// -- read AUTHCKNAM field
						sVal = (String) step.getValue("AUTHCKNAM");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "AUTHCKNAM") + "= " + sVal);
						// Written under the OWNER suffix.
						addField(jobVariables, "AUTHCKNAM", sVal, autoEditPrefix + "-OWNER");
	
						// -- read PARAMETER field
						sVal = (String) step.getValue("PARAMETER");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "PARAMETER") + "= " + sVal);
						// Written under the VAR-NAME suffix.
						addField(jobVariables, "PARAMETER", sVal, autoEditPrefix + "-VAR-NAME");
	
						// -- read XPGTGTSYS field
						sVal = (String) step.getValue("XPGTGTSYS");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "XPGTGTSYS") + "= " + sVal);
						// Written under the TARGET_HOST suffix.
						addField(jobVariables, "XPGTGTSYS", sVal, autoEditPrefix + "-TARGET_HOST");
	
						// -- read TERMCNTL field
						sVal = (String) step.getValue("TERMCNTL");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "TERMCNTL") + "= " + sVal);
						// Only "C" (any case) gives "X"; any other value gives "N".
						addField(jobVariables, "TERMCNTL", sVal.compareToIgnoreCase("C") == 0? "X" : "N", autoEditPrefix + "-WAIT_FOR_TERM");
	
						// -- read STDOUTCNTL field
						sVal = (String) step.getValue("STDOUTCNTL");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "STDOUTCNTL") + "= " + sVal);
						// Only "M" (any case) gives "X"; the same rule applies to STDERRCNTL.
						addField(jobVariables, "STDOUTCNTL", sVal.compareToIgnoreCase("M") == 0? "X" : "N", autoEditPrefix + "-LOG_STDOUT");
	
						// -- read STDERRCNTL field
						sVal = (String) step.getValue("STDERRCNTL");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "STDERRCNTL") + "= " + sVal);
						// Only "M" (any case) gives "X"; any other value gives "N".
						addField(jobVariables, "STDERRCNTL", sVal.compareToIgnoreCase("M") == 0? "X" : "N", autoEditPrefix + "-LOG_STDERR");
	
						// -- read TRACECNTL field
						sVal = (String) step.getValue("TRACECNTL");
						// Name padded to 10 characters so the trace columns line up.
						logger.log(Level.INFO, String.format("%1$-10s", "TRACECNTL") + "= " + sVal);
						// Only "3" gives "X"; any other value gives "N".
						addField(jobVariables, "TRACECNTL", sVal.compareToIgnoreCase("3") == 0? "X" : "N", autoEditPrefix + "-ACTIVATE_TRACE");
					}
				}
				// Advanced after the job's fields are written, so it counts completed jobs.
				if (isGUI)
					jobsProgressBar.setValue(i + 1);
				// set number of jobs extracted so far for external callers
				this.jobsExtractedSoFar = i + 1;
			}

			// build calendars table at end using hash of just names
			Iterator<String> it = calNames.iterator();

			// The whole factory-calendar table is fetched once, then scanned for each collected
			// name, so every name is matched against every row.
			JCoFunction calFunc = destination.getRepository().getFunction("SBFC_FACTORY_CALENDAR_TRANSFER");
			// Executes with no import values set.
			calFunc.execute(destination);
			// Rows of E_T_TFACS are scanned below for each collected calendar id.
			JCoTable calFuncTable = calFunc.getTableParameterList().getTable("E_T_TFACS");
			// Points at the Calendar element of the name currently being matched.
			Element calendarRoot = null;
			// Year of the current matching row, written as the Year Number attribute.
			String year = null;
			// Walks the collected calendar ids, each one once because calNames is a set.
			while (it.hasNext())
			{
				// Current calendar id to match against the IDENT column.
				String cName = it.next();
				// 0 until the first matching row for this name creates its Calendar element.
				int createCal = 0; // flag to know if we need to create root calendar 
				// Every row is checked, so all years of a calendar are collected.
				for (int j = 0; j < calFuncTable.getNumRows(); j++)
				{
					// Moves the calendar table cursor to row j before reading it.
					calFuncTable.setRow(j);
					// IDENT is matched case-insensitively; a name with no matching row gets no
					// Calendar element.
					if (calFuncTable.getValue("IDENT").toString().compareToIgnoreCase(cName) == 0)
					{
						// Only the first matching row creates the Calendar element; later rows for
						// the same name reuse calendarRoot.
						if (createCal == 0)
						// first entry for this calendar, create root element
						{
							// Later rows for this name skip creating another Calendar element.
							createCal = 1; // no need to create it bake
							// NAME is taken from IDENT, the SAP spelling, not from the collected
							// id.
							calendarRoot = doc.createElement("Calendar");
							calendarRoot.setAttribute("NAME", (String) calFuncTable.getValue("IDENT"));
							// Attached under CalendarData.
							calendars.appendChild(calendarRoot);
						}
						// Each matching row is one year, taken from JAHR.
						year = (String) calFuncTable.getValue("JAHR");
						// One Year element per matching row.
						Element calendarYears = doc.createElement("Year");
						calendarYears.setAttribute("Number", year);
						// Year elements sit under the Calendar element of this name.
						calendarRoot.appendChild(calendarYears);
						// Months 1 to 12 map to columns MON01 to MON12, e.g. m = 9 reads MON09 and
						// m = 10 reads MON10.
						Integer m = 1;
						String colName;
						// Runs for m = 1 through 12.
						while (m <= 12)
						{
							// Single-digit months get a leading zero in the column name.
							if (m < 10)
								colName = "MON0" + m.toString();
							else
								colName = "MON" + m.toString();
							// The month's day string is copied unchanged into the Days attribute.
							String daysOfM = (String) calFuncTable.getValue(colName);
							// One Month element per column.
							Element calendarMonth = doc.createElement("Month");
							// Number is written without padding, e.g. "9", unlike the column name.
							calendarMonth.setAttribute("Number", m.toString());
							// Days keeps the SAP string unchanged.
							calendarMonth.setAttribute("Days", daysOfM);
							// Month elements sit under their Year element.
							calendarYears.appendChild(calendarMonth);
							// Moves to the next month column.
							m++;
						}
					}
				}	
			}


			// if output file name provided in auto mode write xml to disk
			if (_outputFile.length() > 0)
				jobsToXml();
			else if (isGUI)
			{// output file name not provided in UI mode, pups up a GUI window 
				// to ask user
				SaveOutputGUI save = new SaveOutputGUI(doc);
		
				// Reached only in GUI mode without an output file: the save window receives the
				// finished doc, while a preset _outputFile is written directly by jobsToXml and a
				// non-GUI run without one fails.
				save.setLocationRelativeTo(null);
				// Shows the save window after the document is complete.
				save.setVisible(true);
			}
			else // output file name not provided in auto mode, throw exception
				throw new Exception("Output filename is missing");

			endSapContext(); // release connection back to pool
		}
		catch(Exception ex)
		{
			// Rewraps with only the message, so callers of getJobs see neither the original type
			// nor the stack.
			throw new Exception(ex.getLocalizedMessage());
		}
		finally
		{
			// Runs on every exit, including the early return after the confirmation dialog.
			endSapContext(); // release connection back to pool
			// Resets the cursor even when execute threw while the busy cursor was showing.
			if (isGUI)
				// set normal cursor
				MainUtilGUI.setCursorDefault();
		}
	}
	
	//====================================================================
	static void jobsToXml() throws TransformerFactoryConfigurationError, TransformerException
	{
		// Works only on the static doc and _outputFile, so it writes the latest built document to
		// whatever file name is set at call time.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Wraps the static doc as the source.
		DOMSource source = new DOMSource(doc);
		// The output file is created or overwritten at the current _outputFile path.
		StreamResult result = new StreamResult(new File(_outputFile));
		// INDENT only turns on line breaks; the property below sets the width.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Requests 4-space indentation from the JDK's built-in transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// Writes the document to the file, throwing TransformerException on failure.
		transformer.transform(source, result);
	}

	//===================================================================
	// getters and setters methods
	// below methods are getters and setters for private class
	// members
	public String getJobName() 
	{
		// Plain getter for the filter job name.
		return _jobName;
	}
	
	//===================================================================
	public void setJobName(String jName) 
	{
		// Stored as given; validateFilterDetails checks it later.
		_jobName = jName;
	}

	//===================================================================
	public String getJobCount() 
	{
		// Plain getter for the job count filter.
		return _jobCount;
	}
	
	//===================================================================
	public void setJobCount(String jCount) 
	{
		// An empty job count leaves JOBCOUNT empty in the selection.
		_jobCount = jCount;
	}

	//===================================================================
	public String getHostName() 
	{
		// Also used as the destination name when connecting.
		return _hostName;
	}
	
	//===================================================================
	public void setHostName(String host) 
	{
		// Changing the host also changes the destination name used by the next connection.
		_hostName = host;
	}

	//===================================================================
	public String getSystemNumber() 
	{
		// Plain getter for the system number.
		return _systemNumber;
	}
	
	//===================================================================
	public void setSystemNumber(String sysNum) 
	{
		// Read by setConnectionDetails on the next connection.
		_systemNumber = sysNum;
	}

	//===================================================================
	public String getClientNumber() 
	{
		// Plain getter for the client number.
		return _clientNumber;
	}
	
	//===================================================================
	public void setClientNumber(String cName) 
	{
		// Read by setConnectionDetails on the next connection.
		_clientNumber = cName;
	}

	//===================================================================
	public String getUserName() 
	{
		// Plain getter for the logon user.
		return _userName;
	}
	
	//===================================================================
	public void setUserName(String uName) 
	{
		// The logon account, also sent as EXTERNAL_USER_NAME in every BAPI call.
		_userName = uName;
	}

	//===================================================================
	public char[] getPassword() 
	{
		// Returns the stored array itself, so changes made by the caller change the stored
		// password.
		return _password;
	}
	
	//===================================================================
	public void setPassword(char[] pass) 
	{
		// Keeps the caller's array reference; it is converted to a String only when connecting.
		_password = pass;
	}

	//===================================================================
	public String getUser() 
	{
		// Plain getter for the job owner filter.
		return _user;
	}
	
	//===================================================================
	public void setUser(String user) 
	{
		// The job owner filter, required non-empty by validateFilterDetails.
		_user = user;
	}

	//===================================================================
	public String getFromDate() 
	{
		// Plain getter for the from-date filter.
		return _fromDate;
	}
	
	//===================================================================
	public void setFromDate(String date) 
	{
		// Expected as yyyyMMdd; checked only when a query runs.
		_fromDate = date;
	}

	//===================================================================
	public String getToDate() 
	{
		// Plain getter for the to-date filter.
		return _toDate;
	}
	
	//===================================================================
	public void setToDate(String date) 
	{
		// Expected as yyyyMMdd; checked only when a query runs.
		_toDate = date;
	}

	//===================================================================
	public String getStatusActive() 
	{
		// Plain getter for the active status flag.
		return _statusActive;
	}
	
	//===================================================================
	public void setStatusActive(String sActive) 
	{
		// Sent as the RUNNING flag.
		_statusActive = sActive;
	}

	//===================================================================
	public String getStatusCanceled() 
	{
		// Plain getter for the canceled status flag.
		return _statusCanceled;
	}
	
	//===================================================================
	public void setStatusCanceled(String sCanceled) 
	{
		// Sent as the ABORTED flag.
		_statusCanceled = sCanceled;
	}

	//===================================================================
	// add field as child of parent and set attributes
	private void addField(Element parentElem, String name, String value, String autoedit)
	{
		// Uses the static doc, so it works only after getJobs has created the document; all three
		// attributes are always set, even when empty.
		Element field = SapExt.doc.createElement("Field");
		// The field is appended to the given parent element.
		parentElem.appendChild(field);
		// e.g. name "COPY", value "N" and its AUTOEDIT string give one Field element with those
		// three attributes.
		field.setAttribute("NAME", name);
		// Empty strings are written as empty attributes rather than omitted.
		field.setAttribute("VALUE", value);
		// The AUTOEDIT attribute is written even when empty.
		field.setAttribute("AUTOEDIT", autoedit);
	}

	//===================================================================
	public String getStatusScheduled() 
	{
		// Plain getter for the scheduled status flag.
		return _statusScheduled;
	}
	
	//===================================================================
	public void setStatusScheduled(String sScheduled) 
	{
		// Sent as the PRELIM flag, not SCHEDUL.
		_statusScheduled = sScheduled;
	}

	//===================================================================
	public String getStatusReleased() 
	{
		// Plain getter for the released status flag.
		return _statusReleased;
	}
	
	//===================================================================
	public void setStatusReleased(String sReleased) 
	{
		// Sent as the SCHEDUL flag.
		_statusReleased = sReleased;
	}

	//===================================================================
	public String getStatusFinished() 
	{
		// Plain getter for the finished status flag.
		return _statusFinished;
	}
	
	//===================================================================
	public void setStatusFinished(String sFinished) 
	{
		// Sent as the FINISHED flag.
		_statusFinished = sFinished;
	}

	//===================================================================
	public String getStatusReady() 
	{
		// Plain getter for the ready status flag.
		return _statusReady;
	}
	
	//===================================================================
	public void setStatusReady(String sReady) 
	{
		// Sent as the READY flag.
		_statusReady = sReady;
	}

	//===================================================================
	public String getOutputFile() 
	{
		// Returns the shared static value, which may have been set through another instance.
		return _outputFile;
	}
	
	//===================================================================
	public void setOutputFile(String outFile) 
	{
		// Sets the static field, so it affects every instance and the static jobsToXml.
		_outputFile = outFile;
	}

	//===================================================================
	public String getAfterEvent() 
	{
		// Plain getter for the event filter.
		return _afterEvent;
	}
	
	//===================================================================
	public void setAfterEvent(String afterEvent) 
	{
		// Stored as given; upper-cased only when the selection is built.
		_afterEvent = afterEvent;
	}
	
	//===================================================================
	public int getTotalNumOfJobs() 
	{
		// 0 until a getJobs run finds matching jobs.
		return this.totalNumOfJobs;
	}
	
	//===================================================================
	public int getJobsExtractedSoFar() 
	{
		// Number of jobs fully written in the latest extraction.
		return this.jobsExtractedSoFar;
	}
	
	//===================================================================
   public class MyFormatter extends Formatter {
       /**
        * Inner class tied to a SapExt instance, created by the first constructor for the shared
        * file handler.
        */
       @Override
       public String format(LogRecord record) {
           // Prints the record time via Date.toString, then "::", the raw message and the platform
           // line end; message parameters are not substituted.
           return new Date(record.getMillis()) + "::" + record.getMessage() + newLine;
       }
   }
}
