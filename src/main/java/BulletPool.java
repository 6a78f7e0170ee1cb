/*
 * Manages a pool of maxBullets projectiles held in parallel arrays indexed by slot, where a kind
 * of -1 marks a free slot. fire claims the lowest free slot and sets its stats by type. update
 * moves each live projectile along its angle, frees those that leave the field, and runs the timed
 * kinds 6 and 2; kind 2 bursts into up to sixteen kind-6 pieces and damages nearby enemies.
 * checkHits tests the other kinds against the enemy grid, and draw renders each kind. Positions
 * are fixed point with 8 fraction bits, so >> 8 gives pixels, and every method loops with the
 * shared static index slot.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BulletPool
{
    /**
     * Sizes every per-slot array when an instance is built; changing it afterwards does not resize
     * arrays that already exist.
     */
    public static short maxBullets = 25;
    public static short kinds = 6;
    /**
     * One sprite for each drawn kind, 0 to 5; kind 6 has no sprite and draw skips it.
     */
    public Sprite[] sprites = new Sprite[kinds];
    public int[] posX = new int[maxBullets];
    public int[] posY = new int[maxBullets];
    public short[] angle = new short[maxBullets];
    public short[] speed = new short[maxBullets];
    // -1 marks a free slot
    public byte[] kind = new byte[maxBullets];
    /**
     * For kinds 2 and 6 this counts down updates; for the other kinds it is the damage dealt on
     * each grid hit.
     */
    public byte[] life = new byte[maxBullets];
    /**
     * Hit points of a colliding bullet: checkHits subtracts life on each hit and frees the slot
     * once this reaches 0 or below.
     */
    public byte[] power = new byte[maxBullets];
    /**
     * Static, so a single index is shared by all instances and by every loop in this class.
     */
    public static int slot;
    public static Random random;

    public BulletPool()
    {
        for (slot = 0; slot < kinds; slot++)
        {
            sprites[slot] = new Sprite();
        }

        // Every slot starts free; a kind left at 0 would count as a live kind-0 bullet at (0,0).
        for (slot = 0; slot < maxBullets; slot++)
        {
            kind[slot] = -1;
        }

        // Kinds 0 and 1 load as sprite type 3 at 5 calls per frame, so animate cycles them; the
        // others are drawn by an explicit frame.
        sprites[0].load("/glont0.png", 5, 5, 3, 5, 0);
        sprites[1].load("/glont1.png", 5, 5, 3, 5, 0);
        sprites[2].load("/glont2.png", 12, 12, 0, 0, 0);
        sprites[3].load("/glont3.png", 12, 12, 0, 0, 0);
        sprites[4].load("/glont4.png", 8, 11, 2, 0, 0);
        sprites[5].load("/glont5.png", 5, 11, 2, 0, 0);

        random = new Random(System.currentTimeMillis());
    }

    public void fire(int x, int y, int direction, byte type)
    {
        short heading = (short)direction;

        // wrap the angle into the 0..255 table range
        if (heading > 255)
        {
            // For example, 300 becomes 44.
            heading = (short)(heading % 256);
        }
        else if (heading < 0)
        {
            // For example, -16 becomes 240; 256 is added only once.
            heading = (short)(heading + 256);
        }

        // update() calls this from inside its own loop on slot, so the caller's slot is kept.
        int callerSlot = slot;

        // Takes the lowest free slot; when every slot is live, the shot is dropped with no error.
        for (slot = 0; slot < maxBullets; slot++)
        {
            if (kind[slot] < 0)
            {
                kind[slot] = type;

                switch (type)
                {
                    // Unlisted types get these stats but keep their own kind, so draw shows
                    // nothing for them.
                    case 0:
                    default:
                        life[slot] = 1;
                        power[slot] = 1;
                        speed[slot] = 5;
                        break;

                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        life[slot] = 1;
                        power[slot] = 1;
                        speed[slot] = 7;
                        break;

                    // Kind 2 is timed: it lives 20 updates and then bursts in update.
                    case 2:
                        life[slot] = 20;
                        power[slot] = 10;
                        speed[slot] = 5;
                        break;

                    // Pieces get a random life below 15 updates; a life of 0 still explodes on the
                    // first update, because life is decremented before the test.
                    case 6:
                        life[slot] = (byte) (Math.abs(random.nextInt()) % 15);
                        power[slot] = 10;
                        speed[slot] = 5;
                        break;
                }

                posX[slot] = x;
                posY[slot] = y;
                angle[slot] = heading;
                break;
            }
        }

        slot = callerSlot;
    }

    public void update(int scrollSpeed, ExplosionManager expl, EnemyManager enem)
    {
        for (slot = 0; slot < maxBullets; slot++)
        {
            if (kind[slot] >= 0)
            {
                // Moves by table entry times speed in 1/256-pixel units: an entry of 255 at speed
                // 5 adds 1275, just under 5 pixels. The y step is subtracted, so a positive sine
                // entry moves the bullet up the screen.
                posX[slot] += GameState.cosTable[angle[slot]] * speed[slot];
                posY[slot] -= GameState.sinTable[angle[slot]] * speed[slot];

                // Frees the bullet once its pixel position leaves 1..worldSize horizontally or
                // 1..screenHeight+48 vertically; the kind tests below then no longer match it.
                if (posX[slot] >> 8 > GameState.worldSize || posX[slot] >> 8 <= 0 || posY[slot] >> 8 > GameState.screenHeight + 48 || posY[slot] >> 8 <= 0)
                {
                    kind[slot] = -1;
                }

                if (kind[slot] == 6)
                {
                    life[slot]--;

                    if (life[slot] <= 0)
                    {
                        // A size-1 explosion, placed 5 pixels below the piece.
                        expl.spawnExplosion(posX[slot] >> 8, (posY[slot] >> 8) + 5, 1, false);
                        kind[slot] = -1;
                    }
                }

                if (kind[slot] == 2)
                {
                    if (GameState.phase % 4 == 0)
                    {
                        expl.spawnExplosion(posX[slot] >> 8, (posY[slot] >> 8) + 5, 2, false);
                    }

                    life[slot]--;

                    if (life[slot] <= 0)
                    {
                        power[slot] = 0;
                        kind[slot] = -1;

                        // Bursts in sixteen directions 16 angle steps apart (0, 16, ..., 240). The
                        // slot was freed just above, so fire's search from 0 can reuse it, and
                        // pieces placed in slots after this one are also moved later in this same
                        // pass.
                        for (int dir = 0; dir < 256; dir += 16)
                        {
                            fire(posX[slot], posY[slot], dir, (byte)6);
                        }

                        if (GameState.soundOn)
                        {
                            GameState.sounds.playExplosion();
                        }

                        // Checks every enemy slot rather than a grid cell, so the blast reaches
                        // any qualifying enemy inside the 60-pixel square.
                        for (int enemyIndex = 0; enemyIndex < EnemyManager.maxEnemies; enemyIndex++)
                        {
                            // Hits enemies within 60 pixels on both axes whose type flag has bit 0
                            // set. Score gains strength * (1 + flag) from the value before 127 is
                            // subtracted.
                            if (EnemyManager.state[enemyIndex] >= 0 && (EnemyManager.typeFlags[EnemyManager.state[enemyIndex]] & 1) > 0 && Math.abs((EnemyManager.posX[enemyIndex] >> 8) - (posX[slot] >> 8)) < 60 && Math.abs((EnemyManager.posY[enemyIndex] >> 8) - (posY[slot] >> 8)) < 60)
                            {
                                GameState.score += EnemyManager.strength[enemyIndex] + EnemyManager.strength[enemyIndex] * GameState.flag;
                                EnemyManager.strength[enemyIndex] -= 127;
                            }
                        }
                    }
                }
            }
        }
    }

    public void draw(Graphics gr, int scrollX)
    {
        // Screen x is the pixel x minus scrollX; y is used without offset.
        for (slot = 0; slot < maxBullets; slot++)
        {
            if (kind[slot] >= 0)
            {
                switch (kind[slot])
                {
                    case 0:
                        sprites[0].animate(gr, (posX[slot] >> 8) - scrollX, posY[slot] >> 8);
                        break;
                    case 1:
                        sprites[1].animate(gr, (posX[slot] >> 8) - scrollX, posY[slot] >> 8);
                        break;
                    case 2:
                        // Kinds 2 and 3 pick one of 16 frames from the angle: angle 200 gives
                        // frame 12.
                        sprites[2].drawFrame(gr, (posX[slot] >> 8) - scrollX, posY[slot] >> 8, angle[slot] >> 4);
                        break;
                    case 3:
                        sprites[3].drawFrame(gr, (posX[slot] >> 8) - scrollX, posY[slot] >> 8, angle[slot] >> 4);
                        break;
                    case 4:
                        sprites[4].drawFrame(gr, (posX[slot] >> 8) - scrollX, posY[slot] >> 8, 0);
                        break;
                    case 5:
                        sprites[5].drawFrame(gr, (posX[slot] >> 8) - scrollX, posY[slot] >> 8, 0);
                        break;
                    // Kind 6 and any unlisted kind are not drawn.
                    default:
                        break;
                }
            }
        }
    }

    public void checkHits(EnemyManager enemy, ExplosionManager expl)
    {
        for (slot = 0; slot < maxBullets; slot++)
        {
            // The timed kinds 2 and 6 never collide through the grid; kind 2 deals its damage in
            // update instead.
            if (kind[slot] >= 0 && kind[slot] != 2 && kind[slot] != 6)
            {
                // >> 11 gives pixels divided by 8, the grid cell size: pixel x 100 falls in column
                // 12.
                int cellX = posX[slot] >> 11;
                int cellY = posY[slot] >> 11;

                // Cells outside the 32×26 grid are skipped rather than indexed.
                if (cellX > 31 || cellY > 25 || cellX < 0 || cellY < 0)
                {
                    continue;
                }

                short occupant = GameState.grid[cellX][cellY];

                if (occupant != -1)
                {
                    // An inactive enemy left in the grid loses no strength, but the score and the
                    // bullet's power still change below.
                    if (EnemyManager.state[occupant] >= 0)
                    {
                        EnemyManager.strength[occupant] -= life[slot];
                    }

                    GameState.score += life[slot];
                    // Standard bullets have power 1 and life 1, so their first hit frees them.
                    power[slot] -= life[slot];

                    if (power[slot] <= 0)
                    {
                        expl.spawnExplosion(posX[slot] >> 8, posY[slot] >> 8, 0, false);
                        kind[slot] = -1;
                    }
                }
            }
        }
    }
}
