package EvmeVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.BindException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.SapStandIn;

// runs SapExt against the SAP stand-in of stubs/, started here on system number 47
public class SapExtTest {
	static final String SYSTEM = "47";

	@BeforeClass
	public static void startStandIn() throws Exception {
		try {
			SapStandIn.start(new File("stubs/data"), SYSTEM);
		} catch (BindException e) {
			// another test class of this run started it
		}
	}

	// a SapExt that logs on to the stand-in as the README's user
	static SapExt connected() {
		SapExt sapExt = new SapExt("./logs/");
		sapExt.setHostName("localhost");
		sapExt.setSystemNumber(SYSTEM);
		sapExt.setClientNumber("100");
		sapExt.setUserName("EXTRACT");
		sapExt.setPassword("secret".toCharArray());
		return sapExt;
	}

	static String failure(SapExt sapExt) {
		try {
			sapExt.testConnection();
		} catch (Exception e) {
			return e.getMessage();
		}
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
		String message = failure(wrong);
		assertTrue(message, message.startsWith("Failed to connect to SAP system"));
		assertTrue(message, message.contains("Name or password is incorrect"));

		SapExt noClient = connected();
		noClient.setClientNumber("");
		assertEquals("Missing connection information. All Connection fields are mandatory.", failure(noClient));

		SapExt noServer = connected();
		noServer.setSystemNumber("48");
		assertTrue(failure(noServer).contains("Connection refused"));

		// each failure left the destination provider unregistered, so a good logon still works
		connected().testConnection();
	}
}
