/*
 * Routes each timer tick: pendingAction 2 refreshes the game canvas, another nonzero value updates
 * the form for state 12 or 11, and anything else advances the menu screen's frame.
 */
import java.util.TimerTask;

final class GameTimerTask extends TimerTask
{
  UrbanCombat_M2 game;

  GameTimerTask(UrbanCombat_M2 game)
  {
    super();
    this.game = game;
  }

  public final void run()
  {
    if (game.menuScreen.pendingAction != 0) {
      if (game.menuScreen.pendingAction == 2) {
        game.gameCanvas.refresh();
        return;
      }
      if (UrbanCombat_M2.screenState == 12) {
        game.globalScoreForm.update();
        return;
      }
      if (UrbanCombat_M2.screenState == 11) {
        game.entryForm.tick();
        return;
      }
    }
    game.menuScreen.advanceFrame();
  }
}
