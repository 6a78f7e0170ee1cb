/*
 * Tests EnemyManager's spawning, group, path and loader rules on the running game's shared
 * instance. Setup loads a map, which also resets the spawn cursor and frees every slot, and it
 * clears the end flags in GameState. Most tests then replace the spawn table through spawns(),
 * issue spawns with spawnDue and advance time by calling updateEnemies once per tick. The
 * assertions read the static slot arrays (state, posX, posY, strength, pathStep) directly.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The enemy rules that jobs 2, 4 and 5 rest on, on the game's own EnemyManager while the MIDlet
 * waits on its splash.
 */
public class EnemyManagerTest
{
    EnemyManager enemies;

    @Before
    public void loadTheGamesData() throws Exception
    {
        Emulator.start();
        enemies = GameCanvas.enemyManager;
        // Mission 7 uses every sprite that the spawns below need.
        enemies.loadEnemies("/enemymap7.nmy");
        GameState.missionDone = 0;
        GameState.allSpawned = 0;
    }

    /** Replaces the loaded map by these spawns: {type, heading, path, time, x, y}. */
    static void spawns(int[]... rows)
    {
        // Every spawn array is replaced whole, so each has exactly as many entries as there are
        // rows; spawnCursor is left at the 0 that loadEnemies set.
        int n = rows.length;
        EnemyManager.enemyCount = n;
        EnemyManager.spawnType = new byte[n];
        EnemyManager.spawnHeading = new short[n];
        EnemyManager.spawnPath = new byte[n];
        EnemyManager.spawnTime = new short[n];
        EnemyManager.spawnX = new short[n];
        EnemyManager.spawnY = new short[n];
        for (int i = 0; i < n; i++)
        {
            EnemyManager.spawnType[i] = (byte) rows[i][0];
            EnemyManager.spawnHeading[i] = (short) rows[i][1];
            EnemyManager.spawnPath[i] = (byte) rows[i][2];
            EnemyManager.spawnTime[i] = (short) rows[i][3];
            EnemyManager.spawnX[i] = (short) rows[i][4];
            EnemyManager.spawnY[i] = (short) rows[i][5];
        }
    }

    void update(int ticks)
    {
        for (int t = 0; t < ticks; t++)
        {
            // The 2 is the terrain's advance per tick: a ground enemy that has finished its path
            // moves down 2 << 8 each tick.
            enemies.updateEnemies(2, GameCanvas.explosionManager);
        }
    }

    static int pathTicks(int path)
    {
        // Sums the durations of steps 0 to pathLength - 1, which gives the ticks an enemy needs to
        // finish the path.
        int ticks = 0;
        for (int step = 0; step < EnemyManager.pathLength[path]; step++)
        {
            ticks += EnemyManager.pathDuration[path][step];
        }
        return ticks;
    }

    @Test
    public void aimDirectionPicksOneOfEightSectors()
    {
        // Headings run 0 to 255 per turn: 0 toward +x, 64 toward -y, 128 toward -x and 192 toward
        // +y, in 32-unit sectors. For example, the enemy at (70, 160) sees the plane up and to the
        // right, which gives 32.
        GameState.playerX = 100;
        GameState.playerY = 100;
        // {enemy x, enemy y, heading}: the plane above, below and level with the enemy.
        int[][] cases = {
            {95, 160, 64}, {0, 110, 0}, {70, 160, 32}, {105, 160, 64}, {200, 110, 128}, {130, 160, 96},
            {95, 40, 192}, {0, 90, 0}, {70, 40, 224}, {105, 40, 192}, {200, 90, 128}, {130, 40, 160},
            {120, 100, 128}, {80, 100, 0}, {100, 100, 0}};
        for (int[] c : cases)
        {
            assertEquals("from " + c[0] + "," + c[1], c[2], EnemyManager.aimDirection(c[0], c[1]));
        }
    }

    @Test
    public void spawnDueIssuesDueSpawnsInOrderThenFlagsTheEnd()
    {
        enemies.loadEnemies("/enemymap0.nmy");
        int first = EnemyManager.spawnTime[0];
        int due = 0;
        // Counts the spawns whose time is no later than the first one, which are the spawns a call
        // with that time must issue.
        while (EnemyManager.spawnTime[due] <= first)
        {
            due++;
        }
        enemies.spawnDue(first);
        assertEquals(due, EnemyManager.spawnCursor);
        assertEquals(EnemyManager.spawnType[0], EnemyManager.state[0]);
        assertEquals(EnemyManager.spawnX[0] << 8, EnemyManager.posX[0]);
        // A spawn enters at screen y 220, less however far its map y lies ahead of the current
        // time.
        assertEquals((220 - (EnemyManager.spawnY[0] - first)) << 8, EnemyManager.posY[0]);

        // Everything due at once: what finds no free slot is passed over.
        enemies.spawnDue(Short.MAX_VALUE);
        // The cursor passes over every spawn even though there are more spawns than slots, and all
        // slots end up filled.
        assertEquals(EnemyManager.enemyCount, EnemyManager.spawnCursor);
        for (int i = 0; i < EnemyManager.maxEnemies; i++)
        {
            assertTrue(EnemyManager.state[i] >= 0);
        }
        // The end is only flagged on a call made after the cursor has already reached enemyCount.
        assertEquals(0, GameState.allSpawned);
        enemies.spawnDue(Short.MAX_VALUE);
        assertEquals(1, GameState.allSpawned);
    }

    @Test
    public void groupMembersFollowTheirLeaderAndGoWithIt()
    {
        // Type -1 takes spawnGroups[0]. Entry 0 counts the leader and its members, entry 1 is the
        // leader's type, and each member m has its type at m * 3 + 1 and its x and y offsets right
        // after it.
        byte[] group = EnemyManager.spawnGroups[0];
        spawns(new int[] {-1, 192, -1, 0, 100, 300}, new int[] {-1, 192, -1, 0, 60, 300});
        enemies.spawnDue(0);
        assertEquals(group[1], EnemyManager.state[0]);
        // -2 marks a leader, and each member stores the slot of its leader.
        assertEquals(-2, EnemyManager.parentSlot[0]);
        int members = group[0] - 1;
        for (int m = 1; m <= members; m++)
        {
            assertEquals(group[m * 3 + 1], EnemyManager.state[m]);
            assertEquals(0, EnemyManager.parentSlot[m]);
        }
        // The second spawn's group starts in the first slot after the first group.
        int second = members + 1;
        update(1);
        // After one tick member 1 sits at its leader's position plus its offsets, group[5] and
        // group[6] pixels.
        assertEquals(EnemyManager.posX[0] + group[5] * 256, EnemyManager.posX[1]);
        assertEquals(EnemyManager.posY[0] + group[6] * 256, EnemyManager.posY[1]);

        // A member shot down goes alone.
        EnemyManager.strength[1] = 0;
        update(1);
        assertEquals(-1, EnemyManager.state[1]);
        assertEquals(group[1], EnemyManager.state[0]);
        assertTrue(EnemyManager.state[2] >= 0);
        // A leader shot down takes its members with it.
        EnemyManager.strength[0] = 0;
        update(1);
        for (int m = 0; m <= members; m++)
        {
            assertEquals(-1, EnemyManager.state[m]);
        }
        // So does a leader leaving the bottom of the screen.
        EnemyManager.posY[second] = 258 << 8;
        update(1);
        for (int m = second; m <= second + members; m++)
        {
            assertEquals(-1, EnemyManager.state[m]);
        }
    }

    @Test
    public void pathsEndInVanishingDrivingOnOrTheLeadersReturn()
    {
        int airPath = 0;
        int groundPath = 2;
        int circuit = 3;
        // Rows are an air enemy on path 0, a ground enemy on path 2, and a group (type -3) whose
        // leader is in slot 2 on a circuit path; the leader's start is kept as home.
        spawns(new int[] {0, 192, airPath, 0, 60, 240}, new int[] {4, 192, groundPath, 0, 120, 240},
            new int[] {-3, 192, circuit, 0, 180, 200});
        enemies.spawnDue(0);
        int leader = 2;
        int homeX = EnemyManager.posX[leader];
        int homeY = EnemyManager.posY[leader];

        update(pathTicks(groundPath));
        // The air enemy is one step in because path 0's first step lasts exactly as long as the
        // whole ground path.
        assertEquals(pathTicks(groundPath), EnemyManager.pathDuration[airPath][0]);
        assertEquals(1, EnemyManager.pathStep[0]);
        assertEquals(4, EnemyManager.state[1]);
        assertEquals(-1, EnemyManager.pathIndex[1]);
        int last = EnemyManager.pathAngle[groundPath][EnemyManager.pathLength[groundPath] - 1];
        // A ground enemy that finishes drops its path (index -1) and keeps its last angle plus 8,
        // modulo 256, in cooldown.
        assertEquals((last + 8) % 256, EnemyManager.cooldown[1]);
        int y = EnemyManager.posY[1];
        update(1);
        assertEquals("a ground enemy drives on with the terrain", y + (2 << 8), EnemyManager.posY[1]);

        // This brings the total to exactly pathTicks(airPath) ticks.
        update(pathTicks(airPath) - pathTicks(groundPath) - 1);
        assertEquals("an air enemy vanishes at its path's end", -1, EnemyManager.state[0]);

        // After pathTicks(circuit) ticks in all, the leader is back at step 0, at its home
        // position, and still alive.
        update(pathTicks(circuit) - pathTicks(airPath));
        assertEquals(3, EnemyManager.state[leader]);
        assertEquals(0, EnemyManager.pathStep[leader]);
        assertEquals(homeX, EnemyManager.posX[leader]);
        assertEquals(homeY, EnemyManager.posY[leader]);
        update(EnemyManager.pathDuration[circuit][0] - 1);
        assertEquals("the leader flies its first step in full again", 0, EnemyManager.pathStep[leader]);
    }

    @Test
    public void anEnemyShotOnItsPathsLastTickVanishesAndTheTickGoesOn()
    {
        // Both enemies run path 0, so both reach its end on the same tick.
        spawns(new int[] {0, 192, 0, 0, 60, 240}, new int[] {0, 192, 0, 0, 120, 240});
        enemies.spawnDue(0);
        update(pathTicks(0) - 1);
        EnemyManager.strength[0] = 0;
        update(1);
        assertEquals(-1, EnemyManager.state[0]);
        // Slot 1 still reaches its path's end on that tick, so the update carried on past the
        // enemy shot down in slot 0.
        assertEquals(-1, EnemyManager.state[1]);
    }

    @Test
    public void aLeadersWreckLeavesTheBottomWithItsGroup()
    {
        byte[] group = EnemyManager.spawnGroups[0];
        spawns(new int[] {-1, 192, -1, 0, 100, 300});
        enemies.spawnDue(0);
        for (int m = 1; m <= group[0]; m++)
        {
            // Types sit at entries 1, 4, 7 and so on; this sets loop on the sprite type of each
            // one before the leader and first member are shot down and become wrecks (state -2).
            EnemyManager.spriteTypes[EnemyManager.typeSpriteIndex[group[m * 3 - 2]]].loop = 1;
        }
        EnemyManager.strength[0] = 0;
        EnemyManager.strength[1] = 0;
        update(1);
        assertEquals(-2, EnemyManager.state[0]);
        assertEquals(-2, EnemyManager.state[1]);
        // Moving only the leader's wreck below the screen frees every slot of its group, including
        // the members still flying.
        EnemyManager.posY[0] = 259 << 8;
        update(1);
        for (int m = 0; m < group[0]; m++)
        {
            assertEquals("slot " + m, -1, EnemyManager.state[m]);
        }
    }

    @Test
    public void loadersSurviveMissingAndShortFiles()
    {
        // A step speed of 0x183 in the path data is held as 0x183 + 258.
        assertEquals("a step speed of 0x183", 0x183 + 258, EnemyManager.pathSpeed[1][2]);
        byte[][] weapons = EnemyManager.typeWeaponMap;
        short[][] angles = EnemyManager.pathAngle;
        // A missing weapon or path file leaves the loaded arrays in place, the same objects as
        // before.
        enemies.loadWeapons("/missing.wpn");
        enemies.loadPathSet("/missing.pth");
        assertSame(weapons, EnemyManager.typeWeaponMap);
        assertSame(angles, EnemyManager.pathAngle);

        enemies.spawnDue(Short.MAX_VALUE);
        // A missing map still resets the cursor and frees every slot, even after the whole table
        // was issued.
        enemies.loadEnemies("/missing.nmy");
        assertEquals(0, EnemyManager.spawnCursor);
        for (int i = 0; i < EnemyManager.maxEnemies; i++)
        {
            assertEquals(-1, EnemyManager.state[i]);
        }

        // Three spawns announced, one whole record there.
        enemies.loadEnemies("/short.nmy");
        assertEquals(3, EnemyManager.enemyCount);
        assertEquals(3, EnemyManager.spawnTime.length);
        assertEquals(10, EnemyManager.spawnTime[0]);
        assertEquals(50, EnemyManager.spawnX[0]);
        assertEquals(0, EnemyManager.spawnTime[2]);
    }
}
