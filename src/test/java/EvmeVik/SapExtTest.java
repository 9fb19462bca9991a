/*
 * Calls SapExt directly against SapStandIn, which serves the data in stubs/data on system number
 * 47. The tests check logon failures, job counts by filter, the XML that getJobs writes, and the
 * listing of events. Helpers build a SapExt with logon values the server accepts, add a job filter
 * with status setters found by reflection, capture the message of an expected exception, and read
 * the written XML with XPath. The expected counts and values depend on the job and calendar data
 * in stubs/data.
 */
package EvmeVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.BindException;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.SapStandIn;

// runs SapExt against the SAP stand-in of stubs/, started here on system number 47
public class SapExtTest {
	/**
	 * The connector reaches the server on port 3300 + 47 = 3347.
	 */
	static final String SYSTEM = "47";

	@BeforeClass
	public static void startStandIn() throws Exception {
		try {
			// A BindException means the port is already taken, which is taken to mean that the
			// server is already running in this JVM.
			SapStandIn.start(new File("stubs/data"), SYSTEM);
		} catch (BindException e) {
			// another test class of this run started it
		}
	}

	// a SapExt that logs on to the stand-in as the README's user
	static SapExt connected() {
		// The SapExt is given ./logs/ as its constructor argument.
		SapExt sapExt = new SapExt("./logs/");
		sapExt.setHostName("localhost");
		sapExt.setSystemNumber(SYSTEM);
		sapExt.setClientNumber("100");
		sapExt.setUserName("EXTRACT");
		sapExt.setPassword("secret".toCharArray());
		return sapExt;
	}

	/**
	 * Lets a lambda or method reference throw checked exceptions, which Runnable cannot.
	 */
	interface Job {
		void run() throws Exception;
	}

	// the message of the exception the job throws
	static String failure(Job job) {
		try {
			job.run();
		} catch (Exception e) {
			return e.getMessage();
		}
		// fail throws, so the return below is never reached; it is there only for the compiler.
		fail("no exception");
		return null;
	}

	@Test
	public void testConnectionLogsOn() throws Exception {
		connected().testConnection();
	}

	@Test
	public void testConnectionRefusesAndRecovers() throws Exception {
		SapExt wrong = connected();
		wrong.setPassword("wrong".toCharArray());
		String message = failure(wrong::testConnection);
		assertTrue(message, message.startsWith("Failed to connect to SAP system"));
		assertTrue(message, message.contains("Name or password is incorrect"));

		SapExt noClient = connected();
		noClient.setClientNumber("");
		// An empty client is rejected with this message.
		assertEquals("Missing connection information. All Connection fields are mandatory.", failure(noClient::testConnection));

		SapExt noServer = connected();
		// System number 48 means port 3348, where nothing listens, so the socket connect is
		// refused.
		noServer.setSystemNumber("48");
		assertTrue(failure(noServer::testConnection).contains("Connection refused"));

		// each failure left the destination provider unregistered, so a good logon still works
		connected().testConnection();
	}

	// a connected SapExt with a filter of name and user and the given statuses ticked
	static SapExt filtered(String jobName, String user, String... statuses) {
		SapExt sapExt = connected();
		sapExt.setJobName(jobName);
		sapExt.setUser(user);
		for (String status : statuses) {
			try {
				// For example, "Released" calls setStatusReleased("X"); a misspelled status name
				// becomes an AssertionError carrying the NoSuchMethodException.
				SapExt.class.getMethod("setStatus" + status, String.class).invoke(sapExt, "X");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return sapExt;
	}

	static SapExt allStatuses(String jobName, String user) {
		return filtered(jobName, user, "Scheduled", "Released", "Ready", "Active", "Finished", "Canceled");
	}

	// the string value of an XPath expression on an XML file
	static String xpath(File file, String expression) throws Exception {
		// Parses the whole file on every call.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
	}

	// the VALUE of a job's field of a group, by its AUTOEDIT or, where that is empty, its NAME
	static String field(File file, String job, String group, String key) throws Exception {
		// For example, key STEPCOUNT matches a Field whose AUTOEDIT is empty and whose NAME is
		// STEPCOUNT, while %%SAPR3-RECIP_COPY matches on AUTOEDIT.
		return xpath(file, "//JobData[@JOBNAME='" + job + "']/" + group + "/Field[@AUTOEDIT='" + key
				+ "' or (@AUTOEDIT='' and @NAME='" + key + "')]/@VALUE");
	}

	@Test
	public void getJobsWritesTheSelectedJobsAsXml() throws Exception {
		File out = new File("target/getJobs.xml");
		out.delete();
		SapExt sapExt = filtered("Z_*", "*", "Released");
		sapExt.setFromDate("20261201");
		sapExt.setToDate("20271231");
		sapExt.setOutputFile(out.getPath());
		sapExt.getJobs(false);
		assertEquals(2, sapExt.getNumberOfJobs());

		assertEquals("2", xpath(out, "count(//JobData)"));
		String bill = "Z_BILLING_DAILY";
		assertEquals("X", field(out, bill, "Variables", "%%SAPR3-RECIP_COPY"));
		assertEquals("N", field(out, bill, "Variables", "%%SAPR3-RECIP_EXPRESS"));
		assertEquals("2", field(out, bill, "Variables", "STEPCOUNT"));
		assertEquals("sapapp1_PRD_00", field(out, bill, "Variables", "%%SAPR3-TARGET_SERVER"));
		assertEquals("S", field(out, bill, "Variables", "%%SAPR3-SERVER_OR_GROUP_TYPE"));
		assertEquals("RFBIBL00", field(out, bill, "Variables", "%%SAPR3-STEP-S01-PROGRAM"));
		assertEquals("X", field(out, bill, "Variables", "%%SAPR3-STEP-S01-PRINT_RELEASE"));
		assertEquals("FINUSER", field(out, bill, "Variables", "%%SAPR3-STEP-S01-PRINT_RECIPIENT"));
		assertEquals("65", field(out, bill, "Variables", "%%SAPR3-STEP-S01-PRINT_NUMLINES"));
		assertEquals("PRINT_ARCHIVE", field(out, bill, "Variables", "%%SAPR3-STEP-S02-PRINT_ARCHMODE"));
		assertEquals("X", field(out, bill, "Variables", "%%SAPR3-STEP-S02-PRINT_HOST_BANNER"));
		assertEquals("X", field(out, bill, "Cyclic", "PERIODIC"));
		assertEquals("01", field(out, bill, "Cyclic", "PRDDAYS"));
		// Dates in the output are written as dd.MM.yyyy, although the filter takes them as
		// yyyyMMdd.
		assertEquals("20.12.2026", field(out, bill, "Scheduling", "SDLSTRTDT"));
		assertEquals("02:00:00", field(out, bill, "Scheduling", "SDLSTRTTM"));
		assertEquals("23:59:00", field(out, bill, "Scheduling", "LASTSTRTTM"));
		assertEquals("31.12.2026", field(out, bill, "Scheduling", "LASTSTRTDT"));
		assertEquals("Z1", field(out, bill, "Scheduling", "CALENDARID"));

		String stock = "Z_STOCK_HOURLY";
		assertEquals("BATCH_GRP", field(out, stock, "Variables", "%%SAPR3-TARGET_SERVER"));
		assertEquals("G", field(out, stock, "Variables", "%%SAPR3-SERVER_OR_GROUP_TYPE"));
		assertEquals("E", field(out, stock, "Variables", "%%SAPR3-STEP-S02-STEP_TYPE"));
		assertEquals("X", field(out, stock, "Variables", "%%SAPR3-STEP-S02-WAIT_FOR_TERM"));
		assertEquals("sapapp2", field(out, stock, "Variables", "%%SAPR3-STEP-S02-TARGET_HOST"));
		assertEquals("02", field(out, stock, "Cyclic", "PRDHOURS"));

		// only the calendar the jobs use, with both its years
		assertEquals("1", xpath(out, "count(//Calendar)"));
		assertEquals("2", xpath(out, "count(//Calendar[@NAME='Z1']/Year)"));
		assertEquals("0100111110011111001111100111110", xpath(out, "//Year[@Number='2026']/Month[@Number='1']/@Days"));
	}

	@Test
	public void getNumberOfJobsFollowsTheFilter() throws Exception {
		// Eight jobs in all; the masks use * as a wildcard, so *_*_* matches names with at least
		// two underscores.
		assertEquals(8, allStatuses("*", "*").getNumberOfJobs());
		assertEquals(3, allStatuses("Z_*", "FINUSER").getNumberOfJobs());
		assertEquals(2, allStatuses("*_*_*", "LOG*").getNumberOfJobs());

		// each box selects its own status: Scheduled is P, Released S, Active R, Canceled A
		assertEquals(1, filtered("*", "*", "Scheduled").getNumberOfJobs());
		assertEquals(3, filtered("*", "*", "Released").getNumberOfJobs());
		assertEquals(2, filtered("*", "*", "Active", "Canceled").getNumberOfJobs());

		SapExt count = allStatuses("*", "*");
		// A job count selects one job out of the eight.
		count.setJobCount("06300002");
		assertEquals(1, count.getNumberOfJobs());

		SapExt dates = allStatuses("*", "*");
		dates.setFromDate("20261217");
		dates.setToDate("20261220");
		assertEquals(3, dates.getNumberOfJobs());

		// an after-event is upper-cased and takes the place of the dates
		SapExt event = allStatuses("*", "*");
		event.setAfterEvent("z_invoice%");
		event.setFromDate("20300101");
		// A from date of 2030 would exclude every job if it still applied; the count of 1 shows
		// that the after-event replaced the dates.
		assertEquals(1, event.getNumberOfJobs());
	}

	static String getJobsFailure(SapExt sapExt) {
		return failure(() -> sapExt.getJobs(false));
	}

	@Test
	public void getJobsReportsAnIncompleteOrEmptyFilter() throws Exception {
		assertEquals("Filter Job Name is mandatory.", getJobsFailure(allStatuses("", "*")));
		assertEquals("Filter User Name is mandatory.", getJobsFailure(allStatuses("*", "")));
		assertEquals("At least one Filter Job Status should be specified.", getJobsFailure(filtered("*", "*")));
		SapExt date = allStatuses("*", "*");
		// Month 13 fails the yyyyMMdd check.
		date.setFromDate("20261332");
		assertTrue(getJobsFailure(date).startsWith("Filter From Date format is incorrect, should be yyyyMMdd"));
		assertEquals("No SAP jobs that match the filter criteria were found.", getJobsFailure(allStatuses("NOPE*", "*")));
		// Eight jobs match and no output file is set, so the output file is checked only after the
		// search has found jobs.
		assertEquals("Output filename is missing", getJobsFailure(allStatuses("*", "*")));
	}

	@Test
	public void getEventsNamesListsTheEventsOfTheAfterEventMask() throws Exception {
		// getEventsNames reads its mask from MainUtilGUI's static afterEventText, so the test puts
		// in its own field and restores the window's field in finally.
		JTextField windowField = MainUtilGUI.afterEventText;
		try {
			MainUtilGUI.afterEventText = new JTextField("Z%");
			assertEquals(Arrays.asList("Z_INVOICE_READY", "Z_INVOICE_POSTED", "Z_STOCK_LOADED"), connected().getEventsNames(true));
			// With false the result has 5 names, more than the 3 the Z% mask gives.
			assertEquals(5, connected().getEventsNames(false).size());
			SapExt noUser = connected();
			noUser.setUserName("");
			// getEventsNames checks the logon fields as testConnection does.
			assertEquals("Missing connection information. All Connection fields are mandatory.", failure(() -> noUser.getEventsNames(true)));
		} finally {
			MainUtilGUI.afterEventText = windowField;
		}
	}
}
