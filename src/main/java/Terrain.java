/*
 * Keeps a 192×240 offscreen tile buffer that wraps like a ring in both directions, and copies a
 * 176×220 window of it to the screen. The constructor resets the static scroll state. scroll
 * updates the horizontal offset, the elapsed vertical distance and the direction of movement.
 * updateView or paint then redraws the newly exposed row or column from randomly picked tiles and
 * recomputes skyOffset and shift, which paint uses to split the copy into up to four pieces.
 * drawTerrain fills the whole buffer, and tilesA or tilesB, selected by mode, must be assigned
 * before any drawing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Terrain
{
    public Random rng = new Random(System.currentTimeMillis());

    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public static int worldWidth = 64;
    public static int worldHeight = 64;
    public static int tilesetCount = 4;
    public static int levelHeight = 30;
    public static int tileColumn = 0;
    public static int score = 0;
    public static int mode;
    public static int direction = 0;
    public static int tileX = 0;
    public static int prevTileX = 0;
    public static int viewY = 120;
    public static int columnOffset = 0;
    public static int prevViewY = 120;
    public static boolean scrolling = false;
    public static int pendingScroll = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int elapsed = 0;
    /**
     * 12 × 15 tiles of 16 pixels, giving 192 × 240, which is 16 and 20 pixels more than the window
     * paint copies.
     */
    public static Image buffer = Image.createImage(Terrain.tileWidth * 12, Terrain.tileHeight * 15);
    public static Graphics bufferGraphics = Terrain.buffer.getGraphics();
    public static int skyOffset;
    public static int shift;
    public static Image tilesA;
    public static Image tilesB;

    /**
     * gr is not used. All scroll state is static, so building a new instance resets the state that
     * every instance shares.
     */
    public Terrain(Graphics gr, int theme)
    {
        Terrain.direction = 0;
        Terrain.tileX = 0;
        Terrain.prevTileX = 0;
        Terrain.viewY = 120;
        Terrain.columnOffset = 0;
        Terrain.prevViewY = 120;
        Terrain.scrolling = false;
        Terrain.pendingScroll = 0;
        Terrain.offsetX = 0;
        Terrain.offsetY = 0;
        Terrain.elapsed = 0;
        Terrain.mode = theme;
    }

    private int pickTile(int x, int y)
    {
        // The roll runs 0..999 and y is never read, so a tile depends only on x, mode and chance.
        int roll = Math.abs(this.rng.nextInt()) % 1000;

        if (Terrain.mode == 1)
        {
            // In mode 1, x up to 16 gives tile 0 and x up to 32 gives tile 1; beyond that it gives
            // tile 2 at 950 in 1000 odds, otherwise tile 3.
            if (x <= 16)
            {
                return 0;
            }
            else
            {
                return x <= 32 ? 1 : (roll < 950 ? 2 : 3);
            }
        }
        else
        {
            // In other modes, rolls below 800 give tile 0, rolls below 950 give tile 1, and the
            // rest give tile 2.
            return roll < 800 ? 0 : (roll < 950 ? 1 : 2);
        }
    }

    public void drawTerrain()
    {
        for (int column = 0; column < 12; ++column)
        {
            for (int row = 0; row < 15; ++row)
            {
                // Row 0 is drawn at the bottom of the buffer, at y = (14 − row) × 16.
                int tile = pickTile(column * 16, (levelHeight << 6) - row * 16);

                if (Terrain.mode == 0)
                {
                    Terrain.bufferGraphics.drawRegion(Terrain.tilesA, tile % 100 * 16, 0, 16, 16, 0, column * 16, (14 - row) * 16, 0);
                }
                else
                {
                    Terrain.bufferGraphics.drawRegion(Terrain.tilesB, tile % 100 * 16, 0, 16, 16, 0, column * 16, (14 - row) * 16, 0);
                }
            }
        }
    }

    public void scroll(int x, int dy, int moveType)
    {
        // direction keeps its old value when the move is zero.
        if (moveType == 1)
        {
            if (x - Terrain.offsetX > 0)
            {
                Terrain.direction = 1;
            }

            if (x - Terrain.offsetX < 0)
            {
                Terrain.direction = -1;
            }
        }

        if (moveType == 0)
        {
            if (x > 0)
            {
                Terrain.direction = 1;
            }

            if (x < 0)
            {
                Terrain.direction = -1;
            }
        }

        Terrain.prevTileX = Terrain.tileX;
        Terrain.prevViewY = Terrain.viewY;
        // Taken from elapsed before this move adds dy.
        Terrain.columnOffset = (Terrain.elapsed >> 4) % 15;

        // 0: relative move, 1: absolute horizontal position
        if (moveType == 0)
        {
            Terrain.offsetX += x;
            Terrain.elapsed += dy;
        }

        if (moveType == 1)
        {
            Terrain.offsetX = x;
        }

        // Computed before the 1..79 clamp below, so it reflects the unclamped offset.
        Terrain.tileX = Terrain.offsetX >> 4;
        // viewY is 120 minus elapsed / 16: elapsed 160 gives 110.
        Terrain.viewY = (levelHeight << 2) - (Terrain.elapsed >> 4);

        if (Terrain.offsetX < 1)
        {
            Terrain.offsetX = 1;
        }

        if (Terrain.offsetX > 79)
        {
            Terrain.offsetX = 79;
        }
    }

    public void drawRowAt(int rowY)
    {
        // Aligns to a tile boundary: offsetX 37 gives 32, and the tiles then go to buffer columns
        // (2 + i) mod 12.
        int startX = Terrain.offsetX - Terrain.offsetX % 16;

        for (int i = 0; i < 12; ++i)
        {
            int tile = pickTile(startX + (i << 4), (Terrain.viewY << 4) - 220);

            if (Terrain.mode == 0)
            {
                Terrain.bufferGraphics.drawRegion(Terrain.tilesA, tile << 4, 0, 16, 16, 0, ((startX >> 4) + i) % 12 << 4, rowY, 0);
            }
            else
            {
                Terrain.bufferGraphics.drawRegion(Terrain.tilesB, tile << 4, 0, 16, 16, 0, ((startX >> 4) + i) % 12 << 4, rowY, 0);
            }
        }
    }

    public void drawColumnAt(int columnX)
    {
        int columnTop = 0;
        // When direction is 0, the tile stays 0 and this column is used.
        int column = (Terrain.prevTileX - 1) % 12;

        for (int row = 0; row < 15; ++row)
        {
            int tile = 0;

            if (Terrain.direction < 0)
            {
                // Moving left fills buffer column (prevTileX − 1) mod 12 with the tile just left
                // of prevTileX. The y argument parses as (viewY − row) << 4.
                tile = pickTile((Terrain.prevTileX << 4) - 16, Terrain.viewY - row << 4);
                column = (Terrain.prevTileX - 1) % 12;
            }

            if (Terrain.direction > 0)
            {
                // Moving right uses x 300, which is past 32, so mode 1 yields tile 2 or 3; the
                // column is prevTileX mod 12.
                tile = pickTile(300, Terrain.viewY - row << 4);
                column = (Terrain.prevTileX + 12) % 12;
            }

            if (Terrain.mode == 0)
            {
                Terrain.bufferGraphics.drawRegion(Terrain.tilesA, tile << 4, 0, 16, 16, 0, column << 4, row << 4, 0);
            }
            else
            {
                Terrain.bufferGraphics.drawRegion(Terrain.tilesB, tile << 4, 0, 16, 16, 0, column << 4, row << 4, 0);
            }
        }
    }

    public void updateView()
    {
        // A row is redrawn only when viewY changed in the last scroll. It goes at the previous
        // skyOffset rounded down to 16, because skyOffset is recomputed below.
        if (Terrain.viewY - Terrain.prevViewY != 0 && Terrain.elapsed != 0)
        {
            this.drawRowAt(Terrain.skyOffset - Terrain.skyOffset % 16);
        }

        // Horizontal start of the window within the 192-pixel-wide buffer.
        Terrain.shift = Terrain.offsetX % 192;

        if (Terrain.tileX - Terrain.prevTileX != 0 && Terrain.offsetX != 0)
        {
            this.drawColumnAt(Terrain.shift - Terrain.shift % 16);
        }

        // Runs from 239 at elapsed 0 down to 0 and then wraps: elapsed 30 gives 209.
        Terrain.skyOffset = 239 - Terrain.elapsed % 240;
    }

    /**
     * Repeats updateView's redraw and offset updates, then copies the window to gr.
     */
    public void paint(Graphics gr)
    {
        if (Terrain.viewY - Terrain.prevViewY != 0 && Terrain.elapsed != 0)
        {
            this.drawRowAt(Terrain.skyOffset - Terrain.skyOffset % 16);
        }

        Terrain.shift = Terrain.offsetX % 192;

        if (Terrain.tileX - Terrain.prevTileX != 0 && Terrain.offsetX != 0)
        {
            this.drawColumnAt(Terrain.shift - Terrain.shift % 16);
        }

        Terrain.skyOffset = 239 - Terrain.elapsed % 240;

        // the buffer wraps in both directions, so draw it in up to four pieces
        if (Terrain.skyOffset - 219 >= 0)
        {
            // When skyOffset is at least 219, the 220 rows from skyOffset − 219 end within 240, so
            // one vertical span is enough. A shift below 17 keeps shift + 176 within 192.
            if (Terrain.shift < 17)
            {
                gr.drawRegion(Terrain.buffer, Terrain.shift, Terrain.skyOffset - 219, 176, 220, 0, 0, 0, 0);
            }
            else
            {
                // Wraps horizontally: 192 − shift columns from shift, then shift − 16 columns from
                // 0, totalling 176. For example, shift 50 gives 142 and 34.
                gr.drawRegion(Terrain.buffer, Terrain.shift, Terrain.skyOffset - 219, 192 - Terrain.shift, 220, 0, 0, 0, 0);
                gr.drawRegion(Terrain.buffer, 0, Terrain.skyOffset - 219, Terrain.shift - 16, 220, 0, 192 - Terrain.shift, 0, 0);
            }
        }
        else if (Terrain.shift < 17)
        {
            // The two heights, 219-skyOffset and skyOffset+1, add up to 220. The top piece starts
            // at skyOffset-219 wrapped into the buffer, skyOffset+21.
            gr.drawRegion(Terrain.buffer, Terrain.shift, Terrain.skyOffset + 21, 176, 220 - Terrain.skyOffset - 1, 0, 0, 0, 0);
            gr.drawRegion(Terrain.buffer, Terrain.shift, 0, 176, Terrain.skyOffset + 1, 0, 0, 220 - Terrain.skyOffset - 1, 0);
        }
        else
        {
            // Wraps both ways: the same horizontal split is applied to the top and to the bottom
            // vertical piece.
            gr.drawRegion(Terrain.buffer, Terrain.shift, Terrain.skyOffset + 21, 192 - Terrain.shift, 220 - Terrain.skyOffset - 1, 0, 0, 0, 0);
            gr.drawRegion(Terrain.buffer, 0, Terrain.skyOffset + 21, Terrain.shift - 16, 220 - Terrain.skyOffset - 1, 0, 192 - Terrain.shift, 0, 0);
            gr.drawRegion(Terrain.buffer, Terrain.shift, 0, 192 - Terrain.shift, Terrain.skyOffset + 1, 0, 0, 220 - Terrain.skyOffset - 1, 0);
            gr.drawRegion(Terrain.buffer, 0, 0, Terrain.shift - 16, Terrain.skyOffset + 1, 0, 192 - Terrain.shift, 220 - Terrain.skyOffset - 1, 0);
        }
    }
}
