/*
 * Drives the running game through Phone, pressing its keys and reading its fields by name, and
 * checks betting, settling hands, insurance, leaving and high-score name entry. Each test sets the
 * chips first. deal() then sets the bet with the arrow keys, stacks the shoe so the hands are
 * known and presses select, and choose() picks a play from the options. tally() polls the state
 * until the tally ends and collects what it showed, and assertHand compares that with the expected
 * messages and the change in chips.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Betting, playing hands, insurance, leaving a game and entering a name. The shoe is stacked before
 * each deal so the hands are known; the keys are the phone's.
 */
public class GameTest {
  /**
   * Option numbers for choose(): with four options 0 is Double Down and 3 is Surrender.
   */
  private static final int HIT = 1, STAND = 2;

  @BeforeClass
  public static void start() {
    // One phone with in-memory record stores serves every test in the class, and enterGame returns
    // it to a fresh bet between tests.
    Phone.start("memory");
  }

  /** Each test starts at the bet of a new game, leaving one that the last test left open. */
  @Before
  public void enterGame() {
    // SOFT_RIGHT then SELECT leaves a game a test left open and returns to the menu, where the
    // next SELECT starts a new game.
    if (Phone.name(Phone.component()).equals("BlackjackScreen")) {
      Phone.press(Phone.SOFT_RIGHT, Phone.SELECT);
    }
    Phone.press(Phone.SELECT);
    Phone.waitForState(0);
  }

  private static Object player() {
    return Phone.get(Phone.game(), "player");
  }

  private static int chips() {
    return (Integer) Phone.call(player(), "getChips");
  }

  private static int bet() {
    return (Integer) Phone.call(player(), "getBet");
  }

  private static void setBet(int bet) {
    // UP and DOWN move the bet by one, so these loops step it to the target; the target must lie
    // between 0 and the chips or the loops never end.
    while (bet() > bet) {
      Phone.press(Phone.DOWN);
    }
    while (bet() < bet) {
      Phone.press(Phone.UP);
    }
  }

  /** Puts cards of these ranks (1 ace .. 13 king) at the top of the shoe, in dealing order. */
  private static void stack(int... ranks) {
    Object deck = Phone.get(Phone.game(), "dealer");
    Object[] shoe = (Object[]) Phone.get(deck, "allCards");
    // For each position i this searches from i onward for the first card of ranks[i] and swaps it
    // into i, so cards already placed never move; a rank with no card left at or after i runs past
    // the end of the shoe.
    for (int i = 0; i < ranks.length; i++) {
      int j = i;
      while ((Integer) Phone.call(shoe[j], "getRank") != ranks[i]) {
        j++;
      }
      Object card = shoe[i];
      shoe[i] = shoe[j];
      shoe[j] = card;
    }
    // Resetting nextCard makes the deal start at position 0. Going by the hands below, the
    // player's two cards come first, then the dealer's two, then any draws.
    Phone.set(deck, "nextCard", 0);
  }

  /** Bets, deals the stacked cards and waits for the given state. */
  private static void deal(int bet, int state, int... ranks) {
    setBet(bet);
    stack(ranks);
    Phone.press(Phone.SELECT);
    Phone.waitForState(state);
  }

  private static void choose(int option) {
    String[] options = (String[]) Phone.get(Phone.game(), "options");
    // Double Down is offered only when there are four options; with three, each option number
    // shifts down one, so HIT and STAND name the same plays in both layouts.
    String wanted = options.length == 4 ? new String[] { "Double Down", "Hit", "Stand",
        "Surrender" }[option] : new String[] { "Hit", "Stand", "Surrender" }[option - 1];
    // RIGHT moves the selection until it rests on the wanted label, and then SELECT plays it.
    while (!options[(Integer) Phone.get(Phone.game(), "selectedIndex")].equals(wanted)) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.SELECT);
  }

  /** Waits out the tally and returns the messages it showed. */
  private static Set<String> tally() {
    Phone.waitForState(10);
    Set<String> shown = new HashSet<>();
    Object game = Phone.game();
    // Polls every 10 ms while state 10 lasts and records one label per poll, chosen by the two
    // bust flags or else taken from resultText; the set keeps each label only once.
    while (Phone.state() == 10) {
      shown.add(!(Boolean) Phone.get(game, "playerBustShown") ? "BUST!"
          : !(Boolean) Phone.get(game, "dealerBustShown") ? "DEALER BUST!"
              : (String) Phone.get(game, "resultText"));
      Phone.sleep(10);
    }
    // An empty resultText seen between messages would otherwise count as a message.
    shown.remove("");
    return shown;
  }

  private static void assertHand(int chipsBefore, int change, String... shown) {
    assertEquals(new HashSet<>(java.util.Arrays.asList(shown)), tally());
    assertEquals(chipsBefore + change, chips());
  }

  @Test
  public void betStaysWithinZeroAndTheChipsAndTheCardsFlyInAndTurnOver() {
    Phone.call(player(), "setChips", 10);
    setBet(0);
    Phone.press(Phone.SELECT);
    assertEquals("a zero bet is not dealt", 0, Phone.state());
    // With 10 chips, UP and DOWN step by 1 and RIGHT and LEFT by 5, clamped to 0..chips: 0+3-1=2,
    // 2+5=7, 7+5=12 is held at 10 and UP stays at 10, 10-5=5, then 0, 0, and DOWN stays at 0.
    Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.DOWN);
    assertEquals(2, bet());
    Phone.press(Phone.RIGHT);
    assertEquals(7, bet());
    Phone.press(Phone.RIGHT, Phone.UP);
    assertEquals(10, bet());
    Phone.press(Phone.LEFT);
    assertEquals(5, bet());
    Phone.press(Phone.LEFT, Phone.LEFT, Phone.DOWN);
    assertEquals(0, bet());

    deal(2, 1, 10, 9, 10, 5, 10);
    Object[] hand = (Object[]) Phone.call(player(), "getCurrentHand");
    // In state 1, just after the deal, the player's hand is not yet two cards with the first one
    // face up.
    assertFalse(hand.length == 2 && (Boolean) Phone.call(hand[0], "isFaceUp"));
    Phone.waitForState(4);
    Object[] dealer = (Object[]) Phone.get(Phone.get(Phone.game(), "dealer"), "cards");
    assertTrue((Boolean) Phone.call(hand[0], "isFaceUp") && (Boolean) Phone.call(hand[1], "isFaceUp"));
    assertTrue((Boolean) Phone.call(dealer[0], "isFaceUp"));
    assertFalse("the dealer's second card stays down", (Boolean) Phone.call(dealer[1], "isFaceUp"));
    int suit = (Integer) Phone.get(hand[1], "suit");
    // The expected colour is picked by the card's suit, and the probe waits until it is drawn at
    // that spot.
    int colour = new int[] { 0x303030, 0x1E4D2B, 0xC62828, 0x8E0000 }[suit];
    Phone.waitFor("the second card's face", () -> Phone.pixel(31 + 35 + 10, 113 + 10) == colour);
  }

  @Test
  public void handsAreSettledByTheirResult() {
    Phone.call(player(), "setChips", 10);
    deal(2, 4, 10, 9, 10, 5, 10); // 19 against 15, and the dealer draws to 25
    choose(STAND);
    // 10 chips plus the bet of 2 makes 12.
    assertHand(10, 2, "DEALER BUST!", "WIN!");
    deal(2, 4, 10, 7, 10, 9); // 17 against 19
    choose(STAND);
    assertHand(12, -2, "LOSE!");
    deal(2, 4, 10, 8, 10, 8);
    choose(STAND);
    assertHand(10, 0, "PUSH!");
    // 16 hits a 9 for 25, so the player busts and loses 2, taking 10 to 8.
    deal(2, 4, 10, 6, 10, 9, 10);
    choose(HIT);
    assertHand(10, -2, "BUST!", "LOSE!");
    // 3 * 3 / 2 is 4 in integer division, taking 8 to 12, and the hand goes straight to the tally.
    deal(3, 10, 1, 13, 10, 7); // blackjack pays 3:2, rounded down
    assertHand(8, 4, "WIN!");
    deal(2, 4, 5, 6, 10, 5, 9, 10); // 11 doubled takes a 9; the dealer busts
    // Double Down doubles the bet to 4 and takes one card, 11 + 9 = 20; the dealer's 15 draws a
    // 10, and 12 becomes 16.
    choose(0);
    assertEquals(4, bet());
    assertHand(12, 4, "DEALER BUST!", "WIN!");
    deal(3, 4, 10, 6, 10, 9);
    choose(3); // Fold loses half the bet, rounded down
    Phone.waitForState(0);
    // 16 less half of 3, rounded down to 1.
    assertEquals(15, chips());
    assertEquals(0, bet());
    deal(15, 4, 10, 6, 10, 9);
    assertEquals("no Double Down without the chips for it", 3,
        ((String[]) Phone.get(Phone.game(), "options")).length);
    choose(STAND);
    tally();
    // Losing all 15 chips leaves 0, which leads to state 11, where SELECT returns to the menu.
    assertEquals(0, chips());
    Phone.waitForState(11);
    Phone.press(Phone.SELECT);
    assertEquals("MenuScreen", Phone.name(Phone.component()));
  }

  @Test
  public void insuranceStakeKeepsWithinItsCapsAndIsSettledAtTheTally() {
    Phone.call(player(), "setChips", 20);
    // The dealer's cards come third and fourth, so the ace is the up card.
    deal(4, 2, 10, 9, 1, 13); // the dealer shows an ace and has blackjack
    Phone.press(Phone.SELECT); // Yes
    Phone.waitForState(7);
    // With a bet of 4 the stake stops at 2, however far UP and RIGHT push it.
    Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.RIGHT);
    assertEquals("at most half the bet", 2, Phone.call(player(), "getStake"));
    Phone.press(Phone.LEFT, Phone.DOWN);
    assertEquals(0, Phone.call(player(), "getStake"));
    Phone.press(Phone.UP, Phone.UP, Phone.SELECT);
    Phone.waitForState(4);
    choose(STAND);
    // The player's 19 loses 4 to the dealer's blackjack and the stake of 2 pays twice over, so the
    // chips end where they began.
    assertHand(20, -4 + 2 * 2, "LOSE!");

    Phone.call(player(), "setChips", 5);
    deal(4, 2, 10, 9, 1, 13);
    // 5 chips less the bet of 4 leaves 1 to stake.
    Phone.press(Phone.SELECT, Phone.UP, Phone.UP);
    assertEquals("at most the chips left over", 1, Phone.call(player(), "getStake"));
    Phone.press(Phone.SELECT);
    Phone.waitForState(4);
    Phone.press(Phone.SOFT_RIGHT, Phone.SELECT); // leave
    // Leaving forfeits the bet of 4, taking 5 to 1.
    assertEquals(1, chips());
  }

  @Test
  public void leavingAsksFirstAndForfeitsTheBet() {
    Phone.call(player(), "setChips", 10);
    setBet(3);
    // Key '5' opens the leave confirmation while the bet is being set.
    Phone.press('5');
    assertTrue((Boolean) Phone.get(Phone.game(), "confirmOpen"));
    Phone.press(Phone.DOWN, Phone.SELECT); // No
    assertFalse((Boolean) Phone.get(Phone.game(), "confirmOpen"));
    assertEquals(0, Phone.state());
    deal(3, 1, 10, 9, 10, 7);
    Phone.press(Phone.SOFT_RIGHT);
    assertTrue((Boolean) Phone.get(Phone.game(), "confirmOpen"));
    Phone.press(Phone.UP, Phone.SELECT); // Yes
    // 10 less the forfeited bet of 3.
    assertEquals(7, chips());
    assertEquals("MenuScreen", Phone.name(Phone.component()));
  }

  @Test
  public void aNameIsTypedOnTheKeypadAndSavedWhenNotBlank() throws Exception {
    Phone.call(player(), "setChips", 60);
    deal(5, 4, 10, 9, 10, 7);
    Phone.press('9', Phone.SELECT);
    // The score reached is 60 less the bet of 5.
    assertEquals("55 beats the last score", 12, Phone.state());
    Phone.press(Phone.SELECT);
    assertEquals("a blank name is not saved", 12, Phone.state());
    // 2 2 2 cycles a, b, c; 6 starts a new m; LEFT deletes it; 6 6 6 cycles m, n, o, which leaves
    // "co".
    Phone.press('2', '2', '2', '6', Phone.LEFT, '6', '6', '6');
    assertEquals("co", Phone.call(Phone.get(Phone.game(), "nameInput"), "getText"));
    Phone.press(Phone.SELECT);
    assertEquals("MenuScreen", Phone.name(Phone.component()));
    String[] names = (String[]) Phone.get(Phone.assets(), "highScoreNames");
    assertEquals("co", names[3]);
    assertEquals(55, ((int[]) Phone.get(Phone.assets(), "highScores"))[3]);
    RecordStore store = RecordStore.openRecordStore("brightAI.blackjack.pref", false);
    assertTrue(new String(store.getRecord(1)).startsWith("Ace\u00acAce\u00acAce\u00acco\u00acAce"));
    assertEquals("200\u00ac100\u00ac70\u00ac55\u00ac50\u00ac30\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20",
        new String(store.getRecord(2)));
    store.closeRecordStore();

    Phone.press(Phone.SELECT);
    Phone.waitForState(0);
    Phone.call(player(), "setChips", 60);
    // Leaving with SOFT_RIGHT here saves no name, so slot 4 keeps its Ace.
    Phone.press('1', Phone.SELECT, '2', Phone.SOFT_RIGHT); // leaves without saving
    assertEquals("MenuScreen", Phone.name(Phone.component()));
    assertEquals("Ace", ((String[]) Phone.get(Phone.assets(), "highScoreNames"))[4]);
    Phone.call(Phone.assets(), "addHighScore", 20, "low"); // not above the last score
    assertEquals("Ace", ((String[]) Phone.get(Phone.assets(), "highScoreNames"))[12]);
  }
}
