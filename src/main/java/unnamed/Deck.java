/*
 * Builds a 208-card shoe of four 52-card decks, shuffles it and deals from it in order through
 * drawCard, reshuffling once every card is dealt. The cards field holds a separate hand, which
 * getTotal, isBlackjack, allRevealed and draw read.
 */
package unnamed;

import java.util.Random;

import engine.BitmapFont;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Deck {

 Card[] cards; // accessed directly by other classes in the package
 private Card[] allCards = new Card[ 208 ]; // deck of 52 cards times 4 decks
 private int nextCard;

 public Deck( int deckId, Image[] cardSprites, Image backImage,
   BitmapFont font ) {
   for( int i = 0; i < 4; i++ ) { // 4 decks
     for( int j = 0; j < 52; j++ ) {
       // suit is 0 to 3 and rank is 1 to 13, so j = 27 gives suit 2, rank 2.
       int suit = j / 13;
       allCards[ i * 52 + j ] = new Card( false, suit,
         ( j % 13 ) + 1, cardSprites[ suit ], backImage, font );
     }
   }
   shuffle( allCards );
 }

 final public int getTotal() {
   int value = 0;
   int aces = 0;
   // Tens and face cards count 10 and aces are added afterwards: one ace counts 11 only if the
   // total stays at 21 or less. Ranks 1, 1, 9 give 9 + 11 + 1 = 21; ranks 1, 10, 5 give 15 + 1 =
   // 16.
   for( int i = 0; i < cards.length; i++ ) {
     int rank = cards[ i ].getRank();
     if( rank == 1 ) {
       aces++;
     } else {
       value += Math.min( rank, 10 );
     }
   }
   // adjusting values of aces
   if( aces > 0 && value + 11 + aces - 1 <= 21 ) {
     value += 11 + aces - 1;
   } else {
     value += aces;
   }

   return value;
 }

 final public boolean isBlackjack() {
   if( ( cards[ 0 ].isAce() && cards[ 1 ].isTenOrFace() )
     || ( cards[ 0 ].isTenOrFace() && cards[ 1 ].isAce() ) ) {
     return true;
   }
   return false;
 }

 final public boolean firstIsAce() {
   return cards[ 0 ].isAce();
 }

 final public Card getLastCard( int dummy ) {
   return cards[ cards.length - 1 ];
 }

 final public Card drawCard() {
   // After all 208 cards are dealt, the whole shoe is shuffled in place and shuffle resets
   // nextCard to 0.
   if( nextCard >= allCards.length ) {
     shuffle( allCards );
   }
   return allCards[ nextCard++ ];
 }

 private void shuffle( Card[] unshuffled ) {
   Random rand = new Random();
   Card temp;
   int jIndex;
   // Each position from 1 upward is swapped with a random position taken modulo the array length.
   for( int k = 1; k < unshuffled.length; k++ ) {
     jIndex = Math.abs( rand.nextInt() )
       % unshuffled.length;
     temp = unshuffled[ jIndex ];
     unshuffled[ jIndex ] = unshuffled[ k ];
     unshuffled[ k ] = temp;
   }
   // Resetting here lets both the constructor and drawCard start dealing from index 0.
   nextCard = 0;
 }

 final public boolean allRevealed() {
   // check that all cards have been revealed
   for( int i = 0; i < cards.length; i++ ) {
     Card c = cards[ i ];
     if( !c.isAnimationDone() ) {
       return false;
     }
   }
   return true;
 }

 final public void draw( Graphics g ) {
   for( int i = 0; i < cards.length; i++ ) {
     Card c = cards[ i ];
     c.draw( g );
   }
 }
}
