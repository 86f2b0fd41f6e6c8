/*
 * Runs AdminMain once per test in a child JVM through StandIn.runChild, each time with a
 * configuration file made by StandIn.adminConfig under the test's temporary folder, plus any
 * overriding key and value pairs. In the returned array, the first element is compared with 0 as
 * the exit status, and the second element's text serves as the failure message and is searched for
 * the client's output. The tests cover a plain download, an upload followed by a login with the
 * uploaded account, and two refusals that must leave nothing downloaded.
 */
package ucl.robotran.client.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;


import org.junit.Test;

import ucl.robotran.StandIn;
import ucl.robotran.StandInTest;

/** AdminMain ends its JVM, so each run is a child JVM. */
public class AdminAutomaticTest extends StandInTest {

	private static Object[] adminMain(File cfg) throws Exception {
		return StandIn.runChild(AdminMain.class.getName(), cfg.getPath());
	}

	@Test
	public void downloadWritesTheServerConfigurationFiles() throws Exception {
		Object[] run = adminMain(StandIn.adminConfig(tmp.getRoot()));
		assertEquals(run[1].toString(), 0, run[0]);
		String[] files = new File(tmp.getRoot(), "symbolicR").list();
		String[] held = new File(StandIn.root, "config").list();
		// File.list gives names in no set order, so both listings are sorted before the
		// element-by-element comparison.
		Arrays.sort(files);
		Arrays.sort(held);
		assertArrayEquals(held, files);
		assertTrue(Arrays.asList(files).contains("admin.properties"));
		assertEquals(new String(Files.readAllBytes(new File(StandIn.root, "config/demo.properties").toPath())),
				new String(Files.readAllBytes(new File(tmp.getRoot(), "symbolicR/demo.properties").toPath())));
	}

	@Test
	public void anUploadedAccountLetsThatAccountLogIn() throws Exception {
		File folder = tmp.newFolder("upload");
		Files.copy(new File(StandIn.root, "config/admin.properties").toPath(), new File(folder, "chief.properties").toPath());
		// The backup file sits next to the account in the upload folder; the assertion after the
		// run shows it never reaches the server's config folder.
		Files.write(new File(folder, "chief.properties~").toPath(), "backup".getBytes());
		// The upload flag is turned on and the download flag off, since bothFlagsAreRefused shows
		// that having both on is rejected.
		Object[] run = adminMain(StandIn.adminConfig(tmp.getRoot(), "CFG_ADMIN_UPLOAD_FOLDER", folder.getPath(),
				"CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO", "true", "CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO", "false"));
		assertEquals(run[1].toString(), 0, run[0]);
		assertFalse(new File(StandIn.root, "config/chief.properties~").exists());

		File chief = tmp.newFolder("chief");
		// A second run with the default flags logs in as chief, whose file is a copy of
		// admin.properties, so its download proves that the uploaded account works.
		run = adminMain(StandIn.adminConfig(chief, "CFG_USERNAME", "chief"));
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(new File(chief, "symbolicR/chief.properties").isFile());
	}

	@Test
	public void aNonAdministratorIsRefused() throws Exception {
		Object[] run = adminMain(StandIn.adminConfig(tmp.getRoot(), "CFG_USERNAME", "demo", "CFG_PASSWORD", "demo"));
		assertNotEquals(0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("You don't have privileges for the requested operation"));
		assertFalse(new File(tmp.getRoot(), "symbolicR/demo.properties").exists());
	}

	@Test
	public void bothFlagsAreRefused() throws Exception {
		// Only the upload flag is overridden; the download flag keeps its default, which the
		// refusal shows is on.
		Object[] run = adminMain(StandIn.adminConfig(tmp.getRoot(), "CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO", "true"));
		assertNotEquals(0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("Set one only of"));
		assertFalse(new File(tmp.getRoot(), "symbolicR/demo.properties").exists());
	}
}
