/*
 * Starts the emulator on a jar built from the compiled classes without config.txt, and checks that
 * the start fails with the asset loader's message. The jar and the remaining class path entries
 * form a URL class loader whose parent is the platform loader, so the test JVM's own copies of the
 * classes are not visible to it. Output is captured so the messages can be searched.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The start's error path: a MIDlet jar without config.txt. The emulator runs in a class loader of
 * its own that sees that jar and not the build's classes, where the config file is.
 */
public class MissingConfigTest {
  @Test
  public void aMissingConfigFileEndsInUnableToLoadAssets() throws Exception {
    Path classes = Paths.get("target/classes").toAbsolutePath();
    File jar = File.createTempFile("no-config", ".jar");
    jar.deleteOnExit();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        Stream<Path> files = Files.walk(classes)) {
      // Files.walk yields a stream, which is turned into an Iterable through its iterator for the
      // for-each; jar entry names need '/' whatever the platform's separator is.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
        if (!name.equals("config.txt")) {
          out.putNextEntry(new JarEntry(name));
          out.write(Files.readAllBytes(file));
        }
      }
    }
    List<URL> urls = new ArrayList<>();
    urls.add(jar.toURI().toURL());
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      // Entries ending in "classes" are left out, so the build's directory, which holds
      // config.txt, stays out of reach.
      if (!entry.endsWith("classes")) {
        urls.add(new File(entry).toURI().toURL());
      }
    }
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream capture = new PrintStream(printed, true);
    // Both streams go to one buffer, so a message is found whichever stream prints it.
    System.setOut(capture);
    System.setErr(capture);
    ClassLoader emulator = new URLClassLoader(urls.toArray(new URL[0]),
        ClassLoader.getPlatformClassLoader());
    emulator.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
        .invoke(null, (Object) new String[] { "--rms", "memory", "unnamed.GameMIDlet" });
    Phone.waitFor("the loader to fail", () -> printed.toString().contains("Unable to load assets"));
    assertTrue(printed.toString().contains("File not found"));
    assertFalse(printed.toString().contains("AssetStore: loaded assets"));
  }
}
