import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Sends the entry just made to the score server, which answers the player's id and rank.
 */
final class EntryForm extends Form implements CommandListener
{
    UrbanCombat_M2 game;
    Command backCommand = new Command("Back", Command.BACK, 1);

    EntryForm(UrbanCombat_M2 game)
    {
        super("Submit score");
        this.game = game;
        addCommand(backCommand);
        setCommandListener(this);
    }

    //called by the timer task while pendingAction is set in state 11
    void tick()
    {
        // Clears the answer of an earlier submit, so the form shows only this attempt's outcome.
        deleteAll();
        try {
            String answer = GlobalScoreForm.fetch(game, "?id=" + game.playerId
                    + "&name=" + GlobalScoreForm.encode(game.scoreForm.nameField.getString())
                    + "&score=" + game.gameCanvas.totalScore);
            // The answer is "id rank".
            game.playerId = answer.substring(0, answer.indexOf(' '));
            // Everything after the first space, trimmed: "17 3\n" gives id "17" and rank "3".
            append("Your global rank: " + answer.substring(answer.indexOf(' ') + 1).trim());
            game.progress.save();
        } catch (Exception e) {
            // An answer with no space also ends here, before playerId is changed.
            append(GlobalScoreForm.UNAVAILABLE);
        }
        // Cleared after success and failure alike, so the task calls tick once per submit.
        game.menuScreen.pendingAction = 0;
    }

    public void commandAction(Command c, Displayable d)
    {
        UrbanCombat_M2.screenState = 2;
        game.display.setCurrent(game.menuScreen);
    }
}
