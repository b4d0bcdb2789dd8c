package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exiting saves the chips and ends the MIDlet, and the next start reads the chips and the high
 * scores back. The record stores are files under a home of this test's own.
 */
public class KeepingStateTest {
  private static void setChips(int chips) {
    Phone.call(Phone.get(Phone.game(), "player"), "setChips", chips);
  }

  private static boolean dialogShown() {
    for (int y = 40; y < 160; y++) {
      if (Phone.rowHas(y, 14, 160, 0xFCCA00)) {
        return true;
      }
    }
    return false;
  }

  private static void assertEnded(Object canvas) {
    // Ended once the launcher, not the game, shows a screen.
    Phone.waitFor("the MIDlet to end", () -> {
      Object now = Phone.canvas();
      return now != null && now != canvas;
    });
    assertNotSame(Phone.menu.getClass().getClassLoader(),
        MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
  }

  @Test
  public void exitSavesTheChipsAndTheNextStartReadsThemAndTheHighScores() {
    System.setProperty("user.home", new File("target/phone-" + System.nanoTime()).getAbsolutePath());
    Phone.start("file");
    setChips(37);
    Phone.call(Phone.assets(), "addHighScore", 500, "kept"); // what name entry saves
    Phone.press(Phone.UP, Phone.SELECT); // EXIT
    assertTrue((Boolean) Phone.get(Phone.menu, "confirmingExit"));
    assertTrue(dialogShown());
    Phone.press(Phone.DOWN, Phone.SELECT); // No
    assertFalse((Boolean) Phone.get(Phone.menu, "confirmingExit"));
    assertFalse(dialogShown());
    Object canvas = Phone.canvas();
    Phone.press(Phone.SELECT, Phone.SELECT); // EXIT, Yes
    assertEnded(canvas);

    Phone.start("file");
    assertEquals(37, Phone.get(Phone.assets(), "fund"));
    assertEquals("kept", ((String[]) Phone.get(Phone.assets(), "highScoreNames"))[0]);
    assertEquals(500, ((int[]) Phone.get(Phone.assets(), "highScores"))[0]);
    setChips(41);
    canvas = Phone.canvas();
    Phone.press(Phone.SOFT_RIGHT); // saves and exits at once
    assertEnded(canvas);

    Phone.start("file");
    assertEquals(41, Phone.get(Phone.assets(), "fund"));
  }
}
