/*
 * Drives RobotranRmiClient's command-line path against the test server that StandInTest starts.
 * Some tests call RobotranRmiClient.start with a configuration written by StandIn.config, then
 * check the .gen files left in the local upload folder, the results under project/symbolicR and
 * the dialog texts in Gui.messages. Others build a client and only read what parseCmdLineArgs puts
 * into getConfigMap. GenerationParameter's name-to-number mapping is checked on its own, and a
 * wrong password is run in a child JVM so that its exit status can be read.
 */
package ucl.robotran.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;


import org.junit.Test;

import ucl.robotran.Gui;
import ucl.robotran.StandIn;
import ucl.robotran.StandInTest;

public class AutomaticRunTest extends StandInTest {

	/**
	 * Folder entries whose names match regex, sorted, since File.list gives no fixed order and the
	 * assertions compare whole arrays.
	 */
	private static String[] list(File folder, String regex) {
		String[] names = folder.list((dir, name) -> name.matches(regex));
		Arrays.sort(names);
		return names;
	}

	@Test
	public void automaticRunWritesOneResultPerGenFileIntoSymbolicR() throws Exception {
		// Two languages times two functions give four files, and each of the two function-6 files
		// also gets a b file: six .gen files, then six results.
		File cfg = StandIn.config(tmp.getRoot(), "CFG_LANGUAGE", "Matlab, C", "CFG_FUNCTION", "6, 10");
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });

		// one .gen file per language and function, and fileNb.gen beside those of function 6
		String[] gens = list(new File(tmp.getRoot(), "upload"), ".*\\.gen");
		assertArrayEquals(new String[] { "file0.gen", "file0b.gen", "file1.gen", "file2.gen", "file2b.gen", "file3.gen" }, gens);
		File symbolicR = new File(tmp.getRoot(), "project/symbolicR");
		assertArrayEquals(new String[] { "file0.txt", "file0b.txt", "file1.txt", "file2.txt", "file2b.txt", "file3.txt" },
				list(symbolicR, "file.*"));
		// file2b.txt echoes its parameters: language 7, the number that C maps to in
		// languageAndFunctionNumbers, with function 6 and sensors 1.
		String result = new String(java.nio.file.Files.readAllBytes(new File(symbolicR, "file2b.txt").toPath()));
		assertTrue(result, result.contains("language = 7\nfunction = 6\nsensors = 1\nallSymbols = 0"));
		assertTrue(new File(symbolicR, "stdout.txt").isFile());
		// A run that goes through opens no dialog at all.
		assertTrue(Gui.messages.toString(), Gui.messages.isEmpty());
	}

	@Test
	public void helpReturnsFalse() {
		RobotranRmiClient client = new RobotranRmiClient();
		// -h makes parseCmdLineArgs return false; no server or configuration file is involved.
		assertFalse(client.parseCmdLineArgs(new String[] { "-h" }, client.getCmdLineOptions()));
	}

	@Test
	public void optionsReplaceTheFileAndReachTheirKeys() throws Exception {
		File cfg = StandIn.config(tmp.getRoot(), "CFG_MODE", "graphic", "CFG_USERNAME", "fromfile");
		RobotranRmiClient client = new RobotranRmiClient();
		// Each option's value wins over the file's value for the same key: -un over CFG_USERNAME,
		// -md over CFG_MODE; -fs takes no argument and sets yes.
		client.parseCmdLineArgs(new String[] { "-cf", cfg.getPath(), "-un", "fromline", "-md", "auto", "-fs",
				"-ts", "/t/store.p12", "--strustore-password", "pw", "--strustore-type", "JKS", "-tsv", "SunJSSE" },
				client.getCmdLineOptions());
		Map<String, String> map = client.getConfigMap();
		assertEquals("fromline", map.get("CFG_USERNAME"));
		assertEquals("auto", map.get("CFG_MODE"));
		assertEquals("yes", map.get("CFG_FULL_SYMBOLIC_YES_NO"));
		assertEquals("/t/store.p12", map.get("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE"));
		assertEquals("pw", map.get("CFG_SSL_TRUSTSTORE_PASSWORD"));
		assertEquals("JKS", map.get("CFG_SSL_TRUSTSTORE_TYPE"));
		assertEquals("SunJSSE", map.get("CFG_SSL_TRUSTSTORE_PROVIDER"));
		// the project folder is the parent of the dataR folder
		assertEquals(new File(tmp.getRoot(), "project").getAbsolutePath(), map.get("CFG_PROJECT_FOLDER"));
	}

	@Test
	public void modeComesFromTheFileOrDefaultsToAutoAndProjectFolderIsTheXmlFolderOutsideDataR() throws Exception {
		File cfg = StandIn.config(tmp.getRoot(), "CFG_MODE", "graphic");
		RobotranRmiClient client = new RobotranRmiClient();
		client.parseCmdLineArgs(new String[] { "-cf", cfg.getPath() }, client.getCmdLineOptions());
		assertEquals("graphic", client.getConfigMap().get("CFG_MODE"));

		client = new RobotranRmiClient();
		// With no dataR folder in the path, the project folder is the XML file's own folder:
		// /models/car/car.mbs gives /models/car, while project/dataR/pendulum.mbs gave project.
		// With neither -cf nor -md, the mode is auto.
		client.parseCmdLineArgs(new String[] { "-xm", "/models/car/car.mbs" }, client.getCmdLineOptions());
		assertEquals("auto", client.getConfigMap().get("CFG_MODE"));
		assertEquals(new File("/models/car").getAbsolutePath(), client.getConfigMap().get("CFG_PROJECT_FOLDER"));
	}

	@Test
	public void aMissingKeyOpensTheConfigurationWindowInsteadOfRunning() throws Exception {
		// A null value removes CFG_LANGUAGE from the written file; start then opens the
		// configuration window and writes nothing into the upload folder.
		File cfg = StandIn.config(tmp.getRoot(), "CFG_LANGUAGE", null);
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });
		assertTrue(Gui.window("PRM - Robotran    client properties").isShowing());
		assertEquals(0, list(new File(tmp.getRoot(), "upload"), ".*\\.gen").length);
	}

	@Test
	public void languageAndFunctionNumbers() {
		GenerationParameter p = new GenerationParameter();
		// Four names give two numbers: Cnew and the lower-case repeat of Matlab add no entry.
		p.setLanguages(new String[] { "C", "Matlab", "Cnew", "matlab" });
		assertArrayEquals(new Integer[] { 7, 2 }, p.getLanguageNumbers());
		// Function names can stand for several numbers: five entries give the nine numbers
		// asserted, in that order.
		p.setFunctions(new String[] { "accelred", "6", "12", "dirdyna", "x" });
		assertArrayEquals(new Integer[] { 6, 10, 12, 1, 7, 8, 18, 19, 27 }, p.getFunctionNumbers());
	}

	@Test
	public void aWrongPasswordEndsInFailure() throws Exception {
		File cfg = StandIn.config(tmp.getRoot(), "CFG_PASSWORD", "wrong");
		// The run happens in another JVM through StandIn.runChild, which answers its dialogs and
		// prints their texts, so both the exit status 1 and the message can be read from that
		// process.
		Object[] run = StandIn.runChild(RobotranRmiClient.class.getName(), "-cf", cfg.getPath());
		assertEquals(run[1].toString(), 1, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("wrong username/password"));
		assertEquals(0, list(new File(tmp.getRoot(), "upload"), ".*\\.gen").length);
	}

	@Test
	public void aFailedLookupOrADisabledAccountEndsInOneFailureAndRunsNothing() throws Exception {
		StandIn.disabledAccount("off");
		// Each run gets its own folder because StandIn.config writes a project and a test.cfg
		// under the folder it is given; with CFG_SERVICE set to nothing, the lookup fails.
		File cfg = StandIn.config(tmp.newFolder("lookup"), "CFG_SERVICE", "nothing");
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });
		cfg = StandIn.config(tmp.newFolder("disabled"), "CFG_USERNAME", "off", "CFG_PASSWORD", "off");
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });
		// One message per failed run, the disabled account's being the second; no stdout.txt means
		// nothing was generated.
		assertEquals(Gui.messages.toString(), 2, Gui.messages.size());
		assertEquals("Your account is disabled; please, report to Robotran administrator.\n", Gui.messages.get(1));
		assertFalse(new File(tmp.getRoot(), "disabled/project/symbolicR/stdout.txt").exists());
	}

	@Test
	public void nothingToGenerateFailsAndShowsThePrivileges() throws Exception {
		File cfg = StandIn.config(tmp.getRoot(), "CFG_LANGUAGE", "matlab");
		RobotranRmiClient.start(new String[] { "-cf", cfg.getPath() });
		// The question is answered yes, so the second message shows the privileges and acl.txt is
		// written into symbolicR.
		assertTrue(Gui.messages.toString(), Gui.messages.get(0).contains("nothing to generate"));
		assertTrue(Gui.messages.get(0).contains("See access privileges ?"));
		assertTrue(Gui.messages.get(1).contains("nJointMax = 100"));
		assertTrue(new File(tmp.getRoot(), "project/symbolicR/acl.txt").isFile());
	}
}
