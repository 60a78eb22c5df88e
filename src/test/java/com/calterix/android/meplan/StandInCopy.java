package com.calterix.android.meplan;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * A stand-in of the servers of its own, in the test's JVM, over a copy of stubs/data that a test
 * may change; the app reaches it (http.proxyPort) until close(). Its classes are the ones
 * stubs/run compiled into target/stubs.
 */
class StandInCopy implements AutoCloseable {
	final File dir;
	private final URLClassLoader loader;
	private final Object server;
	private final String proxyPort = System.getProperty("http.proxyPort");

	StandInCopy() throws Exception {
		dir = Files.createTempDirectory("standin-data").toFile();
		Path from = new File("stubs/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(from))
					Files.copy(p, dir.toPath().resolve(from.relativize(p).toString()));
		}
		loader = new URLClassLoader(new URL[] { new File("target/stubs").toURI().toURL() }, ClassLoader.getPlatformClassLoader());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = loader.loadClass("StandIn").getConstructor(int.class, File.class).newInstance(port, dir);
		server.getClass().getMethod("start").invoke(server);
		System.setProperty("http.proxyPort", String.valueOf(port));
		forgetRevision();
	}

	/** Adds lines to a data file. */
	void append(String file, String lines) throws Exception {
		Files.write(new File(dir, file).toPath(), ("\n" + lines + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/** The revision the stand-in now gives its data. */
	int revision() throws Exception {
		Method revision = loader.loadClass("DataSet").getDeclaredMethod("revision", File.class, String.class);
		revision.setAccessible(true);
		return (Integer) revision.invoke(null, dir, LocalDate.now().toString());
	}

	/** The servers are down from now on. */
	void stop() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	@Override
	public void close() throws Exception {
		stop();
		System.setProperty("http.proxyPort", proxyPort);
		forgetRevision();
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		loader.close();
	}

	/**
	 * The geoitems revision cache lives as long as the process (here: all tests) and asks the
	 * servers again only after the providers' timeout on the real clock; the next load asks at
	 * once, as after that timeout or in a new process.
	 */
	static void forgetRevision() throws Exception {
		Field instance = Class.forName("com.calterix.android.geoitems.RevisionCache").getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
