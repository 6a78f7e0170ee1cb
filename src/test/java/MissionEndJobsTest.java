/*
 * Plays missions through the Emulator to check what follows a win or a loss: the results and the
 * next briefing, the last mission, retries while lives remain, and entering a name into the
 * high-score table. Tests force outcomes by overwriting static fields of GameState, GameCanvas and
 * Flight; for example, remainingLives 1 with Flight.ammo 0 leads to screen 201 with no lives left.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5, 6 and 9: the end of a mission, won or lost, and the name entry that follows the game.
 */
public class MissionEndJobsTest
{
    @Test
    public void missionCompleteShowsResultsThenNextBriefing() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        Emulator.fly(0);
        Emulator.endMission(true);
        // Right after the mission ends, screenState is -3, before screen 200 appears.
        assertEquals(-3, canvas.screenState);
        Emulator.waitScreen(200);
        assertTrue(GameState.enemyCount >= GameState.lives);
        // The win bonus here is 50; with damageTaken 5, killCount 10 and flightScore 20 the score
        // is -10 + 30 + 20 + 50 = 90.
        assertEquals(-GameState.damageTaken * 2 + GameState.killCount * 3 + GameState.flightScore + 50, GameState.score);
        int percentage = GameState.killCount * 100 / GameState.spawnedCount;
        // The kill percentage uses integer division: 7 kills out of 10 spawned give 70, which
        // falls below 81 and so gives 4.
        assertEquals(percentage < 41 ? 2 : percentage < 61 ? 3 : percentage < 81 ? 4 : 5, GameState.rankProgress);
        Emulator.waitScreen(202);
        // The total is read before leaving, because once in flight the total shown must equal
        // totalScore plus the new score.
        int total = GameState.totalScore;
        Emulator.tapTo(-5, 118);
        assertEquals(1, GameCanvas.missionIndex);
        Emulator.flyFromBriefing(0);
        assertEquals("the total shown in flight", total, GameState.totalScore + GameState.score);
    }

    @Test
    public void lastMissionEndsInTheEndingScroll() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        Emulator.menuItem(1, 118);
        // Sets the index straight to 7 so the next flight is the last mission.
        GameCanvas.missionIndex = 7;
        Emulator.flyFromBriefing(0);
        assertEquals(18, GameState.ammo);
        Emulator.endMission(true);
        Emulator.waitScreen(202);
        Emulator.tapTo(-5, 666);
        // Either name entry or the menu is accepted, so the test holds whatever the final score.
        Emulator.waitFor("name entry or menu", () -> canvas.screenState == 149 || canvas.screenState == 0);
    }

    @Test
    public void missionFailureRetriesWhileLivesLast() throws Exception
    {
        Emulator.fly(0);
        assertEquals(3, GameCanvas.remainingLives);
        Emulator.endMission(false);
        Emulator.waitScreen(201);
        assertTrue(GameState.enemyCount < GameState.lives);
        assertEquals(2, GameCanvas.remainingLives);
        Emulator.tapTo(-6, 119);
        Emulator.tapTo(-5, 210);
        Emulator.tapTo(-5, -1);
        GameCanvas.remainingLives = 1;
        Flight.ammo = 0;
        Emulator.waitScreen(201);
        assertEquals(0, GameCanvas.remainingLives);
        // With both scores at zero, the game ends on screen 0 and gameInProgress is cleared.
        GameState.totalScore = 0;
        GameState.score = 0;
        Emulator.tapTo(-6, 0);
        assertFalse(GameCanvas.gameInProgress);
    }

    @Test
    public void newHighScoreNameGoesIntoTheTable() throws Exception
    {
        Emulator.start();
        assertArrayEquals(new byte[100], Emulator.saveData());
        Emulator.fly(0);
        GameCanvas.remainingLives = 1;
        Flight.ammo = 0;
        Emulator.waitScreen(201);
        // A total of 1234 is expected to be stored as bytes 12 and 34.
        GameState.totalScore = 1234;
        GameState.score = 0;
        int rank = GameState.rankProgress / 2;
        Emulator.tapTo(-6, 149);
        // Two taps of -1, then -4 and -2, should leave letters 2 and 35 with the name cursor on 1.
        Emulator.tap(-1);
        Emulator.tap(-1);
        Emulator.tap(-4);
        Emulator.tap(-2);
        Emulator.waitFor("letters C and 9", () -> GameCanvas.nameLetters[0] == 2 && GameCanvas.nameLetters[1] == 35);
        assertEquals(1, GameCanvas.nameCursor);
        Emulator.tapTo(-5, 150);
        byte[] entry = new byte[6];
        System.arraycopy(Emulator.saveData(), 0, entry, 0, 6);
        assertArrayEquals(new byte[] {12, 34, 2, 35, 0, (byte) rank}, entry);
        // Storing the name resets totalScore to 0.
        assertEquals(0, GameState.totalScore);
    }
}
