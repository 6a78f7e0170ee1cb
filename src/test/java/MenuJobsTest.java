/*
 * Drives the running MIDlet through the Emulator helper to check the menu screens: start-up, the
 * high-score table, settings, help, about and the back key on each screen. Each test reaches a
 * screen through Emulator calls, then checks static fields of GameCanvas and GameState, the save
 * data or the record store. Static settings outlive a test, so the settings test puts sound and
 * flag back before it goes on.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1, 8, 10, 11, 12 and 16 (menu screens), through the running MIDlet.
 */
public class MenuJobsTest
{
    @Test
    public void startShowsSplashThenMainMenu() throws Exception
    {
        GameCanvas canvas = Emulator.start();
        assertEquals(166, Emulator.firstScreen);
        Emulator.waitScreen(0);
        String[] items = {"继续游戏", "新游戏", "高分榜", "设置", "帮助", "关于", "退出"};
        // Entry 0 of stateGraph[0] holds the number of items on screen 0, and entries 1 to 7 index
        // menuTexts, so the item order is checked one entry at a time.
        assertEquals(items.length, GameCanvas.stateGraph[0][0]);
        for (int i = 0; i < items.length; i++)
        {
            assertEquals(items[i], GameCanvas.menuTexts[GameCanvas.stateGraph[0][i + 1]]);
        }
        Emulator.tap(-2);
        // waitFor polls the condition, and one tap of -2 from the first item should leave the
        // cursor on 1.
        Emulator.waitFor("the cursor to move", () -> canvas.cursor == 1);
    }

    @Test
    public void highScoreTableShowsAndGoesBack() throws Exception
    {
        Emulator.menu();
        // The returned array is written in place before the table screen opens, so painting runs
        // on a non-empty entry.
        byte[] table = Emulator.saveData();
        // Bytes 0 and 1 form the score as byte0 * 100 + byte1, so 12 and 34 give 1234; byte 5 is
        // the entry's rank.
        table[0] = 12;
        table[1] = 34;
        table[5] = 13;
        Emulator.menuItem(2, 150);
        Emulator.painted();
        Emulator.tapTo(-7, 0);
    }

    @Test
    public void settingsToggleAndClearHighScores() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        boolean sound = GameState.soundOn;
        Emulator.menuItem(3, 120);
        Emulator.tap(-5);
        Emulator.waitFor("sound toggled", () -> GameState.soundOn != sound);
        Emulator.tap(-2);
        Emulator.waitFor("cursor on difficulty", () -> canvas.cursor == 1);
        Emulator.tap(-5);
        Emulator.waitFor("hard", () -> GameState.flag == 1);
        // Every choice puts the cursor back on the first item.
        Emulator.waitFor("cursor back on sound", () -> canvas.cursor == 0);
        GameState.flag = 0;
        GameState.soundOn = sound;

        // A nonzero byte makes the all-zero checks below prove that the table was cleared.
        Emulator.saveData()[7] = 9;
        Emulator.tap(-1);
        Emulator.waitFor("cursor on clear", () -> canvas.cursor == 2);
        Emulator.tapTo(-5, 130);
        Emulator.tapTo(-5, 0);
        // Clearing must reach both the in-memory data and record 1 of the record store, 100 zero
        // bytes in each.
        assertArrayEquals(new byte[100], Emulator.saveData());
        RecordStore store = RecordStore.openRecordStore("1944 - Battle for Europe", false);
        assertArrayEquals(new byte[100], store.getRecord(1));
        store.closeRecordStore();
    }

    @Test
    public void helpScrollsWithinItsText() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        Emulator.menuItem(4, 160);
        // Eight taps go past the end of the help text, so the cursor must stop somewhere between 1
        // and 7.
        for (int i = 0; i < 8; i++)
        {
            Emulator.tap(-2);
            // The pause gives the canvas time to act on each tap separately.
            Thread.sleep(120);
        }
        int bottom = canvas.cursor;
        assertTrue("scrolled", bottom > 0);
        assertTrue("held at the end of the text", bottom < 8);
        Emulator.tap(-1);
        Emulator.waitFor("scrolled back up", () -> canvas.cursor == bottom - 1);
        Emulator.tapTo(-7, 0);
    }

    @Test
    public void aboutShowsAndGoesBack() throws Exception
    {
        Emulator.menuItem(5, 140);
        Emulator.tapTo(-7, 0);
    }

    @Test
    public void backLeavesEveryMenuScreenAsMapped() throws Exception
    {
        Emulator.menu();
        // Each pair is a screen to set and the screen expected after the back key; screen 150
        // takes key -11 instead of -7.
        int[][] backs = {{120, 0}, {130, 120}, {140, 0}, {150, 0}, {160, 0}, {270, 0}, {118, 0}, {119, 118}, {210, 119}};
        for (int[] back : backs)
        {
            Emulator.setScreen(back[0]);
            Emulator.tapTo(back[0] == 150 ? -11 : -7, back[1]);
        }
    }
}
