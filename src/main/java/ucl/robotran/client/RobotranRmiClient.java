/*
 * Runs a desktop client that works with a remote generation server over RMI on SSL sockets, either
 * through a Swing window or unattended. main or start builds the frame, which already shows a
 * progress window. It then reads an optional properties file and the command line into configMap
 * and calls goProcess. goProcess shows a configuration frame when a required key is absent, builds
 * the connect window in graphic mode, or otherwise runs switchToAuto. switchToAuto copies the
 * model file, writes .gen files from a template, takes a server token, then uploads, runs and
 * downloads. Both paths share the stub rmiServer and communicationChannel, and logout tears them
 * down and by default ends the process.
 */
package ucl.robotran.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

import ucl.robotran.common.RobotranCommon;
import ucl.robotran.common.RobotranRmiIf;

/**
 * Acts as the main frame, as the listener for every button it creates, and as the
 * RobotranClientFrame passed to its dialogs. Public methods such as goDownload,
 * deleteSelectedDownloadItems, downloadDialogVisibility and uploadThenRun work on the dialog and
 * channel this class holds.
 */
public class RobotranRmiClient extends JFrame implements ActionListener, RobotranClientFrame {

	/**
	 * Holds a message; displayAndExit shows it in a scrollable 10 × 60 area and ends the process
	 * with status 1.
	 */
	private class MyThread extends Thread {
		String msg = null;

		/**
		 * Keeps only the exception's message, which can be null, so the dialog area may then be
		 * empty.
		 */
		MyThread(Exception e) { this(e.getMessage()); }

		MyThread(String msg) {
			this.msg = msg;
		}

		public void displayAndExit() {
			JTextArea errorTextArea = new JTextArea(10, 60);
			errorTextArea.setEditable(false);
			errorTextArea.setText(msg);
			errorTextArea.setLineWrap(true);
			JScrollPane errorScrollPane = new JScrollPane(errorTextArea);
			JOptionPane.showMessageDialog(null, errorScrollPane);
			System.exit(1);
		}

	}

	/**
	 * Static so it can be set through setExitOnLogOut before any instance exists. When false,
	 * logout hides the progress and configuration frames instead of calling System.exit, and
	 * setLookAndFeel returns without changing anything.
	 */
	private static boolean exitOnLogOut = true;

	/**
	 * Null means not connected. connectAction and autoInitRmi look the stub up again only while it
	 * is null, so logout resetting it forces a fresh registry lookup on the next connect.
	 */
	private RobotranRmiIf rmiServer = null;
	/**
	 * Built after each successful lookup with the user name and folders. logout and the finally
	 * block of switchToAuto both check it for null before using it.
	 */
	private RobotranRmiClientImpl communicationChannel = null;

	private static final long serialVersionUID = 200801122201L;

	private static final String WINTITLE = "UCL - PRM Robotran";
	private static final String MSG_ACCOUNT_DISABLED = "Your account is disabled; please, report to Robotran administrator.";
	private static final String MSG_DONE = "done !";
	private static final String MSG_EMPTY_DOWNLOAD = "Your server side download folder is empty : there is nothing to download";
	private static final String MSG_MISSING_CONNECTBUTTON = "There might be a bug : connect button seems to be missing";
	private static final String MSG_MISSING_DOWNLOAD_SELECTION = "You need to select at least one file in order to download";
	private static final String MSG_DOWNLOADDIALOG_TITLE = "List of files to be downloaded";

	/*
	  * SWING declarations
	  */
	private JTextField usernameComponent = null;
	private JPasswordField passwordComponent = null;
	private JTextField serverComponent = null;
	private JTextField portComponent = null;
	private JTextField serviceComponent = null;
	private JTextField gen1Filename = null; // textfield for the first .gen file
	private JTextField gen2Filename = null; // textfield for the second .gen file
	private JFileChooser fc = null; // the file browser, here for the project folder
	private JTextField mbsFilename = null; // textfield for the Robotran mbs file
	private JButton disconnectButton = null;
	private Container containerDeFrame = null;
	private JButton downloadButton = null;
	/**
	 * These label strings are only captions; actionPerformed tells buttons apart by object
	 * identity, not by their text.
	 */
	private String downloadString = "download";
	private JButton connectButton = null;
	private JButton loginButton = null;
	private String loginString = "login";
	private String connectString = "connect";
	private String disconnectString = "disconnect";
	/**
	 * Set by downloadAction. goDownload, deleteSelectedDownloadItems and downloadDialogVisibility
	 * read it, so they need a download dialog to have been opened first.
	 */
	private DownloadElements downloadDialog = null;
	private JPanel connectPane = null;
	/**
	 * Placed under the connect pane only after a successful login, by getToConnectedState or
	 * getToAuthenticatedState.
	 */
	private UploadElements uploadPane = null;
	private Box centralBox = null;
	/**
	 * Hidden until the first uploadThenRun, which adds it to centralBox; its visibility flag is
	 * what keeps it from being added twice.
	 */
	private JPanel streamPane = null;
	/**
	 * As the titled boxes in switchToGraphicalInterface label them, stdInputComponent shows the
	 * server's output text and stdOutputComponent is the input field.
	 */
	private JTextArea stdInputComponent = null;
	private JTextArea stdErrorComponent = null;
	private JTextField stdOutputComponent = null;
	private JTextField projectFolderComponent = null;
	private JButton projectFolderChooserButton = null;

	/*
	  * The authenticated user
	  */
	private String username = null;
	/*
	  * A map for those configuration properties which have been loaded via configuration file and/or command line
	  */
	private Map<String, String> configMap = null;
	/**
	 * Path given with -cf, handed to the configuration frame and returned by getConfigFile; null
	 * when no file was given.
	 */
	private String configFile = null;

	// swing declarations for terminal screen
	private JFrame terminalScreenFrame = null;
	private JButton terminalScreenCloseButton = null;
	/**
	 * Filled by display with a file's text and cleared when the close event is handled.
	 */
	private JTextArea terminalScreen = null;

	// swing declarations for the progress panel, when user switches to auto mode
	private JFrame progressFrame = null;
	/**
	 * Each step writes a dot-padded label here, and addMessageToProgressJTA() then appends ' done
	 * !' to end that line.
	 */
	private JTextArea progressJTA = null;
	/**
	 * Built on first need by getConfigPropertiesUsingGraphic and reused afterwards; logout hides
	 * it when it does not exit.
	 */
	private ConfigJFrame configPane = null;
	/**
	 * Handled like disconnect: it calls logout(0), which by default ends the process.
	 */
	private JButton closeProgressButton = null;

	/**
	  * The class constructor
	  */
	public RobotranRmiClient() {
		// Builds both auxiliary windows before any option is read, so progress messages from start
		// and main have a place to go. The main frame itself stays empty until
		// switchToGraphicalInterface runs.
		super(WINTITLE);
		configMap = new HashMap<String, String>();
		// On a new instance progressFrame is still null, so the window is built here and the else
		// branch does not run.
		if (progressFrame == null) {
			progressJTA = new JTextArea(25, 60);
			progressJTA.setFont(new Font("Monospaced", Font.PLAIN, 12));
			closeProgressButton = new JButton("close");
			closeProgressButton.setVisible(true);
			closeProgressButton.addActionListener(this);
			Box vBox = Box.createVerticalBox();
			JScrollPane scrollpane = new JScrollPane(progressJTA);
			vBox.add(scrollpane);
			vBox.add(Box.createVerticalGlue());
			vBox.add(closeProgressButton);
			progressFrame = new JFrame("Robotran : progress bar");
			// Closing from the title bar does nothing; the close button, which calls logout(0), is
			// the way to close it.
			progressFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			Point location = getLocation();
			// Aims at the main frame's midpoint. The frame has not been sized yet, so its width
			// and height are 0 here and this resolves to the frame's own location.
			progressFrame.setLocation((int)(location.getX() + getWidth() / 2), (int) (location.getY() + getHeight() / 2));
			progressFrame.getContentPane().add(vBox);
			progressFrame.pack();
			// Shown at once, so progress is visible in auto mode as well as in graphic mode.
			progressFrame.setVisible(Boolean.TRUE);
		} else {
			progressJTA.setText("");
		}
		// The display frame is built hidden and only shown by display.
		terminalScreenFrame = new JFrame("Robotran - display");
		terminalScreenFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		terminalScreenCloseButton = new JButton("close");
		terminalScreen = new JTextArea(10, 40);
		Box tmpBox = Box.createHorizontalBox();
		tmpBox.add(terminalScreen);
		terminalScreenFrame.getContentPane().add(tmpBox);
		terminalScreenFrame.setVisible(false);
	}

	/**
	 * Builds the main window in its disconnected state, with the connect pane inside a bordered
	 * vertical box. The download button, upload panel and terminal panel are prepared here but not
	 * added; later state changes insert them into connectPane and centralBox.
	 */
	private void switchToGraphicalInterface() {

		// This size does not last, because pack() at the end sizes the frame to its contents.
		this.setSize(800, 300);
		// Closing the main window ends the JVM directly, without going through logout.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		containerDeFrame = getContentPane();
		containerDeFrame.setLayout(new BorderLayout(10, 20));
		containerDeFrame.setBackground(RobotranCommon.bgColor);

		/**
		 * connectPane
		 */
		fc = new JFileChooser();
		// Files and directories are both selectable so the user can navigate; actionPerformed then
		// rejects a choice that is not a directory.
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// Must run before centralBox is filled, because connectPane is added to it below.
		makeConnectPane();
		downloadButton = new JButton(downloadString);
		downloadButton.addActionListener(this);
		// Built now but added to centralBox only after a login succeeds.
		uploadPane = new UploadElements(this, "Robotran - upload");


		streamPane = new JPanel();
		streamPane.setVisible(false);
		streamPane.setLayout(new BorderLayout(5, 5));
		streamPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
		                                                      "Robotran - terminal"));
		stdInputComponent = new JTextArea(10, 40);
		stdInputComponent.setEditable(false);
		stdInputComponent.setLineWrap(true);
		stdInputComponent.setWrapStyleWord(true);
		stdErrorComponent = new JTextArea(10, 40);
		stdErrorComponent.setForeground(Color.red);
		stdErrorComponent.setEditable(false);
		stdErrorComponent.setLineWrap(true);
		stdErrorComponent.setWrapStyleWord(true);
		stdOutputComponent = new JTextField();
		Box errorBox = Box.createVerticalBox();
		JScrollPane errorScrollPane = new JScrollPane(stdErrorComponent);
		errorBox.add(errorScrollPane);
		errorBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(RobotranCommon.borderLineColor),
		                                                    "error"));
		Box outputBox = Box.createVerticalBox();
		JScrollPane outputScrollPane = new JScrollPane(stdInputComponent);
		outputBox.add(outputScrollPane);
		outputBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(RobotranCommon.borderLineColor),
		                                                     "output"));
		Box inputBox = Box.createVerticalBox();
		JScrollPane inputScrollPane = new JScrollPane(stdOutputComponent);
		inputBox.add(inputScrollPane);
		inputBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(RobotranCommon.borderLineColor),
		                                                    "input"));
		// The rigid area, added with no constraint, takes the CENTER slot of the BorderLayout and
		// spaces the output and error boxes 10 pixels apart.
		streamPane.add(outputBox, BorderLayout.WEST);
		streamPane.add(Box.createRigidArea(new Dimension(10, 0)));
		streamPane.add(errorBox, BorderLayout.EAST);

		centralBox = Box.createVerticalBox();
		centralBox.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE,
		                                                                        Color.darkGray),
		                                        new EmptyBorder(new Insets(10, 10, 10, 10))));

		centralBox.setVisible(true);
		// Spacers of 5 and 20 pixels frame the connect pane vertically inside the bevelled box.
		centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
		centralBox.add(connectPane);
		centralBox.add(Box.createRigidArea(new Dimension(0, 20)));
		containerDeFrame.add(centralBox, BorderLayout.CENTER);


		// pack must follow the last add so the frame is sized to the finished layout.
		pack();
		setVisible(true);
	}

	/**
	  * The panel with all necessary fields
	  */
	private void makeConnectPane() {
		// Lays out label and field pairs, prefilled from configMap so values from the file or
		// command line show up. A missing key gives an empty string rather than null text.
		String str = null;
		// Sixteen cells are filled: six label/field pairs, two spacers, then connect and
		// disconnect. The rest of the 9 by 2 grid stays empty. The login button is placed later,
		// in the connect button's cell, by getToConnectedState(false).
		connectPane = new JPanel(new GridLayout(9, 2, 5, 5));
		JLabel JL = new JLabel("username ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);
		str = (configMap.get("CFG_USERNAME") != null) ? configMap.get("CFG_USERNAME") : "";
		usernameComponent = new JTextField(str);
		connectPane.add(usernameComponent);
		JL = new JLabel("password ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);
		// A password present in configMap is copied into the field, so a value from the file or
		// command line needs no retyping.
		str = (configMap.get("CFG_PASSWORD") != null) ? configMap.get("CFG_PASSWORD") : "";
		passwordComponent = new JPasswordField(str);
		connectPane.add(passwordComponent);
		JL = new JLabel("server ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);
		str = (configMap.get("CFG_SERVER") != null) ? configMap.get("CFG_SERVER") : "";
		serverComponent = new JTextField(str);
		connectPane.add(serverComponent);
		JL = new JLabel("port ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);
		str = (configMap.get("CFG_PORT") != null) ? configMap.get("CFG_PORT") : "";
		portComponent = new JTextField(str);
		connectPane.add(portComponent);
		JL = new JLabel("service ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);
		str = (configMap.get("CFG_SERVICE") != null) ? configMap.get("CFG_SERVICE") : "";
		serviceComponent = new JTextField(str);
		connectPane.add(serviceComponent);

		// The folder field and its choose button share one grid cell through this horizontal box.
		Box projectFolderBox = Box.createHorizontalBox();
		JL = new JLabel("project folder ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);
		str = (configMap.get("CFG_PROJECT_FOLDER") != null) ? configMap.get("CFG_PROJECT_FOLDER") : "";
		projectFolderComponent = new JTextField(str);
		projectFolderChooserButton = new JButton("choose");
		projectFolderChooserButton.addActionListener(this);
		projectFolderBox.add(projectFolderComponent);
		projectFolderBox.add(projectFolderChooserButton);
		connectPane.add(projectFolderBox);

		// Two spacers fill one row so connect and disconnect sit together on the next row, with
		// connect in the left column.
		connectPane.add(Box.createRigidArea(new Dimension(5, 5)));
		connectPane.add(Box.createRigidArea(new Dimension(5, 5)));
		connectButton = new JButton(connectString);
		connectButton.addActionListener(this);
		connectPane.add(connectButton);
		disconnectButton = new JButton(disconnectString);
		disconnectButton.addActionListener(this);
		connectPane.add(disconnectButton);
		loginButton = new JButton(loginString);
		loginButton.addActionListener(this);
		connectPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(RobotranCommon.borderLineColor),
		                                                       "Connect"));
	}

	/**
	 * Variant with eight grid rows and no project folder row. It passes configMap values, possibly
	 * null, straight to the text field constructors and leaves the password field empty.
	 */
	private void makeConnectPaneX() {
		connectPane = new JPanel(new GridLayout(8, 2, 5, 5));
		JLabel JL = new JLabel("username ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);

		usernameComponent = new JTextField(configMap.get("CFG_USERNAME"));
		connectPane.add(usernameComponent);
		JL = new JLabel("password ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);

		// 32 is a column width, not an initial text; the field starts empty.
		passwordComponent = new JPasswordField(32);
		connectPane.add(passwordComponent);
		JL = new JLabel("server ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);

		serverComponent = new JTextField(configMap.get("CFG_SERVER"));
		connectPane.add(serverComponent);
		JL = new JLabel("port ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);

		portComponent = new JTextField(configMap.get("CFG_PORT"));
		connectPane.add(portComponent);
		JL = new JLabel("service ");
		JL.setHorizontalAlignment(SwingConstants.RIGHT);
		connectPane.add(JL);

		serviceComponent = new JTextField(configMap.get("CFG_SERVICE"));
		connectPane.add(serviceComponent);

		connectPane.add(Box.createRigidArea(new Dimension(5, 5)));
		connectPane.add(Box.createRigidArea(new Dimension(5, 5)));
		connectButton = new JButton(connectString);
		connectButton.addActionListener(this);
		connectPane.add(connectButton);
		disconnectButton = new JButton(disconnectString);
		disconnectButton.addActionListener(this);
		connectPane.add(disconnectButton);
		loginButton = new JButton(loginString);
		loginButton.addActionListener(this);
		connectPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(RobotranCommon.borderLineColor),
		                                                       "Connect"));
	}

	/**
	 * Dispatches on the event's source object. Connect and download return at once. Disconnect and
	 * the progress close button do not return after logout(0), which matters only when
	 * exitOnLogOut is false; they then fall to the chooser and terminal checks, which do not
	 * match.
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == connectButton) {
			connectAction();
			return;
		}
		if (obj == disconnectButton) {
			logout(0);
		}
		if (obj == downloadButton) {
			System.out.flush();
			downloadAction();
			return;
		}
		if (obj == closeProgressButton) {
			logout(0);
		}
		if (obj == projectFolderChooserButton) {
			// getSelectedFile is read before the result is tested; only an APPROVE_OPTION result
			// uses it.
			int returnVal = fc.showOpenDialog(this);
			File file = fc.getSelectedFile();
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					if ( file.isDirectory()) {
						// getCanonicalPath resolves relative parts and links and can throw
						// IOException, which goes to failure and so to logout.
						projectFolderComponent.setText(file.getCanonicalPath());
						projectFolderComponent.repaint();
					} else {
						warning(file.getCanonicalPath() + " isn't a directory");
					}
				} catch (IOException ioe) {
					failure(ioe);
				}
			}
		} else if (obj == terminalScreenCloseButton) {
			// Clearing the text before hiding means the next display starts empty.
			terminalScreen.setText("");
			terminalScreenFrame.setVisible(false);
		}

	}

	/**
	  * This method initializes system properties, necessary when connecting to the RMI server using ssl;
	  * it must be invoked before looking up the registry.
	  */
	public void customizeJSSE() {
		// System.setProperty throws a NullPointerException for a null value, so the trust store
		// file, type and provider keys must all be present in configMap. Only the password is
		// guarded by containsKey.
		System.setProperty("javax.net.ssl.trustStore", configMap.get("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE"));
		if (configMap.containsKey("CFG_SSL_TRUSTSTORE_PASSWORD"))
			System.setProperty("javax.net.ssl.trustStorePassword", configMap.get("CFG_SSL_TRUSTSTORE_PASSWORD"));
		System.setProperty("javax.net.ssl.trustStoreType", configMap.get("CFG_SSL_TRUSTSTORE_TYPE"));
		System.setProperty("javax.net.ssl.trustStoreProvider", configMap.get("CFG_SSL_TRUSTSTORE_PROVIDER"));
	}

	/**
	 * Validates the fields, looks up the server stub once, checks the credentials through a new
	 * channel and switches the window to its connected state. Field problems and wrong credentials
	 * only warn and return, leaving the user free to retry. Other errors go through failure, which
	 * logs out.
	 */
	private void connectAction() {

		// Used here only to validate server, port and service; getRmiUrl has already shown its
		// warning when it returns null.
		String str = getRmiUrl();
		if (str == null) return;

		// still here, so we have -at least- a non-null and non-empty url
		String usernameValue = require(usernameComponent.getText());
		if (usernameValue == null) {
			warning("'username' is required");
			return;
		}
		// getPassword gives a char array; require turns it into a trimmed string, so a password
		// made only of spaces counts as absent.
		String passwordValue = require(passwordComponent.getPassword());
		if (passwordValue == null) {
			warning("'password' is required");
			return;
		}
		try {

			// The lookup is skipped when a stub remains from an earlier attempt, for example after
			// a wrong-password warning.
			if (rmiServer == null ) {
				// Must run before the SSL socket factory opens its first connection, so that the
				// trust store properties are in effect.
				customizeJSSE();
				File tmpfile = null;
				try {
					// A temporary file is created before the lookup and checked for content after
					// it. Any text in it is shown through failure(File), and the finally block
					// deletes it in every case.
					tmpfile = File.createTempFile("certLog", ".txt");
					// The server, port and service are those shown in the pane, which getRmiUrl
					// has checked.
					Registry registry = LocateRegistry.getRegistry(serverComponent.getText().trim(),
					                                               new Scanner(portComponent.getText()).nextInt(),
					                                               new SslRMIClientSocketFactory());
					// A NotBoundException for an unknown service name, or a ClassCastException,
					// lands in the catch below.
					rmiServer = (RobotranRmiIf) registry.lookup(serviceComponent.getText().trim());
					if (tmpfile != null && tmpfile.length() > 0) {
						// something was written to the certificate log
						failure(tmpfile);
					}
				} catch (Exception e2) {
					// Only the message is shown; failure(String) then logs out with status 1.
					failure(e2.getMessage());
					return;
				} finally {
					if (tmpfile != null) tmpfile.delete();
				}
			}


			// The name typed in the field is kept as the authenticated user, and downloads go to
			// the project folder shown in the pane.
			username = usernameValue;
			// The admin upload folder comes only from configMap; the window has no field for it.
			communicationChannel = new RobotranRmiClientImpl(rmiServer, usernameValue,
			                                                 projectFolderComponent.getText().trim(),
			                                                 configMap.get("CFG_ADMIN_UPLOAD_FOLDER"));

			// everything's ready; make some checks and then go to switch to connected state
			int eligibility = communicationChannel.isElligible(username, passwordValue);
			// Any code other than OK stops here. Bad credentials only warns and keeps the stub for
			// a retry; the other known codes, and any unknown code, go to failure and so log out.
			if (eligibility != RobotranCommon.RET_ELLIGIBLE_OK) {
				if(eligibility == RobotranCommon.RET_DISABLED) {
					failure(MSG_ACCOUNT_DISABLED);
				} else if (eligibility == RobotranCommon.RET_UNKNOWN_USER) {
					failure("invalid account.");
				} else if(eligibility == RobotranCommon.RET_BAD_CREDENTIALS) {
					warning("wrong username/password; re-enter and then click 'login' ");
					return;
				} else if(eligibility == RobotranCommon.RET_VALIDITY_EXPIRED) {
					failure("the account has expired");
					return;
				} else {
					failure("couldn't initailize session; report to developper or system administrator ");
				}
				return;
			}
			// TRUE puts the download button in the connect button's cell and adds the upload
			// panel; FALSE would place the login button there instead.
			getToConnectedState(Boolean.TRUE);
		} catch (RemoteException ex) {
			// The three catches build the same text; getThrowableCause shows the wrapped cause
			// when there is one.
			failure("No communication channel set :\n" + getThrowableCause(ex));
			return;
		} catch (IOException ex) {
			failure("No communication channel set :\n" + getThrowableCause(ex));
			return;
		} catch (Exception ex) {
			failure("No communication channel set :\n" + getThrowableCause(ex));
			return;
		}

		// Reached only once the connected state is set, since every error path above returns.
		communicationChannel.connect();
		try {
			// The list fetched here is not kept; a RemoteException logs out through failure.
			communicationChannel.getDownloadableFileNames(communicationChannel.getUsername());
		} catch(RemoteException re) {
			failure(re);
		}
	}

	/**
	 * Prefers the direct cause's toString, which includes its class name, and falls back to the
	 * throwable's own message, which can be null. Only one level of cause is unwrapped.
	 */
	private String getThrowableCause(Throwable t) {
		return (t.getCause() != null) ? t.getCause().toString() : t.getMessage();
	}

	/**
	 * Asks the server for this user's downloadable names and opens a selection dialog with them. A
	 * null or empty list only warns. The download button stays disabled until
	 * downloadDialogVisibility turns it back on.
	 */
	private void downloadAction() {
		try {
			String[] downloadableFileNames = communicationChannel.getDownloadableFileNames(communicationChannel.getUsername());
			if (downloadableFileNames == null || downloadableFileNames.length <= 0) {
				warning(MSG_EMPTY_DOWNLOAD);
				return;
			}
			System.out.flush();
			// Storing the dialog in the field is what lets goDownload and
			// deleteSelectedDownloadItems read its selection later.
			downloadDialog = new DownloadElements(this, MSG_DOWNLOADDIALOG_TITLE, downloadableFileNames);
			downloadButton.setEnabled(false);
		} catch(RemoteException e) {
			warning(e);
			return;
		}
	}

	/**
	 * Null and blank values both give null, and anything else is returned trimmed; for example '
	 * bob ' gives 'bob' and '   ' gives null.
	 */
	private String require(String str) {
		if (str == null) str = "";
		str = str.trim();
		return ( (str.equals("")) ? null : str);
	}

	/**
	 * A null or empty array gives null at once; otherwise the chars become a String and go through
	 * the same trim and blank check.
	 */
	private String require(char[] buf) {
		String str = (buf == null || buf.length == 0) ? null : new String(buf);
		if (str == null) return null;
		return require(str);
	}

	/**
	 * Locks the server, port and service fields and puts either the download button or the login
	 * button in place of the connect button. The index is found by scanning connectPane's children
	 * by identity, so the replacement keeps the connect button's grid position.
	 */
	private void getToConnectedState(Boolean showUploadButton) {
		serverComponent.setEnabled(false);
		portComponent.setEnabled(false);
		serviceComponent.setEnabled(false);
		int idx = -1;
		int nc = connectPane.getComponentCount();
		for (int i = 0; i < nc; i++) {
			if (connectPane.getComponent(i) == connectButton) {
				idx = i;
				break;
			}
		}

		// failure logs out, so by default the process ends here. With exitOnLogOut false the code
		// goes on, and Container.add with index -1 appends at the end.
		if (idx == -1) {
			failure(MSG_MISSING_CONNECTBUTTON);
		}
		// Removing first frees the slot; Container.add with an index then inserts the replacement
		// at that same position.
		connectPane.remove(connectButton);

		if (showUploadButton) {
			connectPane.add(downloadButton, idx);
			usernameComponent.setEnabled(false);
			passwordComponent.setEnabled(false);
			centralBox.add(uploadPane);
			centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
			// revalidate queues a layout pass for a valid container, while an invalid one is laid
			// out at once with validate, before pack resizes the frame.
			if (centralBox.isValid()) centralBox.revalidate();
			else centralBox.validate();
			this.pack();
		} else {
			// The login button is inserted only when the connect button was actually found.
			if (idx != -1) connectPane.add(loginButton, idx);
		}
		// Removing a component that is no longer a child has no effect.
		connectPane.remove(connectButton);
		connectPane.revalidate();
	}

	/**
	 * Second step of the login-button flow: it puts the download button in the login button's cell
	 * and shows the upload panel. When the login button is not in the pane, it only revalidates.
	 */
	private void getToAuthenticatedState() {
		int idx = -1;
		int nc = connectPane.getComponentCount();
		for (int i = 0; i < nc; i++) {
			if (connectPane.getComponent(i) == loginButton) {
				idx = i;
				break;
			}
		}
		if (idx != -1) {
			connectPane.remove(loginButton);
			connectPane.add(downloadButton, idx);
			usernameComponent.setEnabled(false);
			passwordComponent.setEnabled(false);
			centralBox.add(uploadPane);
			centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
			if (centralBox.isValid()) centralBox.revalidate();
			else centralBox.validate();
			this.pack();
		}
		connectPane.revalidate();
	}

	/**
	 * Shows the terminal panel on first use and clears its three text components. It then asks the
	 * channel to upload and run the given files and appends the server's captured output and error
	 * streams. Errors only warn, so the session stays open.
	 */
	public void uploadThenRun(String[] filePaths) {
		try {

			// The visibility flag doubles as an "already added" marker, so the spacers and the
			// panel are added to centralBox only once.
			if (!streamPane.isVisible()) {
				streamPane.setVisible(Boolean.TRUE);
				centralBox.add(Box.createRigidArea(new Dimension(0, 10)));
				centralBox.add(streamPane);
				centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
				centralBox.revalidate();
				pack();
			}
			stdInputComponent.setText("");
			stdOutputComponent.setText("");
			stdErrorComponent.setText("");

			communicationChannel.uploadThenRun(filePaths);

			byte[] buf;
			// Each buffer is decoded with the platform default charset; a null buffer means there
			// is nothing to show.
			buf = communicationChannel.getStdInput(communicationChannel.getUsername());
			if (buf != null) {
				String str = new String(buf);
				stdInputComponent.append(str);
			}
			buf = communicationChannel.getStdError(communicationChannel.getUsername());
			if (buf != null) {
				String str = new String(buf);
				stdErrorComponent.append(str);
			}
			// The message appears even when both buffers were empty.
			warning(MSG_DONE);
		} catch(RemoteException e) {
			warning(e);
		} catch(IOException e) {
			warning(e);
		}
	}

	private String getRmiUrl() {
		// check server
		String serverStr = serverComponent.getText();
		if (serverStr == null) serverStr = "";
		serverStr = serverStr.trim();
		if (serverStr == null || serverStr.equals("")) {
			warning("please provide a server");
			return null;
		}
		// check port
		String portStr = portComponent.getText();
		if (portStr == null) portStr = "";
		portStr = portStr.trim();

		if (portStr == null || portStr.equals("")) {
			warning("please provide a port");
			return null;
		}
		// hasNextInt looks only at the first whitespace-separated token, so '80 extra' passes as
		// 80. A first token that is not a number, or is out of int range, is rejected.
		Scanner s = new Scanner(portStr);
		if (!s.hasNextInt()) {
			warning("port must be an integer; ask you system administrator");
			return null;
		}
		int p = s.nextInt();
		portStr = Integer.toString(p);
		String serviceStr = serviceComponent.getText();
		if (serviceStr == null) serviceStr = "";
		serviceStr = serviceStr.trim();
		if (serviceStr == null || serviceStr.equals("")) {
			warning("please provide a service");
			return null;
		}
		return "rmi://" + serverStr + ":" + portStr + "/" + serviceStr;
	}
	/**
	 * Disposes the dialog whatever the argument and sets the download button to the opposite of
	 * the flag: TRUE disables it, FALSE enables it. downloadDialog must already exist.
	 */
	public void downloadDialogVisibility(Boolean visibility) {
		downloadDialog.dispose();
		downloadButton.setEnabled( (visibility) ? false : true);
	}


	/**
	 * Sends the selected names to the server for removal from this user's download folder. An
	 * empty selection only warns; a remote or I/O error logs out through failure.
	 */
	public void deleteSelectedDownloadItems() {
		String[] items = downloadDialog.getSelectedItems();
		if (items == null || items.length == 0) {
			warning(MSG_MISSING_DOWNLOAD_SELECTION);
			return;
		}
		try {
			communicationChannel.cleanServerDownloadFolder(
			        communicationChannel.getUsername(), items);
		} catch(RemoteException e) {
			failure(e);
		} catch(IOException e) {
			failure(e);
		}
	}

	/**
	 * Empties the server-side folder first and the local one second. A server error goes to
	 * failure, which by default exits before the local side is touched.
	 */
	private void cleanUploadFolderBothSides() {
		cleanUploadFolder();
		cleanUploadFolderClientSide();
	}

	/**
	  * Deletes the plain files of the client-side upload folder; sub-folders are kept.
	  */
	public void cleanUploadFolderClientSide() {
		// CFG_UPLOAD_FOLDER must be present, since new File(null) throws NullPointerException.
		// listFiles returns null when the directory cannot be read, which the next check covers.
		File uploadDirectory = new File(configMap.get("CFG_UPLOAD_FOLDER"));
		if (!uploadDirectory.isDirectory()) return;
		File[] files = uploadDirectory.listFiles();
		if (files == null || files.length == 0) return;
		for (File file :files) {
			// The result of delete is ignored, so a file that cannot be removed stays without any
			// message.
			if (!file.isDirectory()) file.delete();
		}
	}

	/**
	 * Asks the server to empty this user's upload folder; any error logs out through failure.
	 */
	public void cleanUploadFolder() {
		try {
			communicationChannel.cleanUploadFolder(communicationChannel.getUsername());
		} catch (RemoteException e) {
			failure(e);
		} catch (IOException e) {
			failure(e);
		}
	}

	/**
	 * Downloads the selected names into the channel's download directory and reports that path.
	 * This method does not close the dialog, and a remote error logs out.
	 */
	public void goDownload() {
		String[] items = downloadDialog.getSelectedItems();
		if (items == null || items.length == 0) {
			warning(MSG_MISSING_DOWNLOAD_SELECTION);
			return;
		}
		try {
			communicationChannel.goDownload(communicationChannel.getUsername(),
			                                items);
			warning("file(s) downloaded into " + communicationChannel.getDownloadDir());
		} catch (RemoteException e) {
			failure(e);
		}
	}

	/**
	 * Checks each required value in turn and calls failure at the first problem. Because failure
	 * logs out, by default the first bad value ends the process and the later checks never run.
	 */
	public void assertRequirements() {

		String str = usernameComponent.getText();
		if (str == null || str.trim().equals(""))
			failure("bad username");
		// getPassword returns an array, possibly empty, which the next check turns into a string
		// and trims.
		if (passwordComponent.getPassword() == null )
			failure("password is required");
		if (new String(passwordComponent.getPassword()).trim().equals(""))
			failure("password is required");

		str = serverComponent.getText();
		if (str == null || str.trim().equals(""))
			failure("server is required");

		str = serviceComponent.getText();
		if (str == null || str.trim().equals(""))
			failure("service is required");

		str = mbsFilename.getText();
		if (str == null || str.trim().equals(""))
			failure("mbs file is required");
		File dataFile = null;
		try {
			// A file that does not exist is reported by its canonical path, resolved against the
			// working directory.
			dataFile = new File(str.trim());
			if (!dataFile.exists()) {
				failure("file " + dataFile.getCanonicalPath() + " not found");
			}
		} catch (IOException ioe) {
			failure(ioe);
		}

		str = gen1Filename.getText();
		if (str == null || str.trim().equals(""))
			failure("gen1 file is required");
		try {
			dataFile = new File(str.trim());
			if (!dataFile.exists()) {
				failure("file " + dataFile.getCanonicalPath() + " not found");
			}
		} catch (IOException ioe) {
			failure(ioe);
		}

		str = gen2Filename.getText();
		if (str == null || str.trim().equals(""))
			failure("gen2 file is required");
		try {
			dataFile = new File(str.trim());
			if (!dataFile.exists()) {
				failure("file " + dataFile.getCanonicalPath() + " not found");
			}
		} catch (IOException ioe) {
			failure(ioe);
		}
	}

	/**
	 * Shows the error with a yes/no offer to see the user's privileges. Answer 1 is NO and logs
	 * out with status 1. YES, or closing the dialog (-1), downloads and shows the access list, and
	 * the method then ends with logout(0).
	 */
	private void failure(Exception e) {
		String msg = getThrowableCause(e);

		// invite user to visualize his privileges
		int n = JOptionPane.showOptionDialog(this,
		                                     msg + "\n\nSee access privileges ?", "Robotran - UCL PRM",
		                                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
		                                     null, null, null);
		if ( n == 1) logout(1);
		try {
			// Needs a live channel. When the channel is null, the NullPointerException falls into
			// the generic catch and only its message is shown.
			JOptionPane.showMessageDialog(null,
			                              communicationChannel.downloadAcl(configMap.get("CFG_USERNAME")).getPrintableProperties(),
			                              "Robotran - UCL PRM - " + getConfigMap().get("CFG_USERNAME") + " : privileges",
			                              JOptionPane.INFORMATION_MESSAGE);
		} catch(ClassNotFoundException e1) {
			msg = e1.getMessage();
			JOptionPane.showMessageDialog(null, msg);
		} catch(IOException e1) {
			msg = e1.getMessage();
			JOptionPane.showMessageDialog(null, msg);
		} catch(Exception e1) {
			msg = e1.getMessage();
			JOptionPane.showMessageDialog(null, msg);
		}
		// Reached after either dialog, so by default the process ends here with status 0.
		logout(0);
	}

	/**
	 * Shows the text in a scrollable 10 by 60 area, then logs out with status 1. Code after a call
	 * to this runs only when exitOnLogOut is false.
	 */
	private void failure(String msg) {

		JTextArea errorTextArea = new JTextArea(10, 60);
		errorTextArea.setEditable(false);
		errorTextArea.setText(msg);
		errorTextArea.setLineWrap(true);
		JScrollPane errorScrollPane = new JScrollPane(errorTextArea);
		JOptionPane.showMessageDialog(null, errorScrollPane);
		logout(1);
	}

	/**
	 * Reads the whole file into one buffer sized by its length and reports the text through
	 * failure(String). An empty or absent file returns with no dialog. A read error is swallowed,
	 * and the file is deleted before the dialog and again in finally.
	 */
	private void failure(File confile) {
		if (confile == null || confile.length() <= 0) return;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(confile.getCanonicalPath()));
			byte[] buf = new byte[(int) confile.length()];
			bis.read(buf);
			String str = new String(buf);
			confile.delete();
			bis.close();
			failure(str);
		} catch(IOException ioe) {
		} finally {
			confile.delete();
		}
	}

	/**
	 * Same dialog as failure(String) but without logout: the modal dialog closes and the session
	 * goes on.
	 */
	private void warning(Exception e) {
		JTextArea errorTextArea = new JTextArea(10, 60);
		errorTextArea.setEditable(false);
		errorTextArea.setText(e.getMessage());
		errorTextArea.setLineWrap(true);
		JScrollPane errorScrollPane = new JScrollPane(errorTextArea);

		JOptionPane.showMessageDialog(null, errorScrollPane);
	}

	/**
	 * Same 10 by 60 scrolling area as failure(String) with no logout, so each caller decides
	 * whether to return.
	 */
	private void warning(String msg) {

		JTextArea errorTextArea = new JTextArea(10, 60);
		errorTextArea.setEditable(false);
		errorTextArea.setText(msg);
		errorTextArea.setLineWrap(true);
		JScrollPane errorScrollPane = new JScrollPane(errorTextArea);

		JOptionPane.showMessageDialog(null, errorScrollPane);
	}


	/**
	  * Releases the server-side token, unexports the stub and then either exits or hides the frames.
	  */
	void logout(int exitcode) {
		// Both exceptions are ignored so logout still goes on to clear the stub and then exit or
		// hide the windows.
		try {
			if (communicationChannel != null) {
				// release the server-side token
				communicationChannel.releaseToken(null);
				UnicastRemoteObject.unexportObject(rmiServer, true);
			}
		} catch(NoSuchObjectException nsoe) {
		} catch (RemoteException re) {
		}
		// Clearing the stub makes the next connectAction or autoInitRmi look it up again;
		// communicationChannel is left as it is.
		rmiServer = null;
		System.gc();
		// With the default true, the process ends here with the given code. Otherwise only the
		// progress and configuration frames are hidden and the main frame stays.
		if (exitOnLogOut) {
			System.runFinalization();
			System.exit(exitcode);
		} else {
			progressFrame.setVisible(false);
			if (configPane != null) configPane.setVisible(false);
		}
	}

	/**
	 * Loads a whole file into the terminal window and shows it. Any failure is rethrown as a
	 * RemoteException naming the file, and the stream is closed in the finally block.
	 */
	private void display(String filename) throws IOException {
		File confile = new File(filename);
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(confile.getCanonicalPath()));
			byte[] buf = new byte[(int) confile.length()];
			bis.read(buf);
			terminalScreen.setText("");
			terminalScreen.append(new String(buf));
			terminalScreenFrame.repaint();
			terminalScreenFrame.setVisible(true);
		} catch(Exception fnfe) {
			throw new RemoteException("Problem while uploading file " +
			                          confile.getCanonicalPath() + " : " + getThrowableCause(fnfe));
		} finally {
			if (bis != null) try { bis.close(); } catch(IOException ioe) {}
		}
	}


	/**
	 * Pads a step label with dots so the ' done !' markers line up. For example 'acquiring token'
	 * has 15 characters and gets 25 dots after a space; a label of 40 characters or more gets
	 * none. A "\n" message is appended as is, to end a header line.
	 */
	public void addMessageToProgressJTA(String msg) {
		String str = "";
		if (!msg.equals("\n")) {
			int n = msg.length();
			for (int i = n; i < 40; i++) str += ".";
			progressJTA.append(msg + " " + str);
		} else {
			progressJTA.append(msg);
		}
		progressJTA.repaint();
	}

	/**
	 * Closes the current step line, so the next label starts on a fresh line.
	 */
	public void addMessageToProgressJTA() {
		progressJTA.append(" done !\n");
		progressJTA.repaint();
	}

	/**
	  * Runs the whole cycle without user interaction : upload, generation on the server, then download
	  * of the result files.
	  */
	public void switchToAuto() throws RemoteException, ClassNotFoundException, IOException, Exception {
		try {
			// autoInitRmi reports its own errors through failure and throws nothing checked.
			autoInitRmi();
			// A failure there has logged out, which resets rmiServer: nothing more is run.
			if (rmiServer == null) return;
			addMessageToProgressJTA("populate upload folder");
			// Both upload folders are emptied before the model file and .gen files are written, so
			// plain files from an earlier run are not uploaded again.
			cleanUploadFolderBothSides();
			populateUploadDir();
			addMessageToProgressJTA();

			// tries to get a token
			int count = 0;
			boolean gotToken;
			addMessageToProgressJTA("acquiring token");
			// Polls up to SYS_SLEEP_COUNTER extra times, sleeping SYS_SLEEP_TIME between tries, so
			// there are at most SYS_SLEEP_COUNTER + 1 calls. The assignment inside the condition
			// keeps the last answer for the check below.
			while (!(gotToken = communicationChannel.getToken(null)) && count < RobotranCommon.SYS_SLEEP_COUNTER) { Thread.sleep(RobotranCommon.SYS_SLEEP_TIME); count++; }
			// failure logs out, which by default exits before the return.
			if (!gotToken) { failure("Failing to get a token in 60miliseconds time"); return; }
			addMessageToProgressJTA();

			addMessageToProgressJTA("pre-run housekeeping");
			// Each remote step is framed by a label and its ' done !' marker, so the last unmarked
			// line shows where a run stopped.
			communicationChannel.preRunHousekeeping(null);
			addMessageToProgressJTA();

			addMessageToProgressJTA("uploading");
			communicationChannel.autoUpload(configMap.get("CFG_UPLOAD_FOLDER"));
			addMessageToProgressJTA();

			addMessageToProgressJTA("setting MBS file");
			// The server receives the model file's bare name, matching the copy that
			// populateUploadDir placed in the upload folder.
			communicationChannel.setMbsFile(null, new File(configMap.get("CFG_XML_FILE")).getName());
			addMessageToProgressJTA();

			addMessageToProgressJTA("running robotran");
			communicationChannel.autoRun();
			addMessageToProgressJTA();

			addMessageToProgressJTA("downloading result files");
			// Results go to the project folder; printMsg then prints on the console where to look
			// for them.
			communicationChannel.autoDownload(configMap.get("CFG_PROJECT_FOLDER"));
			addMessageToProgressJTA();
			printMsg("done");

		} catch (RemoteException e) { failure(e); return;
		} catch (IOException e) { failure(e); return;
		} catch (Exception e) { failure(e); return;
		} finally {
			// The token is released here whether the run succeeds or not. logout, reached from
			// failure, also releases it before exiting. There is no channel when the lookup failed.
			if (communicationChannel != null) communicationChannel.releaseToken(null);
		}
	}

	/**
	 * Prints a console banner for the keys "done" and "downloadAcl"; any other string prints
	 * nothing.
	 */
	private void printMsg(String str) {
		if (str.equals("done")) {
			System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
			System.out.println("Check folder '" + configMap.get("CFG_PROJECT_FOLDER") + "/" + RobotranCommon.SYMBOLIC_DIR_NAME +
			                   "' for any result files");
			System.out.println("Run time errors, if any,  are in file 'stderr.txt' in the same folder");
			System.out.println("Run time output messages, if any, are in file 'stdout.txt' in the same folder");
			System.out.println("\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");
		} else if (str.equals("downloadAcl")) {
			System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
			System.out.println("Your ACLs can be found in file '" + configMap.get("CFG_PROJECT_FOLDER") + "/" + RobotranCommon.SYMBOLIC_DIR_NAME + " " +
			                   RobotranCommon.STD_ACL_NAME + "' for any result files");
			System.out.println("\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");

		}
	}

	/**
	 * Follows the same steps as connectAction but reads everything from configMap. It looks up the
	 * stub if needed, builds the channel with the configured user and folders, and checks
	 * eligibility. Every problem goes to failure.
	 */
	private void autoInitRmi() {
		addMessageToProgressJTA("initializing RMI");
		addMessageToProgressJTA("\n");
		try {
			if (rmiServer == null ) {
				addMessageToProgressJTA("  setting up rmi communication channel");
				customizeJSSE();
				Registry registry = LocateRegistry.getRegistry(configMap.get("CFG_SERVER"),
				                                               Integer.parseInt(configMap.get("CFG_PORT")), new SslRMIClientSocketFactory());
				rmiServer = (RobotranRmiIf) registry.lookup(configMap.get("CFG_SERVICE"));
				addMessageToProgressJTA();
			}
			addMessageToProgressJTA("  instanciating ClientCommunication");
			communicationChannel = new RobotranRmiClientImpl(rmiServer,
			                                                 configMap.get("CFG_USERNAME"),
			                                                 configMap.get("CFG_PROJECT_FOLDER"),
			                                                 configMap.get("CFG_ADMIN_UPLOAD_FOLDER"));
			addMessageToProgressJTA();
			addMessageToProgressJTA("  checking elligibility");
			// The user name is passed as null here, while connectAction passes the typed name; the
			// channel got CFG_USERNAME in its constructor.
			int eligibility = communicationChannel.isElligible(null, configMap.get("CFG_PASSWORD"));
			if (eligibility != RobotranCommon.RET_ELLIGIBLE_OK) {
				// Every non-OK code, bad credentials included, goes to failure, because in this
				// mode there is no window in which to retype the password.
				if(eligibility == RobotranCommon.RET_DISABLED) {
					failure(MSG_ACCOUNT_DISABLED);
				} else if (eligibility == RobotranCommon.RET_UNKNOWN_USER) {
					failure("invalid account.");
				} else if(eligibility == RobotranCommon.RET_BAD_CREDENTIALS) {
					failure("wrong username/password; re-enter and then click 'login' ");
				} else if(eligibility == RobotranCommon.RET_VALIDITY_EXPIRED) {
					failure("the account has expired");
				} else {
					failure("couldn't initailize session; report to developper or system administrator ");
				}
			}
			addMessageToProgressJTA();
			addMessageToProgressJTA("RMI initialization");
			addMessageToProgressJTA();
		} catch (NotBoundException e) { e.printStackTrace(); failure("Cannot open a communication channel using url '' : \n" + getThrowableCause(e));
		} catch (RemoteException e) { e.printStackTrace(); failure("No communication channel set :\n" + getThrowableCause(e));
		} catch (IOException ex) { ex.printStackTrace(); failure("No communication channel set :\n" + getThrowableCause(ex));
		}

	}



	public String getConfigFile() {
		return configFile;
	}

	/**
	 * Builds a fresh option set on each call. OptionBuilder keeps its settings in static state
	 * that create() consumes and resets, so each group of calls must end with create before the
	 * next group starts.
	 */
	public Options getCmdLineOptions() {
		// -h and -fs are flags; every other option takes one argument.
		Option optionH = new Option("h", "help", false, "Print help for this application");
		Option optionA = new Option("fs", "full-symbolic", false, "generate code with all symbols");

		OptionBuilder.withArgName("letter");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("interface mode - graphic | auto");
		OptionBuilder.withLongOpt("mode");
		Option optionMD = OptionBuilder.create("md");

		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("configration file");
		OptionBuilder.withLongOpt("config-file");
		Option optionC = OptionBuilder.create("cf");

		OptionBuilder.withArgName("account name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("user name");
		OptionBuilder.withLongOpt("username");
		Option optionUN = OptionBuilder.create("un");

		OptionBuilder.withArgName("ip address or dns name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("robotran server");
		OptionBuilder.withLongOpt("server");
		Option optionIP = OptionBuilder.create("ip");

		OptionBuilder.withArgName("number");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("connection port");
		OptionBuilder.withLongOpt("port");
		Option optionPT = OptionBuilder.create("pt");

		OptionBuilder.withArgName("service name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("service");
		OptionBuilder.withLongOpt("service");
		Option optionSV = OptionBuilder.create("sv");

		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("folder that contains files that must be uploaded to the server");
		OptionBuilder.withLongOpt("upload-folder");
		Option optionUF = OptionBuilder.create("uf");

		OptionBuilder.withArgName("language");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("allowed language; one of C, java, matlab");
		OptionBuilder.withLongOpt("language");
		Option optionLG = OptionBuilder.create("lg");

		OptionBuilder.withArgName("function");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("list of functions");
		OptionBuilder.withLongOpt("function");
		Option optionFT = OptionBuilder.create("ft");


		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("project folder");
		OptionBuilder.withLongOpt("project-folder");
		Option optionPF = OptionBuilder.create("pf");

		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("template folder");
		OptionBuilder.withLongOpt("template-folder");
		Option optionTF = OptionBuilder.create("tf");

		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withValueSeparator(',');
		OptionBuilder.withDescription("mbs file in xml format");
		OptionBuilder.withLongOpt("xml-file");
		Option optionXM = OptionBuilder.create("xm");


		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withValueSeparator(',');
		OptionBuilder.withDescription("absolute path name of the ssl trust store file");
		OptionBuilder.withLongOpt("ssl-truststore");
		Option optionTS = OptionBuilder.create("ts");

		OptionBuilder.withArgName("strustore password");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ssl trust store password");
		OptionBuilder.withLongOpt("strustore-password");
		Option optionTSP = OptionBuilder.create("tsp");

		OptionBuilder.withArgName("strustore type");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ssl trust store type");
		OptionBuilder.withLongOpt("strustore-type");
		Option optionTST = OptionBuilder.create("tst");

		OptionBuilder.withArgName("strustore provider");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ssl trust store provider");
		OptionBuilder.withLongOpt("strustore-provider");
		Option optionTSV = OptionBuilder.create("tsv");

		// Each of the eighteen options registered here is read by parseCmdLineArgs.
		Options options = new Options();
		options.addOption(optionH);
		options.addOption(optionA);
		options.addOption(optionMD);
		options.addOption(optionC);
		options.addOption(optionUN);
		options.addOption(optionIP);
		options.addOption(optionPT);
		options.addOption(optionSV);
		options.addOption(optionUF);
		options.addOption(optionLG);
		options.addOption(optionFT);
		options.addOption(optionPF);
		options.addOption(optionTF);
		options.addOption(optionXM);
		options.addOption(optionTS);
		options.addOption(optionTSP);
		options.addOption(optionTST);
		options.addOption(optionTSV);
		return options;
	}

	/**
	 * Copies into configMap only the listed keys whose value is not blank, keeping the raw
	 * untrimmed value. Keys not in the list are ignored, and an existing entry is replaced only by
	 * a non-blank value from the file.
	 */
	public void loadConfigFile(String configFile) {
		Properties prop = new Properties();
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(configFile));
			prop.load(bis);
			// CFG_ADMIN_UPLOAD_FOLDER, which both channel constructors read, is not among these
			// keys, so this method never sets it.
			String[] strArray = {
			  "CFG_MODE",
			  "CFG_USERNAME",
			  "CFG_PASSWORD",
			  "CFG_SERVER", "CFG_PORT",
			  "CFG_SERVICE", "CFG_PROJECT_FOLDER", "CFG_TEMPLATE_FOLDER", "CFG_FUNCTION",
			  "CFG_LANGUAGE", "CFG_UPLOAD_FOLDER", "CFG_FULL_SYMBOLIC_YES_NO",
			  "CFG_XML_FILE", "CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE", "CFG_SSL_TRUSTSTORE_TYPE",
			  "CFG_SSL_TRUSTSTORE_PROVIDER", "CFG_SSL_TRUSTSTORE_PASSWORD"
			};

			for (String str: strArray) {
				if (prop.getProperty(str) != null &&
				    !prop.getProperty(str).trim().equals("")) {
					configMap.put(str, prop.getProperty(str));
				}
			}
		} catch(FileNotFoundException fnfe) {
			// All three errors show the same hint about the file and then log out through failure.
			failure("make sure file " + configFile + " exists.\n" + getThrowableCause(fnfe));
		} catch(AccessControlException ace) {
			failure("make sure file " + configFile + " exists.\n" + getThrowableCause(ace));
		} catch(IOException ioe) {
			failure("make sure file " + configFile + " exists.\n" + getThrowableCause(ioe));
		} finally {
			if (bis != null) try { bis.close(); } catch(IOException ioe) {}
		}
	}

	/**
	 * Returns FALSE only when -h was given, after printing usage. On a parse error the stack trace
	 * is printed and the method still returns TRUE with whatever the map already held.
	 */
	public Boolean parseCmdLineArgs(String[] cmdLineArgs, Options options) {
		CommandLine line = null;
		try {
			// parse throws ParseException for an unknown option or an option missing its argument.
			CommandLineParser parser = new PosixParser();
			line = parser.parse(options, cmdLineArgs);
			if (line.hasOption("h")) {
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("ClientMain", options);
				return Boolean.FALSE;
			}
			// The configuration file is loaded before the options below are read, so any of them
			// given on the command line, -md included, replaces the value from the file.
			if (line.hasOption("cf") &&
			    RobotranCommon.assertObject(line.getOptionValue("cf"))) {
				configFile = line.getOptionValue("cf");
				loadConfigFile(configFile);
			}
			if (line.hasOption("md")) {
				// The mode is stored as given; goProcess compares it ignoring case.
				configMap.put("CFG_MODE", line.getOptionValue("md"));
			} else if (!configMap.containsKey("CFG_MODE")) {
				configMap.put("CFG_MODE", "auto");
			}
			if (line.hasOption("un") &&
			    RobotranCommon.assertObject(line.getOptionValue("un"))) {
				configMap.put("CFG_USERNAME", line.getOptionValue("un"));
			}
			if (line.hasOption("fs")) {
				configMap.put("CFG_FULL_SYMBOLIC_YES_NO", "yes");
			}
			if (line.hasOption("ft") &&
			    RobotranCommon.assertObject(line.getOptionValue("ft"))) {
				configMap.put("CFG_FUNCTION", line.getOptionValue("ft"));
			}
			if (line.hasOption("lg") &&
			    RobotranCommon.assertObject(line.getOptionValue("lg"))) {
				configMap.put("CFG_LANGUAGE", line.getOptionValue("lg"));
			}
			if (line.hasOption("pt") &&
			    RobotranCommon.assertObject(line.getOptionValue("pt"))) {
				configMap.put("CFG_PORT", line.getOptionValue("pt"));
			}
			if (line.hasOption("pf") &&
			    RobotranCommon.assertObject(line.getOptionValue("pf"))) {
				configMap.put("CFG_PROJECT_FOLDER", line.getOptionValue("pf"));
			}
			if (line.hasOption("tf") &&
			    RobotranCommon.assertObject(line.getOptionValue("tf"))) {
				configMap.put("CFG_TEMPLATE_FOLDER", line.getOptionValue("tf"));
			}
			if (line.hasOption("ip") &&
			    RobotranCommon.assertObject(line.getOptionValue("ip"))) {
				configMap.put("CFG_SERVER", line.getOptionValue("ip"));
			}
			if (line.hasOption("sv") &&
			    RobotranCommon.assertObject(line.getOptionValue("sv"))) {
				configMap.put("CFG_SERVICE", line.getOptionValue("sv"));
			}
			if (line.hasOption("uf") &&
			    RobotranCommon.assertObject(line.getOptionValue("uf"))) {
				configMap.put("CFG_UPLOAD_FOLDER", line.getOptionValue("uf"));
			}
			if (line.hasOption("un") &&
			    RobotranCommon.assertObject(line.getOptionValue("un"))) {
				configMap.put("CFG_USERNAME", line.getOptionValue("un"));
			}
			if (line.hasOption("xm") &&
			    RobotranCommon.assertObject(line.getOptionValue("xm"))) {
				configMap.put("CFG_XML_FILE", line.getOptionValue("xm"));
			}
			if (line.hasOption("ts") &&
			    RobotranCommon.assertObject(line.getOptionValue("ts"))) {
				configMap.put("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE", line.getOptionValue("ts"));
			}
			if (line.hasOption("tst") &&
			    RobotranCommon.assertObject(line.getOptionValue("tst"))) {
				configMap.put("CFG_SSL_TRUSTSTORE_TYPE", line.getOptionValue("tst"));
			}
			if (line.hasOption("tsv") &&
			    RobotranCommon.assertObject(line.getOptionValue("tsv"))) {
				configMap.put("CFG_SSL_TRUSTSTORE_PROVIDER", line.getOptionValue("tsv"));
			}
			if (line.hasOption("tsp") &&
			    RobotranCommon.assertObject(line.getOptionValue("tsp"))) {
				configMap.put("CFG_SSL_TRUSTSTORE_PASSWORD", line.getOptionValue("tsp"));
			}
		} catch(ParseException exp) {
			// oops, something went wrong
			exp.printStackTrace();
		}
		/**
		 * If the project folder is not set, it is deduced from the xml
		 * file location : the folder of the xml file, or its parent
		 * when that folder is named dataR or dataR7.
		 */
		if (!configMap.containsKey("CFG_PROJECT_FOLDER") &&
		    configMap.containsKey("CFG_XML_FILE")) {
			// For example /p/dataR7/m.xml gives /p, while /p/models/m.xml gives /p/models. The
			// DATA_DIR_NAME match ignores case, while dataR7 must match exactly. A bare file name
			// has no parent, so no folder is set.
			File xmlFile = new File(configMap.get("CFG_XML_FILE"));
			File dir = xmlFile.getParentFile();
			if (dir != null) {
				if (dir.getName().equalsIgnoreCase(RobotranCommon.DATA_DIR_NAME) ||
				    dir.getName().equals("dataR7")) {
					// getAbsoluteFile before getParentFile resolves a relative path such as
					// dataR7/m.xml against the working directory, so the parent is not null.
					configMap.put("CFG_PROJECT_FOLDER", dir.getAbsoluteFile().getParentFile().getAbsolutePath());
				} else {
					configMap.put("CFG_PROJECT_FOLDER", dir.getAbsolutePath());
				}
			}
		}
		return Boolean.TRUE;
	}

	public Map<String, String> getConfigMap() {
		return configMap;
	}

	/**
	 * Returns the message for the first absent key in a fixed order, or an empty string when all
	 * are present. Only presence is checked, not whether a value is usable. As a side effect it
	 * fills CFG_MODE with auto, and the last three checks return the bare key name as their
	 * message.
	 */
	private String checkConfig() {
		if (!configMap.containsKey("CFG_MODE")) configMap.put("CFG_MODE", "auto");
		if (!configMap.containsKey("CFG_USERNAME"))
			return "you must define property 'ROBOTRAN_CFG_USERNAME' in your configuration file";
		if (!configMap.containsKey("CFG_PASSWORD"))
			return "you must define property 'ROBOTRAN_CFG_PASSWORD' in your configuration file";
		if (!configMap.containsKey("CFG_SERVER"))
			return "you must define property 'ROBOTRAN_CFG_SERVER' in your configuration file";
		if (!configMap.containsKey("CFG_PORT"))
			return "you must define property 'ROBOTRAN_CFG_PORT' in your configuration file";
		if (!configMap.containsKey("CFG_SERVICE"))
			return "you must define property 'ROBOTRAN_CFG_SERVICE' in your configuration file";
		if (!configMap.containsKey("CFG_PROJECT_FOLDER"))
			return "project folder is needed";
		if (!configMap.containsKey("CFG_TEMPLATE_FOLDER"))
			return "template folder is needed";
		if (!configMap.containsKey("CFG_UPLOAD_FOLDER"))
			return "you must define property 'CFG_UPLOAD_FOLDER' in your configuration file";
		if (!configMap.containsKey("CFG_XML_FILE"))
			return "you must define property 'CFG_XML_FILE' in your configuration file";
		if (!configMap.containsKey("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE"))
			return "The SSL trust store is required";
		if (!configMap.containsKey("CFG_SSL_TRUSTSTORE_TYPE"))
			return "The SSL trust store type is required";
		if (!configMap.containsKey("CFG_SSL_TRUSTSTORE_PROVIDER"))
			return "The SSL trust store provider is required";
		if (!configMap.containsKey("CFG_LANGUAGE"))
			return "CFG_LANGUAGE";
		if (!configMap.containsKey("CFG_FUNCTION"))
			return "CFG_FUNCTION";
		if (!configMap.containsKey("CFG_FULL_SYMBOLIC_YES_NO"))
			return "CFG_FULL_SYMBOLIC_YES_NO";
		return "";
	}

	/**
	 * Reads template.gen and fills the placeholders shared by all outputs. It then writes one
	 * fileN.gen per language and function pair, with N = j * functions.length + i. For example,
	 * with 3 functions, language index 1 and function index 2 give file5.gen. A function equal to
	 * 6 also gets fileNb.gen, with $sensors set to 1 instead of 2.
	 */
	private void populateUploadDirWithGenFiles(GenerationParameter genParam) throws IOException {
		Integer[] functions = genParam.getFunctionNumbers();
		Integer[] languages = genParam.getLanguageNumbers();
		File txtFile = new File(genParam.getClientSideTemplateDirectory() + "/template.gen");
		BufferedReader br = null;
		PrintWriter pw = null;
		// begin read robotran generation file
		String inputFileContent = "";
		try {
			String line = null;
			// Every line gets CRLF appended, so the written files use CRLF whatever the template
			// used; println later adds one platform line ending at the very end.
			br = new BufferedReader(new FileReader(txtFile));
			while((line = br.readLine()) != null) inputFileContent += line + "\r\n";
		} catch(IOException e) { failure("Problem while reading the template .gen file from  " +
			                                 txtFile.getCanonicalPath() + " : \n" + getThrowableCause(e));
		} finally { if (br != null) br.close(); br = null; }
		// end read robotran generation file

		String outputFileContent = inputFileContent.replace("$directoryMBS",
		                                                    genParam.getServerSideUploadDirectory());
		// String.replace swaps every occurrence. $directoryMBS receives the server-side upload
		// directory reported by the channel, and $xmlFileName the model's short name.
		outputFileContent = outputFileContent.replace(
		                      "$xmlFileName",
		                      genParam.getMbsShortFileName());

		// replacing by the value 1 or by the value 0
		if(genParam.getFullSymbolic()) {
			// $allSymbols becomes 1 when the full symbolic flag is set, otherwise 0.
			outputFileContent = outputFileContent.replace("$allSymbols", "1");
		} else {
			outputFileContent = outputFileContent.replace("$allSymbols", "0");
		}
		/**
		 * For each language and each function
		 * generate a .gen file
		 */
		for (int j = 0; j < languages.length; j++) {
			// replacing -language- with the relevant language code
			String languageStr = outputFileContent.replace("$language", languages[j].toString());
			for (int i = 0; i < functions.length; i++) {
				// replace -function- with the relevant function code

				String tmpStr = languageStr.replace("$function", functions[i].toString());
				// The per-language string is reused for each function, so every output starts with
				// $function and $sensors still unfilled.
				tmpStr = tmpStr.replace("$sensors", "2");
				File outputFile = new File(genParam.getClientSideUploadDirectory() + "/file" +
				                           (j * functions.length + i) + ".gen");
				try {
					pw = new PrintWriter(new FileWriter(outputFile));
					pw.println(tmpStr);
				} catch(IOException e) {
					// A write error goes to failure, which by default ends the loop and the
					// process.
					failure("Problem while reading the template .gen file from  " +
					        outputFile.getCanonicalPath() + " : \n" + getThrowableCause(e));
				} finally { if (pw != null) pw.close(); pw = null; }
				if (functions[i].equals(6))  //if function=6 create a second file, with sensors set to 1
				{
					tmpStr = languageStr.replace("$function", functions[i].toString());
					tmpStr = tmpStr.replace("$sensors", "1");
					outputFile = new File(genParam.getClientSideUploadDirectory() + "/file" +
					                      (j * functions.length + i)
					                      + "b.gen");
					try {
						pw = new PrintWriter(new FileWriter(outputFile));
						pw.println(tmpStr);
					} catch(IOException e) {
						failure("Problem while reading the template .gen file from  " +
						        outputFile.getCanonicalPath() + " : \n" + getThrowableCause(e));
					} finally {
						if (pw != null) pw.close(); pw = null;
					}
				}
			}
		}
	}

	/**
	 * Copies the model file into the upload folder under its own name, then builds the generation
	 * parameters from configMap and writes the .gen files. Invalid parameters raise an IOException
	 * carrying assertValid's message, which switchToAuto hands to failure.
	 */
	private void populateUploadDir() throws IOException {
		File outputFile = new File(configMap.get("CFG_UPLOAD_FOLDER") + "/" +
		                           new File(configMap.get("CFG_XML_FILE")).getName());
		File xmlFile = new File(configMap.get("CFG_XML_FILE"));
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(xmlFile.getCanonicalPath()));
			// The whole file passes through one buffer sized from its length, cast to int.
			byte[] buf = new byte[(int) xmlFile.length()];
			bis.read(buf);
			bos = new BufferedOutputStream(new FileOutputStream(outputFile.getCanonicalPath()));
			bos.write(buf);
		} catch(IOException ioe) {
			failure("Problem while copying MBS file to  " + outputFile.getCanonicalPath() +
			        " : \n" + getThrowableCause(ioe));
		} finally {
			if (bis != null)
				try { bis.close(); } catch(IOException ioe) {}
			if (bos != null)
				try { bos.close(); } catch(IOException ioe) {}
		}
		GenerationParameter genParam = new GenerationParameter();
		genParam.setMbsShortFileName(new File(configMap.get("CFG_XML_FILE")).getName());
		if (configMap.containsKey("CFG_LANGUAGE"))
			genParam.setLanguages(configMap.get("CFG_LANGUAGE").split("\\s*,\\s*"));
		if (configMap.containsKey("CFG_FUNCTION"))
			genParam.setFunctions(configMap.get("CFG_FUNCTION").split("\\s*,\\s*"));
		// Full symbolic is on only for 'yes' in any letter case; -fs on the command line stores
		// 'yes'.
		genParam.setFullSymbolic(configMap.containsKey("CFG_FULL_SYMBOLIC_YES_NO") && configMap.get("CFG_FULL_SYMBOLIC_YES_NO").equalsIgnoreCase("yes"));
		genParam.setClientSideUploadDirectory(configMap.get("CFG_UPLOAD_FOLDER"));
		genParam.setClientSideTemplateDirectory(configMap.get("CFG_TEMPLATE_FOLDER"));
		// A remote call: the server reports where this user's uploads land, and that path goes
		// into the .gen files.
		genParam.setServerSideUploadDirectory(communicationChannel.getServerSideUploadDirectory(configMap.get("CFG_USERNAME")));
		String returnCode = genParam.assertValid();
		if (!returnCode.isEmpty()) {
			throw new IOException("generation parameter exception : " + returnCode);
		}
		populateUploadDirWithGenFiles(genParam);
	}

	/**
	 * Built once with the shared configMap and the configuration file path; later calls only make
	 * it visible again.
	 */
	public void getConfigPropertiesUsingGraphic() {
		if (configPane == null) {
			configPane = new ConfigJFrame(this, configMap, configFile);
		}
		configPane.setVisible(true);
	}

	/**
	 * Chooses one of three paths. When checkConfig reports an absent key, only the configuration
	 * frame is shown here. Otherwise a CFG_MODE of graphic, in any case, opens the window, and any
	 * other mode value runs auto mode.
	 */
	public void goProcess() throws RemoteException, ClassNotFoundException, Exception {
		// tries to see if all necessary options are provided
		String str = checkConfig();
		if (!str.equals("")) {
			addMessageToProgressJTA("required options are missing; getting them");
			addMessageToProgressJTA("\n");
			getConfigPropertiesUsingGraphic();
		} else {
			if (getConfigMap().get("CFG_MODE").equalsIgnoreCase("graphic")) {
				addMessageToProgressJTA("switching to graphical mode");
				addMessageToProgressJTA();
				switchToGraphicalInterface();
			} else {
				addMessageToProgressJTA("switching to auto mode");
				addMessageToProgressJTA();
				switchToAuto();
			}
		}
	}

	/**
	  * Switches to the Windows look and feel when it is installed.
	  */
	private static void setLookAndFeel() {
		// When exitOnLogOut is false, the current look and feel is kept.
		if (!exitOnLogOut) return;
		final String lookAndFeel = "Windows";
		UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
		try {
			for (int i = 0; i < looks.length; i++) {
				if (looks[i].getName().equals(lookAndFeel)) {
					// Any error while switching is ignored and the default look remains.
					UIManager.setLookAndFeel(looks[i].getClassName());
					return;
				}
			}
		} catch(ClassNotFoundException cnfe) {
		} catch(Exception ex) {
		}
	}

	/**
	 * Best set before start, since setLookAndFeel and logout both read it.
	 */
	public static void setExitOnLogOut(boolean b) {
		exitOnLogOut = b;
	}

	/**
	 * Same sequence as main with shorter progress labels, for callers that launch the client from
	 * code. After -h, logout(1) exits by default; with exitOnLogOut false it returns and goProcess
	 * still runs.
	 */
	public static void start(String[] cmdLineArgs) throws Exception {
		setLookAndFeel();
		RobotranRmiClient robotranRmiClient = new RobotranRmiClient();

		/**
		 * Now getting filenames (configuration file, mbs file) and
		 * parameters from file or cmd line
		 */
		robotranRmiClient.addMessageToProgressJTA("getting options");
		Options options = robotranRmiClient.getCmdLineOptions();
		robotranRmiClient.addMessageToProgressJTA();
		// get command line options :
		robotranRmiClient.addMessageToProgressJTA("parsing options");
		Boolean iamcontinued = robotranRmiClient.parseCmdLineArgs(cmdLineArgs, options);
		robotranRmiClient.addMessageToProgressJTA();

		if (!iamcontinued) robotranRmiClient.logout(1);
		robotranRmiClient.goProcess();
	}

	/**
	 * Sets the look and feel, builds the frame with its progress window, parses the options into
	 * configMap and hands over to goProcess.
	 */
	public static void main(String[] cmdLineArgs) throws RemoteException, IOException, ClassNotFoundException, Exception {
		setLookAndFeel();
		RobotranRmiClient robotranRmiClient = new RobotranRmiClient();

		/**
		 * Now getting filenames (configuration file, mbs file) and
		 * parameters from file or cmd line
		 */
		robotranRmiClient.addMessageToProgressJTA("getting command line options");
		Options options = robotranRmiClient.getCmdLineOptions();
		robotranRmiClient.addMessageToProgressJTA();
		// get command line options :
		robotranRmiClient.addMessageToProgressJTA("parsing command line options");
		Boolean iamcontinued = robotranRmiClient.parseCmdLineArgs(cmdLineArgs, options);
		robotranRmiClient.addMessageToProgressJTA();

		if (!iamcontinued) robotranRmiClient.logout(1);
		robotranRmiClient.goProcess();
	}

}
