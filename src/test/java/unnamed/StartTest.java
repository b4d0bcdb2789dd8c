/*
 * Drives the game's start and main menu through the Phone helper. The class setup starts it once
 * and times the splash, and all tests then share that one running menu. Each test presses keys and
 * reads named menu and asset values through Phone.get. It then checks pixel colours or whether
 * screen rows hold drawn content. Each test returns to the main menu (mode 0) so the next one
 * starts there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.GameCanvas;

/** The start, the main menu and its pages. Each test ends back on the main menu. */
public class StartTest {
  /**
   * How long Phone.start took in milliseconds, used as the splash's length.
   */
  private static long startTime;

  @BeforeClass
  public static void start() {
    long before = System.currentTimeMillis();
    Phone.start("memory");
    startTime = System.currentTimeMillis() - before;
  }

  /**
   * Reads a named value of the main menu object through Phone.get.
   */
  private static Object menu(String field) {
    return Phone.get(Phone.menu, field);
  }

  @Test
  public void splashLoadsEverythingAndGivesWayToTheMenuAfterItsTime() {
    assertTrue("the splash lasts splashDuration", startTime >= 1500);
    Object assets = Phone.assets();
    assertEquals(10, Phone.get(assets, "fund")); // no fund store yet
    assertEquals("Ace", ((String[]) Phone.get(assets, "highScoreNames"))[0]); // built-in table
    assertEquals(200, ((int[]) Phone.get(assets, "highScores"))[0]);
    assertEquals(4, ((Object[]) Phone.get(assets, "suitImages")).length);
    // UP wraps from 0 to 4 and DOWN wraps back, so the selection ends where it started.
    Phone.press(Phone.UP, Phone.DOWN);
    assertEquals(0x1B5E20, Phone.pixel(88, 25)); // the logo
  }

  @Test
  public void menuMovesWithWrapAndTheSelectedButtonBlinks() {
    Phone.press(Phone.UP);
    // From the first button, UP wraps to the last index, 4.
    assertEquals(4, menu("selectedIndex"));
    Phone.press(Phone.DOWN);
    assertEquals(0, menu("selectedIndex"));
    Phone.press(Phone.DOWN, Phone.DOWN);
    assertEquals(2, menu("selectedIndex"));
    Set<Integer> colours = new HashSet<>();
    for (int i = 0; i < 30; i++) {
      // y = 60 + 2 * 28 + 2 = 118, two pixels into button 2 with buttons 28 px apart from y 60; 30
      // samples 50 ms apart span about 1.5 s to catch both blink colours.
      colours.add(Phone.pixel(35, 60 + 2 * 28 + 2));
      Phone.sleep(50);
    }
    assertTrue(colours.toString(), colours.contains(0xB22222) && colours.contains(0x8B1A1A));
    assertEquals(0x27385D, Phone.pixel(35, 60 + 28 + 2)); // not selected
    Phone.press(Phone.UP, Phone.UP);
  }

  @Test
  public void highScoresShowThirteenRowsAndAnyKeyGoesBackToThem() {
    Phone.press(Phone.DOWN, Phone.SOFT_LEFT); // the left soft key selects too
    assertEquals(1, menu("mode"));
    for (int row = 0; row < 13; row++) {
      // Rows are 10 px apart from y 42, so row 0 is checked at y 45 and row 12 at y 165.
      int y = 42 + row * 10 + 3;
      assertTrue("name " + row, Phone.rowHas(y, 23, 40, 0));
      assertTrue("score " + row, Phone.rowHas(y, 130, 160, 0));
    }
    // Any key returns to the menu, and the selection stays on High Scores.
    Phone.press('7');
    assertEquals(0, menu("mode"));
    assertEquals(1, menu("selectedIndex"));
    Phone.press(Phone.UP);
  }

  @Test
  public void aboutShowsTheWrappedTextAndAnyKeyGoesBack() {
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertEquals(2, menu("mode"));
    String about = (String) Phone.get(Phone.assets(), "aboutText");
    Vector<?> lines = GameCanvas.wrapText(about, RulesTest.FONT, 166); // the config's 5 px font
    assertTrue(lines.size() > 4);
    for (int i = 0; i < lines.size(); i++) {
      boolean empty = lines.elementAt(i).equals("");
      assertEquals("line " + i, !empty, Phone.rowHas(95 + i * 8 + 3, 0, 176, 0));
    }
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(0, menu("mode"));
    Phone.press(Phone.UP, Phone.UP);
  }

  @Test
  public void rulesScrollWithinTheirEndsAndOtherKeysGoBack() {
    // From index 0, two UPs wrap to 4 and then 3.
    Phone.press(Phone.UP, Phone.UP, Phone.SELECT);
    assertEquals(3, menu("mode"));
    int step = (Integer) menu("rulesScrollStep");
    // The lowest scroll offset, view height minus content height; for example, 100 − 300 gives
    // −200.
    int end = (Integer) menu("rulesViewHeight") - (Integer) menu("rulesContentHeight");
    assertTrue("the rules need scrolling", end < -step);
    assertEquals(0x493023, Phone.pixel(169, 92)); // the scrollbar's thumb at the top
    Phone.press(Phone.DOWN);
    assertEquals(-step, menu("rulesScroll"));
    assertFalse(Phone.pixel(169, 92) == 0x493023);
    for (int i = 0; i < 30; i++) {
      // Thirty presses overshoot, so the scroll must stop at end.
      Phone.press(Phone.DOWN);
    }
    assertEquals(end, menu("rulesScroll"));
    Phone.press(Phone.UP);
    assertEquals(end + step, menu("rulesScroll"));
    for (int i = 0; i < 30; i++) {
      Phone.press(Phone.UP);
    }
    assertEquals(0, menu("rulesScroll"));
    // A key other than UP or DOWN leaves the rules.
    Phone.press(Phone.LEFT);
    assertEquals(0, menu("mode"));
    Phone.press(Phone.DOWN);
  }
}
