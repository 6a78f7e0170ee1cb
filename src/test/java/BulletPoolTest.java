/*
 * Exercises BulletPool by itself through fire, update and checkHits, after starting the emulator
 * so that GameCanvas's shared explosion and enemy managers exist. Each test gets a new pool, but
 * EnemyManager and GameState keep static state, so setup frees every enemy slot, empties the grid
 * and zeroes score and flag. The tests then set enemy arrays by hand, fire shots and read back the
 * pool's parallel arrays (angle, posX, posY, kind, life).
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shot rules under jobs 3 and 4: headings, the full pool, the bomb, and hits by grid cell.
 */
public class BulletPoolTest
{
    BulletPool pool;

    @Before
    public void startGame() throws Exception
    {
        // Only the first call launches the MIDlet; later calls return the canvas already shown.
        Emulator.start();
        pool = new BulletPool();
        for (int i = 0; i < EnemyManager.maxEnemies; i++)
        {
            // -1 marks a free slot, so no enemy from an earlier test can be hit here.
            EnemyManager.state[i] = -1;
        }
        GameState.clearGrid();
        GameState.score = 0;
        GameState.flag = 0;
    }

    @Test
    public void fireWrapsHeadingsAndDropsShotsWhenThePoolIsFull()
    {
        pool.fire(1000, 1000, 300, (byte) 0);
        pool.fire(1000, 1000, -16, (byte) 0);
        // Headings are kept modulo 256: 300 becomes 300 - 256 = 44, and -16 becomes 240.
        assertEquals(44, pool.angle[0]);
        assertEquals(240, pool.angle[1]);
        // Slots 2 up to maxBullets - 1 fill the pool, so the shot at 5000 finds no free slot and
        // is dropped, leaving every posX at 1000.
        for (int i = 2; i < BulletPool.maxBullets; i++)
        {
            pool.fire(1000, 1000, 64, (byte) 1);
        }
        pool.fire(5000, 5000, 64, (byte) 1);
        for (int i = 0; i < BulletPool.maxBullets; i++)
        {
            assertEquals(1000, pool.posX[i]);
        }
    }

    @Test
    public void bombBurstsIntoFragmentsAndBlastsGroundEnemiesNearby()
    {
        GameState.flag = 1;
        // Rows are {state, x, y, strength}. The ground enemy (state 4) and air enemy (state 0) sit
        // at the bomb's x of 100, and a second ground enemy sits 100 pixels away; shifting by 8
        // gives fixed point with 8 fraction bits.
        int[][] enemies = {{4, 100, 110, 3}, {0, 100, 110, 2}, {4, 200, 110, 3}};
        for (int i = 0; i < enemies.length; i++)
        {
            EnemyManager.state[i] = (byte) enemies[i][0];
            EnemyManager.posX[i] = enemies[i][1] << 8;
            EnemyManager.posY[i] = enemies[i][2] << 8;
            EnemyManager.strength[i] = (short) enemies[i][3];
        }
        pool.fire(100 << 8, 200 << 8, 64, (byte) 2);
        // Nineteen updates leave it an unburst bomb that has done no damage yet; the twentieth
        // bursts it.
        for (int t = 1; t < 20; t++)
        {
            pool.update(2, GameCanvas.explosionManager, GameCanvas.enemyManager);
        }
        assertEquals(2, pool.kind[0]);
        assertEquals(3, EnemyManager.strength[0]);
        pool.update(2, GameCanvas.explosionManager, GameCanvas.enemyManager);
        // The fragments take slots 0 to 15, 16 angle steps apart. Those above the bomb's slot move
        // in the same frame, so one with a life of 0 or 1 has burst already.
        for (int i = 0; i < 16; i++)
        {
            assertEquals(16 * i, pool.angle[i]);
            assertTrue(pool.kind[i] == 6 || pool.life[i] <= 0);
        }
        // Slot 16 staying free shows that the burst makes exactly 16 fragments, covering angles 0
        // to 240.
        assertEquals(-1, pool.kind[16]);
        // Only the ground enemy in reach loses 127 strength, from 3 down to -124.
        assertEquals("the ground enemy in reach", 3 - 127, EnemyManager.strength[0]);
        assertEquals("the air enemy", 2, EnemyManager.strength[1]);
        assertEquals("the ground enemy out of reach", 3, EnemyManager.strength[2]);
        assertEquals(3 * 2, GameState.score);
    }

    @Test
    public void aBombBurstingInABusyPoolLeavesTheOtherShotsMovingOnce()
    {
        pool.fire(100 << 8, 100 << 8, 64, (byte) 2);
        // With life 1 the bomb bursts on the next update while slots 1 to 14 hold plain shots.
        pool.life[0] = 1;
        for (int i = 1; i < 15; i++)
        {
            pool.fire(50 << 8, 150 << 8, 64, (byte) 0);
        }
        pool.update(2, GameCanvas.explosionManager, GameCanvas.enemyManager);
        for (int i = 1; i < 15; i++)
        {
            // Each plain shot must end exactly one move up from where it started, 5 * 255 in fixed
            // point; a second move in the burst frame would show up here.
            assertEquals("shot " + i, (150 << 8) - 5 * 255, pool.posY[i]);
        }
    }

    @Test
    public void shotsHitTheEnemyInTheirCellButBombsDoNot()
    {
        EnemyManager.state[3] = 0;
        EnemyManager.strength[3] = 2;
        // The cell holds the index of enemy slot 3, and positions 12 << 11 and 10 << 11 fall in
        // cell [12][10].
        GameState.grid[12][10] = 3;
        // This shot lies off the grid, and the enemy must still be hit by the later shot in slot
        // 2.
        pool.fire(40 << 11, 10 << 11, 64, (byte) 4);
        pool.fire(12 << 11, 10 << 11, 64, (byte) 2);
        pool.fire(12 << 11, 10 << 11, 64, (byte) 4);
        pool.checkHits(GameCanvas.enemyManager, GameCanvas.explosionManager);
        assertEquals("hit after a shot off the grid", 1, EnemyManager.strength[3]);
        assertEquals(1, GameState.score);
        // The off-grid shot and the bomb stay live; only the shot that hit frees its slot, taking
        // strength from 2 to 1 and scoring 1.
        assertEquals(4, pool.kind[0]);
        assertEquals(2, pool.kind[1]);
        assertEquals(-1, pool.kind[2]);
    }
}
