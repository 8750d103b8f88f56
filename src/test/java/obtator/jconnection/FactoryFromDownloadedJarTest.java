package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import obtator.download.DownloadManager;
import obtator.download.util.ListenerHolder;

/**
 * The hand-over: the main jar is downloaded from a server on this machine, and
 * jconnection.FixLogonHandlerFactory is loaded from it through the download class loader and
 * creates the main application.
 */
class FactoryFromDownloadedJarTest {

	@TempDir
	Path work;

	private HttpServer server;

	@AfterEach
	void stop() {
		if (server != null) {
			server.stop(0);
		}
		for (String key : new String[] { "installDir", "internalJars", "internalJarsUrl", "mainJarName",
				"mainJarDigest" }) {
			System.clearProperty(key);
		}
	}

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
		String launcherClasses = new File(LogonHandlerFactory.class.getProtectionDomain().getCodeSource().getLocation()
				.toURI()).getPath();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, javac.run(null, null, null, "-classpath", launcherClasses, "-d", out.toString(),
				file.toString()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			for (String name : new String[] { "FixLogonHandlerFactory.class", "FixLogonHandlerFactory$App.class" }) {
				jar.putNextEntry(new JarEntry("jconnection/" + name));
				jar.write(Files.readAllBytes(out.resolve("jconnection").resolve(name)));
				jar.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String sha256(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	@Test
	void factoryFromDownloadedJarCreatesTheApplication() throws Exception {
		byte[] jar = buildJar();
		String digest = sha256(jar);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/jars/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith(".sha256")
					? digest.getBytes(StandardCharsets.US_ASCII)
					: jar;
			exchange.getResponseHeaders().add("Last-Modified", "Tue, 15 Dec 2026 10:00:00 GMT");
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		Path install = work.resolve("install");
		Files.createDirectories(install.resolve("jars"));
		System.setProperty("installDir", install.toString());
		System.setProperty("internalJars", "main.jar");
		System.setProperty("internalJarsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/jars");
		System.setProperty("mainJarName", "main.jar");
		System.setProperty("mainJarDigest", digest);

		DownloadManager.downloadIfNeeded();
		ListenerHolder queue = DownloadManager.getDownloadQueue();
		long end = System.currentTimeMillis() + 20000;
		while (!queue.isFinished() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(queue.hasError());
		assertTrue(DownloadManager.getDownloadPlan().areAllFilesAvailable());

		LogonHandlerFactory factory = LogonHandlerFactoryHolder.getInstance();
		assertNotNull(factory);
		assertEquals("jconnection.FixLogonHandlerFactory", factory.getClass().getName());
		// loaded from the downloaded jar, not from the launcher's class path
		assertNotSame(getClass().getClassLoader(), factory.getClass().getClassLoader());
		assertEquals(DownloadManager.getDownloadPlan().getOrCreateClassLoader(), factory.getClass().getClassLoader());
		TradingApplication application = factory.createApplication();
		assertEquals("jconnection.FixLogonHandlerFactory$App", application.getClass().getName());
	}
}
