package com.bellevia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.SmsSiteStub;

public class Way2SMSSenderTest {

	private HttpServer site;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private final PrintStream systemOut = System.out;
	private final PrintStream systemErr = System.err;

	@Before
	public void startSite() throws Exception {
		// delivered is static and outlives each server, so clearing it keeps one test's sends out
		// of the next test's assertions.
		SmsSiteStub.delivered.clear();
		// Port 0 lets the system pick a free port, and port() reads the real one back for the
		// sender's arguments.
		site = SmsSiteStub.start(0, "9000000001:secret");
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void stopSite() {
		System.setOut(systemOut);
		System.setErr(systemErr);
		site.stop(0);
	}

	private void send(String... args) throws Exception {
		Way2SMSSender.main(args);
	}

	private String port() {
		return String.valueOf(site.getAddress().getPort());
	}

	@Test
	public void sendsTheSmsThroughTheSite() throws Exception {
		send("9000000001", "secret", "9111111111", "Hello there", "127.0.0.1", port());
		assertEquals("[SMS from 9000000001 to 9111111111: Hello there]", SmsSiteStub.delivered.toString());
		// the site delivers only when the posted Action is its page's token
		assertTrue(out.toString(), out.toString().matches("(?s)actionValue:[0-9a-f]+\\R.*"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try {
			send("9000000001", "wrong", "9111111111", "Hello there", "127.0.0.1", port());
			// This line is reached only if main returns normally; the expected path is an
			// IOException whose message is compared exactly.
			fail("a rejected login must not end as a success");
		} catch (IOException e) {
			assertEquals("Login Falied!", e.getMessage());
		}
		assertTrue(SmsSiteStub.delivered.isEmpty());
	}

	@Test
	public void fewerThanFourArgumentsShowsUsage() throws Exception {
		// Three arguments are too few, so main must print usage to stderr and return without
		// throwing or reaching the site.
		send("9000000001", "secret", "9111111111");
		assertTrue(err.toString().contains("Please provide the parameters"));
		assertTrue(SmsSiteStub.delivered.isEmpty());
	}

}
