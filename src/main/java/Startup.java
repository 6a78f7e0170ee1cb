import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Startup extends MIDlet
{
  public void startApp() throws MIDletStateChangeException
  {
    Display display = Display.getDisplay(this);
    GameCanvas tmp = new GameCanvas();
    // The canvas gets a reference to this MIDlet before it is shown, so it is set before
    // setCurrent.
    tmp.midlet = this;
    display.setCurrent(tmp);
  
  }
  
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
  }
  
  public void pauseApp()
  {
  }
}
