package ucl.robotran.client.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucl.robotran.Gui;
import ucl.robotran.StandIn;

/** Disconnect and failures end the JVM: these tests stop short of them. */
public class AdminGraphicTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Window frame;

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
		Gui.startAnswering();
	}

	@Before
	public void openTheWindow() throws Exception {
		Gui.messages.clear();
		Gui.answer = JOptionPane.YES_OPTION;
		// the configuration's account is not the one typed in the pane
		File cfg = StandIn.adminConfig(tmp.getRoot(), "CFG_MODE", "graphic", "CFG_USERNAME", "demo");
		AdminMain.main(new String[] { cfg.getPath() });
		frame = Gui.window("UCL - PRM Robotran");
	}

	@After
	public void closeWindows() {
		Gui.disposeAll();
	}

	private void type(String label, String text) {
		JTextComponent field = Gui.field(frame, label);
		Gui.onEdt(() -> field.setText(text));
	}

	private void fillTheConnectPane() {
		type("username ", "admin");
		type("password ", "admin");
		type("server ", "localhost");
		type("port ", "" + StandIn.plainPort);
		type("service ", "robotran");
	}

	private void uploadAndRun() throws Exception {
		File gen = tmp.newFile("file0.gen");
		Files.write(gen.toPath(), ("directoryMBS = " + new File(StandIn.root, "users/admin/upload").getAbsolutePath()
				+ "\nxmlFileName = pendulum.mbs\nlanguage = 7\nfunction = 10\nsensors = 2\nallSymbols = 1\n").getBytes());
		Gui.choose = new File[] { new File("samples/dataR/pendulum.mbs").getAbsoluteFile(), gen };
		Gui.click(Gui.button("add files"));
		Gui.click(Gui.button("upload and run"));
	}

	@Test
	public void connectsWithTheTypedUsername() throws Exception {
		fillTheConnectPane();
		type("local download folder ", tmp.newFolder("local").getPath());
		Gui.click(Gui.button("connect"));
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
		assertEquals("done !\n", Gui.messages.get(0));
		String output = Gui.find(frame, JTextArea.class, null).getText();
		assertTrue(output, output.contains("file0.gen : file0.txt generated for language 7, function 10"));
	}

	@Test
	public void downloadWritesIntoTheChosenLocalFolder() throws Exception {
		File local = tmp.newFolder("local");
		fillTheConnectPane();
		Gui.choose = new File[] { local };
		Gui.click(Gui.button("choose"));
		Gui.click(Gui.button("connect"));
		uploadAndRun();
		Gui.click(Gui.button("download"));
		Gui.window("List of files to be downloaded");
		Gui.click(Gui.button("download selected"));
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
