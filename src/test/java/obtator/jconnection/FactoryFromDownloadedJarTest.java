/*
 * Builds a jar at run time and serves it to the download code, then checks that the factory holder
 * loads the factory class from that jar. buildJar compiles a LogonHandlerFactory source against
 * the launcher's own classes and packs the two class files. The test starts a JarServer with the
 * jar and its SHA-256 and waits for the download queue to finish. Only then does it ask
 * LogonHandlerFactoryHolder for the factory and compare class loaders. The server is kept in a
 * field so that stop() closes it even when an assertion fails.
 */
package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.download.DownloadManager;
import obtator.download.JarServer;
import obtator.download.util.ListenerHolder;
import obtator.feature.TestSupport;

/**
 * The hand-over: the main jar is downloaded from a server on this machine, and
 * jconnection.FixLogonHandlerFactory is loaded from it through the download class loader and
 * creates the main application.
 */
class FactoryFromDownloadedJarTest {

	@TempDir
	Path work;

	private JarServer server;

	@AfterEach
	void stop() {
		// Null when buildJar or the JarServer constructor threw before assignment.
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Compiling the nested App yields a separate FixLogonHandlerFactory$App.class, which is why
	 * the jar gets two entries.
	 */
	private static final String FACTORY = "package jconnection;\n"
			+ "public class FixLogonHandlerFactory implements obtator.jconnection.LogonHandlerFactory {\n"
			+ "  public obtator.jconnection.MessageHandler getMessageHandler() { return null; }\n"
			+ "  public obtator.jconnection.Connection getUi() { return null; }\n"
			+ "  public obtator.jconnection.TradingApplication createApplication() { return new App(); }\n"
			+ "  public static class App implements obtator.jconnection.TradingApplication {\n"
			+ "    public boolean start(int id, obtator.jconnection.JTSAuthConnection c, obtator.jclient.login.LoginConfig l) { return true; }\n"
			+ "    public void onTimeoutChanged(int ms) { }\n"
			+ "  }\n"
			+ "}\n";

	/** Compiles the stand-in factory against the launcher's classes and packs it in a jar. */
	private byte[] buildJar() throws Exception {
		Path src = work.resolve("src/jconnection");
		Files.createDirectories(src);
		Path file = src.resolve("FixLogonHandlerFactory.java");
		Files.write(file, FACTORY.getBytes(StandardCharsets.US_ASCII));
		Path out = work.resolve("classes");
		Files.createDirectories(out);
		// Uses the location of LogonHandlerFactory's classes as the compile class path, so the
		// source can resolve the obtator.jconnection types; going through toURI turns URL escapes
		// back into a file path.
		String launcherClasses = new File(LogonHandlerFactory.class.getProtectionDomain().getCodeSource().getLocation()
				.toURI()).getPath();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// run returns 0 on success; the null streams send compiler output to the standard streams.
		assertEquals(0, javac.run(null, null, null, "-classpath", launcherClasses, "-d", out.toString(),
				file.toString()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			for (String name : new String[] { "FixLogonHandlerFactory.class", "FixLogonHandlerFactory$App.class" }) {
				// Entry names must follow the package folder, or the class loader cannot find
				// jconnection.FixLogonHandlerFactory.
				jar.putNextEntry(new JarEntry("jconnection/" + name));
				jar.write(Files.readAllBytes(out.resolve("jconnection").resolve(name)));
				jar.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void factoryFromDownloadedJarCreatesTheApplication() throws Exception {
		byte[] jar = buildJar();
		Path install = work.resolve("install");
		Files.createDirectories(install.resolve("jars"));
		server = new JarServer(jar, JarServer.sha256(jar), install, false);

		// The download runs in the background, so the queue is awaited before the plan is checked.
		DownloadManager.downloadIfNeeded();
		ListenerHolder queue = DownloadManager.getDownloadQueue();
		TestSupport.await(queue::isFinished);
		assertFalse(queue.hasError());
		assertTrue(DownloadManager.getDownloadPlan().areAllFilesAvailable());

		LogonHandlerFactory factory = LogonHandlerFactoryHolder.getInstance();
		assertNotNull(factory);
		assertEquals("jconnection.FixLogonHandlerFactory", factory.getClass().getName());
		// loaded from the downloaded jar, not from the launcher's class path
		assertNotSame(getClass().getClassLoader(), factory.getClass().getClassLoader());
		// It must be the plan's own loader, the one built over the downloaded files.
		assertEquals(DownloadManager.getDownloadPlan().getOrCreateClassLoader(), factory.getClass().getClassLoader());
		TradingApplication application = factory.createApplication();
		assertEquals("jconnection.FixLogonHandlerFactory$App", application.getClass().getName());
	}
}
