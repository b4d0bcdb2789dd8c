package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that shows its first component on a full-screen GameCanvas when the phone starts it.
 */
public abstract class AppMIDlet extends MIDlet {
  private GameComponent first;
  private GameCanvas canvas;

  protected AppMIDlet(GameComponent first) {
    this.first = first;
  }

  protected void startApp() {
    // startApp is called again after a pause; the canvas and its component are kept.
    if (canvas == null) {
      canvas = new GameCanvas(this);
      canvas.setComponent(first, true);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    if (canvas != null) {
      canvas.stopTimers();
    }
  }

  final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }
}
