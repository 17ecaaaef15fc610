/*
 * Plays the game through Phone, one test to a job. Each test starts the MIDlet, usually with an
 * emptied record store, and drives it only by keypad presses and changes run on the paint thread.
 * It then checks public fields, private fields read by reflection, and counts of coloured pixels
 * in the last paint. The emulator, ScoreTable's arrays, GameCanvas.soundOn and the in-memory
 * record store are shared across tests, so every test begins with Phone.start or Phone.toMenu,
 * which ends the running MIDlet and resets soundOn. A cursor move is followed by Phone.ready
 * before the next key, since the list takes keys only once it has settled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One short test a job of ../shared/JOBS.md, each played from the MIDlet's start with the keys.
 */
public class JobsTest {
    /**
     * The colour that StyledText and PlainText draw body text in, so inks of it counts lines,
     * labels and table rows.
     */
    private static final int WHITE = 0xffffff;
    /**
     * The colour of TextRenderer's titles, which tells a title apart from body text in the same
     * paint.
     */
    private static final int YELLOW = 0xfff000;

    /**
     * The labels change while the game runs (Sound ON or OFF, Start Game or Continue), so they are
     * read from the canvas rather than fixed here.
     */
    private static String[] menuItems(GameCanvas2 menu) {
        return (String[]) Phone.get(menu, "menuItems");
    }

    /**
     * Throws while introPlayer is still null, which is why job1 checks for null before asking for
     * the state.
     */
    private static int introPlayerState(GameCanvas2 menu) {
        return ((Player) Phone.get(menu, "introPlayer")).getState();
    }

    @Test
    public void job1StartLoadsPlaysTheIntroAndFireLeadsToTheMenu() {
        // start rather than toMenu, so the loading screen can be watched from its first paint.
        WeaponsOfMassConstruction_N320_240 game = Phone.start(true);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.waitFor("the loading bar", 10, () -> (Integer) Phone.get(menu, "loadProgress") > 0);
        int progress = (Integer) Phone.get(menu, "loadProgress");
        Phone.paints(20);
        assertEquals("loading", menu.state);
        // Twenty paints raising loadProgress by at least 40 means an average of two or more a
        // paint.
        assertTrue((Integer) Phone.get(menu, "loadProgress") >= progress + 40);
        Phone.waitFor("the intro", 10, () -> "intro".equals(menu.state));
        assertEquals(96, Phone.get(menu, "loadProgress"));
        Phone.waitFor("the intro music", 10, () -> Phone.get(menu, "introPlayer") != null && introPlayerState(menu) == Player.STARTED);
        // KEY_5 works as fire here: it leaves the intro for the menu and stops the intro music.
        Phone.press(Phone.KEY_5);
        assertEquals("menu", menu.state);
        assertTrue(introPlayerState(menu) != Player.STARTED);
    }

    @Test
    public void job2MenuCursorWalksAndWraps() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        // Rows are 27 pixels apart, from 83 for row 0 to 110 for row 1 and 83 + 5 * 27 = 218 for
        // row 5.
        assertEquals(83, menu.cursorY);
        assertEquals("Start Game", menuItems(menu)[0]);
        Phone.press(Phone.DOWN);
        Phone.ready(game);
        assertEquals(1, menu.menuIndex);
        assertEquals(110, menu.cursorY);
        // KEY_2 works as up and returns the cursor to row 0, so the UP after it wraps to the last
        // row, 5.
        Phone.press(Phone.KEY_2);
        Phone.ready(game);
        Phone.press(Phone.UP);
        Phone.ready(game);
        assertEquals(5, menu.menuIndex);
        assertEquals(218, menu.cursorY);
        // KEY_8 works as down and wraps from row 5 back to row 0.
        Phone.press(Phone.KEY_8);
        Phone.ready(game);
        assertEquals(0, menu.menuIndex);
        assertEquals(83, menu.cursorY);
    }

    @Test
    public void job3InstructionsShowAndFireReturnsToTheSameRow() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.choose(game, 1);
        assertEquals("instruction", menu.state);
        // inks reads only the last paint, so the pixel checks wait until the screen has run past
        // frame 12.
        Phone.waitFor("the frame", 5, () -> menu.animFrame > 12);
        assertTrue("title", Phone.inks(110, 47, 120, 12, YELLOW) > 0);
        assertTrue("lines", Phone.inks(110, 70, 120, 100, WHITE) > 100);
        assertTrue("Back", Phone.inks(265, 195, 40, 12, WHITE) > 0);
        Phone.press(Phone.FIRE);
        assertEquals("menu", menu.state);
        assertEquals(1, menu.menuIndex);
        // FIRE keeps menuIndex at 1 straight away, but cursorY reaches 110 only over later paints,
        // hence the wait.
        Phone.waitFor("the cursor on its row", 5, () -> menu.cursorY == 110);
    }

    @Test
    public void job4SoundOffFlipsTheLabelAndKeepsTheGameOverMusicOff() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        // Row 2 is the sound switch: choosing it relabels the row and clears GameCanvas.soundOn.
        Phone.choose(game, 2);
        assertEquals("Sound OFF", menuItems(menu)[2]);
        assertFalse(GameCanvas.soundOn);
        // The two UPs take the cursor from row 2 back to Start Game, the row toMatch selects.
        Phone.press(Phone.UP);
        Phone.ready(game);
        Phone.press(Phone.UP);
        GameCanvas match = Phone.toMatch(game, 1);
        // One landing at x 250 scores for the left side (job10 sees leftWins go from 0 to 1), so
        // with leftWins at 10 a single serve ends the match.
        match.leftWins = 10;
        Phone.serve(match);
        Phone.land(match, 250);
        assertEquals("gameover", menu.state);
        Phone.paints(10);
        // With sound off the game-over music stays stopped; job13, with sound on, sees it STARTED.
        assertTrue(introPlayerState(menu) != Player.STARTED);
        Phone.press(Phone.POUND);
        Phone.ready(game);
        Phone.choose(game, 2);
        assertEquals("Sound ON", menuItems(menu)[2]);
        assertTrue(GameCanvas.soundOn);
    }

    @Test
    public void job5TopScoreShowsTheSavedTableHighestFirst() {
        Phone.toMenu(true);
        // Six entries in no order, the sixth filling the spare row, saved so that the restart
        // below loads them.
        System.arraycopy(new String[] {"Bo", "Al", "Cy", "Di", "Ed", "Fi"}, 0, ScoreTable.names, 0, 6);
        System.arraycopy(new int[] {300, 900, 100, 700, 500, 50}, 0, ScoreTable.scores, 0, 6);
        ScoreTable.save();
        // Without wipe, the new start reads the record just saved.
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(false);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.choose(game, 3);
        assertEquals("topscore", menu.state);
        Phone.waitFor("the table", 5, () -> menu.animFrame > 12);
        // Highest first: Al 900, Di 700, Ed 500, Bo 300, Cy 100, with Fi at 50 in the spare row,
        // which Top Score does not show.
        assertEquals("Al Di Ed Bo Cy Fi", String.join(" ", ScoreTable.names));
        assertEquals(900, ScoreTable.scores[0]);
        assertEquals(100, ScoreTable.scores[4]);
        // Names in the left column and scores in the right, over the same 90-pixel band of rows.
        assertTrue("names", Phone.inks(60, 81, 50, 90, WHITE) > 50);
        assertTrue("scores", Phone.inks(225, 81, 50, 90, WHITE) > 50);
        Phone.press(Phone.FIRE);
        assertEquals("menu", menu.state);
    }

    @Test
    public void job6AboutScrollsAndFireGoesBack() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.choose(game, 4);
        assertEquals("about", menu.state);
        Phone.waitFor("the frame", 5, () -> menu.animFrame > 9);
        int offset = (Integer) Phone.get(menu, "textOffset");
        Phone.paints(5);
        // The text scrolls upward, so textOffset falls from paint to paint.
        assertTrue((Integer) Phone.get(menu, "textOffset") < offset);
        Phone.press(Phone.FIRE);
        assertEquals("menu", menu.state);
    }

    @Test
    public void job7ExitEndsTheMidletFromBothMenus() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        // Row 5 is Exit; destroyApp clears display, which also ends GameTimer's loop.
        Phone.choose(game, 5);
        Phone.waitFor("notifyDestroyed", 5, () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNull("destroyApp ended the frame loop", game.display);

        WeaponsOfMassConstruction_N320_240 again = Phone.toMenu(true);
        Phone.toMatch(again, 1);
        // STAR opens the in-game menu (state "submenu", as job12 checks), whose row 3 also exits.
        Phone.press(Phone.STAR);
        Phone.choose(again, 3);
        Phone.waitFor("notifyDestroyed", 5, () -> MIDletBridge.getCurrentMIDlet() != again);
        assertNull(again.display);
    }

    @Test
    public void job8StoryThenChooserWithItsLocks() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.choose(game, 0);
        assertEquals("gametext", menu.state);
        Phone.waitFor("the story", 10, () -> menu.animFrame > 9);
        int offset = (Integer) Phone.get(menu, "textOffset");
        Phone.paints(5);
        assertTrue("the story scrolls", (Integer) Phone.get(menu, "textOffset") < offset);
        Phone.press(Phone.FIRE);
        // FIRE ends the story and shows the chooser, opening on truck "up", the first truck.
        assertEquals(true, Phone.get(menu, "textDone"));
        assertEquals("up", game.gameCanvas.playerTruck);
        Phone.paints(40);
        assertTrue("stats", Phone.inks(100, 20, 120, 55, WHITE) > 0);
        Phone.press(Phone.RIGHT);
        // "down" is the second truck, locked while unlockedLevels is still 1 after the wipe.
        assertEquals("down", game.gameCanvas.playerTruck);
        // The Locked label is checked only after 45 paints.
        Phone.paints(45);
        assertTrue("Locked", Phone.inks(150, 224, 40, 12, YELLOW) > 0);
        Phone.press(Phone.FIRE);
        // Refused means the state stays "gametext" and the match canvas never becomes active.
        assertEquals("a locked truck is refused", "gametext", menu.state);
        assertFalse(game.gameCanvas.active);
        Phone.press(Phone.LEFT);
        assertEquals("up", game.gameCanvas.playerTruck);
        Phone.press(Phone.FIRE);
        assertEquals("levelselection", menu.state);
    }

    @Test
    public void job9LevelSelectionOpensOnlyUnlockedLevels() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.toLevels(game);
        // Level 2 is locked after the wipe, so FIRE on it leaves the menu canvas current.
        Phone.press(Phone.DOWN);
        Phone.ready(game);
        Phone.press(Phone.FIRE);
        assertSame("Level 2 is locked", menu, Phone.current());
        // POUND steps back from the levels to the truck chooser; FIRE on the first truck reopens
        // them.
        Phone.press(Phone.POUND);
        assertEquals("gametext", menu.state);
        assertFalse(game.gameCanvas.active);
        Phone.press(Phone.FIRE);
        Phone.ready(game);
        Phone.choose(game, 0);
        Phone.waitFor("the match", 5, () -> Phone.current() == game.gameCanvas);
        // Level 1 sets opponent truckKind 1.
        assertEquals(1, game.gameCanvas.truckKind);
    }

    @Test
    public void job10AMatchPansServesSlidesAndScores() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas match = Phone.toMatch(game, 1);
        int cameraX = match.cameraX;
        // RIGHT starts a camera pan that lowers cameraX.
        Phone.press(Phone.RIGHT);
        Phone.paints(3);
        assertTrue("the camera pans", match.cameraX < cameraX);
        Phone.press(Phone.FIRE);
        assertEquals("FIRE ends the pan", 90, match.cameraX);
        Phone.serve(match);
        Phone.paints(3);
        assertTrue("the stone flies", match.stoneX > 58);
        // Holding LEFT for three paints slides the truck, so fireOffset goes below 0.
        Phone.hold(Phone.LEFT, 3);
        assertTrue("the truck slides", (Integer) Phone.get(match, "fireOffset") < 0);
        // A keyboard handset's 'f' is a left key with no game action; the slide stops as it goes up.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(102);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(102);
        // An empty run on the paint thread waits until the queued press and release of 'f' have
        // been handled.
        Phone.onPaintThread(() -> { });
        int offset = (Integer) Phone.get(match, "fireOffset");
        Phone.paints(3);
        assertEquals("the truck stops", offset, Phone.get(match, "fireOffset"));
        Phone.land(match, 250);
        assertEquals(1, match.leftWins);
        assertEquals(0, match.rightWins);
        Phone.paints(2);
        // The header is drawn in 0xffff00, a different colour from YELLOW, the title colour.
        assertTrue("the header shows 1", Phone.inks(142, 8, 8, 12, 0xffff00) > 0);
    }

    @Test
    public void job11PauseStopsTheGameUntilPressedAgain() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas match = Phone.toMatch(game, 1);
        Phone.press(Phone.POUND);
        // POUND pauses, so frameCounter stays put over the following paints until SOFT2 resumes.
        int frame = match.frameCounter;
        Phone.paints(5);
        assertEquals(frame, match.frameCounter);
        Phone.press(Phone.SOFT2);
        Phone.paints(2);
        assertTrue(match.frameCounter > frame);
    }

    @Test
    public void job12InGameMenuContinuesNewGamesAndLeavesForTheMenu() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        GameCanvas match = Phone.toMatch(game, 1);
        Phone.press(Phone.STAR);
        assertEquals("submenu", menu.state);
        Phone.choose(game, 0);
        assertSame(match, Phone.current());
        // SOFT1 opens the in-game menu as STAR does; its row 2 goes to the main menu.
        Phone.press(Phone.SOFT1);
        Phone.choose(game, 2);
        assertEquals("menu", menu.state);
        Phone.ready(game);
        // With a match under way, row 0 of the main menu reads Continue, and FIRE returns to that
        // same match.
        assertEquals("Continue", menuItems(menu)[0]);
        Phone.press(Phone.FIRE);
        assertSame(match, Phone.current());
        Phone.press(Phone.STAR);
        // Row 1 starts a new game: the story restarts from stateTimer 0 and the old match stops.
        Phone.choose(game, 1);
        assertEquals("gametext", menu.state);
        assertEquals(0, Phone.get(menu, "stateTimer"));
        assertFalse(match.active);
    }

    @Test
    public void job13AWinUnlocksTheNextLevelAndSurvivesARestart() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        GameCanvas match = Phone.toMatch(game, 1);
        match.leftWins = 10;
        Phone.serve(match);
        Phone.land(match, 250);
        assertSame(menu, Phone.current());
        assertEquals("gameover", menu.state);
        // The result is checked only once animFrame reaches 20; with sound on the music plays.
        Phone.waitFor("the result", 5, () -> menu.animFrame >= 20);
        Phone.paints(2);
        assertTrue("Level Completed", Phone.inks(130, 48, 60, 30, YELLOW) > 0);
        assertEquals(Player.STARTED, introPlayerState(menu));
        Phone.press(Phone.FIRE);
        // FIRE after a win goes straight into the next match, against truckKind 2.
        assertSame("on to the next opponent", match, Phone.current());
        assertEquals(2, match.truckKind);
        assertEquals(2, ScoreTable.unlockedLevels);
        // A restart without wipe reloads unlockedLevels from the store, which shows the win was
        // saved.
        Phone.start(false);
        assertEquals(2, ScoreTable.unlockedLevels);
    }

    @Test
    public void job14ANameTypedForANewTopScoreIsSavedInRankOrder() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        GameCanvas match = Phone.toMatch(game, 1);
        // First a win, so that the total carried into level 2 is large enough to reach the top of
        // the table.
        match.leftWins = 10;
        match.rightWins = 4;
        Phone.serve(match);
        Phone.land(match, 250);
        Phone.press(Phone.FIRE);
        match.rightWins = 10;
        Phone.serve(match);
        // With rightWins at 10, two landings at x 100 end the second match.
        Phone.land(match, 100);
        Phone.serve(match);
        Phone.land(match, 100);
        assertEquals("gameover", menu.state);
        Phone.press(Phone.FIRE);
        // A total that makes the table opens ScoreScreen instead of going back to the menu.
        assertSame(game.scoreScreen, Phone.current());
        // Each letter goes in on KEY_2, with its character passed alongside the key.
        Phone.type("ACE");
        // SOFT2 triggers ScoreScreen's OK command, which puts the name into the spare row, sorts,
        // saves and opens Top Score.
        Phone.press(Phone.SOFT2);
        assertSame(menu, Phone.current());
        assertEquals("topscore", menu.state);
        assertEquals("ACE", ScoreTable.names[0]);
        assertEquals(700, ScoreTable.scores[0]);
        // The restart shows the sorted table was written to the record store.
        Phone.start(false);
        assertEquals("ACE", ScoreTable.names[0]);
        assertEquals(700, ScoreTable.scores[0]);
    }

    @Test
    public void job15PoundGoesBackToTheMenuOrFromLevelsToTheChooser() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        // Row 4 is About; POUND leaves it for the menu.
        Phone.choose(game, 4);
        Phone.press(Phone.POUND);
        assertEquals("menu", menu.state);
        Phone.press(Phone.UP);
        Phone.ready(game);
        Phone.choose(game, 3);
        // SOFT2 also leaves Top Score.
        Phone.press(Phone.SOFT2);
        assertEquals("menu", menu.state);
        Phone.ready(game);
        Phone.press(Phone.DOWN);
        Phone.toLevels(game);
        assertEquals("levelselection", menu.state);
        // From level selection, POUND goes back to the truck chooser, not to the menu.
        Phone.press(Phone.POUND);
        assertEquals("gametext", menu.state);
    }
}
