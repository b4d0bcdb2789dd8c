/*
 * Holds one card's suit, rank and face-up state, together with a slide animation. setStart and
 * setTarget fix the two endpoints, startAnimation resets the frame counter, and each advanceFrame
 * call moves the position that draw computes toward the target. A new card has frame and
 * frameCount both set to 1, so it draws at its target until an animation starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

  // Single playing card
  public final class Card
  {
    private int suit;
    private int rank;
    private int x, y;
    private int startX, startY;
    private int targetX, targetY;
    private int frame, frameCount;
    private boolean faceUp;
    private Image faceImage;
    private Image backImage;
    private engine.BitmapFont font;

    public Card(final boolean addToDeck, final int suit, final int value, final Image faceImage, final Image backImage, final engine.BitmapFont smallFont)
    {
      this.suit = suit;
      rank = value;
      frame = 1;
      frameCount = 1;
      faceUp = false;
      this.faceImage = faceImage;
      this.backImage = backImage;
      font = smallFont;
    }

    /**
     * Only suit and rank are compared, so cards with different images or positions are equal.
     */
    public final boolean equals(final Object other)
    {
      final Card otherCard = (Card)other;
      if(suit == otherCard.suit)
        if(rank == otherCard.rank)
          return true;
      return false;
    }

    public final int getRank()
    {
      return rank;
    }

    public final boolean isAce()
    {
      if(rank == 1)
        return true;
      return false;
    }

    public final boolean isTenOrFace()
    {
      // Ranks 10 to 13 all count as ten-valued.
      if(rank >= 10)
        return true;
      return false;
    }

    public final void setFaceUp(final boolean faceUp)
    {
      this.faceUp = faceUp;
    }

    public final boolean isFaceUp()
    {
      return faceUp;
    }

    public final void setStart(final int x, final int y)
    {
      startX = x;
      startY = y;
    }

    public final void setTarget(final int x, final int y)
    {
      targetX = x;
      targetY = y;
    }

    public final void startAnimation()
    {
      // The animation runs over 10 frames, starting at the start position.
      frameCount = 10;
      frame = 0;
    }

    public final void advanceFrame()
    {
      if(frame <= frameCount)
        frame++;
    }

    public final boolean isAnimationDone()
    {
      if(frame == frameCount)
        return true;
      return false;
    }

    public final void draw(final Graphics g)
    {
      // Multiplying before dividing keeps integer precision; a start of 0, a target of 100 and
      // frame 5 of 10 give a position of 50.
      x = startX + (targetX - startX) * frame / frameCount;
      y = startY + (targetY - startY) * frame / frameCount;
      g.drawImage(faceUp?faceImage:backImage,x,y,Graphics.TOP|Graphics.LEFT);
      if(faceUp)
      {
        final String[] rankList = {"A","2","3","4","5","6","7","8","9","10","J","Q","K"};
        // Rank 1 maps to "A" and rank 13 to "K", so rank must lie between 1 and 13.
        final String s = rankList[rank-1];
        font.drawString(g,s,x+2,y+25,true);
      }
    }
  }
