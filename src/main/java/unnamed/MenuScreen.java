/*
 * Main menu component with four modes: 0 is the item list, 1 high scores, 2 about and 3 scrolling
 * rules. keyPressed changes the mode, the selection and the scroll state, paint draws whichever
 * mode is active, and timerTick blinks the cursor image in mode 0. The flag dirty makes paint
 * clear the whole screen and needsRepaint clears only the inner area; paint resets both. An exit
 * confirmation dialog can overlay the screen and takes over all key handling while it is open.
 * Before exiting, the player's chips from the single BlackjackScreen are saved.
 */
package unnamed;

import java.util.Vector;

import engine.GameCanvas;
import engine.GameComponent;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen implements GameComponent {
  private GameCanvas host;
  private AssetStore assets;
  private BlackjackScreen game;

  private Image cursorImage;
  private int cursorFrame;

  private int titleX, rankX, nameX, scoreX;
  private boolean dirty, needsRepaint, confirmingExit;
  private int selectedIndex, mode, exitChoice;

  private int rulesTop, rulesScroll, rulesContentHeight, rulesViewHeight,
      rulesScrollStep;

  private String[] items = AssetStore
      .splitList("NEW GAME¬HIGH SCORES¬ABOUT¬HOW TO¬EXIT");

  MenuScreen(GameCanvas host, AssetStore assets) {
    this.host = host;
    this.assets = assets;

    cursorImage = this.assets.buttonImage2;
    cursorFrame = 0;

    titleX = 6 + this.assets.screenWidth / 2;

    // Created once, so every NEW GAME selection switches to the same BlackjackScreen instance and
    // its player.
    game = new BlackjackScreen(host, assets, this);

    rankX = 20;
    nameX = rankX + 3;
    scoreX = this.assets.screenWidth * 7 / 9 + 7;

    // Registers this component for timer ticks, which drive the cursor blink in timerTick.
    host.startTimer(this, 50, 500);
  }

  private void goBack() {
    dirty = true;
    // From the main list, going back saves the chips and exits. From any other mode it returns to
    // the list, preselecting HIGH SCORES when leaving the high-score view.
    if (mode == 0) {
      AssetStore.saveFund(game.player.getChips());
      host.exit();
    } else {
      if (mode == 1) {
        selectedIndex = 1;
      }
      System.gc();
      mode = 0;
      needsRepaint = true;
    }
  }

  public boolean keyPressed(int key) {
    if (confirmingExit) {
      // While the dialog is open, only down, up and select are handled. exitChoice is clamped to 0
      // (Yes) or 1 (No). Choosing No just closes the dialog.
      if (key == -81) { // down
        exitChoice = Math.min(exitChoice + 1, 1);
      } else if (key == -84) { // up
        exitChoice = Math.max(exitChoice - 1, 0);
      } else if (key == -82) { // softkey 1 - select
        confirmingExit = false;
        if (exitChoice == 0) {
          AssetStore.saveFund(game.player.getChips());
          host.exit();
        }
        needsRepaint = true;
      }
    } else {
      // Key -85 goes back from any mode.
      if (key == -85) {
        goBack();
        return true;
      } else {
        switch (mode) {
        case 0:
          switch (key) {
          case -84: // up
            // Up wraps from the first item to the last.
            if (selectedIndex > 0) {
              selectedIndex--;
            } else {
              selectedIndex = items.length - 1;
            }
            break;
          case -81: // down
            // Down advances until the last item and then wraps: with five items, index 4 goes to
            // 0.
            if (selectedIndex == 0
                || (mode == 0 && selectedIndex < items.length - 1)) {
              selectedIndex++;
            } else {
              selectedIndex = 0;
            }
            break;
          case -82: // softkey 1 - select
            needsRepaint = true;
            if (mode == 0) {
              switch (selectedIndex) {
              case 0:
                host.setComponent(game, false);
                break;
              case 1:
                selectedIndex = 0;
                dirty = true;
                mode = 1;
                break;
              case 2:
                mode = 2;
                break;
              case 3:
                // The scroll step is three text lines. Content height is the number of wrapped
                // lines times the line height, shown in a 100-pixel window from y = 90; for
                // example, 20 lines of 8 pixels give a content height of 160.
                rulesScrollStep = assets.fontTextBoldSelected.getHeight() * 3;
                rulesScroll = 0;
                rulesTop = 90;
                Vector rulesTextLines = GameCanvas.wrapText(assets.rulesText,
                    assets.fontTextBoldSelected, 146);
                rulesContentHeight = rulesTextLines.size()
                    * assets.fontTextBoldSelected.getHeight();
                rulesViewHeight = 100;
                mode = 3;
                break;
              case 4:
                exitChoice = 0;
                confirmingExit = true;
                break;
              }
            } else {
              if (selectedIndex == 0) {
                break;
              }
              goBack();
            }
            break;
          default:
            return false;
          }
          break;
        case 1:
          // In high scores or about, any key returns to the list; leaving high scores selects
          // index 1.
          dirty = true;
          selectedIndex = 1;
          mode = 0;
          break;
        case 2:
          dirty = true;
          mode = 0;
          break;
        case 3:
          if (key == -81) {// down
            // Down moves the text up one step while a full window of text would still remain,
            // otherwise it clamps at viewHeight - contentHeight. With content 160, view 100 and
            // step 24, rulesScroll goes 0, -24, -48, then clamps to -60.
            if (rulesTop + rulesScroll - rulesScrollStep + rulesContentHeight > rulesTop
                + rulesViewHeight) {
              rulesScroll -= rulesScrollStep;
            } else if (rulesContentHeight > rulesViewHeight) {
              rulesScroll = rulesViewHeight - rulesContentHeight;
            }
          } else if (key == -84) {
            // Up adds a step only if the result stays at or below 0, otherwise it snaps to 0. From
            // -60 it goes -36, -12, then 0.
            if (rulesTop + rulesScroll + rulesScrollStep <= rulesTop) {
              rulesScroll += rulesScrollStep;
            } else {
              rulesScroll = 0;
            }
          } else {
            // Any key other than up or down leaves the rules.
            goBack();
          }
          dirty = true;
          break;
        }
      }
    }
    // Every key counts as handled except an unrecognised key on the main list.
    return true;
  }

  public void init(GameCanvas host) {
  }

  public void showNotify() {
    dirty = true;
  }

  public void hideNotify() {
    dirty = true;
  }

  private void drawLogo(Graphics g) {
    g.drawImage(assets.logo, host.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
  }

  public void paint(Graphics g) {
    g.setClip(0, 0, host.width, host.height);
    // dirty wipes the whole canvas white; needsRepaint alone wipes a screen-sized area starting at
    // (6, 6).
    if (dirty) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, host.width, host.height);
    } else if (needsRepaint) {
      g.setColor(0xffffff);
      g.fillRect(6, 6, assets.screenWidth, assets.screenHeight);
    }

    switch (mode) {
    case 0:
      drawLogo(g);

      // Items are 28 pixels apart from y = 60, and each label is centred vertically within the
      // button image's height. The selected item uses cursorImage, which timerTick alternates.
      for (int i = 0; i < items.length; i++) {
        if (i == selectedIndex) {
          g.drawImage(cursorImage, host.width / 2, 60 + i * 28, Graphics.TOP
              | Graphics.HCENTER);
          assets.fontMenu.drawString(g, items[i], host.width / 2, 60 + i * 28
              + (assets.buttonImage0.getHeight() - assets.fontMenu.getHeight()) / 2,
              false);
        } else {
          g.drawImage(assets.buttonImage0, host.width / 2, 60 + i * 28,
              Graphics.TOP | Graphics.HCENTER);
          assets.fontMenu.drawString(g, items[i], host.width / 2, 60 + i * 28
              + (assets.buttonImage0.getHeight() - assets.fontMenu.getHeight()) / 2,
              false);
        }

      }

      break;
    case 1:
      assets.fontContentBold.drawString(g, " High Scores", titleX, 8, false);
      g.setColor(0); // header underline
      g.drawLine(11, 22, assets.screenWidth, 22);

      assets.fontContentBold.drawString(g, "Player", nameX, 27, true);
      assets.fontContentBold.drawString(g, "Score", scoreX, 27, false);

      // highScoreNames must be at least as long as highScores; rows are 10 px apart from y=42.
      for (int i = 0; i < assets.highScores.length; i++) {
        assets.fontTextBoldSelected.drawAligned(g, "" + (i + 1), rankX, 42 + i * 10, 1,
            false);
        assets.fontTextBoldSelected.drawString(g, assets.highScoreNames[i], nameX,
            42 + i * 10, true);
        assets.fontTextBoldSelected.drawString(g, "$"
            + AssetStore.formatNumber(assets.highScores[i]), scoreX,
            42 + i * 10, false);
      }

      g.drawImage(assets.buttonImage2, host.width / 2, 175, Graphics.TOP
          | Graphics.HCENTER);
      assets.fontMenu.drawString(g, "Back", host.width / 2, 175
          + (assets.buttonImage2.getHeight() - assets.fontMenu.getHeight()) / 2, false);

      break;
    case 2:
      drawLogo(g);
      assets.fontContentBold.drawString(g, "ABOUT", host.width / 2, 65, false);
      host.drawLines(GameCanvas.wrapText(assets.aboutText,
          assets.fontTextBoldSelected, 166), assets.fontTextBoldSelected, 166,
          (host.width - 166) / 2, 95, false);
      break;
    case 3:
      // The rules are re-wrapped at width 146 on every paint, with the same font and width used in
      // keyPressed, so the line count matches rulesContentHeight.
      Vector rulesTextLines = GameCanvas.wrapText(assets.rulesText,
          assets.fontTextBoldSelected, 146);

      drawLogo(g);

      assets.fontContentBold.drawString(g, "RULES", host.width / 2, 65, false);
      // Clipping to the window hides scrolled lines outside rulesTop to rulesTop +
      // rulesViewHeight.
      g.setClip(0, rulesTop, host.width, rulesViewHeight);
      for (int i = 0; i < rulesTextLines.size(); i++) {
        assets.fontTextBoldSelected.drawAligned(g, (String) rulesTextLines.elementAt(i),
            10, rulesTop + rulesScroll + assets.fontTextBoldSelected.getHeight() * i,
            -1, true);
      }

      // The thumb's track is the view height minus 4. With content 160 and view 100, the thumb is
      // 96 * 100 / 160 = 60 pixels. At rulesScroll -60 the offset is |36 * -60 / 60| = 36, so the
      // thumb ends at 96, the bottom of the track.
      int scrollbarHeight = rulesViewHeight - 4;
      int scrollbarScroll = 0;
      if (rulesContentHeight > rulesViewHeight) {
        scrollbarHeight = Math.max((rulesViewHeight - 4) * rulesViewHeight
            / rulesContentHeight, 1);
      }
      // The inequality check avoids dividing by zero when the content exactly fills the window.
      // When the content is shorter, rulesScroll stays 0 and so does the offset.
      if (rulesContentHeight != rulesViewHeight) {
        scrollbarScroll = Math.max(Math.abs((rulesViewHeight - 4 - scrollbarHeight)
            * rulesScroll / (rulesContentHeight - rulesViewHeight)), 0);
      }
      // The clip is restored first because the scrollbar at x = 166 sits outside the text window's
      // vertical range.
      g.setClip(0, 0, host.width, host.height);
      g.setColor(0x493023);
      g.drawRect(166, rulesTop, 6, rulesViewHeight); // show scrollbar
      g.setColor(0x9E7C6A);
      g.fillRect(167, rulesTop + 1, 5, rulesViewHeight - 1);
      g.setColor(0x493023);
      g.fillRect(168, rulesTop + 2 + scrollbarScroll, 3, scrollbarHeight);
      break;
    }

    // Drawn after the mode content so the dialog overlays it.
    if (confirmingExit) {
      drawDialog(g, "Confirm",
          "Are you sure you want to exit?", 0, new String[] {
              "Yes",
              "No" }, exitChoice);
    }

    needsRepaint = false;
    dirty = false;
  }

  /**
   * Height is 27, plus 10 per text line, plus 13 per entry and 4; the box is centred vertically
   * and the bottom edge is returned. Two lines and two entries give 27+20+30 = 77. selected is
   * the index of the highlighted entry.
   */
  private int drawDialog(Graphics g, String title, String text,
      int topMargin, String[] menu, int selected) {

    int x, width, height, top;

    g.setClip(0, 0, assets.screenWidth, assets.screenHeight);

    Vector lines = GameCanvas.wrapText(text, assets.fontText, assets.screenWidth - 28);
    height = 27 + lines.size() * 10;
    if (menu.length > 0) {
      height += menu.length * 13 + 4;
    }
    x = 10;
    width = assets.screenWidth - 20;
    // The box is centred vertically and spans the screen width less 10 pixels on each side.
    top = (assets.screenHeight - height) / 2;

    g.setColor(0);
    // Three stacked rounded rectangles give a black outer border, a white rim and a blue fill.
    g.fillRoundRect(x - 2, top - 2, width + 5, height + 4, 15, 15);

    g.setColor(0xffffff);
    g.fillRoundRect(x, top, width + 1, height, 15, 15);

    g.setColor(0x27385D);
    g.fillRoundRect(x + 2, top + 2, width - 3, height - 4, 15, 15);

    assets.fontTextBold.drawString(g, title, assets.screenWidth / 2, top + 6, false);

    host.drawLines(lines, assets.fontText, assets.screenWidth - 28, x + 4,
        top + 20, false);

    for (int i = 0; i < menu.length; i++) {
      // Entries are stacked 13 pixels apart, so the last entry sits just above the bottom edge.
      // The highlight bar is drawn before the text so the text stays visible.
      int y = top + height - 16 - (menu.length - i) * 13 + assets.fontText.getHeight();
      if (i == selected) {
        g.setColor(0xFCCA00);
        g.fillRect(x + 4, y - 3, assets.screenWidth - 28, 12);
      }

      (i == selected ? assets.fontTextBoldSelected : assets.fontTextBold)
          .drawString(g, menu[i], assets.screenWidth / 2, y - 2, false);
    }
    return top + height;
  }

  public boolean timerTick(int keyState) {
    // On the main menu the cursor alternates between two button images to
    // animate the selected item.
    switch (mode) {
    case 0:
      if (cursorFrame == 1) {
        cursorImage = assets.buttonImage2;
        cursorFrame = 0;
      } else if (cursorFrame == 0) {
        cursorImage = assets.buttonImage1;
        cursorFrame = 1;
      }
      return true;

    // Other modes leave the cursor untouched and return false.
    default:
      return false;
    }
  }

}
