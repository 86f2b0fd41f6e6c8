/*
 * A Swing form for editing a configuration held as a map of string keys to string values, which it
 * shares with the client that opened it. The constructor builds the widgets, copies the map into
 * them and sends every button to one actionPerformed, which dispatches by event source. Choose
 * buttons open one shared file chooser and put the canonical path into the matching field.
 * Generate and Save To File both rebuild the map from the form first, since
 * copyComponentToConfigMap is the only code here that writes the map. Generate then hides the
 * window and calls the client's goProcess, Save writes "KEY = value" lines, Reset repaints the
 * form from the map, and Stop calls the client's logout.
 */
package ucl.robotran.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ConfigJFrame extends javax.swing.JFrame implements ActionListener {

	/**
	 * Fixed serialization id for this JFrame subclass; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 200801261553L;

	/**
	 * Holds the caller's map object itself, not a copy, so copyComponentToConfigMap clears and
	 * refills the very map the caller holds, and Reset reads back whatever was last stored there.
	 */
	private Map<String, String> configMap = null;
	/**
	 * Path used by saveToFile; when null, each save opens a chooser, and the chosen path is kept
	 * in a local variable only, so the next save asks again.
	 */
	String cfgFile = null;
	/**
	 * One chooser is shared by every Choose button and by the save prompt; chooseFile sets its
	 * title and selection mode before each use, so the mode set in the constructor only lasts
	 * until the first dialog, while the chooser keeps its current directory from one dialog to the
	 * next.
	 */
	private JFileChooser fc = null;
	
	/**
	 * Receives goProcess when Generate is pressed and logout(0) when Stop is pressed.
	 */
	private RobotranRmiClient parentComponent=null;

	/** Creates new form Config */
	public ConfigJFrame(RobotranRmiClient comp,
			Map<String, String> cfgMap, String cfg) {
		super();
		// Every widget field is created inside initComponents, so this call has to come before
		// anything touches the fields; filling the form or adding listeners earlier would throw
		// NullPointerException.
		initComponents();
		parentComponent=comp;

		// The map must be non-null: copyConfigMapToComponents calls containsKey on it straight
		// away.
		configMap = cfgMap;
		cfgFile = cfg;

		// FILES_AND_DIRECTORIES is only a starting value; chooseFile replaces the mode with the
		// one each button needs.
		fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		// Fills the widgets from the map so the window opens with the current settings.
		copyConfigMapToComponents(cfgMap);

		// The frame itself listens to each button, and actionPerformed tells them apart by
		// comparing the event source by reference; a new button needs both a line here and a
		// branch there.
		projectFolderChooserButton.addActionListener(this);
		stopButton.addActionListener(this);
		uploadFolderChooserButton.addActionListener(this);
		generateButton.addActionListener(this);
		saveToFileButton.addActionListener(this);
		templateFolderChooserButton.addActionListener(this);
		xmlFileChooserButton.addActionListener(this);
		trustStoreFileChooserButton.addActionListener(this);
		resetButton.addActionListener(this);
	}

	/**
	 * Fills the form from the map, each field empty where its key is absent : when the window
	 * opens, and on Reset.
	 */
	private void copyConfigMapToComponents(Map<String, String> cfgMap) {
		// Every text field is blanked first so that, on Reset, a key missing from the map leaves
		// its field empty rather than showing text left over from an earlier edit; the mode combo
		// box is not in this list and keeps its current selection when CFG_MODE is absent.
		JTextField[] fields = { functionsComponent, languageComponent, passwordComponent,
				uploadFolderComponent, portComponent, projectFolderComponent,
				templateFolderComponent, serverComponent, serviceComponent, usernameComponent,
				xmlFileComponent, trustStoreFileComponent, trustStoreTypeComponent,
				trustStoreProviderComponent, trustStorePasswordComponent };
		for (JTextField field : fields) {
			field.setText("");
		}
		// Each field is set only when its key exists, so the blank from the loop above remains for
		// any key not in the map.
		if (cfgMap.containsKey("CFG_FUNCTION")) {
			functionsComponent.setText(cfgMap.get("CFG_FUNCTION"));
		}
		if (cfgMap.containsKey("CFG_LANGUAGE")) {
			languageComponent.setText(cfgMap.get("CFG_LANGUAGE"));
		}
		if (cfgMap.containsKey("CFG_PASSWORD")) {
			passwordComponent.setText(cfgMap.get("CFG_PASSWORD"));
		}
		if (cfgMap.containsKey("CFG_UPLOAD_FOLDER")) {
			uploadFolderComponent.setText(cfgMap.get("CFG_UPLOAD_FOLDER"));
		}
		if (cfgMap.containsKey("CFG_PORT")) {
			portComponent.setText(cfgMap.get("CFG_PORT"));
		}
		if (cfgMap.containsKey("CFG_PROJECT_FOLDER")) {
			projectFolderComponent.setText(cfgMap.get("CFG_PROJECT_FOLDER"));
		}
		if (cfgMap.containsKey("CFG_TEMPLATE_FOLDER")) {
			templateFolderComponent
					.setText(cfgMap.get("CFG_TEMPLATE_FOLDER"));
		}

		if (cfgMap.containsKey("CFG_SERVER")) {
			serverComponent.setText(cfgMap.get("CFG_SERVER"));
		}
		if (cfgMap.containsKey("CFG_SERVICE")) {
			serviceComponent.setText(cfgMap.get("CFG_SERVICE"));
		}
		if (cfgMap.containsKey("CFG_USERNAME")) {
			usernameComponent.setText(cfgMap.get("CFG_USERNAME"));
		}
		if (cfgMap.containsKey("CFG_XML_FILE")) {
			xmlFileComponent.setText(cfgMap.get("CFG_XML_FILE"));
		}
		
		
		// The trust store path is read from the key that copyComponentToConfigMap fills with a
		// canonical path, so a reopened form shows the resolved path rather than the one
		// originally typed.
		if (cfgMap.containsKey("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE")) {
			trustStoreFileComponent.setText(cfgMap.get("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE"));
		}

		if (cfgMap.containsKey("CFG_SSL_TRUSTSTORE_TYPE")) {
			trustStoreTypeComponent.setText(cfgMap.get("CFG_SSL_TRUSTSTORE_TYPE"));
		}

		if (cfgMap.containsKey("CFG_SSL_TRUSTSTORE_PROVIDER")) {
			trustStoreProviderComponent.setText(cfgMap.get("CFG_SSL_TRUSTSTORE_PROVIDER"));
		}

		if (cfgMap.containsKey("CFG_SSL_TRUSTSTORE_PASSWORD")) {
			trustStorePasswordComponent.setText(cfgMap.get("CFG_SSL_TRUSTSTORE_PASSWORD"));
		}

		if (cfgMap.containsKey("CFG_MODE")) {
			// The combo box is editable, and for an editable JComboBox setSelectedItem accepts a
			// value outside its list, so a stored mode other than "auto" or "graphic" still shows
			// in the editor.
			modeComponent.setSelectedItem(cfgMap.get("CFG_MODE"));
		}

		// the value is written as "yes"/"no" when saved
		fullSymbolicCheckBox
				.setSelected(cfgMap.containsKey("CFG_FULL_SYMBOLIC_YES_NO")
						&& (cfgMap
								.get("CFG_FULL_SYMBOLIC_YES_NO")
								.equalsIgnoreCase("true")
							|| cfgMap
								.get("CFG_FULL_SYMBOLIC_YES_NO")
								.equalsIgnoreCase("yes")));
	}


	/** This method is called from within the constructor to
     * initialize the form.
     */
	  @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates every widget before any property or layout is set; the fields are assigned here
        // and not where they are declared.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        usernameLabel = new javax.swing.JLabel();
        usernameComponent = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        serverLabel = new javax.swing.JLabel();
        serverComponent = new javax.swing.JTextField();
        portLabel = new javax.swing.JLabel();
        portComponent = new javax.swing.JTextField();
        serviceLabel = new javax.swing.JLabel();
        serviceComponent = new javax.swing.JTextField();
        languageLabel = new javax.swing.JLabel();
        languageComponent = new javax.swing.JTextField();
        functionsLabel = new javax.swing.JLabel();
        functionsComponent = new javax.swing.JTextField();
        uploadFolderLabel = new javax.swing.JLabel();
        uploadFolderComponent = new javax.swing.JTextField();
        uploadFolderChooserButton = new javax.swing.JButton();
        projectFolderLabel = new javax.swing.JLabel();
        projectFolderComponent = new javax.swing.JTextField();
        projectFolderChooserButton = new javax.swing.JButton();
        xmlFileLabel = new javax.swing.JLabel();
        xmlFileComponent = new javax.swing.JTextField();
        xmlFileChooserButton = new javax.swing.JButton();
        fullSymbolicCheckBox = new javax.swing.JCheckBox();
        fullSymbolicLabel = new javax.swing.JLabel();
        generateButton = new javax.swing.JButton();
        stopButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        passwordComponent = new javax.swing.JPasswordField();
        modeComponent = new javax.swing.JComboBox<String>();
        modeLabel = new javax.swing.JLabel();
        saveToFileButton = new javax.swing.JButton();
        templateFolderLabel = new javax.swing.JLabel();
        templateFolderComponent = new javax.swing.JTextField();
        templateFolderChooserButton = new javax.swing.JButton();
        trustStoreLabel = new javax.swing.JLabel();
        trustStoreFileComponent = new javax.swing.JTextField();
        trustStoreFileChooserButton = new javax.swing.JButton();
        trustStoreFileLabel = new javax.swing.JLabel();
        trustStorePasswordLabel = new javax.swing.JLabel();
        trustStorePasswordComponent = new javax.swing.JPasswordField();
        trustStoreTypeLabel = new javax.swing.JLabel();
        trustStoreTypeComponent = new javax.swing.JTextField();
        trustStoreProviderLabel = new javax.swing.JLabel();
        trustStoreProviderComponent = new javax.swing.JTextField();

        // EXIT_ON_CLOSE ends the whole JVM when this window is closed, not only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("PRM - Robotran    client properties");
        setBackground(new java.awt.Color(187, 203, 232));

        usernameLabel.setText("user name");

        usernameComponent.setBackground(new java.awt.Color(231, 227, 148));
        usernameComponent.setToolTipText("account name");
        // Pressing Enter in the user name field fires this listener, which forwards to
        // usernameComponentActionPerformed.
        usernameComponent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                usernameComponentActionPerformed(evt);
            }
        });

        passwordLabel.setText("password");

        serverLabel.setText("server");

        serverComponent.setBackground(new java.awt.Color(231, 227, 148));
        serverComponent.setToolTipText("account name");

        portLabel.setText("port");

        portComponent.setBackground(new java.awt.Color(231, 227, 148));
        portComponent.setToolTipText("account name");

        serviceLabel.setText("service");

        serviceComponent.setBackground(new java.awt.Color(231, 227, 148));
        serviceComponent.setToolTipText("account name");

        languageLabel.setText("languages");

        languageComponent.setBackground(new java.awt.Color(231, 227, 148));
        languageComponent.setToolTipText("account name");

        functionsLabel.setText("functions");

        functionsComponent.setBackground(new java.awt.Color(231, 227, 148));
        functionsComponent.setToolTipText("account name");

        uploadFolderLabel.setText("upload folder");

        uploadFolderComponent.setBackground(new java.awt.Color(231, 227, 148));
        uploadFolderComponent.setToolTipText("account name");

        uploadFolderChooserButton.setText("Choose");

        projectFolderLabel.setText("project folder");

        projectFolderComponent.setBackground(new java.awt.Color(231, 227, 148));
        projectFolderComponent.setToolTipText("account name");

        projectFolderChooserButton.setText("Choose");

        xmlFileLabel.setText("xml file");

        xmlFileComponent.setBackground(new java.awt.Color(231, 227, 148));
        xmlFileComponent.setToolTipText("account name");

        xmlFileChooserButton.setText("Choose");

        fullSymbolicLabel.setText("full symbolic");

        generateButton.setText("Generate");

        stopButton.setText("Stop");
        // This listener comes in addition to the frame's own listener registered in the
        // constructor, so one Stop click triggers both stopButtonActionPerformed and the Stop
        // branch of actionPerformed.
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        resetButton.setText("Reset");

        passwordComponent.setBackground(new java.awt.Color(231, 227, 148));

        modeComponent.setBackground(new java.awt.Color(231, 227, 148));
        modeComponent.setEditable(true);
        // Offers two choices, but since the box is editable other text can be typed, and
        // copyComponentToConfigMap stores whatever the selected item's trimmed toString gives.
        modeComponent.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "auto", "graphic" }));
        modeComponent.setToolTipText("switch between graphical and terminal user interface");
        modeComponent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modeComponentActionPerformed(evt);
            }
        });

        modeLabel.setText("mode");

        saveToFileButton.setText("Save To File");

        templateFolderLabel.setText("template folder");

        templateFolderComponent.setBackground(new java.awt.Color(231, 227, 148));
        templateFolderComponent.setToolTipText("account name");

        templateFolderChooserButton.setText("Choose");

        trustStoreLabel.setForeground(new java.awt.Color(15, 22, 34));
        trustStoreLabel.setText("ssl trust store");

        trustStoreFileComponent.setBackground(new java.awt.Color(231, 227, 148));
        trustStoreFileComponent.setToolTipText("account name");

        trustStoreFileChooserButton.setText("Choose");

        // The font is named by family; when that family is missing, Java falls back to a default
        // font and the label still renders.
        trustStoreFileLabel.setFont(new java.awt.Font("DejaVu LGC Sans", 0, 14)); // NOI18N
        trustStoreFileLabel.setForeground(new java.awt.Color(135, 46, 22));
        trustStoreFileLabel.setText("file");

        trustStorePasswordLabel.setFont(new java.awt.Font("DejaVu LGC Sans", 0, 14)); // NOI18N
        trustStorePasswordLabel.setForeground(new java.awt.Color(135, 46, 22));
        trustStorePasswordLabel.setText("password");

        trustStorePasswordComponent.setBackground(new java.awt.Color(231, 227, 148));

        trustStoreTypeLabel.setFont(new java.awt.Font("DejaVu LGC Sans", 0, 14)); // NOI18N
        trustStoreTypeLabel.setForeground(new java.awt.Color(135, 46, 22));
        trustStoreTypeLabel.setText("type");

        trustStoreTypeComponent.setBackground(new java.awt.Color(231, 227, 148));
        trustStoreTypeComponent.setToolTipText("account name");

        trustStoreProviderLabel.setFont(new java.awt.Font("DejaVu LGC Sans", 0, 14)); // NOI18N
        trustStoreProviderLabel.setForeground(new java.awt.Color(135, 46, 22));
        trustStoreProviderLabel.setText("provider");

        trustStoreProviderComponent.setBackground(new java.awt.Color(231, 227, 148));
        trustStoreProviderComponent.setToolTipText("account name");

        // GroupLayout needs every component placed in both the horizontal and the vertical group;
        // a component added to only one axis makes layout fail with IllegalStateException.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the buttons form a row pushed right by a container gap that may grow to
        // Short.MAX_VALUE; the labels sit in two trailing-aligned columns, and the long text
        // fields take any extra width because their maximum is Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(310, Short.MAX_VALUE)
                .addComponent(saveToFileButton)
                .addGap(33, 33, 33)
                .addComponent(resetButton)
                .addGap(33, 33, 33)
                .addComponent(stopButton)
                .addGap(52, 52, 52)
                .addComponent(generateButton)
                .addGap(449, 449, 449))
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(25, 25, 25)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(uploadFolderLabel)
                            .addComponent(usernameLabel)
                            .addComponent(functionsLabel)
                            .addComponent(languageLabel)
                            .addComponent(serverLabel)
                            .addComponent(trustStoreLabel)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(templateFolderLabel)
                            .addComponent(xmlFileLabel)
                            .addComponent(projectFolderLabel)
                            .addComponent(fullSymbolicLabel))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(fullSymbolicCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 903, Short.MAX_VALUE)
                        .addComponent(modeLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modeComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(usernameComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(serverComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 286, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(49, 49, 49)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(passwordLabel)
                            .addComponent(portLabel))
                        .addGap(12, 12, 12)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(portComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 178, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(26, 26, 26)
                                .addComponent(serviceLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(serviceComponent, javax.swing.GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE))
                            .addComponent(passwordComponent, javax.swing.GroupLayout.DEFAULT_SIZE, 646, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(uploadFolderComponent, javax.swing.GroupLayout.DEFAULT_SIZE, 964, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(uploadFolderChooserButton))
                    .addComponent(languageComponent, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 1039, Short.MAX_VALUE)
                    .addComponent(functionsComponent, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 1039, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(trustStorePasswordLabel)
                        .addGap(4, 4, 4)
                        .addComponent(trustStorePasswordComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(26, 26, 26)
                        .addComponent(trustStoreProviderLabel)
                        .addGap(3, 3, 3)
                        .addComponent(trustStoreProviderComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 113, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 81, Short.MAX_VALUE)
                        .addComponent(trustStoreTypeLabel)
                        .addGap(4, 4, 4)
                        .addComponent(trustStoreTypeComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 119, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(46, 46, 46)
                        .addComponent(trustStoreFileLabel)
                        .addGap(3, 3, 3)
                        .addComponent(trustStoreFileComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 330, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(trustStoreFileChooserButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(templateFolderComponent, javax.swing.GroupLayout.DEFAULT_SIZE, 964, Short.MAX_VALUE)
                            .addComponent(projectFolderComponent, javax.swing.GroupLayout.DEFAULT_SIZE, 964, Short.MAX_VALUE)
                            .addComponent(xmlFileComponent, javax.swing.GroupLayout.DEFAULT_SIZE, 964, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(templateFolderChooserButton)
                            .addComponent(projectFolderChooserButton)
                            .addComponent(xmlFileChooserButton))))
                .addGap(21, 21, 21))
        );

        // Gives the server and user name fields one width, the larger of their preferred widths;
        // the server field asks for 286, so the user name field is widened to at least that much.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {serverComponent, usernameComponent});

        // Vertically the rows come top to bottom: account, connection, languages, functions, trust
        // store, upload folder, template and project folders, xml file, then the mode row beside
        // the button row; the flexible gap after functions takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE, false)
                    .addComponent(usernameLabel)
                    .addComponent(usernameComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(passwordLabel)
                    .addComponent(passwordComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(serverLabel)
                    .addComponent(serverComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(portComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(portLabel)
                    .addComponent(serviceLabel)
                    .addComponent(serviceComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE, false)
                    .addComponent(languageLabel)
                    .addComponent(languageComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(functionsLabel)
                    .addComponent(functionsComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(trustStorePasswordLabel)
                        .addComponent(trustStoreLabel)
                        .addComponent(trustStorePasswordComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(trustStoreFileComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(trustStoreTypeLabel)
                        .addComponent(trustStoreProviderLabel)
                        .addComponent(trustStoreTypeComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(trustStoreProviderComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(trustStoreFileChooserButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(trustStoreFileLabel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(uploadFolderLabel)
                    .addComponent(uploadFolderComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(uploadFolderChooserButton, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(templateFolderLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(projectFolderLabel))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(templateFolderChooserButton, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(templateFolderComponent, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(projectFolderChooserButton, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(projectFolderComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(xmlFileLabel)
                        .addComponent(xmlFileComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(xmlFileChooserButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(fullSymbolicLabel)
                        .addGap(11, 11, 11)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(saveToFileButton)
                            .addComponent(resetButton)
                            .addComponent(stopButton)
                            .addComponent(generateButton)))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(modeComponent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(modeLabel))
                    .addComponent(fullSymbolicCheckBox))
                .addContainerGap())
        );

        // All listed components take the height of the tallest preferred height among them, so
        // labels, fields and Choose buttons line up row by row even though some buttons were given
        // a fixed 23 or 26.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {functionsComponent, functionsLabel, languageComponent, languageLabel, passwordComponent, passwordLabel, portComponent, portLabel, projectFolderChooserButton, projectFolderComponent, projectFolderLabel, serverComponent, serverLabel, serviceComponent, serviceLabel, trustStoreFileChooserButton, templateFolderChooserButton, templateFolderComponent, trustStoreFileComponent, trustStorePasswordComponent, trustStoreProviderComponent, trustStoreTypeComponent, uploadFolderChooserButton, uploadFolderComponent, uploadFolderLabel, usernameComponent, usernameLabel, xmlFileChooserButton, xmlFileComponent, xmlFileLabel});

        // The bottom row is linked in its own group, so its height does not depend on the rows
        // above.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {fullSymbolicCheckBox, fullSymbolicLabel, modeLabel, modeComponent});

        // Sizes the frame to the preferred sizes computed by the layout; it has to run after the
        // layout groups are set or the frame is packed without them.
        pack();
    }

	private void usernameComponentActionPerformed(java.awt.event.ActionEvent evt) {
	}

	private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
	}

	private void modeComponentActionPerformed(java.awt.event.ActionEvent evt) {
	}
  
	/**
	 * Runs on the event dispatch thread for every button registered in the constructor; each
	 * Choose branch passes its own target field, selection mode and dialog title to chooseFile.
	 */
	public void actionPerformed(ActionEvent evt) {

		Object source = evt.getSource();
		if (source == uploadFolderChooserButton) {// user has clicked on the
			// Choose button next to the upload folder textfield
			chooseFile(uploadFolderComponent, JFileChooser.DIRECTORIES_ONLY,
					"Choose upload folder");
		} else if (source == projectFolderChooserButton) { // user has
			// clicked on the Choose button next to the project folder
			// textfield
			chooseFile(projectFolderComponent, JFileChooser.DIRECTORIES_ONLY,
					"Choose project folder");
		} else if (source == templateFolderChooserButton) { // user has
			// clicked on the Choose button next to the template folder
			// textfield
			chooseFile(templateFolderComponent, JFileChooser.DIRECTORIES_ONLY,
					"Choose template folder");
		} else if (source == xmlFileChooserButton) {// user has clicked on
			// the Choose button next to the xml file textfield
			chooseFile(xmlFileComponent, JFileChooser.FILES_ONLY,
					"Choose xml file");
		} else if (source == trustStoreFileChooserButton) {// user has clicked on
			// the Choose button next to the trust store file textfield
			chooseFile(trustStoreFileComponent, JFileChooser.FILES_ONLY,
					"Choose sl trust store file");
		} else if (source == generateButton) {// user has
			// clicked "Generate" button
			this.setVisible(false);
			// The window is hidden first and this branch does not show it again, even when one of
			// the error dialogs below appears.
			try {
				// copy the form into configMap first
				copyComponentToConfigMap();
				
				// The form is copied into the shared map just before this call, so the map holds
				// the on-screen values when goProcess runs; an IOException from path resolution in
				// the copy is caught by the last catch below.
				parentComponent.goProcess();

			} catch (RemoteException ex) {
				// RemoteException, ClassNotFoundException and any other exception are all handled
				// alike, by showing the exception message in a dialog.
				JOptionPane.showMessageDialog(this, ex.getMessage());
			} catch (ClassNotFoundException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else if (source == saveToFileButton) { // save configMap to file

			// The map is rebuilt before writing, so the file reflects the form as it is now and
			// not the values the window opened with.
			try {
				copyComponentToConfigMap();
				saveToFile();

				JOptionPane.showMessageDialog(this, "save : done !");
			} catch (IOException e) {
				// Covers a path that cannot be made canonical during the copy and a file that
				// cannot be opened for writing.
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else if (source == resetButton) { // back to configMap's values
			// The map holds the values as last copied from the form by Generate or Save, or the
			// opening values if neither has run, so Reset returns to that state.
			copyConfigMapToComponents(configMap);
		} else if (source == stopButton) { // user has clicked "Stop"
			// button
			parentComponent.logout(0);
		}
	}

	/**
	 * Rebuilds the shared map from the widgets, clearing it first so a field the user blanked
	 * drops its key. Text is trimmed, and blank or whitespace-only fields add no key: a port field
	 * holding "  8080 " stores CFG_PORT as "8080", while one holding "   " leaves CFG_PORT out.
	 * Paths from canonical-path conversion can throw IOException, which leaves the map partly
	 * filled.
	 */
	private void copyComponentToConfigMap() throws IOException {
		// restore configMap from components
		if (configMap != null) {
			configMap.clear();
		}
		if (functionsComponent.getDocument() != null
				&& functionsComponent.getText() != null
				&& !functionsComponent.getText().trim().equals("")) {

			configMap.put("CFG_FUNCTION", functionsComponent.getText().trim());

		}
		if (languageComponent.getDocument() != null
				&& languageComponent.getText() != null
				&& !languageComponent.getText().trim().equals("")) {

			configMap.put("CFG_LANGUAGE", languageComponent.getText().trim());

		}

		// getPassword returns a char array; the password is neither trimmed nor checked for
		// blanks, so spaces typed around it are kept.
		if (passwordComponent.getDocument() != null
				&& passwordComponent.getPassword() != null) {

			configMap.put("CFG_PASSWORD", new String(passwordComponent
					.getPassword()));

		}

		if (uploadFolderComponent.getDocument() != null
				&& uploadFolderComponent.getText() != null
				&& !uploadFolderComponent.getText().trim().equals("")) {

			configMap.put("CFG_UPLOAD_FOLDER", uploadFolderComponent.getText()
					.trim());

		}

		if (portComponent.getDocument() != null
				&& portComponent.getText() != null
				&& !portComponent.getText().trim().equals("")) {

			configMap.put("CFG_PORT", portComponent.getText().trim());

		}

		if (projectFolderComponent.getDocument() != null
				&& projectFolderComponent.getText() != null
				&& !projectFolderComponent.getText().trim().equals("")) {

			configMap.put("CFG_PROJECT_FOLDER", projectFolderComponent
					.getText().trim());

		}
		if (templateFolderComponent.getDocument() != null
				&& templateFolderComponent.getText() != null
				&& !templateFolderComponent.getText().trim().equals("")) {

			configMap.put("CFG_TEMPLATE_FOLDER", templateFolderComponent
					.getText().trim());

		}

		if (serverComponent.getDocument() != null
				&& serverComponent.getText() != null
				&& !serverComponent.getText().trim().equals("")) {

			configMap.put("CFG_SERVER", serverComponent.getText().trim());

		}
		if (serviceComponent.getDocument() != null
				&& serviceComponent.getText() != null
				&& !serviceComponent.getText().trim().equals("")) {

			configMap.put("CFG_SERVICE", serviceComponent.getText().trim());

		}
		if (usernameComponent.getDocument() != null
				&& usernameComponent.getText() != null
				&& !usernameComponent.getText().trim().equals("")) {

			configMap.put("CFG_USERNAME", usernameComponent.getText().trim());

		}
		if (xmlFileComponent.getDocument() != null
				&& xmlFileComponent.getText() != null
				&& !xmlFileComponent.getText().trim().equals("")) {

			// Resolving the canonical path makes a relative entry absolute against the working
			// directory and removes "." and ".." parts: with working directory /home/u,
			// "a/../b.xml" becomes /home/u/b.xml when no symbolic links are involved.
			File xmlFile = new File(xmlFileComponent.getText().trim());
			configMap.put("CFG_XML_FILE", xmlFile.getCanonicalPath());

		}
		
		if (trustStoreFileComponent.getDocument() != null
				&& trustStoreFileComponent.getText() != null
				&& !trustStoreFileComponent.getText().trim().equals("")) {

			// Converted the same way as the xml file, which is why the key stores an absolute
			// path.
			File trustStoreFile = new File(trustStoreFileComponent.getText().trim());
			configMap.put("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE", trustStoreFile.getCanonicalPath());

		}
		
		if (trustStoreTypeComponent.getDocument() != null
				&& trustStoreTypeComponent.getText() != null
				&& !trustStoreTypeComponent.getText().trim().equals("")) {

			configMap.put("CFG_SSL_TRUSTSTORE_TYPE", trustStoreTypeComponent.getText().trim());

		}

		if (trustStoreProviderComponent.getDocument() != null
				&& trustStoreProviderComponent.getText() != null
				&& !trustStoreProviderComponent.getText().trim().equals("")) {

			configMap.put("CFG_SSL_TRUSTSTORE_PROVIDER", trustStoreProviderComponent.getText().trim());

		}

		// Unlike the account password, this entry is stored only when something was typed.
		if (trustStorePasswordComponent.getDocument() != null
				&& trustStorePasswordComponent.getPassword() != null) {

			String pw = new String(trustStorePasswordComponent.getPassword());
			// avoid saving the password if nothing is typed
			if (pw != null && !pw.isEmpty()) {
				configMap.put("CFG_SSL_TRUSTSTORE_PASSWORD", pw);
			}

		}

		// The mode key is written on every copy, using the trimmed text of the selection, which
		// for the editable box can be typed-in text.
		configMap.put("CFG_MODE", modeComponent.getSelectedItem().toString().trim());

		// Stored as "yes" or "no"; copyConfigMapToComponents accepts "yes" or "true" in any case,
		// so the check box survives a save and reload.
		if (fullSymbolicCheckBox.isSelected()) {

			configMap.put("CFG_FULL_SYMBOLIC_YES_NO", "yes");
		} else {

			configMap.put("CFG_FULL_SYMBOLIC_YES_NO", "no");
		}

	}

	/**
	 * Writes the map as "KEY = value" lines to cfgFile, or to a file chosen by the user when
	 * cfgFile is null.
	 */
	private void saveToFile() throws IOException {

		String absoluteCfgFile = cfgFile;

		// chooseFile writes its result into a text field, so a throwaway JTextField collects the
		// chosen path here.
		if (absoluteCfgFile == null) {
			// this object is used to get the file name via a jFileChooser
			JTextField jtf = new JTextField();
			// save it in jtf
			chooseFile(jtf, JFileChooser.FILES_ONLY,
					"Choose configuration file to save to");
			absoluteCfgFile = jtf.getText();
			// The user did not select anything
			if (absoluteCfgFile.length() < 1) {
				return;
			}
		}
		File configFile = new File(absoluteCfgFile);
		PrintWriter writer = null;
		try {
			// FileWriter opens the file without append, replacing any previous contents; it throws
			// IOException when the path is a directory or its parent folder does not exist.
			writer = new PrintWriter(new FileWriter(configFile.getCanonicalPath()));

			// Lines come out in the key iteration order of whatever Map implementation the caller
			// passed in.
			for (String param : configMap.keySet()) {
				// never save the xml file name and the project folder in the
				// configuration
				if (!param.equals("CFG_XML_FILE")
						&& !param.equals("CFG_PROJECT_FOLDER")) {
					writer.println(param + " = "
							+ configMap.get(param).replace('\\', '/'));
				}
			}
		} catch (IOException e) {
			// PrintWriter methods do not throw IOException, so in practice this catch sees
			// failures from opening the file, not from println; only the original message is
			// carried over, not the exception as cause.
			throw new IOException("Problem while writing file "
					+ configFile.getCanonicalPath() + " : "
					+ e.getMessage());
		} finally {
			// Closing in finally releases the file handle whether writing finished or the open
			// failed.
			if (writer != null) {
				writer.close();
			}
		}

	}

	/**
	 * Shows the shared chooser with the given title and mode and, on approval, puts the canonical
	 * path of the selection into the given field. Cancel or close leaves the field as it was. The
	 * open-style dialog is used for the save prompt too, and a canonical-path failure is reported
	 * in a dialog rather than thrown.
	 */
	private void chooseFile(JTextField jtf, int fileSelectionMode, String title) {
		fc.setDialogTitle(title);
		fc.setFileSelectionMode(fileSelectionMode);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {// user has chosen
			// something
			File file = fc.getSelectedFile();

			// put chosen file into
			// component
			try {
				// The canonical path replaces the field's whole text, so an earlier entry is lost
				// once a new file is picked.
				jtf.setText(file.getCanonicalPath());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.ButtonGroup buttonGroup2;
	/**
	 * Widgets created in initComponents; the fields named *Component, together with the check box,
	 * carry values to and from configMap, while the *Label fields only display text.
	 */
	private javax.swing.JLabel modeLabel;
	private javax.swing.JComboBox<String> modeComponent;
	private javax.swing.JTextField functionsComponent;
	private javax.swing.JLabel functionsLabel;
	private javax.swing.JLabel fullSymbolicLabel;
	private javax.swing.JCheckBox fullSymbolicCheckBox;
	private javax.swing.JTextField languageComponent;
	private javax.swing.JLabel languageLabel;
	private javax.swing.JPasswordField passwordComponent;
	private javax.swing.JLabel passwordLabel;
	private javax.swing.JTextField portComponent;
	private javax.swing.JLabel portLabel;
	private javax.swing.JButton projectFolderChooserButton;
	private javax.swing.JTextField projectFolderComponent;
	private javax.swing.JLabel projectFolderLabel;
	private javax.swing.JButton resetButton;
	private javax.swing.JButton saveToFileButton;
	private javax.swing.JTextField serverComponent;
	private javax.swing.JLabel serverLabel;
	private javax.swing.JTextField serviceComponent;
	private javax.swing.JLabel serviceLabel;
	private javax.swing.JButton stopButton;
	private javax.swing.JButton templateFolderChooserButton;
	private javax.swing.JTextField templateFolderComponent;
	private javax.swing.JLabel templateFolderLabel;
	private javax.swing.JButton uploadFolderChooserButton;
	private javax.swing.JTextField uploadFolderComponent;
	private javax.swing.JLabel uploadFolderLabel;
	private javax.swing.JTextField usernameComponent;
	private javax.swing.JLabel usernameLabel;
	private javax.swing.JButton generateButton;
	private javax.swing.JButton xmlFileChooserButton;
	private javax.swing.JTextField xmlFileComponent;
	private javax.swing.JLabel xmlFileLabel;
	private javax.swing.JButton trustStoreFileChooserButton;
	private javax.swing.JLabel trustStorePasswordLabel;
	private javax.swing.JPasswordField trustStorePasswordComponent;
	private javax.swing.JLabel trustStoreTypeLabel;
	private javax.swing.JTextField trustStoreTypeComponent;
	private javax.swing.JTextField trustStoreFileComponent;
	private javax.swing.JLabel trustStoreLabel;
	private javax.swing.JLabel trustStoreFileLabel;
	private javax.swing.JLabel trustStoreProviderLabel;
	private javax.swing.JTextField trustStoreProviderComponent;

}
