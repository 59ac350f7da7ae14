/*
 * Checks that choosing menu item 6 and painting one menu frame closes both sound players and ends
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitClosesTheSoundAndEndsTheMidlet() throws Exception
    {
        UrbanCombat_M2 game = Game.startStill("http://localhost:1/scores");
        StringBuffer calls = new StringBuffer();
        game.introPlayer = Game.recordingPlayer(calls);
        game.shotPlayer = Game.recordingPlayer(calls);
        UrbanCombat_M2.screenState = 2;
        game.menuScreen.menuIndex = 6;
        game.menuScreen.keyPressed(Game.key(Canvas.FIRE));
        assertEquals(26, UrbanCombat_M2.screenState);

        Game.paint(game.menuScreen, 1);
        // Both players note their calls in one buffer, so "close close " means one close apiece.
        assertEquals("close close ", calls.toString());
        // MicroEmulator no longer reports this game as the current MIDlet.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
