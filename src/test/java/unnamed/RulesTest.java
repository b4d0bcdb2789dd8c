/*
 * Checks the game's rules by calling its classes directly: hand totals scored alike by Deck and
 * HandSet, the shoe's contents and reshuffling, the config list and number helpers, high-score
 * insertion on a running phone, text wrapping and keypad name entry. FONT has fixed widths so the
 * wrap and width limits can be worked out by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import engine.BitmapFont;
import engine.GameCanvas;
import engine.InputField;

/** The rules the game rests on: hand totals, the shoe, the config lists, text and name entry. */
public class RulesTest {
  /** A font whose characters are all 5 px wide, with a 3 px space. */
  static final BitmapFont FONT;
  static {
    int[] widths = new int[90];
    Arrays.fill(widths, 5);
    // The image is never drawn here; wrapText and InputField call only stringWidth, which reads
    // the widths alone, so "ab c" is 5+5+3+5 = 18 px.
    FONT = new BitmapFont(null, widths, 3, 8);
  }

  private static Card[] cards(int... ranks) {
    Card[] cards = new Card[ranks.length];
    for (int i = 0; i < ranks.length; i++) {
      cards[i] = new Card(false, 0, ranks[i], null, null, null);
    }
    return cards;
  }

  private static Deck deck() {
    return new Deck(4, new Image[4], null, null);
  }

  /** Deck scores the dealer's hand and HandSet the player's, by the same rules. */
  private static void assertHand(int total, boolean blackjack, int... ranks) {
    Deck dealer = deck();
    dealer.cards = cards(ranks);
    HandSet player = new HandSet(10);
    player.addHand(0, cards(ranks), 0, 0);
    assertEquals(total, dealer.getTotal());
    assertEquals(total, player.getValue());
    assertEquals(blackjack, dealer.isBlackjack());
    assertEquals(blackjack, player.isBlackjack());
  }

  @Test
  public void handTotalsCountOneAceAsElevenWhenItFitsAndBlackjackIsTwoCards() {
    assertHand(21, true, 1, 13);
    assertHand(21, true, 10, 1);
    assertHand(20, false, 12, 11);
    // 1+1+9 = 11, and counting one ace as 11 gives 21. For 1,1,13 and 10,6,1 that would pass 21,
    // so the totals stay at 12 and 17. Three sevens make 21 but are not blackjack.
    assertHand(21, false, 1, 1, 9);
    assertHand(12, false, 1, 1, 13);
    assertHand(17, false, 10, 6, 1);
    assertHand(21, false, 7, 7, 7);
    assertHand(14, false, 1, 1, 1, 1, 10);
  }

  @Test
  public void theShoeHoldsFourDecksAndIsReshuffledWhenItRunsOut() {
    Deck deck = deck();
    int[] count = new int[14];
    // 208 draws are four 52-card decks, so each rank appears 16 times.
    for (int i = 0; i < 208; i++) {
      count[deck.drawCard().getRank()]++;
    }
    for (int rank = 1; rank <= 13; rank++) {
      assertEquals(16, count[rank]);
    }
    assertTrue(deck.drawCard() != null);
    // Another 207 draws after the 209th empty the shoe again, so the next draw needs a second
    // reshuffle.
    for (int i = 1; i < 208; i++) {
      deck.drawCard();
    }
    assertTrue("dealing goes on after a second reshuffle", deck.drawCard() != null);
  }

  @Test
  public void configListsSplitAtTheSeparatorAndNumbersGetCommas() {
    // Empty fields between separators are kept, and an empty string gives one empty field.
    assertArrayEquals(new String[] { "a", "", "b" }, AssetStore.splitList("a\u00ac\u00acb"));
    assertArrayEquals(new String[] { "" }, AssetStore.splitList(""));
    assertArrayEquals(new int[] { 200, 100, 7 },
        (int[]) Phone.callStatic(AssetStore.class, "parseIntList", "200\u00ac100\u00ac7"));
    assertEquals("999", AssetStore.formatNumber(999));
    assertEquals("1,000", AssetStore.formatNumber(1000));
    assertEquals("1,234,567", AssetStore.formatNumber(1234567));
  }

  @Test
  public void aHighScoreGoesBelowTheScoresItDoesNotBeatAndPushesTheRestDown() {
    Phone.start("memory");
    Object assets = Phone.assets();
    String[] names = (String[]) Phone.get(assets, "highScoreNames");
    int[] values = (int[]) Phone.get(assets, "highScores");
    // 70 goes after the 70 already there and 900 goes to the top; the list stays 13 long, so two
    // 20s fall off the end.
    Phone.call(assets, "addHighScore", 70, "tie");
    Phone.call(assets, "addHighScore", 900, "top");
    assertEquals("[top, Ace, Ace, Ace, tie, Ace, Ace, Ace, Ace, Ace, Ace, Ace, Ace]",
        Arrays.toString(names));
    assertEquals("[900, 200, 100, 70, 70, 50, 30, 20, 20, 20, 20, 20, 20]",
        Arrays.toString(values));
  }

  @Test
  public void textWrapsAtSpacesWithinTheWidthAndAtLineBreaks() {
    // "aaaa bbbb" is 20 + 3 + 20 = 43 px, within 45, and adding " cccc" would make 66. Each '\n'
    // ends a line, so empty paragraphs give empty lines, and a 60 px word still starts a line of
    // its own.
    assertEquals(Arrays.asList("aaaa bbbb", "cccc"), GameCanvas.wrapText("aaaa bbbb cccc", FONT, 45));
    assertEquals(Arrays.asList("a", "", "b c", "", ""), GameCanvas.wrapText("a\n\nb c\n\n", FONT, 45));
    Vector<?> lines = GameCanvas.wrapText("abcdefghijkl x", FONT, 20);
    assertEquals(Arrays.asList("abcdefghijkl", "x"), lines);
  }

  @Test
  public void theNameFieldCyclesAKeysLettersDeletesAndStopsWhenFull() {
    InputField field = new InputField(FONT, 180, 5, false);
    // Five presses of 2 cycle a, b, c, 2 and back to a; 0 starts a space; 9's w is deleted by -80;
    // four presses of 7 end on s.
    for (int key : new int[] { '2', '2', '2', '2', '2', '0', '9', -80, '7', '7', '7', '7' }) {
      field.handleKey(key);
    }
    assertEquals("a s", field.getText());
    field.setText("");
    // At 5 characters a new character is refused and the refused key is not remembered, so the
    // final 3 is refused too instead of cycling.
    for (int key : new int[] { '2', '3', '2', '3', '2', '3', '3' }) {
      field.handleKey(key);
    }
    assertEquals("at most 5 letters", "adada", field.getText());
    field = new InputField(FONT, 12, 20, false);
    field.handleKey('4');
    field.handleKey('5');
    // g and j make 10 px, and m would make 15, which is over 12.
    field.handleKey('6');
    assertEquals("at most 12 px", "gj", field.getText());
    field = new InputField(FONT, 180, 20, true);
    field.handleKey('4');
    // In a numeric field each key has one character, so a repeated key adds another digit.
    field.handleKey('4');
    assertEquals("44", field.getText());
  }
}
