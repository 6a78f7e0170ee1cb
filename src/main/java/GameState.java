/**
 * Holds the game's shared static state: angle lookup tables, frame and row sequences, player
 * position, frame phase, screen and world sizes, score and counters, option flags, and a 32×26
 * occupancy grid. BulletPool reads the tables, sizes, phase, score, flag and grid directly, so
 * every caller works on one copy. Loading the class also builds the SoundPlayer, which loads its
 * explosion clip.
 */
public class GameState
{
    /**
     * Indexed by a bullet's angle after fire wraps it into 0..255. Each entry times speed is
     * subtracted from posY in 1/256-pixel units, so a positive entry moves the bullet up the
     * screen.
     */
    public static short[] sinTable =
    {
        0, 6, 12, 18, 24, 31, 37, 43, 49, 55,
        61, 68, 74, 79, 85, 91, 97, 103, 109, 114,
        120, 125, 131, 136, 141, 146, 151, 156, 161, 166,
        171, 175, 180, 184, 188, 193, 197, 201, 204, 208,
        212, 215, 218, 221, 224, 227, 230, 233, 235, 237,
        240, 242, 244, 245, 247, 248, 250, 251, 252, 253,
        253, 254, 254, 254, 255, 254, 254, 254, 253, 253,
        252, 251, 250, 248, 247, 245, 244, 242, 240, 237,
        235, 233, 230, 227, 224, 221, 218, 215, 212, 208,
        204, 201, 197, 193, 188, 184, 180, 175, 171, 166,
        161, 156, 151, 146, 141, 136, 131, 125, 120, 114,
        109, 103, 97, 91, 85, 79, 74, 68, 61, 55,
        49, 43, 37, 31, 24, 18, 12, 6, 0, -6,
        -12, -18, -24, -31, -37, -43, -49, -55, -61, -68,
        -74, -79, -85, -91, -97, -103, -109, -114, -120, -125,
        -131, -136, -141, -146, -151, -156, -161, -166, -171, -175,
        -180, -184, -188, -193, -197, -201, -204, -208, -212, -215,
        -218, -221, -224, -227, -230, -233, -235, -237, -240, -242,
        -244, -245, -247, -248, -250, -251, -252, -253, -253, -254,
        -254, -254, -255, -254, -254, -254, -253, -253, -252, -251,
        -250, -248, -247, -245, -244, -242, -240, -237, -235, -233,
        -230, -227, -224, -221, -218, -215, -212, -208, -204, -201,
        -197, -193, -188, -184, -180, -175, -171, -166, -161, -156,
        -151, -146, -141, -136, -131, -125, -120, -114, -109, -103,
        -97, -91, -85, -79, -74, -68, -61, -55,
        -49, -43, -37, -31, -24, -18, -12, -6
    };
    /**
     * Read at the same index as sinTable; each entry times speed is added to posX, so a positive
     * entry moves the bullet right.
     */
    public static short[] cosTable =
    {
        255, 254, 254, 254, 253, 253, 252, 251, 250, 248,
        247, 245, 244, 242, 240, 237, 235, 233, 230, 227,
        224, 221, 218, 215, 212, 208, 204, 201, 197, 193,
        188, 184, 180, 175, 171, 166, 161, 156, 151, 146,
        141, 136, 131, 125, 120, 114, 109, 103, 97, 91,
        85, 79, 74, 68, 61, 55, 49, 43, 37, 31,
        24, 18, 12, 6, 0, -6, -12, -18, -24, -31,
        -37, -43, -49, -55, -61, -68, -74, -79, -85, -91,
        -97, -103, -109, -114, -120, -125, -131, -136, -141, -146,
        -151, -156, -161, -166, -171, -175, -180, -184, -188, -193,
        -197, -201, -204, -208, -212, -215, -218, -221, -224, -227,
        -230, -233, -235, -237, -240, -242, -244, -245, -247, -248,
        -250, -251, -252, -253, -253, -254, -254, -254, -255, -254,
        -254, -254, -253, -253, -252, -251, -250, -248, -247, -245,
        -244, -242, -240, -237, -235, -233, -230, -227, -224, -221,
        -218, -215, -212, -208, -204, -201, -197, -193, -188, -184,
        -180, -175, -171, -166, -161, -156, -151, -146, -141, -136,
        -131, -125, -120, -114, -109, -103, -97, -91, -85, -79,
        -74, -68, -61, -55, -49, -43, -37, -31, -24, -18,
        -12, -6, 0, 6, 12, 18, 24, 31, 37, 43,
        49, 55, 61, 68, 74, 79, 85, 91, 97, 103,
        109, 114, 120, 125, 131, 136, 141, 146, 151, 156,
        161, 166, 171, 175, 180, 184, 188, 193, 197, 201,
        204, 208, 212, 215, 218, 221, 224, 227, 230, 233,
        235, 237, 240, 242, 244, 245, 247, 248, 250, 251,
        252, 253, 253, 254, 254, 254
    };
    public static byte[] spriteFrames = {0, 3, 2, 1, 0, 1, 2, 3, 0, 3, 2, 1, 0, 1, 2, 3};
    public static byte[] spriteRows = {5, 2, 2, 2, 0, 0, 0, 0, 6, 1, 1, 1, 1, 3, 3, 3};
    public static byte[] wheelFrames = {2, 1, 0, 1, 2, 2, 1, 0, 1, 2};
    public static byte[] wheelRows = {2, 2, 0, 0, 0, 1, 1, 3, 3, 3};
    public static int playerX;
    public static int playerY;
    /**
     * BulletPool spawns a trail explosion behind each kind-2 bullet only when phase is a multiple
     * of 4.
     */
    public static int phase = 0;
    public static short screenWidth = 176;
    public static short screenHeight = 220;
    /**
     * Right edge, in pixels, past which BulletPool frees a bullet; the bottom edge it uses is
     * screenHeight + 48.
     */
    public static short worldSize = 256;
    public static short horizon = 208;
    public static SoundPlayer sounds = new SoundPlayer();
    public static int missionDone;
    public static int allSpawned;
    public static byte flag = 0;
    public static int score;
    public static int totalScore;
    public static int ammo;
    public static int lives;
    public static int killCount;
    public static int damageTaken;
    public static int enemyCount;
    public static int flightScore;
    public static int rankProgress;
    public static int spawnedCount;
    public static boolean soundOn;
    public static boolean invulnerable;
    public static boolean unlimitedSupplies;
    /**
     * Indexed as [pixel x / 8][pixel y / 8], which is a fixed-point position >> 11; each cell
     * holds an enemy index, or -1 when empty. For example, a bullet at pixel (100, 60) reads
     * grid[12][7].
     */
    public static short[][] grid = new short[32][26];
    /**
     * Static loop counters used by clearGrid; when it returns they hold 32 and 26.
     */
    public static int gridX;
    public static int gridY;

    /**
     * Must run before the grid is first filled, because a new short array holds 0, which checkHits
     * would read as enemy 0.
     */
    public static void clearGrid()
    {
        for (gridX = 0; gridX < 32; ++gridX)
        {
            for (gridY = 0; gridY < 26; ++gridY)
            {
                grid[gridX][gridY] = -1;
            }
        }
    }
}
