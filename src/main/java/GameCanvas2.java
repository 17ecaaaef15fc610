/*
 * Runs the game's front end on a fixed 320 by 240 canvas. A loader thread reads the menu images
 * and the intro MIDI, while paint draws the screen named by the string field state and moves that
 * screen's animation counters one step per call. keyPressed switches between screens and hands
 * play to midlet.gameCanvas through display.setCurrent. The two canvases share state both ways:
 * this class reads and writes the game canvas's truck choice, frame counters, match flags and
 * scores, and both use ScoreTable.unlockedLevels. Loading begins on the first loading paint, and
 * list screens take keys only after their cursor and selection bar stop sliding.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable so the first loading paint can start it as a thread. run() does only the
 * loading; everything else happens in the paint and key callbacks.
 */
public final class GameCanvas2 extends Canvas implements Runnable {
    /**
     * Owner of the display and of gameCanvas, gameCanvas2 and loadingImage, which this class reads
     * and writes throughout.
     */
    private WeaponsOfMassConstruction_N320_240 midlet;

    /**
     * Public and static, and replaced by every constructor call; the drawing code itself calls
     * TextRenderer.drawText statically.
     */
    public static TextRenderer textRenderer;
    /**
     * Set to 320 by the constructor rather than read from getWidth(), so every layout and clip in
     * this class assumes that width.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Highlighted row of whichever list is on screen: main menu 0..5, pause menu 0..3, levels
     * 0..2. The cursor target is 83 + 27 × menuIndex, so row 3 parks the cursor at 164.
     */
    int menuIndex = 0;
    /**
     * Width in pixels of the blue loading bar. It grows by 2 per loading paint and is 0 only on
     * the first one, which is the paint that starts the loader threads.
     */
    private int loadProgress = 0;
    /**
     * Counter shared by drawMenuFrame (frame steps at 4 and 8), drawPopupBar (part steps at 16 and
     * 20) and the paint branches, which draw their text once it passes 9, or reaches 20 on game
     * over. Entry code sets it to 0 to replay a popup and to 10 to skip the frame steps.
     */
    int animFrame;
    /**
     * Slide position of the selection bar, 0 to 259. drawMenu places the bar at x = scrollOffset −
     * 230, so 0 puts it at −230 and 259 rests it at 29. List keys need it at 259.
     */
    int scrollOffset;
    /**
     * Current y of the menu cursor. drawMenu moves it 4 pixels per paint toward 83 + 27 ×
     * menuIndex; the three text screens set it to 40 on each paint.
     */
    int cursorY;
    /**
     * Counts paints on the truck screen once its popup frame has opened: below 200 the story
     * scrolls, and from 200 on the truck chooser is drawn. The left and right keys act only once
     * it is above 100.
     */
    private int stateTimer;
    /**
     * Vertical scroll shared by the story, profile and about texts, which all move upward by
     * making it more negative. Screen and truck changes set it back to 0 or −2, so the next text
     * starts from its first line.
     */
    private int textOffset;
    /**
     * Horizontal shift of the truck row on the chooser. It rests at −20 for up, 300 for down and
     * 640 for mid; at those values the up truck's centre and the down truck's centre land at x
     * 140, and the mid truck's left edge at x 120.
     */
    private int trollyX = -20;
    /**
     * Drop-in offset of the popup bar. It rises from −80 by 10 per drawPopupBar call and is held
     * at 0, so the bar settles after 8 calls; entering level selection puts it back to −80.
     */
    int bannerY = -80;
    /**
     * Every assignment to state in this class uses a string literal, and several checks compare it
     * with == instead of equals. The two agree only because Java interns literals, so a value
     * built at run time would match none of the == tests. The same holds for direction,
     * pendingDirection, menuItems[0] and the playerTruck values written here.
     */
    String state = "loading";
    /**
     * Which way drawMenu moves the cursor: "down" adds 4 per paint and "up" subtracts 4. Wrapping
     * off either end of a list flips it, so the cursor travels the full list to reach the other
     * end.
     */
    String direction = "down";
    /**
     * Last left or right move on the chooser. Only the down truck reads it, because down can be
     * reached from either side: "right" slides trollyX up to 300, "left" slides it down to 300,
     * and "" leaves it in place.
     */
    private String pendingDirection = "";
    /**
     * While false, drawMenu leaves scrollOffset alone. The back paths from the text screens clear
     * it and set scrollOffset to 259 directly, and entering level selection turns it on again.
     */
    boolean scrollEnabled = true;
    /**
     * Set by drawMenu when the cursor reaches its target, and cleared by each accepted move or
     * level choice. A key press is therefore ignored while the cursor is still travelling.
     */
    private boolean selectionReady = false;
    /**
     * True once the story has finished or been skipped with fire; the second fire on the truck
     * screen, which leads to level selection, requires it.
     */
    private boolean textDone;
    private boolean gameStarted;
    /**
     * While true, the second trolly image is hidden and scrollOffset does not grow. After a reset
     * the cursor therefore slides in first; drawMenu clears this flag when the cursor settles on
     * row 0, and only then does the bar slide.
     */
    boolean trollyIdle = true;
    /**
     * run() fills this field and the image fields below on the loader thread, and each stays null
     * until then. All of the loads share one try, so a failure leaves that image and every later
     * one null.
     */
    private Image introImage;
    private Image menuBackground;
    private Image menuBackground2;
    private Image menuTitle;
    private Image menuBar;
    Image menuSelection;
    Image menuTrolly1;
    private Image menuTrolly2;
    Image menuButton;
    Image popupFrame1;
    Image popupFrame2;
    Image popupFrame3;
    private Image platform1;
    private Image platform2;
    private Image arroBoard1;
    private Image arroBoard2;
    Image popupBar;
    Image popupBarPart1;
    Image popupBarPart2;
    Image popupBarPart3;
    private Image lockIcon;
    private Image dgArroBoard1;
    private Image dgArroBoard2;
    Image popupBarFv;
    Image popupBarFh;
    Image popupBarFhv;
    /**
     * Intro music player, created in run(). It stays null if creation fails, and each stop call on
     * it sits in a catch that prints any exception it raises.
     */
    private Player introPlayer;
    /**
     * Main menu labels in row order. paint rewrites entry 0 to "Continue" or "Play Again", and
     * entry 2 toggles between "Sound ON" and "Sound OFF"; the key code reads these labels back to
     * decide what fire does.
     */
    private String[] menuItems = {
        "Start Game", "Instructions", "Sound ON", "Top Score", "About ExampleStudio", "Exit"
    };
    /**
     * Pause menu rows, handled by index: 0 returns to the match, 1 starts a new game, 2 goes to
     * the main menu and 3 exits.
     */
    private String[] submenuItems = {
        "Continue", "New Game", "Menu", "Exit"
    };
    /**
     * Credits scrolled on the about screen. Only lines with y strictly between 70 and 175 are
     * drawn, so the leading blanks leave a gap before the first visible line.
     */
    private String[] aboutLines = {
        "", "", "", "", "", "Weapons Of Mass Construction", "Mobile", "", "www.examplestudio.example", "\u00a9 2007 ExampleStudio", "All Rights Reserved.",
        "", "ExampleStudio Presents", "Weapons Of Mass Construction", "", "In case of", "technical problems,", "please contact", "ExampleStudio at",
        "support@examplestudio.example"
    };
    /**
     * Drawn as a fixed block on the instruction screen, 13 pixels apart starting at y 70.
     */
    private String[] instructionLines = {
        "Press Joystick", "left / 4", "to move left", "Press Joystick", "right / 6", "to move right", "Press Joystick / 5", "to serve"
    };
    /**
     * Thirty lines scrolled on the truck screen before the chooser appears. Lines show only
     * between y 60 and 190, so the nine leading blanks delay the first text by several paints.
     */
    private String[] introStory = {
        "", "", "", "", "", "", "", "", "", "Ole George has got", "into some trouble", "over the lack of", "any visible weapons", "of mass destruction,",
        "but what the", "president and his", "'advisors' failed", "to notice were the", " weapons of mass",
        "construction", "proliferating right", "under their noses.", "These extreme ", "machines are already",
        "everywhere, hell,", "they even have their", "own version of", "volleyball!!", "What next?", "  Gymnastics!!!"
    };
    /**
     * Profile text of the up truck, scrolled on the chooser; the two arrays that follow serve the
     * down truck and the mid truck in the same way.
     */
    private String[] saddamStats = {
        "", "", "", "", "", "Al Saddam", " 'The Scud'", " Power: 2400 BHP", " Weight: 3200 Kgs", "Record:", "This giant is",
        "yet untested", "and infact has", "been a no-show", "at all", " previous events.", "Efforts to find", "him have so far", "been",
        " unsuccessful."
    };
    private String[] kimStats = {
        "", "", "", "", "", " Kim 'Kimchi' Dong", " Power: 2900 BHP", " Weight: 3500 Kgs", "Record:", "This squat", "brute is quite",
        "a tough opponent", "and wears down", "his opponents", "with sheer", " bullheadedness.", "Most experts", " believe 'Kimchi'",
        "is more hot air", "than action."
    };
    private String[] borisStats = {
        "", "", "", "", "", "Boris", "the Demolisher", "  Power: 3100 BHP", " Weight: 3400 Kgs", "Record:", "Boris, the",
        "current champion", "is widely", "regarded as the", " most powerful", "player till date", "and packs the", "power of a",
        " hydrogen bomb.", "Undefeated", " till date."
    };
    /**
     * Rows of the level list. Row i picks truckKind i + 1, and rows 1 and 2 are accepted only
     * while unlockedLevels is above 1 and above 2.
     */
    private String[] levelNames = {
        "Level 1", "Level 2", "Level 3"
    };
    /**
     * Started by the constructor. This class also uses it to play sound 3 when loading ends and at
     * each hand-over to the game canvas.
     */
    private GameTimer gameTimer;

    /**
     * Fixes the layout size, sets up the shared text renderers and starts gameTimer. No image
     * exists yet at this point, because loading starts only with the first loading paint.
     */
    GameCanvas2(WeaponsOfMassConstruction_N320_240 midlet) {
        this.midlet = midlet;

        screenWidth = 320;
        screenHeight = 240;

        textRenderer = new TextRenderer();
        StyledText.init();

        gameTimer = new GameTimer(this, midlet);
        gameTimer.start();
    }

    /**
     * Runs once, on the thread the first loading paint starts, alongside a thread running
     * midlet.gameCanvas. It reads every menu image and then builds the intro player. Paint never
     * waits for it, since the loading bar is timed by paint calls and not by this method.
     */
    public final void run() {
        try {
            introImage = Image.createImage("/sample-intro.png");
            menuBackground = Image.createImage("/menubg.png");
            menuBackground2 = Image.createImage("/menubg1.png");
            menuTitle = Image.createImage("/menutitle.png");
            menuBar = Image.createImage("/menubar.png");
            menuSelection = Image.createImage("/menuselection.png");
            menuTrolly1 = Image.createImage("/menutrolly1.png");
            menuTrolly2 = Image.createImage("/menutrolly2.png");
            menuButton = Image.createImage("/menu-button.png");
            popupFrame1 = Image.createImage("/menupopup1.png");
            popupFrame2 = Image.createImage("/menupopup2.png");
            popupFrame3 = Image.createImage("/menupopup3.png");
            platform1 = Image.createImage("/plat1.png");
            platform2 = Image.createImage("/plat2.png");
            arroBoard1 = Image.createImage("/arroboard1.png");
            arroBoard2 = Image.createImage("/arroboard2.png");
            popupBar = Image.createImage("/popupbar.png");
            popupBarPart1 = Image.createImage("/popup1a.png");
            popupBarPart2 = Image.createImage("/popup1b.png");
            popupBarPart3 = Image.createImage("/popup1c.png");
            lockIcon = Image.createImage("/lock.png");
            Image.createImage("/arrup.png");
            Image.createImage("/arrdown.png");
            dgArroBoard1 = Image.createImage("/dgarroboard1.png");
            dgArroBoard2 = Image.createImage("/dgarroboard2.png");
            popupBarFv = Image.createImage("/popupbarfv.png");
            popupBarFh = Image.createImage("/popupbarfh.png");
            popupBarFhv = Image.createImage("/popupbarfhv.png");
        } catch (Exception e) {
            System.out.println("Exception caught " + e);
        }

        try {
            introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            // prefetch already takes the player through the realized state, so the realize call
            // after it returns at once.
            introPlayer.prefetch();
            introPlayer.realize();
            return;
        } catch (IOException e) {
            System.out.println("not created" + e);
        } catch (MediaException e) {
            System.out.println("not created" + e);
        }
    }

    /**
     * Each call is one animation step: besides drawing, it moves counters such as loadProgress,
     * stateTimer, textOffset, trollyX, bannerY and the game canvas's frame fields. It ends by
     * filling a black strip at y 260, and the clip is still set to that strip when paint returns.
     */
    public final void paint(Graphics graphics) {
        // Every screen except loading and intro starts from a near-black fill; those two draw
        // their own backdrop.
        if (!state.equals("loading") && !state.equals("intro")) {
            graphics.setColor(0, 0, 10);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (state.equals("loading")) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);

            // loadProgress grows by 2 right after this check, so it is 0 only on the first loading
            // paint and the two loader threads are started once.
            if (loadProgress == 0) {
                new Thread(this).start();
                new Thread(midlet.gameCanvas).start();
            }

            graphics.drawImage(midlet.loadingImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            graphics.setColor(255, 255, 255);
            // White track as wide as the loading image less 5 pixels; the blue fill drawn over it
            // grows by 2 pixels each paint.
            graphics.fillRect(screenWidth / 2 - midlet.loadingImage.getWidth() / 2,
                    screenHeight / 2 + midlet.loadingImage.getHeight() / 2,
                    midlet.loadingImage.getWidth() - 5, 5);

            graphics.setColor(0, 0, 255);
            graphics.fillRect(screenWidth / 2 - midlet.loadingImage.getWidth() / 2,
                    screenHeight / 2 + midlet.loadingImage.getHeight() / 2,
                    loadProgress, 5);

            loadProgress += 2;

            // For a loading image 105 pixels wide, the test compares against 100. loadProgress
            // reaches 102 after 51 paints, which plays sound 3 and moves on to the intro.
            if (loadProgress > midlet.loadingImage.getWidth() - 5) {
                gameTimer.playSound(3);
                state = "intro";
            }
        } else if (state.equals("intro")) {
            // Drops the midlet's reference to the loading image once the intro is showing; no
            // later screen draws it.
            if (midlet.loadingImage != null) {
                midlet.loadingImage = null;
            }

            // Runs on every intro paint. It only plays when GameCanvas.soundOn is set, and
            // starting a Player that is already started returns at once.
            startMusic(100);

            graphics.drawImage(introImage, 0, 0, 20);
        } else if (state.equals("submenu")) {
            // The pause menu reuses the main menu's layout, with a row offset of 30 instead of the
            // main menu's 10.
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);
            drawMenu(graphics, submenuItems, 30);
        } else if (state.equals("menu")) {
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);

            // Runs on every menu paint. Calling stop on a player that is not started returns at
            // once, and a null player throws into the catch, which prints.
            try {
                introPlayer.stop();
            } catch (Exception e) {
                System.out.println("Exception in Playing Intro Sound " + e);
            }

            try {
                // The intro image is dropped once the menu has been reached, because only the
                // intro state draws it.
                if (introImage != null) {
                    introImage = null;
                }
            } catch (Exception e) {
                System.out.println("intro images null " + e);
            }

            // The first entry's label follows the game state. matchStarted 1 with gameState 0 (a
            // match started from level selection) gives "Continue", and matchStarted 1 with
            // gameState 1 (set after the game-over screen) gives "Play Again". Any other
            // combination keeps the current label, and nothing in this class writes "Start Game"
            // back.
            if (midlet.gameCanvas.matchStarted != 1 || midlet.gameCanvas.gameState != 0) {
                if (midlet.gameCanvas.matchStarted != 1 || midlet.gameCanvas.gameState != 1) {
                    drawMenu(graphics, menuItems, 10);
                } else {
                    menuItems[0] = "Play Again";
                    drawMenu(graphics, menuItems, 10);
                }
            } else {
                menuItems[0] = "Continue";
                drawMenu(graphics, menuItems, 10);
            }
        } else if (state.equals("gametext")) {
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);

            // For the first 200 counts the popup frame is drawn, and animFrame advancing inside it
            // gates the story. After that the popup bar holds the profile of the chosen truck.
            // drawMenuFrame adds 1 to animFrame on every call, so animFrame is far above 20 when
            // the profile starts, and drawPopupBar shows its last part at once.
            if (stateTimer < 200) {
                drawMenuFrame(graphics);
            } else {
                drawPopupBar(graphics);
                // The profile climbs 1 pixel per paint, half the story's speed, and only lines
                // with y strictly between 20 and 75 are drawn.
                textOffset--;

                // Profile text of the selected truck
                if (midlet.gameCanvas.playerTruck == "up") {
                    for (int i = 0; i < saddamStats.length; i++) {
                        if (25 + textOffset + (i * 15) > 20 && 25 + textOffset + (i * 15) < 75) {
                            StyledText.draw(graphics, saddamStats[i], screenWidth / 2, 25 + textOffset + (i * 15), 20, 0, StyledText.style);
                        }
                    }
                    // Restarts after the last line has passed. With 20 lines, 20 × 15 = 300, so
                    // textOffset below −300 goes back to 0. The mid profile has 21 lines, which
                    // gives a limit of −315.
                    if (textOffset + (saddamStats.length * 15) < 0) {
                        textOffset = 0;
                    }
                } else if (midlet.gameCanvas.playerTruck == "down") {
                    for (int i = 0; i < kimStats.length; i++) {
                        if (25 + textOffset + (i * 15) > 20 && 25 + textOffset + (i * 15) < 75) {
                            StyledText.draw(graphics, kimStats[i], screenWidth / 2, 25 + textOffset + (i * 15), 20, 0, StyledText.style);
                        }
                    }
                    if (textOffset + (kimStats.length * 15) < 0) {
                        textOffset = 0;
                    }
                } else if (midlet.gameCanvas.playerTruck == "mid") {
                    for (int i = 0; i < borisStats.length; i++) {
                        if (25 + textOffset + (i * 15) > 20 && 25 + textOffset + (i * 15) < 75) {
                            StyledText.draw(graphics, borisStats[i], screenWidth / 2, 25 + textOffset + (i * 15), 20, 0, StyledText.style);
                        }
                    }
                    if (textOffset + (borisStats.length * 15) < 0) {
                        textOffset = 0;
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

            // The story and chooser run only once the popup frame has opened, that is, with
            // animFrame past 9, on the tenth paint after a reset to 0. stateTimer counts only from
            // then on.
            if (animFrame > 9) {
                stateTimer++;

                if (stateTimer < 200 && !textDone) {
                    // The story climbs 2 pixels per paint, and a line shows while its y lies
                    // strictly between 60 and 190.
                    textOffset -= 2;

                    for (int i = 0; i < introStory.length; i++) {
                        if (65 + textOffset + (i * 15) > 60 &&
                                65 + textOffset + (i * 15) < 190) {
                            StyledText.draw(graphics, introStory[i], screenWidth / 2 + 13, 65 + textOffset + (i * 15), 20, 0, StyledText.style);
                        }
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // With 30 lines this end test needs textOffset below −600. When it passes,
                    // stateTimer jumps to 200 and the chooser takes over on the next paint.
                    if (textOffset + (introStory.length * 15) < -150) {
                        stateTimer = 200;
                        textOffset = 0;
                    }
                } else if (stateTimer >= 200) {
                    textDone = true;

                    if (midlet.gameCanvas.playerTruck == "up") {
                        graphics.drawImage(dgArroBoard1, screenWidth - 25, 103, 20);
                        graphics.drawImage(arroBoard2, 5, 103, 20);
                    } else if (midlet.gameCanvas.playerTruck == "mid") {
                        graphics.drawImage(arroBoard1, 5, 103, 20);
                        graphics.drawImage(dgArroBoard2, screenWidth - 25, 103, 20);
                    } else if (midlet.gameCanvas.playerTruck == "down") {
                        graphics.drawImage(arroBoard1, 5, 103, 20);
                        graphics.drawImage(dgArroBoard1, screenWidth - 25, 103, 20);
                    }

                    graphics.drawImage(platform2, -47, 148, 20);
                    graphics.drawImage(platform2, 87, 148, 20);
                    graphics.drawImage(platform2, 207, 148, 20);
                    graphics.drawImage(platform1, 15, 158, 20);
                    graphics.drawImage(platform1, 124, 158, 20);
                    graphics.drawImage(platform1, 233, 158, 20);
                    graphics.drawImage(popupFrame2, screenWidth / 2, screenHeight - 55, 17);
                    TextRenderer.drawText(graphics, "CHOOSE WMC", screenWidth / 2, screenHeight - 36, 20);

                    // Mid is playable only with all three levels unlocked. "Available" blinks off
                    // on each tenth count of stateTimer; the locked case shows a lock icon and
                    // "Locked" instead.
                    if (midlet.gameCanvas.playerTruck == "mid") {
                        if (ScoreTable.unlockedLevels == 3) {
                            if (stateTimer % 10 != 0) {
                                TextRenderer.drawText(graphics, "Available", screenWidth / 2, screenHeight - 16, 20);
                            }
                        } else {
                            graphics.drawImage(lockIcon, (screenWidth / 2) - 40, screenHeight - 21, 17);
                            TextRenderer.drawText(graphics, "Locked", (screenWidth / 2) + 5, screenHeight - 16, 20);
                        }

                        // Mid always slides right toward 640 at 8 pixels per paint, so from 300 it
                        // takes 43 paints (300 + 43 × 8 = 644, clamped to 640). While the truck
                        // slides, the smoke and nose counters are held at 0; once it is parked
                        // they cycle, smoke through 0..11 and both noses through 0..23.
                        trollyX += 8;

                        if (trollyX >= 640) {
                            trollyX = 640;
                            midlet.gameCanvas.smokeFrame2++;

                            if (midlet.gameCanvas.smokeFrame2 >= 12) {
                                midlet.gameCanvas.smokeFrame2 = 0;
                            }

                            midlet.gameCanvas.noseFrame2++;

                            if (midlet.gameCanvas.noseFrame2 >= 24) {
                                midlet.gameCanvas.noseFrame2 = 0;
                            }

                            midlet.gameCanvas.noseFrame1++;

                            if (midlet.gameCanvas.noseFrame1 >= 24) {
                                midlet.gameCanvas.noseFrame1 = 0;
                            }
                        } else {
                            midlet.gameCanvas.smokeFrame2 = 0;
                            midlet.gameCanvas.noseFrame1 = 0;
                            midlet.gameCanvas.noseFrame2 = 0;
                        }
                    }

                    if (midlet.gameCanvas.playerTruck == "down") {
                        // Down is unlocked once unlockedLevels exceeds 1, the same rule the fire
                        // handler applies.
                        if (ScoreTable.unlockedLevels <= 1) {
                            graphics.drawImage(lockIcon, (screenWidth / 2) - 40, screenHeight - 21, 17);
                            TextRenderer.drawText(graphics, "Locked", (screenWidth / 2) + 5, screenHeight - 16, 20);
                        } else if (stateTimer % 10 != 0) {
                            TextRenderer.drawText(graphics, "Available", screenWidth / 2, screenHeight - 16, 20);
                        }

                        // Down can be reached from either neighbour, so pendingDirection sets the
                        // sign of the slide, and both sides stop at 300. Going right from −20
                        // takes 40 paints: −20 + 40 × 8 = 300.
                        if (pendingDirection == "right") {
                            trollyX += 8;

                            if (trollyX >= 300) {
                                trollyX = 300;
                                midlet.gameCanvas.smokeFrame2++;

                                if (midlet.gameCanvas.smokeFrame2 >= 12) {
                                    midlet.gameCanvas.smokeFrame2 = 0;
                                }

                                midlet.gameCanvas.noseFrame2++;

                                if (midlet.gameCanvas.noseFrame2 >= 24) {
                                    midlet.gameCanvas.noseFrame2 = 0;
                                }

                                midlet.gameCanvas.noseFrame1++;

                                if (midlet.gameCanvas.noseFrame1 >= 24) {
                                    midlet.gameCanvas.noseFrame1 = 0;
                                }
                            } else {
                                midlet.gameCanvas.smokeFrame2 = 0;
                                midlet.gameCanvas.noseFrame1 = 0;
                                midlet.gameCanvas.noseFrame2 = 0;
                            }
                        } else if (pendingDirection == "left") {
                            trollyX -= 8;

                            if (trollyX <= 300) {
                                trollyX = 300;
                                midlet.gameCanvas.smokeFrame2++;

                                if (midlet.gameCanvas.smokeFrame2 >= 12) {
                                    midlet.gameCanvas.smokeFrame2 = 0;
                                }

                                midlet.gameCanvas.noseFrame2++;

                                if (midlet.gameCanvas.noseFrame2 >= 24) {
                                    midlet.gameCanvas.noseFrame2 = 0;
                                }

                                midlet.gameCanvas.noseFrame1++;

                                if (midlet.gameCanvas.noseFrame1 >= 24) {
                                    midlet.gameCanvas.noseFrame1 = 0;
                                }
                            } else {
                                midlet.gameCanvas.smokeFrame2 = 0;
                                midlet.gameCanvas.noseFrame1 = 0;
                                midlet.gameCanvas.noseFrame2 = 0;
                            }
                        }
                    } else if (midlet.gameCanvas.playerTruck == "up") {
                        // Up is always available and always slides left to −20; from 300 that is
                        // 40 paints.
                        if (stateTimer % 10 != 0) {
                            TextRenderer.drawText(graphics, "Available", screenWidth / 2, screenHeight - 16, 20);
                        }

                        trollyX -= 8;

                        if (trollyX <= -20) {
                            trollyX = -20;
                            midlet.gameCanvas.smokeFrame2++;

                            if (midlet.gameCanvas.smokeFrame2 >= 12) {
                                midlet.gameCanvas.smokeFrame2 = 0;
                            }

                            midlet.gameCanvas.noseFrame1++;

                            if (midlet.gameCanvas.noseFrame1 >= 24) {
                                midlet.gameCanvas.noseFrame1 = 0;
                            }

                            midlet.gameCanvas.noseFrame2++;

                            if (midlet.gameCanvas.noseFrame2 >= 24) {
                                midlet.gameCanvas.noseFrame2 = 0;
                            }
                        } else {
                            midlet.gameCanvas.smokeFrame2 = 0;
                            midlet.gameCanvas.noseFrame1 = 0;
                            midlet.gameCanvas.noseFrame2 = 0;
                        }
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    // Truck drawn at trollyX
                    if (88 + trollyX >= 0 || 88 + trollyX <= 176) {
                        // tyreFrame2 runs 0..6, so in each 7-paint cycle body 1 shows for 4 paints
                        // and body 2 for 3.
                        if (midlet.gameCanvas.tyreFrame2 <= 3) {
                            graphics.drawImage(midlet.gameCanvas.tk2Body1, screenWidth / 2 + trollyX, 99, 17);
                        } else {
                            graphics.drawImage(midlet.gameCanvas.tk2Body2, screenWidth / 2 + trollyX, 99, 17);
                        }

                        // The nose counter 0..23 plays the six nose images forward and then back,
                        // two counts per image and four at the turn. For example, 5 picks nose 3,
                        // and 19 picks it again on the way back.
                        switch (midlet.gameCanvas.noseFrame2) {
                            case 0:
                            case 1:
                            case 22:
                            case 23:{
                                graphics.drawImage(midlet.gameCanvas.tk2Nose1, (screenWidth / 2) + 20 + trollyX, 90, 20);
                                break;
                            }
                            case 2:
                            case 3:
                            case 20:
                            case 21:{
                                graphics.drawImage(midlet.gameCanvas.tk2Nose2, (screenWidth / 2) + 18 + trollyX, 95, 20);
                                break;
                            }

                            case 4:
                            case 5:
                            case 18:
                            case 19:{
                                graphics.drawImage(midlet.gameCanvas.tk2Nose3, (screenWidth / 2) + 21 + trollyX, 79, 20);
                                break;
                            }

                            case 6:
                            case 7:
                            case 16:
                            case 17:{
                                graphics.drawImage(midlet.gameCanvas.tk2Nose4, (screenWidth / 2) + 22 + trollyX, 80, 20);
                                break;
                            }

                            case 8:
                            case 9:
                            case 14:
                            case 15:{
                                graphics.drawImage(midlet.gameCanvas.tk2Nose5, (screenWidth / 2) + 22 + trollyX, 102, 20);
                                break;
                            }

                            case 10:
                            case 11:
                            case 12:
                            case 13:{
                                graphics.drawImage(midlet.gameCanvas.tk2Nose6, (screenWidth / 2) + 21 + trollyX, 102, 20);
                            }
                        }

                        // tyreFrame2 is advanced only here, so it moves only on chooser paints.
                        if (midlet.gameCanvas.tyreFrame2 >= 6) {
                            midlet.gameCanvas.tyreFrame2 = 0;
                        } else {
                            midlet.gameCanvas.tyreFrame2++;
                        }
                    }
                    // Truck one screen width further left
                    if (-88 + trollyX >= 0 || -88 + trollyX <= 176) {
                        // The down truck uses the same 7-step cycle for its body. The tyre image
                        // alternates by parity, and the wrap from 6 to 0 shows the even tyre image
                        // for two paints in a row.
                        if (midlet.gameCanvas.tyreFrame1 <= 3) {
                            graphics.drawImage(midlet.gameCanvas.altTruck1Body1, (screenWidth / 2) - screenWidth + trollyX, 102, 17);
                        } else {
                            graphics.drawImage(midlet.gameCanvas.altTruck1Body2, (screenWidth / 2) - screenWidth + trollyX, 102, 17);
                        }

                        if (midlet.gameCanvas.tyreFrame1 % 2 == 0) {
                            graphics.drawImage(midlet.gameCanvas.altTruck1Tyre1, (screenWidth / 2) - screenWidth + trollyX, 121, 17);
                        } else {
                            graphics.drawImage(midlet.gameCanvas.altTruck1Tyre2, (screenWidth / 2) - screenWidth + trollyX, 121, 17);
                        }

                        // noseFrame1 uses the same forward-and-back mapping as noseFrame2, but
                        // with this truck's nose images and offsets.
                        switch (midlet.gameCanvas.noseFrame1) {
                            case 0:
                            case 1:
                            case 22:
                            case 23:{
                                graphics.drawImage(midlet.gameCanvas.altTruck1Nose1, ((screenWidth / 2) + 36 - screenWidth + trollyX) + 15, 117, 17);
                                break;
                            }

                            case 2:
                            case 3:
                            case 20:
                            case 21:{
                                graphics.drawImage(midlet.gameCanvas.altTruck1Nose2, ((screenWidth / 2) + 28 - screenWidth + trollyX) + 15, 118, 17);
                                break;
                            }

                            case 4:
                            case 5:
                            case 18:
                            case 19:{
                                graphics.drawImage(midlet.gameCanvas.altTruck1Nose3, ((screenWidth / 2) + 44 - screenWidth + trollyX) + 15, 119, 17);
                                break;
                            }

                            case 6:
                            case 7:
                            case 16:
                            case 17:{
                                graphics.drawImage(midlet.gameCanvas.altTruck1Nose4, ((screenWidth / 2) + 40 - screenWidth + trollyX) + 15, 107, 17);
                                break;
                            }

                            case 8:
                            case 9:
                            case 14:
                            case 15:{
                                graphics.drawImage(midlet.gameCanvas.altTruck1Nose5, ((screenWidth / 2) + 32 - screenWidth + trollyX) + 15, 93, 17);
                                break;
                            }

                            case 10:
                            case 11:
                            case 12:
                            case 13:{
                                graphics.drawImage(midlet.gameCanvas.altTruck1Nose6, ((screenWidth / 2) + 28 - screenWidth + trollyX) + 15, 93, 17);
                            }
                        }

                        if (midlet.gameCanvas.tyreFrame1 >= 6) {
                            midlet.gameCanvas.tyreFrame1 = 0;
                        } else {
                            midlet.gameCanvas.tyreFrame1++;
                        }
                    }
                    // Truck 640 pixels left of the first one
                    if (-602 + trollyX >= 0 || (screenWidth / 2) - 640 - 40 - 10 + trollyX <= 176) {
                        // The mid truck's body bobs by 2 pixels: y 80 while smokeFrame1 is 0..3
                        // and y 78 while it is 4..6.
                        if (midlet.gameCanvas.smokeFrame1 <= 3) {
                            graphics.drawImage(midlet.gameCanvas.truckBody, (screenWidth / 2) - 640 + trollyX + -40, 80, 20);
                        } else {
                            graphics.drawImage(midlet.gameCanvas.truckBody, (screenWidth / 2) - 640 + trollyX + -40, 78, 20);
                        }

                        if (midlet.gameCanvas.smokeFrame1 % 2 == 0) {
                            graphics.drawImage(midlet.gameCanvas.truckTyre2, ((screenWidth / 2) - 640 + trollyX + -40) + 3, 116, 20);
                        } else {
                            graphics.drawImage(midlet.gameCanvas.truckTyre1, ((screenWidth / 2) - 640 + trollyX + -40) + 3, 116, 20);
                        }

                        // The smoke counter 0..11 plays three back images out and back. Back 3
                        // holds for counts 4..7, back 1 for 10..11 and then 0..1 after the wrap,
                        // and back 2 for the counts between, so 9 gives back 2.
                        switch (midlet.gameCanvas.smokeFrame2) {
                            case 0:
                            case 1:
                            case 10:
                            case 11:{
                                graphics.drawImage(midlet.gameCanvas.truckBack1, ((screenWidth / 2) - 640 + trollyX + -40) + -10, 68, 20);
                                break;
                            }

                            case 2:
                            case 3:
                            case 8:
                            case 9:{
                                graphics.drawImage(midlet.gameCanvas.truckBack2, ((screenWidth / 2) - 640 + trollyX + -40) + -10, 67, 20);
                                break;
                            }

                            case 4:
                            case 5:
                            case 6:
                            case 7:{
                                graphics.drawImage(midlet.gameCanvas.truckBack3, ((screenWidth / 2) - 640 + trollyX + -40) + -9, 67, 20);
                            }
                        }

                        if (midlet.gameCanvas.smokeFrame1 >= 6) {
                            midlet.gameCanvas.smokeFrame1 = 0;
                        } else {
                            midlet.gameCanvas.smokeFrame1++;
                        }
                    }
                }
            }
        } else if (state == "levelselection") {
            // The level list sits lower than the main menu, using row offset 50. drawMenu adds
            // lock icons to rows not yet unlocked.
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);
            drawMenu(graphics, levelNames, 50);
        } else if (state.equals("gameover")) {
            // While sound is on, the game-over music is started on every paint; the fire handler
            // stops it.
            startMusic(100);
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);

            // The score bar and digits are drawn through a clip that begins 56 pixels above the
            // top edge. The clip is then set to 240 by 260 for the popup bar.
            graphics.setClip(0, -56, 240, 320);

            graphics.drawImage(midlet.gameCanvas.scoreBar, 88, -56, Graphics.HCENTER | Graphics.TOP);
            // Left and right win counts are drawn by the game canvas's digit routine at x 70 and x
            // 95, with a yellow colon between them at x 85.
            midlet.gameCanvas.drawDigits(graphics, 70, midlet.gameCanvas.leftWins);

            graphics.setColor(255, 255, 0);
            graphics.drawString(":", 85, -51, 20);

            midlet.gameCanvas.drawDigits(graphics, 95, midlet.gameCanvas.rightWins);

            graphics.setClip(0, 0, 240, 260);

            drawPopupBar(graphics);

            // The message waits until drawPopupBar has stepped animFrame up to 20. A side reaching
            // 11 wins decides the text: right at 11 is a loss, and left at 11 is a win whose text
            // depends on truckKind.
            if (animFrame >= 20) {
                if (midlet.gameCanvas.rightWins == 11) {
                    TextRenderer.drawText(graphics, "Game Over", screenWidth / 2, 48, 20);
                    StyledText.draw(graphics, "Time to Oil", screenWidth / 2, 78, 20, 0, StyledText.style);
                    StyledText.draw(graphics, "those joints", screenWidth / 2, 93, 20, 0, StyledText.style);
                } else if (midlet.gameCanvas.leftWins == 11) {
                    if (midlet.gameCanvas.truckKind == 1) {
                        // Unlock news is worked out from the current values, before the unlock
                        // itself happens on fire. Winning level 1 while unlockedLevels is still 1
                        // announces the second opponent; if it is already 2 or more, only the
                        // completion text shows, placed 20 pixels lower.
                        if (ScoreTable.unlockedLevels < 2) {
                            TextRenderer.drawText(graphics, "Level", screenWidth / 2, 48 , 20);
                            TextRenderer.drawText(graphics, "Completed", screenWidth / 2, 58 , 20);
                            TextRenderer.drawText(graphics, "Successfully", screenWidth / 2, 68 , 20);

                            StyledText.draw(graphics, "  Kim 'Kimchi' Dong", screenWidth / 2, 88, 20, 0, StyledText.style);
                            StyledText.draw(graphics, "Unlocked", screenWidth / 2, 98, 20, 0, StyledText.style);
                        } else {
                            TextRenderer.drawText(graphics, "Level", screenWidth / 2, 68 , 20);
                            TextRenderer.drawText(graphics, "Completed", screenWidth / 2, 78 , 20);
                            TextRenderer.drawText(graphics, "Successfully", screenWidth / 2, 88 , 20);
                        }
                    } else if (midlet.gameCanvas.truckKind == 2) {
                        if (ScoreTable.unlockedLevels < 3) {
                            TextRenderer.drawText(graphics, "Level", screenWidth / 2, 48 , 20);
                            TextRenderer.drawText(graphics, "Completed", screenWidth / 2, 58 , 20);
                            TextRenderer.drawText(graphics, "Successfully", screenWidth / 2, 68 , 20);

                            StyledText.draw(graphics, "Boris", screenWidth / 2, 88, 20, 0, StyledText.style);
                            StyledText.draw(graphics, "the Demolisher", screenWidth / 2, 98, 20, 0, StyledText.style);
                            StyledText.draw(graphics, "Unlocked", screenWidth / 2, 108, 20, 0, StyledText.style);
                        } else {
                            TextRenderer.drawText(graphics, "Level", screenWidth / 2, 68 , 20);
                            TextRenderer.drawText(graphics, "Completed", screenWidth / 2, 78 , 20);
                            TextRenderer.drawText(graphics, "Successfully", screenWidth / 2, 88 , 20);
                        }
                    } else if (midlet.gameCanvas.truckKind == 3) {
                        TextRenderer.drawText(graphics, "Game", screenWidth / 2, 48 , 20);
                        TextRenderer.drawText(graphics, "Completed", screenWidth / 2, 58, 20);
                        TextRenderer.drawText(graphics, "Successfully", screenWidth / 2, 68 , 20);

                        StyledText.draw(graphics, "You are greatest", screenWidth / 2, 88, 20, 0, StyledText.style);
                        StyledText.draw(graphics, "weapon of", screenWidth / 2, 98, 20, 0, StyledText.style);
                        StyledText.draw(graphics, "mass destruction", screenWidth / 2, 108, 20, 0, StyledText.style);
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        } else if (state.equals("instruction")) {
            // The text screens park cursorY at 40 on each paint; the back key later recomputes it
            // from menuIndex.
            cursorY = 40;
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);
            drawMenuFrame(graphics);

            if (animFrame > 9) {
                TextRenderer.drawText(graphics, "Instructions", screenWidth / 2 + 10, 47 , 20);

                int size = instructionLines.length;
                for (int i = 0; i < size; i++) {
                    StyledText.draw(graphics, instructionLines[i], screenWidth / 2 + 10, 70 + (i * 13), 20, 0, StyledText.style);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                StyledText.draw(graphics, "Back", screenWidth - 35, screenHeight - 45, 20, 0, StyledText.style);
            }
        } else if (state.equals("topscore")) {
            cursorY = 40;
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);
            drawMenuFrame(graphics);

            if (animFrame > 9) {
                TextRenderer.drawText(graphics, "Top Score", screenWidth / 2 + 10, 47 , 20);

                // The rows read ScoreTable.names and ScoreTable.scores right after ScoreTable.sort
                // is given both arrays, on every paint.
                ScoreTable.sort(ScoreTable.names, ScoreTable.scores);

                // Lists entries 0 to length − 2, one row every 18 pixels from y 81; with 6 scores
                // that is five rows. Then length horizontal rules at 75 + 18i enclose those rows,
                // and three verticals at x 30, 175 and 320 split them into name and score columns.
                int size = ScoreTable.scores.length - 1;

                for (int i = 0; i < size; i++) {
                    StyledText.draw(graphics, ScoreTable.names[i] + "", screenWidth / 4 + 25, (80) + (i * 18) + 1, 20, 0, StyledText.style);
                    StyledText.draw(graphics, ScoreTable.scores[i] + "", 3 * screenWidth / 4 + 5, (80) + (i * 18) + 1, 20, 0, StyledText.style);

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }

                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                graphics.setColor(0xfff000);
                size = ScoreTable.scores.length;

                for (int i = 0; i < size; i++) {
                    graphics.drawLine(30, (75) + (i * 18), screenWidth - 10, (75) + (i * 18));
                }

                for (int i = 0; i < 3; i++) {
                    graphics.drawLine(30 + (i * ((screenWidth / 2) - 15)), 75, 30 + (i * ((screenWidth / 2) - 15)), (75) + ((ScoreTable.scores.length - 1) * 18));
                }
                StyledText.draw(graphics, "Back", screenWidth - 35, screenHeight - 45, 20, 0, StyledText.style);
            }
        } else if (state.equals("about")) {
            cursorY = 40;
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuBackground2, 5, 2, 20);

            drawMenuFrame(graphics);

            if (animFrame > 9) {
                // The about text climbs 2 pixels per paint. Only lines with y strictly between 70
                // and 175 (70 + 120 − 15) are drawn.
                textOffset -= 2;

                TextRenderer.drawText(graphics, "About ExampleStudio", screenWidth / 2 + 10, 47 , 20);

                int size = aboutLines.length;
                for (int i = 0; i < size; i++) {
                    if (70 + textOffset + (i * 18) > 70 && 70 + textOffset + (i * 18) < 70 + (screenHeight / 2) - 15) {
                        StyledText.draw(graphics, aboutLines[i], screenWidth / 2 + 10, 70 + textOffset + (i * 18), 20, 0, StyledText.style);
                    }
                }

                // The restart test uses the 20 entries of kimStats: 20 × 15 = 300, so the credits
                // start over once textOffset falls below −390, which takes 196 paints from 0.
                if (textOffset + (kimStats.length * 15) < -90) {
                    textOffset = 0;
                }

                StyledText.draw(graphics, "Back", screenWidth - 35, screenHeight - 45, 20, 0, StyledText.style);
            }
        }

        // Every paint ends with a black fill of the strip from x 0 to 176 and y 260 to 320.
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 260, 176, 60);
        graphics.fillRect(0, 260, 176, 60);
    }

    /**
     * Draws a list screen and moves its cursor. It steps cursorY 4 pixels toward 83 + 27 ×
     * menuIndex and sets selectionReady on arrival, then draws the rows shifted by menuOffsetY and
     * slides the selection bar in. The bar and trollies follow the cursor. Example: for menuIndex
     * 2, going down from 110, the cursor passes 114 to 134, then 138 is clamped to 137.
     */
    private void drawMenu(Graphics graphics, String[] items, int menuOffsetY) {
        if (direction == "down") {
            cursorY += 4;
            // Row 0 is where a reset list ends its first slide, so arriving there wakes the
            // trolly, and that in turn lets the selection bar slide in.
            if (menuIndex == 0 && cursorY >= 83) {
                cursorY = 83;
                trollyIdle = false;
                selectionReady = true;
            } else if (cursorY >= (menuIndex * 27) + 83) {
                cursorY = (menuIndex * 27) + 83;
                selectionReady = true;
            }
        } else if (direction == "up") {
            cursorY -= 4;
            // Going up, the cursor is clamped when it reaches or passes the target. Moving from
            // row 2 to row 1 goes 133, 129 … 113, and then 109 is clamped to 110 after 7 paints.
            if (cursorY <= (menuIndex * 27) + 83) {
                cursorY = (menuIndex * 27) + 83;
                selectionReady = true;
            } else if (cursorY <= ((menuIndex - 4) * 27) + 83) {
                cursorY = ((menuIndex - 4) * 27) + 83;
                selectionReady = true;
            }
        }

        // Rows are 27 pixels apart: each button is at 50 + 27i + menuOffsetY with its label 11
        // pixels lower. With the main menu's offset of 10, row 0 sits at 60 and row 5 at 195.
        int size = items.length;
        for (int i = 0; i < size; i++) {
            graphics.drawImage(menuButton, 22, 50 + (i * 27) + menuOffsetY, 20);
            StyledText.draw(graphics, items[i], screenWidth / 2 + 10, 61 + (i * 27) + menuOffsetY, 20, 0, StyledText.style);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        graphics.drawImage(menuBar, 5, 0, 20);
        graphics.drawImage(menuBar, 5, 80, 20);
        graphics.drawImage(menuBar, 5, 160, 20);
        graphics.drawImage(menuBar, 5, 240, 20);

        // The bar advances by 10 per paint only while the trolly is awake, and it is capped at
        // 259, so starting from 0 it takes 26 paints.
        if (scrollEnabled) {
            if (!trollyIdle) {
                scrollOffset += 10;
            }

            if (scrollOffset > 259) {
                scrollOffset = 259;
            }
        }

        // On the level list, rows 1 and 2 (y 134 and 161 with offset 50) carry a lock until
        // unlockedLevels passes 1 and 2 respectively.
        if (state == "levelselection") {
            if (ScoreTable.unlockedLevels < 2) {
                graphics.drawImage(lockIcon, (screenWidth / 2) - 30, 134, 17);
            }

            if (ScoreTable.unlockedLevels < 3) {
                graphics.drawImage(lockIcon, (screenWidth / 2) - 30, 161, 17);
            }
        }

        graphics.drawImage(menuTitle, (screenWidth / 2) + 5, 16, 17);
        // The selection bar's x works out to scrollOffset − 230 and its y to cursorY − 36 +
        // menuOffsetY. On main menu row 0 (cursorY 83) that puts it at y 57, just above the button
        // at 60.
        graphics.drawImage(menuSelection, -162 + scrollOffset + 5 - 73, -36 + cursorY + menuOffsetY, 20);
        graphics.drawImage(menuTrolly1, 0, -37 + cursorY + menuOffsetY, 20);

        if (!trollyIdle) {
            graphics.drawImage(menuTrolly2, 0, -37 + cursorY + menuOffsetY, 20);
        }
    }

    /**
     * Draws the frame used by the text screens and the story phase, and adds 1 to animFrame on
     * every call. popupFrame1 shows while animFrame is 0..3, popupFrame2 for 4..7, and popupFrame3
     * from 8 on. Callers draw their content once animFrame passes 9, which is the tenth call after
     * a reset to 0.
     */
    private void drawMenuFrame(Graphics graphics) {
        graphics.drawImage(menuBar, 5, 0, 20);
        graphics.drawImage(menuBar, 5, 80, 20);
        graphics.drawImage(menuBar, 5, 160, 20);
        graphics.drawImage(menuBar, 5, 240, 20);

        if (animFrame < 4) {
            graphics.drawImage(popupFrame1, 27, 30, 20);
            animFrame++;
        } else if (animFrame < 8) {
            graphics.drawImage(popupFrame2, 27, 30, 20);
            animFrame++;
        } else {
            graphics.drawImage(popupFrame3, 27, 30, 20);
            animFrame++;

            if (animFrame == 10) {
                animFrame = 10;
            }
        }

        graphics.drawImage(menuTrolly1, 0, 26, 20);

        if (!trollyIdle) {
            graphics.drawImage(menuTrolly2, 0, 26, 20);
        }
    }

    /**
     * Slides the popup bar down by 10 pixels per call from bannerY −80. Once the bar is in place
     * it steps the inner part: part 1 while animFrame is under 16, part 2 while under 20, then
     * part 3 with animFrame left alone. Game over and an active game canvas use the flipped images
     * at their own positions; otherwise the plain bar is used. Example: after level selection and
     * the back key, animFrame is 10, so part 1 shows for 6 calls and part 2 for 4.
     */
    private void drawPopupBar(Graphics graphics) {
        int offsetX;
        int offsetY;

        if (midlet.gameCanvas.active || state == "gameover") {
            if (state == "gameover") {
                offsetY = 38;
                offsetX = 0;
                graphics.drawImage(popupBarFv, 88, -20 + bannerY, 20);
            } else {
                offsetY = -26;
                offsetX = 32;
                graphics.drawImage(popupBarFv, 120, -28 + bannerY + -56, 20);
            }
        } else {
            offsetX = 0;
            offsetY = 5;
            graphics.drawImage(popupBar, 88, -10 + bannerY, 20);
        }

        // bannerY moves on every call and is clamped at 0, so the inner part appears only once the
        // bar has fully dropped.
        bannerY += 10;

        if (bannerY >= 0) {
            bannerY = 0;

            if (animFrame < 16) {
                graphics.drawImage(popupBarPart1, offsetX + 28 + 32 + 40, offsetY, 20);
                animFrame++;
            } else if (animFrame < 20) {
                graphics.drawImage(popupBarPart2, offsetX + 28 + 32 + 40, offsetY, 20);
                animFrame++;
            } else {
                graphics.drawImage(popupBarPart3, offsetX + 28 + 32 + 40, offsetY, 20);
            }
        }

        // The right-hand end piece follows the same three cases as the left-hand piece drawn
        // above.
        if (midlet.gameCanvas.active || state == "gameover") {
            if (state == "gameover") {
                graphics.drawImage(popupBarFhv, 220, -20 + bannerY, 20);
            } else {
                graphics.drawImage(popupBarFhv, 252, -28 + bannerY + -56, 20);
            }
        } else {
            graphics.drawImage(popupBarFh, 220, -10 + bannerY, 20);
        }
    }

    /**
     * Plays gameCanvas2.introPlayer at volume, on VolumeControl's 0 to 100 scale, but only while
     * GameCanvas.soundOn is set; the Sound entry sets it for ON and clears it for OFF. A missing
     * player or control ends in the catch and is only printed.
     */
    private void startMusic(int volume) {
        if (GameCanvas.soundOn) {
            try {
                VolumeControl volumeControl = (VolumeControl) midlet.gameCanvas2.introPlayer.getControl("VolumeControl");
                volumeControl.setLevel(volume);
                midlet.gameCanvas2.introPlayer.start();
                return;
            } catch (Exception e) {
                System.out.println("Exception in Playing Intro Sound " + e);
            }
        }
    }

    /**
     * Turns the key into a game action and acts only on the screens that action applies to. Keys
     * without a matching action fall through to the raw-code switch, which repeats the same
     * handlers for the number keys. List moves and choices need the cursor settled
     * (selectionReady) and the bar in place (scrollOffset 259), so presses made during a slide are
     * dropped.
     */
    public final void keyPressed(int key) {
        switch (getGameAction(key)) {
            case Canvas.UP:
                if (state.equals("menu")) {
                    // Up from row 0 wraps to row 5 with direction "down", so the cursor travels
                    // the whole list downward. Landing on the sound row while it reads "Sound OFF"
                    // puts the trolly to sleep; any other row wakes it.
                    if (cursorY >= 80 + 3 && scrollOffset >= 259 && selectionReady) {
                        menuIndex--;
                        selectionReady = false;
                        if (menuIndex < 0) {
                            menuIndex = 5;
                            direction = "down";
                        } else {
                            direction = "up";
                        }

                        if (menuIndex != 2) {
                            trollyIdle = false;
                            return;
                        } else if (menuItems[menuIndex].equals("Sound OFF")) {
                            trollyIdle = true;
                            return;
                        } else if (menuItems[menuIndex].equals("Sound ON")) {
                            return;
                        }
                    }
                    return;
                } else if (state == "levelselection") {
                    // Wraps from row 0 to row 2. Locked rows can still be highlighted; it is the
                    // fire handler that refuses them.
                    if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                        menuIndex--;
                        selectionReady = false;
                        if (menuIndex < 0) {
                            menuIndex = levelNames.length - 1;
                            direction = "down";
                        } else {
                            direction = "up";
                        }
                        trollyIdle = false;
                        return;
                    }
                    return;
                } else if (state.equals("submenu")) {
                    // The same wrap over the four pause rows, waking the trolly on every move.
                    if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                        selectionReady = false;
                        trollyIdle = false;
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = submenuItems.length - 1;
                            direction = "down";
                            return;
                        }
                        direction = "up";
                        return;
                    }
                    return;
                } else if (state.equals("instruction") || state.equals("about")) {
                    return;
                }
                return;

            case Canvas.DOWN:
                if (state.equals("menu")) {
                    // Down from row 5 wraps to row 0 with direction "up", so the cursor climbs
                    // back over every row; the sound row is handled as in the up case.
                    if (cursorY >= 83 && scrollOffset >= 259 && selectionReady) {
                        menuIndex++;
                        selectionReady = false;
                        if (menuIndex > menuItems.length - 1) {
                            menuIndex = 0;
                            direction = "up";
                        } else {
                            direction = "down";
                        }

                        if (menuIndex != 2) {
                            trollyIdle = false;
                            return;
                        } else if (menuItems[menuIndex].equals("Sound OFF")) {
                            trollyIdle = true;
                            return;
                        } else if (menuItems[menuIndex].equals("Sound ON")) {
                            return;
                        }
                    }
                    return;
                } else if (state == "levelselection") {
                    // Down past row 2 wraps to row 0 with direction "up".
                    if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                        menuIndex++;
                        selectionReady = false;
                        if (menuIndex > levelNames.length - 1) {
                            menuIndex = 0;
                            direction = "up";
                        } else {
                            direction = "down";
                        }
                        trollyIdle = false;
                        return;
                    }
                    return;
                } else if (state.equals("submenu")) {
                    if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                        selectionReady = false;
                        trollyIdle = false;
                        menuIndex++;
                        if (menuIndex > submenuItems.length - 1) {
                            menuIndex = 0;
                            direction = "up";
                            return;
                        }
                        direction = "down";
                        return;
                    }
                    return;
                } else if (state.equals("instruction") || state.equals("about")) {
                    return;
                }
                return;

            case Canvas.LEFT:
                // Left steps the chosen truck from mid to down to up, and records the direction
                // for the down truck's slide; up is the left end. The only gate is stateTimer
                // above 100, and textOffset 0 starts the new profile from its top.
                if (stateTimer > 100) {
                    if (midlet.gameCanvas.playerTruck == "mid") {
                        pendingDirection = "left";
                        midlet.gameCanvas.playerTruck = "down";
                        textOffset = 0;
                        return;
                    } else if (midlet.gameCanvas.playerTruck == "down") {
                        pendingDirection = "left";
                        midlet.gameCanvas.playerTruck = "up";
                        textOffset = 0;
                        return;
                    }
                }
                return;

            case Canvas.RIGHT:
                // Right is the mirror of left: up to down to mid, with mid at the right end.
                if (stateTimer > 100) {
                    if (midlet.gameCanvas.playerTruck == "up") {
                        pendingDirection = "right";
                        midlet.gameCanvas.playerTruck = "down";
                        textOffset = 0;
                        return;
                    } else if (midlet.gameCanvas.playerTruck == "down") {
                        pendingDirection = "right";
                        midlet.gameCanvas.playerTruck = "mid";
                        textOffset = 0;
                        return;
                    }
                }
                return;

            case Canvas.FIRE:
                // Fire on the intro opens the menu and stops the music; a failing stop is only
                // printed.
                if (state.equals("intro")) {
                    state = "menu";
                    try {
                        introPlayer.stop();
                        return;
                    } catch (Exception e) {
                        System.out.println("Exception in stopping intro sound " + e);
                        return;
                    }
                } else if (state.equals("menu")) {
                    // Once the cursor has settled and the bar is in, rows 1 to 5 open the
                    // instructions, toggle sound, open the top score, open the about screen or
                    // exit. Row 0 acts on its current label.
                    if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                        trollyIdle = false;
                        if (menuIndex != 0) {
                            // animFrame 0 makes drawMenuFrame replay the popup opening before the
                            // instruction text is drawn.
                            if (menuIndex == 1) {
                                animFrame = 0;
                                scrollOffset = 0;
                                state = "instruction";
                                return;
                            } else if (menuIndex == 2) {
                                // Toggling sound only flips GameCanvas.soundOn and the label, and
                                // music already playing is not stopped here. While this row is
                                // highlighted, trollyIdle follows the setting: OFF hides the
                                // second trolly image.
                                if (menuItems[menuIndex].equals("Sound ON")) {
                                    menuItems[menuIndex] = "Sound OFF";
                                    GameCanvas.soundOn = false;
                                    trollyIdle = true;
                                    return;
                                } else if (menuItems[menuIndex].equals("Sound OFF")) {
                                    menuItems[menuIndex] = "Sound ON";
                                    GameCanvas.soundOn = true;
                                    trollyIdle = false;
                                    return;
                                } else {
                                    return;
                                }
                            } else if (menuIndex == 3) {
                                scrollOffset = 0;
                                animFrame = 0;
                                state = "topscore";
                                return;
                            } else if (menuIndex == 4) {
                                // textOffset 0 starts the credits from their first line.
                                scrollOffset = 0;
                                animFrame = 0;
                                textOffset = 0;
                                state = "about";
                                return;
                            } else if (menuIndex == 5) {
                                scrollOffset = 0;
                                animFrame = 0;
                                exitGame();
                                return;
                            } else {
                                return;
                            }
                        } else if (menuItems[0] == "Start Game" || menuItems[0] == "Play Again") {
                            // Starting or replaying clears all three scores, resets the game
                            // canvas and restarts the truck screen from its first phase.
                            // stateTimer 0 replays the story, animFrame 0 reopens the popup frame,
                            // and trollyX -20 with playerTruck "up" centres the first truck.
                            midlet.gameCanvas.scoreA = 0;
                            midlet.gameCanvas.scoreB = 0;
                            midlet.gameCanvas.totalScore = 0;
                            midlet.gameCanvas.reset();
                            stateTimer = 0;
                            animFrame = 0;
                            textOffset = 0;
                            state = "gametext";
                            textDone = false;
                            gameStarted = false;
                            trollyX = -20;
                            midlet.gameCanvas.playerTruck = "up";
                            menuIndex = 0;
                            return;
                        } else if (menuItems[0] == "Continue") {
                            if (midlet.gameCanvas.active) {
                                gameTimer.playSound(3);
                                midlet.display.setCurrent(midlet.gameCanvas);
                                return;
                            } else if (!midlet.gameCanvas.active) {
                                state = "gametext";
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    return;
                } else if (state.equals("gametext")) {
                    // The first fire, once the frame is open, skips the story: textDone and
                    // stateTimer 200 jump straight to the chooser.
                    if (!textDone && animFrame > 9) {
                        textDone = true;
                        stateTimer = 200;
                        textOffset = 0;
                        return;
                    } else if (!midlet.gameCanvas.active && textDone) {
                        if (midlet.gameCanvas.playerTruck == "up") {
                            midlet.gameCanvas.stoneX = 58;
                            midlet.gameCanvas.stoneY = 109;
                            midlet.gameCanvas.stoneSpeed = 13;
                            midlet.gameCanvas.cameraX = 90;
                            midlet.gameCanvas.homeX = 90;
                        } else if (midlet.gameCanvas.playerTruck == "down") {
                            midlet.gameCanvas.stoneX = 98;
                            midlet.gameCanvas.stoneY = 150;
                            midlet.gameCanvas.stoneSpeed = 15;
                            midlet.gameCanvas.cameraX = 50;
                            midlet.gameCanvas.homeX = 50;
                        } else if (midlet.gameCanvas.playerTruck == "mid") {
                            midlet.gameCanvas.stoneX = 80;
                            midlet.gameCanvas.stoneY = 97;
                            midlet.gameCanvas.stoneSpeed = 13;
                            midlet.gameCanvas.cameraX = 70;
                            midlet.gameCanvas.homeX = 70;
                        }

                        // Same unlock rule as the chooser's labels: up always, down once
                        // unlockedLevels is above 1, mid only at 3. A locked truck keeps the
                        // values just written and stays on this screen.
                        if ((ScoreTable.unlockedLevels == 3 && midlet.gameCanvas.playerTruck == "mid") ||
                                (ScoreTable.unlockedLevels > 1 && midlet.gameCanvas.playerTruck == "down") ||
                                midlet.gameCanvas.playerTruck == "up") {

                            // With the game canvas marked active, the next FIRE on this screen is
                            // ignored (it requires !active), and the menu's Continue goes straight
                            // to the match. matchStarted 1 with gameState 0 makes the menu label
                            // its first entry "Continue".
                            midlet.gameCanvas.turning = false;
                            midlet.gameCanvas.stoneInFront = true;
                            midlet.gameCanvas.active = true;
                            midlet.gameCanvas.frameCounter = 100;
                            textOffset = 0;
                            midlet.gameCanvas.matchStarted = 1;
                            if (midlet.gameCanvas.gameState == 1) {
                                midlet.gameCanvas.gameState = 0;
                            }

                            // The level list starts reset: bar at 0, cursor at 0 sliding down,
                            // trolly asleep, so the cursor settles on row 0 before the bar slides.
                            // bannerY −80 and animFrame 10 prepare the popup bar for the next
                            // truck-screen visit.
                            bannerY = -80;
                            animFrame = 10;
                            midlet.gameCanvas.tyreFrame1 = 0;
                            midlet.gameCanvas.tyreFrame2 = 0;
                            midlet.gameCanvas.smokeFrame1 = 0;
                            cursorY = 0;
                            menuIndex = 0;
                            scrollOffset = 0;
                            this.scrollEnabled = true;
                            trollyIdle = true;
                            direction = "down";
                            state = "levelselection";
                            return;
                        }
                        return;
                    }
                    return;
                } else if (state == "levelselection") {
                    // A row picks truckKind 1 to 3 and shows the game canvas with sound 3. A
                    // locked row does nothing, and selectionReady comes back on the next paint,
                    // since the cursor is already at its target.
                    if (cursorY >= 80 + 3 && scrollOffset >= 259 && selectionReady) {
                        if (menuIndex == 0) {
                            gameTimer.playSound(3);
                            midlet.gameCanvas.truckKind = 1;
                            midlet.display.setCurrent(midlet.gameCanvas);
                        } else if (menuIndex == 1 && ScoreTable.unlockedLevels > 1) {
                            gameTimer.playSound(3);
                            midlet.gameCanvas.truckKind = 2;
                            midlet.display.setCurrent(midlet.gameCanvas);
                        } else if (menuIndex == 2 && ScoreTable.unlockedLevels > 2) {
                            gameTimer.playSound(3);
                            midlet.gameCanvas.truckKind = 3;
                            midlet.display.setCurrent(midlet.gameCanvas);
                        }
                        selectionReady = false;
                        trollyIdle = false;
                        return;
                    }
                    return;
                } else if (state == "gameover") {
                    // A blank state matches no paint branch, so only the background and the bottom
                    // strip are drawn until something sets state again.
                    state = "";
                    try {
                        introPlayer.stop();
                    } catch (Exception e) {
                        System.out.println("Exception in stopping intro sound " + e);
                    }

                    if (midlet.gameCanvas.rightWins == 11) {
                        midlet.gameCanvas.finishRound();
                    } else if (midlet.gameCanvas.leftWins == 11) {
                        // After a win the next level is unlocked, saved and started at once.
                        // Winning level 1 makes truckKind 2, raises unlockedLevels to 2 if it was
                        // lower, saves, plays sound 3 and shows the game canvas. Winning level 3
                        // makes truckKind 4, which is put back to 3 before finishRound and a
                        // return to the menu.
                        midlet.gameCanvas.keepPlaying = true;
                        midlet.gameCanvas.truckKind++;
                        if (midlet.gameCanvas.truckKind <= 3) {
                            if (ScoreTable.unlockedLevels < midlet.gameCanvas.truckKind) {
                                ScoreTable.unlockedLevels = midlet.gameCanvas.truckKind;
                            }

                            ScoreTable.save();
                            gameTimer.playSound(3);
                            midlet.display.setCurrent(midlet.gameCanvas);
                        } else if (midlet.gameCanvas.truckKind > 3) {
                            midlet.gameCanvas.truckKind = 3;
                            midlet.gameCanvas.finishRound();
                            state = "menu";
                        }
                    }

                    // This runs after every branch above. matchStarted 1 with gameState 1 is what
                    // makes the menu label its first entry "Play Again". keepPlaying is true only
                    // between its assignment above and this reset.
                    cursorY = 0;
                    menuIndex = 0;
                    midlet.gameCanvas.reset();
                    midlet.gameCanvas.frameCounter = 100;
                    midlet.gameCanvas.keepPlaying = false;
                    midlet.gameCanvas.matchStarted = 1;
                    midlet.gameCanvas.gameState = 1;
                    return;
                } else {
                    if (state == "submenu") {
                        // Row 0 resumes the match. Row 1 clears the scores and the game canvas and
                        // restarts the truck screen from the story. Row 2 returns to a fully reset
                        // main menu whose cursor slides down from 0 before the bar slides in. Row
                        // 3 exits.
                        if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                            if (menuIndex == 0) {
                                gameTimer.playSound(3);
                                midlet.display.setCurrent(midlet.gameCanvas);
                                return;
                            } else if (menuIndex == 1) {
                                midlet.gameCanvas.scoreA = 0;
                                midlet.gameCanvas.scoreB = 0;
                                midlet.gameCanvas.totalScore = 0;
                                midlet.gameCanvas.reset();
                                midlet.gameCanvas.gameState = 0;
                                stateTimer = 0;
                                textDone = false;
                                animFrame = 0;
                                midlet.gameCanvas.playerTruck = "up";
                                textOffset = -2;
                                trollyX = -20;
                                menuIndex = 0;
                                scrollOffset = 259;
                                trollyIdle = false;
                                state = "gametext";
                                return;
                            } else if (menuIndex == 2) {
                                stateTimer = 0;
                                textDone = false;
                                animFrame = 0;
                                textOffset = -2;
                                trollyX = -20;
                                scrollOffset = 0;
                                trollyIdle = true;
                                cursorY = 0;
                                direction = "down";
                                menuIndex = 0;
                                state = "menu";
                                return;
                            } else if (menuIndex == 3) {
                                exitGame();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    } else if (state != "instruction" && state != "about" && state != "topscore") {
                        return;
                    } else {
                        // Back lands on the row that was highlighted. cursorY is set 3 pixels
                        // above its target, so with menuIndex 1 it starts at 107, and the next
                        // paint clamps it to 110 and marks it ready. scrollEnabled false keeps the
                        // bar at 259.
                        state = "menu";
                        scrollOffset = 259;
                        cursorY = (menuIndex * 27) + 80;
                        this.scrollEnabled = false;
                        trollyIdle = false;
                        animFrame = 10;
                        direction = "down";
                        return;
                    }
                }

            default:
                // Raw key codes for handsets that report no game action
                switch (key) {
                    // Pound and these soft-key codes act as back. From level selection they return
                    // to the truck screen with active cleared, so fire works there again. From any
                    // other screen except the menu they go straight to the menu with the bar
                    // already in place; cursorY is kept, and drawMenu walks it from wherever it
                    // was.
                    case Canvas.KEY_POUND:
                    case 22:
                    case -22:
                    case -7:
                        if (state == "levelselection") {
                            midlet.gameCanvas.active = false;
                            menuIndex = 0;
                            state = "gametext";
                            return;
                        } else if (state != "menu") {
                            state = "menu";
                            scrollOffset = 259;
                            this.scrollEnabled = false;
                            trollyIdle = false;
                            animFrame = 10;
                            direction = "down";
                            return;
                        } else {
                            return;
                        }

                    // Number 2 repeats the up handlers for the three lists, with the same wrap and
                    // ready checks.
                    case Canvas.KEY_NUM2:
                    case 116:
                        if (state.equals("menu")) {
                            if (cursorY >= 83 && scrollOffset >= 259 && selectionReady) {
                                menuIndex--;
                                selectionReady = false;
                                if (menuIndex < 0) {
                                    menuIndex = 5;
                                    direction = "down";
                                } else {
                                    direction = "up";
                                }

                                if (menuIndex != 2) {
                                    trollyIdle = false;
                                    return;
                                } else if (menuItems[menuIndex].equals("Sound OFF")) {
                                    trollyIdle = true;
                                    return;
                                }
                            }
                            return;
                        } else if (state == "levelselection") {
                            if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                                menuIndex--;
                                selectionReady = false;
                                if (menuIndex < 0) {
                                    menuIndex = levelNames.length - 1;
                                    direction = "down";
                                } else {
                                    direction = "up";
                                }
                                trollyIdle = false;
                                return;
                            }
                            return;
                        } else if (state.equals("submenu")) {
                            if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                                selectionReady = false;
                                trollyIdle = false;
                                menuIndex--;
                                if (menuIndex < 0) {
                                    menuIndex = submenuItems.length - 1;
                                    direction = "down";
                                    return;
                                }
                                direction = "up";
                                return;
                            }
                            return;
                        }
                        return;

                    // Number 5 repeats the fire handlers for every screen step for step, so a
                    // change to either copy needs the same change in the other.
                    case Canvas.KEY_NUM5:
                    case 103:
                        if (state.equals("intro")) {
                            state = "menu";
                            try {
                                introPlayer.stop();
                                return;
                            } catch (Exception e) {
                                System.out.println("Exception in stopping intro sound " + e);
                                return;
                            }
                        } else if (state.equals("menu")) {
                            if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                                trollyIdle = false;
                                if (menuIndex != 0) {
                                    if (menuIndex == 1) {
                                        animFrame = 0;
                                        scrollOffset = 0;
                                        state = "instruction";
                                        return;
                                    } else if (menuIndex == 2) {
                                        if (menuItems[menuIndex].equals("Sound ON")) {
                                            menuItems[menuIndex] = "Sound OFF";
                                            GameCanvas.soundOn = false;
                                            trollyIdle = true;
                                            return;
                                        } else if (menuItems[menuIndex].equals("Sound OFF")) {
                                            menuItems[menuIndex] = "Sound ON";
                                            GameCanvas.soundOn = true;
                                            trollyIdle = false;
                                            return;
                                        } else {
                                            return;
                                        }
                                    } else if (menuIndex == 3) {
                                        scrollOffset = 0;
                                        animFrame = 0;
                                        state = "topscore";
                                        return;
                                    } else if (menuIndex == 4) {
                                        scrollOffset = 0;
                                        animFrame = 0;
                                        textOffset = 0;
                                        state = "about";
                                        return;
                                    } else if (menuIndex == 5) {
                                        scrollOffset = 0;
                                        animFrame = 0;
                                        exitGame();
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (menuItems[0] == "Start Game" || menuItems[0] == "Play Again") {
                                    midlet.gameCanvas.scoreA = 0;
                                    midlet.gameCanvas.scoreB = 0;
                                    midlet.gameCanvas.totalScore = 0;
                                    midlet.gameCanvas.reset();
                                    stateTimer = 0;
                                    animFrame = 0;
                                    textOffset = 0;
                                    state = "gametext";
                                    textDone = false;
                                    gameStarted = false;
                                    trollyX = -20;
                                    midlet.gameCanvas.playerTruck = "up";
                                    menuIndex = 0;
                                    return;
                                } else if (menuItems[0] == "Continue") {
                                    if (midlet.gameCanvas.active) {
                                        gameTimer.playSound(3);
                                        midlet.display.setCurrent(midlet.gameCanvas);
                                        return;
                                    } else if (!midlet.gameCanvas.active) {
                                        state = "gametext";
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                            return;
                        } else if (state.equals("gametext")) {
                            // As with fire: the first press skips the story, and the second loads
                            // the truck's start values and, if it is unlocked, opens the level
                            // list.
                            if (!textDone && animFrame > 9) {
                                textDone = true;
                                stateTimer = 200;
                                textOffset = 0;
                                return;
                            } else if (!midlet.gameCanvas.active && textDone) {
                                if (midlet.gameCanvas.playerTruck == "up") {
                                    midlet.gameCanvas.stoneX = 58;
                                    midlet.gameCanvas.stoneY = 109;
                                    midlet.gameCanvas.stoneSpeed = 13;
                                    midlet.gameCanvas.cameraX = 90;
                                    midlet.gameCanvas.homeX = 90;
                                } else if (midlet.gameCanvas.playerTruck == "down") {
                                    midlet.gameCanvas.stoneX = 98;
                                    midlet.gameCanvas.stoneY = 150;
                                    midlet.gameCanvas.stoneSpeed = 15;
                                    midlet.gameCanvas.cameraX = 50;
                                    midlet.gameCanvas.homeX = 50;
                                } else if (midlet.gameCanvas.playerTruck == "mid") {
                                    midlet.gameCanvas.stoneX = 80;
                                    midlet.gameCanvas.stoneY = 97;
                                    midlet.gameCanvas.stoneSpeed = 13;
                                    midlet.gameCanvas.cameraX = 70;
                                    midlet.gameCanvas.homeX = 70;
                                }

                                if ((ScoreTable.unlockedLevels == 3 && midlet.gameCanvas.playerTruck == "mid") ||
                                        (ScoreTable.unlockedLevels > 1 && midlet.gameCanvas.playerTruck == "down") ||
                                        midlet.gameCanvas.playerTruck == "up") {
                                    midlet.gameCanvas.turning = false;
                                    midlet.gameCanvas.stoneInFront = true;
                                    midlet.gameCanvas.active = true;
                                    midlet.gameCanvas.frameCounter = 100;
                                    textOffset = 0;
                                    midlet.gameCanvas.matchStarted = 1;
                                    if (midlet.gameCanvas.gameState == 1) {
                                        midlet.gameCanvas.gameState = 0;
                                    }

                                    bannerY = -80;
                                    animFrame = 10;
                                    midlet.gameCanvas.tyreFrame1 = 0;
                                    midlet.gameCanvas.tyreFrame2 = 0;
                                    midlet.gameCanvas.smokeFrame1 = 0;
                                    cursorY = 0;
                                    menuIndex = 0;
                                    scrollOffset = 0;
                                    this.scrollEnabled = true;
                                    trollyIdle = true;
                                    direction = "down";
                                    state = "levelselection";
                                    return;
                                }
                                return;
                            }
                            return;
                        } else if (state == "levelselection") {
                            // Same level choice as fire: truckKind 1 to 3, with locked rows
                            // ignored.
                            if (cursorY >= 80 + 3 && scrollOffset >= 259 && selectionReady) {
                                if (menuIndex == 0) {
                                    gameTimer.playSound(3);
                                    midlet.gameCanvas.truckKind = 1;
                                    midlet.display.setCurrent(midlet.gameCanvas);
                                } else if (menuIndex == 1 && ScoreTable.unlockedLevels > 1) {
                                    gameTimer.playSound(3);
                                    midlet.gameCanvas.truckKind = 2;
                                    midlet.display.setCurrent(midlet.gameCanvas);
                                } else if (menuIndex == 2 && ScoreTable.unlockedLevels > 2) {
                                    gameTimer.playSound(3);
                                    midlet.gameCanvas.truckKind = 3;
                                    midlet.display.setCurrent(midlet.gameCanvas);
                                }
                                selectionReady = false;
                                trollyIdle = false;
                                return;
                            }
                            return;
                        } else if (state == "gameover") {
                            state = "";
                            try {
                                introPlayer.stop();
                            } catch (Exception e) {
                                System.out.println("Exception in stopping intro sound " + e);
                            }

                            if (midlet.gameCanvas.rightWins == 11) {
                                midlet.gameCanvas.finishRound();
                            } else if (midlet.gameCanvas.leftWins == 11) {
                                midlet.gameCanvas.keepPlaying = true;
                                midlet.gameCanvas.truckKind++;
                                if (midlet.gameCanvas.truckKind <= 3) {
                                    if (ScoreTable.unlockedLevels < midlet.gameCanvas.truckKind) {
                                        ScoreTable.unlockedLevels = midlet.gameCanvas.truckKind;
                                    }

                                    ScoreTable.save();
                                    gameTimer.playSound(3);
                                    midlet.display.setCurrent(midlet.gameCanvas);
                                } else if (midlet.gameCanvas.truckKind > 3) {
                                    midlet.gameCanvas.truckKind = 3;
                                    midlet.gameCanvas.finishRound();
                                    state = "menu";
                                }
                            }

                            cursorY = 0;
                            menuIndex = 0;
                            midlet.gameCanvas.reset();
                            midlet.gameCanvas.frameCounter = 100;
                            midlet.gameCanvas.keepPlaying = false;
                            midlet.gameCanvas.matchStarted = 1;
                            midlet.gameCanvas.gameState = 1;
                            return;
                        } else if (state == "submenu") {
                            if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                                if (menuIndex == 0) {
                                    gameTimer.playSound(3);
                                    midlet.display.setCurrent(midlet.gameCanvas);
                                    return;
                                } else if (menuIndex == 1) {
                                    midlet.gameCanvas.scoreA = 0;
                                    midlet.gameCanvas.scoreB = 0;
                                    midlet.gameCanvas.totalScore = 0;
                                    midlet.gameCanvas.reset();
                                    midlet.gameCanvas.gameState = 0;
                                    stateTimer = 0;
                                    textDone = false;
                                    animFrame = 0;
                                    midlet.gameCanvas.playerTruck = "up";
                                    textOffset = -2;
                                    trollyX = -20;
                                    menuIndex = 0;
                                    scrollOffset = 259;
                                    trollyIdle = false;
                                    state = "gametext";
                                    return;
                                } else if (menuIndex == 2) {
                                    stateTimer = 0;
                                    textDone = false;
                                    animFrame = 0;
                                    textOffset = -2;
                                    trollyX = -20;
                                    scrollOffset = 0;
                                    trollyIdle = true;
                                    cursorY = 0;
                                    direction = "down";
                                    menuIndex = 0;
                                    state = "menu";
                                    return;
                                } else if (menuIndex == 3) {
                                    exitGame();
                                    return;
                                } else {
                                    return;
                                }
                            }
                            return;
                        } else if (state != "instruction" && state != "about" && state != "topscore") {
                            return;
                        } else {
                            // Same return to the highlighted menu row as the fire handler's back
                            // path.
                            state = "menu";
                            scrollOffset = 259;
                            cursorY = (menuIndex * 27) + 80;
                            this.scrollEnabled = false;
                            trollyIdle = false;
                            animFrame = 10;
                            direction = "down";
                            return;
                        }

                    // Number 6 mirrors the right action and number 4 below mirrors left, both
                    // gated on stateTimer above 100.
                    case Canvas.KEY_NUM6:
                    case 104:
                        if (stateTimer > 100) {
                            if (midlet.gameCanvas.playerTruck == "up") {
                                pendingDirection = "right";
                                midlet.gameCanvas.playerTruck = "down";
                                textOffset = 0;
                                return;
                            } else if (midlet.gameCanvas.playerTruck == "down") {
                                pendingDirection = "right";
                                midlet.gameCanvas.playerTruck = "mid";
                                textOffset = 0;
                                return;
                            }
                        }
                        return;

                    case Canvas.KEY_NUM4:
                    case 102:
                        if (stateTimer > 100) {
                            if (midlet.gameCanvas.playerTruck == "mid") {
                                pendingDirection = "left";
                                midlet.gameCanvas.playerTruck = "down";
                                textOffset = 0;
                                return;
                            } else if (midlet.gameCanvas.playerTruck == "down") {
                                pendingDirection = "left";
                                midlet.gameCanvas.playerTruck = "up";
                                textOffset = 0;
                                return;
                            }
                        }
                        return;

                    // Number 8 repeats the down handlers, wrapping past the last row to row 0 with
                    // direction "up".
                    case Canvas.KEY_NUM8:
                    case 98:
                        if (state.equals("menu")) {
                            if (cursorY >= 80 + 3 && scrollOffset >= 259 && selectionReady) {
                                menuIndex++;
                                selectionReady = false;
                                if (menuIndex > menuItems.length - 1) {
                                    menuIndex = 0;
                                    direction = "up";
                                } else {
                                    direction = "down";
                                }

                                if (menuIndex != 2) {
                                    trollyIdle = false;
                                    return;
                                } else if (menuItems[menuIndex].equals("Sound OFF")) {
                                    trollyIdle = true;
                                    return;
                                } else if (menuItems[menuIndex].equals("Sound ON")) {
                                    return;
                                }
                            }
                            return;
                        } else if (state == "levelselection") {
                            if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                                menuIndex++;
                                selectionReady = false;
                                if (menuIndex > levelNames.length - 1) {
                                    menuIndex = 0;
                                    direction = "up";
                                } else {
                                    direction = "down";
                                }
                                trollyIdle = false;
                                return;
                            }
                            return;
                        } else if (state.equals("submenu")) {
                            if (cursorY >= 40 && scrollOffset >= 259 && selectionReady) {
                                selectionReady = false;
                                trollyIdle = false;
                                menuIndex++;
                                if (menuIndex > submenuItems.length - 1) {
                                    menuIndex = 0;
                                    direction = "up";
                                    return;
                                }
                                direction = "down";
                                return;
                            }
                            return;
                        } else if (!state.equals("instruction") && !state.equals("about")) {
                            return;
                        }
                        return;

                    default:
                }
                return;
        }
    }

    public final void keyReleased(int key) {
        switch (getGameAction(key)) {
            case Canvas.UP:
                if (state.equals("instruction") || state.equals("about"));
                return;
            case Canvas.DOWN:
                if (state.equals("instruction") || state.equals("about"));
            default:
                return;
        }
    }

    /**
     * Runs the midlet's own destroyApp cleanup first, then notifyDestroyed tells the application
     * manager that the midlet is finished. After notifyDestroyed the manager does not call
     * destroyApp itself, so this is the only call it gets on this path.
     */
    private void exitGame() {
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }
}
