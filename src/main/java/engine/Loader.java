package engine;

/**
 * Runs a component's load() on its own thread, asking again after a short pause until it returns
 * true, then repaints the canvas.
 */
final public class Loader implements Runnable {
  private GameCanvas host;
  private LoadableComponent component;

  public Loader(GameCanvas host, LoadableComponent component) {
    this.host = host;
    this.component = component;
  }

  public void run() {
    while (!component.load()) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
    host.repaint();
  }
}
