/*
 * Plain JUnit tests of ParoleSession, run against files in a temporary folder. One test changes a
 * loaded session and then loads the same file again into a new session. That round trip shows that
 * the changes reach the file without a separate save call, including a folder sent to another
 * item. Two more tests check that undoing a send takes back the receiver's copy and that a wrong
 * password makes loading fail.
 */
package com.JalnoVo.Parole;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Single quotes become double quotes, so the JSON can be written readably in Java strings. The
	 * file name is fixed, so this is called only once per test.
	 */
	private File file(String json) throws IOException {
		File f = tmp.newFile("s.parole");
		Files.write(f.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		return f;
	}

	/**
	 * "me" is the own item, "bob" is the other item, and folder "f1" lists bob as a receiver.
	 */
	private static final String DOC = "{'id':'S1','root':{'id':'root','name':'R','children':["
			+ "{'id':'me','kind':'item','name':'Me','own':true},{'id':'bob','kind':'item','name':'Bob'},"
			+ "{'id':'f1','kind':'folder','name':'News','receivers':['bob']}]},"
			+ "'repliks':[{'id':'r1','kind':'local','name':'Phone'}]}";

	@Test
	public void savedChangesAreReadBack() throws IOException {
		File f = file(DOC);
		ParoleSession s = ParoleSession.load(f, null);
		MailFolder folder = (MailFolder) s.find("f1");
		folder.setName("Renamed");
		folder.setFlag(34, true);
		s.getLocalReplik().setNickName("Nick");
		assertTrue(folder.sendTo(s.identityStore.find("bob")));

		// A new load reads only the file, so every check below covers what was written.
		ParoleSession t = ParoleSession.load(f, null);
		MailFolder back = (MailFolder) t.find("f1");
		assertEquals("Renamed", back.getName());
		assertTrue(back.hasFlag(34));
		assertEquals("Nick", t.getLocalReplik().getNickName());
		SentMail m = back.getSentMails()[0];
		assertEquals(1, m.getStatus().state);
		assertSame(t.find("me"), m.getSender());
		// The receiver's mail store holds a copy of the folder that carries the new name and is
		// still unread.
		Knoten copy = m.getReceiver().getMailStore().get(0);
		assertEquals("Renamed", copy.getName());
		assertFalse(copy.isRead());
	}

	@Test
	public void undoSendTakesTheCopyBack() throws IOException {
		ParoleSession s = ParoleSession.load(file(DOC), null);
		MailFolder folder = (MailFolder) s.find("f1");
		MailItem bob = s.identityStore.find("bob");
		folder.sendTo(bob);
		assertTrue(folder.undoSend());
		assertFalse(folder.wasSentTo(bob));
		assertTrue(bob.getMailStore().isEmpty());
		assertFalse(folder.canUndoSend());
	}

	/**
	 * The file holds the password "pw", so loading with "other" throws.
	 */
	@Test(expected = IOException.class)
	public void wrongPasswordIsRefused() throws IOException {
		ParoleSession.load(file("{'id':'S2','password':'pw'}"), "other");
	}
}
