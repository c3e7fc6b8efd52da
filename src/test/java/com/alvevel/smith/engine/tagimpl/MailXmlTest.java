/*
 * Sends mail through pages served by the running test web app to a GreenMail SMTP server started
 * in this JVM, and checks the MIME structure that arrives; it also checks cfxml output and the
 * error pages for mail and XML. The SMTP server starts once per class on a free loopback port, and
 * DatabaseTest.configure writes that port into the configuration before any test runs. Mailboxes
 * are emptied before each test. The send helper ties the page request to the wait for mail: a test
 * asking for N mails fails unless the page answers "sent" and N messages arrive within five
 * seconds.
 */
package com.alvevel.smith.engine.tagimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.TestServer;
import com.alvevel.smith.engine.db.DatabaseTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 12 through the running web app (pages/mail/): cfmail to a GreenMail SMTP server set as the
 * admin console's mail server in smith.config, and cfxml/XmlParse.
 */
public class MailXmlTest {

	private static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() throws IOException {
		// Port 0 with dynamicPort lets GreenMail pick a free port, so the real port must be read
		// back from getSmtp() wherever it is needed.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		// Points the configured mail server at GreenMail, with empty credentials and a 10 second
		// timeout; the plain.cfm test depends on this setting.
		DatabaseTest.configure("mail.server", "127.0.0.1", "mail.port", String.valueOf(smtp.getSmtp().getPort()),
				"mail.username", "", "mail.password", "", "mail.timeout", "10");
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	@Before
	public void purge() throws Exception {
		// Without the purge, messages from earlier tests would count toward waitForIncomingEmail
		// and shift the indexes the assertions use.
		smtp.purgeEmailFromAllMailboxes();
	}

	/** The mails sent by the page (which must answer "sent"), in arrival order. */
	private static MimeMessage[] send(String page, int count) throws IOException {
		String body = TestServer.get("/mail/" + page).trim();
		// The body is also the failure message, so if the page shows an error page instead of
		// "sent", that page is printed.
		assertEquals(body, "sent", body);
		// Waits up to 5000 ms until count messages have arrived in total; getReceivedMessages then
		// returns every stored message, so it can return more than count.
		assertTrue(smtp.waitForIncomingEmail(5000, count));
		return smtp.getReceivedMessages();
	}

	private static String text(Object content) throws Exception {
		// Turns CRLF into LF so text parts compare the same whatever the transport used; it casts
		// to String, so multipart content throws ClassCastException here.
		return ((String) content).replace("\r\n", "\n");
	}

	@Test
	public void plainMailWithHeadersFromTheAdminServer() throws Exception {
		MimeMessage[] mails = send("plain.cfm", 2);
		assertEquals(2, mails.length); // to and cc
		MimeMessage m = mails[0];
		assertEquals("Hello Ann", m.getSubject());
		assertEquals("shop@localhost", m.getFrom()[0].toString());
		assertEquals("ann@localhost", m.getRecipients(MimeMessage.RecipientType.TO)[0].toString());
		assertEquals("boss@localhost", m.getRecipients(MimeMessage.RecipientType.CC)[0].toString());
		assertEquals("desk@localhost", m.getReplyTo()[0].toString());
		assertEquals("SmithTest", m.getHeader("X-Mailer")[0]);
		assertTrue(m.getContentType(), m.isMimeType("text/plain") && m.getContentType().contains("UTF-8"));
		// The expected text joins its lines with the platform separator reduced to LF: CRLF
		// becomes LF, and on other platforms the separator is already LF.
		String nl = System.getProperty("line.separator").replace("\r\n", "\n");
		assertEquals("Dear Ann, your order" + nl + "# 7 is on its way to" + nl + "you today.", text(m.getContent()).trim());
	}

	@Test
	public void htmlMailWithATextPart() throws Exception {
		MimeMessage m = send("html.cfm", 1)[0];
		// The text part comes first and the HTML part second; the index-based assertions below
		// rely on that order.
		assertTrue(m.getContentType(), m.isMimeType("multipart/alternative"));
		Multipart parts = (Multipart) m.getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/plain"));
		assertEquals("Text for Bob", text(parts.getBodyPart(0).getContent()));
		assertTrue(parts.getBodyPart(1).isMimeType("text/html"));
		assertEquals("<b>Html for Bob</b>", text(parts.getBodyPart(1).getContent()));
	}

	@Test
	public void attachmentsInlinePartsAndHeaders() throws Exception {
		MimeMessage m = send("attach.cfm", 1)[0];
		assertEquals("42", m.getHeader("X-Order")[0]);
		assertTrue(m.getContentType(), m.isMimeType("multipart/mixed"));
		Multipart mixed = (Multipart) m.getContent();
		assertEquals(2, mixed.getCount());
		BodyPart file = mixed.getBodyPart(1);
		assertTrue(file.isMimeType("text/plain"));
		assertEquals("attachment", file.getDisposition());
		assertEquals("note.txt", file.getFileName());
		assertEquals("attached note\n", text(file.getContent()));
		// The first part of the mixed message is itself multipart/related, holding the HTML body
		// and the inline image it references as cid:logo; the attachment is the second part.
		Multipart related = (Multipart) mixed.getBodyPart(0).getContent();
		assertTrue(mixed.getBodyPart(0).isMimeType("multipart/related"));
		assertTrue(related.getBodyPart(0).isMimeType("text/html"));
		assertTrue(text(related.getBodyPart(0).getContent()).startsWith("<img src=\"cid:logo\"> see the note"));
		// The Content-ID header value keeps its angle brackets, so "cid:logo" in the HTML refers
		// to "<logo>".
		assertEquals("<logo>", related.getBodyPart(1).getHeader("Content-ID")[0]);
		assertEquals("inline", related.getBodyPart(1).getDisposition());
	}

	@Test
	public void oneMailARowOrAGroupOfAQuery() throws Exception {
		// Four mails: two from one mail per query row, then two from grouping rows by recipient,
		// so a@localhost gets pen and ink in one grouped mail and b@localhost gets cup.
		MimeMessage[] mails = send("query.cfm", 4);
		List<String> got = new ArrayList<String>();
		for (MimeMessage m : mails)
			got.add(m.getRecipients(MimeMessage.RecipientType.TO)[0] + " " + m.getSubject() + " " + text(m.getContent()));
		// Each entry is recipient, subject and body joined by spaces, in arrival order.
		assertEquals("[a@localhost Row 1 Item pen, a@localhost Row 2 Item ink, a@localhost Group Items: pen ink, b@localhost Group Items: cup]",
				got.toString());
	}

	@Test
	public void anUnreachableServerShowsTheErrorPage() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port that was free a moment ago
		// and is now unlikely to accept connections, giving an unreachable SMTP server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String page = TestServer.get("/mail/unreachable.cfm?port=" + port);
		assertTrue(page, page.contains("could not be sent through 127.0.0.1:" + port) && page.contains("line 1"));
		// The page targeted the closed port, so GreenMail must have received nothing.
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	/** spoolenable="yes": the page goes on at once; a failure to send is not shown, a running server gets the mail. */
	@Test
	public void spooledMailIsSentApartFromThePage() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Even with a closed port the page answers "after", because a failed spooled send is not
		// reported to the page.
		assertEquals("after", TestServer.get("/mail/spool.cfm?port=" + port).trim());
		assertEquals("after", TestServer.get("/mail/spool.cfm?port=" + smtp.getSmtp().getPort()).trim());
		// Only the second request, aimed at GreenMail's port, can deliver; the wait gives the send
		// that runs apart from the page time to finish.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		assertEquals("Spooled", smtp.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void cfxmlDocumentsAreReadLoopedAndPrinted() throws IOException {
		String page = TestServer.get("/mail/xml.cfm").trim();
		// The final field is the serialized document, with an XML declaration and no whitespace
		// between elements.
		assertEquals("Corner|Pear|1|2|item=Apple,item=Pear,note=fresh,|up|false|<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<shop name=\"Corner\"><item id=\"1\">Apple</item><item id=\"2\">Pear</item><note>fresh</note></shop>", page);
	}

	@Test
	public void malformedXmlShowsTheErrorPage() throws IOException {
		String page = TestServer.get("/mail/badxml.cfm");
		// Expects two positions: the parser's line and column within the XML text, and the line in
		// badxml.cfm of the failing tag.
		assertTrue(page, page.contains("XML: line 1, column 15") && page.contains("badxml.cfm: line 1"));
	}
}
