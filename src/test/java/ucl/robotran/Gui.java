package ucl.robotran;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: finds components by their text as a user would, clicks them, and answers the
 * modal dialogs that the programs open (option panes and file choosers) from a daemon thread.
 */
public final class Gui {

	/** The text of every option pane answered so far. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** The answer to yes/no questions: JOptionPane.YES_OPTION or NO_OPTION. */
	public static volatile int answer = JOptionPane.YES_OPTION;
	/** The files that the next file chooser approves. */
	public static volatile File[] choose = null;
	/** Whether answered texts are also printed, for a child JVM's parent to read. */
	public static volatile boolean print = false;

	private static Thread answerer = null;

	private Gui() {
	}

	public static synchronized void startAnswering() {
		if (answerer != null) return;
		answerer = new Thread(() -> {
			while (true) {
				try {
					SwingUtilities.invokeAndWait(Gui::answerOpenDialogs);
					Thread.sleep(100);
				} catch (Exception e) {
					// keep answering
				}
			}
		});
		answerer.setDaemon(true);
		answerer.start();
	}

	private static void answerOpenDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
			if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
				messages.add(text(pane));
				if (print) System.out.println("[dialog] " + text(pane));
				pane.setValue(answer);
			}
			JFileChooser chooser = find((JDialog) w, JFileChooser.class, null);
			if (chooser != null && choose != null) {
				if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(choose);
				else chooser.setSelectedFile(choose[0]);
				chooser.approveSelection();
			}
		}
	}

	/** The texts of the labels and text areas in a component, one per line. */
	public static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getText() != null) sb.append(((JLabel) child).getText()).append('\n');
			if (child instanceof JTextComponent) sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container) sb.append(text((Container) child));
		}
		return sb.toString();
	}

	/** The first component of that type, in depth-first order, whose text is the given one (any text when null). */
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JLabel) return ((JLabel) c).getText();
		return null;
	}

	/** The button with that text in a showing window, waited for. */
	public static AbstractButton button(String text) {
		final AbstractButton[] found = new AbstractButton[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (found[0] = find(w, AbstractButton.class, text)) != null && found[0].isShowing()) return true;
			}
			return false;
		});
		return found[0];
	}

	/** The text field on the right of the label with that text, on its row, as a user sees it. */
	public static JTextComponent field(Container root, String label) {
		JLabel l = find(root, JLabel.class, label);
		Rectangle lb = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), root);
		JTextComponent best = null;
		int bestX = Integer.MAX_VALUE;
		for (JTextComponent f : all(root, JTextComponent.class, new ArrayList<JTextComponent>())) {
			Rectangle fb = SwingUtilities.convertRectangle(f.getParent(), f.getBounds(), root);
			if (fb.x >= lb.x + lb.width && fb.x < bestX && fb.y <= lb.getCenterY() && lb.getCenterY() <= fb.y + fb.height) {
				best = f;
				bestX = fb.x;
			}
		}
		return best;
	}

	private static <T extends Component> List<T> all(Container root, Class<T> type, List<T> found) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) all((Container) child, type, found);
		}
		return found;
	}

	/** Types into the field on the right of the label. */
	public static void type(Container root, String label, String text) {
		JTextComponent field = field(root, label);
		onEdt(() -> field.setText(text));
	}

	/** Before a test: no message answered yet, and yes to questions. */
	public static void reset() {
		messages.clear();
		answer = JOptionPane.YES_OPTION;
	}

	/** The showing window with that title, waited for. */
	public static Window window(String title) {
		final Window[] found = new Window[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				String t = (w instanceof java.awt.Frame) ? ((java.awt.Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Clicks on the event thread and returns once the click, and any modal dialog it opened, is over. */
	public static void click(AbstractButton b) {
		onEdt(b::doClick);
	}

	public static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Closes every window, between tests. */
	public static void disposeAll() {
		onEdt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}
}
