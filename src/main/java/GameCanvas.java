/*
 * Runs a side-scrolling flight game on a fixed 176×220 MIDP canvas, driven by a screen state
 * machine. The constructor builds the menu and mission tables, loads images and the saved
 * high-score record, then starts a thread whose run loop calls updateFrame about every 50 ms.
 * updateFrame advances the flight simulation while screenState is negative, handles the
 * end-of-mission countdowns, and then forces a synchronous repaint. paint either draws the flight
 * scene with its HUD or one of many menu, briefing and result screens, and several of those
 * screens also change screenState, cursor or timers. keyPressed and keyReleased steer the plane
 * during flight, or move the cursor and call handleSelect and goBack on menus. Most state is
 * static and shared with GameState, Flight, Terrain and EnemyManager.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Negative screenState values are flight states: -1 is active play, -2 is the failure countdown
 * and -3 is the success countdown. Non-negative values select a screen in paint's switch. Being
 * Runnable lets the constructor start its own game-loop thread on this instance.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Sizes missionTable and briefingTexts. The campaign ends, in handleSelect case 202, once
     * missionIndex reaches this count.
     */
    public static byte missionCount = 8;
    public static byte difficulty = 0;

    /**
     * Set when a mission is launched (state 111) and cleared on game over, on a new game from the
     * main menu, and after the ending. It changes what main-menu item 0 does and whether the
     * briefing resets remainingLives.
     */
    public static boolean gameInProgress = false;
    /**
     * True after a flight has ended with results or with a failure that leaves lives. Main-menu
     * "continue" then goes to the briefing instead of resuming flight.
     */
    public static boolean flightOver = false;

    public static boolean menuActive = true;
    /**
     * missionStarted and missionEnded together steer the "continue" router in paint state 800.
     * missionStarted is set once startMission succeeds and cleared when the results screen is
     * confirmed.
     */
    public static boolean missionStarted = false;
    public static boolean missionEnded = false;

    /**
     * Holds up to five digit codes from keys 1, 3, 7 and 9. cheatTimer restarts at 40 on each
     * digit, and updateFrame clears cheatKeyCount once it reaches 0, so the five keys must come
     * within about 40 frames of each other.
     */
    public static int[] cheatKeys = new int[5];
    public static int cheatKeyCount = 0;
    public static int cheatTimer = 40;
    /**
     * Raw bytes of RMS record 1. They are read as 6-byte high-score entries: score hundreds, score
     * remainder, three indexes into codeChars for the name, and a rankNames index. The constructor
     * fills them through loadRecord.
     */
    private static byte[] saveData;
    public Image[] planeImages = new Image[3];
    /**
     * Indexed as missionIndex*3 and missionIndex*3+1 and +2. paint state 112 passes these three
     * values to startMission as mission number, tileset and flags.
     */
    public static byte[] missionTable = new byte[missionCount * 3]; // [0][1][2]每个任务的 3 个参数
    public static String[] missionNames = {"训练飞行", "奇袭后勤线", "抢滩支援战", "争夺制空权", "深入敌后", "北海之战", "伦敦上空的鹰", "诺曼底登陆"
    };
    /**
     * Four options per plane type, read as weaponOptions[upgradeIdx + Flight.planeType*4] on the
     * equipment screen. For example, plane type 2 with the cursor on row 1 reads index 9.
     */
    public static String[] weaponOptions = {"1枚500磅炸弹", "2枚250磅炸弹", "加挂副油箱", "不加外挂装备",
        "1枚500磅炸弹", "2枚250磅炸弹", "加挂副油箱", "不加外挂装备", "5枚500磅炸弹",
        "6枚500磅炸弹", "7枚500磅炸弹", "不加外挂装备"
    };
    /**
     * Fourteen titles, indexed by GameState.rankProgress/2. Capping rankProgress at 26 keeps that
     * index in 0..13.
     */
    public static String[] rankNames = {"二等兵", "一等兵", "下士", "上士", "准尉",
        "中尉", "上尉", "中队长", "中校", "上校", "准将", "中将", "上将", "五星上将"
    };
    /**
     * Thirty-six characters used for three-letter high-score names. Name letters are indexes 0..35
     * that keyPressed wraps at both ends, and stored entries hold the same indexes.
     */
    public static char[] codeChars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
        'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    /**
     * nameCursor picks which of the three nameLetters the up and down keys change on the
     * name-entry screen (149). keyPressed wraps it within 0..2.
     */
    public static int nameCursor = 0;
    public static int[] nameLetters = {0, 0, 0};

    /**
     * Zero-based index into missionTable, missionNames and briefingTexts. It is set from the
     * mission-select cursor, reset to 0 on a new game and incremented after each completed
     * mission.
     */
    public static int missionIndex;
    /**
     * Set to 3 on a new game and decremented by each failed mission. The HUD draws one icon per
     * remaining life, and the failure screen ends the game when it reaches 0.
     */
    public static int remainingLives = 0;

    /**
     * A countdown shared by several states: the splash (166), the -2/-3 end-of-flight delays, the
     * mission-complete overlay (200) and the ending crawl (666). In 666 it is also the text's
     * vertical offset and goes negative.
     */
    public static int stateTimer;
    public Startup midlet;
    public boolean running;
    /**
     * Starts at 166, the splash screen, which counts stateTimer down and then switches to the main
     * menu.
     */
    public int screenState = 166;
    /**
     * The help screen's goBack returns here. Every paint of a stateGraph-driven menu sets it to 0,
     * and the pause-menu help option sets it to 300.
     */
    public int lastScreen = 0;
    /**
     * Each screen in paint wraps or clamps it to its own item count, because keyPressed only wraps
     * it for states below 100.
     */
    public int cursor = 0; //当前选项 

    /**
     * Replaced with a new Terrain at every startMission.
     */
    public static Terrain world;
    public static EnemyManager enemyManager = new EnemyManager();
    public static Flight player = new Flight("/plane1.png");
    public static ExplosionManager explosionManager = new ExplosionManager();
    /**
     * Set by startMission from the enemy spawn times. It is the divisor for the HUD progress
     * marker, measured against world.elapsed.
     */
    public static int mapSize;
    /**
     * Re-entrancy guard: a paint call that arrives while another is still drawing returns at once.
     */
    public static boolean painting = false;
    public int frameStep = 1;
    /**
     * Used only when the platform does not double-buffer. paint draws here and then copies the
     * image to the screen in one call.
     */
    public Graphics offscreenGraphics;
    public Image offscreenImage;
    public Image[] briefingImages = new Image[3];
    public Image splashImage;
    public Image starImage;
    public Image medalImage;
    public Image upgradeImage;
    public Image medalSheet;
    /**
     * viewX is the plane's scaled x minus the terrain offset, handed to world.scroll each flight
     * frame. scrollSpeed is 0 during startMission's pre-roll and 2 in play.
     */
    public static int viewX;
    public static int scrollSpeed;
    /**
     * Layout constants for the 176-pixel-wide screen: the right text edge, the horizontal centre,
     * and two other positions.
     */
    public static int rightColumnX = 176;
    public static int centerX = 88;
    public static int hudX = 187;
    public static int lowerMenuY = 98;
    /**
     * MIDP font constants: face 0 is system and style 0 is plain. Size 8 is small, 0 medium and 16
     * large, and style 1 in titleFont is bold.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static int smallFontHeight = smallFont.getHeight();
    public static Font bodyFont = Font.getFont(0, 0, 0);
    public static int bodyFontHeight = bodyFont.getHeight();
    public static Font titleFont = Font.getFont(0, 1, 16);
    public static int titleFontHeight = titleFont.getHeight();

    /**
     * The progress argument is not read. The method darkens the whole 176×220 area with a
     * one-pixel checkerboard, then draws an orange-framed black bar over y 90..130 with two
     * title-font lines.
     */
    public static void drawLoadingScreen(int progress, Graphics g) {
        g.setColor(0);
        for (int x = 0; x < 176; x++) {
            for (int y = 0; y < 220; y++) {
                // Plots only pixels where x+y is even: (0,0) and (1,1) are drawn and (1,0) is
                // skipped, so half the underlying image shows through.
                if ((x + y) % 2 == 0) {
                    g.drawLine(x, y, x, y);
                }
            }
        }
        g.fillRect(0, 90, 174, 40);
        g.setColor(0xFFAA00);
        g.drawRect(0, 90, 174, 40);
        drawText("读取", centerX, 89, g, 0xFF9900, titleFont, Graphics.HCENTER | Graphics.TOP);
        drawText("请稍等", centerX, 110, g, 0xFFFF00, titleFont, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Resets per-mission state, rebuilds the terrain, loads the mission's enemy file and sets its
     * objective values. It then runs a short pre-roll of simulation steps so the plane starts
     * airborne. paint state 112 calls it with the screen Graphics, so the loading screen drawn in
     * state 111 stays visible meanwhile.
     */
    public static void startMission(Graphics g, int mission, int tileset, int flags) {
        flightOver = false;
        // Folds any leftover score into the total before zeroing it. After a successful mission
        // the results step has already added the score and case 202 zeroed it, so only a failed
        // flight's score is carried in here.
        GameState.totalScore += GameState.score;
        GameState.score = 0;
        // -1 marks an explosion slot as empty.
        for (int i = 0; i < ExplosionManager.maxExplosions; i++) {
            explosionManager.explosionType[i] = -1;
        }
        GameState.missionDone = 0;
        GameState.allSpawned = 0;
        player.initPlane();
        // Dropping the reference and collecting before constructing the next Terrain lets the old
        // one be reclaimed first, so both need not be in memory at once.
        world = null;
        System.gc();
        world = new Terrain(g, tileset);
        // Builds the resource name from the mission number, for example mission 3 loads
        // "/enemymap3.nmy".
        enemyManager.loadEnemies("/enemymap" + mission + ".nmy");
        System.gc();
        // Per-mission objective setup. ammo is -1 for missions without their own case, which
        // updateFrame treats as an automatic objective bonus. lives is the number of targets to
        // destroy: 4 for mission 0, 1 for missions 1 and 7, 10 for mission 3, and 0 otherwise.
        switch (mission) {
            case 0:
                GameState.ammo = 12;
                GameState.lives = 4;
                break;
            default:
                GameState.ammo = -1;
                GameState.lives = 0;
                break;
            case 1:
            case 7:
                GameState.ammo = 18;
                GameState.lives = 1;
                break;
            case 3:
                GameState.ammo = 33;
                GameState.lives = 10;
                break;
        }
        GameState.killCount = 0;
        GameState.damageTaken = 0;
        GameState.enemyCount = 0;
        GameState.spawnedCount = 0;
        world.drawTerrain();
        // Walks the spawn times from last to first and keeps each in mapSize, stopping at the
        // first one above 1000. For times {100, 1500, 800} it takes 800, then 1500, and stops with
        // 1500. If none exceeds 1000 it ends with spawnTime[0]. With no enemies, mapSize keeps its
        // earlier value.
        for (int i = EnemyManager.enemyCount - 1; i >= 0; i--) {
            mapSize = EnemyManager.spawnTime[i];
            System.err.println("new mapsize=" + EnemyManager.spawnTime[i] + " numenemy=" + EnemyManager.enemyCount);
            if (mapSize > 1000) {
                break;
            }
        }
        // Holds steer at 1 for the whole pre-roll and releases it afterwards, so play begins with
        // no steering input.
        Flight.steer = 1;
        // Pre-roll length by plane type: 31 steps for type 0, 26 for type 1 and 42 for type 2.
        int simulateLimit = 31;
        if (Flight.planeType == 1) {
            simulateLimit = 26;
        } else if (Flight.planeType == 2) {
            simulateLimit = 42;
        }
        for (int step = 0; step < simulateLimit; step++) {
            // Climb is held at 1 for the first six steps only.
            if (step < 6) {
                Flight.climb = 1;
            } else {
                Flight.climb = 0;
            }
            // Takes xPos's integer part (>>8) and scales it by 80/256. For example, xPos 32768
            // gives 128, times 80 is 10240, and >>8 is 40. Pre-roll passes scroll speed 0, while
            // updateFrame uses the same formula with speed 2.
            int targetX = ((Flight.xPos >> 8) * 80) >> 8;
            viewX = targetX - Terrain.offsetX;
            scrollSpeed = 0;
            world.scroll(viewX, scrollSpeed, 0);
            player.update(scrollSpeed, explosionManager, enemyManager);
            world.updateView();
        }
        Flight.steer = 0;
    }

    // 储存游戏记录的函数
    public void saveRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("1944 - Battle for Europe", true);
            // A new store's first addRecord gets record ID 1, which is why the following
            // setRecord(1, …) and getRecord(1) can rely on it.
            if (store.getNumRecords() <= 0) {
                byte[] NULLDATA = new byte[100];
                for (int i = 0; i < 100; i++) {
                    NULLDATA[i] = 0;
                }
                store.addRecord(NULLDATA, 0, NULLDATA.length);
            }
            store.setRecord(1, saveData, 0, saveData.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

// 加载游戏记录的函数
    public void loadRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("1944 - Battle for Europe", true);
            if (store.getNumRecords() <= 0) {
                byte[] NULLDATA = new byte[100];
                for (int i = 0; i < 100; i++) {
                    NULLDATA[i] = 0;
                }
                store.addRecord(NULLDATA, 0, NULLDATA.length);
            }
            saveData = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            // On failure saveData keeps its previous value.
            System.err.println("LoadData::error");
        }
    }
    /**
     * Labels referenced by fixed index throughout paint, for example 9 for the left "select" key
     * and 10 for the right "back" key.
     */
    public static String[] uiLabels = {"高分榜", "关于", "清空积分榜", "设置", "任务简报",
        "挑选飞机类型", "任务选择", "退出游戏", "新游戏", "选择", "返回",
        "任务", "完成", "装备", "继续", "开始", "帮助", "开启音效？",
        "损失", "失败", "再来一次", "损失", "战果"};
    public static int scrollOffset = 0;
    /**
     * Menu strings. stateGraph rows list indexes into this array rather than the strings
     * themselves.
     */
    public static String[] menuTexts = {"新游戏", "设置", "高分榜", "关于", "退出", "继续", "快速作战", "继续游戏", "音效", "清理高分榜", "否", "是", "帮助", "难度"};
    public static String[] difficultyNames = {"简单", "困难"};

    /**
     * Filled in the constructor. Each '*' separates lines, in the format measureWrappedHeight and
     * drawScrollingText parse. The briefing screen uses them only to measure its scroll limit.
     */
    public static String[] briefingTexts = new String[missionCount];
    public static int[] spareInts = new int[2];
    /**
     * Each used row describes one menu screen: [0] is the item count n, [1..n] are menuTexts
     * indexes drawn in order, and [n+1+cursor] is the screen selected by handleSelect. Rows 0 and
     * 5 are filled.
     */
    public static short[][] stateGraph = new short[10][20];

    /**
     * Fills the menu graph, briefing texts and mission table, loads images and the save record,
     * then starts the game thread. The thread starts last because run immediately calls
     * updateFrame, which reads these tables.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        briefingTexts[0] = " *欢迎来到空中战鹰军校 * 你的任务是： * 在战场上锻炼自己.有 * 三种战机供你挑选.  * 任务限时 2:30  * 目标： * 熟悉飞行及武器性能. * 至少摧毁四辆坦克.";
        briefingTexts[1] = " * 我们要发动奇袭，牵制 * 德军，为友军创造战机. * * 任务限时 2:46 * * 目标： * 轰炸弹药库. *";
        briefingTexts[2] = " * 盟军试图在意大利海 * 岸线建立滩头阵地. * * 任务限时 4:46 * * 目标： * 击退轴心国部队 *";
        briefingTexts[3] = " * 德军V1飞弹让盟军损 * 失巨大.发射台位于敌 * 方纵深腹地，重兵把守. * * 任务限时 3:55 * * 目标： * 至少摧毁10个V1发射台 *";
        briefingTexts[4] = " * 情报显示德军在奥地 * 利铁路沿线藏有秘密 * 武器.你要阻止他们. * * 任务限时 3:23 * * 目标: * 搜寻并摧毁德军秘密 * 武器. *";
        briefingTexts[5] = " * 德军大型舰队正穿越 * 北海向英国开进. * * 任务限时 3:24 * * 目标: * 摧毁敌舰，保卫英国. *";
        briefingTexts[6] = " * 德军试图攻陷伦敦，进 * 而控制全欧洲.出击！ * * 任务限时 3:15 * * 目标: * 打败德军，拯救英国. *";
        briefingTexts[7] = " * 历史性的日子到来了. * 胜利仅在咫尺之遥. * * 任务限时 3:10 * * 目标: * 协助友军摧毁德军指 * 挥部. *";

        // Main menu row: seven items. From [8] on are their targets: 800 continue, 117 new game,
        // 150 high scores, 120 settings, 160 help, 140 about, 270 exit. For example cursor 2 reads
        // [7+2+1] = [10] = 150.
        stateGraph[0][0] = 7;
        stateGraph[0][1] = 7;
        stateGraph[0][2] = 0;
        stateGraph[0][3] = 2;
        stateGraph[0][4] = 1;
        stateGraph[0][5] = 12;
        stateGraph[0][6] = 3;
        stateGraph[0][7] = 4;

        stateGraph[0][8] = 800;
        stateGraph[0][9] = 117;
        stateGraph[0][10] = 150;
        stateGraph[0][11] = 120;
        stateGraph[0][12] = 160;
        stateGraph[0][13] = 140;
        stateGraph[0][14] = 270;
        // Row for screen 5: two items, menuTexts 10 and 11. Cursor 0 leads to screen 0, and cursor
        // 1 leads to 101, which stops the game loop.
        stateGraph[5][0] = 2;
        stateGraph[5][1] = 10;
        stateGraph[5][2] = 11;
        stateGraph[5][3] = 0;
        stateGraph[5][4] = 101;
        // Triples of (mission, tileset, flags). The mission numbers run 0..7 in order, so the
        // selected missionIndex loads the same-numbered enemy file.
        missionTable[0] = 0;
        missionTable[1] = 0;
        missionTable[2] = 0;
        missionTable[3] = 1;
        missionTable[4] = 0;
        missionTable[5] = 0;
        missionTable[6] = 2;
        missionTable[7] = 1;
        missionTable[8] = 1;
        missionTable[9] = 3;
        missionTable[10] = 0;
        missionTable[11] = 0;
        missionTable[12] = 4;
        missionTable[13] = 0;
        missionTable[14] = 1;
        missionTable[15] = 5;
        missionTable[16] = 1;
        missionTable[17] = 1;
        missionTable[18] = 6;
        missionTable[19] = 1;
        missionTable[20] = 1;
        missionTable[21] = 7;
        missionTable[22] = 0;
        missionTable[23] = 1;
        loadImages();
        loadRecord();
        // Splash duration: paint state 166 subtracts one per frame, so at 50 ms per frame this is
        // about five seconds.
        stateTimer = 100;
        remainingLives = 3;
        running = true;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * All loads share one try block, so an exception stops the remaining loads and is only
     * printed. The tilesets go into Terrain statics for every Terrain built later.
     */
    public void loadImages() {
        try {
            briefingImages[0] = Image.createImage("/briefing00.png");
            briefingImages[1] = Image.createImage("/briefing01.png");
            briefingImages[2] = Image.createImage("/briefing02.png");
            starImage = Image.createImage("/menu_star.png");
            splashImage = Image.createImage("/sigla.png");
            medalImage = Image.createImage("/menu_medal.png");
            upgradeImage = Image.createImage("/upgrades.png");
            medalSheet = Image.createImage("/medalii.png");
            planeImages[0] = Image.createImage("/plane1.png");
            planeImages[1] = Image.createImage("/plane2.png");
            planeImages[2] = Image.createImage("/plane3.png");
            Terrain.tilesA = Image.createImage("/tileset0.png");
            Terrain.tilesB = Image.createImage("/tileset1.png");
            // Creates an offscreen buffer only when the platform cannot double-buffer. paint
            // checks the same condition to choose its target.
            if (!isDoubleBuffered()) {
                offscreenImage = Image.createImage(getWidth(), getHeight());
                offscreenGraphics = offscreenImage.getGraphics();
            }
        } catch (Exception e) {
            System.err.println("createImages");
            e.printStackTrace();
        }
    }

    /**
     * GameState.phase wraps at 10000 and drives blinking via phase % 10. The 50 ms target gives a
     * handset's 20 frames a second; a frame that takes longer than that starts the next at once.
     */
    public void run() {
        // The loop ends when running is cleared by an exit confirmation or by screen 101. The
        // MIDlet is then destroyed and any exception there is dropped.
        while (running) {
            GameState.phase++;
            if (GameState.phase >= 10000) {
                GameState.phase = 0;
            }
            int delayMs = 50;
            long startTime = System.currentTimeMillis();
            updateFrame();
            long endTime = System.currentTimeMillis();
            // For example, an update taking 30 ms leads to a 20 ms sleep. One that takes 60 ms
            // does not sleep.
            int elapsed = (int) (endTime - startTime);
            if (elapsed < delayMs) {
                try {
                    Thread.sleep(delayMs - elapsed);
                } catch (Exception e) {
                }
            }
        }
        try {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }

    /**
     * One game tick. It ages the cheat-key window, steps the flight world in negative states,
     * turns mission end into a failure or results screen, and then paints synchronously.
     */
    public void updateFrame() {
        if (cheatTimer > 0) {
            cheatTimer--;
        } else {
            cheatKeyCount = 0;
        }
        {
            // The -2 and -3 countdown states keep scrolling and updating enemies, so the scene
            // stays animated behind the end-of-flight delay.
            if (screenState < 0) {
                // ammo and distance both positive count as a live plane; distance is what the
                // HUD's fuel warning reads. Hit checks and player updates run only while both
                // hold.
                if ((player.ammo > 0) && (player.distance > 0)) {
                    player.checkHits(enemyManager, explosionManager);
                }
                GameState.clearGrid();
                {
                    int targetX = ((player.xPos >> 8) * 80) >> 8;
                    viewX = targetX - Terrain.offsetX;
                    // The view follows the plane with the same 80/256 scaling as the pre-roll, at
                    // scroll speed 2.
                    scrollSpeed = 2;
                    world.scroll(viewX, scrollSpeed, 0);
                }
                // Each stage sits in its own try, so an exception in the player update does not
                // stop enemies from updating that frame.
                try {
                    if ((player.ammo > 0) && (player.distance > 0) && (screenState < 0)) {
                        player.update(scrollSpeed, explosionManager, enemyManager);
                    }

                } catch (Exception e) {
                    System.err.println("part 1 error");
                }
                try {
                    // New enemies spawn only during active play (-1). In the -2/-3 countdowns
                    // existing enemies still move.
                    if (screenState == -1) {
                        enemyManager.spawnDue(world.elapsed);
                    }
                    enemyManager.updateEnemies(scrollSpeed, explosionManager);
                } catch (Exception e) {
                    System.err.println("part 2 error");
                }
                // Losing the plane starts the failure countdown. The explosion is placed at the
                // plane's x scaled by 176/256 plus the terrain offset, with y = 220 minus the
                // altitude's integer part. For example, an integer x of 128 gives 88 plus offsetX.
                if (((player.ammo <= 0) || (player.distance <= 0)) && (screenState == -1)) {
                    screenState = -2;
                    missionEnded = true;
                    explosionManager.spawnExplosion((((player.xPos >> 8) * 176) >> 8) + Terrain.offsetX, 220 - (player.altitude >> 8), 1, true);
                    stateTimer = 15;
                }
                // missionDone == 1 marks the mission end. Fewer destroyed targets (enemyCount) than
                // required (lives) counts as failure. Either outcome waits 50 frames before its
                // screen.
                if ((GameState.missionDone == 1) && (screenState == -1)) {
                    if (GameState.enemyCount < GameState.lives) {
                        screenState = -2;
                    } else {
                        screenState = -3;
                    }
                    stateTimer = 50;
                }
            }
            // When the countdown expires, failure goes to screen 201, costing a life and one rank
            // point (floored at 0). Success goes to the results overlay 200 with its own 30-frame
            // timer.
            if ((screenState == -2) || (screenState == -3)) {
                stateTimer--;
                if (stateTimer <= 0) {
                    if (screenState == -2) {
                        screenState = 201;
                        remainingLives--;
                        GameState.rankProgress--;
                        if (GameState.rankProgress < 0) {
                            GameState.rankProgress = 0;
                        }
                    } else {
                        screenState = 200;
                        stateTimer = 30;
                        GameState.flightScore = GameState.score;
                        // Example: damageTaken 5, killCount 10 and a flight score of 40 give -10 +
                        // 30 + 40 = 60. The objective bonus then adds 50 when flag is 0 or 100
                        // when flag is 1.
                        GameState.score = -GameState.damageTaken * 2 + GameState.killCount * 3 + GameState.flightScore;
                        if ((GameState.enemyCount >= GameState.lives) || (GameState.ammo == -1)) {
                            GameState.score += 50 + GameState.flag * 50;
                        }
                        // The mission's score is now in the total. Case 202 later zeroes score so
                        // startMission does not add it a second time.
                        GameState.totalScore += GameState.score;
                        // spawnedCount is reset to 0 in startMission, so it must be raised during
                        // play before this division is reached.
                        int percentage = GameState.killCount * 100 / GameState.spawnedCount;
                        // Kill ratio to rank points: 7 of 20 spawned is 35%, which gives +2. 15 of
                        // 20 is 75%, which gives +4. 81% or more gives +5.
                        if (percentage < 41) {
                            GameState.rankProgress += 2;
                        } else if (percentage < 61) {
                            GameState.rankProgress += 3;
                        } else if (percentage < 81) {
                            GameState.rankProgress += 4;
                        } else {
                            GameState.rankProgress += 5;
                        }
                        // The cap keeps rankProgress/2 at 13 or less. That is the last index of the
                        // 14 rankNames and of the medal frames drawn at rankProgress/2*24.
                        if (GameState.rankProgress > 26) {
                            GameState.rankProgress = 26;
                        }
                    }
                }
            }
        }
        // serviceRepaints blocks until the requested paint has run. paint's own state changes
        // therefore happen once per tick, in step with this loop.
        repaint();
        serviceRepaints();
    }

    /**
     * Covers the full screen with three tiles: an 11×17 px strip on top, 12 rows of 17 px body
     * tiles from y 25, and an 11×16 px strip at y 201. Eleven columns of 17 px span 187 px, wider
     * than the 176 px screen.
     */
    public void drawBriefingBackground(Graphics g) {
        for (int i = 0; i < 11; i++) {
            g.drawImage(briefingImages[0], i * 17, 0, Graphics.TOP | Graphics.LEFT);
        }
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 11; x++) {
                g.drawImage(briefingImages[1], x * 17, y * 17 + 25, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int y = 0; y < 11; y++) {
            g.drawImage(briefingImages[2], y * 16, 201, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Leaves the font and color set on g, and later plain drawString calls in paint rely on that.
     */
    public static void drawText(String text, int x, int y, Graphics g, int color, Font font, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Returns the y just below the last line, starting from yStart. A word is only measured when a
     * space follows it, so each line's last word needs a trailing space to be counted. Each '*'
     * adds one font height.
     */
    public int measureWrappedHeight(String text, int xOrigin, int yStart, int xRightLimit, int yBottomLimit, Font font) {
        String word;
        int x = xOrigin;
        int y = yStart;
        int start = 0;
        int starIdx = 0;
        starIdx = text.indexOf('*', starIdx);
        // A '*' at index 0 ends the scan at once, and text after the last '*' is never measured.
        // The texts here start with a space or a word before their first '*' for this reason.
        while (starIdx > 0) {
            String line;
            x = xOrigin;
            line = text.substring(start, starIdx);
            int spaceIdx = 0;
            // start is reset because word positions are now indexes within line, not within text.
            start = 0;
            spaceIdx = line.indexOf(' ', spaceIdx);
            while (spaceIdx >= 0) {
                word = line.substring(start, spaceIdx);
                // Each word takes its width plus a 3 px gap. For example, with xOrigin 10 and
                // limit 166, a 20 px word at x 150 needs 173, which is not below 166. It therefore
                // opens a new line with x = 10 + 23 = 33.
                if (x + font.stringWidth(word) + 3 < xRightLimit) {
                    x += font.stringWidth(word) + 3;
                } else {
                    x = xOrigin + font.stringWidth(word) + 3;
                    y += font.getHeight();
                }
                start = spaceIdx + 1;
                spaceIdx = line.indexOf(' ', start);
            }
            start = starIdx + 1;
            starIdx = text.indexOf('*', start);
            // Every '*' adds a line even when its segment is empty, so " * *" produces a blank
            // line.
            y += font.getHeight();
        }
        return y;
    }

    /**
     * Draws '*'-separated text with the same wrapping rule as measureWrappedHeight, shifted up by
     * scrollY. The drawing is clipped to the text box, and the caller's clip is restored
     * afterwards. contentHeight is expected to be measureWrappedHeight's result for the same text
     * and origin.
     */
    public void drawScrollingText(String content, int startX, int startY, Graphics canvas, Font textFont, int textColor, int wrapRight, int wrapBottom, int scrollY, int contentHeight) {
        String token;
        int spaceIndex;
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        canvas.setColor(textColor);
        canvas.setFont(textFont);
        // Clip spans from 6 px above startY down to wrapBottom minus the small font height plus 14
        // px. The left edge is at startX and the width is wrapRight-startX.
        canvas.setClip(startX, startY - 6, wrapRight - startX, wrapBottom - smallFontHeight - startY + 6 + 14);
        int x = 0;
        int yOffset = -scrollY;
        // Clamps scrolling so the last lines stop at the box bottom. The largest offset is
        // contentHeight - (wrapBottom - startY - smallFontHeight).
        if (scrollY > contentHeight - (wrapBottom - startY - smallFontHeight)) {
            yOffset = -(contentHeight - (wrapBottom - startY - smallFontHeight));
        }
        int start = 0;
        int starIndex = 0;
        starIndex = content.indexOf('*', starIndex);
        while (starIndex > 0) {
            x = 0;
            spaceIndex = 0;
            token = content.substring(start, starIndex);
            start = 0;
            spaceIndex = token.indexOf(' ', spaceIndex);
            while (spaceIndex >= 0) {
                String word = token.substring(start, spaceIndex);
                // The wrap is tested before drawing and x is advanced after it. The word positions
                // therefore match the ones measureWrappedHeight counted.
                if (startX + x + textFont.stringWidth(word) + 3 >= wrapRight) {
                    x = 0;
                    yOffset += textFont.getHeight();
                }
                canvas.drawString(word, startX + x, startY + yOffset, Graphics.TOP | Graphics.LEFT);
                x += textFont.stringWidth(word) + 3;
                start = spaceIndex + 1;
                spaceIndex = token.indexOf(' ', start);
            }
            starIndex++;
            start = starIndex;
            starIndex = content.indexOf('*', start);
            yOffset += textFont.getHeight();
        }
        System.out.println("ch=" + clipHeight);
        canvas.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws three 48 px rows, with a red highlight behind the selected one. Each row has a name, a
     * black 42×42 portrait box and three bars of repeated 10×9 icons from Flight.gradeImage
     * (source x 0, 10 and 20). The icon counts are 3/10/5, 4/15/8 and 5/20/10 for the three
     * planes.
     */
    public void drawPlaneList(Graphics canvas, int selection) {
        canvas.setColor(0xAA0000);
        canvas.fillRect(8, 41 + selection * 48, 170, 46);
        drawText("海火式战斗机", 60, 41, canvas, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 3; i++) {
            // Transform 0 draws the region unrotated, and anchor 0 is MIDP's top-left default.
            canvas.drawRegion(Flight.gradeImage, 0, 0, 10, 9, 0, i * 6 + 60, 59, 0);
        }
        for (int i = 0; i < 10; i++) {
            canvas.drawRegion(Flight.gradeImage, 10, 0, 10, 9, 0, i * 4 + 60, 68, 0);
        }
        for (int i = 0; i < 5; i++) {
            canvas.drawRegion(Flight.gradeImage, 20, 0, 10, 9, 0, i * 10 + 60, 77, 0);
        }
        drawText("P51野马战斗机", 60, 90, canvas, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 4; i++) {
            canvas.drawRegion(Flight.gradeImage, 0, 0, 10, 9, 0, i * 6 + 60, 106, 0);
        }
        for (int i = 0; i < 15; i++) {
            canvas.drawRegion(Flight.gradeImage, 10, 0, 10, 9, 0, i * 4 + 60, 115, 0);
        }
        for (int i = 0; i < 8; i++) {
            canvas.drawRegion(Flight.gradeImage, 20, 0, 10, 9, 0, i * 10 + 60, 124, 0);
        }
        drawText("B-17空中堡垒", 60, 139, canvas, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 5; i++) {
            canvas.drawRegion(Flight.gradeImage, 0, 0, 10, 9, 0, i * 6 + 60, 156, 0);
        }
        for (int i = 0; i < 20; i++) {
            canvas.drawRegion(Flight.gradeImage, 10, 0, 10, 9, 0, i * 4 + 60, 164, 0);
        }
        for (int i = 0; i < 10; i++) {
            canvas.drawRegion(Flight.gradeImage, 20, 0, 10, 9, 0, i * 10 + 60, 173, 0);
        }
        for (int i = 0; i < 3; i++) {
            canvas.setColor(0);
            canvas.fillRect(10, 42 + i * 48, 42, 42);
            canvas.setColor(0xFFAA00);
            canvas.drawRect(10, 42 + i * 48, 42, 42);
        }
        canvas.drawRegion(planeImages[0], 64, 0, 32, 32, 0, 15, 48, 0);
        canvas.drawRegion(planeImages[1], 72, 0, 36, 33, 0, 13, 95, 0);
        // The third plane is drawn whole through a 40×40 clip so only its portrait area shows. The
        // clip is then reset to the full screen.
        canvas.setClip(12, 137, 40, 40);
        canvas.drawImage(planeImages[2], 5, 141, Graphics.TOP | Graphics.LEFT);
        canvas.setClip(0, 0, 176, 220);
    }

    /**
     * Draws into the offscreen buffer when the platform is not double-buffered and blits it at the
     * end. Several cases also change screenState, cursor or stateTimer, so paint is part of the
     * state machine and depends on updateFrame calling it once per tick.
     */
    public void paint(Graphics srcGraphics) {
        if (painting) {
            return;
        }
        painting = true;
        Graphics g = srcGraphics;
        if (!isDoubleBuffered()) {
            g = offscreenGraphics;
        }
        // Layers the scene as terrain, enemies, explosions, then the plane if alive. The HUD goes
        // on top: live score, progress gauge, fuel warning, cheat notice and life icons.
        if (screenState < 0) {
            world.paint(g);
            enemyManager.drawEnemies(g, world.offsetX);
            explosionManager.drawExplosions(g, world.offsetX);
            if (player.ammo > 0 && player.distance > 0) {
                player.render(g, world.offsetX);
            }
            drawText((GameState.totalScore + GameState.score) + " ", rightColumnX, 0, g, 0xFFFFFF, bodyFont, Graphics.RIGHT | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.drawLine(172, 17, 172, 47);
            g.drawLine(171, 17, 173, 17);
            g.drawLine(171, 47, 173, 47);
            g.setColor(0xFF0000);
            // The marker climbs the gauge from y 47 as world.elapsed grows toward mapSize. Halfway
            // through gives 47 - 15 = 32. Once the value is 18 or less it is pinned at 19.
            int timerY = 47 - 30 * world.elapsed / mapSize;
            if (timerY > 18) {
                g.fillRect(171, timerY, 3, 3);
            } else {
                g.fillRect(171, 19, 3, 3);
            }
            // Blinks on phase%10 below 6, so the warning is visible six frames out of ten. It
            // shows "out of fuel" at distance 0 or less and "low fuel" otherwise.
            if (player.distance < 10000 && GameState.phase % 10 < 6) {
                g.setColor(0xFF0000);
                if (player.distance <= 0) {
                    g.drawString("燃料耗尽！", centerX, 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("燃料不足！", centerX, 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
            if (GameState.invulnerable || GameState.unlimitedSupplies) {
                g.setColor(0xFF0000);
                g.drawString("作弊者！", centerX, 10, Graphics.TOP | Graphics.HCENTER);
            }
            // One 12×12 icon per life, taken from x 96 of upgradeImage and spaced 11 px from x 75.
            for (int livesIdx = 0; livesIdx < remainingLives; livesIdx++) {
                g.drawRegion(upgradeImage, 96, 0, 12, 12, 0, 75 + livesIdx * 11, 0, 0);
            }
        } else {
            switch (screenState) {
                // Generic menu drawn from the screen's stateGraph row. Screen 0 adds the star
                // emblem and screen 1 a title. Item ii sits at y 40+ii*20 and is highlighted when
                // cursor+1 equals ii.
                default:
                    lastScreen = 0;
                    drawBriefingBackground(g);
                    g.drawImage(medalImage, 126, 142, Graphics.TOP | Graphics.LEFT);
                    if (screenState == 0) {
                        g.drawImage(starImage, 41, 25, Graphics.TOP | Graphics.LEFT);
                    } else if (screenState == 1) {
                        drawText(uiLabels[8], centerX - titleFont.stringWidth(uiLabels[8]) / 2, 25, g, 0, titleFont, Graphics.TOP | Graphics.LEFT);
                    }
                    for (int ii = 1; ii <= stateGraph[screenState][0]; ii++) {
                        // Without a game in progress the first item is grey whether or not it is
                        // selected. handleSelect ignores it in that case.
                        if ((ii == 1) && (!gameInProgress)) {
                            if (cursor + 1 == ii) {
                                drawText(menuTexts[stateGraph[screenState][ii]], centerX, 40 + ii * 20, g, 0x666666, bodyFont, Graphics.HCENTER | Graphics.TOP);
                            } else {
                                drawText(menuTexts[stateGraph[screenState][ii]], centerX, 40 + ii * 20, g, 0x666666, bodyFont, Graphics.HCENTER | Graphics.TOP);
                            }
                        } else {
                            // The selected item is red and drawn one pixel right and one pixel
                            // lower than unselected items.
                            if (cursor + 1 == ii) {
                                drawText(menuTexts[stateGraph[screenState][ii]], centerX + 1 - bodyFont.stringWidth(menuTexts[stateGraph[screenState][ii]]) / 2, 40 + ii * 20, g, 0xFF0000, bodyFont, Graphics.TOP | Graphics.LEFT);
                            } else {
                                drawText(menuTexts[stateGraph[screenState][ii]], centerX - bodyFont.stringWidth(menuTexts[stateGraph[screenState][ii]]) / 2, 39 + ii * 20, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    drawText(uiLabels[9], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Mission select. It wraps the cursor over 0..7 here because keyPressed wraps only
                // states below 100. Mission names are 16 px apart, with the selected one red and
                // nudged by a pixel.
                case 110:
                    if (cursor >= missionCount) {
                        cursor = 0;
                    }
                    if (cursor < 0) {
                        cursor = missionCount - 1;
                    }
                    drawBriefingBackground(g);
                    drawText(uiLabels[6], centerX - (titleFont.stringWidth(uiLabels[6]) / 2), 10, g, 0, titleFont, Graphics.TOP | Graphics.LEFT);
                    for (int missionIdx = 0; missionIdx < missionCount; missionIdx++) {
                        if (missionIdx == cursor) {
                            drawText(missionNames[missionIdx], centerX + 1 - bodyFont.stringWidth(missionNames[missionIdx]) / 2, 64 + missionIdx * 16, g, 0xFF0000, bodyFont, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawText(missionNames[missionIdx], centerX - bodyFont.stringWidth(missionNames[missionIdx]) / 2, 63 + missionIdx * 16, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    drawText(uiLabels[9], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(uiLabels[10], 175, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    break;
                // Shows the loading screen and moves to 112. The heavy startMission work therefore
                // runs on the next tick, behind an already visible loading screen. Starting from
                // the first mission also resets rank progress.
                case 111:
                    drawLoadingScreen(50, g);
                    menuActive = false;
                    screenState = 112;
                    gameInProgress = true;
                    if (missionIndex == 0) {
                        GameState.rankProgress = 0;
                    }
                    break;
                case 112:
                    try {
                        // A failed start shows the exception message and returns to the main menu.
                        // On success, missionStarted/missionEnded make "continue" (800) resume
                        // flight.
                        startMission(g, missionTable[missionIndex * 3], missionTable[missionIndex * 3 + 1], missionTable[missionIndex * 3 + 2]);
                        missionStarted = true;
                        missionEnded = false;
                        screenState = -1;
                    } catch (Exception e) {
                        g.drawString(e.getMessage(), 0, 100, Graphics.TOP | Graphics.LEFT);
                        screenState = 0;
                    }
                    break;
                // New game: clears the mission index and scores, restores three lives and goes to
                // the first briefing. Nothing is drawn this frame.
                case 117:
                    missionIndex = 0;
                    GameState.score = 0;
                    GameState.totalScore = 0;
                    remainingLives = 3;
                    menuActive = true;
                    screenState = 118;
                    break;
                // Static about screen: a title and four text lines stacked by title-font height,
                // with a back label on the right.
                case 140:
                    drawBriefingBackground(g);
                    drawText(uiLabels[1], centerX, 25, g, 0, titleFont, Graphics.TOP | Graphics.HCENTER);
                    drawText("示例-中国地区发行商", 3, 40 + titleFontHeight, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("010-00000000", 3, 50 + 2 * titleFontHeight, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("www.publisher.example", 3, 65 + 3 * titleFontHeight, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("support@publisher.example", 3, 75 + 4 * titleFontHeight, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(uiLabels[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    break;
                // Shows the first six saved entries. Each score is byte0*100 + byte1, so bytes 12
                // and 34 read as 1234. The three name bytes index codeChars and the sixth byte
                // indexes rankNames.
                case 150:
                    drawBriefingBackground(g);
                    drawText(uiLabels[0], centerX, 25, g, 0, titleFont, Graphics.TOP | Graphics.HCENTER);
                    drawText("得分", 8, 47, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("姓名", 65, 47, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("排名", 145, 47, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.drawLine(2, 46 + bodyFontHeight, 174, 46 + bodyFontHeight);
                    for (int rank = 0; rank < 6; rank++) {
                        drawText(" " + codeChars[saveData[rank * 6 + 2]] + codeChars[saveData[rank * 6 + 3]] + codeChars[saveData[rank * 6 + 4]], 67, 68 + rank * 18, g, 0, smallFont, Graphics.TOP | Graphics.LEFT);
                        drawText((saveData[rank * 6] * 100 + saveData[rank * 6 + 1]) + " ", 10, 68 + rank * 18, g, 0, smallFont, Graphics.TOP | Graphics.LEFT);
                        drawText(rankNames[saveData[rank * 6 + 5]], rightColumnX - 2, 68 + rank * 18, g, 0, smallFont, Graphics.TOP | Graphics.RIGHT);
                    }
                    drawText("退出", 145, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Help screen: cursor counts 30 px scroll steps. If cursor*30 exceeds
                // textHeight-107 the cursor is pulled back by one each frame. For example, a
                // height of 230 allows up to 123, so cursor 5 (150 px) falls back to 4.
                case 160:
                    String helpText = "游戏操作 * 2, 8键 - 上,下 * 4, 6键 - 左,右 * * 5键-开火  * * 特殊攻击 * 0键 - 投掷炸弹 *";
                    int rightLimit = 166;
                    int bottomLimit = 210;
                    int textBottom = bottomLimit - bodyFontHeight;
                    int textHeight = measureWrappedHeight(helpText, 10, 65, rightLimit, textBottom, bodyFont);
                    if (cursor * 30 > textHeight - 107) {
                        cursor--;
                    }
                    if (cursor < 0) {
                        cursor = 0;
                    }
                    drawBriefingBackground(g);
                    drawText(uiLabels[16], centerX, 25, g, 0, titleFont, Graphics.HCENTER | Graphics.TOP);
                    drawScrollingText(helpText, 10, 65, g, bodyFont, 0, rightLimit, textBottom, cursor * 30, textHeight);
                    g.drawRegion(medalSheet, 168, 0, 24, 24, 0, 76, 188, 0);
                    drawText(uiLabels[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    break;
                // Plane select: wraps the cursor over 0..2 before drawing the three rows.
                case 119:
                    if (cursor > 2) {
                        cursor = 0;
                    }
                    if (cursor < 0) {
                        cursor = 2;
                    }
                    drawBriefingBackground(g);
                    drawPlaneList(g, cursor);
                    drawText(uiLabels[5], centerX, 23, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText(uiLabels[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(uiLabels[14], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // "Continue" router, with nothing drawn: no mission started goes to the briefing,
                // a finished mission goes to plane select, and otherwise flight resumes at -1.
                case 800:
                    if (!missionStarted) {
                        screenState = 118;
                        break;
                    }
                    if (missionEnded) {
                        screenState = 119;
                        break;
                    }
                    screenState = -1;
                    break;
                // Briefing: the scroll limit comes from measuring briefingTexts, but the screen
                // itself draws fixed small-font lines per mission, 17 px apart from y 63. The
                // mission name is drawn in blue (0xFF).
                case 118:
                    String briefingText = briefingTexts[missionIndex];
                    int rightMargin = 176;
                    int briefingBottom = 210;
                    int yMax = briefingBottom - bodyFontHeight;
                    int briefingHeight = measureWrappedHeight(briefingText, 10, 70, rightMargin, yMax, bodyFont);
                    if (cursor * 30 > briefingHeight - 107) {
                        cursor--;
                    }
                    if (cursor < 0) {
                        cursor = 0;
                    }
                    drawBriefingBackground(g);
                    drawText(missionNames[missionIndex], centerX + 1, 45, g, 0xFF, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText(uiLabels[4], centerX, 25, g, 0, titleFont, Graphics.TOP | Graphics.HCENTER);
                    switch (missionIndex) {
                        default:
                            break;
                        case 0:
                            g.setFont(smallFont);
                            g.drawString("欢迎来到空中战鹰军校", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("你的任务是:在战场上锻", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("炼自己.有三种战机供你", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("挑选.", 10, 114, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时: 2:30.", 10, 131, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:熟悉飞行及武器性", 10, 148, Graphics.LEFT | Graphics.TOP);
                            g.drawString("能.至少摧毁四辆坦克.", 10, 165, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 1:
                            g.setFont(smallFont);
                            g.drawString("我们要发动奇袭,牵制", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("德军,为友军创造战机.", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 2:46 ", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标: 轰炸弹药库.", 10, 114, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 2:
                            g.setFont(smallFont);
                            g.drawString("盟军试图在意大利海", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("岸线建立滩头阵地. ", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 4:46", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:击退轴心国部队", 10, 114, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 3:
                            g.setFont(smallFont);
                            g.drawString("德军V1飞弹让盟军损", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("失巨大.发射台位于敌 ", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("方纵深腹地,重兵把守.", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 3:55 .", 10, 114, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:至少摧毁10个V1", 10, 131, Graphics.LEFT | Graphics.TOP);
                            g.drawString("发射台.", 10, 148, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 4:
                            g.setFont(smallFont);
                            g.drawString("情报显示德军在奥地", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("利铁路沿线藏有秘密", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("武器.你要阻止他们.", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 3:23.", 10, 114, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:搜寻并摧毁德军", 10, 131, Graphics.LEFT | Graphics.TOP);
                            g.drawString("秘密武器.", 10, 148, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 5:
                            g.setFont(smallFont);
                            g.drawString("德军大型舰队正穿越", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("北海向英国开进", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 3:24 ", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:摧毁敌舰,保卫", 10, 114, Graphics.LEFT | Graphics.TOP);
                            g.drawString("英国.", 10, 131, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 6:
                            g.setFont(smallFont);
                            g.drawString("德军试图攻陷伦敦", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("进而控制全欧洲.出击!", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 3:15", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:打败德军,拯救", 10, 114, Graphics.LEFT | Graphics.TOP);
                            g.drawString("英国.", 10, 131, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 7:
                            g.setFont(smallFont);
                            g.drawString("历史性的日子到来了", 10, 63, Graphics.LEFT | Graphics.TOP);
                            g.drawString("胜利仅在咫尺之遥", 10, 80, Graphics.LEFT | Graphics.TOP);
                            g.drawString("任务限时 3:10", 10, 97, Graphics.LEFT | Graphics.TOP);
                            g.drawString("目标:协助友军摧毁德军.", 10, 114, Graphics.LEFT | Graphics.TOP);
                            g.drawString("指挥部.", 10, 131, Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                    drawText(uiLabels[14], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(uiLabels[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    break;
                // Settings: three items (sound, difficulty, clear high scores) with the cursor
                // wrapped over 0..2. The first two get their current value appended.
                case 120:
                    String[] menuItems = {menuTexts[8], menuTexts[13], menuTexts[9]};
                    drawBriefingBackground(g);
                    if (cursor > 2) {
                        cursor = 0;
                    }
                    if (cursor < 0) {
                        cursor = 2;
                    }
                    drawText(uiLabels[3], centerX, 25, g, 0, titleFont, Graphics.TOP | Graphics.HCENTER);
                    for (int itemIndex = 0; itemIndex < 3; itemIndex++) {
                        String itemText = menuItems[itemIndex];
                        if (itemIndex == 0) {
                            // GameState.soundOn is shown and toggled as the on/off state of this
                            // first option. flag 0 and 1 select the two difficultyNames.
                            if (GameState.soundOn) {
                                itemText = itemText + " 开";
                            } else {
                                itemText = itemText + " 关";
                            }
                        } else if (itemIndex == 1) {
                            if (GameState.flag == 0) {
                                itemText = itemText + " " + difficultyNames[0];
                            } else {
                                itemText = itemText + " " + difficultyNames[1];
                            }
                        }
                        if (itemIndex == cursor) {
                            drawText(itemText, centerX - bodyFont.stringWidth(itemText) / 2, 80 + itemIndex * 20, g, 0xFF0000, bodyFont, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawText(itemText, centerX - bodyFont.stringWidth(itemText) / 2, 80 + itemIndex * 20, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    drawText(uiLabels[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(uiLabels[9], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Clear-scores confirmation. The left key label is "yes" (menuTexts[11]), and
                // handleSelect wipes the table. The right label is "no" (menuTexts[10]), and
                // goBack returns to settings.
                case 130:
                    drawBriefingBackground(g);
                    drawText(uiLabels[2], centerX - titleFont.stringWidth(uiLabels[2]) / 2, 25, g, 0, titleFont, Graphics.TOP | Graphics.LEFT);
                    drawText("你确定要", centerX, 77, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText(" ", centerX, 97, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText("清空积分榜吗？", centerX, 120, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText(menuTexts[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(menuTexts[11], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Mission-complete overlay: counts the 30-frame timer down to the results screen
                // 202. It darkens only the band y 65..114 and the bottom strip, leaving the rest
                // of the buffer as it was.
                case 200:
                    flightOver = true;
                    stateTimer--;
                    if (stateTimer <= 0) {
                        screenState = 202;
                    }
                    g.setColor(0);
                    for (int ix = 0; ix < 176; ix++) {
                        for (int iy = 65; iy < 115; iy++) {
                            if ((ix + iy) % 2 == 0) {
                                g.drawLine(ix, iy, ix, iy);
                            }
                        }
                    }
                    drawText(uiLabels[11], centerX, 72, g, 0xFFFFFF, titleFont, Graphics.HCENTER | Graphics.TOP);
                    drawText(uiLabels[12], centerX, 94, g, 0xFFFFFF, titleFont, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0);
                    g.fillRect(0, 183, 176, 35);
                    drawText("继续", 1, 183, g, 0xFFFFFF, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Results: the medal frame at x rankProgress/2*24 is drawn on both sides, with the
                // rank title and the score breakdown. rankProgress 7 selects frame x 72 and title
                // index 3.
                case 202:
                    drawBriefingBackground(g);
                    drawText(uiLabels[22], centerX + 1, 24, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    g.drawRegion(medalSheet, GameState.rankProgress / 2 * 24, 0, 24, 24, 0, 10, 46, 0);
                    g.drawRegion(medalSheet, GameState.rankProgress / 2 * 24, 0, 24, 24, 0, 144, 46, 0);
                    // Rank shown is rankProgress/2, kept within rankNames by the cap of 26 in
                    // updateFrame.
                    drawText("官衔", centerX, 40, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText(rankNames[GameState.rankProgress / 2], centerX, 57, g, 0xFF0000, bodyFont, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0);
                    g.drawLine(8, 56 + bodyFontHeight, 176, 56 + bodyFontHeight);
                    drawText("目标数", 10, 77, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    // The target row shows the bonus only when destroyed targets met the required
                    // count, matching the bonus rule in updateFrame.
                    if (GameState.enemyCount >= GameState.lives) {
                        drawText((50 + GameState.flag * 50) + " 分.", rightColumnX - 1, 77, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        drawText("--", rightColumnX - 1, 77, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    }
                    drawText("受损度", 10, 93, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(("-" + GameState.damageTaken * 2) + " 分.", rightColumnX - 1, 93, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText("杀敌得分", 10, 109, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText((GameState.killCount * 3) + " 分.", rightColumnX - 1, 109, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText("任务得分", 10, 125, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText((GameState.flightScore) + " 分.", rightColumnX - 1, 125, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText("合计", 10, 141, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText((GameState.score) + " 分.", rightColumnX - 1, 141, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    g.setColor(0xF);
                    g.drawLine(8, 142 + bodyFontHeight, 176, 142 + bodyFontHeight);
                    drawText("游戏总分", 10, 165, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText((GameState.totalScore) + " 分.", rightColumnX - 1, 165, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText("继续", 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                case 201:
                    g.setColor(0);
                    for (int ix = 0; ix < 176; ix++) {
                        for (int iy = 65; iy < 115; iy++) {
                            if ((ix + iy) % 2 == 0) {
                                g.drawLine(ix, iy, ix, iy);
                            }
                        }
                    }
                    // With no lives left the game is over. flightOver/gameInProgress decide
                    // whether main-menu "continue" returns to a briefing.
                    if (remainingLives <= 0) {
                        drawText("游戏", centerX - titleFont.stringWidth("游戏") / 2, 71, g, 0xFFFFFF, titleFont, Graphics.TOP | Graphics.LEFT);
                        drawText("结束", centerX - titleFont.stringWidth("结束") / 2, 93, g, 0xFFFFFF, titleFont, Graphics.TOP | Graphics.LEFT);
                        flightOver = false;
                        gameInProgress = false;
                    } else {
                        drawText(uiLabels[11], centerX, 72, g, 0xFFFFFF, titleFont, Graphics.HCENTER | Graphics.TOP);
                        drawText(uiLabels[19], centerX, 94, g, 0xFFFFFF, titleFont, Graphics.HCENTER | Graphics.TOP);
                        flightOver = true;
                        gameInProgress = true;
                    }
                    // "Target not destroyed" appears only while lives remain and Flight.ammo is
                    // still positive. That is a failure where the plane survived but the objective
                    // was missed.
                    if ((remainingLives > 0) && (Flight.ammo > 0)) {
                        drawText("目标未摧毁", centerX - bodyFont.stringWidth("目标未摧毁") / 2, 115, g, 0xFFFFFF, bodyFont, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0);
                    g.fillRect(0, 183, 176, 35);
                    // The left key label is "retry" while lives remain and "continue" otherwise.
                    // keyPressed handles the left soft key on screen 201 itself rather than
                    // through handleSelect.
                    if (remainingLives > 0) {
                        drawText(uiLabels[20], 1, 183, g, 0xFFFFFF, bodyFont, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawText("继续", 1, 183, g, 0xFFFFFF, bodyFont, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                // Equipment: four options for the current plane type, each with a 12×12 icon from
                // upgradeImage at x upgradeIdx*12. The cursor wraps over 0..3.
                case 210:
                    if (cursor > 3) {
                        cursor = 0;
                    }
                    if (cursor < 0) {
                        cursor = 3;
                    }
                    drawBriefingBackground(g);
                    drawText(uiLabels[13], centerX + 1 - titleFont.stringWidth(uiLabels[13]) / 2, 25, g, 0, titleFont, Graphics.TOP | Graphics.LEFT);
                    drawText("挑选装备.", 6, 55, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("按5键选定.", 6, 75, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    for (int upgradeIdx = 0; upgradeIdx < 4; upgradeIdx++) {
                        g.drawRegion(upgradeImage, upgradeIdx * 12, 0, 12, 12, 0, 6, 102 + upgradeIdx * 20, 0);
                        if (upgradeIdx == cursor) {
                            drawText(weaponOptions[upgradeIdx + Flight.planeType * 4], 32, 99 + upgradeIdx * 20, g, 0xFF0000, bodyFont, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawText(weaponOptions[upgradeIdx + Flight.planeType * 4], 31, 98 + upgradeIdx * 20, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    drawText(uiLabels[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(uiLabels[15], 0, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Exit confirmation reached from the pause-menu handler. Confirming saves the
                // record and stops the loop.
                case 310:
                    drawBriefingBackground(g);
                    drawText("你确定", centerX - bodyFont.stringWidth("你确定") / 2, 76, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("要退出吗？", centerX - bodyFont.stringWidth("要退出吗？") / 2, 96, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(menuTexts[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(menuTexts[11], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Ending crawl: stateTimer starts at 120 and falls by one each frame, and serves
                // as the text's y offset, so the lines scroll up inside a y 60..208 clip. Color -1
                // draws white because setColor ignores the top byte.
                case 666:
                    stateTimer--;
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 220);
                    g.drawImage(starImage, 41, 25, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 60, 176, 148);
                    int y = stateTimer;
                    drawText("干得好！", centerX - bodyFont.stringWidth("干得好！") / 2, 100 + y, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("你是个真正的英雄，", centerX - bodyFont.stringWidth("你是个真正的英雄，") / 2, 100 + 32 + y, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("勇气和智慧并重，", centerX - bodyFont.stringWidth("勇气和智慧并重，") / 2, 100 + 32 + 16 + y, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("力量和正义的化身.", centerX - bodyFont.stringWidth("力量和正义的化身.") / 2, 100 + 32 + 32 + y, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("整个欧洲", centerX - bodyFont.stringWidth("整个欧洲") / 2, 100 + 32 + 32 + 16 + y, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("在为你欢呼！", centerX - bodyFont.stringWidth("在为你欢呼！") / 2, 216 + y, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 220);
                    // About 370 frames after the crawl starts, the timer passes -250. It then goes
                    // to name entry when the total makes the table, or otherwise back to the main
                    // menu with the campaign reset.
                    if (stateTimer < -250) {
                        if (qualifiesForHighScore()) {
                            screenState = 149;
                            break;
                        }
                        screenState = 0;
                        cursor = 0;
                        gameInProgress = false;
                        GameState.totalScore = 0;
                        GameState.rankProgress = 0;
                    }
                    break;
                // Name entry: shows the total and rank and the three letters, with the selected
                // one red. handleSelect case 149 writes the entry.
                case 149:
                    drawBriefingBackground(g);
                    drawText("新的纪录", centerX - titleFont.stringWidth("新的纪录") / 2, 25, g, 0, titleFont, Graphics.TOP | Graphics.LEFT);
                    drawText("输入你的姓名", centerX - bodyFont.stringWidth("输入你的姓名") / 2, 112, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("按上下键选择.", centerX - bodyFont.stringWidth("按上下键选择.") / 2, 160, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText("你的得分:" + GameState.totalScore + " 分.", centerX - bodyFont.stringWidth("你的得分:" + GameState.totalScore + " 分.") / 2, 64, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(rankNames[GameState.rankProgress / 2], centerX - bodyFont.stringWidth(rankNames[GameState.rankProgress / 2]) / 2, 84, g, 0xFF0000, titleFont, Graphics.TOP | Graphics.LEFT);
                    for (int nameIdx = 0; nameIdx < 3; nameIdx++) {
                        if (nameIdx == nameCursor) {
                            drawText(" " + codeChars[nameLetters[nameIdx]], 66 + nameIdx * 16, 132, g, 0xFF0000, titleFont, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawText(" " + codeChars[nameLetters[nameIdx]], 66 + nameIdx * 16, 132, g, 0, titleFont, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    drawText("好", 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Sound prompt: the left key (handleSelect) turns sound on and the right key
                // (goBack) turns it off. Both go to the splash with a 250-frame timer.
                case 165:
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 220);
                    drawText(uiLabels[17], centerX - bodyFont.stringWidth(uiLabels[17]) / 2, 80, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    drawText(menuTexts[10], rightColumnX, 183, g, -1, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(menuTexts[11], 0, 183, g, -1, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Splash: after the timer runs out it opens the main menu and drops the splash
                // image so it can be collected.
                case 166:
                    stateTimer--;
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 220);
                    g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xFFFFFF);
                    g.setColor(0);
                    g.setColor(0xA6050B);
                    if (stateTimer <= 0) {
                        screenState = 0;
                        cursor = 0;
                        splashImage = null;
                        System.gc();
                    }
                    break;
                // Blinks the prompt on eight of every ten frames.
                case 167:
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 220);
                    if (GameState.phase % 10 < 8) {
                        drawText("按任意键", centerX - bodyFont.stringWidth("按任意键") / 2, (183), g, 0xFF0000, bodyFont, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                // Exit confirmation for the main menu's last item. Confirming saves the record and
                // stops the loop.
                case 270:
                    drawBriefingBackground(g);
                    drawText("你确定", centerX, 79, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText("要退出吗？", centerX, 99, g, 0, bodyFont, Graphics.TOP | Graphics.HCENTER);
                    drawText(menuTexts[10], rightColumnX, 183, g, 0, bodyFont, Graphics.TOP | Graphics.RIGHT);
                    drawText(menuTexts[11], 1, 183, g, 0, bodyFont, Graphics.TOP | Graphics.LEFT);
                    break;
                // Pause overlay, entered from flight with cursor 6. The first paint takes cursor
                // to 5 and then to 0, so the next paint switches to the main menu. There, with
                // gameInProgress still set and flightOver false, item 0 resumes flight.
                case 299:
                    g.setColor(0);
                    for (int i = 0; i < 176; i++) {
                        for (int t = 65; t < 110; t++) {
                            if ((i + t) % 2 == 0) {
                                g.drawLine(i, t, i, t);
                            }
                        }
                    }
                    drawText("暂停", centerX + 1 - titleFont.stringWidth("暂停") / 2, 85, g, -1, titleFont, Graphics.TOP | Graphics.LEFT);
                    if (cursor > 0) {
                        cursor--;
                    } else {
                        screenState = 0;
                    }
                    cursor = 0;
                    break;
            }
        }
        if (!isDoubleBuffered()) {
            srcGraphics.drawImage(offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        painting = false;
    }

    /**
     * Adds the pending score into the total, then returns true at the first of the ten entries the
     * total beats. Example: a total of 1250 against 1500 then 1200 returns true at the second
     * entry. Because it adds score, it expects score to have been zeroed or counted only once. A
     * false result also ends the game state.
     */
    public boolean qualifiesForHighScore() {
        GameState.totalScore += GameState.score;
        for (int index = 0; index < 10; index++) {
            int existingScore = saveData[index * 6] * 100 + saveData[index * 6 + 1];
            if (GameState.totalScore > existingScore) {
                return true;
            }
        }
        gameInProgress = false;
        nameCursor = 0;
        return false;
    }

    /**
     * Back navigation: most screens return to the main menu, plane select goes back to the
     * briefing, equipment to plane select, clear-scores to settings and help to lastScreen. The
     * sound prompt picks "off". The cursor is always reset to 0.
     */
    public void goBack() {
        switch (screenState) {
            case 1:
            case 120:
            case 140:
            case 5:
                screenState = 0;
                cursor = 0;
                break;
            case 110:
                screenState = 0;
                cursor = 0;
                break;
            case 118:
                screenState = 0;
                cursor = 0;
                break;
            case 150:
                screenState = 0;
                cursor = 0;
                break;
            case 119:
                screenState = 118;
                cursor = 0;
                break;
            case 210:
                screenState = 119;
                cursor = 0;
                break;
            case 160:
                screenState = lastScreen;
                cursor = 0;
                break;
            case 165:
                screenState = 166;
                stateTimer = 250;
                GameState.soundOn = false;
                break;
            case 130:
                screenState = 120;
                cursor = 0;
                break;
            case 270:
                screenState = 0;
                cursor = 0;
        }
        cursor = 0;
    }

    /**
     * Confirm action for the current screen. The cursor is reset to 0 afterwards in every case, so
     * toggles in settings send the highlight back to the top item.
     */
    public void handleSelect() {
        System.out.println("*****************" + screenState);
        switch (screenState) {
            // With a mission in progress (gameInProgress), item 0 resumes play, or goes back to
            // the briefing if the last mission ended with flightOver set. Item 1 starts over, so
            // it drops the running campaign. Without a mission in progress, item 0 does nothing.
            case 0:
                if (gameInProgress) {
                    if (cursor != 0) {
                        if (cursor == 1) {
                            gameInProgress = false;
                            flightOver = false;
                        }
                        // Looks up the chosen item's target in the main menu row. Cursor 3 reads
                        // [7+3+1] = [11] = 120, the settings screen.
                        screenState = stateGraph[screenState][stateGraph[screenState][0] + cursor + 1];
                    } else if (flightOver) {
                        screenState = 118;
                    } else {
                        screenState = -1;
                    }
                } else if (cursor != 0) {
                    screenState = stateGraph[screenState][stateGraph[screenState][0] + cursor + 1];
                }
                cursor = 0;
                break;
            // Stops the game loop, so run destroys the MIDlet.
            case 101:
                running = false;
                break;
            case 110:
                missionIndex = cursor;
                cursor = 0;
                screenState = 118;
                break;
            // Lives are reset only when no game is in progress, so a retry after a failure keeps
            // the reduced count.
            case 118:
                screenState = 119;
                if (!gameInProgress) {
                    remainingLives = 3;
                }
                break;
            case 119:
                // The plane type chosen here decides startMission's pre-roll length and which four
                // weaponOptions are offered next.
                player.planeType = ((byte) cursor);
                screenState = 210;
                cursor = 0;
                break;
            case 210:
                player.equipment = cursor;
                screenState = 111;
                break;
            case 120:
                if (cursor == 0) {
                    GameState.soundOn = !GameState.soundOn;
                    break;
                }
                if (cursor == 1) {
                    if (GameState.flag == 0) {
                        GameState.flag = 1;
                        break;
                    }
                    GameState.flag = 0;
                } else {
                    screenState = 130;
                    cursor = 0;
                }
                break;
            case 165:
                screenState = 166;
                stateTimer = 250;
                GameState.soundOn = true;
                break;
            // Pause menu actions by cursor: 0 resumes flight, 1 and 4 open the exit confirmation
            // with different lastScreen values, 2 opens help and returns to 300, and 3 toggles
            // sound.
            case 300:
                switch (cursor) {
                    case 0:
                        screenState = -1;
                        break;
                    case 1:
                        lastScreen = 2;
                        screenState = 310;
                        cursor = 0;
                        break;
                    case 2:
                        cursor = 0;
                        lastScreen = 300;
                        screenState = 160;
                        break;
                    case 3:
                        GameState.soundOn = !GameState.soundOn;
                        break;
                    case 4:
                        lastScreen = 1;
                        screenState = 310;
                        cursor = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Inserts the total into the ten-entry table at the first entry it beats. Entries from
            // there down shift by one and the tenth is dropped. The score is stored as hundreds
            // and remainder, so 1234 becomes 12 and 34. The campaign then resets and the table is
            // shown. Storage is written only when saveRecord runs later.
            case 149:
                int rankIndex = -1;
                for (int i = 0; i < 10; i++) {
                    int s = saveData[i * 6] * 100 + saveData[i * 6 + 1];
                    if (GameState.totalScore > s) {
                        rankIndex = i;
                        break;
                    }
                }
                if (rankIndex >= 0) {
                    for (int i = 9; i > rankIndex; i--) {
                        saveData[i * 6] = saveData[(i - 1) * 6];
                        saveData[i * 6 + 1] = saveData[(i - 1) * 6 + 1];
                        saveData[i * 6 + 2] = saveData[(i - 1) * 6 + 2];
                        saveData[i * 6 + 3] = saveData[(i - 1) * 6 + 3];
                        saveData[i * 6 + 4] = saveData[(i - 1) * 6 + 4];
                        saveData[i * 6 + 5] = saveData[(i - 1) * 6 + 5];
                    }
                    saveData[rankIndex * 6] = ((byte) (GameState.totalScore / 100));
                    saveData[rankIndex * 6 + 1] = ((byte) (GameState.totalScore % 100));
                    saveData[rankIndex * 6 + 2] = ((byte) nameLetters[0]);
                    saveData[rankIndex * 6 + 3] = ((byte) nameLetters[1]);
                    saveData[rankIndex * 6 + 4] = ((byte) nameLetters[2]);
                    saveData[rankIndex * 6 + 5] = ((byte) (GameState.rankProgress / 2));
                }
                gameInProgress = false;
                GameState.totalScore = 0;
                GameState.rankProgress = 0;
                screenState = 150;
                break;
            case 310:
                saveRecord();
                running = false;
                break;
            case 270:
                saveRecord();
                running = false;
                break;
            // Zeroes all 100 bytes, which reset entries read as score 0 and name "AAA", then
            // writes them to storage at once.
            case 130:
                for (int idx = 0; idx < 100; idx++) {
                    saveData[idx] = 0;
                }
                saveRecord();
                screenState = 0;
                cursor = 0;
                break;
            case 200:
                screenState = 202;
                break;
            // After the eighth mission, the ending sequence starts with a 120-frame timer. The
            // results already folded the mission's score into the total.
            case 202:
                flightOver = true;
                // Advances to the next mission's briefing and zeroes score, which the results step
                // has already added to the total.
                missionIndex++;
                missionStarted = false;
                GameState.score = 0;
                if (missionIndex < missionCount) {
                    screenState = 118;
                    break;
                }
                screenState = 666;
                stateTimer = 120;
                break;
        }
        cursor = 0;
    }

    /**
     * Works in any screen state. Releasing left or right clears steering. Releasing down sets
     * climb to 2 and releasing up sets -2; keyPressed sets -1 for down and 1 for up.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -3:
            case -4:
            case 52:
            case 54:
                player.steer = 0;
                break;
            case -2:
            case 56:
                player.climb = 2;
                break;
            case -1:
            case 50:
                player.climb = -2;
                break;
        }
    }

    /**
     * Codes 48..57 are the digit keys '0'..'9' and the negative codes are device keys. Here -6
     * confirms, -7 goes back or pauses, -5 and '5' fire or confirm, and -1..-4 with
     * '2','8','4','6' are the directions.
     */
    public void keyPressed(int keyCode) {
        if (screenState == 0) {
            splashImage = null;
            System.gc();
        }
        switch (keyCode) {
            case -11:
                goBack();
                break;
            case -7:
                // The right soft key during flight opens the pause overlay (299) with cursor 6
                // instead of going back.
                if (screenState < 0) {
                    screenState = 299;
                    cursor = 6;
                    break;
                }
                goBack();
                break;
            case -6:
                // On the failure screen the left soft key retries from plane select while lives
                // remain. Otherwise it goes to name entry if the total qualifies, or back to the
                // main menu.
                if (screenState == 201) {
                    screenState = 0;
                    cursor = 0;
                    if (remainingLives > 0) {
                        screenState = 119;
                        cursor = 0;
                        break;
                    } else if (qualifiesForHighScore()) {
                        screenState = 149;
                        break;
                    }
                    screenState = 0;
                    cursor = 0;
                    gameInProgress = false;
                    GameState.rankProgress = 0;
                    break;
                }
                handleSelect();
                break;
            case -5:
            case 53:
                // In flight this calls player.refillBombs. On any other screen it acts as confirm.
                if (screenState < 0) {
                    player.refillBombs();
                    break;
                }
                handleSelect();
                break;
            case -4:
            case 54:
                if (screenState == 149) {
                    nameCursor++;
                    if (nameCursor > 2) {
                        nameCursor = 0;
                    }
                    break;
                }
                if (screenState < 0) {
                    player.steer = 1;
                }
                break;
            case -3:
            case 52:
                if (screenState == 149) {
                    nameCursor--;
                    if (nameCursor < 0) {
                        nameCursor = 2;
                    }
                    break;
                }
                if (screenState < 0) {
                    player.steer = -1;
                }
                break;
            case -2:
            case 56:
                if (screenState < 0) {
                    player.climb = -1;
                    break;
                } else if (screenState == 149) {
                    // On name entry, down steps the letter back and wraps 0 to 35 ('9'), while up
                    // steps forward and wraps 35 to 0 ('A').
                    nameLetters[nameCursor] -= 1;
                    if (nameLetters[nameCursor] < 0) {
                        nameLetters[nameCursor] = 35;
                    }
                    break;
                } else {
                    // Menus below state 100 wrap with their stateGraph item count: on the main
                    // menu, cursor 6 plus down gives 7, which wraps to 0. Higher states wrap or
                    // clamp in paint.
                    cursor++;
                    if ((screenState < 100) && (cursor >= stateGraph[screenState][0])) {
                        cursor = 0;
                    }
                    break;
                }
            case -1:
            case 50:
                // Lowers scrollOffset by 3 on screen 100 and floors it at 0.
                if (screenState == 100) {
                    scrollOffset -= 3;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                }
                if (screenState == 149) {
                    nameLetters[nameCursor] += 1;
                    if (nameLetters[nameCursor] > 35) {
                        nameLetters[nameCursor] = 0;
                    }
                    break;
                }
                if (screenState < 0) {
                    player.climb = 1;
                    break;
                }
                cursor--;
                if ((screenState < 100) && (cursor < 0)) {
                    cursor = stateGraph[screenState][0] - 1;
                }
                break;
            case 57:
                // Each of the digits 9, 7, 3 and 1 is appended to the cheat buffer and restarts
                // the 40-frame window.
                cheatKeys[cheatKeyCount] = 9;
                cheatKeyCount++;
                cheatTimer = 40;
                break;
            case 55:
                cheatKeys[cheatKeyCount] = 7;
                cheatKeyCount++;
                cheatTimer = 40;
                break;
            case 51:
                cheatKeys[cheatKeyCount] = 3;
                cheatKeyCount++;
                cheatTimer = 40;
                break;
            case 49:
                cheatKeys[cheatKeyCount] = 1;
                cheatKeyCount++;
                cheatTimer = 40;
                break;
            case 48:
                // Key '0' calls player.triggerSpecial in every screen state.
                player.triggerSpecial();
                break;
            default:
        }
        // 五键作弊码检测
        if (cheatKeyCount == 5) {
            // Three five-digit sequences: 3-9-7-1-3 toggles invulnerable, 1-7-9-3-1 jumps to the
            // mission-complete overlay with a 30-frame timer, and 1-3-1-3-1 toggles unlimited
            // supplies. Clearing cheatTimer makes the next updateFrame empty the buffer, whether
            // or not a sequence matched.
            if ((cheatKeys[0] == 3) && (cheatKeys[1] == 9) && (cheatKeys[2] == 7) && (cheatKeys[3] == 1) && (cheatKeys[4] == 3)) {
                GameState.invulnerable = !GameState.invulnerable;
            }
            if ((cheatKeys[0] == 1) && (cheatKeys[1] == 7) && (cheatKeys[2] == 9) && (cheatKeys[3] == 3) && (cheatKeys[4] == 1)) {
                stateTimer = 30;
                screenState = 200;
            }
            if ((cheatKeys[0] == 1) && (cheatKeys[1] == 3) && (cheatKeys[2] == 1) && (cheatKeys[3] == 3) && (cheatKeys[4] == 1)) {
                GameState.unlimitedSupplies = !GameState.unlimitedSupplies;
            }
            cheatTimer = 0;
        }
    }

    /**
     * When the canvas is hidden during flight, it drops to the main menu. gameInProgress stays
     * set, so item 0 can resume the flight.
     */
    public void hideNotify() {
        if (screenState < 0) {
            screenState = 0;
        }
    }

    public void showNotify() {
    }
}
