import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless host, and drives the canvas
 * that Startup shows with MIDP key codes, as the emulator's keypad would.
 */
final class Emulator
{
    interface Condition
    {
        boolean holds() throws Exception;
    }

    static MIDlet midlet;
    static GameCanvas canvas;
    /** The first screen seen once the canvas was shown. */
    static int firstScreen;

    static synchronized GameCanvas start() throws Exception
    {
        if (canvas == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Startup"});
            waitFor("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof Startup
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
            midlet = MIDletBridge.getCurrentMIDlet();
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            firstScreen = canvas.screenState;
        }
        return canvas;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(int key)
    {
        display().keyPressed(key);
    }

    static void release(int key)
    {
        display().keyReleased(key);
    }

    static void tap(int key)
    {
        press(key);
        release(key);
    }

    /** Taps the key and waits for the screen it must lead to. */
    static void tapTo(int key, int screen) throws Exception
    {
        tap(key);
        waitScreen(screen);
    }

    /**
     * Waits for the screen, then for the next frame to begin: the frame that set the screen goes
     * on to work out what it shows, such as the results, after setting it.
     */
    static void waitScreen(int screen) throws Exception
    {
        try
        {
            waitFor("screen " + screen, () -> canvas.screenState == screen);
        }
        catch (AssertionError e)
        {
            fail(e.getMessage() + " (now " + canvas.screenState + ")");
        }
        int phase = GameState.phase;
        waitFor("the next frame", () -> GameState.phase != phase);
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** A paint that throws leaves GameCanvas.painting set, and the screen never changes again. */
    static void painted() throws Exception
    {
        Thread.sleep(200);
        waitFor("the screen painted", () -> !GameCanvas.painting);
    }

    /** Waits out the splash, then leaves whatever screen a test left for the main menu. */
    static GameCanvas menu() throws Exception
    {
        start();
        waitFor("the splash to end", () -> canvas.screenState != 166);
        if (canvas.screenState < 0)
        {
            tap(-7);
        }
        else if (canvas.screenState != 0)
        {
            setScreen(0);
        }
        waitScreen(0);
        serially(() -> canvas.cursor = 0);
        return canvas;
    }

    /** Puts the canvas on a screen between two paints, as a key event would. */
    static void setScreen(int screen) throws Exception
    {
        serially(() -> canvas.screenState = screen);
    }

    /**
     * Runs a change on the event thread, which paints and handles keys, and waits for it: a paint
     * that sees the screen change half way through throws and leaves GameCanvas.painting set.
     */
    static void serially(Runnable change) throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() ->
        {
            change.run();
            done.countDown();
        });
        if (!done.await(60, TimeUnit.SECONDS))
        {
            fail("timed out waiting for the event thread");
        }
    }

    /** Moves the main menu's cursor to the item and selects it. */
    static void menuItem(int item, int screen) throws Exception
    {
        menu();
        for (int i = 0; i < item; i++)
        {
            tap(-2);
        }
        waitFor("menu cursor " + item, () -> canvas.cursor == item);
        tapTo(-5, screen);
    }

    /** New game from the menu through briefing, plane and equipment to flight in mission 0. */
    static void fly(int plane) throws Exception
    {
        menuItem(1, 118);
        flyFromBriefing(plane);
    }

    /** From a mission's briefing through plane and equipment to flight. */
    static void flyFromBriefing(int plane) throws Exception
    {
        tapTo(-5, 119);
        for (int i = 0; i < plane; i++)
        {
            tap(-2);
        }
        waitFor("plane " + plane, () -> canvas.cursor == plane);
        tapTo(-5, 210);
        tapTo(-5, -1);
    }

    /**
     * Plays the mission out fast: each poll shoots down whatever flies, flies past the wrecks and,
     * while slots are free, pulls the terrain on to the next spawn. Targets are destroyed too, or
     * else pushed off the bottom of the screen.
     */
    static void endMission(boolean destroyTargets) throws Exception
    {
        GameState.invulnerable = true;
        while (canvas.screenState == -1)
        {
            int free = 0;
            for (int i = 0; i < EnemyManager.maxEnemies; i++)
            {
                if (EnemyManager.state[i] == -1)
                {
                    free++;
                }
                else if (EnemyManager.state[i] == -2 || (!destroyTargets && EnemyManager.state[i] == GameState.ammo))
                {
                    EnemyManager.posY[i] = 300 << 8;
                }
                else if (EnemyManager.state[i] >= 0)
                {
                    EnemyManager.strength[i] = 0;
                }
            }
            if (free > 4 && EnemyManager.spawnCursor < EnemyManager.enemyCount)
            {
                Terrain.elapsed = Math.max(Terrain.elapsed, EnemyManager.spawnTime[EnemyManager.spawnCursor]);
            }
            Thread.sleep(30);
        }
        GameState.invulnerable = false;
    }

    static byte[] saveData() throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField("saveData");
        field.setAccessible(true);
        return (byte[]) field.get(null);
    }
}
