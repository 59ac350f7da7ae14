/*
 * Starts the game, records the intro player's events in a buffer, and checks that screen state
 * goes from 0 to 1 with the splash shown once, and that a FIRE key press moves to state 2, stops
 * the intro music and shows the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theLoadingBarAndSplashLeadToTheIntroAndAnySelectToTheMenu() throws Exception
    {
        UrbanCombat_M2 game = Game.start("http://localhost:1/scores");
        StringBuffer music = new StringBuffer();
        game.introPlayer = Game.recordingPlayer(music);
        assertEquals(0, UrbanCombat_M2.screenState);

        // Awaited rather than asserted, because state is still 0 just after start returns.
        Game.await(() -> UrbanCombat_M2.screenState == 1);
        assertEquals(1, game.splash.shownCount);
        Game.await(() -> music.indexOf("start") >= 0);

        game.menuScreen.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(2, UrbanCombat_M2.screenState);
        Game.await(() -> music.indexOf("stop") >= 0);
        assertTrue(game.menuScreen.isShown());
    }
}
