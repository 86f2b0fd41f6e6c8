package ucl.robotran;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: starts the stand-in server of stubs/ once per test JVM, as its own process, in a
 * temporary root on free ports; writes client configurations for it; runs a program in a child
 * JVM whose dialogs are answered.
 */
public final class StandIn {

	public static File root;
	public static int sslPort;
	public static int plainPort;
	private static Process server = null;

	private StandIn() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) return;
		root = Files.createTempDirectory("stand-in-server").toFile();
		sslPort = freePort();
		plainPort = freePort();
		server = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), "standin.StandInServer",
				root.getPath(), "" + sslPort, "" + plainPort).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("stand-in server ready")) {
			// keytool's lines
		}
		if (line == null) throw new IOException("the stand-in server did not start");
		new Thread(() -> {
			try {
				while (out.readLine() != null) {
					// drained
				}
			} catch (IOException e) {
				// ended
			}
		}).start();
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static String java() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	/**
	 * A project folder with the sample MBS file in its dataR folder and an upload folder, both
	 * under dir.
	 */
	public static File project(File dir) throws IOException {
		File data = new File(dir, "project/dataR");
		data.mkdirs();
		new File(dir, "upload").mkdirs();
		Files.copy(new File("samples/dataR/pendulum.mbs").toPath(), new File(data, "pendulum.mbs").toPath());
		return data.getParentFile();
	}

	/**
	 * samples/sample.cfg pointed at the test server and at project(dir), then the given key and
	 * value pairs (a null value removes the key), written to dir/test.cfg.
	 */
	public static File config(File dir, String... keyValues) throws IOException {
		File project = project(dir);
		Properties p = load("samples/sample.cfg");
		p.setProperty("CFG_PORT", "" + sslPort);
		p.setProperty("CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE", new File(root, "truststore.p12").getPath());
		p.setProperty("CFG_UPLOAD_FOLDER", new File(dir, "upload").getPath());
		p.setProperty("CFG_XML_FILE", new File(project, "dataR/pendulum.mbs").getPath());
		return store(p, new File(dir, "test.cfg"), keyValues);
	}

	/**
	 * samples/admin.cfg pointed at the test server's plain registry, its project folder dir, then
	 * the given key and value pairs, written to dir/admin.cfg.
	 */
	public static File adminConfig(File dir, String... keyValues) throws IOException {
		Properties p = load("samples/admin.cfg");
		p.setProperty("CFG_PORT", "" + plainPort);
		p.setProperty("CFG_PROJECT_FOLDER", dir.getPath());
		return store(p, new File(dir, "admin.cfg"), keyValues);
	}

	private static Properties load(String file) throws IOException {
		Properties p = new Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	private static File store(Properties p, File cfg, String... keyValues) throws IOException {
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] == null) p.remove(keyValues[i]);
			else p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		try (java.io.OutputStream out = new java.io.FileOutputStream(cfg)) {
			p.store(out, null);
		}
		return cfg;
	}

	/** Adds an account that exists but is disabled; its password is its name. */
	public static void disabledAccount(String name) throws IOException {
		Files.write(new File(root, "config/" + name + ".properties").toPath(),
				("password = " + name + "\nenabled = false\nexpirationDate = 31/12/2099\n").getBytes());
	}

	/**
	 * In a connected window: picks the sample MBS file and dir/file0.gen, written for the user's
	 * server-side upload folder, in the upload panel, then uploads and runs.
	 */
	public static void uploadAndRun(File dir, String user) throws IOException {
		File gen = new File(dir, "file0.gen");
		Files.write(gen.toPath(), ("directoryMBS = " + new File(root, "users/" + user + "/upload").getAbsolutePath()
				+ "\nxmlFileName = pendulum.mbs\nlanguage = 2\nfunction = 6\nsensors = 2\nallSymbols = 0\n").getBytes());
		Gui.choose = new File[] { new File("samples/dataR/pendulum.mbs").getAbsoluteFile(), gen };
		Gui.click(Gui.button("add files"));
		Gui.click(Gui.button("upload and run"));
	}

	/** The exit status and output of mainClass run in a child JVM, its dialogs answered yes. */
	public static Object[] runChild(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(java(), "-cp", System.getProperty("java.class.path"),
				Answering.class.getName(), mainClass));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		return new Object[] { p.waitFor(), output };
	}

	/** The child JVM's main: answers dialogs, printing their text, then runs args[0]'s main. */
	public static class Answering {
		public static void main(String[] args) throws Exception {
			Gui.print = true;
			Gui.startAnswering();
			try {
				Class.forName(args[0]).getMethod("main", String[].class).invoke(null,
						(Object) Arrays.copyOfRange(args, 1, args.length));
			} catch (java.lang.reflect.InvocationTargetException e) {
				// as the JVM ends on an uncaught exception, which the answering thread would prevent
				e.getCause().printStackTrace();
				System.exit(1);
			}
		}
	}
}
