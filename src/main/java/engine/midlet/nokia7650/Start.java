/*
 * Serves as the MIDlet entry point: the constructor gets the Display, builds the game canvas and
 * links it back so it can exit. startApp passes the Display to startGame, and destroyApp calls
 * stopThread.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet
{
    ChickenShootScreen controller;
    Display display;
    
    public Start() {
        this.display = Display.getDisplay(this);
        this.controller = new ChickenShootScreen();
        this.controller.setMidlet(this);
    }
    
    public void startApp() {
        this.controller.startGame(this.display);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean unconditional) {
        this.controller.stopThread();
    }
}
