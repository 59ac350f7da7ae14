import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Takes the player's name for the score just made and enters it in the six score slots, best
 * first; then sends it on (EntryForm) when the player chose to submit, else shows the top scores.
 */
final class ScoreForm extends Form implements CommandListener
{
    UrbanCombat_M2 game;
    TextField nameField = new TextField("Your name", "", 10, TextField.ANY);
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 2);

    ScoreForm(UrbanCombat_M2 game)
    {
        super("Your score");
        this.game = game;
        append(nameField);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        GameScreen screen = game.menuScreen;
        if (c == backCommand) {
            // Back leaves the slots and the saved record as they were.
            UrbanCombat_M2.screenState = 2;
            game.display.setCurrent(screen);
            return;
        }
        // Slot 5 is the lowest; the new entry replaces it before moving up.
        screen.scoreNames[5] = nameField.getString();
        screen.scoreValues[5] = game.gameCanvas.totalScore;
        // Slots 0 to 4 are already in order, so the new entry only moves up past lower scores.
        for (int i = 5; i > 0 && screen.scoreValues[i] > screen.scoreValues[i - 1]; i--) {
            // The strict ">" in the loop keeps an equal earlier score ahead of the new one.
            String name = screen.scoreNames[i];
            int value = screen.scoreValues[i];
            screen.scoreNames[i] = screen.scoreNames[i - 1];
            screen.scoreValues[i] = screen.scoreValues[i - 1];
            screen.scoreNames[i - 1] = name;
            screen.scoreValues[i - 1] = value;
        }
        // Saved before sending, so the entry stays even when the server cannot be reached.
        game.progress.save();
        if (screen.formShown) {
            // State 11 with pendingAction set makes the timer task call entryForm.tick.
            UrbanCombat_M2.screenState = 11;
            screen.pendingAction = 1;
            game.display.setCurrent(game.entryForm);
        } else {
            // State 23 shows the top score table on the menu screen.
            UrbanCombat_M2.screenState = 23;
            game.display.setCurrent(screen);
        }
    }
}
