/*
 * Drives the graphic client window. Each test starts RobotranRmiClient in graphic mode, types the
 * frame's connection fields and clicks through connect, upload, download, delete and clean. It
 * then checks the dialog texts in Gui.messages against the files in the demo user's folders on the
 * test server. Gui's answer stays at yes, so every confirmation goes on.
 */
package ucl.robotran.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ucl.robotran.Gui;
import ucl.robotran.StandIn;
import ucl.robotran.StandInTest;

public class GraphicModeTest extends StandInTest {

	private static File SERVER_UPLOAD;
	private static File SERVER_DOWNLOAD;

	private Window frame;

	@BeforeClass
	public static void serverFolders() {
		SERVER_UPLOAD = new File(StandIn.root, "users/demo/upload");
		SERVER_DOWNLOAD = new File(StandIn.root, "users/demo/download");
	}

	@Before
	public void openTheWindow() throws Exception {
		// the configuration's account is not the one typed in the pane
		File cfg = StandIn.config(tmp.getRoot(), "CFG_MODE", "graphic", "CFG_USERNAME", "admin", "CFG_PASSWORD", "admin");
		// The configuration's admin account differs from demo, the account that connect types, so
		// a successful connection shows that the typed values are used.
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });
		frame = Gui.window("UCL - PRM Robotran");
	}

	private void type(String label, String text) {
		Gui.type(frame, label, text);
	}

	private void connect() {
		// The labels end with a space, and Gui.field matches label text exactly.
		type("username ", "demo");
		type("password ", "demo");
		Gui.click(Gui.button("connect"));
	}

	private void uploadAndRun() throws Exception {
		StandIn.uploadAndRun(tmp.getRoot(), "demo");
	}

	@Test
	public void connectsWithTheTypedUsername() {
		connect();
		assertTrue(Gui.messages.toString(), Gui.messages.isEmpty());
		assertTrue(Gui.button("download").isShowing());
		assertTrue(Gui.button("upload and run").isShowing());
	}

	@Test
	public void uploadAndRunShowsTheServerOutput() throws Exception {
		connect();
		// a pick that the list's clear button drops
		Gui.choose = new File[] { tmp.newFile("stray.txt") };
		Gui.click(Gui.button("add files"));
		Gui.click(Gui.button("clear list"));
		uploadAndRun();
		// The first message is the run's own; the earlier pick was cleared before uploading.
		assertEquals("done !\n", Gui.messages.get(0));
		String output = Gui.find(frame, JTextArea.class, null).getText();
		assertTrue(output, output.contains("file0.gen : file0.txt generated for language 2, function 6"));
		assertTrue(new File(SERVER_UPLOAD, "file0.gen").isFile());
		assertFalse(new File(SERVER_UPLOAD, "stray.txt").exists());
	}

	@Test
	public void downloadWritesTheSelectedFilesIntoTheChosenProjectFolder() throws Exception {
		File chosen = tmp.newFolder("chosen");
		// The chooser opened by choose gets this single folder as the project folder, before
		// connecting.
		Gui.choose = new File[] { chosen };
		Gui.click(Gui.button("choose"));
		connect();
		uploadAndRun();
		Gui.click(Gui.button("download"));
		Gui.click(Gui.button("select none"));
		Gui.click(Gui.button("select all"));
		Gui.click(Gui.button("download selected"));
		// Message 0 is the upload's done, so the download's report is the second.
		assertTrue(Gui.messages.toString(), Gui.messages.get(1).startsWith("file(s) downloaded into " + chosen.getCanonicalPath()));
		assertTrue(new File(chosen, "symbolicR/file0.txt").isFile());
	}

	@Test
	public void deleteRemovesTheSelectedFilesOnTheServer() throws Exception {
		connect();
		uploadAndRun();
		Gui.click(Gui.button("download"));
		Window dialog = Gui.window("List of files to be downloaded");
		Gui.click(Gui.button("delete file"));
		// The delete asks first; the yes answer lets it remove file0.txt on the server and close
		// the dialog.
		assertEquals("Should I proceed ?\n", Gui.messages.get(1));
		assertFalse(new File(SERVER_DOWNLOAD, "file0.txt").exists());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cleanEmptiesTheServerUploadFolder() throws Exception {
		connect();
		uploadAndRun();
		Gui.click(Gui.button("clean server upload folder"));
		assertEquals(0, SERVER_UPLOAD.list().length);
	}

	@Test
	public void badFieldsAndAWrongPasswordOnlyWarn() {
		type("username ", " ");
		Gui.click(Gui.button("connect"));
		type("username ", "demo");
		type("port ", "abc");
		Gui.click(Gui.button("connect"));
		type("port ", "" + StandIn.sslPort);
		type("password ", "wrong");
		Gui.click(Gui.button("connect"));
		// Each bad attempt only adds a warning, in order: blank user name, non-numeric port, wrong
		// password. The frame stays disconnected, with no download button, until the right
		// password is typed.
		assertEquals("'username' is required\n", Gui.messages.get(0));
		assertEquals("port must be an integer; ask you system administrator\n", Gui.messages.get(1));
		assertEquals("wrong username/password; re-enter and then click 'login' \n", Gui.messages.get(2));
		assertNull(Gui.find(frame, javax.swing.JButton.class, "download"));

		type("password ", "demo");
		Gui.click(Gui.button("connect"));
		assertTrue(Gui.button("download").isShowing());
	}

	@Test
	public void aFailedLookupOrADisabledAccountEndsInOneFailureAndStaysDisconnected() throws Exception {
		StandIn.disabledAccount("off");
		type("service ", "nothing");
		connect();
		type("service ", "robotran");
		type("username ", "off");
		type("password ", "off");
		Gui.click(Gui.button("connect"));
		// The failed lookup and the disabled account give one message each.
		assertEquals(Gui.messages.toString(), 2, Gui.messages.size());
		assertEquals("Your account is disabled; please, report to Robotran administrator.\n", Gui.messages.get(1));
		assertNull(Gui.find(frame, javax.swing.JButton.class, "download"));
	}

	@Test
	public void anEmptyServerDownloadFolderWarns() {
		connect();
		// Emptying the server's download folder after connecting makes the download button warn.
		for (File f : SERVER_DOWNLOAD.listFiles()) f.delete();
		Gui.click(Gui.button("download"));
		assertEquals("Your server side download folder is empty : there is nothing to download\n", Gui.messages.get(0));
	}
}
