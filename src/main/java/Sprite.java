/*
 * Draws frames taken from a horizontal strip image, each frame frameWidth × frameHeight and
 * centred on the given point. load reads the image and the settings. drawFrame draws a chosen
 * frame, drawByKind draws a fixed frame for each kind, and animate advances an internal counter on
 * each call to cycle through frames. load has to run before any draw, because image starts null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    private Image image;
    public int frameWidth;
    public int frameHeight;
    /**
     * Chooses the load behaviour and drawByKind's frame; only type 3 sets frameCount.
     */
    public int kind;
    public int frameCount;
    /**
     * Number of animate calls that each frame stays on screen.
     */
    private int framesPerStep;
    private int frameCounter;
    public byte loop;

    public void load(String path, int width, int height, int type, int step, int loopFlag)
    {
        this.frameWidth = width;
        this.frameHeight = height;
        this.kind = type;
        this.framesPerStep = step;
        this.loop = (byte)loopFlag;
        this.frameCounter = 0;

        // Any load failure is swallowed and leaves image as it was.
        try
        {
            switch (this.kind)
            {
                case 1:
                    this.image = Image.createImage(path);
                    break;

                case 2:
                    this.image = Image.createImage(path);
                    break;

                case 3:
                    this.image = Image.createImage(path);
                    // Number of frames in the strip: a 20-pixel image with width 5 gives 4, and a
                    // nonzero loop flag takes one away.
                    this.frameCount = this.image.getWidth() / this.frameWidth;

                    if (this.loop != 0)
                    {
                        --this.frameCount;
                    }

                // Case 3 falls through to here; kinds above 3 load no image.
                default:
                    break;

                case 0:
                    this.image = Image.createImage(path);
                    break;
            }
        }
        catch (Exception e)
        {
        }
    }

    public void drawFrame(Graphics gr, int x, int y, int frame)
    {
        // Frame n starts at x = n × frameWidth; subtracting half the size centres it on (x, y).
        gr.drawRegion(this.image, frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), 0);
    }

    public void drawByKind(Graphics gr, int x, int y)
    {
        switch (this.kind)
        {
            case 0:
                gr.drawRegion(this.image, 16 * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), 0);
                break;

            case 1:
                gr.drawRegion(this.image, 10 * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), 0);
                break;

            case 2:
                gr.drawRegion(this.image, this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), 0);
                break;

            case 3:
                // With a nonzero loop flag, frameCount is the index of the last frame.
                gr.drawRegion(this.image, this.frameCount * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), 0);
        }
    }

    public void animate(Graphics gr, int x, int y)
    {
        ++this.frameCounter;

        // The counter runs from 0 to frameCount × framesPerStep − 1: 4 frames at step 5 repeat
        // every 20 calls. With frameCount 0 it resets on every call, so frame 0 is always shown.
        if (this.frameCounter >= this.frameCount * this.framesPerStep)
        {
            this.frameCounter = 0;
        }

        gr.drawRegion(this.image, this.frameCounter / this.framesPerStep * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), 0);
    }
}
