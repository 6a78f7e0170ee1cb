/*
 * Checks scoring through the running MIDlet: the results of a mission at flag 1, with the rank
 * cap, and where a new entry lands in a full high-score table. Entries are six bytes each, with
 * the score at byte0 * 100 + byte1 and the name letter at byte 2.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The results and the high-score table under jobs 5, 9 and 10, through the running MIDlet.
 */
public class ScoringTest
{
    @Test
    public void hardMissionDoublesTheBonusAndTheRankStopsAtTheLastMedal() throws Exception
    {
        GameState.flag = 1;
        Emulator.menuItem(1, 118);
        GameCanvas.missionIndex = 2;
        Emulator.flyFromBriefing(0);
        assertEquals(-1, GameState.ammo);
        GameState.rankProgress = 25;
        Emulator.endMission(true);
        Emulator.waitScreen(200);
        // At this setting the bonus is 100 instead of 50.
        assertEquals(-GameState.damageTaken * 2 + GameState.killCount * 3 + GameState.flightScore + 100, GameState.score);
        // Starting from 25, the rank ends at 26.
        assertEquals(26, GameState.rankProgress);
        Emulator.waitScreen(202);
        Emulator.painted();
        GameState.flag = 0;
    }

    @Test
    public void newEntryGoesBelowItsTiesAndPushesTheTenthOut() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        byte[] table = Emulator.saveData();
        // Entry i scores (10 - i) * 100 with name letter i, so the table runs from 1000 down to
        // 100.
        for (int i = 0; i < 10; i++)
        {
            table[i * 6] = (byte) (10 - i);
            table[i * 6 + 2] = (byte) i;
        }
        GameState.totalScore = 50;
        GameState.score = 0;
        // A total of 50 is below the lowest entry of 100, so it does not qualify.
        assertFalse(canvas.qualifiesForHighScore());
        GameState.totalScore = 500;
        GameCanvas.nameLetters[0] = 25;
        Emulator.setScreen(149);
        Emulator.tapTo(-5, 150);
        // The new 500 ties entry 5 and goes below it with name 25, and the old 100 drops off the
        // end.
        int[] scores = {1000, 900, 800, 700, 600, 500, 500, 400, 300, 200};
        int[] names = {0, 1, 2, 3, 4, 5, 25, 6, 7, 8};
        for (int i = 0; i < 10; i++)
        {
            assertEquals("score " + i, scores[i], table[i * 6] * 100 + table[i * 6 + 1]);
            assertEquals("name " + i, names[i], table[i * 6 + 2]);
        }
    }
}
