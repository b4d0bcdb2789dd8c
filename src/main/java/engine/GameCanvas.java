package engine;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that shows one GameComponent at a time. Painting, keys and timer ticks
 * all hold this canvas's lock, so a component never sees two of them at once.
 */
final public class GameCanvas extends Canvas {
  public int width;
  public int height;

  private AppMIDlet midlet;
  private Timer timer = new Timer();
  private GameComponent component;
  /**
   * The Graphics of the paint in progress, which drawLines draws with.
   */
  private Graphics graphics;

  GameCanvas(AppMIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
  }

  /**
   * Ticks the component every period ms after delay ms, but only while it is the one shown.
   */
  final public void startTimer(final GameComponent target, int delay, final int period) {
    timer.schedule(new TimerTask() {
      public void run() {
        synchronized (GameCanvas.this) {
          if (component == target && target.timerTick(period)) {
            repaint();
          }
        }
      }
    }, delay, period);
  }

  final void stopTimers() {
    timer.cancel();
  }

  final public void startLoader(Loader loader) {
    new Thread(loader).start();
  }

  /**
   * Hides the component shown and shows next, calling its init first when asked to.
   */
  final public synchronized void setComponent(GameComponent next, boolean init) {
    if (component != null) {
      component.hideNotify();
    }
    component = next;
    if (init) {
      try {
        next.init(this);
      } catch (IOException e) {
        throw new RuntimeException(e.toString());
      }
    }
    next.showNotify();
    repaint();
  }

  final public void exit() {
    midlet.exit();
  }

  protected void paint(Graphics g) {
    synchronized (this) {
      graphics = g;
      if (component != null) {
        component.paint(g);
      }
    }
  }

  protected void keyPressed(int keyCode) {
    int key = translateKey(keyCode);
    synchronized (this) {
      if (component != null && component.keyPressed(key)) {
        repaint();
      }
    }
  }

  /**
   * Gives the numbers the screens compare against: up -84, down -81, left -80, right -83, fire and
   * the left soft key -82, the right soft key -85. Other codes pass unchanged.
   */
  final int translateKey(int keyCode) {
    if (keyCode >= 0) {
      return keyCode;
    }
    // Soft keys have no game action; -6 and -7 are their usual codes.
    if (keyCode == -6) {
      return -82;
    }
    if (keyCode == -7) {
      return -85;
    }
    switch (getGameAction(keyCode)) {
    case UP:
      return -84;
    case DOWN:
      return -81;
    case LEFT:
      return -80;
    case RIGHT:
      return -83;
    case FIRE:
      return -82;
    default:
      return keyCode;
    }
  }

  /**
   * Breaks text at each '\n' and, within a line, at the last space that keeps it within width. A
   * word wider than width gets a line of its own.
   */
  final public static Vector wrapText(String text, BitmapFont font, int width) {
    Vector lines = new Vector();
    int start = 0;
    while (true) {
      int end = text.indexOf('\n', start);
      String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
      String line = "";
      int wordStart = 0;
      while (wordStart <= paragraph.length()) {
        int wordEnd = paragraph.indexOf(' ', wordStart);
        if (wordEnd < 0) {
          wordEnd = paragraph.length();
        }
        String word = paragraph.substring(wordStart, wordEnd);
        if (wordStart > 0 && font.stringWidth(line + " " + word) > width) {
          lines.addElement(line);
          line = word;
        } else {
          line = wordStart > 0 ? line + " " + word : word;
        }
        wordStart = wordEnd + 1;
      }
      lines.addElement(line);
      if (end < 0) {
        return lines;
      }
      start = end + 1;
    }
  }

  /**
   * Draws one line per font height from y, left-aligned at x or centred in width.
   */
  final public void drawLines(Vector lines, BitmapFont font, int width, int x, int y,
      boolean leftAligned) {
    for (int i = 0; i < lines.size(); i++) {
      font.drawString(graphics, (String) lines.elementAt(i), leftAligned ? x : x + width / 2,
          y + i * font.getHeight(), leftAligned);
    }
  }
}
