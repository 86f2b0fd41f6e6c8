package ucl.robotran;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import ucl.robotran.client.RobotranRmiClient;

/**
 * Base of the tests that run against the stand-in server: it is started once, dialogs are
 * answered, RobotranRmiClient's logout hides its windows instead of ending the JVM, and each
 * test gets a temporary folder and closes its windows.
 */
public abstract class StandInTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
		RobotranRmiClient.setExitOnLogOut(false);
		Gui.startAnswering();
	}

	@Before
	public void resetAnswers() {
		Gui.reset();
	}

	@After
	public void closeWindows() {
		Gui.disposeAll();
	}
}
