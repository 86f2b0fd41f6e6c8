/*
 * STAND-IN: a small working replacement for the generation server, which can't be had here.
 * Written from the clients' calls in this repository only. It serves RobotranRmiIf on loopback
 * through an SSL registry (RobotranRmiClient) and a plain one (AdminMain); the generator itself
 * is a plain stand-in that writes one result file per .gen file from its parameters.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import ucl.robotran.common.RobotranCommon;
import ucl.robotran.common.RobotranRmiIf;
import ucl.robotran.common.UserVisibleProperties;

public class StandInServer implements RobotranRmiIf {

	private static final String STORE_PASSWORD = "robotran";
	private static final String[] GEN_KEYS = { "directoryMBS", "xmlFileName", "language", "function", "sensors", "allSymbols" };

	/** The run token, shared by the SSL and the plain exports: one run at a time across users. */
	private static class Token {
		String holder = null;
		long since = 0;
	}

	private final File root;
	private final Token token;

	StandInServer(File root, Token token) {
		this.root = root;
		this.token = token;
	}

	/**
	 * args: [root folder] [SSL registry port] [plain registry port] [service]; the accounts are
	 * seeded from stubs/accounts on first start.
	 */
	public static void main(String[] args) throws Exception {
		File root = new File(args.length > 0 ? args[0] : "target/stand-in-server").getAbsoluteFile();
		int sslPort = Integer.parseInt(args.length > 1 ? args[1] : "2099");
		int plainPort = Integer.parseInt(args.length > 2 ? args[2] : "1099");
		String service = args.length > 3 ? args[3] : "robotran";

		File config = new File(root, "config");
		if (!config.isDirectory()) {
			config.mkdirs();
			for (File seed : new File("stubs/accounts").listFiles()) {
				Files.copy(seed.toPath(), new File(config, seed.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		SSLContext ssl = sslContext(root);

		System.setProperty("java.rmi.server.hostname", "localhost");
		Token token = new Token();
		LoopbackSockets sslSockets = new LoopbackSockets(ssl);
		LoopbackSockets plainSockets = new LoopbackSockets(null);

		StandInServer sslServer = new StandInServer(root, token);
		Registry sslRegistry = LocateRegistry.createRegistry(sslPort, new SslRMIClientSocketFactory(), sslSockets);
		sslRegistry.rebind(service, UnicastRemoteObject.exportObject(sslServer, 0, new SslRMIClientSocketFactory(), sslSockets));

		StandInServer plainServer = new StandInServer(root, token);
		Registry plainRegistry = LocateRegistry.createRegistry(plainPort, null, plainSockets);
		plainRegistry.rebind(service, UnicastRemoteObject.exportObject(plainServer, 0, null, plainSockets));

		System.out.println("stand-in server ready: service '" + service + "', SSL registry on localhost:" + sslPort
				+ ", plain registry on localhost:" + plainPort + ", trust store " + new File(root, "truststore.p12"));
		// keeps both from being collected while the JVM serves them
		synchronized (StandInServer.class) {
			StandInServer.class.wait();
		}
	}

	/** Makes the key pair and the trust store with keytool on first start, then loads the key pair. */
	private static SSLContext sslContext(File root) throws Exception {
		File keyStore = new File(root, "server.p12");
		if (!keyStore.exists()) {
			File cert = new File(root, "server.cer");
			keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
					"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
			keytool("-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD,
					"-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-storetype", "PKCS12",
					"-keystore", new File(root, "truststore.p12").getPath(), "-storepass", STORE_PASSWORD);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + Arrays.toString(args));
	}

	/** Server sockets on the loopback address only; SSL ones when a context is given. */
	private static class LoopbackSockets implements RMIServerSocketFactory {
		private final SSLContext ssl;

		LoopbackSockets(SSLContext ssl) {
			this.ssl = ssl;
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			return (ssl == null) ? new ServerSocket(port, 50, loopback)
					: ssl.getServerSocketFactory().createServerSocket(port, 50, loopback);
		}
	}

	// ---------------------------------------------------------------- accounts

	/** The account's properties, read on each call; null for an unknown account. */
	private Properties account(String userName) throws IOException {
		if (userName == null || !isPlainName(userName)) return null;
		File file = new File(new File(root, "config"), userName + ".properties");
		if (!file.isFile()) return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	public int isElligible(String userName, String password) throws RemoteException {
		try {
			Properties p = account(userName);
			if (p == null) return RobotranCommon.RET_UNKNOWN_USER;
			if (!p.getProperty("password", "").equals(password)) return RobotranCommon.RET_BAD_CREDENTIALS;
			if (!Boolean.parseBoolean(p.getProperty("enabled", "false").trim())) return RobotranCommon.RET_DISABLED;
			if (expirationDate(p).before(today())) return RobotranCommon.RET_VALIDITY_EXPIRED;
			return RobotranCommon.RET_ELLIGIBLE_OK;
		} catch (IOException e) {
			throw new RemoteException("cannot read the account of " + userName, e);
		}
	}

	private static Date expirationDate(Properties p) throws IOException {
		try {
			return new SimpleDateFormat("dd/MM/yyyy").parse(p.getProperty("expirationDate", "").trim());
		} catch (ParseException e) {
			throw new IOException("bad expirationDate: " + e.getMessage());
		}
	}

	private static Date today() throws IOException {
		try {
			SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
			return day.parse(day.format(new Date()));
		} catch (ParseException e) {
			throw new IOException(e.getMessage());
		}
	}

	public UserVisibleProperties downloadAcl(String userName) throws IOException {
		Properties p = account(userName);
		if (p == null) throw new IOException(RobotranCommon.MSG_UNKNOWN_USER);
		UserVisibleProperties acl = new UserVisibleProperties();
		for (String language : list(p.getProperty("languages"))) acl.setLanguage(language);
		for (String function : list(p.getProperty("functions"))) acl.setFunction(function);
		acl.setNJointMax(Integer.parseInt(p.getProperty("nJointMax", "0").trim()));
		acl.setNCstrMax(Integer.valueOf(p.getProperty("nCstrMax", "0").trim()));
		acl.setNLinkMax(Integer.valueOf(p.getProperty("nLinkMax", "0").trim()));
		acl.setNSensorMax(Integer.valueOf(p.getProperty("nSensorMax", "0").trim()));
		acl.setExpirationDate(expirationDate(p));
		return acl;
	}

	private static String[] list(String value) {
		return (value == null || value.trim().isEmpty()) ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	// ---------------------------------------------------------------- folders and files

	private static boolean isPlainName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	private static String checkName(String name) throws IOException {
		if (!isPlainName(name)) throw new IOException("refused file name '" + name + "': a plain file name is expected");
		return name;
	}

	/** The user's upload, download or stream folder, made on first use. */
	private File folder(String userName, String which) throws RemoteException {
		if (!isPlainName(userName)) throw new RemoteException("bad user name '" + userName + "'");
		File f = new File(new File(new File(root, "users"), userName), which);
		f.mkdirs();
		return f;
	}

	private static String[] fileNames(File folder) {
		String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
		if (names == null) names = new String[0];
		Arrays.sort(names);
		return names;
	}

	private static void empty(File folder) {
		for (String name : fileNames(folder)) new File(folder, name).delete();
	}

	private static byte[] read(File file) throws IOException {
		if (!file.isFile()) throw new FileNotFoundException(file.getName() + " not found");
		return Files.readAllBytes(file.toPath());
	}

	public String getServerSideUploadDirectory(String userName) throws RemoteException {
		return folder(userName, "upload").getAbsolutePath();
	}

	public void uploadFile(String userName, byte[] buf, String fileName) throws IOException {
		Files.write(new File(folder(userName, "upload"), checkName(fileName)).toPath(), buf);
	}

	public void cleanUploadFolder(String userName) throws RemoteException {
		empty(folder(userName, "upload"));
	}

	public void setMbsFile(String userName, String mbsFile) throws RemoteException {
		if (!isPlainName(mbsFile) || !new File(folder(userName, "upload"), mbsFile).isFile()) {
			throw new RemoteException("MBS file '" + mbsFile + "' is not in the upload folder of " + userName);
		}
	}

	public void preRunHousekeeping(String userName) throws RemoteException {
		empty(folder(userName, "download"));
		empty(folder(userName, "stream"));
	}

	public String[] getDownloadableFileNames(String userName) throws RemoteException {
		return fileNames(folder(userName, "download"));
	}

	public byte[] downloadFile(String userName, String fileName) throws IOException {
		return read(new File(folder(userName, "download"), checkName(fileName)));
	}

	public void cleanServerDownloadFolder(String userName, String[] fileNamesToBeDeleted) throws IOException {
		for (String name : fileNamesToBeDeleted) new File(folder(userName, "download"), checkName(name)).delete();
	}

	public void clearStreamDirectory(String userName) throws RemoteException {
		empty(folder(userName, "stream"));
	}

	public byte[] getStdInput(String userName) throws IOException {
		File f = new File(folder(userName, "stream"), RobotranCommon.STD_OUT_NAME);
		return f.isFile() ? read(f) : new byte[0];
	}

	public byte[] getStdError(String userName) throws IOException {
		File f = new File(folder(userName, "stream"), RobotranCommon.STD_ERR_NAME);
		return f.isFile() ? read(f) : new byte[0];
	}

	// ---------------------------------------------------------------- token

	public boolean getToken(String userName) throws RemoteException {
		synchronized (token) {
			long now = System.currentTimeMillis();
			if (token.holder == null || token.holder.equals(userName)
					|| now - token.since > RobotranCommon.SYS_TOKEN_TIMEOUT * 1000L) {
				token.holder = userName;
				token.since = now;
				return true;
			}
			return false;
		}
	}

	public void releaseToken(String userName) throws RemoteException {
		synchronized (token) {
			if (token.holder != null && token.holder.equals(userName)) token.holder = null;
		}
	}

	// ---------------------------------------------------------------- run

	/**
	 * The generator's stand-in: one result file per .gen file of the upload folder, named after
	 * it, made from its parameters and the MBS file that it names.
	 */
	public void run(String userName) throws IOException {
		File upload = folder(userName, "upload");
		File download = folder(userName, "download");
		StringBuilder out = new StringBuilder();
		StringBuilder err = new StringBuilder();
		int gens = 0;
		for (String name : fileNames(upload)) {
			if (!name.endsWith(".gen")) continue;
			gens++;
			Properties gen = new Properties();
			try (InputStream in = new FileInputStream(new File(upload, name))) {
				gen.load(in);
			} catch (IOException | IllegalArgumentException e) {
				err.append(name).append(" : cannot be read : ").append(e.getMessage()).append('\n');
				continue;
			}
			String missing = null;
			for (String key : GEN_KEYS) {
				if (gen.getProperty(key) == null || gen.getProperty(key).trim().isEmpty()) missing = key;
			}
			if (missing != null) {
				err.append(name).append(" : cannot be read : no ").append(missing).append(" parameter\n");
				continue;
			}
			File mbs = new File(gen.getProperty("directoryMBS").trim(), gen.getProperty("xmlFileName").trim());
			if (!mbs.isFile()) {
				err.append(name).append(" : MBS file ").append(mbs.getPath()).append(" not found\n");
				continue;
			}
			String result = name.substring(0, name.length() - ".gen".length()) + ".txt";
			StringBuilder sb = new StringBuilder("stand-in generation result of " + name + "\n");
			sb.append("MBS file = ").append(mbs.getName()).append(" (").append(Files.readAllLines(mbs.toPath(), StandardCharsets.ISO_8859_1).size()).append(" lines)\n");
			for (String key : GEN_KEYS) {
				if (!key.equals("directoryMBS") && !key.equals("xmlFileName")) sb.append(key).append(" = ").append(gen.getProperty(key).trim()).append('\n');
			}
			Files.write(new File(download, result).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			out.append(name).append(" : ").append(result).append(" generated for language ").append(gen.getProperty("language").trim())
					.append(", function ").append(gen.getProperty("function").trim()).append('\n');
		}
		if (gens == 0) throw new IOException("nothing to generate : no .gen file in the upload folder");
		File stream = folder(userName, "stream");
		Files.write(new File(stream, RobotranCommon.STD_OUT_NAME).toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(new File(stream, RobotranCommon.STD_ERR_NAME).toPath(), err.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- administration

	private File adminConfig(String userName, String password) throws Exception {
		Properties p = account(userName);
		if (p == null || isElligible(userName, password) != RobotranCommon.RET_ELLIGIBLE_OK
				|| !RobotranCommon.ROLE_ADMIN.equals(p.getProperty("role", "").trim())) {
			throw new Exception(RobotranCommon.MSG_INSUFFICIENT_PRIVILEGES);
		}
		return new File(root, "config");
	}

	public String[] adminGetConfigFiles(String userName, String password) throws Exception {
		return fileNames(adminConfig(userName, password));
	}

	public byte[] adminDownloadConfigFile(String userName, String password, String aFileName) throws Exception {
		return read(new File(adminConfig(userName, password), checkName(aFileName)));
	}

	public void adminUploadConfigFile(byte[] aBuffer, String userName, String password, String aFileName) throws Exception {
		Files.write(new File(adminConfig(userName, password), checkName(aFileName)).toPath(), aBuffer);
	}

	// ---------------------------------------------------------------- not called by the clients

	private static RemoteException notServed(String member) {
		return new RemoteException(member + " is not served by the stand-in server");
	}

	public Boolean isMultipleUsers(String userName) throws RemoteException {
		throw notServed("isMultipleUsers");
	}

	public Boolean clearUploadDirectory(String userName) throws RemoteException {
		throw notServed("clearUploadDirectory");
	}

	public void close(String userName) throws RemoteException {
		throw notServed("close");
	}

	public byte[] adminGetLog(String userName, String password, String logFileName) throws RemoteException {
		throw notServed("adminGetLog");
	}

	public void adminClearLog(String userName, String password, String logFileName) throws RemoteException {
		throw notServed("adminClearLog");
	}

	public String[] adminGetAccountNames(String adminName, String adminPwd) throws RemoteException {
		throw notServed("adminGetAccountNames");
	}
}
