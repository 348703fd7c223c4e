import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet class
 */
public class GameMidlet extends MIDlet implements CommandListener {

    public  Display         display;
    public  GameCanvas      canvas;
    public  ScoreStore      state;

    public GameMidlet(){
        display = Display.getDisplay(this);
        canvas  = new GameCanvas(this);
        try {
            // Preference loading may throw; the failure is swallowed so the canvas still starts,
            // and state then stays null for every later reader.
            state = ScoreStore.getInstance(this);
        
        } catch (Exception e) {
             System.out.println("state...111" + state);
           
        }
    }

    /**
     * Shows the game canvas
     */
    public void startApp() {
        display.setCurrent(canvas);
    }

    public void commandAction(Command c, Displayable d) {
       
    }

    public void pauseApp() {
        // Appends a marker to the canvas message each time the platform pauses the MIDlet.
        canvas.message += " pa ";
    }

    public void destroyApp(boolean b) {
        try{
            // The music is released only while sound is on; any exception is ignored so
            // notifyDestroyed is always reached.
            if(canvas.soundOn)
                canvas.music.stop();
        } catch(Exception e){ }
        notifyDestroyed();
    }
   
}
