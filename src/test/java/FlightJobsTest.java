/*
 * Plays jobs through the running MIDlet with Emulator's key taps, going from the menus into
 * flight, while the game loop keeps running on its own thread. Values keep changing between reads,
 * so the tests wait on conditions with waitFor instead of reading them once. The game's state is
 * static and the JVM is shared, so cheatsOff clears both cheats after every test. The helpers
 * count live enemies and shots in the slot arrays, and a recording SoundPlayer counts explosions
 * instead of playing them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 2, 3, 4, 7, 14, 15 and the in-flight part of 16, through the running MIDlet.
 */
public class FlightJobsTest
{
    static class RecordingSound extends SoundPlayer
    {
        /**
         * Volatile because the game thread increments it and the test thread reads it.
         */
        volatile int plays;

        public void playExplosion()
        {
            plays++;
        }
    }

    @After
    public void cheatsOff()
    {
        GameState.invulnerable = false;
        GameState.unlimitedSupplies = false;
    }

    static int liveEnemy(int type)
    {
        // Returns the first live slot (state at least 0) of the given type, where a negative type
        // matches any; returns -1 if none.
        for (int i = 0; i < EnemyManager.maxEnemies; i++)
        {
            if (EnemyManager.state[i] >= 0 && (type < 0 || EnemyManager.state[i] == type))
            {
                return i;
            }
        }
        return -1;
    }

    static int shots(BulletPool pool, int kind)
    {
        int n = 0;
        for (int i = 0; i < BulletPool.maxBullets; i++)
        {
            // A negative kind counts every live shot.
            if (pool.kind[i] == kind || (kind < 0 && pool.kind[i] >= 0))
            {
                n++;
            }
        }
        return n;
    }

    @Test
    public void newGameReachesFlightWithMissionZeroLoaded() throws Exception
    {
        GameCanvas canvas = Emulator.start();
        // Screen 118 is the briefing, 119 the plane choice, 210 the equipment and -1 flight; -2
        // moves the cursor down, -1 up, and -5 selects.
        Emulator.menuItem(1, 118);
        assertEquals(0, GameCanvas.missionIndex);
        Emulator.tap(-2);
        Emulator.waitFor("briefing scrolled", () -> canvas.cursor == 1);
        Emulator.tap(-1);
        Emulator.waitFor("briefing back at the top", () -> canvas.cursor == 0);
        Emulator.tapTo(-5, 119);
        Emulator.tap(-2);
        Emulator.waitFor("second plane", () -> canvas.cursor == 1);
        Emulator.tapTo(-5, 210);
        Emulator.tap(-2);
        Emulator.waitFor("second option", () -> canvas.cursor == 1);
        Emulator.tapTo(-5, -1);
        // Choosing the second plane and the second option gives planeType 1 and equipment 1.
        assertEquals(1, Flight.planeType);
        assertEquals(1, Flight.equipment);
        DataInputStream map = new DataInputStream(getClass().getResourceAsStream("/enemymap0.nmy"));
        // The map's first short is its spawn count.
        assertEquals(map.readShort(), EnemyManager.enemyCount);
        assertTrue(GameCanvas.mapSize > 1000);
        assertEquals(12, GameState.ammo);
        assertEquals(4, GameState.lives);
    }

    @Test
    public void flyingSteersClimbsAndFires() throws Exception
    {
        Emulator.fly(0);
        GameState.invulnerable = true;
        int x = Flight.xPos;
        // Key 54 ('6') steers right; 4096 is 16 pixels in fixed point.
        Emulator.press(54);
        Emulator.waitFor("steered right", () -> Flight.xPos > x + 4096);
        Emulator.release(54);
        Emulator.waitFor("steering stopped", () -> Flight.steer == 0);
        int altitude = Flight.altitude;
        // Key 50 ('2') climbs; 2048 is 8 pixels of altitude.
        Emulator.press(50);
        Emulator.waitFor("climbed", () -> Flight.altitude > altitude + 2048);
        Emulator.release(50);
        int distance = Flight.distance;
        Emulator.tap(-5);
        // A volley puts kind-4 shots in the pool, uses fuel and lowers Flight.distance.
        Emulator.waitFor("a volley", () -> shots(Flight.bullets, 4) > 0 && Flight.fuel < 10000);
        assertTrue(Flight.distance < distance);
        int bombs = Flight.bombs;
        // Key 48 ('0') drops a special bomb (kind 2), which takes one bomb and drains the recharge
        // level.
        Emulator.tap(48);
        Emulator.waitFor("the special bomb", () -> shots(Flight.bullets, 2) == 1);
        assertEquals(bombs - 1, Flight.bombs);
        assertTrue(Flight.rechargeLevel < 100);
    }

    @Test
    public void enemiesSpawnFireAndTargetsAreCounted() throws Exception
    {
        Emulator.fly(0);
        GameState.invulnerable = true;
        Emulator.waitFor("an enemy from the map", () -> liveEnemy(-1) >= 0);
        assertTrue(EnemyManager.spawnCursor > 0);
        Emulator.waitFor("enemy fire", () -> shots(EnemyManager.projectiles, -1) > 0);
        // A target is an enemy whose state equals GameState.ammo; killing one raises
        // GameState.enemyCount to 1.
        Emulator.waitFor("a target", () -> liveEnemy(GameState.ammo) >= 0);
        int target = liveEnemy(GameState.ammo);
        int kills = GameState.killCount;
        EnemyManager.strength[target] = 0;
        Emulator.waitFor("the target counted", () -> GameState.enemyCount == 1);
        assertTrue(GameState.killCount > kills);
    }

    @Test
    public void pauseGoesToMenuAndContinueResumes() throws Exception
    {
        GameCanvas canvas = Emulator.start();
        Emulator.fly(0);
        // -7 pauses: the game shows menu screen 0 with the cursor on continue, and Terrain.elapsed
        // stops.
        Emulator.tap(-7);
        Emulator.waitScreen(0);
        int paused = Terrain.elapsed;
        Thread.sleep(300);
        assertEquals(paused, Terrain.elapsed);
        assertEquals(0, canvas.cursor);
        Emulator.tapTo(-5, -1);
        Emulator.waitFor("flight going on", () -> Terrain.elapsed > paused);
    }

    @Test
    public void cheatCodesToggleAndCompleteMission() throws Exception
    {
        Emulator.fly(0);
        // Code 39713 toggles invulnerability, 13131 turns on unlimited supplies and 17931
        // completes the mission, which leads to screen 200.
        type(3, 9, 7, 1, 3);
        Emulator.waitFor("no armour loss", () -> GameState.invulnerable);
        type(1, 3, 1, 3, 1);
        Emulator.waitFor("no fuel or bomb use", () -> GameState.unlimitedSupplies);
        int bombs = Flight.bombs;
        Emulator.tap(-5);
        Emulator.tap(48);
        Emulator.waitFor("volley and bomb", () -> shots(Flight.bullets, 4) > 0 && shots(Flight.bullets, 2) > 0);
        // With unlimited supplies the volley leaves fuel at 10000 and the bomb leaves the bomb
        // count as it was.
        assertEquals(10000, Flight.fuel);
        assertEquals(bombs, Flight.bombs);
        type(3, 9, 7, 1, 3);
        Emulator.waitFor("armour loss back", () -> !GameState.invulnerable);
        type(1, 7, 9, 3, 1);
        Emulator.waitScreen(200);
    }

    static void type(int... digits) throws Exception
    {
        // The count of digits typed so far must go back to 0 before the next code is typed, or its
        // digits would mix with the earlier ones.
        Emulator.waitFor("no code pending", () -> GameCanvas.cheatKeyCount == 0);
        // One digit at a time, as fingers type: the code keeps five digits between two frames.
        for (int i = 0; i < digits.length; i++)
        {
            int before = i;
            Emulator.tap(48 + digits[i]);
            Emulator.waitFor("digit " + (i + 1), () -> GameCanvas.cheatKeyCount != before);
        }
        Emulator.waitFor("the code taken", () -> GameCanvas.cheatKeyCount == 0);
    }

    @Test
    public void explosionsSoundOnlyWithSoundOn() throws Exception
    {
        RecordingSound sound = new RecordingSound();
        // Off is checked first, then on, with the same recorder, so any plays must come from the
        // run with sound on.
        GameState.sounds = sound;
        boolean[] settings = {false, true};
        for (boolean on : settings)
        {
            GameState.soundOn = on;
            Emulator.fly(0);
            GameState.invulnerable = true;
            Emulator.waitFor("an enemy", () -> liveEnemy(-1) >= 0);
            int kills = GameState.killCount;
            EnemyManager.strength[liveEnemy(-1)] = 0;
            Emulator.waitFor("a kill", () -> GameState.killCount > kills);
            // Gives the game thread time to play the explosion after the kill is counted.
            Thread.sleep(100);
            assertEquals(on, sound.plays > 0);
        }
        GameState.soundOn = false;
    }

    @Test
    public void hideNotifyLeavesFlightForMenu() throws Exception
    {
        GameCanvas canvas = Emulator.start();
        Emulator.fly(0);
        Display display = Display.getDisplay(Emulator.midlet);
        // Showing another screen hides the canvas, which takes the game from flight to menu screen
        // 0.
        display.setCurrent(new Form("elsewhere"));
        Emulator.waitScreen(0);
        display.setCurrent(canvas);
        Emulator.waitFor("canvas shown again", () -> display.getCurrent() == canvas);
    }
}
