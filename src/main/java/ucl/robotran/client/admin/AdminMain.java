/*
 * A Java client for an RMI service, driven by a properties configuration file. main loads the file
 * into configMap and checks its required keys, then picks a mode. In "auto" mode it connects
 * without a window, runs one admin config-file transfer and exits. In "graphic" mode it builds a
 * Swing connect form; connecting locks the form, swaps the connect button for a download button
 * and adds an upload pane. Every remote call goes through communicationChannel, so that channel
 * must exist before any download, upload or cleaning method runs. Both failure overloads end the
 * whole process.
 */
package ucl.robotran.client.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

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
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import ucl.robotran.client.DownloadElements;
import ucl.robotran.client.RobotranClientFrame;
import ucl.robotran.client.RobotranRmiClientImpl;
import ucl.robotran.client.UploadElements;
import ucl.robotran.common.RobotranCommon;
import ucl.robotran.common.RobotranRmiIf;

/**
 * The frame is its own ActionListener, and actionPerformed tells the buttons apart by object
 * identity. The dialogs it builds receive the frame itself as their first constructor argument.
 */
public class AdminMain extends JFrame implements ActionListener, RobotranClientFrame {
    /**
     * Remote stub, looked up at most once per process: connectAction and autoInitRmi only call
     * Naming.lookup while this is null, and logout sets it back to null just before exiting.
     */
    private RobotranRmiIf rmiServer = null;
    /**
     * Null until connectAction or autoInitRmi creates it. downloadAction, uploadThenRun,
     * goDownload and the cleaning methods all dereference it, so they depend on one of those two
     * having run first.
     */
    private RobotranRmiClientImpl communicationChannel = null;
    private static final long serialVersionUID = 200801122201L;
    private static final String WINTITLE = "UCL - PRM Robotran";
    private static final String MSG_ACCOUNT_DISABLED = "Your account is disabled; please, report to Robotran administrator.";
    private static final String MSG_DONE = "done !";
    /**
     * Shown by downloadAction only when the server returns a null list of names; an empty array
     * still opens the dialog.
     */
    private static final String MSG_EMPTY_DOWNLOAD = 
        "Your server side download folder is empty : "
        + "there is nothing to download";
    /**
     * Reported through failure by getToConnectedState when the connect button cannot be found in
     * connectPane, which ends the process.
     */
    private static final String MSG_MISSING_CONNECTBUTTON = 
        "There might be a bug : "
        + "connect button seems to be missing";
    private static final String MSG_MISSING_DOWNLOAD_SELECTION = 
        "You need to select at least one file in order to download";
    private static final String MSG_DOWNLOADDIALOG_TITLE = "List of files to be downloaded";
    /**
     * The username, password, server, port and service fields start empty in makeConnectPane.
     * getRmiUrl and connectAction read them, and getToConnectedState disables them once connected.
     */
    private JTextField usernameComponent = null;
    private JPasswordField passwordComponent = null;
    private JTextField serverComponent = null;
    private JTextField portComponent = null;
    private JTextField serviceComponent = null;
    private JTextField gen1Filename = null;
    private JTextField gen2Filename = null;
    /**
     * One chooser, shared across clicks, so each dialog opens where the previous one was left; it
     * allows both files and directories, and clientSideDownloadFolderAction rejects anything that
     * is not a directory.
     */
    private JFileChooser fc = null;
    private JTextField mbsFilename = null;
    /**
     * Holds the local folder path. connectAction requires it to be non-blank and passes its
     * trimmed text to setDownloadDir, and goDownload repeats it in its confirmation message.
     */
    private JTextField clientSideDownloadFolder = null;
    private JButton clientSideDownloadFolderButton = null;
    private JButton disconnectButton = null;
    private Container containerDeFrame = null;
    private JButton downloadButton = null;
    /**
     * Button captions; each button is matched in actionPerformed by reference, not by these
     * strings.
     */
    private String downloadString = "download";
    private JButton connectButton = null;
    private JButton loginButton = null;
    private String loginString = "login";
    private String connectString = "connect";
    private String disconnectString = "disconnect";
    /**
     * Set by downloadAction. downloadDialogVisibility, deleteSelectedDownloadItems and goDownload
     * all read it, so it must have been created before any of them is called.
     */
    private DownloadElements downloadDialog = null;
    /**
     * An 8 by 2 grid. getToConnectedState and getToAuthenticatedState swap buttons in place by
     * component index, so the grid keeps exactly 16 cells.
     */
    private JPanel connectPane = null;
    private UploadElements uploadPane = null;
    /**
     * Vertical stack in the frame's centre: connectPane first, then uploadPane after connecting,
     * then streamPane after the first upload.
     */
    private Box centralBox = null;
    /**
     * Stays hidden and outside centralBox until the first uploadThenRun call makes it visible and
     * appends it.
     */
    private JPanel streamPane = null;
    /**
     * Sits inside the box titled "output" and receives the bytes from getStdInput. The text field
     * below sits in the box titled "input", and stdErrorComponent shows getStdError in red.
     */
    private JTextArea stdInputComponent = null;
    private JTextArea stdErrorComponent = null;
    private JTextField stdOutputComponent = null;
    /**
     * Assigned in connectAction from the trimmed username field, before the server has accepted
     * the credentials.
     */
    private String username = null;
    /**
     * Maps CFG_* keys to string values. The constructor sets defaults, loadConfigFile overwrites
     * them, and the value under CFG_MODE decides whether warning and failure use a dialog or
     * standard output.
     */
    private Map<String, String> configMap;
    /**
     * Default path used by main when no command-line argument is given.
     */
    private String configFile = null;

    /**
     * Seeds configMap before any file is read. loadConfigFile later puts all of these keys again,
     * so a property missing from the file replaces its default with null. CFG_PASSWORD and
     * CFG_PROJECT_FOLDER have no default here.
     */
    public AdminMain() {
        super(WINTITLE);
        configFile = "/tmp/robotran/client/samples/sample.cfg";

        configMap = new HashMap<String, String>();
        configMap.put("CFG_USERNAME", "demo");
        configMap.put("CFG_SERVER", "localhost");
        configMap.put("CFG_PORT", "1099");
        configMap.put("CFG_SERVICE", "robotran");
        // Because the mode starts as "auto", any warning or failure raised before the file is
        // loaded, such as a missing file, goes to standard output rather than a dialog.
        configMap.put("CFG_MODE", "auto");
        configMap.put("CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO", "false");
        configMap.put("CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO", "false");
        // Stored as a present key with a null value, so containsKey returns true while get returns
        // null.
        configMap.put("CFG_ADMIN_UPLOAD_FOLDER", null);
        configMap.put("CFG_UPLOAD_FOLDER", null);
    }
    
    /**
     * Builds and shows the window. Only connectPane goes into centralBox now; downloadButton and
     * uploadPane are created here but added later by getToConnectedState. This method must run
     * before any method that touches the components, since all of them start as null.
     */
    private void switchToGraphicalInterface() {
        // ======================================
        // Frame setup (size, close operation)
        // ======================================
        this.setSize(800, 300);
        // Closing the window ends the JVM through System.exit, the same way the disconnect button
        // does.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // ============================================================
        // Container setup (color, layout ...)
        // ============================================================
        containerDeFrame = this.getContentPane();
        containerDeFrame.setLayout(new BorderLayout(10, 20));
        containerDeFrame.setBackground(RobotranCommon.bgColor);

        // external file chooser
        fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // ============================================================
        // Connect pane
        // ============================================================
        this.makeConnectPane();

        // ============================================================
        // Download button
        // ============================================================
        downloadButton = new JButton(downloadString);
        downloadButton.addActionListener(this);
        // Built now but kept outside the layout; getToConnectedState or getToAuthenticatedState
        // adds it to centralBox once the session is accepted.
        uploadPane = new UploadElements(this, "Robotran - upload");

        // ============================================================
        // Stream pane
        // ============================================================

        streamPane = new JPanel();
        // Hidden at first; uploadThenRun checks isVisible to decide whether the pane still needs
        // to be added to centralBox.
        streamPane.setVisible(Boolean.FALSE);
        streamPane.setLayout(new BorderLayout(5, 5));
        streamPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createRaisedBevelBorder(), "Robotran - terminal"));

        stdInputComponent = new JTextArea(10, 40);
        stdInputComponent.setEditable(Boolean.FALSE);
        stdInputComponent.setLineWrap(true);
        stdInputComponent.setWrapStyleWord(true);
        stdErrorComponent = new JTextArea(10, 40);
        stdErrorComponent.setForeground(Color.red);
        stdErrorComponent.setEditable(Boolean.FALSE);
        stdErrorComponent.setLineWrap(true);
        stdErrorComponent.setWrapStyleWord(true);

        stdOutputComponent = new JTextField();

        Box boxError = Box.createVerticalBox();
        boxError.add(new JScrollPane(stdErrorComponent));
        boxError.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(RobotranCommon.borderLineColor), "error"));

        Box boxOutput = Box.createVerticalBox();
        boxOutput.add(new JScrollPane(stdInputComponent));
        boxOutput.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(RobotranCommon.borderLineColor), "output"));

        Box boxInput = Box.createVerticalBox();
        boxInput.add(new JScrollPane(stdOutputComponent));
        boxInput.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(RobotranCommon.borderLineColor), "input"));

        // The rigid area is added without a constraint, so BorderLayout places it in CENTER,
        // keeping output on the left and errors on the right with a 10-pixel spacer between them.
        streamPane.add(boxOutput, BorderLayout.WEST);
        streamPane.add(Box.createRigidArea(new Dimension(10, 0)));
        streamPane.add(boxError, BorderLayout.EAST);

        centralBox = Box.createVerticalBox();
        centralBox.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(
                BevelBorder.RAISED, Color.BLUE, Color.darkGray),
                new EmptyBorder(10, 10, 10, 10)));
        centralBox.setVisible(Boolean.TRUE);
        centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
        centralBox.add(connectPane);
        centralBox.add(Box.createRigidArea(new Dimension(0, 20)));
        containerDeFrame.add(centralBox, BorderLayout.CENTER);

        // ============================================================
        // Frame display
        // ============================================================
        this.pack();
        this.setVisible(true);

    }

    /**
     * Fills the 16 grid cells in order: six label and field pairs (cells 0 to 11), two spacers
     * (12, 13), connect (14) and disconnect (15). getToConnectedState therefore finds the connect
     * button at index 14. loginButton is created with a listener but is only placed when
     * getToConnectedState(false) swaps it in.
     */
    private void makeConnectPane() {
        connectPane = new JPanel(new GridLayout(8, 2, 5, 5));

        // initialize username label
        JLabel usernameLabel = new JLabel("username ");
        usernameLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(usernameLabel);
        usernameComponent = new JTextField();
        connectPane.add(usernameComponent);

        // initialize password label
        JLabel passwordLabel = new JLabel("password ");
        passwordLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(passwordLabel);
        passwordComponent = new JPasswordField(32);
        connectPane.add(passwordComponent);

        // initialize server label
        JLabel serverLabel = new JLabel("server ");
        serverLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(serverLabel);
        serverComponent = new JTextField();
        connectPane.add(serverComponent);

        // initialize port label
        JLabel portLabel = new JLabel("port ");
        portLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(portLabel);
        portComponent = new JTextField();
        connectPane.add(portComponent);

        // initialize service label
        JLabel serviceLabel = new JLabel("service ");
        serviceLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(serviceLabel);
        serviceComponent = new JTextField();
        connectPane.add(serviceComponent);

        // initialize client side download label
        JLabel folderLabel = new JLabel("local download folder ");
        folderLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(folderLabel);

        // The folder field and its "choose" button share one horizontal box so that together they
        // fill a single grid cell.
        Box clientBox = Box.createHorizontalBox();
        clientSideDownloadFolder = new JTextField();
        clientBox.add(clientSideDownloadFolder);
        clientSideDownloadFolderButton = new JButton("choose");
        clientSideDownloadFolderButton.addActionListener(this);
        clientBox.add(clientSideDownloadFolderButton);
        connectPane.add(clientBox);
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

        connectPane.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(RobotranCommon.borderLineColor), "Connect"));

    }
    
    /**
     * The same 16-cell layout as makeConnectPane, except that username, server, port and service
     * are pre-filled from configMap. The folder field asks configMap for the key "project folder
     * is needed", which no put in this class writes, so get returns null and the field starts
     * empty.
     */
    private void makeConnectPaneX() {
        connectPane = new JPanel(new GridLayout(8, 2, 5, 5));

        // initialize username label
        JLabel usernameLabel = new JLabel("username ");
        usernameLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(usernameLabel);
        usernameComponent = new JTextField(configMap.get("CFG_USERNAME"));
        connectPane.add(usernameComponent);

        // initialize password label
        JLabel passwordLabel = new JLabel("password ");
        passwordLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(passwordLabel);
        passwordComponent = new JPasswordField(32);
        connectPane.add(passwordComponent);

        // initialize server label
        JLabel serverLabel = new JLabel("server ");
        serverLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(serverLabel);
        serverComponent = new JTextField(configMap.get("CFG_SERVER"));
        connectPane.add(serverComponent);

        // initialize port label
        JLabel portLabel = new JLabel("port ");
        portLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(portLabel);
        portComponent = new JTextField(configMap.get("CFG_PORT"));
        connectPane.add(portComponent);

        // initialize service label
        JLabel serviceLabel = new JLabel("service ");
        serviceLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(serviceLabel);
        serviceComponent = new JTextField(configMap.get("CFG_SERVICE"));
        connectPane.add(serviceComponent);

        // initialize client side download label
        JLabel folderLabel = new JLabel("local download folder ");
        folderLabel.setHorizontalAlignment(JLabel.RIGHT);
        connectPane.add(folderLabel);

        Box clientBox = Box.createHorizontalBox();
        clientSideDownloadFolder = new JTextField(configMap.get("project folder is needed"));
        clientBox.add(clientSideDownloadFolder);
        clientSideDownloadFolderButton = new JButton("choose");
        clientSideDownloadFolderButton.addActionListener(this);
        clientBox.add(clientSideDownloadFolderButton);
        connectPane.add(clientBox);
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

        connectPane.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(RobotranCommon.borderLineColor), "Connect"));

    }

    /**
     * Dispatches on the event source; events from any component other than these four are ignored.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == clientSideDownloadFolderButton) {
            clientSideDownloadFolderAction();
            return;
        }
        if (source == connectButton) {
            connectAction();
            return;
        }
        if (source == disconnectButton) {
            // Disconnect exits with status 0 straight away, without going through logout, so no
            // return is needed after it.
            System.gc();
            System.runFinalization();
            System.exit(0);
        }
        if (source == downloadButton) {
            downloadAction();
            return;
        }
    }

    /**
     * The chosen path goes into the folder field only when the dialog is approved and the
     * selection is a directory. getCanonicalPath resolves relative parts such as "..". An
     * IOException from it goes to failure, which ends the process.
     */
    private void clientSideDownloadFolderAction() {
        int returnVal = fc.showOpenDialog(this);
        // Read before the return value is checked, but f is used only in the APPROVE_OPTION
        // branch, where the chooser has a selection.
        File f = fc.getSelectedFile();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                if (f.isDirectory()) {
                    clientSideDownloadFolder.setText(f.getCanonicalPath());
                    clientSideDownloadFolder.repaint();
                } else {
                    this.warning(f.getCanonicalPath() + " isn't a directory");
                }
            } catch (IOException ioe) {
                this.failure(ioe);
            }
        }
    }

    /**
     * Checks the URL, username, password and folder in that order; the first one missing triggers
     * a warning and a return, leaving the form editable. After the lookup, the outcome of the
     * eligibility check decides what happens: OK moves the form to the connected state, bad
     * credentials only warn, and every other code or exception calls failure, which exits.
     */
    private void connectAction() {
        // build the RMI url from the server, port and service fields
        String rmiUrl = this.getRmiUrl();
        if (rmiUrl == null)
            return;

        String requiredUsername = this.require(this.usernameComponent.getText());
        if (requiredUsername == null) {
            this.warning("'username' is required");
            return;
        }

        // password
        char[] pwdTab = this.passwordComponent.getPassword();
        String requiredPassword = this.require(pwdTab);
        if (requiredPassword == null) {
            this.warning("'password' is required");
            return;
        }

        // verify client side download folder
        if (this.require(clientSideDownloadFolder.getText()) == null) {
            this.warning("client side download folder needed");
            return;
        }
        try {
            if (this.rmiServer == null) {
                // Reached only when no stub exists yet, so a second connect attempt reuses the
                // first stub even if the server, port or service fields have since changed.
                this.rmiServer = (RobotranRmiIf) Naming.lookup(rmiUrl);
            }
            this.username = requiredUsername;

            // create new RMI communication channel
            this.communicationChannel = new RobotranRmiClientImpl(
                    this.rmiServer,
                    this.username,
                    this.configMap.get("CFG_PROJECT_FOLDER"),
                    this.configMap.get("CFG_ADMIN_UPLOAD_FOLDER"));
            // downloads go into the local download folder
            this.communicationChannel.setDownloadDir(this.require(clientSideDownloadFolder.getText()));

            // The trimmed password is turned into a String and sent together with the username;
            // the returned code is compared with the constants in RobotranCommon.
            int ret = this.communicationChannel.isElligible(this.username, requiredPassword);
            if (ret != RobotranCommon.RET_ELLIGIBLE_OK) {
                if (ret == RobotranCommon.RET_DISABLED) {
                    this.failure(MSG_ACCOUNT_DISABLED);
                } else if (ret == RobotranCommon.RET_UNKNOWN_USER) {
                    this.failure("invalid account.");
                } else if (ret == RobotranCommon.RET_BAD_CREDENTIALS) {
                    // The only rejection that does not end the process: the method returns with
                    // the form still editable, so the user can correct the fields and try again.
                    this.warning("wrong username/password; re-enter and then click 'login' ");
                    return;
                } else {
                    this.failure("couldn't initailize session; report to developper or system administrator ");
                }
            } else {
                this.getToConnectedState(Boolean.TRUE);
            }
        } catch (NotBoundException nbe) {
            this.failure("Cannot open a communication channel using url '"
                    + rmiUrl + "' : " + getThrowableCause(nbe));
        } catch (MalformedURLException murle) {
            this.failure("malformed RMI url :" + getThrowableCause(murle));
        } catch (RemoteException re) {
            this.failure("No communication channel set :" + getThrowableCause(re));
        } catch (IOException re) {
            this.failure("No communication channel set :" + getThrowableCause(re));
        }

        // Reached only after RET_ELLIGIBLE_OK: every other outcome either returns or goes through
        // failure, which calls System.exit.
        this.communicationChannel.connect();

        // query the server side download folder
        try {
            // The returned names are discarded here; downloadAction requests the list again when
            // the download button is pressed. A RemoteException from this call ends the process.
            this.communicationChannel.getDownloadableFileNames(
                    this.communicationChannel.getUsername());
        } catch (RemoteException re) {
            this.failure(re) ;
        }
    }

    /**
     * get the principal cause of a throwable, ie the cause if there is one,
     * otherwise the message
     * 
     * @param t
     * @return String
     */
    private String getThrowableCause(Throwable t) {
        // Prefers the nested cause, formatted by its toString as class name plus message, and
        // otherwise falls back to the throwable's own message, which can be null.
        return (t.getCause() == null) ? t.getMessage() : t.getCause()
                .toString();
    }

    /**
     * A null list only warns. Any non-null array, even an empty one, opens the download dialog and
     * disables the button until downloadDialogVisibility(false) enables it again.
     */
    private void downloadAction() {
        // Unlike connectAction, a RemoteException here only produces a warning, so the session
        // stays open and the user can try again.
        try {
            String[] tabFiles = this.communicationChannel
                    .getDownloadableFileNames(this.communicationChannel
                            .getUsername());
            if (tabFiles != null) {
                // Replaces any earlier dialog reference; later selections are read from this
                // newest dialog.
                this.downloadDialog = new DownloadElements(this, MSG_DOWNLOADDIALOG_TITLE, tabFiles);
                this.downloadButton.setEnabled(Boolean.FALSE);
            } else {
                this.warning(MSG_EMPTY_DOWNLOAD);
                return;
            }
        } catch (RemoteException re) {
            this.warning(re);
            return;
        }
    }

    /**
     * trim the given string; null when it is null or blank
     */
    private String require(String stringAsked) {
        // Example: "  demo " gives "demo", while "   " and null both give null. loadConfigFile
        // uses this so that a blank property counts the same as a missing one.
        if (stringAsked == null) {
            stringAsked = "";
        }
        String s = stringAsked.trim();
        return (s.equals("")) ? null : s;
    }

    /**
     * trimmed string built from the given chars; null when empty or blank
     */
    private String require(char[] tab) {
        // A zero-length or null array returns null without building a String. Example: the
        // characters ' ', 'a', 'b', ' ' give "ab".
        if (tab == null || tab.length == 0)
            return null;
        String s = new String(tab).trim();
        return (s.equals("")) ? null : s;
    }

    /**
     * Locks the server, port, service and folder fields, finds the connect button's grid index and
     * swaps it out. When connected is true, the download button takes that index (14 with
     * makeConnectPane's layout), the credential fields are locked and uploadPane is appended. When
     * it is false, loginButton takes the index instead. If the button is not found, failure ends
     * the process first.
     */
    private void getToConnectedState(Boolean connected) {
        this.serverComponent.setEnabled(Boolean.FALSE);
        this.portComponent.setEnabled(Boolean.FALSE);
        this.serviceComponent.setEnabled(Boolean.FALSE);
        this.clientSideDownloadFolder.setEnabled(Boolean.FALSE);
        // Stays -1 when the connect button is not in connectPane; that case goes to failure before
        // the index is used.
        int rank = -1;
        int howMany = connectPane.getComponentCount();
        for (int i = 0; i < howMany; i++) {
            if (connectPane.getComponent(i) == connectButton) {
                rank = i;
                break;
            }
        }
        if (rank == -1) {
            failure(MSG_MISSING_CONNECTBUTTON);
        }
        connectPane.remove(connectButton);
        if (connected) {
            // Inserting at the removed button's index keeps the grid at 16 cells, with the
            // download button sitting where connect was.
            connectPane.add(downloadButton, rank);
            this.usernameComponent.setEnabled(Boolean.FALSE);
            this.passwordComponent.setEnabled(Boolean.FALSE);
            this.centralBox.add(uploadPane);
            this.centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
            // A box that is already valid is invalidated and relaid out later by revalidate, while
            // an invalid one is laid out at once by validate. pack then resizes the frame to fit
            // the added upload pane.
            if (this.centralBox.isValid())
                this.centralBox.revalidate();
            else
                this.centralBox.validate();
            this.pack();
        } else if (rank != -1) {
            connectPane.add(loginButton, rank);
        }
        connectPane.remove(connectButton);
        connectPane.revalidate();
    }

    /**
     * Follows the same pattern as the connected branch of getToConnectedState, but starts from
     * loginButton. It does nothing unless loginButton is in connectPane, which only happens after
     * getToConnectedState(false).
     */
    private void getToAuthenticatedState() {
        int rank = -1;
        int howMany = this.connectPane.getComponentCount();
        for (int i = 0; i < howMany; i++) {
            if (this.connectPane.getComponent(i) == this.loginButton) {
                rank = i;
                break;
            }
        }
        if (rank != -1) {
            this.connectPane.remove(this.loginButton);
            this.connectPane.add(downloadButton, rank);

            this.usernameComponent.setEnabled(Boolean.FALSE);
            this.passwordComponent.setEnabled(Boolean.FALSE);
            this.centralBox.add(uploadPane);
            this.centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
            if (this.centralBox.isValid())
                this.centralBox.revalidate();
            else
                this.centralBox.validate();
            this.pack();
        }
        this.connectPane.revalidate();
    }

    /**
     * @param filePaths
     */
    public void uploadThenRun(String [] filePaths) {
        try {
            if (!this.streamPane.isVisible()) {
                this.streamPane.setVisible(Boolean.TRUE);
                this.centralBox.add(Box.createRigidArea(new Dimension(0, 10)));
                this.centralBox.add(this.streamPane);
                this.centralBox.add(Box.createRigidArea(new Dimension(0, 5)));
                this.centralBox.revalidate();
                this.pack();
            }
            
            this.stdInputComponent.setText("");
            this.stdOutputComponent.setText("");
            this.stdErrorComponent.setText("");
            this.communicationChannel.uploadThenRun(filePaths);

            byte[] dataLue = this.communicationChannel
            .getStdInput(this.communicationChannel.getUsername());
            // A null byte array leaves the area empty. The bytes are decoded with the platform
            // default charset.
            if(dataLue != null) 
                this.stdInputComponent.append(new String(dataLue));
            dataLue = this.communicationChannel
            .getStdError(this.communicationChannel.getUsername());
            if(dataLue != null) 
                this.stdErrorComponent.append(new String(dataLue));
            warning(MSG_DONE);
        } catch (RemoteException re) {
            warning(re);
        } catch (IOException ioe) {
            warning(ioe);
        }

    }

    private String getRmiUrl() {
        String stringAsked = this.serverComponent.getText();
        if (stringAsked == null)
            stringAsked = "";
        String server = stringAsked.trim();
        if (server == null || server.equals("")) {
            this.warning("please provide a server");
            return null;
        }

        stringAsked = this.portComponent.getText();
        if (stringAsked == null)
            stringAsked = "";
        String port = stringAsked.trim();
        if (port == null || port.equals("")) {
            this.warning("please provide a port");
            return null;
        }

        // The Scanner splits on whitespace, so only the first token is checked: "1099 x" yields
        // "1099", while "x1099" fails hasNextInt and the method returns null after a warning.
        Scanner scPort = new Scanner(port);
        port = null;
        if (scPort.hasNextInt()) {
            port = Integer.toString(scPort.nextInt());
        } else {
            this.warning("port must be an integer; ask you system administrator");
            return null;
        }

        stringAsked = this.serviceComponent.getText();
        if (stringAsked == null)
            stringAsked = "";
        String service = stringAsked.trim();
        if (service == null || service.equals("")) {
            this.warning("please provide a service");
            return null;
        }
        return "rmi://" + server + ":" + port + "/" + service;
    }

    /**
     * Always disposes the current dialog, whatever the argument. true leaves the download button
     * disabled and false enables it again, matching the disabling done in downloadAction.
     */
    public void downloadDialogVisibility(Boolean visibility) {
        this.downloadDialog.dispose();
        this.downloadButton.setEnabled(visibility ? Boolean.FALSE
                : Boolean.TRUE);
    }

    /**
     * Takes the names selected in the download dialog and asks the server to delete them from this
     * user's server-side download folder. A null or empty selection only warns, while remote or
     * I/O errors end the process.
     */
    public void deleteSelectedDownloadItems() {
        String[] tab = this.downloadDialog.getSelectedItems();
        if (tab == null || tab.length == 0) {
            this.warning(AdminMain.MSG_MISSING_DOWNLOAD_SELECTION);
            return;
        }
        try {
            this.communicationChannel.cleanServerDownloadFolder(
                    this.communicationChannel.getUsername(), tab);
        } catch (RemoteException re) {
            this.failure(re);
        } catch (IOException ioe) {
            this.failure(ioe);
        }
    }

    /**
     * Asks the server to clean this user's upload folder; any RemoteException or IOException goes
     * to failure and ends the process.
     */
    public void cleanUploadFolder() {
        try {
            this.communicationChannel.cleanUploadFolder(
                    this.communicationChannel.getUsername());
        } catch (RemoteException re) {
            this.failure(re);
        } catch (IOException ioe) {
            this.failure(ioe);
        }
    }
    
    /**
     * Downloads the selected names into the folder given to setDownloadDir at connect time. The
     * confirmation repeats the folder field's text as it currently reads, untrimmed.
     */
    public void goDownload() {
        String[] tab = this.downloadDialog.getSelectedItems();
        if (tab == null || tab.length == 0) {
            this.warning(AdminMain.MSG_MISSING_DOWNLOAD_SELECTION);
            return;
        }
        try {
            this.communicationChannel.goDownload(
                    this.communicationChannel.getUsername(), tab);
            this.warning("file(s) downloaded into "
                    + this.clientSideDownloadFolder.getText());
        } catch (RemoteException re) {
            this.failure(re);
        }
    }

    /**
     * Each check calls failure, which exits, so the first problem found stops the process and
     * later fields are never checked. The port is not checked. The mbs, gen1 and gen2 paths only
     * need to exist, so a directory also passes.
     */
    public void assertRequirements() {
        // username
        String stringAsked = this.usernameComponent.getText();
        if (stringAsked == null || stringAsked.trim().equals(""))
            this.failure("bad username");
        // password
        if (this.passwordComponent.getPassword() == null)
            this.failure("password is required");
        // getPassword returns a fresh array, read a second time here to test for a blank password.
        stringAsked = new String(this.passwordComponent.getPassword());
        if (stringAsked.trim().equals(""))
            this.failure("password is required");
        // hostname
        stringAsked = this.serverComponent.getText();
        if (stringAsked == null || stringAsked.trim().equals(""))
            this.failure("server is required");
        // service
        stringAsked = this.serviceComponent.getText();
        if (stringAsked == null || stringAsked.trim().equals(""))
            this.failure("service is required");
        // MBS
        stringAsked = this.mbsFilename.getText();
        if (stringAsked == null || stringAsked.trim().equals(""))
            this.failure("mbs file is required");
        File f = null;
        try {
            f = new File(stringAsked.trim());
            if (!f.exists()) {
                this.failure("file " + f.getCanonicalPath() + " not found");
            }
        } catch (IOException ioe) {
            this.failure(ioe);
        }
        // GEN1
        stringAsked = this.gen1Filename.getText();
        if (stringAsked == null || stringAsked.trim().equals(""))
            this.failure("gen1 file is required");
        try {
            f = new File(stringAsked.trim());
            if (!f.exists()) {
                this.failure("file " + f.getCanonicalPath() + " not found");
            }
        } catch (IOException ioe) {
            this.failure(ioe);
        }

        // GEN2
        stringAsked = this.gen2Filename.getText();
        if (stringAsked == null || stringAsked.trim().equals(""))
            this.failure("gen2 file is required");
        try {
            f = new File(stringAsked.trim());
            if (!f.exists()) {
                this.failure("file " + f.getCanonicalPath() + " not found");
            }
        } catch (IOException ioe) {
            this.failure(ioe);
        }
    }

    /**
     * report the message then exit with status 1
     * 
     * @param message
     */
    private void failure(String message) {
        // Only the exact, case-sensitive value "graphic" routes the message to a dialog. main
        // picks its mode with equalsIgnoreCase, so a file saying "GRAPHIC" opens the window while
        // these messages still go to standard output.
        if (this.configMap.containsKey("CFG_MODE") &&
                this.configMap.get("CFG_MODE").equals("graphic")) {
            JOptionPane.showMessageDialog(this, message);
        } else {
            System.out.println(message);
        }
        this.logout(1);
    }

    /**
     * report the exception then exit with status 1
     * 
     * @param exception
     */
    private void failure(Exception exception) {
        // The dialog shows the exception's own message, while the console shows the cause computed
        // above, so the two outputs can differ for a wrapped exception.
        String message = getThrowableCause(exception);
        if (this.configMap.containsKey("CFG_MODE") &&
                this.configMap.get("CFG_MODE").equals("graphic")) {
            JOptionPane.showMessageDialog(this, exception.getMessage());
        } else {
            System.out.println(message);
        }
        this.logout(1);
    }

    /**
     * log out operation
     */
    private void logout(int param) {
        // Never returns: it drops the stub, requests garbage collection and finalization, then
        // ends the JVM with the given status (1 from failure, 0 from main in auto mode).
        this.rmiServer = null;
        System.gc();
        System.runFinalization();
        System.exit(param);
    }

    /**
     * Same routing as failure(String), but the process keeps running afterwards.
     */
    private void warning(String message) {
        if (this.configMap.containsKey("CFG_MODE") &&
                this.configMap.get("CFG_MODE").equals("graphic")) {
            JOptionPane.showMessageDialog(this, message);
        } else {
            System.out.println(message);
        }
    }

    private void warning(Exception exception) {
        String message = getThrowableCause(exception);
        if (this.configMap.containsKey("CFG_MODE") &&
                this.configMap.get("CFG_MODE").equals("graphic")) {
            JOptionPane.showMessageDialog(this, message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * load the configuration file into a java.Map
     * 
     * @param configurationFile
     */
    public void loadConfigFile(String configurationFile) {
        // Reads key=value pairs with Properties.load. A missing, unreadable or forbidden file ends
        // the process through failure, and that message reaches standard output because CFG_MODE
        // still holds the constructor default "auto". The eleven keys below are then trimmed
        // through require and stored, so a blank or absent property overwrites any default with
        // null.
        Properties properties = new Properties();
        BufferedInputStream in = null;
        String property = null;

        try {
            in = new BufferedInputStream(new FileInputStream(configurationFile));
            properties.load(in);
        } catch (FileNotFoundException e) {
            this.failure("make sure file " + configurationFile + " exists.\n"
                    + getThrowableCause(e));
        } catch (AccessControlException e) {
            this.failure("make sure file " + configurationFile + " exists.\n"
                    + getThrowableCause(e));
        } catch (IOException e) {
            this.failure("make sure file " + configurationFile + " exists.\n"
                    + getThrowableCause(e));
        } finally {
            // The stream is closed on every path out of the try, and an error while closing is
            // ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                in = null;
            }
        }

        // Example: "CFG_MODE = graphic " is stored as "graphic"; a file without CFG_MODE stores
        // null, and checkConfig then reports it.
        property = require(properties.getProperty("CFG_MODE"));
        this.configMap.put("CFG_MODE", property);

        property = require(properties.getProperty("CFG_USERNAME"));
        this.configMap.put("CFG_USERNAME", property);
        
        property = require(properties.getProperty("CFG_PASSWORD"));
        this.configMap.put("CFG_PASSWORD", property);

        property = require(properties.getProperty("CFG_SERVER"));
        this.configMap.put("CFG_SERVER", property);

        property = require(properties.getProperty("CFG_PORT"));
        this.configMap.put("CFG_PORT", property);

        property = require(properties.getProperty("CFG_SERVICE"));
        this.configMap.put("CFG_SERVICE", property);

        property = require(properties.getProperty("CFG_PROJECT_FOLDER"));
        this.configMap.put("CFG_PROJECT_FOLDER", property);

        property = require(properties.getProperty("CFG_UPLOAD_FOLDER"));
        this.configMap.put("CFG_UPLOAD_FOLDER", property);

        property = require(properties.getProperty("CFG_ADMIN_UPLOAD_FOLDER"));
        this.configMap.put("CFG_ADMIN_UPLOAD_FOLDER", property);

        property = require(properties.getProperty("CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO"));
        this.configMap.put("CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO", property);

        property = require(properties.getProperty("CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO"));
        this.configMap.put("CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO", property);

    }

    /**
     * @return Returns the configMap.
     */
    public Map<String, String> getConfigMap() {
        // Returns the live map rather than a copy, so any change made by the caller also changes
        // what this frame reads.
        return this.configMap;
    }

    // =======================================
    // >>>>>>>>>>>>>>>>>>>>>> CONFIG FILE
    // =======================================
    /**
     * check properties coming from configuration file. Return First message for
     * missing property
     * 
     * @return String
     */
    private String checkConfig() {

        // Checks the required keys in a fixed order and returns the message for the first missing
        // one, or "" when all are set. The two admin flags and CFG_ADMIN_UPLOAD_FOLDER are
        // optional.
        if (this.configMap.get("CFG_MODE") == null) {
            // Resetting the mode to "auto" before returning gives failure, which main calls with
            // this message, a non-null mode to compare, so the message is printed to standard
            // output.
            this.configMap.put("CFG_MODE", "auto");
            return "you must define property 'ROBOTRAN_CFG_MODE' in your configuration file";
        }

        if (this.configMap.get("CFG_USERNAME") == null) {
            return "you must define property 'ROBOTRAN_CFG_USERNAME' in your configuration file";
        }
        
        if (this.configMap.get("CFG_PASSWORD") == null) {
            return "you must define property 'ROBOTRAN_CFG_PASSWORD' in your configuration file";
        }
        
        if (this.configMap.get("CFG_SERVER") == null) {
            return "you must define property 'ROBOTRAN_CFG_SERVER' in your configuration file";
        }
        
        if (this.configMap.get("CFG_PORT") == null) {
            return "you must define property 'ROBOTRAN_CFG_PORT' in your configuration file";
        }
        
        if (this.configMap.get("CFG_SERVICE") == null) {
            return "you must define property 'ROBOTRAN_CFG_SERVICE' in your configuration file";
        }
        
        if (this.configMap.get("CFG_PROJECT_FOLDER") == null) {
            return "project folder is needed";
        }
        
        if (this.configMap.get("CFG_UPLOAD_FOLDER") == null) {
            return "you must define property 'CFG_UPLOAD_FOLDER' in your configuration file";
        }
        
        // return blank string to indicate success
        return "";

    }

    /**
     * Connects through autoInitRmi, which exits on any problem, then counts the admin flags that
     * equal "true", ignoring case. Two flags set throws an Exception out of main, one flag runs
     * that transfer with the configured password, and none only prints a notice.
     */
    public void switchToAuto() 
    throws RemoteException, ClassNotFoundException, IOException, Exception 
    {
        this.autoInitRmi();
        int iCount = 0;
        if ("true".equalsIgnoreCase(this.configMap.get("CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO"))) {
            iCount += 1;
        }
        if ("true".equalsIgnoreCase(this.configMap.get("CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO"))) {
            iCount += 1;
        }
        // Example: both flags set to "TRUE" give iCount 2, so this branch throws and neither
        // transfer runs.
        if (iCount > 1) {
            throw new Exception("Set one only of CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO | CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO in your client configuration file");
        } else if ("true".equalsIgnoreCase(this.configMap.get("CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO"))) {
            this.communicationChannel.adminDownloadConfigFiles(this.configMap.get("CFG_PASSWORD"));
            this.printMsg("adminDownloadConfigFiles");
        } else if ("true".equalsIgnoreCase(this.configMap.get("CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO"))) {
            this.communicationChannel.adminUploadConfigFiles(this.configMap.get("CFG_PASSWORD"));
            this.printMsg("adminUploadConfigFiles");
        } else {
            this.printMsg("none");
        }

    }
    
        /**
         * Prints the message for one of three known codes between a ">>>" and a "<<<" separator
         * line; any other code prints nothing.
         */
        private void printMsg(String msg) {
            String separator = "\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
            if (msg.equals("none")) {
                System.out.println(separator);
                System.out.println("You should set at least one administration property to 'true'");
                separator = "\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
                System.out.println(separator);
            } else if (msg.equals("adminDownloadConfigFiles")) {
                System.out.println(separator);
                System.out.println("Server configuration files have been dowloaded into folder '" + this.configMap.get("CFG_PROJECT_FOLDER") + "'");
                separator = "\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
                System.out.println(separator);
            } else if (msg.equals("adminUploadConfigFiles")) {
                System.out.println(separator);
                System.out.println("All configuration files located in folder '" + this.configMap.get("CFG_ADMIN_UPLOAD_FOLDER") + "' have been uploaded");
                separator = "\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
                System.out.println(separator);
            }
        }
        
        /**
         * Builds the URL directly from configMap without the checks getRmiUrl does, relying on
         * checkConfig having required server, port and service. The configured username reaches
         * the channel only through the constructor, since isElligible is given null as its
         * username. Every code other than OK, bad credentials included, and every exception ends
         * the process through failure.
         */
        private void autoInitRmi() {
            String rmiUrl = "rmi://" 
                + this.configMap.get("CFG_SERVER") + ":"
                + this.configMap.get("CFG_PORT")
                + "/"
                + this.configMap.get("CFG_SERVICE");

            try {
                if (this.rmiServer == null) {
                    this.rmiServer = (RobotranRmiIf) Naming.lookup(rmiUrl);
                }

                // create new RMI communication channel
                this.communicationChannel = 
                    new RobotranRmiClientImpl(
                        this.rmiServer, 
                        this.configMap.get("CFG_USERNAME"), 
                        this.configMap.get("CFG_PROJECT_FOLDER"),
                        this.configMap.get("CFG_ADMIN_UPLOAD_FOLDER"));

                int ret = this.communicationChannel.isElligible(
                        null, 
                        this.configMap.get("CFG_PASSWORD"));
                
                if (ret != RobotranCommon.RET_ELLIGIBLE_OK) {
                    if (ret == RobotranCommon.RET_DISABLED) {
                        this.failure(MSG_ACCOUNT_DISABLED);
                    } else if (ret == RobotranCommon.RET_UNKNOWN_USER) {
                        this.failure("invalid account.");
                    } else if (ret == RobotranCommon.RET_BAD_CREDENTIALS) {
                        this.failure("wrong username/password; re-enter and then click 'login' ");
                    } else {
                        this.failure("couldn't initailize session; report to developper or system administrator ");
                    }
                }
                return;

            } catch (NotBoundException nbe) {
                this.failure("Cannot open a communication channel using url '"
                        + rmiUrl + "' : " + getThrowableCause(nbe));
            } catch (MalformedURLException murle) {
                this.failure("malformed RMI url :" + getThrowableCause(murle));
            } catch (RemoteException re) {
                this.failure("No communication channel set :" + getThrowableCause(re));
            } catch (IOException ze) {
                this.failure("No communication channel set :" + getThrowableCause(ze));
            }

        }

    /**
     * Returns the default path set in the constructor; main uses it when no argument is given.
     */
    public String getConfigFile() {
        return configFile;
    }
    // =======================================
    // >>>>>>>>>>>>>>>>>>>>>> MAIN
    // =======================================
    /**
     * main
     * 
     * @param args
     * @throws IOException
     * @throws RemoteException
     */
    public static void main(String[] args) 
    throws RemoteException, IOException, ClassNotFoundException, Exception {
        // With no arguments the usage line is printed, but the program carries on with the default
        // configuration path.
        String msg = "";
        if(args.length == 0) {
            System.out.println("Usage : <program> <configuration file>");
        }

        int exitStatus = 0;
        AdminMain main = new AdminMain();

        main.loadConfigFile((args.length > 0) 
            ? args[0] 
            : main.getConfigFile());
        // Any missing required key ends the process with status 1; this also guarantees CFG_MODE
        // is non-null for the comparison below.
        msg = main.checkConfig();
        if (!msg.equals("")) {
            main.failure(msg);
        }
        // In graphic mode main returns once the window is shown, and Swing's event thread keeps
        // the JVM running until disconnect, window close or a failure.
        if(main.getConfigMap().get("CFG_MODE").equalsIgnoreCase("graphic")) {
            // The window runs until disconnect or a failure.
            main.switchToGraphicalInterface();
        } else {
            main.switchToAuto();
            // Reached only when switchToAuto returns normally; an exception from it propagates out
            // of main instead.
            main.logout(exitStatus);
        }
    }

}
