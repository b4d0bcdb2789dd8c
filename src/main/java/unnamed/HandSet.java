/*
 * Tracks player hands as an array of card arrays plus a current index. The {x, y} positions and
 * the wagers are indexed the same way as the hands. Almost every accessor acts on the hand at
 * current, and setCurrentIndex moves between hands. Chips, stake and the doubled flag are shared
 * by the whole set rather than kept per hand. hands starts with one empty slot, so addHand must
 * run before any call that reads the current hand.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

 final public class HandSet {
  private Card[][] hands;
  private Vector positions;
  private int current;
  private int[] wagers;
  private int chips;
  private int stake;
  private boolean doubled;

  public HandSet(int chips) {
    this.chips = chips;
    hands = new Card[1][];
    current = 0;
    positions = new Vector();
    wagers = new int[1];
  }

  /**
   * Stores the cards as hand 0 and appends the {x, y} position that getHandPosition reads back at
   * the current index.
   */
  final public void addHand(int bet, Card[] handCards, int x, int y) {
    hands[0] = handCards;
    positions.addElement(new int[] { x, y });
  }

  final public void addCard(Card c) {
    System.out.println("length=" + hands[current].length);
    // Copies the hand into an array one longer, so a two-card hand becomes three cards with c at
    // index 2. Callers holding the old array from getCurrentHand do not see the new card.
    Card[] temp = new Card[hands[current].length + 1];
    for (int i = 0; i < hands[current].length; i++)
      temp[i] = hands[current][i];
    temp[temp.length - 1] = c;
    hands[current] = temp;
  }

  final public int[] getHandPosition() {
    return (int[]) positions.elementAt(current);
  }

  final public int getCardCount() {
    return hands[current].length;
  }

  final public int getValue() {
    int value = 0;
    int aces = 0;
    // Same scoring as valueAt: ranks 1, 1, 9 give 9 + 11 + 1 = 21, while 1, 10, 5 give 15 + 1 =
    // 16.
    for (int i = 0; i < hands[current].length; i++) {
      int rank = hands[current][i].getRank();
      if (rank == 1)
        aces++;
      else
        value += Math.min(rank, 10);
    }
    // adjusting values of aces
    if (aces > 0 && value + 11 + aces - 1 <= 21)
      value += 11 + aces - 1;
    else
      value += aces;

    return value;
  }

  private int valueAt(int index) {
    int value = 0;
    int aces = 0;
    for (int i = 0; i < hands[index].length; i++) {
      int rank = hands[index][i].getRank();
      if (rank == 1)
        aces++;
      else
        value += Math.min(rank, 10);
    }
    // adjusting values of aces
    if (aces > 0 && value + 11 + aces - 1 <= 21)
      value += 11 + aces - 1;
    else
      value += aces;

    return value;
  }

  final public boolean hasMoreHands() {
    // Only hands after current are checked, and a later hand counts only if it is 21 or under and
    // not a blackjack. With a single hand the loop body never runs, so the result is false.
    for (int i = current + 1; i < hands.length; i++)
      if (valueAt(i) <= 21 && !isBlackjackAt(i))
        return true;
    return false;
  }

  final public void setBet(int bet) {
    wagers[current] = bet;
  }

  final public void clearBets(int bet) {
    for (int i = 0; i < wagers.length; i++)
      wagers[i] = 0;
  }

  final public boolean isBlackjack() {
    return isBlackjackAt(current);
  }

  private boolean isBlackjackAt(int index) {
    // Reads only the first two cards, so the hand at index must hold at least two.
    if ((hands[index][0].isAce() && hands[index][1].isTenOrFace())
        || (hands[index][0].isTenOrFace() && hands[index][1].isAce()))
      return true;
    return false;
  }

  final public void doubleDown() {
    // Doubles the current hand's wager, but the doubled flag covers the whole set until
    // clearDoubled is called.
    wagers[current] *= 2;
    doubled = true;
  }

  final public boolean isDoubled() {
    return doubled;
  }

  final public void clearDoubled() {
    doubled = false;
  }

  final public void setChips(int c) {
    chips = c;
  }

  final public int getChips() {
    return chips;
  }

  final public int getBet() {
    return wagers[current];
  }

  final public void setStake(int s) {
    stake = s;
  }

  final public int getStake() {
    return stake;
  }

  final public void revealNextCard() {
    // Each call advances the first card's flip animation by one frame until it is done, then moves
    // on to the second card. Each card is turned face up on the call that finishes its animation.
    if (!hands[current][0].isAnimationDone()) {
      hands[current][0].advanceFrame();
      if (hands[current][0].isAnimationDone()) {
        hands[current][0].setFaceUp(true);
      }
    } else if (!hands[current][1].isAnimationDone()) {
      hands[current][1].advanceFrame();
      if (hands[current][1].isAnimationDone()) {
        hands[current][1].setFaceUp(true);
      }
    }
  }

  final public void revealAllCards() {
    // Reveal all the cards
    for (int i = 0; i < hands[current].length; i++) {
      Card c = hands[current][i];
      if (!c.isAnimationDone()) {
        c.advanceFrame();
      }
      if (c.isAnimationDone()) {
        c.setFaceUp(true);
      }
    }
  }

  final public boolean allRevealed() {
    // check that all cards have been revealed
    for (int i = 0; i < hands[current].length; i++) {
      Card c = hands[current][i];
      if (!c.isAnimationDone()) {
        return false;
      }
    }
    return true;
  }

  final public void draw(Graphics g) {

    for (int i = 0; i < hands[current].length; i++) {
      Card c = hands[current][i];
      c.draw(g);
    }
  }

  final public void reset(int initalCards) {
    // Only rewinds to the first hand: cards, wagers and positions are kept.
    current = 0;
  }

  final public int getHandCount() {
    return hands.length;
  }

  final public int getCurrentIndex() {
    return current;
  }

  final public void setCurrentIndex(int index) {
    current = index;
  }

  final public Card[] getCurrentHand() {
    return hands[current];
  }

}
