import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Two players on the same clip. Any that fails to load stays null.
 */
public class SoundPlayer
{
    public static Player explosionA;
    public static Player explosionB;

    public SoundPlayer()
    {
        try
        {
            explosionA = this.createPlayer("/explo.wav", "audio/x-wav");
        }
        catch (Exception e)
        {
            System.err.println("nu poate1" + e.getMessage());
        }

        try
        {
            explosionB = this.createPlayer("/explo.wav", "audio/x-wav");
        }
        catch (Exception e)
        {
            System.err.println("nu poate2" + e.getMessage());
        }
    }

    /**
     * Stops both and restarts A. This class never starts B, and a B that failed to load is
     * skipped. Any other exception, a null A included, is swallowed, so a missing clip is silent.
     */
    public void playExplosion()
    {
        try
        {
            if (explosionB != null)
            {
                explosionB.stop();
            }
            explosionA.stop();
            explosionA.start();
        }
        catch (Exception e)
        {
        }
    }

    private Player createPlayer(String path, String contentType)
    {
        Player player = null;

        try
        {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(path), contentType);
            // Prefetching acquires resources up front so start() has less delay.
            player.prefetch();
        }
        catch (IOException e)
        {
        }
        catch (MediaException e)
        {
        }

        // Null when loading threw IOException or MediaException.
        return player;
    }
}
