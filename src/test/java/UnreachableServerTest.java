/*
 * Points the game at a closed local port and checks that both the score entry form and the global
 * score form show "Connection Unavailable." after a timer tick, and that each form's back command
 * returns to screen state 2.
 */
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class UnreachableServerTest
{
    @Test
    public void bothFormsSayTheConnectionIsUnavailableAndBackGoesToTheMenu() throws Exception
    {
        // Binding port 0 and then closing it gives a port with no listener, so the connection
        // fails.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        UrbanCombat_M2 game = Game.startStill("http://localhost:" + socket.getLocalPort() + "/scores");

        game.menuScreen.formShown = true;
        game.scoreForm.commandAction(game.scoreForm.okCommand, game.scoreForm);
        // Running one timer tick by hand is what makes the form show the result checked next.
        new GameTimerTask(game).run();
        assertEquals("Connection Unavailable.", Game.text(game.entryForm));
        assertEquals(0, game.menuScreen.pendingAction);
        game.entryForm.commandAction(game.entryForm.backCommand, game.entryForm);
        assertEquals(2, UrbanCombat_M2.screenState);

        UrbanCombat_M2.screenState = 24;
        game.menuScreen.keyPressed(42);
        game.globalScoreForm.commandAction(game.globalScoreForm.okCommand, game.globalScoreForm);
        new GameTimerTask(game).run();
        assertEquals("Connection Unavailable.", Game.text(game.globalScoreForm));
        game.globalScoreForm.commandAction(game.globalScoreForm.backCommand, game.globalScoreForm);
        assertEquals(2, UrbanCombat_M2.screenState);
    }
}
