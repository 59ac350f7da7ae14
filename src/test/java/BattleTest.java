/*
 * Drives one shared MIDlet through missions with its frame timer stopped, so frames pass only when
 * a test calls Game.paint, and keys go straight to keyPressed on the menu screen or the battle
 * canvas. The static fields hold the game for every test in the class, so tests that change shared
 * values such as missionCount, menuItems or game.menuScreen set them back before returning.
 * startMission and startFinalScene bring the battle to the start of play, and openPauseMenu hands
 * control back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest
{
    static UrbanCombat_M2 game;
    static GameScreen menu;
    static BattleCanvas battle;
    static int fire;

    @BeforeClass
    public static void startGame() throws Exception
    {
        game = Game.startStill("http://localhost:1/scores");
        menu = game.menuScreen;
        battle = game.gameCanvas;
        // The key code that FIRE maps to on the menu screen; the tests send the same code to the
        // battle canvas.
        fire = Game.key(Canvas.FIRE);
    }

    /**
     * Picks the mission in the mission select and fires through its briefing.
     */
    private static void startMission(int missionIndex) throws Exception
    {
        UrbanCombat_M2.screenState = 3;
        menu.missionIndex = missionIndex;
        menu.keyPressed(fire);
        // FIRE in the mission select is expected to leave the canvas at state 2, the briefing,
        // before any frame is painted.
        assertEquals(2, battle.state);
        // The switch to the battle canvas is made by the display on its own thread, so keys are
        // sent only once the canvas is shown and painted.
        Game.awaitShown(battle);
        // A Random seeded with 7 gives the same sequence on each run, so where enemies appear
        // after FIRE is repeatable; the crosshair test relies on that.
        battle.random = new Random(7);
        battle.keyPressed(fire);
        assertEquals(0, battle.state);
    }

    /**
     * Finishes mission 4, which leads straight into the final hostage scene.
     */
    private static void startFinalScene() throws Exception
    {
        startMission(3);
        // Meeting the kill target on mission index 3 and painting two frames is expected to reach
        // level 5 in play state 0, with no scorecard between.
        battle.killCount = battle.killTarget;
        Game.paint(battle, 2);
        assertEquals(5, battle.level);
        assertEquals(0, battle.state);
    }

    /**
     * '*' in battle: the menu screen takes over and shows the pause menu.
     */
    private static void openPauseMenu() throws Exception
    {
        battle.keyPressed(42);
        Game.await(() -> UrbanCombat_M2.screenState == 100);
    }

    @Test
    public void startGameLeadsThroughTheStoryAndMissionSelectToTheBriefing() throws Exception
    {
        UrbanCombat_M2.screenState = 2;
        menu.menuIndex = 0;
        // Reset because an earlier test may leave the shared menu with "Continue" as its first
        // item.
        menu.menuItems[0] = "Start Game";
        menu.gameStarted = false;
        // A nonzero total shows that Start Game clears the score of an earlier run.
        battle.totalScore = 99;
        menu.keyPressed(fire);
        assertEquals(20, UrbanCombat_M2.screenState);
        assertEquals(0, battle.totalScore);
        // After one frame the story is expected to span two pages; DOWN then moves to page 2,
        // pages counting from 1.
        Game.paint(menu, 1);
        assertEquals(2, menu.pageCount);
        menu.keyPressed(Game.key(Canvas.DOWN));
        Game.paint(menu, 1);
        assertEquals(2, menu.scrollPage);

        menu.keyPressed(fire);
        assertEquals(3, UrbanCombat_M2.screenState);
        menu.missionIndex = 0;
        menu.keyPressed(fire);
        // Mission index 0 starts level 1: levels count from 1 while the mission select counts from
        // 0.
        assertEquals(1, battle.level);
        assertEquals(2, battle.state);
        Game.awaitShown(battle);
        battle.keyPressed(fire);
        assertEquals(0, battle.state);
    }

    @Test
    public void onlyUnlockedMissionsCanBePicked()
    {
        UrbanCombat_M2.screenState = 3;
        menu.missionIndex = 0;
        // With missionCount 0 only index 0 can be picked, so UP and DOWN stay put; with 2, indexes
        // 0 to 2 are open, UP from 0 wraps to 2 and DOWN from 2 wraps to 0.
        menu.missionCount = 0;
        menu.keyPressed(Game.key(Canvas.DOWN));
        assertEquals(0, menu.missionIndex);
        menu.keyPressed(Game.key(Canvas.UP));
        assertEquals(0, menu.missionIndex);

        menu.missionCount = 2;
        menu.keyPressed(Game.key(Canvas.UP));
        assertEquals(2, menu.missionIndex);
        menu.keyPressed(Game.key(Canvas.DOWN));
        assertEquals(0, menu.missionIndex);
        menu.missionCount = 0;
    }

    @Test
    public void theCrosshairMovesAndFireKillsAnEnemy() throws Exception
    {
        startMission(0);
        int x = battle.cursorX;
        // Key 6 held for nine frames moves the crosshair 36, that is 4 a frame; the RIGHT action
        // then adds another 36 in nine frames, and the frame after release adds nothing.
        battle.keyPressed(Canvas.KEY_NUM6);
        Game.paint(battle, 9);
        battle.keyReleased(Canvas.KEY_NUM6);
        assertEquals(x + 36, battle.cursorX);
        battle.keyPressed(Game.key(Canvas.RIGHT));
        Game.paint(battle, 9);
        battle.keyReleased(Game.key(Canvas.RIGHT));
        Game.paint(battle, 1);
        assertEquals(x + 72, battle.cursorX);

        // The crosshair now covers the spot where the first enemy stands.
        for (int i = 0; i < 200 && battle.enemyState[0] != 1; i++) {
            Game.paint(battle, 1);
        }
        assertEquals(1, battle.enemyState[0]);
        // Key 5 fires as FIRE does; one frame later slot 0 is expected in state 2 and counted as
        // the first kill.
        battle.keyPressed(Canvas.KEY_NUM5);
        Game.paint(battle, 1);
        assertEquals(2, battle.enemyState[0]);
        assertEquals(1, battle.killCount);
    }

    @Test
    public void theKillTargetEndsTheRoundInTheScorecard() throws Exception
    {
        startMission(0);
        battle.totalScore = 10;
        battle.killCount = battle.killTarget;
        // With the target met and a time bonus of 5, one frame is expected to reach scorecard
        // state 1 with levelScore = killTarget + 5, added to the earlier total of 10.
        battle.timeBonus = 5;
        Game.paint(battle, 1);
        assertEquals(1, battle.state);
        assertEquals(battle.killTarget + 5, battle.levelScore);
        assertEquals(10 + battle.killTarget + 5, battle.totalScore);
    }

    @Test
    public void theScorecardLeadsToTheNextBriefingAndSavesTheUnlockedMission() throws Exception
    {
        startMission(0);
        // Cleared so that the unlock can be seen going from 0 to 1.
        menu.missionCount = 0;
        battle.killCount = battle.killTarget;
        Game.paint(battle, 1);
        battle.keyPressed(fire);
        assertEquals(2, battle.level);
        assertEquals(2, battle.state);
        assertEquals(1, menu.missionCount);

        // A fresh GameScreen loaded from the record store shows the unlock was saved, not only set
        // in memory; the shared menu and its count are then put back.
        game.menuScreen = new GameScreen(game);
        game.progress.load();
        assertEquals(1, game.menuScreen.missionCount);
        game.menuScreen = menu;
        menu.missionCount = 0;
    }

    @Test
    public void twoHundredDamageEndsTheRoundInGameOver() throws Exception
    {
        startMission(0);
        // A loss with 3 kills and a bonus of 5 is expected to score 3, so the time bonus counts
        // only for a won round.
        battle.killCount = 3;
        battle.timeBonus = 5;
        battle.damage = 200;
        Game.paint(battle, 1);
        assertEquals(3, battle.levelScore);
        // Game over, state 9, is awaited; two FIREs then lead through state 99 to 13, the submit
        // page that ScoreTest starts from.
        Game.await(() -> UrbanCombat_M2.screenState == 9);
        menu.keyPressed(fire);
        assertEquals(99, UrbanCombat_M2.screenState);
        menu.keyPressed(fire);
        assertEquals(13, UrbanCombat_M2.screenState);
    }

    @Test
    public void shootingTheCaptorsHeadWinsTheFinalScene() throws Exception
    {
        startFinalScene();
        // The captor leans out to the left of the ambassador; the shot takes his head alone.
        battle.captorHeadX = battle.ambassadorX;
        // The shot lands 4 to the right of and 2 above the head's coordinates.
        battle.cursorX = battle.ambassadorX + 4;
        battle.cursorY = battle.captorHeadY - 2;
        battle.keyPressed(fire);
        // One frame after FIRE the scene is expected in phase 1, and eleven more frames bring
        // scorecard state 1.
        Game.paint(battle, 1);
        assertEquals(1, battle.scenePhase);
        Game.paint(battle, 11);
        assertEquals(1, battle.state);

        battle.keyPressed(fire);
        // FIRE on that scorecard is expected to reach state 10, and one more FIRE the submit page,
        // 13.
        Game.await(() -> UrbanCombat_M2.screenState == 10);
        menu.keyPressed(fire);
        assertEquals(13, UrbanCombat_M2.screenState);
    }

    @Test
    public void hittingTheAmbassadorEndsInGameOver() throws Exception
    {
        startFinalScene();
        // A shot 10 right of and 10 below the ambassador's coordinates is expected to hit him,
        // giving state 3 after one frame.
        battle.cursorX = battle.ambassadorX + 10;
        battle.cursorY = battle.ambassadorY + 10;
        battle.keyPressed(fire);
        Game.paint(battle, 1);
        assertEquals(3, battle.state);

        battle.keyPressed(fire);
        Game.await(() -> UrbanCombat_M2.screenState == 9);
        // As in the damage test, two FIREs lead on to the submit page.
        menu.keyPressed(fire);
        menu.keyPressed(fire);
        assertEquals(13, UrbanCombat_M2.screenState);
    }

    @Test
    public void pauseShowsTheBannerAndTheStarMenuDoesWhatItSays() throws Exception
    {
        startMission(0);
        // Key 35, '#', pauses: animTick holds still over three frames, and '#' again unpauses.
        battle.keyPressed(35);
        int ticks = battle.animTick;
        Game.paint(battle, 3);
        assertEquals(ticks, battle.animTick);
        battle.keyPressed(35);
        assertFalse(battle.pausedState);

        openPauseMenu();
        assertEquals("Continue", menu.menuItems[0]);
        // Continue is expected to show the battle again with pendingAction 2.
        menu.keyPressed(fire);
        Game.awaitShown(battle);
        assertEquals(2, menu.pendingAction);

        openPauseMenu();
        // Two DOWNs and FIRE lead to the main menu; item 0 there is expected to resume the battle
        // the same way.
        menu.keyPressed(Game.key(Canvas.DOWN));
        menu.keyPressed(Game.key(Canvas.DOWN));
        menu.keyPressed(fire);
        assertEquals(2, UrbanCombat_M2.screenState);
        menu.menuIndex = 0;
        menu.keyPressed(fire);
        Game.awaitShown(battle);
        assertEquals(2, menu.pendingAction);

        openPauseMenu();
        menu.keyPressed(Game.key(Canvas.DOWN));
        // One DOWN and FIRE ends the running game; after 24 menu frames the story, state 20, is
        // expected as after Start Game.
        menu.keyPressed(fire);
        assertFalse(menu.gameStarted);
        Game.paint(menu, 24);
        assertEquals(20, UrbanCombat_M2.screenState);

        UrbanCombat_M2.screenState = 100;
        menu.pauseIndex = 3;
        // FIRE on pause item 3 is expected to give state 26, which in ExitTest ends the MIDlet on
        // the next menu paint, so state 2 is restored before any such paint.
        menu.keyPressed(fire);
        assertEquals(26, UrbanCombat_M2.screenState);
        UrbanCombat_M2.screenState = 2;
    }

    @Test
    public void slotFiveReturnsFromFiringByItsOwnTimer() throws Exception
    {
        startMission(0);
        // Slot 3 is out of play, its timer standing at a value that no period divides.
        battle.enemyState[3] = 3;
        battle.enemyTimer[3] = 13;
        // Slot 5 starts in state 1, phase 1, timer 0; after 13 frames it is still in phase 1, and
        // on the 14th it is expected back at phase 0 with its own timer reset.
        battle.enemyState[5] = 1;
        battle.enemyPhase[5] = 1;
        battle.enemyTimer[5] = 0;
        Game.paint(battle, 13);
        assertEquals(1, battle.enemyPhase[5]);
        Game.paint(battle, 1);
        assertEquals(0, battle.enemyPhase[5]);
        assertEquals(0, battle.enemyTimer[5]);
    }
}
