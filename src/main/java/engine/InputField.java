package engine;

/**
 * Keypad text entry: pressing a digit key again within a second replaces the last character with
 * the key's next letter; a pause or another key starts a new character, as does a key with one
 * character only. Left (-80) deletes the last character. Text stops growing at maxLength
 * characters or width pixels in the font.
 */
final public class InputField {
  private static final String[] LETTERS = { " 0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6",
      "pqrs7", "tuv8", "wxyz9" };
  private static final long CYCLE_TIME = 1000;

  private BitmapFont font;
  private int width;
  private int maxLength;
  private boolean numeric;
  private StringBuffer text = new StringBuffer();
  private int lastKey = -1;
  private int letter;
  private long lastTime;

  /**
   * When numeric, a digit key enters its digit at once.
   */
  public InputField(BitmapFont font, int width, int maxLength, boolean numeric) {
    this.font = font;
    this.width = width;
    this.maxLength = maxLength;
    this.numeric = numeric;
  }

  final public void setText(String s) {
    text.setLength(0);
    text.append(s);
    lastKey = -1;
  }

  final public String getText() {
    return text.toString();
  }

  final public void handleKey(int key) {
    long now = System.currentTimeMillis();
    if (key < 48 || key > 57) {
      if (key == -80 && text.length() > 0) {
        text.setLength(text.length() - 1);
      }
      lastKey = -1;
      return;
    }
    String letters = numeric ? String.valueOf((char) key) : LETTERS[key - 48];
    if (letters.length() > 1 && key == lastKey && now - lastTime < CYCLE_TIME) {
      letter = (letter + 1) % letters.length();
      text.setCharAt(text.length() - 1, letters.charAt(letter));
    } else if (text.length() < maxLength
        && font.stringWidth(text.toString() + letters.charAt(0)) <= width) {
      letter = 0;
      text.append(letters.charAt(0));
    } else {
      key = -1;
    }
    lastKey = key;
    lastTime = now;
  }
}
