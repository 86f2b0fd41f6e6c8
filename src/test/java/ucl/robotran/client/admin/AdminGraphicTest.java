package ucl.robotran.client.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

import ucl.robotran.Gui;
import ucl.robotran.StandIn;
import ucl.robotran.StandInTest;

/** Disconnect and failures end the JVM: these tests stop short of them. */
public class AdminGraphicTest extends StandInTest {

	private Window frame;

	/**
	 * Each test gets a fresh window from a graphic-mode configuration whose account is demo, while
	 * the tests type admin into the pane.
	 */
	@Before
	public void openTheWindow() throws Exception {
		// the configuration's account is not the one typed in the pane
		File cfg = StandIn.adminConfig(tmp.getRoot(), "CFG_MODE", "graphic", "CFG_USERNAME", "demo");
		// In graphic mode main returns with the window still open, so the test goes on to look it
		// up by its title.
		AdminMain.main(new String[] { cfg.getPath() });
		frame = Gui.window("UCL - PRM Robotran");
	}

	private void type(String label, String text) {
		Gui.type(frame, label, text);
	}

	private void fillTheConnectPane() {
		type("username ", "admin");
		type("password ", "admin");
		type("server ", "localhost");
		// The plain port, not an SSL one, is typed as text.
		type("port ", "" + StandIn.plainPort);
		type("service ", "robotran");
	}

	private void uploadAndRun() throws Exception {
		StandIn.uploadAndRun(tmp.getRoot(), "admin");
	}

	@Test
	public void connectsWithTheTypedUsername() throws Exception {
		fillTheConnectPane();
		type("local download folder ", tmp.newFolder("local").getPath());
		Gui.click(Gui.button("connect"));
		// An empty Gui.messages after connect means the client reported no warning or failure.
		assertTrue(Gui.messages.toString(), Gui.messages.isEmpty());
		assertTrue(Gui.button("download").isShowing());
		assertTrue(frame.isShowing());
	}

	@Test
	public void uploadAndRunShowsTheServerOutput() throws Exception {
		fillTheConnectPane();
		type("local download folder ", tmp.newFolder("local").getPath());
		Gui.click(Gui.button("connect"));
		uploadAndRun();
		// After the run, the first message is the completion notice, and the text area holds the
		// server's standard output line for file0.gen.
		assertEquals("done !\n", Gui.messages.get(0));
		String output = Gui.find(frame, JTextArea.class, null).getText();
		assertTrue(output, output.contains("file0.gen : file0.txt generated for language 2, function 6"));
	}

	@Test
	public void downloadWritesIntoTheChosenLocalFolder() throws Exception {
		File local = tmp.newFolder("local");
		fillTheConnectPane();
		// Gui.choose is set before the choose button is clicked, so the folder is picked there
		// instead of being typed as in the other tests.
		Gui.choose = new File[] { local };
		Gui.click(Gui.button("choose"));
		Gui.click(Gui.button("connect"));
		uploadAndRun();
		Gui.click(Gui.button("download"));
		Gui.window("List of files to be downloaded");
		Gui.click(Gui.button("download selected"));
		// Index 1 is read because the run's notice takes index 0, and the folder is expected in
		// its canonical form.
		assertEquals("file(s) downloaded into " + local.getCanonicalPath() + "\n", Gui.messages.get(1));
		assertTrue(new File(local, "file0.txt").isFile());
	}

	@Test
	public void aMissingLocalDownloadFolderOnlyWarns() {
		fillTheConnectPane();
		Gui.click(Gui.button("connect"));
		assertEquals("client side download folder needed\n", Gui.messages.get(0));
		assertNull(Gui.find(frame, JButton.class, "download"));
		assertTrue(frame.isShowing());
	}
}
