/*
 * Tests Flight's rules directly on GameCanvas.player, calling update, checkHits, refillBombs and
 * triggerSpecial from the test thread while the MIDlet sits idle, and checks Terrain.paint against
 * a hand-drawn buffer. Setup frees every enemy slot and enemy shot, clears the grid and resets
 * damageTaken. After each test, easy() puts flag back to 0 and turns both cheats off, since all of
 * these are static and shared between tests.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plane's rules under jobs 3, 6 and 10: limits, volleys, the special bomb, damage and
 * difficulty, on the game's own Flight; and the scrolling terrain under it.
 */
public class FlightTest
{
    Flight plane;

    @Before
    public void startGame() throws Exception
    {
        Emulator.start();
        plane = GameCanvas.player;
        for (int i = 0; i < EnemyManager.maxEnemies; i++)
        {
            EnemyManager.state[i] = -1;
        }
        for (int i = 0; i < BulletPool.maxBullets; i++)
        {
            EnemyManager.projectiles.kind[i] = -1;
        }
        GameState.clearGrid();
        GameState.damageTaken = 0;
    }

    @After
    public void easy()
    {
        GameState.flag = 0;
        GameState.invulnerable = false;
        GameState.unlimitedSupplies = false;
    }

    void newPlane(int type)
    {
        // initPlane reads the type and equipment, so both are set before it runs.
        Flight.planeType = (byte) type;
        Flight.equipment = 0;
        plane.initPlane();
        // startMission flies the new plane into view.
        Flight.xPos = 128 << 8;
    }

    void tick(int ticks)
    {
        for (int t = 0; t < ticks; t++)
        {
            plane.update(2, GameCanvas.explosionManager, GameCanvas.enemyManager);
        }
    }

    /** An enemy shot of life 1 right on the plane. */
    void hitByEnemyShot()
    {
        // Places the shot on the plane's screen position: y is 220 less the altitude in pixels, in
        // fixed point.
        EnemyManager.projectiles.fire(Flight.xPos, (220 - (Flight.altitude >> 8)) << 8, 192, (byte) 0);
        plane.checkHits(GameCanvas.enemyManager, GameCanvas.explosionManager);
    }

    @Test
    public void difficultyHalvesArmourAndDoublesDamage()
    {
        newPlane(0);
        // Flight.ammo holds the armour here: plane 0 starts with 6, and a hit takes 1.
        assertEquals(6, Flight.ammo);
        hitByEnemyShot();
        assertEquals(5, Flight.ammo);
        GameState.flag = 1;
        newPlane(0);
        // With flag 1 the armour halves to 3 and a hit takes 2, which leaves 1; damageTaken adds
        // up 1 + 2.
        assertEquals(3, Flight.ammo);
        hitByEnemyShot();
        assertEquals(1, Flight.ammo);
        assertEquals(1 + 2, GameState.damageTaken);
        GameState.invulnerable = true;
        hitByEnemyShot();
        assertEquals(1, Flight.ammo);
    }

    @Test
    public void climbAndSteerStayWithinEachPlanesLimits()
    {
        // A hundred ticks carry each plane to its limits. The lowest altitudes differ by plane
        // type, and the lowest x is 1024 + 256, which is 5 pixels in fixed point.
        int[] floors = {9728, 11264, 12288};
        for (int type = 0; type < 3; type++)
        {
            newPlane(type);
            Flight.climb = 1;
            Flight.steer = 1;
            tick(100);
            assertEquals(Flight.maxAltitude, Flight.altitude);
            assertEquals(Flight.maxX, Flight.xPos);
            assertEquals(2, Flight.tilt);
            Flight.climb = -1;
            Flight.steer = -1;
            tick(100);
            assertEquals(floors[type], Flight.altitude);
            assertEquals(1024 + 256, Flight.xPos);
            assertEquals(-2, Flight.tilt);
        }
        Flight.climb = 0;
        Flight.steer = 0;
    }

    @Test
    public void volleyRestartsButKeepsItsPhase()
    {
        newPlane(0);
        // A timer of 8 is partway through a volley. 6 * 6 + 2 = 38 restarts six shots six ticks
        // apart and keeps the remainder 8 mod 6 = 2.
        Flight.fireTimer = 8;
        plane.refillBombs();
        assertEquals(6 * 6 + 2, Flight.fireTimer);
        int fuel = Flight.fuel;
        tick(Flight.fireTimer);
        // Running the restarted volley to its end fires six shots, each costing fuelUse.
        assertEquals(fuel - 6 * Flight.fuelUse, Flight.fuel);
    }

    @Test
    public void specialBombNeedsFullChargeAndABombLeft()
    {
        newPlane(0);
        // A level of 99 is refused; the full 100 is needed, and a bomb must be left as well.
        Flight.rechargeLevel = 99;
        plane.triggerSpecial();
        assertEquals(0, Flight.specialOn);
        Flight.rechargeLevel = 100;
        int bombs = Flight.bombs;
        Flight.bombs = 0;
        plane.triggerSpecial();
        assertEquals(0, Flight.specialOn);
        Flight.bombs = bombs;
        plane.triggerSpecial();
        assertEquals(1, Flight.specialOn);
        tick(1);
        assertEquals(bombs - 1, Flight.bombs);
        assertEquals(0, Flight.rechargeLevel);
        // The next tick launches the bomb into shot slot 0, uses one bomb and resets the charge to
        // 0.
        assertEquals(2, Flight.bullets.kind[0]);
    }

    @Test
    public void rammingWearsDownArmourAndTheAirEnemyOnly()
    {
        newPlane(0);
        // Rows are {state, strength}. The ground enemy (state 4) is never rammed. Against an air
        // enemy the plane and the enemy each lose the smaller strength: armour 6 against 3 leaves
        // 3 and 0, then 3 against 5 leaves 0 and 2.
        int[][] enemies = {{4, 5}, {0, 3}, {0, 5}};
        int[] armour = {6, 3, 0};
        int[] left = {5, 0, 2};
        for (int i = 0; i < enemies.length; i++)
        {
            EnemyManager.state[i] = (byte) enemies[i][0];
            EnemyManager.strength[i] = (short) enemies[i][1];
            EnemyManager.posX[i] = Flight.xPos;
            EnemyManager.posY[i] = (220 - (Flight.altitude >> 8)) << 8;
            EnemyManager.halfWidth[i] = 7;
            EnemyManager.halfHeight[i] = 7;
            plane.checkHits(GameCanvas.enemyManager, GameCanvas.explosionManager);
            // The slot is freed again so that only the next enemy takes part in the next check.
            EnemyManager.state[i] = -1;
            assertEquals("armour after enemy " + i, armour[i], Flight.ammo);
            assertEquals("enemy " + i, left[i], EnemyManager.strength[i]);
        }
        assertTrue(GameState.damageTaken > 0);
    }

    @Test
    public void terrainShowsItsBufferRowsInOrderWhereTheBufferWraps()
    {
        Terrain terrain = new Terrain(null, 0);
        Graphics buffer = Terrain.bufferGraphics;
        for (int row = 0; row < 240; row++)
        {
            // Each buffer row gets its own index as its colour, so a pixel's low byte tells which
            // row it came from.
            buffer.setColor(row);
            buffer.drawLine(0, row, 191, row);
        }
        Image screen = Image.createImage(176, 220);
        int[] pixel = new int[1];
        // Elapsed 20 shows rows 0..219; at 40 the window wraps, from row 220 round to 199. Shifts
        // 0 and 20 take the two- and four-piece copies.
        for (int offsetX : new int[] {0, 20})
        {
            for (int elapsed : new int[] {20, 40})
            {
                Terrain.offsetX = offsetX;
                Terrain.elapsed = elapsed;
                terrain.paint(screen.getGraphics());
                for (int y = 0; y < 220; y++)
                {
                    screen.getRGB(pixel, 0, 1, 0, y, 1, 1);
                    // For elapsed 20, screen row y shows buffer row (240 + y) % 240, from 0 to
                    // 219. For elapsed 40, y 0 shows row 220, y 20 wraps to row 0, and y 219 shows
                    // row 199.
                    assertEquals("shift " + offsetX + ", elapsed " + elapsed + ", row " + y, (239 - elapsed + 21 + y) % 240, pixel[0] & 0xFF);
                }
            }
        }
    }
}
