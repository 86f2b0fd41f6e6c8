/*
 * Shows a window listing the given file names, all selected at first, with buttons that act on the
 * current selection. Close and download requests go to the owning RobotranClientFrame, and file
 * deletion is asked of it after a yes/no confirmation. Remove and delete drop the selected entries
 * from the list model. Whenever the list becomes empty, a message is shown and the owner is asked
 * to hide the window. The remove button is enabled only while something is selected, and
 * getSelectedItems exposes the selected names as strings.
 */
package ucl.robotran.client;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ucl.robotran.common.RobotranCommon;

/**
 * Deals with list of files to be downloaded.
 *
 */
public class DownloadElements extends JFrame implements ListSelectionListener, ActionListener {

	private static final long serialVersionUID = 200801151027L;

	private final static int DEFAULT_WIDTH = 600;
	private final static int DEFAULT_HEIGHT = 450;

	private final static String MSG_CLEANEDUP_LIST = "download frame is empty; we're going to close it !";
	private final static String MSG_CONFIRM = "Should I proceed ?";
	private final static String MSG_PANE_TITLE = "Download";

	/**
	 * Owner that receives the close, download and delete requests and hides this window; the
	 * constructor dereferences it, so it must not be null.
	 */
	private RobotranClientFrame parentFrame = null;


	// - list
	private JList list = null;

	// - list model
	private DefaultListModel listModel;

	// - button names
	private static final String removeString = "remove selected";
	private static final String goString = "download selected";
	private static final String closeString = "close";
	private static final String selectAllString = "select all";
	private static final String deSelectAllString = "select none";
	private static final String deleteFileString = "delete file";

	// - buttons
	private JButton removeButton = null;
	private JButton deleteFileButton = null;
	private JButton goButton = null;
	private JButton closeButton = null;
	private JButton selectAllButton = null;
	private JButton deSelectAllButton = null;

	// - constructor - DownloadElements

	public DownloadElements(final RobotranClientFrame parentFrame, final String title, final String[] items) {

		super(title);

		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

		// Puts this window's top-left corner at the owner's centre, e.g. an owner at (100, 50)
		// sized 800x600 gives (500, 350).
		Point location = parentFrame.getLocation();
		setLocation((int) (location.getX() + (parentFrame.getWidth() / 2)),
				(int) (location.getY() + (parentFrame.getHeight() / 2)));

		// The title-bar close button does nothing; the window is hidden only through
		// parentFrame.downloadDialogVisibility.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setLayout(new BorderLayout());

		this.parentFrame = parentFrame;

		//TODO replace with model ?
		// Create a list that allows adds and removes

		listModel = new DefaultListModel();
		// Entries keep the order of items; an empty array gives an empty list, and the selection
		// step below is then skipped.
		for (int i = 0; i < items.length; i++) {
			listModel.add(i, items[i]);
		}

		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		list.setVisibleRowCount(7);

		// --------------------------
		// select all the elements by default
		int firstIndex;
		int lastIndex = list.getModel().getSize() - 1;
		// lastIndex is -1 for an empty model, and setSelectionInterval must not be given that
		// range.
		if (lastIndex >= 0) {
			firstIndex = 0;
			list.setSelectionInterval(firstIndex, lastIndex);
		}

		JScrollPane pane = new JScrollPane(list);

		// - select all button
		selectAllButton = new JButton(selectAllString);
		selectAllButton.addActionListener(this);

		// - remove button
		removeButton = new JButton(removeString);
		removeButton.addActionListener(this);
		// the remove button follows the list's selection
		list.addListSelectionListener(this);

		// - delete file button
		deleteFileButton = new JButton(deleteFileString);
		deleteFileButton.addActionListener(this);

		// - download button
		goButton = new JButton(goString);
		goButton.addActionListener(this);

		// - close button
		closeButton = new JButton(closeString);
		closeButton.addActionListener(this);

		// - deselect all button
		deSelectAllButton = new JButton(deSelectAllString);
		deSelectAllButton.addActionListener(this);

		// ------------

		JPanel buttonPane = new JPanel();

		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.add(selectAllButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(deSelectAllButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(goButton);
		buttonPane.add(removeButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(deleteFileButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(closeButton);

		// ----

		JPanel downloadPane = new JPanel();
		downloadPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(RobotranCommon.borderLineColor), MSG_PANE_TITLE));
		downloadPane.setLayout(new BorderLayout());
		downloadPane.add(pane, BorderLayout.CENTER);
		downloadPane.add(buttonPane, BorderLayout.PAGE_END);

		add(downloadPane, BorderLayout.SOUTH);

		// pack() replaces the size set above with the preferred size of the panels.
		pack();
		setVisible(Boolean.TRUE);
	}

	/**
	 * Standard processing of JButtons
	 */
	public void actionPerformed(final ActionEvent actionEvent) {

		Object source = actionEvent.getSource();

		// The same listener serves all six buttons, so the source is matched by identity against
		// each button field.
		if (source == closeButton) {
			// hide frame
			parentFrame.downloadDialogVisibility(Boolean.FALSE);

		} else if (source == goButton) {
			// use no argument to trigger default behaviour
			parentFrame.goDownload();

		} else if (source == removeButton) {
			// remove selected items from the graphic list

			removeSelectedItems();
		} else if (source == deleteFileButton) {
			// delete the selected files
			deleteSelectedItems();
		} else if (source == selectAllButton) {
			selectAll();
		} else if (source == deSelectAllButton) {
			deSelectAll();
		}
	}

	private void removeSelectedItems() {

		// getSelectedIndices returns indices in ascending order.
		int[] selectedIndexes = list.getSelectedIndices();
		if(null == selectedIndexes || 0 == selectedIndexes.length) {
			return;
		}

		// Removes from the highest index down so the lower indices stay valid: with [1, 3]
		// selected, removing 1 first would shift the old entry 3 to index 2.
		for (int i = selectedIndexes.length - 1; i >= 0; i--) {
			int index = selectedIndexes[i];

			listModel.removeElementAt(index);

		}
		// if the list is empty, hide the window
		if (listModel.isEmpty()) {

			// Reached also when remove leaves the list empty, so the window never stays open with
			// nothing to download.
			JOptionPane.showMessageDialog(this, MSG_CLEANEDUP_LIST);

			parentFrame.downloadDialogVisibility(Boolean.FALSE);
		}
	}

	/**
	 * Delete the selected files, after confirmation
	 */
	private void deleteSelectedItems() {

		// Confirmation is asked before the selection is checked, so it appears even when nothing
		// is selected; any answer but yes leaves everything unchanged.
		if (JOptionPane.showConfirmDialog(null, MSG_CONFIRM, null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}

		int[] selectedIndexes = list.getSelectedIndices();
		if(null == selectedIndexes 
				|| 0 == selectedIndexes.length 
				) {
			return;
		}

		// Called while the selection still holds, before the entries are removed from the model
		// below.
		parentFrame.deleteSelectedDownloadItems();
		for (int i = selectedIndexes.length - 1; i >= 0; i--) {
			int index = selectedIndexes[i];

			listModel.removeElementAt(index);

		}
		// if the list is empty, hide the window
		if (listModel.isEmpty()) {

			JOptionPane.showMessageDialog(this, MSG_CLEANEDUP_LIST);

			parentFrame.downloadDialogVisibility(Boolean.FALSE);
		}
	}


	private void selectAll() {

		//  select all the elements
		int firstIndex;
		int lastIndex = list.getModel().getSize() - 1;
		if (lastIndex >= 0) {
			firstIndex = 0;
			list.setSelectionInterval(firstIndex, lastIndex);
		}
	}

	private void deSelectAll() {

		list.clearSelection();
	}

	/**
	 * Returns null, not an empty array, when nothing is selected; otherwise the names in ascending
	 * index order.
	 */
	public String[] getSelectedItems() {

		if(list.isSelectionEmpty()) {
			return null;
		}

		int[] selectedIndexes = list.getSelectedIndices();
		String[] selectedItems = new String[selectedIndexes.length];

		for (int i = 0; i < selectedIndexes.length; i++) {

			selectedItems[i] = listModel.getElementAt(selectedIndexes[i]).toString();
		}

		return selectedItems;
	}

	/**
	 * Enables its button while a watched document has text and disables it when the document
	 * becomes empty; alreadyInList checks the list model for a name.
	 */
	class HireListener implements ActionListener, DocumentListener {
		private boolean alreadyEnabled = false;
		private JButton button;

		public HireListener(final JButton button) {
			this.button = button;
		}

		public void actionPerformed(final ActionEvent actionEvent) {
		}

		protected boolean alreadyInList(final String name) {
			return listModel.contains(name);
		}


		public void insertUpdate(final DocumentEvent event) {
			enableButton();
		}


		public void removeUpdate(final DocumentEvent event) {
			handleEmptyTextField(event);
		}


		public void changedUpdate(final DocumentEvent event) {
			if (!handleEmptyTextField(event)) {
				enableButton();
			}
		}


		/**
		 * Skips setEnabled when alreadyEnabled is true; handleEmptyTextField resets that flag to
		 * false.
		 */
		private void enableButton() {
			if (!alreadyEnabled) {
				button.setEnabled(true);
			}
		}


		/**
		 * Returns true when the document is empty, after disabling the button, so callers know not
		 * to re-enable it.
		 */
		private boolean handleEmptyTextField(final DocumentEvent event) {
			if (event.getDocument().getLength() <= 0) {
				button.setEnabled(false);
				alreadyEnabled = false;
				return true;
			}
			return false;
		}
	}

	/**
	 * Clears the whole list selection on any action it is attached to.
	 */
	class FireListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {

			list.clearSelection();
		}
	}

	/**
	 * Ignores intermediate events while a selection is still being dragged and only acts on the
	 * final state.
	 */
	public void valueChanged(final ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}

		// -1 means no entry is selected, e.g. after select none, so remove is disabled.
		if (list.getSelectedIndex() == -1) {
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
		}
	}
}
