/*
 * Checks the main menu of the shared MIDlet: wrapping, the sound toggle, the instructions and
 * about pages and the top score table. Each test starts from state 2 at item 0, set before it
 * runs, so no test depends on where another left the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
    static UrbanCombat_M2 game;
    static GameScreen menu;

    @BeforeClass
    public static void startGame() throws Exception
    {
        game = Game.startStill("http://localhost:1/scores");
        menu = game.menuScreen;
    }

    @Before
    public void showMenu()
    {
        UrbanCombat_M2.screenState = 2;
        menu.menuIndex = 0;
    }

    @Test
    public void upAndDownWrapAndSoundOffSilencesTheGunShot()
    {
        // UP from item 0 wraps to 6, and DOWN from 6 wraps back to 0.
        menu.keyPressed(Game.key(Canvas.UP));
        assertEquals(6, menu.menuIndex);
        menu.keyPressed(Game.key(Canvas.DOWN));
        assertEquals(0, menu.menuIndex);
        // Key 8 moves down as DOWN does, so two presses reach item 2, which key 5 then selects.
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM8);

        StringBuffer shots = new StringBuffer();
        game.shotPlayer = Game.recordingPlayer(shots);
        // Battle state 0 lets FIRE shoot; with sound off the shot player gets no call, with sound
        // on one start.
        game.gameCanvas.state = 0;
        menu.keyPressed(Canvas.KEY_NUM5);
        assertEquals("Sound Off", menu.menuItems[2]);
        game.gameCanvas.keyPressed(Game.key(Canvas.FIRE));
        assertEquals("", shots.toString());

        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals("Sound On", menu.menuItems[2]);
        game.gameCanvas.keyPressed(Game.key(Canvas.FIRE));
        assertEquals("start ", shots.toString());
    }

    @Test
    public void instructionsAndAboutShowTheirPagesAndSelectGoesBack()
    {
        menu.keyPressed(Game.key(Canvas.DOWN));
        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(21, UrbanCombat_M2.screenState);
        // The instructions, state 21, are expected to fit one page, so DOWN stays on page 1.
        menu.keyPressed(Game.key(Canvas.DOWN));
        Game.paint(menu, 1);
        assertEquals(1, menu.pageCount);
        assertEquals(1, menu.scrollPage);
        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(2, UrbanCombat_M2.screenState);

        // Item 5 opens the about page, state 25, and FIRE there also returns to the menu.
        menu.menuIndex = 5;
        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(25, UrbanCombat_M2.screenState);
        Game.paint(menu, 1);
        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(2, UrbanCombat_M2.screenState);
    }

    @Test
    public void topScoreShowsTheTableOfFive()
    {
        menu.menuIndex = 3;
        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(23, UrbanCombat_M2.screenState);
        Image screen = Game.paint(menu, 1);
        int[] pixel = new int[1];
        // Rows are expected at y 97, 117, 137, 157 and 177, each ruled in yellow at x 20.
        for (int row = 0; row < 5; row++) {
            // Each of the five rows is ruled by a yellow line.
            screen.getRGB(pixel, 0, 1, 20, 97 + row * 20, 1, 1);
            assertEquals(0xFFF600, pixel[0] & 0xFFFFFF);
        }
        // At y 197, where a sixth row would fall, there is no yellow rule, so only five slots are
        // shown.
        screen.getRGB(pixel, 0, 1, 20, 197, 1, 1);
        assertNotEquals(0xFFF600, pixel[0] & 0xFFFFFF);
        menu.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(2, UrbanCombat_M2.screenState);
    }
}
