/*
 * Starts the game as a MIDlet by showing a new GameCanvas holding a reference back to it; pause
 * and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Startup extends MIDlet
{
  public void startApp() throws MIDletStateChangeException
  {
    Display display = Display.getDisplay(this);
    GameCanvas canvas = new GameCanvas();
    canvas.midlet = this;
    display.setCurrent(canvas);
  
  }
  
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
  }
  
  public void pauseApp()
  {
  }
}
