/*
 * Runs the game against a local HTTP score server to check the path from the end of a game through
 * ScoreForm and EntryForm, the global scorecard, and the record that Progress writes and reads
 * back. The frame timer is stopped, so each test runs GameTimerTask once by hand where the real
 * timer would send or fetch. The server and the game both live for the whole class, and the menu's
 * slots and the player id carry over from test to test unless a test sets them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoreTest
{
    static HttpServer server;
    static UrbanCombat_M2 game;
    static GameScreen menu;

    @BeforeClass
    public static void startGameAndServer() throws Exception
    {
        server = ScoreServer.start(0);
        // The game's URL takes the port the server reports, so it reaches this server.
        game = Game.startStill("http://localhost:" + server.getAddress().getPort() + "/scores");
        menu = game.menuScreen;
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    /**
     * After a game: Yes(*) on the submit page, the name, OK, then the timer sends the entry.
     */
    static String submit(String name, int score) throws Exception
    {
        game.gameCanvas.totalScore = score;
        UrbanCombat_M2.screenState = 13;
        // Key 42, '*', on the submit page chooses Yes; OK then goes to state 11, the branch
        // ScoreForm takes when the menu's formShown is set.
        menu.keyPressed(42);
        Game.awaitShown(game.scoreForm);
        game.scoreForm.nameField.setString(name);
        // The listener is called directly, as the phone would on OK.
        game.scoreForm.commandAction(game.scoreForm.okCommand, game.scoreForm);
        assertEquals(11, UrbanCombat_M2.screenState);
        Game.awaitShown(game.entryForm);
        // One run of the task makes the send that EntryForm.tick does in state 11 and clears
        // pendingAction.
        new GameTimerTask(game).run();
        assertEquals(0, menu.pendingAction);
        // The form's first item holds the rank text, or the unavailable message when the request
        // failed.
        return Game.text(game.entryForm);
    }

    @Test
    public void yesSendsTheScoreAndShowsTheRank() throws Exception
    {
        game.playerId = "";
        // With no id sent, the answer's first word is expected to give a new one, and the rank
        // follows it.
        assertEquals("Your global rank: 1", submit("Ann Lee", 900));
        assertTrue(game.playerId.length() > 0);
        assertEquals("Ann Lee", menu.scoreNames[0]);
        assertEquals(900, menu.scoreValues[0]);

        game.entryForm.commandAction(game.entryForm.backCommand, game.entryForm);
        assertEquals(2, UrbanCombat_M2.screenState);
    }

    @Test
    public void noEntersOnlyAScoreThatBeatsOneOfTheFive() throws Exception
    {
        // Worked: 35 goes into slot 5, then moves up past 10, 20 and 30 and stops below 40, giving
        // A B Cy C D E, with F's 0 dropped and 10 now last.
        menu.scoreNames = new String[]{"A", "B", "C", "D", "E", "F"};
        menu.scoreValues = new int[]{50, 40, 30, 20, 10, 0};
        game.gameCanvas.totalScore = 35;
        UrbanCombat_M2.screenState = 13;
        // Key 35, '#', chooses No; OK then shows the top scores, state 23, the branch taken with
        // formShown unset.
        menu.keyPressed(35);
        Game.awaitShown(game.scoreForm);
        game.scoreForm.nameField.setString("Cy");
        game.scoreForm.commandAction(game.scoreForm.okCommand, game.scoreForm);
        assertEquals(23, UrbanCombat_M2.screenState);
        assertEquals("A B Cy C D E", String.join(" ", menu.scoreNames));
        assertEquals(35, menu.scoreValues[2]);
        assertEquals(10, menu.scoreValues[5]);

        // A score of 5 beats none of the five, so '#' is expected to go straight back to the menu.
        game.gameCanvas.totalScore = 5;
        UrbanCombat_M2.screenState = 13;
        menu.keyPressed(35);
        assertEquals(2, UrbanCombat_M2.screenState);
    }

    @Test
    public void theGlobalScorecardListsOneEntryAPlayerBestFirst() throws Exception
    {
        game.playerId = "";
        // Bo's second entry is sent with the id his first got, while clearing the id makes Di a
        // new player.
        submit("Bo", 20);
        submit("Bo", 60);
        game.playerId = "";
        submit("Di", 10);

        UrbanCombat_M2.screenState = 24;
        menu.keyPressed(42);
        // '*' on state 24 opens the global scorecard in state 12; OK sets pendingAction and the
        // next task run fetches the list.
        assertEquals(12, UrbanCombat_M2.screenState);
        Game.awaitShown(game.globalScoreForm);
        game.globalScoreForm.commandAction(game.globalScoreForm.okCommand, game.globalScoreForm);
        new GameTimerTask(game).run();
        assertEquals(0, menu.pendingAction);
        String list = Game.text(game.globalScoreForm);
        // Bo's 60 must come before Di's 10, and "Bo " must appear once, so his 20 is not listed
        // beside the 60.
        assertTrue(list, list.indexOf("Bo 60\n") >= 0 && list.indexOf("Bo 60\n") < list.indexOf("Di 10\n"));
        assertEquals(list.indexOf("Bo "), list.lastIndexOf("Bo "));

        UrbanCombat_M2.screenState = 24;
        // '#' on the same state returns to the menu.
        menu.keyPressed(35);
        assertEquals(2, UrbanCombat_M2.screenState);
    }

    @Test
    public void savedProgressComesBackAtTheNextStart()
    {
        menu.scoreNames = new String[]{"Ann", "Bo", "Cy", "Di", "Ed", "Fe"};
        menu.scoreValues = new int[]{60, 50, 40, 30, 20, 10};
        game.playerId = "17";
        menu.missionCount = 3;
        // Worked: this writes Ann@60/Bo*50~Cy^40(Di)30!Ed#20%Fe&10$17 and then the mission count 3
        // as the last character.
        game.progress.save();

        // A fresh GameScreen shows the values come from the record and not from memory; the shared
        // menu is put back at the end.
        game.menuScreen = new GameScreen(game);
        game.playerId = "";
        game.progress.load();
        assertEquals("Ann Bo Cy Di Ed Fe", String.join(" ", game.menuScreen.scoreNames));
        assertEquals(10, game.menuScreen.scoreValues[5]);
        assertEquals(60, game.menuScreen.scoreValues[0]);
        assertEquals("17", game.playerId);
        assertEquals(3, game.menuScreen.missionCount);
        game.menuScreen = menu;
    }

    @Test
    public void aDamagedRecordKeepsWhatParseConfigReads() throws Exception
    {
        // The '~' after Bo's score is missing; the test expects slot 0 and Bo's name kept, Bo's
        // score 0, the fresh screen's C to F in the other slots, and the tail $172 still read as
        // id 17 and mission count 2.
        byte[] record = "Ann@60/Bo*50Cy^40(Di)30!Ed#20%Fe&10$172".getBytes();
        // Saving first makes record 1 exist, since setRecord on a missing record throws.
        game.progress.save();
        RecordStore store = RecordStore.openRecordStore("UrbanCombat", false);
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();

        game.menuScreen = new GameScreen(game);
        game.progress.load();
        assertEquals("Ann Bo C D E F", String.join(" ", game.menuScreen.scoreNames));
        assertEquals(60, game.menuScreen.scoreValues[0]);
        assertEquals(0, game.menuScreen.scoreValues[1]);
        assertEquals("17", game.playerId);
        assertEquals(2, game.menuScreen.missionCount);

        // A record with no id part leaves the id unset.
        record = "Ann@60/Bo*50~Cy^40(Di)30!Ed#20%Fe&102".getBytes();
        store = RecordStore.openRecordStore("UrbanCombat", false);
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        // Cleared first, so only a value read from this record could set the id.
        game.playerId = "";
        game.progress.load();
        assertEquals("", game.playerId);
        game.menuScreen = menu;
    }
}
