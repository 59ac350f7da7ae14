/*
 * Drives every non-gameplay screen from one shared integer, UrbanCombat_M2.screenState: paint
 * draws the screen for the current state and sometimes moves on to the next state, while
 * keyPressed and handleSelect change the state and swap the displayed screen. A timer calls
 * advanceFrame, and its repaint lets timed screens such as the loading bar and the splash advance
 * one step per frame. pendingAction tells that timer whether to drive this screen (0) or the game
 * canvas (2). releaseImages drops menu images, and the hand-over states 15 to 18 reload them when
 * play returns here.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
{
    UrbanCombat_M2 game;
    /**
     * Highest selectable mission index, read by parseConfig from the last character of the config
     * string; the mission list wraps between 0 and this value.
     */
    int missionCount;
    /**
     * Page count of the text last drawn by drawPagedText, recomputed on every call.
     */
    int pageCount;
    Image loadingImage;
    Image introImage;
    Image selectedButton;
    Image buttonImage;
    Image footerImage;
    Image backgroundImage;
    public int frameCounter;
    /**
     * 1-based page of the paged text screens; keys change it without bounds, drawPagedText clamps
     * it to 1..pageCount, and handleSelect resets it to 0, which is then drawn as page 1.
     */
    public int scrollPage;
    /**
     * Progress of the timed loading bar and splash screens, raised by 5 on each paint; at 120 the
     * screen moves on, so each lasts 24 paints, and the reset at 120 comes before the byte limit
     * of 127.
     */
    byte loadingProgress;
    /**
     * While true, DOWN/8 and FIRE/5 are ignored in keyPressed.
     */
    boolean inputLocked;
    /**
     * Set true when '*' opens the entry or score form, and false when '#' is handled on state 13.
     */
    boolean formShown;
    boolean gameStarted; //true when a paused game can be continued, false for a new game
    /**
     * Top-score table filled by parseConfig: slots 0 to 4 are the top five shown on state 23, and
     * slot 5 holds the player's current score, written when '#' is pressed on state 13.
     */
    String[] scoreNames = {"A", "B", "C", "D", "E", "F"};
    int[] scoreValues = {0, 0, 0, 0, 0, 0};
    /**
     * Main menu labels; index i maps to screen state 20 + i in handleSelect, except index 2, which
     * toggles the sound label. Entry 0 is rewritten to Continue or Play Again by the hand-over
     * states, and handleSelect checks that text to decide what entry 0 does.
     */
    String[] menuItems = {"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Acme Games", "Exit"};
    String[] missionNames = {"Subway Strike", "Oil Depot Raid", "Mall Mayhem", "Embassy Assault"};
    /**
     * Pause menu for state 100, handled by position in handleSelect.
     */
    String[] pauseMenuItems = {"Continue", "New Game", "Main Menu", "Exit"};
    /**
     * Lines of the text screen being drawn, rebuilt on each paint of that screen.
     */
    String[] textLines;
    int menuIndex;
    int pauseIndex;
    /**
     * Read by the timer task on each tick: 2 hands the tick to the game canvas, 0 lets this screen
     * advance its frame.
     */
    int pendingAction;
    int missionIndex;

    public GameScreen(UrbanCombat_M2 game)
    {
        // false keeps key events reaching keyPressed instead of suppressing them.
        super(false);
        this.game = game;
        // If one image fails to load, the exception is printed and that image and every image
        // listed after it stay null.
        try {
            backgroundImage = Image.createImage("/menu.png");
            introImage = Image.createImage("/intro.png");

            loadingImage = Image.createImage("/loading.png");
            footerImage = Image.createImage("/p.png");
            buttonImage = Image.createImage("/btn1.png");
            selectedButton = Image.createImage("/btn2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the background, both button images, the intro image and the loading image, then asks
     * for a garbage collection; footerImage is kept. States 15 to 18 bring the menu and button
     * images back through reloadImages.
     */
    public final void releaseImages() {
        backgroundImage = null;
        selectedButton = null;
        buttonImage = null;
        introImage = null;
        loadingImage = null;
        System.gc();
    }

    /**
     * First unloads the game canvas images, then restores the background and both button images;
     * the intro and loading images are not restored here. A load failure is printed and leaves the
     * images after it unloaded.
     */
    private void reloadImages() {
        game.gameCanvas.unloadImages();
        try {
            backgroundImage = Image.createImage("/menu.png");
            buttonImage = Image.createImage("/btn1.png");
            selectedButton = Image.createImage("/btn2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }
    
    /**
     * Draws the screen for UrbanCombat_M2.screenState; several states also change the state, load
     * images or switch the displayed screen while painting, so each repaint can move the flow
     * forward.
     */
    public final void paint(Graphics g)
    {
        int i;

        g.setFont(game.defaultFont);
        g.setColor(0x00000000);
        // Clears a fixed 250 by 250 area to black before any state draws.
        g.fillRect(0, 0, 250, 250);
        switch (UrbanCombat_M2.screenState) {
            // Loading bar: the red fill grows by 5 pixels per paint inside a 120-pixel outline 20
            // pixels above the bottom edge, so it is full after 24 paints.
            case 0:
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(loadingImage, game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0x00FFFFFF);
                g.fillRect((game.screenWidth / 2) - 60, game.screenHeight - 20, 120, 10);
                g.setColor(0x00FF0000);
                loadingProgress += 5;
                g.fillRect((game.screenWidth / 2) - 60, game.screenHeight - 20, loadingProgress, 10);
                g.setColor(0x00000000);
                g.drawRect((game.screenWidth / 2) - 60, game.screenHeight - 20, 120, 10);
                // When the bar is full the splash mode picks the next state: mode 0 goes straight
                // to the intro (1), mode 1 first shows the splash image (8888); any other mode
                // stays on state 0 and restarts the bar.
                if (loadingProgress >= 120) {
                    loadingProgress = 0;
                    switch (game.splash.mode) {
                        case 0:
                            UrbanCombat_M2.screenState = 1;
                            break;
                        case 1:
                            UrbanCombat_M2.screenState = 8888;
                            break;
                    }
                    return;
                }

                break;

            // Intro: the player is started on every paint and any error from it is ignored; a
            // select key leads to the main menu through handleSelect.
            case 1:
                try {
                    game.introPlayer.start();
                } catch (Exception e) {
                }
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                return;

            // Main menu: stops the intro player, then draws one button per item, using the
            // highlight image for menuIndex.
            case 2:
                try {
                    game.introPlayer.stop();
                } catch (Exception e) {
                }
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

                i = 0;
                while (i < menuItems.length) {
                    if (i == menuIndex) {
                        // Rows are 20 pixels apart, starting at screenHeight / 6 + 25; on a
                        // 180-pixel-tall screen row 0 sits at y 55 and its label at 61.
                        g.drawImage(selectedButton, game.screenWidth / 2, game.screenHeight / 6 - 16 + i * 20 + 41, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0x00FF0000);
                    } else {
                        g.drawImage(buttonImage, game.screenWidth / 2, game.screenHeight / 6 - 16 + i * 20 + 41, Graphics.TOP | Graphics.HCENTER);
                    }
                    TextPainter.drawStyledText(g, menuItems[i], game.screenWidth / 2, (game.screenHeight / 6) - 16 + i * 20 + 47, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);
                    i++;
                }
                return;

            // Mission list: rows 31 pixels apart from screenHeight / 4 + 14, each label 6 pixels
            // below its button top; all four names are drawn whatever missionCount is.
            case 3:
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

                i = 0;
                while (i < missionNames.length) {
                    if (i == missionIndex) {
                        g.drawImage(selectedButton, game.screenWidth / 2, game.screenHeight / 4 - 6 + i * 31 + 20, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawImage(buttonImage, game.screenWidth / 2, game.screenHeight / 4 - 6 + i * 31 + 20, Graphics.TOP | Graphics.HCENTER);
                    }
                    TextPainter.drawStyledText(g, missionNames[i], game.screenWidth / 2, (game.screenHeight / 4) + i * 31 + 20, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);
                    i++;
                }

                return;

            // Result screens 9 and 10 show the image that state 17 or 18 loaded into introImage;
            // FIRE moves on from them in keyPressed.
            case 9:
                g.setColor(0x00000000);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(introImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

                g.drawImage(footerImage, game.screenWidth / 2, game.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);

                break;

            case 10:
                g.setColor(0x00000000);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(introImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

                g.drawImage(footerImage, game.screenWidth / 2, game.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);

                break;


            // Score submission prompt: '*' opens the score form and '#' compares the score with
            // the top five in keyPressed.
            case 13:
                g.setColor(0x00000000);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                textLines = new String[]{
                    "Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"
                };
                // Seven lines at seven per page make one page, so no page arrows are drawn.
                drawPagedText(g, textLines, 65, 7);
                TextPainter.drawText(g, "No(#)", game.screenWidth - 25, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                TextPainter.drawText(g, "Yes(*)", 35, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                break;
            // Hand-over set by the game canvas: shows the loading strip, restores menu images,
            // makes entry 0 read Continue, marks the game resumable and opens the pause menu (100)
            // on its first item.
            case 15:
                this.drawLoading(g);
                reloadImages();
                menuItems[0] = "Continue";
                this.gameStarted = true;
                pauseIndex = 0;
                UrbanCombat_M2.screenState = 100;
                pendingAction = 0;
                game.display.setCurrent(game.menuScreen);
                return;
            // Hand-over to the score prompt (13) with entry 0 reading Play Again, so choosing it
            // starts over instead of resuming.
            case 16:
                this.drawLoading(g);
                reloadImages();
                menuItems[0] = "Play Again";
                UrbanCombat_M2.screenState = 13;
                pendingAction = 0;
                game.display.setCurrent(game.menuScreen);
                return;
            // Like 16, but loads its own image into introImage and leads to result screen 9, whose
            // FIRE goes on to the scorecard (99).
            case 17:
                this.drawLoading(g);
                reloadImages();
                try {
                    introImage = Image.createImage("/gf.png");
                } catch (Exception e) {
                    System.out.println("Error in image loading" + e);
                }
                menuItems[0] = "Play Again";
                pendingAction = 0;
                UrbanCombat_M2.screenState = 9;
                game.display.setCurrent(game.menuScreen);
                return;
            // Same as 17 with a different image, leading to result screen 10, whose FIRE goes
            // straight to the score prompt.
            case 18:
                this.drawLoading(g);
                reloadImages();
                try {
                    introImage = Image.createImage("/gs.png");
                } catch (Exception e) {
                    System.out.println("Error in image loading" + e);
                }
                menuItems[0] = "Play Again";
                pendingAction = 0;
                UrbanCombat_M2.screenState = 10;
                game.display.setCurrent(game.menuScreen);
                break;
            // Story screen for a new game; if a game can be resumed, this instead sets
            // pendingAction to 2 and shows the game canvas.
            case 20:
                if (!gameStarted) {
                    g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    textLines = new String[]{
                        "Sustained urban combat", "operations have drawn", "your squad into a", "prolonged fight for", "control of the city.", "The enemy is well", "entrenched, hitting", "back with surprise", "raids in highly", "populated areas putting", "non combatants at risk.", "U have been entrusted", "with the duty of retaking", "the city with minimum", "collateral damage."
                    };
                    drawPagedText(g, textLines, 60, 10);
                    g.drawImage(footerImage, game.screenWidth / 2, game.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    pendingAction = 2;
                    game.display.setCurrent(game.gameCanvas);
                }

                return;

            case 21:
                textLines = new String[]{
                    "Joystick/", "Left-Right -Up-Down", "keys: Surveillance", "or locking on target", "Fire/5: To shoot"
                };
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // Five lines at five per page fit one page with no arrows.
                drawPagedText(g, textLines, 100, 5);

                TextPainter.drawStyledText(g, "Instructions", game.screenWidth / 2, 60, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);

                return;
            case 23:
                //top scores
                if (pendingAction == 0) {
                    g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    // Rows start at y 100 and step by 20.
                    int y = 100;
                    TextPainter.drawStyledText(g, "Top Score", game.screenWidth / 2, 60, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);
                    drawOutlinedText(g, "TOP 5", 30, 80, 85, 90, 121, 255, 246, 0);
                    drawOutlinedText(g, "Name", 75, 80, 85, 90, 121, 255, 246, 0);
                    drawOutlinedText(g, "Score", 145, 80, 85, 90, 121, 255, 246, 0);
                    for (int j = 0; j < scoreValues.length - 1; j++) {
                        g.setColor(0x00FFF600);
                        g.drawLine(10, y - 3, game.screenWidth - 10, y - 3);
                        drawOutlinedText(g, "" + (j + 1), 30, y + 1, 85, 90, 121, 255, 246, 0);
                        drawOutlinedText(g, "" + scoreNames[j], 75, y + 1, 85, 90, 121, 255, 246, 0);
                        drawOutlinedText(g, "" + scoreValues[j], 145, y + 1, 85, 90, 121, 255, 246, 0);

                        y += 20;
                    }
                }
                return;
            case 24:
                //global scores
                textLines = new String[]{
                    "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"
                };
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                // Six lines fit one page; the Continue and Back labels match the '*' and '#'
                // handling in keyPressed.
                drawPagedText(g, textLines, 90, 6);
                TextPainter.drawStyledText(g, "Global Scorecard", game.screenWidth / 2, 60, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);
                TextPainter.drawText(g, "Back", game.screenWidth - 25, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                TextPainter.drawText(g, "Continue", 35, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                return;
            case 25:
                textLines = new String[]{
                    "Did you know that", "Pufferfish is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.acmegames.example.", "What are you waiting for?", "Get Hooked!"
                };
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                TextPainter.drawStyledText(g, "About Acme Games", game.screenWidth / 2, 60, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);
                // Nine lines at nine per page fit one page.
                drawPagedText(g, textLines, 80, 9);
                return;
            case 26:
                // Exit: closes the splash and calls destroyApp, then builds a table of labels,
                // messages and settings and passes it with the game to the manager created below,
                // whose showAtEnd is called.
                game.splash.close();
                game.destroyApp(false);
                Hashtable configHashTable = new Hashtable();
                configHashTable.put("appId", "YOUR_VSERV_APP_ID");
                configHashTable.put("cancelLabel", "Quit");
                configHashTable.put("viewMandatoryMessage", "Connection Unavailable. To play the game please connect to Internet.");
                configHashTable.put("fetchDataMessage", "Loading");
                configHashTable.put("adTitle", "Special Offer");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("skipLabel", "Cancel");
                VservManager vservManager = new VservManager(game, configHashTable);
                vservManager.showAtEnd();
                return;

            case 99:
                // Scorecard reached from result screen 9, showing the level and total scores kept
                // by the game canvas; select goes on to the score prompt (13).
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                TextPainter.drawText(g, "Scorecard", game.screenWidth / 2, game.screenHeight / 2 - 25, Graphics.TOP | Graphics.LEFT);
                TextPainter.drawText(g, "level score: " + game.gameCanvas.levelScore, game.screenWidth / 2, game.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                TextPainter.drawText(g, "Total Score: " + game.gameCanvas.totalScore, game.screenWidth / 2, game.screenHeight / 2 + 15, Graphics.TOP | Graphics.LEFT);
                g.drawImage(footerImage, game.screenWidth / 2, game.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
                return;

            case 100:
                // Pause menu, using the same row layout as the mission list.
                g.setColor(0x00000000);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(backgroundImage, game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                i = 0;
                while (i < pauseMenuItems.length) {
                    if (i == pauseIndex) {
                        g.drawImage(selectedButton, game.screenWidth / 2, game.screenHeight / 4 - 6 + i * 31 + 20, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawImage(buttonImage, game.screenWidth / 2, game.screenHeight / 4 - 6 + i * 31 + 20, Graphics.TOP | Graphics.HCENTER);
                    }
                    TextPainter.drawStyledText(g, pauseMenuItems[i], game.screenWidth / 2, (game.screenHeight / 4) + i * 31 + 20, Graphics.TOP | Graphics.LEFT, 0, TextPainter.headingStyle);
                    i++;
                }
                return;
            case 999:
                // Loading strip shown while the game canvas takes over after Continue.
                this.drawLoading(g);
                return;
            case 8888:
                // Splash before the intro: shown for 24 paints, then state 1, and shownCount
                // counts each completed showing.
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(game.splash.image, game.screenWidth / 2, game.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                loadingProgress += 5;
                if (loadingProgress >= 120) {
                    loadingProgress = 0;
                    UrbanCombat_M2.screenState = 1;
                    game.splash.shownCount++;
                }
                break;
            case 88888:
                // Splash before a new game in splash mode 1: same timing, but it leads to the
                // story screen (20) and then falls into default.
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(game.splash.image, game.screenWidth / 2, game.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                loadingProgress += 5;
                if (loadingProgress >= 120) {
                    loadingProgress = 0;
                    UrbanCombat_M2.screenState = 20;
                    game.splash.shownCount++;
                }

            default:
                break;
        }
    }

    //called periodically by the timer task to advance and redraw
    public final void advanceFrame()
    {
        // Counts from 0 to 100 and wraps; repaint only requests a paint, which runs later.
        if (frameCounter < 100) {
            frameCounter++;
        } else {
            frameCounter = 0;
        }

        repaint();
    }

    /**
     * Number keys pass through unchanged and other codes become game actions; the game-action
     * constants are small values that never equal the digit key codes 48 to 57, so the paired
     * cases cannot collide.
     */
    public final void keyPressed(int keyCode)
    {
        // Each pair matches a game action or a number key.
        switch ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) ? keyCode : getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                // Up wraps from the first item to the last: with seven menu items, index 0 becomes
                // 6.
                if (UrbanCombat_M2.screenState == 2) {
                    if (menuIndex <= 0) {
                        menuIndex += menuItems.length - 1;
                    } else {
                        menuIndex--;
                    }
                } else if (UrbanCombat_M2.screenState == 3) {
                    // The mission index wraps to missionCount, the highest allowed index; with
                    // missionCount 1 only indices 0 and 1 are reachable.
                    if (missionIndex <= 0) {
                        missionIndex += missionCount;
                    } else {
                        missionIndex--;
                    }
                } else if (UrbanCombat_M2.screenState == 100) {
                    if (pauseIndex <= 0) {
                        pauseIndex += pauseMenuItems.length - 1;
                    } else {
                        pauseIndex--;
                    }
                }

                // On the paged text screens Up goes back a page; drawPagedText stops it at page 1.
                if (UrbanCombat_M2.screenState == 25 || UrbanCombat_M2.screenState == 21 || UrbanCombat_M2.screenState == 20) {
                    scrollPage--;
                }
                break;
            case DOWN:
            case KEY_NUM8:
                // The menus wrap from the last item back to 0.
                if (!inputLocked) {
                    if (UrbanCombat_M2.screenState == 2) {
                        if (menuIndex >= menuItems.length - 1) {
                            menuIndex = 0;
                        } else {
                            menuIndex++;
                        }
                    } else if (UrbanCombat_M2.screenState == 3) {
                        if (missionIndex >= missionCount) {
                            missionIndex = 0;
                        } else {
                            missionIndex++;
                        }
                    } else if (UrbanCombat_M2.screenState == 100) {
                        if (pauseIndex >= pauseMenuItems.length - 1) {
                            pauseIndex = 0;
                        } else {
                            pauseIndex++;
                        }
                    }
                }
                // Pages forward on the text screens; drawPagedText stops at the last page.
                switch (UrbanCombat_M2.screenState) {
                    case 20:
                    case 21:
                    case 25:
                        scrollPage++;
                        break;
                    default:
                        break;
                }
                break;
            case FIRE:
            case KEY_NUM5:
                if (!inputLocked) {
                    // On these result and prompt screens FIRE does not select: only 10 and 9 move
                    // on, and the other listed states ignore it.
                    if (UrbanCombat_M2.screenState == 10 || UrbanCombat_M2.screenState == 7 || UrbanCombat_M2.screenState == 13 || UrbanCombat_M2.screenState == 11 || UrbanCombat_M2.screenState == 9) {
                        if (UrbanCombat_M2.screenState == 10) {
                            UrbanCombat_M2.screenState = 13;
                            game.display.setCurrent(game.menuScreen);
                        } else if (UrbanCombat_M2.screenState == 9) {
                            UrbanCombat_M2.screenState = 99;
                            game.display.setCurrent(game.menuScreen);
                        }
                    } else {
                        handleSelect();
                    }
                }
                return;
            default:
                // Left soft key or '*'.
                if (keyCode == -21 || keyCode == KEY_STAR || keyCode == 21) { //if current page contains formChoice, show it
                    // On the global scorecard '*' (Continue) switches to state 12 and shows the
                    // global score form in mode 1.
                    if (UrbanCombat_M2.screenState == 24) {
                        UrbanCombat_M2.screenState = 12;
                        game.globalScoreForm.mode = 1;
                        game.display.setCurrent(game.globalScoreForm);
                    } else if (UrbanCombat_M2.screenState == 11) {
                        formShown = true;
                        game.display.setCurrent(game.entryForm);
                    } else if (UrbanCombat_M2.screenState == 13) {
                        formShown = true;
                        game.display.setCurrent(game.scoreForm);
                    }
                    // For other states '*' also acts as select; after 24 the state is already 12,
                    // which handleSelect leaves unchanged apart from resetting scrollPage.
                    if (UrbanCombat_M2.screenState != 10 && UrbanCombat_M2.screenState != 7 && UrbanCombat_M2.screenState != 13 && UrbanCombat_M2.screenState != 11) {
                        handleSelect();
                    }
                }
                // Right soft key or '#'.
                if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22) {
                    // '#' (Back) on the global scorecard returns to the main menu.
                    if (UrbanCombat_M2.screenState == 24) {
                        UrbanCombat_M2.screenState = 2;
                    } else if (UrbanCombat_M2.screenState == 13) {
                        formShown = false;
                        // The current total goes into slot 5; if it is below all five top scores
                        // the player returns to the menu, otherwise the score form opens. With
                        // tops 50, 40, 30, 20 and 10, a total of 5 goes to the menu and 15 opens
                        // the form.
                        scoreValues[5] = game.gameCanvas.totalScore;

                        if (game.gameCanvas.totalScore < scoreValues[0] && game.gameCanvas.totalScore < scoreValues[1] && game.gameCanvas.totalScore < scoreValues[2] && game.gameCanvas.totalScore < scoreValues[3] && game.gameCanvas.totalScore < scoreValues[4]) {
                            UrbanCombat_M2.screenState = 2;
                            game.display.setCurrent(game.menuScreen);
                        } else {
                            game.display.setCurrent(game.scoreForm);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Acts on select for the current state, then resets scrollPage so the next text screen opens
     * on its first page.
     */
    private void handleSelect()
    {
        // Intro, top scores, instructions and about all return to the main menu.
        if (UrbanCombat_M2.screenState == 1 || UrbanCombat_M2.screenState == 23 || UrbanCombat_M2.screenState == 21 || UrbanCombat_M2.screenState == 25) {
            UrbanCombat_M2.screenState = 2;
        } else if (UrbanCombat_M2.screenState == 2 && menuIndex == 2) {
            // Toggles the label and soundState together; the label text decides which way the next
            // toggle goes.
            if (menuItems[2].equals("Sound On")) {
                menuItems[2] = "Sound Off";
                game.soundState = 1;
            } else if (menuItems[2].equals("Sound Off")) {
                menuItems[2] = "Sound On";
                game.soundState = 0;
            }
        } else if (UrbanCombat_M2.screenState == 2) {
            // Play Again starts a fresh game: clears gameStarted and goes to the story, through
            // the splash first in splash mode 1.
            if (menuItems[0].equals("Play Again") && menuIndex == 0) {
                gameStarted = false;
                if (game.splash.mode == 1) {
                    UrbanCombat_M2.screenState = 88888;
                } else {
                    UrbanCombat_M2.screenState = 20;
                }
            } else {
                // Other items map to 20 + menuIndex: 0 story, 1 instructions, 3 top score, 4
                // global scorecard, 5 about, 6 exit (26).
                UrbanCombat_M2.screenState = menuIndex + 20;
                // Start Game resets the total score for a new run.
                if (menuItems[0].equals("Start Game") && menuIndex == 0) {
                    game.gameCanvas.totalScore = 0;
                }
                // Continue replaces the mapped state with the loading state, reloads the game
                // canvas images and hands the timer and display to the game canvas.
                if (menuItems[0].equals("Continue") && menuIndex == 0) {
                    UrbanCombat_M2.screenState = 999; //loading
                    game.gameCanvas.loadImages();
                    pendingAction = 2;
                    game.display.setCurrent(game.gameCanvas);
                }
            }
        } else if (UrbanCombat_M2.screenState == 100) {
            switch (pauseIndex) {
                case 0: //continue game
                    UrbanCombat_M2.screenState = 999; //loading
                    pendingAction = 2;
                    game.display.setCurrent(game.gameCanvas);
                    break;
                case 1: //start new game
                    gameStarted = false;
                    if (game.splash.mode == 1) {
                        UrbanCombat_M2.screenState = 88888;
                    } else {
                        UrbanCombat_M2.screenState = 20;
                    }
                    game.display.setCurrent(game.menuScreen);

                    break;
                case 2: //menu
                    UrbanCombat_M2.screenState = 2;//menu
                    game.display.setCurrent(game.menuScreen);
                    break;
                case 3: //exit
                    UrbanCombat_M2.screenState = 26;
                    break;
                default:
                    break;
            }
        } else if (UrbanCombat_M2.screenState == 20) {
            // Select on the story screen opens mission selection.
            UrbanCombat_M2.screenState = 3;//missions
        } else if (UrbanCombat_M2.screenState == 99) {
            UrbanCombat_M2.screenState = 13;
            game.display.setCurrent(game.menuScreen);
        } else if (UrbanCombat_M2.screenState == 3) {
            //mission selected
            switch (missionIndex) {
                case 0:
                    game.gameCanvas.initLevel1();
                    game.gameCanvas.level = 1;
                    game.gameCanvas.state = 2;
                    break;
                case 1:
                    game.gameCanvas.initLevel2();
                    game.gameCanvas.level = 2;
                    game.gameCanvas.state = 2;
                    break;
                case 2:
                    game.gameCanvas.initLevel3();
                    game.gameCanvas.level = 3;
                    game.gameCanvas.state = 2;
                    break;
                case 3:
                    game.gameCanvas.initLevel4();
                    game.gameCanvas.level = 4;
                    game.gameCanvas.state = 2;
                    break;
            }
            // pendingAction 2 makes the timer refresh the game canvas instead of this screen.
            pendingAction = 2;
            game.display.setCurrent(game.gameCanvas);
        }
        scrollPage = 0;
    }

    /**
     * Draws a white 15-pixel strip along the bottom with LOADING... centered in the loading font,
     * over whatever the current paint has already drawn.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, game.screenHeight - 15, game.screenWidth, 15);
        g.setFont(game.loadingFont);
        g.setColor(0x00000000);
        g.drawString("LOADING...", game.screenWidth / 2, game.screenHeight - 15, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws one page of s from y down, 13 pixels per line, updating pageCount and the shared
     * scrollPage.
     */
    public final void drawPagedText(Graphics g, String[] s, int y, int linesPerPage)
    {
        String line;

        // pageCount is lines divided by linesPerPage, rounded up: 15 lines at 10 per page give 2.
        if (s.length % linesPerPage == 0) {
            pageCount = s.length / linesPerPage;
        } else {
            pageCount = (s.length / linesPerPage) + 1;
        }
        // Clamping here lets keyPressed change scrollPage without bounds checks.
        if (scrollPage < 1) {
            scrollPage = 1;
        }
        if (scrollPage > pageCount) {
            scrollPage = pageCount;
        }

        // Page p covers indices (p - 1) * linesPerPage to p * linesPerPage - 1; page 2 of 15 lines
        // at 10 per page is 10 to 19, cut short after index 14 by the jump below.
        for (int i = (scrollPage * linesPerPage) - linesPerPage; i < scrollPage * linesPerPage; i++) { //loop through lines on current page
            TextPainter.drawText(g, s[i], game.screenWidth / 2, y + (i - ((linesPerPage * scrollPage) - linesPerPage)) * 13, Graphics.TOP | Graphics.LEFT);

            if (i == s.length - 1) { //if last line
                i = 100; //jump out of loop
            }
        }

        // A single page draws no arrows.
        if (scrollPage == 1 && pageCount != 1) {
            TextPainter.drawText(g, "}", game.screenWidth - 18, game.screenHeight - 20, Graphics.TOP | Graphics.LEFT); //if first page and not the only page, show page down
        } else if (scrollPage == pageCount && pageCount != 1) {
            TextPainter.drawText(g, "{", game.screenWidth - 18, game.screenHeight - 25, Graphics.TOP | Graphics.LEFT); //if it is the last page, show page up
        } else if (pageCount > 1) {//intermediate page
            TextPainter.drawText(g, "{", game.screenWidth - 18, game.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
            TextPainter.drawText(g, "}", game.screenWidth - 18, game.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws s four times, offset one pixel left, right, down and up, in the first colour, then
     * once in place in the second, giving text with a one-pixel outline; the top-score table
     * passes 85, 90, 121 for the outline and 255, 246, 0 for the text.
     */
    private static void drawOutlinedText(Graphics g, String s, int x, int y, int r1, int g1, int b1, int r2, int g2, int b2) {
        g.setColor(r1, g1, b1);
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(r2, g2, b2);
        g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    //format: n0@s0/n1*s1~n2^s2(n3)s3!n4#s4%n5&s5[$id], the last character is the highest selectable mission index
    final void parseConfig(String config) {

        // Each field runs from just after one delimiter to the next, located by first occurrence,
        // so a delimiter character inside a name shifts the fields. Example:
        // A@9/B*8~C^7(D)6!E#5%F&4$xy2 gives names A to F, scores 9, 8, 7, 6, 5 and 4, player id xy
        // and missionCount 2.
        try {
            scoreNames[0] = config.substring(0, config.indexOf('@'));
            scoreValues[0] = Integer.parseInt(config.substring(config.indexOf('@') + 1, config.indexOf('/')));

            scoreNames[1] = config.substring(config.indexOf('/') + 1, config.indexOf('*'));
            scoreValues[1] = Integer.parseInt(config.substring(config.indexOf('*') + 1, config.indexOf('~')));

            scoreNames[2] = config.substring(config.indexOf('~') + 1, config.indexOf('^'));
            scoreValues[2] = Integer.parseInt(config.substring(config.indexOf('^') + 1, config.indexOf('(')));

            scoreNames[3] = config.substring(config.indexOf('(') + 1, config.indexOf(')'));
            scoreValues[3] = Integer.parseInt(config.substring(config.indexOf(')') + 1, config.indexOf('!')));

            scoreNames[4] = config.substring(config.indexOf('!') + 1, config.indexOf('#'));
            scoreValues[4] = Integer.parseInt(config.substring(config.indexOf('#') + 1, config.indexOf('%')));
            scoreNames[5] = config.substring(config.indexOf('%') + 1, config.indexOf('&'));
            // Without an id the last score ends one character before the end, leaving that
            // character for missionCount: a string ending F&42 gives score 4 and missionCount 2.
            if (config.indexOf("$") != -1) // if id is in config
            {
                scoreValues[5] = Integer.parseInt(config.substring(config.indexOf('&') + 1, config.indexOf('$')));
            } else {
                scoreValues[5] = Integer.parseInt(config.substring(config.indexOf('&') + 1, config.length() - 1));
            }

        } catch (Exception e) {

            // A malformed field is printed, and the fields after it keep their earlier values.
            e.printStackTrace();
        }

        // Runs even after a parse error. The id stops before the last character, which holds
        // missionCount.
        if (config.indexOf('$') != -1) {
            game.playerId = config.substring(config.indexOf('$') + 1, (config.length() - 1));
        }
        // This parse is outside the try, so a last character that is not a digit throws to the
        // caller.
        missionCount = Integer.parseInt(config.substring(config.length() - 1));
    }
}
