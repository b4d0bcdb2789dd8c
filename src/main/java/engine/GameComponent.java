package engine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown on the GameCanvas. keyPressed gets the translated key numbers and timerTick the
 * ticks of a timer started for this component; both return true when the canvas should repaint.
 */
public interface GameComponent {
  boolean keyPressed(int key);

  boolean timerTick(int timestep);

  /**
   * Called once, when the component is shown with init requested.
   */
  void init(GameCanvas host) throws IOException;

  void showNotify();

  void hideNotify();

  void paint(Graphics g);
}
