/*
 * Plays repeated rounds of blackjack: the player sets a bet, four cards are dealt with slide
 * animations, the player may insure, hit, double down, stand or surrender, the dealer draws, and
 * each hand is settled into the chip count. setState runs each state's entry work (drawing cards,
 * building the option list, arming timers) and is the only place that writes the state number.
 * keyPressed sends each key to a per-state handler, timerTick counts down waits and animations and
 * then picks the next state, and paint redraws the whole screen for the current state. tick and
 * waitTicks pace every timed state, options and selectedIndex back the menus, and confirmOpen with
 * confirmIndex drives the quit dialog most states can open. Chips live in the player HandSet and
 * carry over between rounds, while showNotify builds a fresh Deck each time the screen is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen that plays rounds of blackjack against the dealer. It runs a numbered state machine
 * that keyPressed, timerTick and paint all switch on, and keeps the player's chips between rounds.
 */
public final class BlackjackScreen implements engine.GameComponent {
    /**
     * centerX and centerY are half of the asset store's screen size; paint anchors the bet,
     * insurance and split labels to them.
     */
    private int centerX;
    private int centerY;
    private int cursorX;
    private int cursorY;
    /**
     * Taken from the canvas width; every dealt card starts its slide at this x.
     */
    private int screenWidth;
    /**
     * Shared start y for every dealt card, 40 px above the vertical centre.
     */
    private int cardY;
    /**
     * handX and handY are where the player's first card lands; the second lands one card width
     * plus cardGap to its right.
     */
    private int handX;
    private int handY;
    /**
     * dealerX and dealerY play the same role for the dealer's row.
     */
    private int dealerX;
    private int dealerY;
    /**
     * Added to the card image width to space the first three cards; once a row reaches four cards,
     * 3 * cardGap (15 px) is the overlapped step instead.
     */
    private int cardGap;
    /**
     * Delays are in the units tick advances by, 20 per timer tick, so 500 waits 25 ticks.
     * tallyDelay, loseDelay and winDelay must differ from 2 * defaultDelay, because timerTick reads
     * that exact value as the end-of-tally marker.
     */
    private int defaultDelay = 500;
    /**
     * Wait after each hit card: with 20 added per tick, tick runs 0, 20 … 260, so 13 ticks pass
     * before the hit is judged.
     */
    private int shortDelay = 250;
    /**
     * loseDelay and winDelay replace waitTicks after some results so the outcome text stays up
     * longer before the next step.
     */
    private int loseDelay = 700;
    private int winDelay = 700;
    /**
     * Wait set on entering the tally, before the first bust message or result.
     */
    private int tallyDelay = 500;
    /**
     * Counts up by 20 per timer tick toward waitTicks; setState and the reveal steps reset it to
     * 0, which re-arms the same wait as a pause.
     */
    private int tick = 0;
    /**
     * Index into options for the menu states; paint also uses it to place the highlight over the
     * on-screen buttons.
     */
    private int selectedIndex = 0;
    /**
     * Selection in the quit dialog: 0 is Yes (leave), 1 is No.
     */
    private int confirmIndex;
    /**
     * Rebuilt by setState for states 2, 3 and 4; the key handlers compare entries against the same
     * literal labels, which are the same interned String objects.
     */
    private String[] options;
    /**
     * Outcome text shown in state 10 once both bust flags are set; setState(10) clears it.
     */
    private String resultText;
    private engine.GameCanvas canvas;
    private unnamed.AssetStore resources;
    /**
     * Current state number; read by keyPressed, timerTick and paint, written only through
     * setState.
     */
    private int state;
    /**
     * Target value for tick in the timed states; in state 10 the value 2 * defaultDelay also marks
     * that the last hand has been tallied.
     */
    private int waitTicks;
    /**
     * Cycles 0 to 13 in the name-entry state; the underscore cursor shows while it is below 7.
     */
    private int animFrame;
    /**
     * Holds the player's hands, bet, insurance stake, doubled flag and total chips; chips are only
     * changed at settlement, surrender or quit.
     */
    HandSet player;
    /**
     * Both deals cards through drawCard and holds the dealer's own cards in its cards array, which
     * this screen replaces directly.
     */
    private Deck dealer;
    /**
     * Source of the coin flips that decide whether the dealer draws at 16 or more.
     */
    private java.util.Random random;
    private unnamed.MenuScreen returnScreen;
    /**
     * Collects the player's name in state 12.
     */
    private engine.InputField nameInput;
    /**
     * When true, the quit dialog is drawn on top and the key handlers pass every key to
     * handleConfirmKey.
     */
    private boolean confirmOpen = false;
    /**
     * setState(10) sets these to true when the total is 21 or less. False means a bust message is
     * still to be shown, and timerTick sets the flag true once it has been.
     */
    private boolean dealerBustShown;
    private boolean playerBustShown;

    /**
     * Lays out the table geometry from the asset store and canvas, starts the timer callbacks and
     * creates the player's chip holder.
     */
    BlackjackScreen(engine.GameCanvas canvas, unnamed.AssetStore resources, unnamed.MenuScreen returnScreen) {
        this.centerX = resources.screenWidth / 2;
        this.centerY = resources.screenHeight / 2;
        this.cursorX = 0;
        this.cursorY = 0;
        this.screenWidth = canvas.width;
        this.cardY = centerY - 40;
        this.handX = 31;
        this.handY = 113;
        this.dealerX = 31;
        this.dealerY = 41;
        this.cardGap = 5;

        this.canvas = canvas;
        this.resources = resources;

        this.random = new java.util.Random();

        this.returnScreen = returnScreen;
        this.nameInput = new engine.InputField(resources.fontText, 180, 20, false);
        // Registers this screen for the canvas timer, which is what calls timerTick.
        canvas.startTimer(this, 20, 20);
        // Starting chips come from resources.fund, or 10 when that is 0.
        this.player = new HandSet(
                resources.fund == 0 ? 
                        10 : 
                        resources.fund
                );
    }

    @Override
	public final void init(engine.GameCanvas view) {
    }

    @Override
	public final void showNotify() {
        this.confirmOpen = false;
        // A player who has run out of chips is restocked with 10 so a round can be played.
        if(player.getChips() == 0) {
            player.setChips(10);
        }
        // A new Deck replaces the dealer's, so each visit starts from a freshly built deck.
        dealer = new Deck(4, resources.suitImages,
                resources.cardBack, resources.fontText);
        nameInput.setText("");
        // setState(0) also clears the hand, stake and doubled flag left from earlier play.
        setState(0);
    }
    
    @Override
	public final boolean keyPressed(int key) {
        switch (this.state) {
            case 0:
                return toInputBet(key);
            case 1:
            // States 1, 6, 9 and 10 are timer-driven, so their only key action is the quit dialog.
            case 6:
            case 9:
            case 10:
                return toIdle(key);
            case 2:
                return toOptInsurance(key);
            case 3:
                return toOptSplit(key);
            case 4:
                return toOptChoose(key);
            case 5:
                return toClose(key);
            case 7:
                return toInsuring(key);
            case 11:
                return toEnd(key);
            case 12:
                return toNameEntry(key);
            default:
                return true;
        }
    }

    /**
     * Key -81 moves the selection toward No and -84 toward Yes, both clamped to 0..1; key -82
     * closes the dialog and acts on Yes, while No only closes it.
     */
    private void handleConfirmKey(int key) {
        if (key == -81) {
            confirmIndex = Math.min(confirmIndex + 1, 1);
        } else if (key == -84) {
            confirmIndex = Math.max(confirmIndex - 1, 0);
        } else if (key == -82) {
            confirmOpen = false;
            if (confirmIndex == 0) {
                // quitting forfeits the current bet
                player.setChips(player.getChips() - player.getBet());
                // Leaving prompts for a name only when the remaining chips exceed the last entry
                // of resources.highScores; otherwise it goes straight back to the menu.
                if (player.getChips() > resources.highScores[resources.highScores.length - 1]) {
                    setState(12);
                } else {
                    canvas.setComponent(returnScreen, false);
                }
            }
        }
    }

    /**
     * Keys -81 and -84 step the bet by 1 and keys -80 and -83 step it by 5, always held between 0
     * and the player's chips; key -82 deals and -85 or a digit opens the quit dialog.
     */
    private boolean toInputBet(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else {
            if (key == -81) {
                player.setBet(Math.max(0, player.getBet() - 1));
            } else if (key == -84) {
                // Example: with 12 chips and a bet of 10, +1 gives 11 and +5 gives min(12, 15) =
                // 12.
                player.setBet(Math.min(player.getChips(),
                        player.getBet() + 1));
            }
            // This chain is separate from the one above, so keys -81 and -84 match none of its
            // branches and only change the bet by 1.
            if (key == -80) {
                player.setBet(Math.max(0, player.getBet() - 5));
            } else if (key == -83) {
                player.setBet(Math.min(player.getChips(),
                        player.getBet() + 5));
            } else if (key == -82) {
                // A zero bet cannot be dealt; key -82 is ignored until at least 1 is staked.
                if (player.getBet() > 0) {
                    setState(1);
                }
            } else if (key == -85
                    || key >= 48 && key <= 57) {
                confirmIndex = 0;
                confirmOpen = true;
            }
        }
        return true;
    }

    /**
     * Handler for the timer-driven states: keys only open or answer the quit dialog, so play
     * cannot be steered while cards animate.
     */
    private boolean toIdle(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else if (key == -85
                || key >= 48 && key <= 57) {
            confirmIndex = 0;
            confirmOpen = true;
        }
        return true;
    }

    /**
     * Keys -81 and -84 move through Yes/No without wrapping; key -82 picks insuring (state 7) or
     * goes on to the play options (state 4).
     */
    private boolean toOptInsurance(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else if (key == -81) {
            if (selectedIndex < options.length - 1) {
                selectedIndex++;
            }
        } else if (key == -84) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if (key == -82) {
            if (options[selectedIndex] == "Yes") {
                setState(7);
            } else if (options[selectedIndex] == "No") {
                setState(4);
            }
        } else if (key == -85
                || key >= 48 && key <= 57) {
            confirmIndex = 0;
            confirmOpen = true;
        }
        return true;
    }
    
    /**
     * Same key handling as the insurance offer; No goes on to the insurance offer when the player
     * has chips and the dealer shows an ace, otherwise to the play options.
     */
    private boolean toOptSplit(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else if (key == -81) {
            if (selectedIndex < options.length - 1) {
                selectedIndex++;
            }
        } else if (key == -84) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if (key == -82) {
            if (options[selectedIndex] == "Yes") {
                setState(8);
            } else if (options[selectedIndex] == "No") {
               if(player.getChips() > 0 && 
                       dealer.firstIsAce()) {
                   setState(2);
               } else {
                   setState(4);
               }
            }
        } else if (key == -85
                || key >= 48 && key <= 57) {
            confirmIndex = 0;
            confirmOpen = true;
        }
        return true;
    }
    
    /**
     * Keys -80 and -83 move through the options and wrap: with four options, -80 at index 0 jumps
     * to 3 and -83 at index 3 returns to 0.
     */
    private boolean toOptChoose(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else if (key == -80) {
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = options.length - 1;
            }
        } else if (key == -83) {
            if (selectedIndex < options.length - 1) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
        } else if (key == -82) {
            // Hit goes to state 6, which draws the card in setState; the timer then judges it.
            if (options[selectedIndex] == "Hit") {
                setState(6);
                System.out.println("selected hit");
            } else if (options[selectedIndex] == "Double Down") {
                // Double Down goes through the hit state. timerTick then sees isDoubled and stands
                // after that one card.
                player.doubleDown();
                setState(6);
                System.out.println("selected dd");
            } else if (options[selectedIndex] == "Stand") {
                // Stand goes to state 5, which setState forwards to the dealer's turn.
                setState(5);
                System.out.println("selected stand");
            } else if (options[selectedIndex] == "Surrender") {
                // Surrender costs half the bet, rounded down by integer division: a bet of 5 loses
                // 2 chips; the round then restarts at the bet prompt.
                player.setChips(player.getChips() -  player.getBet()/2);
                player.setBet(0);
                setState(0);
                System.out.println("selected fold");
            }
        } else if (key == -85
                || key >= 48 && key <= 57) {
            confirmIndex = 0;
            confirmOpen = true;
        }
        return true;
    }
    
    /**
     * Handler for state 5; like toIdle it only serves the quit dialog.
     */
    private boolean toClose(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else if (key == -85
                || key >= 48 && key <= 57) {
            confirmIndex = 0;
            confirmOpen = true;
        }
        return true;
    }
    
    /**
     * Adjusts the insurance stake: keys -81 and -80 lower it by 1 or 5 (floored at 0), keys -84
     * and -83 raise it, and key -82 goes on to the play options.
     */
    private boolean toInsuring(int key) {
        if (confirmOpen) {
            handleConfirmKey(key);
        } else if (key == -81) {
            if (player.getStake() > 0) {
                player.setStake(player.getStake() - 1);
            }
        } else if (key == -84) {
            // A raise is allowed only while the stake stays at most half the bet and within the
            // chips not already bet. Example: bet 10 and 14 chips allow up to 4, since 14 - 10 = 4
            // is below 10 / 2 = 5.
            if (player.getStake() < player.getBet() / 2
                    && player.getChips() - player.getBet() >= player.getStake() + 1) {
                player.setStake(player.getStake() + 1);
            }
        } else if (key == -80) {
            player.setStake(Math.max(0, player.getStake() - 5));
        } else if (key == -83) {
            // The +5 step uses the same two limits; with bet 10 and 14 chips, 0 + 5 fails the
            // second limit, so the stake stays unchanged.
            if (player.getStake() + 5 <= player.getBet() / 2
                    && player.getChips() - player.getBet() >= player.getStake() + 5) {
                player.setStake(player.getStake() + 5);
            }
        } else if (key == -82) {
            setState(4);
        } else if (key == -85
                || key >= 48 && key <= 57) {
            confirmIndex = 0;
            confirmOpen = true;
        }
        return true;
    }
    
    /**
     * Game-over handler: only key -82 leaves, back to the menu; the quit dialog is not offered
     * here.
     */
    private boolean toEnd(int key) {
        if (key == -82) {
            canvas.setComponent(returnScreen, false);
        }
        return true;
    }

    /**
     * Key -82 saves the trimmed name with the chip total and leaves, but a blank name is ignored;
     * key -85 leaves without saving; every other key, digits included, goes to the name field.
     */
    private boolean toNameEntry(int key) {
        if (key == -82) {
            if (!nameInput.getText().trim().equals("")) {
                resources.addHighScore(
                        player.getChips(),
                        nameInput.getText().trim());
                canvas.setComponent(returnScreen, false);
            }
        } else if (key == -85) {
            canvas.setComponent(returnScreen, false);
        } else {
            nameInput.handleKey(key);
        }
        return true;
    }

    @Override
	public final void hideNotify() {
    }

    /**
     * Clips to the whole canvas, clears it to black, then draws the header at the top, the table
     * image from y 20 and the footer aligned to the bottom by its own height.
     */
    private void drawBackground(Graphics surface) {
        surface.setClip(0, 0, canvas.width, canvas.height);
        surface.setColor(0x000000);
        surface.fillRect(0, 0, canvas.width, canvas.height);
        surface.drawImage(resources.mainHeader, 0, 0, Graphics.TOP
                | Graphics.LEFT);
        surface.drawImage(resources.background, 0, 20, Graphics.TOP
                | Graphics.LEFT);
        surface.drawImage(resources.mainFooter, 0, resources.screenHeight
                - resources.mainFooter.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the header at (anchorX - 50, anchorY) and option i 15 px per row below it, starting
     * two rows down, with the selected option in the menu font. Example: anchorY 35 puts two
     * options at y 65 and 80.
     */
    private void drawOptionMenu(Graphics surface, int anchorX, int anchorY, String header) {
        resources.fontMenu.drawString(surface, header, 
                anchorX - 50, 
                anchorY, true);
        for(int i=0; i<options.length; i++) {
            if(i==selectedIndex) {
                resources.fontMenu.drawString(surface, options[i], 
                        anchorX-50, 
                        anchorY+(i+2)*15, true);
            } else {
                resources.fontText.drawString(surface, options[i], 
                        anchorX-50, 
                        anchorY+(i+2)*15, true);
            }
        }
        
    }

    public final void paint(Graphics surface) {
        // Each case repaints the full screen over drawBackground; the quit dialog is drawn last so
        // it sits on top, and states with no case draw nothing.
        switch (state) {
        case 0:
            this.drawBackground(surface);
            resources.fontTextBold.drawString(surface, "Place Your Bet",
                    this.centerX + 30, 35, false);
            resources.fontTextBold.drawString(surface,
                    "$ " + player.getBet(), this.centerX + 30, 45, false);

            resources.fontText.drawString(surface,
                    "Press to 0 to exit", this.centerX + 30,
                    160, false);

            // The highlight at (134, 181) marks the rightmost button slot; states 0, 2 and 7 use
            // it for their confirm action.
            surface.drawImage(
                    resources.buttonSelected,
                    134,
                    181,
                    Graphics.TOP | Graphics.LEFT);

            resources.fontTextBold.drawString(surface, "Bet-",
                    66, 187, false);
            resources.fontTextBold.drawString(surface, "Bet+",
                    109, 187, false);
            resources.fontTextBold.drawString(surface,
                    "Place", 152, 184, false);
            resources.fontTextBold.drawString(surface, "Bet", 152,
                    192, false);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 1:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawBet(surface);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 2:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawOptionMenu(surface, 
                    this.centerX + 80, 35, "Insure?");
            drawBet(surface);
            drawAvailableFunds(surface);
            surface.drawImage(
                    resources.buttonSelected,
                    134,
                    181,
                    Graphics.TOP | Graphics.LEFT);
            resources.fontTextBold.drawString(surface, "OK",
                    152, 187, false);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 3:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawOptionMenu(surface, 
                    this.centerX, this.centerY, "Split?");
            drawBet(surface);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 4:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            // Four options means Double Down is offered. Highlights sit 43 px apart from x 5 and
            // labels 18 px right of them, so index 0 (Double Down) lights x 5 and index 3
            // (Surrender, labelled Fold) lights x 134.
            if(this.options.length==4) {
                if (selectedIndex==3) {
                    surface.drawImage(resources.buttonSelected,
                            134, 181, Graphics.TOP | Graphics.LEFT);
                } else if (selectedIndex==2) {
                    surface.drawImage(resources.buttonSelected,
                            91, 181, Graphics.TOP | Graphics.LEFT);
                } else if (selectedIndex==1) {
                    surface.drawImage(resources.buttonSelected,
                            48, 181, Graphics.TOP | Graphics.LEFT);
                } else if (selectedIndex==0) {
                    surface.drawImage(resources.buttonSelected,
                            5, 181, Graphics.TOP | Graphics.LEFT);  
                }              
                resources.fontText.drawString(surface,
                        "Double", 23, 184, false);
                resources.fontText.drawString(surface,
                        "Down", 23, 192, false);                              
                resources.fontTextBold.drawString(surface, "Hit",
                        66, 187, false);
                resources.fontTextBold.drawString(surface, "Stand",
                        109, 187, false);
                resources.fontTextBold.drawString(surface, "Fold",
                        152, 187, false);
            } else {
                // Without Double Down the options are Hit, Stand, Surrender, so indexes 0 to 2
                // shift one slot right, lighting x 48, 91 and 134 over the Hit, Stand and Fold
                // labels.
                if (selectedIndex==2) {
                    surface.drawImage(resources.buttonSelected,
                            134, 181, Graphics.TOP | Graphics.LEFT);
                } else if (selectedIndex==1) {
                    surface.drawImage(resources.buttonSelected,
                            91, 181, Graphics.TOP | Graphics.LEFT);
                } else if (selectedIndex==0) {
                    surface.drawImage(resources.buttonSelected,
                            48, 181, Graphics.TOP | Graphics.LEFT);  
                }   
                resources.fontTextBold.drawString(surface, "Hit",
                        66, 187, false);
                resources.fontTextBold.drawString(surface, "Stand",
                        109, 187, false);
                resources.fontTextBold.drawString(surface, "Fold",
                        152, 187, false);
            }
            drawBet(surface);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 6:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawBet(surface);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 7:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            // State 7 shows the stake being chosen where state 0 shows the bet.
            resources.fontTextBold.drawString(surface,
                "Insurance", this.centerX + 55, 35, false);
            resources.fontTextBold.drawString(surface,
                    "$ " + player.getStake(), this.centerX + 55, 45, false);
            surface.drawImage(
                    resources.buttonSelected,
                    134,
                    181,
                    Graphics.TOP | Graphics.LEFT);
            resources.fontTextBold.drawString(surface, "-",
                    66, 187, false);
            resources.fontTextBold.drawString(surface, "+",
                    109, 187, false);
            resources.fontTextBold.drawString(surface,
                    "Insure", 152, 187, false);
            drawBet(surface);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 9:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawBet(surface);
            drawAvailableFunds(surface);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 10:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawBet(surface);
            drawAvailableFunds(surface);
            // BUST! shows while playerBustShown is false, then DEALER BUST! while dealerBustShown
            // is false, then the hand result. timerTick flips each flag after one tally delay.
            resources.fontText.drawString(
                    surface,
                    !playerBustShown ? "BUST!"
                            : (!dealerBustShown ? "DEALER BUST!" : resultText),
                    120, 25, false);
            if (confirmOpen) {
                drawDialog(
                        surface,
                        "Confirm",
                        "Are you sure you want to "
                                + "return to the main menu? If you "
                                + "have achieved a high score you "
                                + "will be prompted to save it.",
                        0x000000, new String[] { "Yes", "No" },
                        confirmIndex);
            }
            break;
        case 11:
            this.drawBackground(surface);
            player.draw(surface);
            dealer.draw(surface);
            drawBet(surface);
            drawAvailableFunds(surface);
            // Only the Exit slot at x 5 is highlighted, matching toEnd, which accepts only key
            // -82.
            resources.fontText.drawString(surface,
                    "GAME OVER!", 120, 25, false);
            surface.drawImage(resources.mainFooter, 0,
                    resources.screenHeight
                            - resources.mainFooter.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            surface.drawImage(
                    resources.buttonSelected,
                    5,
                    181,
                    Graphics.TOP | Graphics.LEFT);
            resources.fontTextBold.drawString(surface, "Exit",
                    23, 187, false);
            break;
        case 12:
            this.drawBackground(surface);
            // drawDialog returns the dialog's bottom y; the three trailing newlines leave empty
            // wrapped lines so the name box fits 20 px above that edge.
            int drawHeight = drawDialog(
                    surface,
                    "New High Score!",
                    "You obtained a score of $"
                            + player.getChips()
                            + ".\n\nYour score has made it onto "
                            + "the High Score table!"
                            + "\n\nPlease enter your name using the keypad "
                            + "and press OK to submit."
                            + "\n\n\n",
                    0x9199ab, null, 0);
            // A yellow outline with a dark fill one pixel inside forms the text box, canvas.width
            // - 120 px wide.
            surface.setColor(0xffff00);
            surface.drawRect(
                    28,
                    drawHeight - 20,
                    canvas.width - 120, 12);
            surface.setColor(0x333388);
            surface.fillRect(
                    29,
                    drawHeight - 19,
                    canvas.width - 122, 10);
            // blinking cursor after the typed name
            resources.fontText.drawString(
                    surface,
                    nameInput.getText()
                            + (animFrame / 7 == 0 ? "_"
                                    : ""), 31,
                    drawHeight - 18, true);
            break;
        default:
            break;
        }
    }

    /**
     * Wraps the body to the screen width minus 28 and sizes the dialog from the count: 27 px plus
     * 10 per line, plus 13 per option and 4 more when options exist. Example: 5 lines and 2
     * options give 27 + 50 + 26 + 4 = 107 px, centred vertically. Returns the bottom y.
     */
    private int drawDialog(Graphics surface, String header,
            String body, int colour, String[] options, int selected) {
        surface.setClip(0, 0, resources.screenWidth, resources.screenHeight);
        java.util.Vector lines = engine.GameCanvas.wrapText(body, resources.fontText,
                resources.screenWidth - 28);
        int dialogHeight = 27 + (lines.size() * 10);
        if (options != null && options.length > 0) {
            dialogHeight += (options.length * 13) + 4;
        }
        int pos = (resources.screenHeight - dialogHeight) / 2;
        surface.setColor(colour);
        // Three stacked rounded rectangles give the border in the given colour, a white rim and a
        // dark blue panel, each inset by 2 px.
        surface.fillRoundRect(8, pos - 2,
                resources.screenWidth - 20 + 5,
                dialogHeight + 4, 15, 15);
        surface.setColor(0xffffff);
        surface.fillRoundRect(10, pos,
                resources.screenWidth - 20 + 1,
                dialogHeight, 15, 15);
        surface.setColor(0x27385d);
        surface.fillRoundRect(12, pos + 2,
                resources.screenWidth - 20 - 3,
                dialogHeight - 4, 15, 15);
        resources.fontTextBold.drawString(surface, header,
                (resources.screenWidth / 2),
                pos + 6, false);
        canvas.drawLines(lines, resources.fontText,
                resources.screenWidth - 28, 14, pos + 20,
                false);
        if(options != null) {
            for (int i = 0; i < options.length; i++) {
                // Options are laid out upward from the bottom edge: with two options, option 0
                // sits 26 px and option 1 13 px above pos + dialogHeight - 16, each shifted down
                // by one font height.
                int optionPos = pos + dialogHeight - 16
                        - ((options.length - i) * 13)
                        + resources.fontText.getHeight();
                if (i == selected) {
                    surface.setColor(0xfcca00);
                    surface.fillRect(14, optionPos - 3,
                            resources.screenWidth - 28, 12);
                }
                (i == selected ? resources.fontTextBoldSelected
                        : resources.fontTextBold).drawString(surface,
                        options[i],
                        (resources.screenWidth / 2),
                        optionPos - 2, false);
            }
        }
        return pos + dialogHeight;
    }
    
    private void drawBet(Graphics surface) {
        resources.fontTextBold.drawString(surface,
            "$ " + player.getBet(), 100, 10, false);
    }
    
    private void drawAvailableFunds(Graphics surface) {
        // Chips are only reduced at settlement, so the bet and stake are subtracted here for
        // display. Example: 20 chips, bet 5, stake 2 shows $ 13.
        resources.fontTextBold.drawString(surface,
            "$ " + (player.getChips() - player.getBet()-player.getStake()), 40, 10, false);
    }

    @Override
	public final boolean timerTick(int timestep) {
        switch (state) {
        case 1:     // hands dealt
            // With waitTicks at defaultDelay, tick climbs 0, 20 … 500, so 25 ticks pass before the
            // first card is turned.
            if (tick < waitTicks) {
                tick += 20;
                return false;
            }
            // Player cards are revealed one per tick, then the dealer cards animate in turn.
            // Card 0 is turned face up; card 1 stays face down until the dealer's turn.
            if(!player.allRevealed()) {
                player.revealNextCard();
                if (player.allRevealed()) {
                    tick = 0;
                }
            } else if(!dealer.allRevealed()) {
                if (!dealer.cards[0].isAnimationDone()) {
                    dealer.cards[0].advanceFrame();
                    if (dealer.cards[0].isAnimationDone()) {
                        dealer.cards[0].setFaceUp(true);
                    }
                } else if (!dealer.cards[1].isAnimationDone()) {
                    dealer.cards[1].advanceFrame();
                }
                if (dealer.allRevealed()) {
                    tick = 0;
                }
            } else if(player.isBlackjack()) {
                setState(5);
            } else if (player.getChips()
                    - player.getBet() > 0 && player.getBet() > 1 &&
                    dealer.firstIsAce()) {
                setState(2);
            } else {
                setState(4);
            }
            return true;
        case 6:     // hitting
            if (tick < waitTicks) {
                tick += 20;
                return false;
            }
            if(!player.allRevealed()) {
                // The newly drawn hit card is turned face up, and tick is reset so a further pause
                // follows before the total is judged.
                player.revealAllCards();
                if (player.allRevealed()) {
                    tick = 0;
                }
            } else if(player.getValue() <= 21){
                if(player.isDoubled()) {
                    setState(5);
                } else {
                    setState(4);
                }
            } else if (player.hasMoreHands()) {
                player.hasMoreHands();
                setState(4);
            } else {
                // A bust with no hands left goes straight to the tally, skipping the dealer's
                // turn.
                setState(10);
            }
            return true;
        case 9:     // dealer's turn 
            if (tick < waitTicks) {
                tick += 20;
                return false;
            }
            System.out.println();
            // The dealer's first step turns the face-down second card and resets tick, so another
            // full wait follows before any drawing.
            if (dealer.cards.length == 2 && 
                    !dealer.getLastCard(-1).isFaceUp()) {
                Card dealerCard = dealer.getLastCard(-1);
                if (!dealerCard.isFaceUp()) {
                   dealerCard.setFaceUp(true);
                   tick = 0;
                }
            } else if (!dealer.allRevealed()) {
                // Each tick advances every dealer card still sliding and turns it face up once its
                // slide ends.
                for (int cardIndex = 0; 
                        cardIndex < dealer.cards.length; cardIndex++) {
                    Card currentCard = dealer.cards[cardIndex];
                    if (!currentCard.isAnimationDone()) {
                        currentCard.advanceFrame();
                    }
                    if (currentCard.isAnimationDone()) {
                        currentCard.setFaceUp(true);
                    }
                }
                if (dealer.allRevealed()) {
                    tick = 0;
                }
            } else if(!player.isBlackjack() && 
                    (dealer.getTotal() <= 16 ||
                    player.getValue() <= 21 &&
                    player.getValue() > dealer.getTotal())) {
                // The dealer keeps drawing while at 16 or less, or while behind a player who has
                // not bust; a player blackjack stops it. Below 16 it always draws; otherwise a
                // coin flip decides. A failed flip changes nothing, so the next tick flips
                // again. random.nextInt() % 2 can be -1, 0 or 1, and only 0 draws, which happens
                // for every even value, half the time.
                if (dealer.getTotal() < 16
                        || random.nextInt() % 2 == 0) {
                    Card newCard = dealer.drawCard();
                    // cardCount is the length before the append below, so a value of 3 means this
                    // is the dealer's fourth card.
                    int cardCount = dealer.cards.length;
                    if (cardCount == 3) {
                        Card[] cards = dealer.cards;
                        // The first three cards slide from their card-width spacing to dealerX + i
                        // * 15, making room for the overlapped fourth card.
                        for (int fanIndex = 0; fanIndex < 3; fanIndex++) {
                            cards[fanIndex].setStart(dealerX
                                    + fanIndex
                                    * (resources.suitImages[0].getWidth() + cardGap),
                                    dealerY);
                            cards[fanIndex].setTarget(dealerX + fanIndex * 3
                                    * cardGap, dealerY);
                            cards[fanIndex].startAnimation();
                        }
                    }
                    newCard.setFaceUp(false);
                    newCard.setStart(screenWidth, cardY);
                    // Cards up to the third sit a card width plus cardGap apart. From the fourth
                    // on, 15 px steps continue the overlapped row, so the fourth card lands at
                    // dealerX + 45.
                    newCard.setTarget(
                            dealerX
                                    + cardCount
                                    * (cardCount >= 3 ? 3 * cardGap
                                            : (resources.suitImages[0]
                                                    .getWidth() + cardGap)),
                            dealerY);
                    newCard.startAnimation();
                    // dealer.cards is replaced with a copy one element longer so the new card is
                    // drawn and counted.
                    Card[] newCards = new Card[dealer.cards.length + 1];
                    for (int cardIndex = 0; cardIndex < dealer.cards.length; cardIndex++) {
                        newCards[cardIndex] = dealer.cards[cardIndex];
                    }
                    newCards[newCards.length - 1] = newCard;
                    dealer.cards = newCards;
                }
            } else {
                setState(10);
            }
            return true;
        case 10:    // tally hand  
            // waitTicks equal to 2 * defaultDelay marks the final pause: tick counts up to it,
            // then a new round starts if chips remain, otherwise game over.
            if (waitTicks == 2 * defaultDelay) {        // last hand tallied
                if (tick < waitTicks) {
                    tick += 20;
                } else {
                    setState(player.getChips() > 0 ? 0 : 11);
                }
            } else {
                if (tick < waitTicks) {
                    tick += 20;
                    return false;
                }
                // Each pass moves one message on: the player bust flag first, then the dealer bust
                // flag, then the current hand is settled on a later pass.
                if(!playerBustShown) {
                    playerBustShown = true;
                } else if(!dealerBustShown) {
                    dealerBustShown = true;
                } else if(player.getCurrentIndex() < 
                        player.getHandCount()) {
                    boolean playerBust = player.getValue() > 21;
                    boolean dealerBust = dealer.getTotal() > 21;
                    System.out.println("player sum="+player.getValue());
                    System.out.println("dealer sum="+dealer.getTotal());
                    // A busted player loses bet and stake even when the dealer also busts, because
                    // this branch comes first.
                    if(playerBust) {
                        player.setChips(
                                player.getChips() -
                                player.getBet() - 
                                player.getStake());
                        resultText = "LOSE!";
                        waitTicks = loseDelay;
                    } else if(player.isBlackjack() && 
                            dealer.isBlackjack()) {
                        // Both blackjacks push the bet, and insurance pays twice the stake.
                        // Example: stake 5 adds 10.
                        player.setChips(
                                player.getChips() + 
                                2 * player.getStake());
                        resultText = "PUSH!";
                    } else if(player.isBlackjack()) {
                        // A player blackjack pays 3:2 with integer division, less the stake.
                        // Example: bet 5 gives 3 * 5 / 2 = 7; bet 10 with stake 0 gives 15.
                        player.setChips(
                                player.getChips() +
                                3 * player.getBet() / 2 - 
                                player.getStake());
                        resultText = "WIN!";
                        waitTicks = winDelay;
                    } else if(dealer.isBlackjack()) {
                        // Dealer blackjack loses the bet but insurance pays twice the stake.
                        // Example: bet 10, stake 5 gives -10 + 10 = 0.
                        player.setChips(
                                player.getChips() - 
                                player.getBet() + 
                                2 * player.getStake());
                        resultText = "LOSE!";
                    } else if(player.getValue() 
                            == dealer.getTotal()) {
                        // An equal total returns the bet and loses only the stake.
                        player.setChips(
                                player.getChips() -
                                player.getStake());
                        resultText = "PUSH!";
                    } else if (player.getValue() <= 
                                    dealer.getTotal() &&
                            !dealerBust) {
                        if (player.getValue() 
                                < dealer.getTotal()) {
                            player.setChips(
                                    player.getChips() - 
                                    player.getBet() - 
                                    player.getStake());
                            resultText = "LOSE!";
                            waitTicks = loseDelay;
                        }
                    } else {
                        player.setChips(
                                player.getChips() +
                                player.getBet() - 
                                player.getStake());
                        resultText = "WIN!";
                    }
                    // On the last hand tick starts at defaultDelay, so the final pause runs 2 *
                    // 500 - 500 = 500 more, 25 ticks, before the next round.
                    if(player.getCurrentIndex() == 
                            player.getHandCount()-1) {
                        tick = defaultDelay;
                        waitTicks = 2 * defaultDelay;
                    } else {
                        tick = 0;
                    }
                    // Clearing bet and stake after settling keeps drawAvailableFunds showing the
                    // full chips and stops a second settlement from moving chips for this bet.
                    player.setBet(0);
                    player.setStake(0);
                }
            }
            return true;
        case 12:   // name entry
            // Steps animFrame from 0 to 13 and back, giving the 14-tick cursor blink.
            animFrame = (animFrame + 1) % 14;
            return true;   
        default:
            return false;
        }
    }

    /**
     * Does each state's entry work and then stores the number; calling it, not assigning state, is
     * what draws cards, builds options and arms the timers.
     */
    private void setState(int state) {
        switch (state) {
        case 0:     // get bet
            // Clears the hands, stake and doubled flag from the last round; the bet itself was
            // cleared at settlement or surrender.
            player.reset(0);
            player.setStake(0);
            player.clearDoubled();
            selectedIndex = 1;
            this.state = 0;
            break;
        case 1:     // hands dealt
            // Cards are drawn in the order player, player, dealer, dealer, all face down, and
            // slide in from (screenWidth, cardY) to their table spots.
            Card playerCard1 = dealer.drawCard();
            Card playerCard2 = dealer.drawCard();
            Card dealerCard1 = dealer.drawCard();
            Card dealerCard2 = dealer.drawCard();
            playerCard1.setFaceUp(false);
            playerCard1.setStart(screenWidth, cardY);
            playerCard1.setTarget(handX, handY);
            playerCard1.startAnimation();
            playerCard2.setFaceUp(false);
            playerCard2.setStart(screenWidth, cardY);
            playerCard2.setTarget(handX
                    + resources.suitImages[0].getWidth()
                    + cardGap, handY);
            playerCard2.startAnimation();
            dealerCard1.setFaceUp(false);
            dealerCard1.setStart(screenWidth, cardY);
            dealerCard1.setTarget(dealerX, dealerY);
            dealerCard1.startAnimation();
            dealerCard2.setFaceUp(false);
            dealerCard2.setStart(screenWidth, cardY);
            dealerCard2.setTarget(dealerX
                    + resources.suitImages[0].getWidth()
                    + cardGap, dealerY);
            dealerCard2.startAnimation();
            // The two player cards become hand 0 at (handX, handY); the dealer's two replace its
            // cards array.
            player.addHand(0, new Card[] { playerCard1, 
                    playerCard2 },
                    handX, handY);
            dealer.cards = new Card[] { dealerCard1, dealerCard2 };
            tick = 0;
            waitTicks = defaultDelay;
            this.state = 1;
            break;
        case 2:         // insurance offer
            System.out.println("toOptInsurance");
            this.state = 2;
            options = new String[]{"Yes","No"};
            selectedIndex = 0;
            break;
        case 3:         // split offer
            System.out.println("toOptSplit");
            this.state = 3;
            options = new String[]{"Yes","No"};
            selectedIndex = 0;
            break;
        case 4:         // choosing an option
            System.out.println("toOptChoose");
            this.state = 4;
            // Double Down is offered only when chips cover twice the bet. Example: 20 chips and
            // bet 10 give four options with Hit preselected at index 1; 15 chips give three with
            // Hit at index 0.
            options = player.getChips() >= 2*player.getBet() ?
                    new String[]{"Double Down","Hit","Stand","Surrender"} : 
                    new String[]{"Hit","Stand","Surrender"} ;
            selectedIndex = player.getChips() >= 2*player.getBet() ? 
                    1 : 0 ;
            break;
        case 5:
            System.out.println("toClose");
            // State 5 forwards to the dealer's turn at once, so it never lasts past this call.
            this.state = 5;
            setState(9);
            break;
        case 6:        // hitting
            System.out.println("toHitting");
            Card newCard = dealer.drawCard();
            int[] pos = player.getHandPosition();
            Card[] cards;
            // Read before addCard below, so a count of 3 means the new card is the fourth and the
            // first three are fanned into 15 px steps.
            int cardCount = player.getCardCount();
            if (cardCount == 3) {
                System.out.println("fanning");
                cards = player.getCurrentHand();
                for (int fanIndex = 0; fanIndex < 3; fanIndex++) {
                    cards[fanIndex].setStart(pos[0]
                            + fanIndex
                            * (resources.suitImages[0].getWidth() + cardGap),
                            pos[1]);
                    cards[fanIndex].setTarget(pos[0] + fanIndex * 3
                            * cardGap, pos[1]);
                    cards[fanIndex].startAnimation();
                }
            }
            newCard.setFaceUp(false);
            newCard.setStart(screenWidth, cardY);
            newCard.setTarget(
                    pos[0]
                            + cardCount
                            * (cardCount >= 3 ? 3 * cardGap
                                    : (resources.suitImages[0]
                                            .getWidth() + cardGap)),
                    pos[1]);
            newCard.startAnimation();
            // The card is added to the current hand here, while the timer turns it face up after
            // shortDelay.
            player.addCard(newCard);
            tick = 0;
            waitTicks = shortDelay;
            this.state = 6;
            break;
        case 7:         // insuring
            System.out.println("toInsuring");
            this.state = 7;
            break;
        case 8:         // splitting
            System.out.println("toSplitting");
            this.state = 8;
            break;
        case 9:     // dealer's turn
            System.out.println("toDealerHitting");
            waitTicks = defaultDelay;
            this.state = 9;
            break;
        case 10:    // tally hand
            System.out.println("toTally");
            resultText = "";
            // Tally begins with the first hand; each bust flag is preset true when that total is
            // 21 or less, so its message is skipped.
            player.setCurrentIndex(0);
            playerBustShown = player.getValue() <= 21;
            dealerBustShown = dealer.getTotal() <= 21;
            tick = 0;
            waitTicks = tallyDelay;
            this.state = 10;
            break;
        case 11:    // end of game
            System.out.println("toEnd");
            this.state = 11;
            break;
        case 12:    // name entry
            System.out.println("toNameEntry");
            this.state = 12;
            break;
        default:
            break;
        }
    }
}
