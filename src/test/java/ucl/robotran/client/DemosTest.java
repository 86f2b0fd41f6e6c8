/*
 * Opens the demo programs Test2 and PopupEx on the event thread and checks that each popup's
 * button hides it. No server is needed, so the class does not extend StandInTest and only closes
 * windows after each test.
 */
package ucl.robotran.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import ucl.robotran.Gui;

public class DemosTest {

	@After
	public void closeWindows() {
		Gui.disposeAll();
	}

	@Test
	public void test2ClickMeShowsThePopupFrameAndClickHereHidesIt() {
		Gui.onEdt(() -> Test2.main(new String[0]));
		Gui.window("Test2");
		Gui.click(Gui.button("Click me"));
		Window popup = Gui.window("popup");
		Gui.click(Gui.button("click here"));
		assertFalse(popup.isShowing());
	}

	@Test
	public void popupExOkButtonHidesThePopup() {
		Gui.onEdt(() -> PopupEx.main(new String[0]));
		AbstractButton ok = Gui.button("ok");
		Window popup = SwingUtilities.getWindowAncestor(ok);
		assertTrue(popup.isShowing());
		Gui.click(ok);
		// ok no longer shows, since its window was hidden.
		assertFalse(ok.isShowing());
	}
}
