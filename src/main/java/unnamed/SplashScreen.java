/*
 * Splash component that shows a centred logo and starts a background Loader on its first paint.
 * The Loader calls load, which reads /config.txt into a list of trimmed property lines, takes
 * splashDuration from it, and builds the AssetStore and MenuScreen. timerTick switches the host to
 * the menu once the menu exists and more than splashDuration milliseconds have passed since init.
 * The required order is init, then paint, then load, then timerTick.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import engine.GameCanvas;
import engine.LoadableComponent;
import engine.Loader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 final public class SplashScreen implements LoadableComponent {
  private Image logo;
  private long startTime;
  /**
   * Gates load until paint has run at least once.
   */
  private boolean shown = false;
  private MenuScreen menuScreen;
  private GameCanvas host;
  private long splashDuration;

  final public boolean keyPressed(int keyState) {
    return false;
  }

  final public void init(GameCanvas host) throws IOException {
    this.host = host;
    logo = Image.createImage("/logo.png");
    startTime = System.currentTimeMillis();
    host.startTimer(this, 1, 100);
  }

  final public void showNotify() {
  }

  final public void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, host.getWidth(), host.getHeight());
    g.drawImage(logo, host.getWidth() / 2, host.getHeight() / 2,
        Graphics.VCENTER | Graphics.HCENTER);
    if (!shown) {
      // Setting shown before starting the loader means the loader is started once and load sees
      // shown as true.
      shown = true;
      host.startLoader(new Loader(host, this));
    }
  }

  final public void hideNotify() {
  }

  final public boolean load() {
    // Return true if the component has loaded its contents, false if it
    // is not ready to load yet.
    if (shown) {
      try {
        // waits until the canvas lock is free
        synchronized (host) {
        }
        host.width = host.getWidth();
        host.height = host.getHeight();

        String FILE_CONFIG = "/config.txt";
        Vector props = new Vector();

        InputStream in;
        InputStreamReader inputStreamReader = null;

        // Reads the file in 250-character chunks and splits lines on '\n'. A '\r' becomes a space,
        // which trim removes at line ends. A '|' is turned into a newline inside the buffer but
        // does not end the line, so "a|b\n" yields the property "a\nb".
        char[] chars = new char[250];
        StringBuffer lineBuffer = new StringBuffer();
        int count, start;

        in = FILE_CONFIG.getClass().getResourceAsStream(FILE_CONFIG);
        if (in != null) {
          inputStreamReader = new InputStreamReader(in);
          count = inputStreamReader.read(chars);
          while (count > 0) {
            start = 0;
            for (int i = 0; i < count; i++) {
              switch (chars[i]) {
              case '\r':
                chars[i] = ' ';
                break;
              case '|':
                chars[i] = '\n';
                break;
              case '\n':
                lineBuffer.append(chars, start, i - start);
                start = i + 1;
                props.addElement(lineBuffer.toString().trim());
                lineBuffer.delete(0, lineBuffer.length());
                break;
              }
            }
            // Text after the last newline in a chunk is carried over in lineBuffer, so a line
            // split across two reads is joined back together.
            lineBuffer.append(chars, start, count - start);
            count = inputStreamReader.read(chars);
          }
          // Keeps a final line that has no trailing newline.
          if (lineBuffer.length() > 0) {
            props.addElement(lineBuffer.toString().trim());
          }
          inputStreamReader.close();
        } else {
          throw new IOException("File not found");
        }

        System.gc();

        // A non-numeric value makes parseInt throw, which the catch below turns into a
        // RuntimeException.
        splashDuration = Integer.parseInt(AssetStore.findProperty("splashDuration", props));

        menuScreen = new MenuScreen(host, new AssetStore(host, props));
        return true;
      } catch (Exception e) {
        System.out.println(e);
        throw new RuntimeException("Unable to load assets");
      }
    }
    return false; // Otherwise return false if not done loading.
  }

  final public boolean timerTick(int keyState) {
    // Switches to the menu once loading is done and the splash time is over.
    if (menuScreen != null
        && System.currentTimeMillis() - startTime > splashDuration) {
      host.setComponent(menuScreen, false);
      return true;
    }
    // Returns true until the first paint, and false while it is waiting afterwards.
    if (!shown) {
      return true;
    }
    return false;
  }
}
