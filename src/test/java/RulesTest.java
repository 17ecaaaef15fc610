/*
 * Tests for the game's rules, driven through the Phone helper, which opens the menu, starts
 * matches, serves, lands the ball at an x position, presses keys and reads private fields. Each
 * test starts from a fresh menu and then checks public fields on GameCanvas, GameCanvas2 and the
 * static ScoreTable after a sequence of steps. The hit test is reached by reflection because
 * GameCanvas keeps it private and static. Score table and unlock state live in static ScoreTable
 * fields, so tests set them directly before acting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules that the jobs rest on: the hit test, the landing and scoring rule, the totals, the
 * locks, the list wraps, the top score table and the unlock.
 */
public class RulesTest {
    /**
     * Takes eight ints, first box then second, each as x, y, width, height, and forwards them to
     * the private static GameCanvas.overlaps; fewer than eight values throws
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean overlaps(int... boxes) throws Exception {
        // getDeclaredMethod matches on exact parameter types, so the signature is eight primitive
        // int classes.
        Class<?>[] ints = new Class<?>[8];
        java.util.Arrays.fill(ints, int.class);
        Method overlaps = GameCanvas.class.getDeclaredMethod("overlaps", ints);
        overlaps.setAccessible(true);
        // Each int is boxed into an Object array because invoke spreads Object arguments.
        Object[] args = new Object[8];
        for (int i = 0; i < 8; i++) {
            args[i] = boxes[i];
        }
        // The receiver is null since the method is static, and the boxed Boolean result is unboxed
        // here.
        return (Boolean) overlaps.invoke(null, args);
    }

    @Test
    public void aHitNeedsACornerOrTheCentreOfTheSecondBoxStrictlyInsideTheFirst() throws Exception {
        assertTrue("top left", overlaps(100, 100, 20, 20, 110, 110, 25, 20));
        assertTrue("top right", overlaps(100, 100, 20, 20, 90, 110, 20, 20));
        assertTrue("bottom right", overlaps(100, 100, 20, 20, 90, 90, 20, 20));
        assertTrue("bottom left", overlaps(100, 100, 20, 20, 110, 90, 20, 20));
        // All four corners at 95 and 125 fall outside 100..120, but the centre at (110, 110) is
        // inside.
        assertTrue("centre", overlaps(100, 100, 20, 20, 95, 95, 30, 30));
        // The left edge x=120 equals 100+20, and the test needs strictly inside, so touching is no
        // hit.
        assertFalse("on the edge", overlaps(100, 100, 20, 20, 120, 105, 10, 5));
        // Corners lie at x 60 or 115 and y 95 or 125, and the centre lies at (87.5, 110), so none
        // is inside.
        assertFalse("overlapping with no corner or centre inside", overlaps(100, 100, 20, 20, 60, 95, 55, 30));
        assertFalse("apart", overlaps(100, 100, 20, 20, 200, 200, 20, 20));
    }

    @Test
    public void aLandingScoresOnlyForTheServerAndPassesTheServe() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas match = Phone.toMatch(game, 1);
        Phone.serve(match);
        Phone.land(match, 100);
        // Landing x 100 is the player's side and 250 the opponent's. A landing that doesn't score
        // passes the serve and flips facingRight. A scoring landing keeps it, as the 1:0 true step
        // shows.
        assertEquals("the player's serve on its own side", "0:0 false", score(match));
        Phone.serve(match);
        Phone.land(match, 250);
        assertEquals("the opponent's serve on its own side", "0:0 true", score(match));
        Phone.serve(match);
        Phone.land(match, 250);
        assertEquals("the player's serve on the opponent's side", "1:0 true", score(match));
        Phone.serve(match);
        Phone.land(match, 100);
        Phone.serve(match);
        Phone.land(match, 100);
        assertEquals("the opponent's serve on the player's side", "1:1 false", score(match));
    }

    private static String score(GameCanvas match) {
        // Reads facingRight through Phone.get because the field isn't public.
        return match.leftWins + ":" + match.rightWins + " " + Phone.get(match, "facingRight");
    }

    @Test
    public void elevenEndsTheMatchAndTheTotalsCarryFromOpponentToOpponent() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas match = Phone.toMatch(game, 1);
        // Each pair is the opponent's points at the end of the level and the expected running
        // total. The total grows by 700, then 1000, then 600.
        int[][] results = {{4, 700}, {6, 1700}, {9, 2300}};
        for (int level = 1; level <= 3; level++) {
            assertEquals(level, match.truckKind);
            // At 10 points, a landing on the opponent's side from the player's serve gives the
            // eleventh point and ends the match.
            match.leftWins = 10;
            match.rightWins = results[level - 1][0];
            Phone.serve(match);
            Phone.land(match, 250);
            assertEquals("gameover", game.gameCanvas2.state);
            assertEquals(results[level - 1][1], match.totalScore);
            // FIRE on the game over screen moves on to the next opponent.
            Phone.press(Phone.FIRE);
        }
        assertEquals("the last opponent is held", 3, match.truckKind);
        assertEquals(3, ScoreTable.unlockedLevels);
        assertSame("2300 beats the empty table", game.scoreScreen, Phone.current());
    }

    @Test
    public void aLossComparesTheTotalWithTheLowestShownScore() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        GameCanvas match = Phone.toMatch(game, 1);
        match.rightWins = 10;
        Phone.serve(match);
        // The first landing passes the serve, and the opponent's serve landing on the player's
        // side is the eleventh point.
        Phone.land(match, 100);
        Phone.serve(match);
        Phone.land(match, 100);
        assertEquals("gameover", menu.state);
        Phone.press(Phone.FIRE);
        assertEquals("a total of 0 goes to the menu", "menu", menu.state);
        Phone.ready(game);
        assertEquals("Play Again", ((String[]) Phone.get(menu, "menuItems"))[0]);

        // The fifth entry, 500, is the lowest shown. The sixth entry is a zero slot.
        System.arraycopy(new int[] {900, 800, 700, 600, 500, 0}, 0, ScoreTable.scores, 0, 6);
        match.totalScore = 500;
        // finishRound is run through Phone.onPaintThread rather than called directly.
        Phone.onPaintThread(match::finishRound);
        assertSame("a tie beats nothing", menu, Phone.current());
        match.totalScore = 501;
        Phone.onPaintThread(match::finishRound);
        assertSame(game.scoreScreen, Phone.current());
        Phone.type("NEW");
        Phone.press(Phone.SOFT2);
        // 501 goes in above 500 and pushes it down to the last slot.
        assertArrayEquals(new int[] {900, 800, 700, 600, 501, 500}, ScoreTable.scores);
        assertEquals("NEW", ScoreTable.names[4]);
    }

    @Test
    public void sortOrdersBothArraysTogetherHighestFirstAndKeepsTies() {
        String[] names = {"a", "b", "c", "d"};
        int[] scores = {5, 9, 5, 7};
        ScoreTable.sort(names, scores);
        // Equal scores keep their order, so "a" stays before "c".
        assertArrayEquals(new int[] {9, 7, 5, 5}, scores);
        assertArrayEquals(new String[] {"b", "d", "a", "c"}, names);
    }

    @Test
    public void trucksAndLevelsOpenByTheUnlockedLevels() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        ScoreTable.unlockedLevels = 2;
        Phone.choose(game, 0);
        // The story screen has to pass frame 9 before FIRE leaves it.
        Phone.waitFor("the story", 10, () -> menu.animFrame > 9);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals("mid", game.gameCanvas.playerTruck);
        Phone.press(Phone.FIRE);
        assertEquals("the third truck needs all three levels", "gametext", menu.state);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("the second truck is open", "levelselection", menu.state);
        Phone.ready(game);
        // UP from the first of three levels wraps to index 2.
        Phone.press(Phone.UP);
        Phone.ready(game);
        assertEquals(2, menu.menuIndex);
        Phone.press(Phone.FIRE);
        assertSame("Level 3 is locked", menu, Phone.current());
        Phone.choose(game, 1);
        Phone.waitFor("the match", 5, () -> Phone.current() == game.gameCanvas);
        assertEquals(2, game.gameCanvas.truckKind);
    }

    @Test
    public void levelSelectionAndTheInGameMenuWrapBothWays() {
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(true);
        GameCanvas2 menu = game.gameCanvas2;
        Phone.toLevels(game);
        // KEY_2 acts like UP, so from index 0 it wraps to the last level.
        Phone.press(Phone.KEY_2);
        Phone.ready(game);
        assertEquals(2, menu.menuIndex);
        Phone.press(Phone.DOWN);
        Phone.ready(game);
        assertEquals(0, menu.menuIndex);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.STAR);
        Phone.ready(game);
        Phone.press(Phone.UP);
        Phone.ready(game);
        // The in-game menu has four items, so UP from 0 reaches 3.
        assertEquals(3, menu.menuIndex);
        Phone.press(Phone.KEY_8);
        Phone.ready(game);
        assertEquals(0, menu.menuIndex);
    }

    @Test
    public void theUnlockOnlyGrowsAndSurvivesARestart() {
        Phone.toMenu(true);
        ScoreTable.unlockedLevels = 3;
        ScoreTable.save();
        WeaponsOfMassConstruction_N320_240 game = Phone.toMenu(false);
        assertEquals(3, ScoreTable.unlockedLevels);
        GameCanvas match = Phone.toMatch(game, 1);
        match.leftWins = 10;
        Phone.serve(match);
        Phone.land(match, 250);
        Phone.press(Phone.FIRE);
        // Beating level 1 moves to opponent 2, but the unlock stays at 3 and doesn't drop.
        assertEquals(2, match.truckKind);
        assertEquals(3, ScoreTable.unlockedLevels);
        Phone.start(false);
        assertEquals(3, ScoreTable.unlockedLevels);
    }
}
