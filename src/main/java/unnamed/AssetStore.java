package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

  public final class AssetStore
  {
    final int screenWidth;
    final int screenHeight;

    final engine.BitmapFont fontMenu;
    final engine.BitmapFont fontContentBold;
    final engine.BitmapFont fontText;
    final engine.BitmapFont fontTextBold;
    final engine.BitmapFont fontTextBoldSelected;

    Image buttonImage2;
    Image buttonImage1;
    Image buttonImage0;
    Image logo;
    Image buttonSelected;

    Image mainHeader;
    Image background;
    Image mainFooter;

    String aboutText;
    String rulesText;

    Image[] suitImages;
    Image cardBack;

    String[] highScoreNames;
    int[] highScores;

    int fund;

    /**
     * A missing image or font resource ends construction with an IOException, and a missing
     * property ends it with findProperty's RuntimeException. Failures while reading the record
     * stores never escape; they fall back to default values.
     */
    public AssetStore(final engine.GameCanvas canvas, final Vector props) throws java.io.IOException
    {
      screenWidth = 176;
      screenHeight = 204;

      fontMenu = loadFont("fontMenu",props);

      loadFont("fontContent",props);
      fontContentBold = loadFont("fontContentBold",props);

      fontText = loadFont("fontText",props);

      loadFont("fontBonus",props);

      fontTextBold = loadFont("fontTextBold",props);
      fontTextBoldSelected = loadFont("fontTextBoldSelected",props);
      System.out.println("loaded fonts");

      buttonImage2 = Image.createImage("/buttons_2.png");
      buttonImage1 = Image.createImage("/buttons_1.png");
      buttonImage0 = Image.createImage("/buttons_0.png");
      logo = Image.createImage("/logo.png");
      Image.createImage("/main_footer.png");
      buttonSelected = Image.createImage("/button_selected.png");

      aboutText = findProperty("about",props);
      rulesText = findProperty("rules",props);

      suitImages = new Image[] {
        Image.createImage("/card.spades.png"),
        Image.createImage("/card.clubs.png"),
        Image.createImage("/card.diamonds.png"),
        Image.createImage("/card.hearts.png")
      };
      cardBack = Image.createImage("/card.back.png");

      mainHeader = Image.createImage("/main_header.png");
      background = Image.createImage("/bg.png");
      mainFooter = Image.createImage("/main_footer.png");

      System.gc();

      RecordStore recordStore = null;
      try
      {
        // Passing false means the store is not created, so on a first run openRecordStore throws
        // and the catch block supplies the defaults. Record 1 holds the joined names and record 2
        // the joined scores, the order addHighScore writes them in.
        recordStore = RecordStore.openRecordStore("brightAI.blackjack.pref", false);

        byte[] b = recordStore.getRecord(1);
        highScoreNames = splitList(new String(b,0,b.length));

        b = recordStore.getRecord(2);
        highScores = parseIntList(new String(b,0,b.length));

        // A table that does not have exactly 13 names and 13 scores counts as damaged and goes
        // through the same recovery as a read failure.
        if(highScoreNames.length != 13 || highScores.length != 13)
          throw new Exception();

        recordStore.closeRecordStore();
      } catch(final Exception e)
      {
        try
        {
          if(recordStore != null)
            recordStore.closeRecordStore();
        } catch(final Exception e2) {}
        try
        {
          // The damaged store is deleted so the next addHighScore writes a fresh one; errors are
          // ignored because the store may not exist.
          RecordStore.deleteRecordStore("brightAI.blackjack.pref");
        } catch(final Exception e2) {}
        // The default table has 13 equal names and scores in descending order, the order
        // addHighScore expects.
        highScoreNames = splitList("Ace\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce\u00acAce");
        highScores = parseIntList("200\u00ac100\u00ac70\u00ac50\u00ac30\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20\u00ac20");
      }

      try
      {
        // Record 1 holds the fund as decimal text. A missing store or text that does not parse
        // leaves the fund at 10.
        recordStore = RecordStore.openRecordStore("brightAI.blackjackFund.pref", false);

        byte[] b = recordStore.getRecord(1);
        fund = Integer.parseInt(new String(b,0,b.length));

        recordStore.closeRecordStore();
        System.out.println("successfully read " + fund);
      } catch(final Exception e)
      {
        try
        {
          if(recordStore != null)
            recordStore.closeRecordStore();
        } catch(final Exception e2) {}
        try
        {
          RecordStore.deleteRecordStore("brightAI.blackjackFund.pref");
        } catch(final Exception e2) {}
        fund = 10;
      }

      System.out.println("AssetStore: loaded assets");
    }

    /**
     * The old store is deleted first so the new record is the first one in a fresh store, with ID
     * 1, which the constructor reads back with getRecord(1). Any failure is swallowed and the fund
     * is simply not saved.
     */
    public static void saveFund(final int newFund)
    {
      RecordStore recordStore = null;

      try
      {
        RecordStore.deleteRecordStore("brightAI.blackjackFund.pref");
      } catch(final Exception e2a) {}

      try
      {
        recordStore = RecordStore.openRecordStore("brightAI.blackjackFund.pref",true);

        String value = String.valueOf(newFund);

        byte[] b = value.getBytes();
        recordStore.addRecord(b,0,b.length);

        recordStore.closeRecordStore();
        System.out.println("successfully wrote " + newFund);
      } catch(final Exception e2b)
      {
        try
        {
          if(recordStore != null)
            recordStore.closeRecordStore();
        } catch(final Exception e2c) {}
      }
    }

    /**
     * The table is kept in descending order. The loop walks up from the last entry, moving each
     * lower score down one place while the new score beats it. It then writes the new score just
     * below the first entry that is not lower. For example, with scores 200, 100, 70, 50, the
     * score 80 moves 70 and 50 down, lands at index 2, and the old last entry drops off. A score
     * equal to an entry goes below it.
     */
    public final void addHighScore(final int score, final String name)
    {
      for(int i = highScores.length-1; i >= -1; i--)
      {
        // Index 0 is never shifted here; a score above the top entry falls through to i == -1 and
        // is written at index 0.
        if(i > 0 && score > highScores[i])
        {
          highScores[i] = highScores[i-1];
          highScoreNames[i] = highScoreNames[i-1];
        } else if(i == -1 || score <= highScores[i])
        {
          // A score not above the last entry stays out of the table.
          if(i+1 < highScores.length)
          {
            highScores[i+1] = score;
            highScoreNames[i+1] = name;
          }
          break;
        }
      }

      RecordStore recordStore = null;
      try
      {
        // The store is recreated so that names get record ID 1 and scores get ID 2, matching the
        // constructor's reads.
        RecordStore.deleteRecordStore("brightAI.blackjack.pref");
      } catch(final Exception e2) {}

      try
      {
        recordStore = RecordStore.openRecordStore("brightAI.blackjack.pref",true);

        String value = "";
        for(int i = 0; i < highScoreNames.length; i++)
          value += (i==0?"":"\u00ac") + highScoreNames[i];

        byte[] b = value.getBytes();
        recordStore.addRecord(b,0,b.length);

        value = "";
        for(int i = 0; i < highScores.length; i++)
          value += (i==0?"":"\u00ac") + highScores[i];

        b = value.getBytes();
        recordStore.addRecord(b,0,b.length);
        recordStore.closeRecordStore();
      } catch(final Exception e2)
      {

        try
        {
          if(recordStore != null)
            recordStore.closeRecordStore();
        } catch(final Exception e3) {}

        return;
      }
    }

    /**
     * The key's value has the form image name, separator, prefix. Widths are listed in the same
     * order as Chars and are stored in a table indexed by character code minus 33.
     */
    private static engine.BitmapFont loadFont(final String key, final Vector props) throws java.io.IOException
    {
      final String[] parts = splitList(findProperty(key,props));
      final Image fontImage = Image.createImage("/" + parts[0]);
      String chars = findProperty(parts[1] + "Chars",props);
      final int[] widths = parseIntList(findProperty(parts[1] + "Widths",props));
      final int spaceWidth = Integer.parseInt(findProperty(parts[1] + "WhiteSpace",props));
      final int[] charWidths = new int[(chars.charAt(chars.length()-1) + 256) % 256];
      int height = 0;
      // Height is optional; findProperty throws when it is absent, and the font then uses the full
      // image height.
      try{
        height = Integer.parseInt(findProperty(parts[1] + "Height",props));
      }catch(Exception e){
        System.out.println("could not find height for " + key);
        height = fontImage.getHeight();
      }
      
      for(int i = 0; i < chars.length(); i++)
        charWidths[chars.charAt(i) - 33] = widths[i];
      return new engine.BitmapFont(fontImage,charWidths,spaceWidth,height);
    }

    private static int[] parseIntList(final String l)
    {
      int start, current;
      final int[] ret;
      start = current = 0;
      for(int i = 0; i < l.length(); i++)
        if(l.charAt(i) == '\u00ac')
          current++;
      ret = new int[current+1];
      for(int i = 0; i < current; i++)
      {
        ret[i] = Integer.parseInt(l.substring(start,l.indexOf("\u00ac",start)));
        start = l.indexOf("\u00ac",start) + 1;
      }
      ret[current] = Integer.parseInt(l.substring(start));

      return ret;
    }

    public static String[] splitList(final String l)
    {
      String ret[];
      int start, current;

      start = current = 0;
      // The loop ends when indexOf returns -1, which also puts start back at 0 for the second
      // pass.
      while((start = l.indexOf('\u00ac',start)+1) > 0)
        current++;
      ret = new String[current+1];
      for(int i = 0; i < current; i++)
      {
        ret[i] = l.substring(start,l.indexOf('\u00ac',start));
        start = l.indexOf('\u00ac',start)+1;
      }
      ret[current] = l.substring(start);
      return ret;
    }

    /**
     * The scan runs from the last element, so when a key appears twice the later entry wins. A key
     * that is absent throws a RuntimeException.
     */
    static String findProperty(final String key, final Vector props)
    {
      final String searchString = key + "=";
      for(int i = props.size()-1; i >= 0; i--)
      {
        final String s = ((String)(props.elementAt(i)));
        if(s.startsWith(searchString))
          return s.substring(searchString.length());
      }
      throw new RuntimeException("Unable to find " + searchString);
    }

    /**
     * Commas go in every three digits, counted from the right. For 1234567, index 4 gives
     * "1234,567" and index 1 gives "1,234,567".
     */
    static String formatNumber(int num)
    {
      String result = num + "";
      int index = result.length() - 3;
      while(index > 0)
      {
        result = result.substring(0,index) + "," + result.substring(index);
        index -= 3;
      }

      return result;
    }
  }
