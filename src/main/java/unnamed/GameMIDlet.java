/*
 * Application entry point that gives the engine a SplashScreen as its first component.
 */
package unnamed;

import engine.AppMIDlet;

 public class GameMIDlet extends AppMIDlet {
  public GameMIDlet() {
    super(new SplashScreen());
  }
}
