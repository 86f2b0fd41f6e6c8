package ucl.robotran.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ucl.robotran.common.RobotranCommon;

/**
 * Deals with the list of local files to be uploaded : the MBS file and its .gen files.
 *
 */
public class UploadElements extends JPanel implements ActionListener {

	private static final long serialVersionUID = 200801151029L;

	private RobotranClientFrame parentFrame = null;

	// - list
	private JList list = null;

	// - list model
	private DefaultListModel listModel;

	// - file browser, several files at a time
	private JFileChooser fc = null;

	// - button names
	private static final String addString = "add files";
	private static final String clearString = "clear list";
	private static final String goString = "upload and run";
	private static final String cleanString = "clean server upload folder";

	// - buttons
	private JButton addButton = null;
	private JButton clearButton = null;
	private JButton goButton = null;
	private JButton cleanButton = null;

	// - constructor - UploadElements

	public UploadElements(final RobotranClientFrame parentFrame, final String title) {

		super(new BorderLayout());

		this.parentFrame = parentFrame;

		fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);

		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.setVisibleRowCount(5);

		JScrollPane pane = new JScrollPane(list);

		// - add button
		addButton = new JButton(addString);
		addButton.addActionListener(this);

		// - clear button
		clearButton = new JButton(clearString);
		clearButton.addActionListener(this);

		// - upload button
		goButton = new JButton(goString);
		goButton.addActionListener(this);

		// - clean button
		cleanButton = new JButton(cleanString);
		cleanButton.addActionListener(this);

		// ------------

		JPanel buttonPane = new JPanel();

		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.add(addButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(clearButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(goButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(cleanButton);

		// ----

		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(RobotranCommon.borderLineColor), title));
		add(pane, BorderLayout.CENTER);
		add(buttonPane, BorderLayout.PAGE_END);
	}

	/**
	 * Standard processing of JButtons
	 */
	public void actionPerformed(final ActionEvent actionEvent) {

		Object source = actionEvent.getSource();

		if (source == addButton) {
			addFiles();

		} else if (source == clearButton) {
			listModel.clear();

		} else if (source == goButton) {
			parentFrame.uploadThenRun(getItems());

		} else if (source == cleanButton) {
			// empties the server side upload folder
			parentFrame.cleanUploadFolder();
		}
	}

	/**
	 * Adds the files picked in the file browser; a file already in the list is not added twice.
	 */
	private void addFiles() {

		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		for (File file : fc.getSelectedFiles()) {
			String path = file.getAbsolutePath();
			if (!listModel.contains(path)) {
				listModel.addElement(path);
			}
		}
	}

	/**
	 * Returns the paths of the listed files, in list order.
	 */
	private String[] getItems() {

		String[] items = new String[listModel.getSize()];

		for (int i = 0; i < items.length; i++) {

			items[i] = listModel.getElementAt(i).toString();
		}

		return items;
	}
}
