/*
 * Runs a keypad shooting gallery on a MIDP GameCanvas. The key handlers only record a direction or
 * a pending shot, and paint advances everything else each frame: it moves the crosshair, steps six
 * enemy slots through hidden, visible and dying states, tests hits and adds damage. The state
 * field picks what paint shows: battle, score card, story board or the ambassador-killed screen.
 * The initLevel methods copy a level's template arrays into the working per-slot arrays and call
 * resetRound, the switchToLevel methods also swap the level images, and a level 4 win leads
 * through setupEndScreen into the level 5 hostage scene. Images load on showNotify and are dropped
 * by unloadImages, and play leaves to midlet.menuScreen after setting UrbanCombat_M2.screenState.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Apart from key handling, every change of game state happens inside paint, so the game advances
 * one step per paint call and stands still while pausedState is set.
 */
final class BattleCanvas extends GameCanvas {

    // ── Core ──────────────────────────────────────────────────────────────────
    UrbanCombat_M2   midlet;
    /**
     * level runs 1 to 4 for the story missions and is 5 for the hostage scene, which is reached
     * only when a level 4 score card is painted. state is 0 for battle, 1 for the score card, 2
     * for the story board and 3 for the ambassador-killed screen.
     */
    byte  level, state;
    /**
     * Source of every coin flip that shows or hides an enemy slot, and of the patrol choice in the
     * level 5 scene.
     */
    Random random          = new Random();
    /**
     * Copied from the midlet in the constructor; the cursor's centre position, the score card
     * layout and the refresh area are all derived from them.
     */
    int   screenWidth, screenHeight;
    /**
     * imagesLoaded keeps loadImages and unloadImages from running twice in a row. While
     * pausedState is true, paint draws only the banner, so no timer, damage or enemy advances.
     */
    boolean imagesLoaded, pausedState = false;
    /**
     * Both count paint calls and wrap from 1000 back to 0. animTick drives passive damage and is
     * never reset. frameTick drives timeBonus, animation and deaths, and it is zeroed by
     * resetRound, setupEndScreen and the level 5 scene. Since 1000 and 0 are both multiples of 10,
     * each wrap yields two such ticks in a row.
     */
    int   animTick, frameTick;  // timers
    /**
     * damage ends the round at 200 and fills the 100 px health bar at half its value. killTarget
     * is set per level: 35, 40, 45 and 49, then 1 in the final scene. totalScore keeps growing
     * across levels because only endRound adds to it and nothing here clears it.
     */
    int   totalScore, damage, killCount, timeBonus, levelScore, killTarget;

    // ── Images ────────────────────────────────────────────────────────────────
    Image background;
    /**
     * Its width and height form the hit box in intersectsLarge, and paint draws it horizontally
     * centred on cursorX.
     */
    Image scope;      // crosshair
    Image panel;
    Image gun;
    Image door;
    /**
     * enemy0, enemy1, enemy2a/b, enemy3a/b, enemy4a/b/c and enemy5Head/Body are the visible
     * sprites of slots 0 to 5, except that slot 1 uses enemy0 on level 2.
     */
    Image enemy0;
    Image enemy1;
    Image enemy2a;
    Image enemy2b;
    Image enemy3a;
    Image enemy3b;
    /**
     * On level 5, setupEndScreen reloads the four enemy5 fields and enemy3a/enemy3b with scene
     * pictures. In that scene enemy5Head is drawn at the captor head, enemy5Body at the ambassador
     * head, enemy5Dead1 as the ambassador body and enemy5Dead2 after the head shot.
     * enemy3a/enemy3b are the two walking frames.
     */
    Image enemy5Head;
    Image enemy5Body;
    Image enemy4a;
    Image enemy4b;
    Image enemy4c;
    /**
     * fireEnemy1 flashes for slots 0, 1, 4 and 5 and for the captor, and fireEnemy2 flashes for
     * slots 2 and 3. Every flash drawn also adds to damage.
     */
    Image fireEnemy1;     // enemy fire
    Image fireEnemy2;
    Image blood1;
    Image blood2;
    /**
     * The player's muzzle flash, drawn only in the frame a shot is taken.
     */
    Image fire;
    Image enemy0Dead;
    Image enemy1Dead;
    Image enemy2Dead1;
    Image enemy2Dead2;
    Image enemy4Dead1;
    Image enemy4Dead2;
    Image enemy5Dead1;
    Image enemy5Dead2;
    /**
     * Drawn centred under the slot 4 walker, with an offset that matches each walk phase.
     */
    Image shadow;

    // ── Enemy state arrays ────────────────────────────────────────────────────
    int   cursorX;
    /**
     * cursorX/cursorY is the point the hit tests read; resetRound and setupEndScreen centre it on
     * the screen.
     */
    int   cursorY;
    /**
     * 0 means no movement. 2, 4, 6 and 8 follow the keypad digits for up, left, right and down;
     * keyPressed sets them and keyReleased clears them.
     */
    int   direction;
    /**
     * A fire press sets this to 1, and paint clears it right after drawing the recoiled crosshair.
     * A press is therefore seen by the hit tests of one battle frame only, and presses made
     * between two paints merge into one shot.
     */
    int   fireFlag;
    // Enemy states:
    // 0 = hidden, 1 = visible, 2 = dying
    int   enemyState[]          = {0, 0, 0, 0, 0, 0};
    /**
     * Working arrays for six enemy slots, where index i is slot i. enemyX/enemyY hold where a slot
     * stands in phase 0 and where most death sprites are drawn. Each initLevel method replaces
     * these arrays with fresh copies of a template.
     */
    int   enemyX[]              = {0, 0, 0, 0, 0, 0};
    int   enemyY[]              = {0, 0, 0, 0, 0, 0};
    /**
     * Spot a slot jumps to while stepping out to fire: phase 1, or the standing phases that end
     * slot 4's walk.
     */
    int   enemyMoveX[]          = {0, 0, 0, 0, 0, 0};
    int   enemyMoveY[]          = {0, 0, 0, 0, 0, 0};
    /**
     * Where that slot's muzzle flash is drawn while it fires.
     */
    int   fireX[]               = {0, 0, 0, 0, 0, 0};
    int   fireY[]               = {0, 0, 0, 0, 0, 0};
    /**
     * 0 is the hiding pose and 1 the firing pose. Slot 4 is the exception: it walks through phases
     * 0 to 2 (0 to 4 on level 4) and then swaps between two standing phases. The dying code reads
     * the phase to place the corpse where the slot was.
     */
    int   enemyPhase[]          = {0, 0, 0, 0, 0, 0};
    /**
     * Death animation frame of a dying slot: 0 first, then 1 for slots with a second frame. Every
     * kill sets it to 0.
     */
    int   enemyHit[]            = {0, 0, 0, 0, 0, 0};
    /**
     * Counts frames since the slot last changed mode. Coin flips and fire bursts trigger when it
     * reaches a multiple of the slot's period, and most mode changes set it back to 0.
     */
    int   enemyTimer[]          = {0, 0, 0, 0, 0, 0};
    /**
     * Level 1 layouts, copied by initLevel1. Every template has six entries and every initLevel
     * loop runs to enemyStateTemplate.length, so the slot count is fixed at six.
     */
    int   enemyStateTemplate[]  = {0, 0, 0, 0, 0, 0};
    int   enemyXTemplate[]      = {160, 150, 88, 121, 30, 29};
    int   enemyYTemplate[]      = {88, 38, 85, 94, 110, 81};
    int   enemyMoveXTemplate[]  = {160, 150, 88, 115, 68, 29};
    int   enemyMoveYTemplate[]  = {88, 38, 85, 94, 110, 81};
    int   fireXTemplate[]       = {159, 152, 93, 116, 72, 48};
    int   fireYTemplate[]       = {90, 38, 88, 97, 118, 93};
    /**
     * Templates ending in 1 are copied by initLevel2, those ending in 2 by initLevel3 and those
     * ending in 3 by initLevel4.
     */
    int   stateTemplate1[]      = {0, 0, 0, 0, 0, 0};
    int   xTemplate1[]          = {6, 137, 35, 96, 0, 161};
    int   yTemplate1[]          = {78, 86, 105, 110, 150, 117};
    int   moveXTemplate1[]      = {6, 137, 35, 90, 38, 148};
    int   moveYTemplate1[]      = {78, 86, 105, 110, 150, 117};
    int   fireXTemplate1[]      = {5, 136, 40, 91, 43, 141};
    int   fireYTemplate1[]      = {80, 88, 108, 113, 161, 129};
    int   stateTemplate2[]      = {0, 0, 0, 0, 0, 0};
    int   xTemplate2[]          = {37, 141, 0, 112, 0, 161};
    int   yTemplate2[]          = {75, 31, 70, 70, 131, 117};
    int   moveXTemplate2[]      = {37, 141, 0, 106, 38, 148};
    int   moveYTemplate2[]      = {75, 31, 70, 70, 131, 117};
    int   fireXTemplate2[]      = {36, 143, 5, 107, 43, 141};
    int   fireYTemplate2[]      = {77, 31, 73, 73, 142, 129};
    /**
     * Slot 1 starts level 4 in state 3. paint handles only states 0, 1 and 2 for a slot, so this
     * slot is never spawned, drawn or hit for the whole level.
     */
    int   stateTemplate3[]      = {0, 3, 0, 0, 0, 0};
    int   xTemplate3[]          = {42, 0, 17, 52, 0, 161};
    int   yTemplate3[]          = {60, 0, 65, 64, 120, 117};
    int   moveXTemplate3[]      = {42, 0, 17, 46, 90, 148};
    int   moveYTemplate3[]      = {60, 0, 65, 64, 120, 117};
    int   fireXTemplate3[]      = {41, 0, 22, 47, 95, 141};
    int   fireYTemplate3[]      = {62, 0, 68, 67, 131, 129};
    /**
     * Level 5 scene positions. paint moves the captor head and both ambassador parts together
     * during a walk, and only the captor head during a duck-out.
     */
    int   captorHeadX     = 124, captorHeadY     = 86;    // Enemy's head
    int   ambassadorHeadX = 123, ambassadorHeadY = 88;    // Ambassador's head
    int   ambassadorX     = 113, ambassadorY     = 97;    // Ambassador

    // ── Screen variables ──────────────────────────────────────────────────────
    int   scenePhase, ambStep, patrolMode, duckStartX, walkFrame;

    // ── Extra coordinates ─────────────────────────────────────────────────────
    int   pathX[]         = {0};
    int   pathY[]         = {0};
    int   pathXTemplate1[] = {163, 75};
    int   pathYTemplate1[] = {180, 131};
    int   pathXTemplate2[] = {72, 13};
    int   pathYTemplate2[] = {107, 155};
    int   pathXTemplate3[] = {67, 15};
    int   pathYTemplate3[] = {110, 212};

    // ── Hit flags ─────────────────────────────────────────────────────────────
    boolean hitLeft, hitMiddle, hitRight, hitLow1, hitLow2, hitCurrent;

    // ─────────────────────────────────────────────────────────────────────────
    public BattleCanvas(UrbanCombat_M2 midlet) {
        // Passing false leaves key events enabled, so keyPressed and keyReleased receive them.
        super(false);
        this.midlet      = midlet;
        this.screenWidth = midlet.screenWidth;
        this.screenHeight= midlet.screenHeight;
    }

    // ── Level init ────────────────────────────────────────────────────────────
    public final void initLevel2() {
        // Level 2 needs 40 kills. Unlike initLevel1, this leaves state unchanged; keyPressed sets
        // level and state after calling switchToLevel2.
        killTarget   = 40;
        enemyState   = new int[stateTemplate1.length];
        enemyX       = new int[xTemplate1.length];
        enemyY       = new int[yTemplate1.length];
        enemyMoveX   = new int[moveXTemplate1.length];
        enemyMoveY   = new int[moveYTemplate1.length];
        fireX        = new int[fireXTemplate1.length];
        fireY        = new int[fireYTemplate1.length];
        // Phase, hit frame and timer are cleared as well, so no slot carries a half-finished burst
        // or death into the new level. All slots start hidden because this state template is all
        // zeros.
        for (int i=0;i<enemyStateTemplate.length;i++) {
            enemyState[i] = stateTemplate1[i];
            enemyX[i]     = xTemplate1[i];
            enemyY[i]     = yTemplate1[i];
            enemyMoveX[i] = moveXTemplate1[i];
            enemyMoveY[i] = moveYTemplate1[i];
            fireX[i]      = fireXTemplate1[i];
            fireY[i]      = fireYTemplate1[i];
            enemyPhase[i] = 0;
            enemyHit[i]   = 0;
            enemyTimer[i] = 0;
        }
        pathX = new int[pathXTemplate2.length];
        pathY = new int[pathYTemplate2.length];
        for (int i=0;i<pathXTemplate2.length;i++){
            pathX[i] = pathXTemplate2[i];
            pathY[i] = pathYTemplate2[i];
        }
        // Runs last, after the layout is in place, to centre the cursor and zero the round
        // counters and hit flags.
        resetRound();
    }

    /**
     * Loads the position set from initLevel2, then swaps in only the images that differ. Old
     * references are nulled and collected first, so both sets never need memory at the same time.
     */
    private void switchToLevel2() {
        initLevel2();
        background = null; enemy5Head = null; enemy5Body = null;
        enemy5Dead1 = null; enemy5Dead2 = null;
        System.gc();
        try {
            background  = Image.createImage("/bg2.png");
            enemy5Head  = Image.createImage("/en51r.png");
            enemy5Body  = Image.createImage("/en52r.png");
            enemy5Dead1 = Image.createImage("/en5d1.png");
            enemy5Dead2 = Image.createImage("/en5d2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }

    /**
     * Level 3 needs 45 kills and uses the same copy pattern as initLevel2.
     */
    public final void initLevel3() {
        killTarget = 45;
        enemyState = new int[stateTemplate2.length];
        enemyX     = new int[xTemplate2.length];
        enemyY     = new int[yTemplate2.length];
        enemyMoveX = new int[moveXTemplate2.length];
        enemyMoveY = new int[moveYTemplate2.length];
        fireX      = new int[fireXTemplate2.length];
        fireY      = new int[fireYTemplate2.length];
        for (int i=0;i<enemyStateTemplate.length;i++) {
            enemyState[i] = stateTemplate2[i];
            enemyX[i]     = xTemplate2[i];
            enemyY[i]     = yTemplate2[i];
            enemyMoveX[i] = moveXTemplate2[i];
            enemyMoveY[i] = moveYTemplate2[i];
            fireX[i]      = fireXTemplate2[i];
            fireY[i]      = fireYTemplate2[i];
            enemyPhase[i] = 0;
            enemyHit[i]   = 0;
            enemyTimer[i] = 0;
        }

        pathX = new int[pathXTemplate3.length];
        pathY = new int[pathYTemplate3.length];
        for (int i=0;i<pathXTemplate3.length;i++){
            pathX[i] = pathXTemplate3[i];
            pathY[i] = pathYTemplate3[i];
        }
        resetRound();
    }

    /**
     * Same swap as switchToLevel2 but with level 3's background. It calls resetRound again after
     * the images load, which only clears round counters and re-centres the cursor.
     */
    private void switchToLevel3() {
        initLevel3();
        background = null; enemy5Head = null; enemy5Body = null;
        enemy5Dead1 = null; enemy5Dead2 = null;
        System.gc();
        try {
            background  = Image.createImage("/bg3.png");
            enemy5Head  = Image.createImage("/en51r.png");
            enemy5Body  = Image.createImage("/en52r.png");
            enemy5Dead1 = Image.createImage("/en5d1.png");
            enemy5Dead2 = Image.createImage("/en5d2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
        resetRound();
    }

    /**
     * Level 4 needs 49 kills. On this level paint walks slot 4 through five 22 px steps instead of
     * three shorter ones.
     */
    public final void initLevel4() {
        killTarget = 49;
        enemyState = new int[stateTemplate3.length];
        enemyX     = new int[xTemplate3.length];
        enemyY     = new int[yTemplate3.length];
        enemyMoveX = new int[moveXTemplate3.length];
        enemyMoveY = new int[moveYTemplate3.length];
        fireX      = new int[fireXTemplate3.length];
        fireY      = new int[fireYTemplate3.length];
        for (int i=0;i<enemyStateTemplate.length;i++) {
            enemyState[i] = stateTemplate3[i];
            enemyX[i]     = xTemplate3[i];
            enemyY[i]     = yTemplate3[i];
            enemyMoveX[i] = moveXTemplate3[i];
            enemyMoveY[i] = moveYTemplate3[i];
            fireX[i]      = fireXTemplate3[i];
            fireY[i]      = fireYTemplate3[i];
            enemyPhase[i] = 0;
            enemyHit[i]   = 0;
            enemyTimer[i] = 0;
        }
        resetRound();
    }

    /**
     * Swaps in level 4's background the same way as switchToLevel2. The door drawn on level 4 was
     * already loaded by loadImages.
     */
    private void switchToLevel4() {
        initLevel4();
        background = null; enemy5Head = null; enemy5Body = null;
        enemy5Dead1 = null; enemy5Dead2 = null;
        System.gc();
        try {
            background  = Image.createImage("/bg4.png");
            enemy5Head  = Image.createImage("/en51r.png");
            enemy5Body  = Image.createImage("/en52r.png");
            enemy5Dead1 = Image.createImage("/en5d1.png");
            enemy5Dead2 = Image.createImage("/en5d2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }

    /**
     * Prepares the level 5 scene when the level 4 score card is painted. A killTarget of 1 ends
     * the round at the first kill the scene adds after the head shot. damage is not cleared, so
     * the scene starts with level 4's health, while scenePhase and ambStep are zeroed so it opens
     * on the patrol.
     */
    private void setupEndScreen() {
        killTarget = 1;
        patrolMode = 0;
        timeBonus  = 0;
        killCount  = 0;
        fireFlag   = 0;
        frameTick     = 0;
        scenePhase = 0;
        ambStep    = 0;
        patrolMode = 0;
        cursorX    = screenWidth / 2;
        cursorY    = screenHeight / 2;
        // The reused fields are freed before the scene pictures are loaded into them, so only one
        // set is held at a time. All other sprite fields keep their level 4 images.
        enemy5Head = null; enemy5Body = null; enemy5Dead1 = null; enemy5Dead2 = null;
        enemy3a = null; enemy3b = null;
        System.gc();
        try {
            enemy5Head  = Image.createImage("/ehead.png");
            enemy5Body  = Image.createImage("/mhead.png");
            enemy5Dead1 = Image.createImage("/mb.png");
            enemy5Dead2 = Image.createImage("/end.png");
            enemy3a = Image.createImage("/mf1.png");
            enemy3b = Image.createImage("/mf2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }

    /**
     * Clears per-round counters, hit flags and animation steps, and centres the cursor. It leaves
     * level, state, totalScore, levelScore and the enemy arrays alone, so the init methods set
     * those themselves.
     */
    private void resetRound() {
        cursorX   = screenWidth / 2;
        cursorY   = screenHeight / 2;
        direction = 0;
        timeBonus = 0;
        killCount = 0;
        damage    = 0;
        fireFlag  = 0;
        frameTick    = 0;
        // Some kills are gated on other slots' hit flags, so a flag left true here would block the
        // first shots of the new round.
        hitLeft = hitMiddle = hitRight = hitLow1 = hitLow2 = hitCurrent = false;
        patrolMode = 0;
        ambStep    = 0;
        walkFrame = 0;
        frameTick = 0;
    }

    /**
     * Level 1 needs 35 kills. This is the only init method that also sets state 2, so it opens the
     * story board directly.
     */
    final void initLevel1() {
        killTarget = 35;
        enemyState = new int[enemyStateTemplate.length];
        enemyX     = new int[enemyXTemplate.length];
        enemyY     = new int[enemyYTemplate.length];
        enemyMoveX = new int[enemyMoveXTemplate.length];
        enemyMoveY = new int[enemyMoveYTemplate.length];
        fireX      = new int[fireXTemplate.length];
        fireY      = new int[fireYTemplate.length];
        for (int i=0;i<enemyStateTemplate.length;i++) {
            enemyState[i] = enemyStateTemplate[i];
            enemyX[i]     = enemyXTemplate[i];
            enemyY[i]     = enemyYTemplate[i];
            enemyMoveX[i] = enemyMoveXTemplate[i];
            enemyMoveY[i] = enemyMoveYTemplate[i];
            fireX[i]      = fireXTemplate[i];
            fireY[i]      = fireYTemplate[i];
            enemyPhase[i] = 0;
            enemyHit[i]   = 0;
            enemyTimer[i] = 0;
        }
        pathX = new int[pathXTemplate1.length];
        pathY = new int[pathYTemplate1.length];
        for (int i=0;i<pathXTemplate1.length;i++){
            pathX[i] = pathXTemplate1[i];
            pathY[i] = pathYTemplate1[i];
        }
        resetRound();
        state = 2;
    }

    // ─────────────────────────────────────────────────────────────────────────
    public final void loadImages() {
        // The level switch picks the background and the level-dependent sprites, and the shared
        // sprites load after it. Menu images are released first so that both sets are not held in
        // memory together.
        if (!imagesLoaded) {
            midlet.menuScreen.releaseImages();
            try {
                switch (level) {
                    case 1:
                        background  = Image.createImage("/bg1.png");
                        enemy5Head  = Image.createImage("/en51l.png");
                        enemy5Body  = Image.createImage("/en52l.png");
                        enemy5Dead1 = Image.createImage("/en5d1.png");
                        enemy5Dead2 = Image.createImage("/en5d2.png");
                        enemy3a     = Image.createImage("/en31.png");
                        enemy3b     = Image.createImage("/en32.png"); break;
                    case 2:
                        background  = Image.createImage("/bg2.png");
                        enemy5Head  = Image.createImage("/en51r.png");
                        enemy5Body  = Image.createImage("/en52r.png");
                        enemy5Dead1 = Image.createImage("/en5d1.png");
                        enemy5Dead2 = Image.createImage("/en5d2.png");
                        enemy3a     = Image.createImage("/en31.png");
                        enemy3b     = Image.createImage("/en32.png"); break;
                    case 3:
                        background  = Image.createImage("/bg3.png");
                        enemy5Head  = Image.createImage("/en51r.png");
                        enemy5Body  = Image.createImage("/en52r.png");
                        enemy5Dead1 = Image.createImage("/en5d1.png");
                        enemy5Dead2 = Image.createImage("/en5d2.png");
                        enemy3a     = Image.createImage("/en31.png");
                        enemy3b     = Image.createImage("/en32.png"); break;
                    case 4:
                        background  = Image.createImage("/bg4.png");
                        enemy5Head  = Image.createImage("/en51r.png");
                        enemy5Body  = Image.createImage("/en52r.png");
                        enemy5Dead1 = Image.createImage("/en5d1.png");
                        enemy5Dead2 = Image.createImage("/en5d2.png");
                        enemy3a     = Image.createImage("/en31.png");
                        enemy3b     = Image.createImage("/en32.png"); break;
                    // Level 5 loads bg4 and the walk frames into enemy3a/enemy3b; the enemy5
                    // fields get the same files as on levels 2 to 4.
                    case 5:
                        background  = Image.createImage("/bg4.png");
                        enemy5Head  = Image.createImage("/en51r.png");
                        enemy5Body  = Image.createImage("/en52r.png");
                        enemy5Dead1 = Image.createImage("/en5d1.png");
                        enemy5Dead2 = Image.createImage("/en5d2.png");
                        enemy3a     = Image.createImage("/mf1.png");
                        enemy3b     = Image.createImage("/mf2.png"); break;
                }
                scope       = Image.createImage("/zx.png");
                panel       = Image.createImage("/panel.png");
                gun         = Image.createImage("/gun.png");
                enemy0      = Image.createImage("/en01.png");
                enemy1      = Image.createImage("/en11.png");
                enemy2a     = Image.createImage("/en21.png");
                enemy2b     = Image.createImage("/en22.png");
                enemy4a     = Image.createImage("/en41.png");
                enemy4b     = Image.createImage("/en42.png");
                enemy4c     = Image.createImage("/en43.png");
                fireEnemy1  = Image.createImage("/efire1.png");
                fireEnemy2  = Image.createImage("/efire2.png");
                fire        = Image.createImage("/fire.png");
                enemy0Dead  = Image.createImage("/en0d.png");
                enemy1Dead  = Image.createImage("/en1d.png");
                enemy2Dead1 = Image.createImage("/en2d1.png");
                enemy2Dead2 = Image.createImage("/en2d2.png");
                enemy4Dead1 = Image.createImage("/en4d1.png");
                enemy4Dead2 = Image.createImage("/en4d2.png");
                blood1      = Image.createImage("/blood1.png");
                blood2      = Image.createImage("/blood2.png");
                door        = Image.createImage("/door.png");
                shadow      = Image.createImage("/shd2.png");
            } catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
            // This is set even when a load failed, so later calls do not retry the missing images
            // until unloadImages has run.
            imagesLoaded = true;
        }
    }

    /**
     * Drops every image reference and requests garbage collection, then clears imagesLoaded so the
     * next showNotify reloads everything.
     */
    public final void unloadImages() {
        if (imagesLoaded) {
            try {
                scope = panel = gun = null;
                enemy0 = enemy1 = enemy2a = enemy2b = null;
                enemy4a = enemy4b = enemy4c = null;
                fireEnemy1 = fireEnemy2 = fire = null;
                enemy0Dead = enemy1Dead = enemy2Dead1 = enemy2Dead2 = null;
                enemy4Dead1 = enemy4Dead2 = null;
                blood1 = blood2 = door = background = null;
                enemy5Head = enemy5Body = enemy5Dead1 = enemy5Dead2 = null;
                enemy3a = enemy3b = shadow = null;
                System.gc(); imagesLoaded = false;
            } catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
        }
    }

    /**
     * MIDP calls showNotify whenever the canvas is shown, so images load at that point; the
     * imagesLoaded guard makes repeat calls do nothing.
     */
    public final void showNotify() { loadImages(); }

    // ── Collision helpers ─────────────────────────────────────────────────────
    private static boolean intersectsLarge(Image a, Image b, int ax, int ay, int bx, int by) {
        // Treats the crosshair image as a box whose left edge is 5 px left of ax and whose top is
        // ay, and the sprite as a box at (bx, by). Each test pairs one horizontal relation (box
        // straddles the sprite's left edge, lies within it, straddles its right edge, or spans it)
        // with one vertical relation of the same kinds. The first test that matches returns true.
        int t=0;
        int aW=a.getWidth(), aH=a.getHeight(), bW=b.getWidth(), bH=b.getHeight();
        // Example with a 10x10 crosshair at ax 50, ay 40: the box spans x 45 to 55 and y 40 to 50.
        // A 20x40 sprite at (48, 30) spans x 48 to 68 and y 30 to 70, so the box straddles the
        // left edge and lies within vertically, and that pairing's test returns true.
        t=ax-5;
        if(t<=bx&&(t+aW)>=bx&&(t+aW)<=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)<=(by+bH))return true;
        if(t>=bx&&t<=(bx+bW)&&(t+aW)<=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)<=(by+bH))return true;
        if(t>=bx&&t<=(bx+bW)&&(t+aW)>=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)<=(by+bH))return true;
        if(t<=bx&&(t+aW)>=bx&&(t+aW)<=(bx+bW)&&ay>=by&&ay<=(by+bH)&&(ay+aH)>=(by+bH))return true;
        if(t>=bx&&t<=(bx+bW)&&(t+aW)<=(bx+bW)&&ay>=by&&ay<=(by+bH)&&(ay+aH)>=(by+bH))return true;
        if(t>=bx&&t<=(bx+bW)&&(t+aW)>=(bx+bW)&&ay>=by&&ay<=(by+bH)&&(ay+aH)>=(by+bH))return true;
        if(t>=bx&&t<=(bx+bW)&&(t+aW)>=(bx+bW)&&ay>=by&&ay<=(by+bH)&&(ay+aH)<=(by+bH))return true;
        if(t<=bx&&(t+aW)>=bx&&(t+aW)<=(bx+bW)&&ay>=by&&ay<=(by+bH)&&(ay+aH)<=(by+bH))return true;
        // Uses strict comparisons: the box must lie inside the sprite horizontally without
        // touching either edge.
        if(t>bx&&t<(bx+bW)&&(t+aW)<(bx+bW)&&ay>=by&&ay<=(by+bH)&&(ay+aH)<=(by+bH))return true;
        // Spans both ways, which is true when the box is at least as wide and as tall as the
        // sprite and covers it.
        if(t<=bx&&(t+aW)>=bx&&(t+aW)>=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)>=(by+bH))return true;
        if(t<=bx&&(t+aW)>=bx&&(t+aW)<=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)>=(by+bH))return true;
        if(t<=bx&&(t+aW)>=bx&&(t+aW)>=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)<=(by+bH))return true;
        if(t<=bx&&(t+aW)>=bx&&(t+aW)<=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)>=(by+bH))return true;
        if(t>=bx&&t<=(bx+bW)&&(t+aW)>=(bx+bW)&&ay<=by&&(ay+aH)>=by&&(ay+aH)>=(by+bH))return true;
        return false;
    }

    // Tests a one-pixel point just below the crosshair centre
    private static boolean intersectsSmall(Image a, Image b, int ax, int ay, int bx, int by) {
        // Uses the same test table as intersectsLarge, but with a 1x1 box at (ax - 1, ay + 6), so
        // the crosshair's own size plays no part. Example: a cursor at (80, 60) gives the point
        // (79, 66), which lies inside a 20x30 sprite at (70, 50), so the inside-both-ways test
        // returns true.
        int aW=a.getWidth(), aH=a.getHeight(), bW=b.getWidth(), bH=b.getHeight();
        int px=ax-1, py=ay+6;
        if(px<=bx&&(px+1)>=bx&&(px+1)<=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)<=(by+bH))return true;
        if(px>=bx&&px<=(bx+bW)&&(px+1)<=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)<=(by+bH))return true;
        if(px>=bx&&px<=(bx+bW)&&(px+1)>=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)<=(by+bH))return true;
        if(px<=bx&&(px+1)>=bx&&(px+1)<=(bx+bW)&&py>=by&&py<=(by+bH)&&(py+1)>=(by+bH))return true;
        if(px>=bx&&px<=(bx+bW)&&(px+1)<=(bx+bW)&&py>=by&&py<=(by+bH)&&(py+1)>=(by+bH))return true;
        if(px>=bx&&px<=(bx+bW)&&(px+1)>=(bx+bW)&&py>=by&&py<=(by+bH)&&(py+1)>=(by+bH))return true;
        if(px>=bx&&px<=(bx+bW)&&(px+1)>=(bx+bW)&&py>=by&&py<=(by+bH)&&(py+1)<=(by+bH))return true;
        if(px<=bx&&(px+1)>=bx&&(px+1)<=(bx+bW)&&py>=by&&py<=(by+bH)&&(py+1)<=(by+bH))return true;
        if(px>bx&&px<(bx+bW)&&(px+1)<(bx+bW)&&py>=by&&py<=(by+bH)&&(py+1)<=(by+bH))return true;
        if(px<=bx&&(px+1)>=bx&&(px+1)>=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)>=(by+bH))return true;
        if(px<=bx&&(px+1)>=bx&&(px+1)<=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)>=(by+bH))return true;
        if(px<=bx&&(px+1)>=bx&&(px+1)>=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)<=(by+bH))return true;
        if(px<=bx&&(px+1)>=bx&&(px+1)<=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)>=(by+bH))return true;
        if(px>=bx&&px<=(bx+bW)&&(px+1)>=(bx+bW)&&py<=by&&(py+1)>=by&&(py+1)>=(by+bH))return true;
        return false;
    }

    // ── Paint ─────────────────────────────────────────────────────────────────
    public final void paint(Graphics g) {
        // Each unpaused call repaints the whole frame: a black fill first, then the content for
        // the current state.
        if (!pausedState) {
            // animTick wraps from 1000 to 0 and keeps running in every state except paused. Every
            // 10 ticks in battle it adds 1 to damage.
            animTick = (animTick < 1000) ? animTick + 1 : 0;
            // Passive damage of 1 point per 10 battle frames, so with no enemy fire the 200 limit
            // arrives about 2000 frames after damage was last zeroed.
            if (state == 0 && animTick % 10 == 0) damage++;
            // Clears a fixed 250x250 area before the state paints over it.
            g.setColor(0x000000); g.fillRect(0,0,250,250);

            switch (state) {
                case 0: { // Battle
                    frameTick = (frameTick < 1000) ? frameTick + 1 : 0;
                    // timeBonus grows with time spent in the round: 600 battle frames add 60.
                    if (frameTick % 10 == 0) timeBonus++;
                    // The background is centred horizontally with its top at y 21.
                    g.drawImage(background, screenWidth/2, 21, Graphics.HCENTER|Graphics.TOP);

                    // Moving cursor
                    switch (direction) {
                        // Bounds are tested before the move, so at 4 px per step the cursor can
                        // pass a bound by up to 3 px; an up step from y 25 lands on 21. At 1 px
                        // per step, level 5 stops exactly at the bound.
                        case 2:
                            if (cursorY > 24) switch (level) {
                                case 1: case 2: case 3: case 4: cursorY -= 4; break;
                                case 5: cursorY -= 1; break;
                            }
                            break;
                        case 8:
                            if (cursorY < 152) switch (level) {
                                case 1: case 2: case 3: case 4: cursorY += 4; break;
                                case 5: cursorY += 1; break;
                            }
                            break;
                        case 4:
                            if (cursorX > 8) switch (level) {
                                case 1: case 2: case 3: case 4: cursorX -= 4; break;
                                case 5: cursorX -= 1; break;
                            }
                            break;
                        case 6:
                            // From x 163 a right step reaches 167; once x is 164 or more the check
                            // stops further moves.
                            if (cursorX < 164) switch (level) {
                                case 1: case 2: case 3: case 4: cursorX += 4; break;
                                case 5: cursorX += 1; break;
                            }
                            break;
                    }

                    // Enemies
                    switch (level) {
                        // Levels 1 to 4 share one six-slot state machine, and level 4 adds only
                        // the door, drawn before the slots.
                        case 1: case 2: case 3: case 4:
                                // Hidden slots count frames and flip a coin at their own period:
                                // 11, 10, 13, 15, 18 and 12 frames for slots 0 to 5. nextInt()%2
                                // is -1, 0 or 1, so Math.abs gives 0 or 1. A 1 shows the slot in
                                // phase 0 with its timer reset; a 0 keeps it hidden and lets the
                                // timer run on, so slot 2 flips at 13, 26, 39 and so on.
                                if(level==4)g.drawImage(door,101,52,20);for(int i=0;i<enemyState.length;i++){if(enemyState[i]==0){switch(i){case 0:enemyTimer[0]++;if(enemyTimer[0]%11==0){enemyState[0]=Math.abs(random.nextInt()%2);if(enemyState[0]==1){enemyPhase[0]=0;enemyTimer[0]=0;}} break;case 1:enemyTimer[1]++;if(enemyTimer[1]%10==0){enemyState[1]=Math.abs(random.nextInt()%2);if(enemyState[1]==1){enemyPhase[1]=0;enemyTimer[1]=0;}} break;case 2:enemyTimer[2]++;if(enemyTimer[2]%13==0){enemyState[2]=Math.abs(random.nextInt()%2);if(enemyState[2]==1){enemyPhase[2]=0;enemyTimer[2]=0;}} break;case 3:enemyTimer[3]++;if(enemyTimer[3]%15==0){enemyState[3]=Math.abs(random.nextInt()%2);if(enemyState[3]==1){enemyPhase[3]=0;enemyTimer[3]=0;}} break;case 4:enemyTimer[4]++;if(enemyTimer[4]%18==0){enemyState[4]=Math.abs(random.nextInt()%2);if(enemyState[4]==1){enemyPhase[4]=0;enemyTimer[4]=0;}} break;case 5:enemyTimer[5]++;if(enemyTimer[5]%12==0){enemyState[5]=Math.abs(random.nextInt()%2);if(enemyState[5]==1){enemyPhase[5]=0;enemyTimer[5]=0;}} break;}}
                                else if(enemyState[i]==1){
                                    // Visible slots draw their sprite, test the crosshair against
                                    // it at its current spot, and die when a shot hits. Each kill
                                    // gate reads the flag of a later slot, so it sees that slot's
                                    // result from the previous frame, or an older one if that slot
                                    // is hidden or dying.
                                    switch(i){
                                        case 0:enemyTimer[0]++;switch(enemyPhase[0]){
                                            // Slot 0 dies only if hitMiddle (slot 2) and hitRight
                                            // (slot 3) are both false. Every 30 frames it flips a
                                            // coin: 1 steps it out to fire, 0 hides it, and both
                                            // outcomes reset the timer.
                                            case 0:g.drawImage(enemy0,enemyX[0],enemyY[0],20);hitCurrent=intersectsLarge(scope,enemy0,cursorX,cursorY,enemyX[0],enemyY[0]);if(fireFlag==1){if(hitCurrent){if(!hitMiddle&&!hitRight){enemyState[0]=2;enemyHit[0]=0;hitCurrent=false;killCount++;}}}if(enemyTimer[0]%30==0){enemyState[0]=Math.abs(random.nextInt()%2);if(enemyState[0]==1)enemyPhase[0]=1;enemyTimer[0]=0;}break;
                                            // In the firing pose, a flash and 1 damage come every
                                            // 2nd frame and the slot returns to phase 0 at 10.
                                            // Each burst therefore flashes at 2, 4, 6, 8 and 10,
                                            // for 5 damage.
                                            case 1:g.drawImage(enemy0,enemyMoveX[0],enemyMoveY[0],20);hitCurrent=intersectsLarge(scope,enemy0,cursorX,cursorY,enemyMoveX[0],enemyMoveY[0]);if(fireFlag==1){if(hitCurrent){if(!hitMiddle&&!hitRight){enemyState[0]=2;enemyHit[0]=0;hitCurrent=false;killCount++;}}}if(enemyTimer[0]%2==0){g.drawImage(fireEnemy1,fireX[0],fireY[0],20);damage++;}if(enemyTimer[0]%10==0){enemyPhase[0]=0;enemyTimer[0]=0;}break;
                                        }break;
                                        // Slot 1 has no kill gate and flips every 25 frames. Its
                                        // sprite is enemy1 on levels 1 and 3 and enemy0 on level
                                        // 2.
                                        case 1:enemyTimer[1]++;switch(enemyPhase[1]){
                                            case 0:switch(level){
                                                case 1:case 3:g.drawImage(enemy1,enemyX[1],enemyY[1],20);hitLeft=intersectsLarge(scope,enemy1,cursorX,cursorY,enemyX[1],enemyY[1]);if(fireFlag==1){if(hitLeft){enemyState[1]=2;enemyHit[1]=0;hitLeft=false;killCount++;}}if(enemyTimer[1]%25==0){enemyState[1]=Math.abs(random.nextInt()%2);if(enemyState[1]==1)enemyPhase[1]=1;enemyTimer[1]=0;}break;
                                                case 2:g.drawImage(enemy0,enemyX[1],enemyY[1],20);hitLeft=intersectsLarge(scope,enemy0,cursorX,cursorY,enemyX[1],enemyY[1]);if(fireFlag==1){if(hitLeft){enemyState[1]=2;enemyHit[1]=0;hitLeft=false;killCount++;}}if(enemyTimer[1]%25==0){enemyState[1]=Math.abs(random.nextInt()%2);if(enemyState[1]==1)enemyPhase[1]=1;enemyTimer[1]=0;}break;
                                            }break;
                                            case 1:switch(level){
                                                case 1:case 3:g.drawImage(enemy1,enemyMoveX[1],enemyMoveY[1],20);hitLeft=intersectsLarge(scope,enemy1,cursorX,cursorY,enemyMoveX[1],enemyMoveY[1]);if(fireFlag==1){if(hitLeft){enemyState[1]=2;enemyHit[1]=0;hitLeft=false;killCount++;}}if(enemyTimer[1]%2==0){g.drawImage(fireEnemy1,fireX[1],fireY[1],20);damage++;}if(enemyTimer[1]%10==0){enemyPhase[1]=0;enemyTimer[1]=0;}break;
                                                case 2:g.drawImage(enemy0,enemyMoveX[1],enemyMoveY[1],20);hitLeft=intersectsLarge(scope,enemy0,cursorX,cursorY,enemyMoveX[1],enemyMoveY[1]);if(fireFlag==1){if(hitLeft){enemyState[1]=2;enemyHit[1]=0;hitLeft=false;killCount++;}}if(enemyTimer[1]%2==0){g.drawImage(fireEnemy1,fireX[1],fireY[1],20);damage++;}if(enemyTimer[1]%10==0){enemyPhase[1]=0;enemyTimer[1]=0;}break;
                                            }break;
                                        }break;
                                        case 2:enemyTimer[2]++;switch(enemyPhase[2]){
                                            // Slot 2 dies only while hitLow1 (slot 4) is false,
                                            // and it flips every 35 frames.
                                            case 0:g.drawImage(enemy2a,enemyX[2],enemyY[2],20);hitMiddle=intersectsLarge(scope,enemy2a,cursorX,cursorY,enemyX[2],enemyY[2]);if(fireFlag==1){if(hitMiddle){if(!hitLow1){enemyState[2]=2;enemyHit[2]=0;hitMiddle=false;killCount++;}}}if(enemyTimer[2]%35==0){enemyState[2]=Math.abs(random.nextInt()%2);if(enemyState[2]==1)enemyPhase[2]=1;enemyTimer[2]=0;}break;
                                            // Bursts flash every 4th frame and end at 14, so
                                            // flashes at 4, 8 and 12 deal 3 damage.
                                            case 1:g.drawImage(enemy2b,enemyMoveX[2],enemyMoveY[2],20);hitMiddle=intersectsLarge(scope,enemy2b,cursorX,cursorY,enemyMoveX[2],enemyMoveY[2]);if(fireFlag==1){if(hitMiddle){if(!hitLow1){enemyState[2]=2;enemyHit[2]=0;hitMiddle=false;killCount++;}}}if(enemyTimer[2]%4==0){g.drawImage(fireEnemy2,fireX[2],fireY[2],20);damage++;}if(enemyTimer[2]%14==0){enemyPhase[2]=0;enemyTimer[2]=0;}break;
                                        }break;
                                        case 3:enemyTimer[3]++;switch(enemyPhase[3]){
                                            // Slot 3 has no kill gate and flips every 32 frames;
                                            // its burst matches slot 2's.
                                            case 0:g.drawImage(enemy3a,enemyX[3],enemyY[3],20);hitRight=intersectsLarge(scope,enemy3a,cursorX,cursorY,enemyX[3],enemyY[3]);if(fireFlag==1){if(hitRight){enemyState[3]=2;enemyHit[3]=0;hitRight=false;killCount++;}}if(enemyTimer[3]%32==0){enemyState[3]=Math.abs(random.nextInt()%2);if(enemyState[3]==1)enemyPhase[3]=1;enemyTimer[3]=0;}break;
                                            case 1:g.drawImage(enemy3b,enemyMoveX[3],enemyMoveY[3],20);hitRight=intersectsLarge(scope,enemy3b,cursorX,cursorY,enemyMoveX[3],enemyMoveY[3]);if(fireFlag==1){if(hitRight){enemyState[3]=2;enemyHit[3]=0;hitRight=false;killCount++;}}if(enemyTimer[3]%4==0){g.drawImage(fireEnemy2,fireX[3],fireY[3],20);damage++;}if(enemyTimer[3]%14==0){enemyPhase[3]=0;enemyTimer[3]=0;}break;
                                        }break;
                                        // Slot 4 never hides by coin flip. It walks in, advancing
                                        // one phase on each frame where frameTick is a multiple of
                                        // 3 until it reaches phase 3, and then stays until shot.
                                        // On level 1 its x goes 30, 45, 55 and then the move spot
                                        // 68.
                                        case 4:enemyTimer[4]++;if(level<4){if(frameTick%3==0&&enemyPhase[4]<3)enemyPhase[4]++;switch(enemyPhase[4]){
                                            // Every slot 4 kill is gated on hitLow2 (slot 5) being
                                            // false.
                                            case 0:g.drawImage(shadow,enemyX[4]+16+3,enemyY[4]+48+3,3);g.drawImage(enemy4a,enemyX[4],enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4a,cursorX,cursorY,enemyX[4],enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 1:g.drawImage(shadow,enemyX[4]+13+3,enemyY[4]+48+3,3);g.drawImage(enemy4b,enemyX[4]+15,enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4b,cursorX,cursorY,enemyX[4]+15,enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 2:g.drawImage(shadow,enemyX[4]+19+25,enemyY[4]+48+3,3);g.drawImage(enemy4a,enemyX[4]+25,enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4a,cursorX,cursorY,enemyX[4]+25,enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            // Walk steps do not reset the timer, so the first
                                            // switch to firing waits for the next multiple of 10
                                            // of the count since the slot appeared. Setting state
                                            // 1 keeps the slot visible.
                                            case 3:g.drawImage(shadow,enemyMoveX[4]+10+3,enemyMoveY[4]+48+3,3);g.drawImage(enemy4c,enemyMoveX[4],enemyMoveY[4],20);hitLow1=intersectsLarge(scope,enemy4c,cursorX,cursorY,enemyMoveX[4],enemyMoveY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}if(enemyTimer[4]%10==0){enemyState[4]=1;if(enemyState[4]==1)enemyPhase[4]=4;enemyTimer[4]=0;}break;
                                            // Fires every 3rd frame and returns to phase 3 at 12,
                                            // so flashes at 3, 6, 9 and 12 deal 4 damage per
                                            // burst.
                                            case 4:g.drawImage(shadow,enemyMoveX[4]+10+3,enemyMoveY[4]+48+3,3);g.drawImage(enemy4c,enemyMoveX[4],enemyMoveY[4],20);hitLow1=intersectsLarge(scope,enemy4c,cursorX,cursorY,enemyMoveX[4],enemyMoveY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}if(enemyTimer[4]%3==0){g.drawImage(fireEnemy1,fireX[4],fireY[4],20);damage++;}if(enemyTimer[4]%12==0){enemyPhase[4]=3;enemyTimer[4]=0;}break;
                                        }}else{if(frameTick%3==0&&enemyPhase[4]<5)enemyPhase[4]++;switch(enemyPhase[4]){
                                            // The level 4 walk takes five steps 22 px apart before
                                            // standing at the move spot. From base x 0 it passes
                                            // 0, 22, 44, 66 and 88, then stands at 90. Phases 5
                                            // and 6 mirror phases 3 and 4 of the short walk.
                                            case 0:g.drawImage(shadow,enemyX[4]+16+3,enemyY[4]+48+3,3);g.drawImage(enemy4a,enemyX[4],enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4a,cursorX,cursorY,enemyX[4],enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 1:g.drawImage(shadow,enemyX[4]+16+22,enemyY[4]+48+3,3);g.drawImage(enemy4b,enemyX[4]+22,enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4b,cursorX,cursorY,enemyX[4]+22,enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 2:g.drawImage(shadow,enemyX[4]+19+44,enemyY[4]+48+3,3);g.drawImage(enemy4a,enemyX[4]+44,enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4a,cursorX,cursorY,enemyX[4]+44,enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 3:g.drawImage(shadow,enemyX[4]+16+66,enemyY[4]+48+3,3);g.drawImage(enemy4b,enemyX[4]+66,enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4b,cursorX,cursorY,enemyX[4]+66,enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 4:g.drawImage(shadow,enemyX[4]+88+19,enemyY[4]+48+3,3);g.drawImage(enemy4a,enemyX[4]+88,enemyY[4],20);hitLow1=intersectsLarge(scope,enemy4a,cursorX,cursorY,enemyX[4]+88,enemyY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}break;
                                            case 5:g.drawImage(shadow,enemyMoveX[4]+10+3,enemyMoveY[4]+48+3,3);g.drawImage(enemy4c,enemyMoveX[4],enemyMoveY[4],20);hitLow1=intersectsLarge(scope,enemy4c,cursorX,cursorY,enemyMoveX[4],enemyMoveY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}if(enemyTimer[4]%10==0){enemyState[4]=1;if(enemyState[4]==1)enemyPhase[4]=6;enemyTimer[4]=0;}break;
                                            case 6:g.drawImage(shadow,enemyMoveX[4]+10+3,enemyMoveY[4]+48+3,3);g.drawImage(enemy4c,enemyMoveX[4],enemyMoveY[4],20);hitLow1=intersectsLarge(scope,enemy4c,cursorX,cursorY,enemyMoveX[4],enemyMoveY[4]);if(fireFlag==1){if(hitLow1){if(!hitLow2){enemyState[4]=2;enemyHit[4]=0;hitLow1=false;killCount++;}}}if(enemyTimer[4]%3==0){g.drawImage(fireEnemy1,fireX[4],fireY[4],20);damage++;}if(enemyTimer[4]%12==0){enemyPhase[4]=5;enemyTimer[4]=0;}break;
                                        }}break;
                                        // Slot 5 shows enemy5Head at its base spot and enemy5Body
                                        // at the move spot. It has no kill gate, flips every 25
                                        // frames, and bursts like slot 2.
                                        case 5:enemyTimer[5]++;switch(enemyPhase[5]){
                                            case 0:g.drawImage(enemy5Head,enemyX[5],enemyY[5],20);hitLow2=intersectsLarge(scope,enemy5Head,cursorX,cursorY,enemyX[5],enemyY[5]);if(fireFlag==1){if(hitLow2){enemyState[5]=2;enemyHit[5]=0;hitLow2=false;killCount++;}}if(enemyTimer[5]%25==0){enemyState[5]=Math.abs(random.nextInt()%2);if(enemyState[5]==1)enemyPhase[5]=1;enemyTimer[5]=0;}break;
                                            case 1:g.drawImage(enemy5Body,enemyMoveX[5],enemyMoveY[5],20);hitLow2=intersectsLarge(scope,enemy5Body,cursorX,cursorY,enemyMoveX[5],enemyMoveY[5]);if(fireFlag==1){if(hitLow2){enemyState[5]=2;enemyHit[5]=0;hitLow2=false;killCount++;}}if(enemyTimer[5]%4==0){g.drawImage(fireEnemy1,fireX[5],fireY[5],20);damage++;}if(enemyTimer[5]%14==0){enemyPhase[5]=0;enemyTimer[5]=0;}break;
                                        }break;
                                    }
                                }
                                else if(enemyState[i]==2){
                                    // A dying slot replays one or two frames where it fell. On the
                                    // first frame where frameTick is a multiple of 5 it goes
                                    // hidden, with phase and timer zeroed, so the length of a
                                    // death varies. Slot 0 killed at frameTick 23 shows its body
                                    // in frames 24 and 25 and is hidden from frame 26.
                                    switch(i){
                                        case 0:switch(enemyHit[0]){case 0:g.drawImage(enemy0Dead,enemyX[0]-4,enemyY[0]+2,20);g.drawImage(blood1,enemyX[0]-4+6,enemyY[0]-5,20);if(frameTick%5==0){enemyState[0]=0;enemyPhase[0]=0;enemyTimer[0]=0;}break;}break;
                                        case 1:switch(enemyHit[1]){case 0:switch(level){
                                            case 1:case 3:g.drawImage(enemy1Dead,enemyX[1],enemyY[1],20);g.drawImage(blood2,enemyX[1]+5,enemyY[1]-2,20);if(frameTick%5==0){enemyState[1]=0;enemyPhase[1]=0;enemyTimer[1]=0;}break;
                                            case 2:g.drawImage(enemy0Dead,enemyX[1]-4,enemyY[1]+2,20);g.drawImage(blood2,enemyX[1]-4+6,enemyY[1]-5,20);if(frameTick%5==0){enemyState[1]=0;enemyPhase[1]=0;enemyTimer[1]=0;}break;
                                        }break;}break;
                                        // In two-frame deaths the first frame holds until
                                        // frameTick is a multiple of 3 and the second until a
                                        // multiple of 5. Slot 2 killed at frameTick 7 shows frame
                                        // 0 at 8 and 9, frame 1 at 10, and is hidden from 11.
                                        case 2:switch(enemyHit[2]){case 0:case 3:g.drawImage(enemy2Dead1,enemyX[2],enemyY[2]+10,20);g.drawImage(blood2,enemyX[2]+5,enemyY[2]+10,20);if(frameTick%3==0)enemyHit[2]=1;break;case 1:g.drawImage(enemy2Dead2,enemyX[2],enemyY[2]+26,20);if(frameTick%5==0){enemyState[2]=0;enemyPhase[2]=0;enemyTimer[2]=0;}break;}break;
                                        case 3:switch(enemyHit[3]){case 0:g.drawImage(enemy2Dead1,enemyX[3]-11,enemyY[3]+10,20);g.drawImage(blood2,enemyX[3]+5-11,enemyY[3]+10,20);if(frameTick%3==0)enemyHit[3]=1;break;case 1:g.drawImage(enemy2Dead2,enemyX[3]-10,enemyY[3]+26,20);if(frameTick%5==0){enemyState[3]=0;enemyPhase[3]=0;enemyTimer[3]=0;}break;}break;
                                        // Slot 4's corpse uses the phase the slot died in, which
                                        // the dying code never changes, with the same x offsets as
                                        // the walk.
                                        case 4:switch(enemyHit[4]){
                                            case 0:
                                                if(level<4){switch(enemyPhase[4]){
                                                    case 0:g.drawImage(enemy4Dead1,enemyX[4],enemyY[4]+8,20);g.drawImage(blood1,enemyX[4]+6,enemyY[4]+8,20);break;
                                                    case 1:g.drawImage(enemy4Dead1,enemyX[4]+15,enemyY[4],20);g.drawImage(blood1,enemyX[4]+15+6,enemyY[4],20);break;
                                                    case 2:g.drawImage(enemy4Dead1,enemyX[4]+25,enemyY[4]+8,20);g.drawImage(blood1,enemyX[4]+25+6,enemyY[4]+8,20);break;
                                                    case 3:case 4:g.drawImage(enemy4Dead1,enemyMoveX[4],enemyMoveY[4],20);g.drawImage(blood1,enemyMoveX[4]+6,enemyMoveY[4],20);break;
                                                }}else{switch(enemyPhase[4]){
                                                    case 0:g.drawImage(enemy4Dead1,enemyX[4],enemyY[4]+8,20);g.drawImage(blood1,enemyX[4]+6,enemyY[4]+8,20);break;
                                                    case 1:g.drawImage(enemy4Dead1,enemyX[4]+22,enemyY[4],20);g.drawImage(blood1,enemyX[4]+22+6,enemyY[4],20);break;
                                                    case 2:g.drawImage(enemy4Dead1,enemyX[4]+44,enemyY[4]+8,20);g.drawImage(blood1,enemyX[4]+44+6,enemyY[4]+8,20);break;
                                                    case 3:g.drawImage(enemy4Dead1,enemyX[4]+66,enemyY[4]+8,20);g.drawImage(blood1,enemyX[4]+66+6,enemyY[4]+8,20);break;
                                                    case 4:g.drawImage(enemy4Dead1,enemyX[4]+88,enemyY[4]+8,20);g.drawImage(blood1,enemyX[4]+88+6,enemyY[4]+8,20);break;
                                                    case 5:case 6:g.drawImage(enemy4Dead1,enemyMoveX[4],enemyMoveY[4],20);g.drawImage(blood1,enemyMoveX[4]+6,enemyMoveY[4],20);break;
                                                }}
                                                // The second frame starts on a multiple of 3 frames;
                                                // the hide test further down waits for a multiple of
                                                // 5.
                                                if(frameTick%3==0)enemyHit[4]=1;break;
                                            case 1:
                                                if(level<4){switch(enemyPhase[4]){
                                                    case 0:g.drawImage(enemy4Dead2,enemyX[4],enemyY[4]+8+16,20);break;
                                                    case 1:g.drawImage(enemy4Dead2,enemyX[4]+15,enemyY[4]+16,20);break;
                                                    case 2:g.drawImage(enemy4Dead2,enemyX[4]+25,enemyY[4]+8+16,20);break;
                                                    case 3:case 4:g.drawImage(enemy4Dead2,enemyMoveX[4],enemyMoveY[4]+16,20);break;
                                                }}else{switch(enemyPhase[4]){
                                                    case 0:g.drawImage(enemy4Dead2,enemyX[4],enemyY[4]+8+16,20);break;
                                                    case 1:g.drawImage(enemy4Dead2,enemyX[4]+22,enemyY[4]+16,20);break;
                                                    case 2:g.drawImage(enemy4Dead2,enemyX[4]+44,enemyY[4]+8+16,20);break;
                                                    case 3:g.drawImage(enemy4Dead2,enemyX[4]+66,enemyY[4]+8+16,20);break;
                                                    case 4:g.drawImage(enemy4Dead2,enemyX[4]+88,enemyY[4]+8+16,20);break;
                                                    case 5:case 6:g.drawImage(enemy4Dead2,enemyMoveX[4],enemyMoveY[4]+16,20);break;
                                                }}
                                                if(frameTick%5==0){enemyState[4]=0;enemyPhase[4]=0;enemyTimer[4]=0;}break;
                                        }break;
                                        // Slot 5 falls from its base spot whichever pose it was
                                        // shot in, since only enemyX/enemyY are used here.
                                        case 5:switch(enemyHit[5]){case 0:g.drawImage(enemy5Dead1,enemyX[5],enemyY[5]+22,20);g.drawImage(blood2,enemyX[5]+8,enemyY[5]+22+3,20);if(frameTick%3==0)enemyHit[5]=1;break;case 1:g.drawImage(enemy5Dead2,enemyX[5],enemyY[5]+53,20);if(frameTick%5==0){enemyState[5]=0;enemyPhase[5]=0;enemyTimer[5]=0;}break;}break;
                                    }
                                }
                            }break;
                        // Final scene on level 5. scenePhase 0 is the hostage standoff; scenePhase
                        // 1 is the end after the head is hit.
                        case 5:switch(scenePhase){
                            // In the hostage scene, ambStep 0 is the patrol, 1 the captor head
                            // sliding out, 2 the pause while it fires, and 3 the slide back.
                            case 0:{
                                switch(ambStep){
                                    case 0:
                                        switch(patrolMode){
                                            // Stays idle until frameTick is a multiple of 20, then
                                            // picks a patrolMode from 1 to 5. Mode 1 starts a
                                            // duck-out at once, modes 2 and 4 walk right, and
                                            // modes 3 and 5 walk left.
                                            case 0:if(frameTick%20==0)patrolMode=1+Math.abs(random.nextInt()%5);g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);break;
                                            // duckStartX is saved here as the point the slide is
                                            // measured from.
                                            case 1:duckStartX=captorHeadX;ambStep=1;g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);break;
                                            case 2:case 4:
                                                // Moves 2 px every 8 frames and carries both heads
                                                // with it. The walk turns around at ambassadorX 125
                                                // on the right and at 10 on the left. The sprite
                                                // flips between two frames every 4 frames.
                                                if(ambassadorX<125){if(frameTick%4==0){walkFrame=(walkFrame<1)?walkFrame+1:0;}switch(walkFrame){case 0:g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);break;case 1:g.drawImage(enemy3b,ambassadorX+15,ambassadorY+28,17);break;}if(frameTick%8==0){ambassadorX+=2;captorHeadX+=2;ambassadorHeadX+=2;}}else patrolMode=3;
                                                // Whenever frameTick reaches a multiple of 40, a
                                                // duck-out cuts the walk short. ambStep 1 then sets
                                                // patrolMode back to 0, so a fresh patrol is picked
                                                // afterwards.
                                                if(frameTick%40==0){duckStartX=captorHeadX;ambStep=1;}
                                                break;
                                            case 3:case 5:
                                                if(ambassadorX>10){if(frameTick%4==0){walkFrame=(walkFrame<1)?walkFrame+1:0;}switch(walkFrame){case 0:g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);break;case 1:g.drawImage(enemy3b,ambassadorX+15,ambassadorY+28,17);break;}if(frameTick%8==0){ambassadorX-=2;captorHeadX-=2;ambassadorHeadX-=2;}}else patrolMode=2;
                                                if(frameTick%40==0){duckStartX=captorHeadX;ambStep=1;}
                                                break;
                                        }
                                        break;
                                    // duckStartX is captorHeadX when the duck-out began. The head
                                    // slides left 1 px every 2nd frame until it is 6 px past the
                                    // saved x. At that point frameTick resets and firing begins.
                                    case 1:g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);patrolMode=0;if(captorHeadX>duckStartX-6){if(frameTick%2==0)captorHeadX--;}else{frameTick=0;ambStep=2;}break;
                                    // Holds until frameTick reaches 20 after the reset. With the
                                    // shot drawn further down, flashes come at frameTick 0, 3, 6,
                                    // 9, 12, 15 and 18: 7 flashes, or 14 damage per duck-out.
                                    case 2:g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);if(frameTick%20==0){frameTick=0;ambStep=3;}break;
                                    // Slides back 1 px every 2nd frame until it reaches
                                    // duckStartX, then returns to an idle patrol with frameTick
                                    // zeroed.
                                    case 3:g.drawImage(enemy3a,ambassadorX+15,ambassadorY+28,17);if(captorHeadX<duckStartX){if(frameTick%2==0)captorHeadX++;}else{frameTick=0;patrolMode=0;ambStep=0;}break;
                                }
                                // The captor head is drawn first so that the ambassador's body and
                                // head cover it.
                                g.drawImage(enemy5Head,captorHeadX,captorHeadY,20);g.drawImage(enemy5Dead1,ambassadorX+15,ambassadorY,17);g.drawImage(enemy5Body,ambassadorHeadX,ambassadorHeadY,20);
                                // hitLeft and hitMiddle are written on the next two lines, so here
                                // they hold last frame's values, and a head shot counts only if
                                // the crosshair was off the ambassador then. A head shot sets
                                // frameTick to 1 to start the ending count.
                                hitCurrent=intersectsSmall(scope,enemy5Head,cursorX,cursorY,captorHeadX,captorHeadY);if(fireFlag==1){if(hitCurrent){if(!hitLeft&&!hitMiddle){scenePhase=1;frameTick=1;}}}
                                // These tests run after the head test in the same frame, so a shot
                                // touching the ambassador's head or body sets state 3 even if
                                // scenePhase has just become 1.
                                hitLeft=intersectsSmall(scope,enemy5Body,cursorX,cursorY,ambassadorHeadX,ambassadorHeadY);if(fireFlag==1){if(hitLeft)state=3;}
                                hitMiddle=intersectsSmall(scope,enemy5Dead1,cursorX,cursorY,ambassadorX,ambassadorY);if(fireFlag==1){if(hitMiddle)state=3;}
                                // The captor fires only during ambStep 2, adding 2 damage every
                                // 3rd frame.
                                if(ambStep==2)if(frameTick%3==0){g.drawImage(fireEnemy1,ambassadorX+2,ambassadorY+1,3);damage+=2;}
                                break;
                            }
                            // After the head shot, killCount rises every 10 frames. With
                            // killTarget 1, the round ends at frameTick 10, nine frames after the
                            // hit set it to 1.
                            case 1:g.drawImage(enemy5Dead2,ambassadorX+15,ambassadorY,17);if(frameTick%10==0)killCount++;break;
                        }break;
                    }

                    // Crosshair and gun
                    if(fireFlag==1){g.drawImage(scope,cursorX,cursorY-6,17);g.drawImage(fire,cursorX+6,146+(cursorY-screenHeight/2)/3-3,3);g.drawImage(gun,cursorX+30,146+(cursorY-screenHeight/2)/3-8,17);fireFlag=0;}else{g.drawImage(scope,cursorX,cursorY,17);g.drawImage(gun,cursorX+30,146+(cursorY-screenHeight/2)/3,17);}
                    // Drawn over the crosshair and gun from the line above. The gun's y is 146
                    // plus a third of the cursor's distance from the screen centre, so 30 px below
                    // centre puts it at 156, and the firing frame lifts the gun 8 px and the
                    // crosshair 6 px.
                    g.drawImage(panel,screenWidth/2,0,17);
                    // Kills are not shown on level 5, where killCount only marks the end of the
                    // scene.
                    if(level<5){TextPainter.drawText(g,"killed: "+killCount,8,13,0);}
                    TextPainter.drawText(g,"health: ",8,5,0);
                    // Health bar: a white 100 px track, a red fill of damage/2 px and a black
                    // frame. Damage 90 fills 45 px, and 200 fills the whole bar.
                    g.setColor(0xFFFFFF);g.fillRect(55,4,100,6);g.setColor(0xFF0000);g.fillRect(55,4,damage/2,6);g.setColor(0x000000);g.drawRect(55,4,100,6);
                    // If the kill target and the damage limit are met in the same frame, the
                    // damage limit ends the round.
                    if(killCount>=killTarget&&damage<200){endRound();state=1;}
                    // endRound runs first here too, so a lost round still adds its kills, without
                    // time bonus, to totalScore before the menu is shown.
                    if(damage>=200){endRound();showGameOver();return;}
                }
                break;

                case 1: // Score card
                    g.setColor(85,90,121);g.fillRect(0,0,screenWidth,screenHeight);
                    // A won level 4 never shows its score card. Its first paint here sets up the
                    // hostage scene and switches back to battle as level 5, and endRound has
                    // already added level 4's score.
                    if(level==4){setupEndScreen();level=5;state=0;return;}
                    g.drawImage(panel,screenWidth/2,0,17);
                    TextPainter.drawTitle(g,"scorecard",midlet.screenWidth/2,8,20,0,TextPainter.titleStyle);
                    TextPainter.drawText(g,"killed: "+killCount,screenWidth/2,screenHeight/2-20,20);
                    TextPainter.drawText(g,"time bonus: "+timeBonus,screenWidth/2,screenHeight/2-10,20);
                    // levelScore and totalScore were filled in by endRound when the battle ended.
                    TextPainter.drawText(g,"level score: "+levelScore,screenWidth/2,screenHeight/2,20);
                    TextPainter.drawText(g,"Total Score: "+totalScore,screenWidth/2,screenHeight/2+15,20);
                    // Anchor 33 is HCENTER|BOTTOM, so the footer's bottom edge sits 4 px above the
                    // bottom of the screen.
                    g.drawImage(midlet.menuScreen.footerImage,screenWidth/2,screenHeight-4,33);
                    break;

                case 2: { // Story board
                    g.setColor(85,90,121);g.fillRect(0,0,screenWidth,screenHeight);
                    g.drawImage(panel,screenWidth/2,0,17);
                    switch(level){
                        // Each briefing is stored in menuScreen.textLines and passed to
                        // drawPagedText with a count equal to its line count: 8, 10, 8 and 9 for
                        // levels 1 to 4. Level 5 has no story board because it is entered straight
                        // from the level 4 score card.
                        case 1:TextPainter.drawTitle(g,"Subway Strike",midlet.screenWidth/2,8,20,0,TextPainter.titleStyle);midlet.menuScreen.textLines=new String[]{"Information has reached","you that a terror squad","is regrouping at the","subway for a possible","nerve gas attack.","Launch a pre-emptive","strike before the enemy","carry out their plans."};midlet.menuScreen.drawPagedText(g,midlet.menuScreen.textLines,60,8);break;
                        case 2:TextPainter.drawTitle(g,"Oil Depot Raid",midlet.screenWidth/2,8,20,0,TextPainter.titleStyle);midlet.menuScreen.textLines=new String[]{"The oil depot located","at the outskirts,","supplies the entire fuel","requirements of the city","and is subject to","frequent terrorist raids.","Shoot at sight orders","have been issued to","protect the facility","from any infiltrators."};midlet.menuScreen.drawPagedText(g,midlet.menuScreen.textLines,60,10);break;
                        case 3:TextPainter.drawTitle(g,"Shopping Mall Mayhem",midlet.screenWidth/2,8,20,0,TextPainter.titleStyle);midlet.menuScreen.textLines=new String[]{"A suicide squad has","broken past security","and entered the","Gold Plaza shopping mall","and is wreaking havoc","on weekend shoppers.","Eliminate them before","civilian casualties mount."};midlet.menuScreen.drawPagedText(g,midlet.menuScreen.textLines,60,8);break;
                        case 4:TextPainter.drawTitle(g,"Embassy Assault",midlet.screenWidth/2,8,20,0,TextPainter.titleStyle);midlet.menuScreen.textLines=new String[]{"Disguised as ","maintenance crew,","the enemy has ","penetrated your countries","embassy and is holding","the ambassador as hostage","in exchange for their demands.","Kill the terrorists and","rescue the ambassador."};midlet.menuScreen.drawPagedText(g,midlet.menuScreen.textLines,60,9);break;
                    }
                    g.drawImage(midlet.menuScreen.footerImage,screenWidth/2,screenHeight-4,33);
                }break;

                // Shown after the ambassador is hit; the next fire press goes to game over.
                case 3:
                    g.setColor(85,90,121);g.fillRect(0,0,screenWidth,screenHeight);
                    TextPainter.drawText(g,"you killed the ambassador",screenWidth/2,screenHeight/2,20);
                    break;
            }
        } else { // Paused
            // A paused frame draws only a white band with PAUSED across the middle; nothing is
            // cleared or advanced.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0xFFFFFF); g.fillRect(0, screenHeight/2-10, screenWidth, 20);
            g.setColor(0x000000);
            g.drawString("PAUSED", screenWidth/2, screenHeight/2-8, Graphics.HCENTER|Graphics.TOP);
        }
    }

    // ── key Handling ──────────────────────────────────────────────────────────
    public final void keyPressed(int k) {
        // Direction keys only set direction while in battle and not paused. paint then moves the
        // cursor each frame until the key is released.
        switch ((k >= Canvas.KEY_NUM0 && k <= Canvas.KEY_NUM9) ? k : getGameAction(k)) {
            // Digit keys are matched by key code and every other key by game action. The game
            // action constants are small values that never equal the digit codes 48 to 57, so one
            // switch serves both. Direction presses outside battle or during pause are ignored.
            case Canvas.UP:    case Canvas.KEY_NUM2: if(!pausedState) switch(state){case 0:direction=2;break;} return;
            case Canvas.LEFT:  case Canvas.KEY_NUM4: if(!pausedState) switch(state){case 0:direction=4;break;} return;
            case Canvas.RIGHT: case Canvas.KEY_NUM6: if(!pausedState) switch(state){case 0:direction=6;break;} return;
            case Canvas.DOWN:  case Canvas.KEY_NUM8: if(!pausedState) switch(state){case 0:direction=8;break;} return;
            // Fire in battle shoots. On the scorecard it loads the next level and shows its story
            // board, or shows the mission-complete picture after level 5. On the story board it
            // starts the battle, and on the ambassador screen it goes to game over. After any fire
            // press below level 5, the highest reached mission (level-1) is saved only when it
            // exceeds the stored count.
            case Canvas.FIRE:  case Canvas.KEY_NUM5: if(!pausedState){switch(state){case 0:if(midlet.soundState==0){try{midlet.shotPlayer.start();}catch(Exception exp){}}fireFlag=1;break;case 1:switch(level){case 1:switchToLevel2();level=2;state=2;break;case 2:switchToLevel3();level=3;state=2;break;case 3:switchToLevel4();level=4;state=2;break;case 5:showMissionComplete();break;}break;case 2:state=0;break;case 3:showGameOver();break;}if(level<5){if(level-1>midlet.menuScreen.missionCount){midlet.menuScreen.missionCount=level-1;midlet.progress.save();}}}break;
            default:
                // The soft key or star in battle hands the display to menuScreen with screenState
                // 15 and leaves all battle fields as they are.
                if((k==-21||k==Canvas.KEY_STAR||k==21)&&!pausedState&&state==0){UrbanCombat_M2.screenState=15;midlet.display.setCurrent(midlet.menuScreen);}
                // Pause toggles in any state, and repaint makes the banner appear, or the game
                // resume, at once.
                if(k==-22||k==Canvas.KEY_POUND||k==22){pausedState=!pausedState;repaint();}
                break;
        }
    }

    /**
     * Releasing any of the four direction keys stops the cursor, even if another direction key is
     * still held. Releases during a pause are ignored, so the direction set before the pause stays
     * in force after it.
     */
    public final void keyReleased(int k) {
        switch ((k >= Canvas.KEY_NUM0 && k <= Canvas.KEY_NUM9) ? k : getGameAction(k)) {
            case Canvas.UP:    case Canvas.KEY_NUM2: if(!pausedState) switch(state){case 0:direction=0;break;} break;
            case Canvas.LEFT:  case Canvas.KEY_NUM4: if(!pausedState) switch(state){case 0:direction=0;break;} break;
            case Canvas.RIGHT: case Canvas.KEY_NUM6: if(!pausedState) switch(state){case 0:direction=0;break;} break;
            case Canvas.DOWN:  case Canvas.KEY_NUM8: if(!pausedState) switch(state){case 0:direction=0;break;} break;
        }
    }

    // ── End-of-round helpers ──────────────────────────────────────────────────
    private void endRound() {
        // A won round scores kills plus time bonus and a lost one scores kills only. 35 kills with
        // a timeBonus of 60 give 95, but the same kills at game over give 35.
        levelScore = (damage < 200) ? killCount + timeBonus : killCount;
        // Added once per round, so level 4's share is added before the level 5 scene starts.
        totalScore += levelScore;
    }

    /**
     * Hands control to menuScreen with screenState 18; this is reached by a fire press on the
     * level 5 score card.
     */
    private void showMissionComplete() {
        UrbanCombat_M2.screenState = 18;
        midlet.display.setCurrent(midlet.menuScreen);
    }

    /**
     * The same hand-off with screenState 17, used when damage reaches 200 or after the
     * ambassador-killed screen.
     */
    private void showGameOver() {
        UrbanCombat_M2.screenState = 17;
        midlet.display.setCurrent(midlet.menuScreen);
    }

    /**
     * Requests a repaint of the whole screen area, and since paint advances the game, each call
     * drives one frame.
     */
    public final void refresh() { repaint(0, 0, screenWidth, screenHeight); }
}
