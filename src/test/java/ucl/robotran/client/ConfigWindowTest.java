/*
 * Checks the configuration window that RobotranRmiClient.start opens when the file given by -cf
 * lacks a key. Each test opens it anew, fills its fields through Gui.type, which finds the text
 * field to the right of a label, then presses Save To File, Generate or Reset.
 */
package ucl.robotran.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Test;

import ucl.robotran.Gui;
import ucl.robotran.StandIn;
import ucl.robotran.StandInTest;

public class ConfigWindowTest extends StandInTest {

	private File cfg;
	private Window window;

	/** The window as the program opens it: a configuration that lacks CFG_LANGUAGE. */
	@Before
	public void openTheWindow() throws Exception {
		cfg = StandIn.config(tmp.getRoot(), "CFG_LANGUAGE", null, "CFG_MODE", "graphic");
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });
		window = Gui.window("PRM - Robotran    client properties");
	}

	private void type(String label, String text) {
		Gui.type(window, label, text);
	}

	@SuppressWarnings("unchecked")
	private void mode(String mode) {
		// The first combo box in depth-first order is taken as the mode selector.
		JComboBox<String> box = Gui.find(window, JComboBox.class, null);
		Gui.onEdt(() -> box.setSelectedItem(mode));
	}

	@Test
	public void saveToFileWritesTheFormWithoutXmlFileAndProjectFolder() throws Exception {
		type("languages", "C");
		// Saving overwrites the very file given by -cf, so parsing it again must give back both
		// the typed and the loaded values.
		Gui.click(Gui.button("Save To File"));
		assertEquals("save : done !\n", Gui.messages.get(0));
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(cfg)) {
			saved.load(in);
		}
		assertEquals("C", saved.getProperty("CFG_LANGUAGE"));
		assertEquals("graphic", saved.getProperty("CFG_MODE"));
		assertFalse(saved.containsKey("CFG_XML_FILE"));
		assertFalse(saved.containsKey("CFG_PROJECT_FOLDER"));

		RobotranRmiClient client = new RobotranRmiClient();
		client.parseCmdLineArgs(new String[] { "-cf", cfg.getPath() }, client.getCmdLineOptions());
		assertEquals("graphic", client.getConfigMap().get("CFG_MODE"));
		assertEquals("C", client.getConfigMap().get("CFG_LANGUAGE"));
		assertEquals("demo", client.getConfigMap().get("CFG_USERNAME"));
	}

	@Test
	public void generateWithGraphicOpensTheGraphicWindow() {
		type("languages", "C");
		// With mode graphic from the file, Generate swaps the configuration window for the
		// connection window.
		Gui.click(Gui.button("Generate"));
		assertTrue(Gui.button("connect").isShowing());
		assertFalse(window.isShowing());
	}

	@Test
	public void generateWithAutoStartsTheRun() {
		type("languages", "C");
		mode("auto");
		Gui.click(Gui.button("Generate"));
		// In auto mode the run happens within the click, so file0.txt exists once it returns.
		assertTrue(new File(tmp.getRoot(), "project/symbolicR/file0.txt").isFile());
	}

	@Test
	public void resetDiscardsAnEdit() {
		type("user name", "someone");
		type("languages", "C");
		Gui.click(Gui.button("Reset"));
		// Reset restores the loaded values: demo from the file, and an empty languages field since
		// that key was removed.
		assertEquals("demo", Gui.field(window, "user name").getText());
		assertEquals("", Gui.field(window, "languages").getText());
	}
}
