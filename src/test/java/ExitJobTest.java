import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;

import org.microemu.MIDletBridge;

/**
 * Job 13: exit saves the record, ends the loop and destroys the MIDlet. It ends the MIDlet, so it
 * has a JVM of its own.
 */
public class ExitJobTest
{
    @Test
    public void exitSavesTheRecordAndDestroysTheMidlet() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        byte[] table = Emulator.saveData();
        table[0] = 3;
        table[2] = 7;
        Emulator.menuItem(6, 270);
        Emulator.tap(-5);
        Emulator.waitFor("the loop to end", () -> !canvas.running);
        Emulator.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore("1944 - Battle for Europe", false);
        assertArrayEquals(table, store.getRecord(1));
        store.closeRecordStore();
    }
}
