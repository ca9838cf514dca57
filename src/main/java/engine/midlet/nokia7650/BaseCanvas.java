/*
 * Provides a full-screen game canvas that keeps key state in public boolean flags, runs a frame
 * loop that calls the subclass's update and then repaints, and caches loaded PNG sprites and named
 * text buffers in fixed-size parallel arrays. A subclass supplies the abstract hooks. The
 * constructor calls initialize; startGame makes the canvas current, calls loadResources and starts
 * the loop; hideNotify and showNotify forward to pauseGame and resumeGame; stopThread calls
 * releaseResources. Setting state to -2 through showError makes paint draw a full error screen in
 * place of render.
 */
package engine.midlet.nokia7650;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends FullCanvas implements Runnable
{
    /**
     * Anchor used for every drawString on this canvas, so the coordinates given are the text's
     * top-left corner.
     */
    private int textAnchor;
    /**
     * Sprite cache: spriteNames[n] and sprites[n] form one entry, and only the first spriteCount
     * slots are filled. spriteCapacity sizes both arrays once, in the constructor.
     */
    private int spriteCapacity;
    private int spriteCount;
    private String[] spriteNames;
    private SpriteImage[] sprites;
    /**
     * File cache built the same way: fileNames[n] pairs with fileBuffers[n] for the first
     * fileCount slots.
     */
    private int fileCapacity;
    private int fileCount;
    private String[] fileNames;
    private StringBuffer[] fileBuffers;
    /**
     * When true, paint draws outlineText over whatever else is on screen, in both the normal state
     * and the error state.
     */
    protected boolean errorVisible;
    protected String outlineText;
    protected long timeout;
    private Start midlet;
    private Thread gameThread;
    /**
     * The value -2 makes paint show the error screen; other values are left to the subclass.
     */
    public int state;
    private String errorMessage;
    public boolean running;
    public boolean anyKeyDown;
    public boolean leftSoftKey;
    public boolean rightSoftKey;
    public boolean specialKey;
    public boolean key0;
    public boolean key1;
    public boolean key2;
    public boolean key3;
    public boolean key4;
    public boolean key5;
    public boolean key6;
    public boolean key7;
    public boolean key8;
    public boolean key9;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean firePressed;
    /**
     * Set together with firePressed on a FIRE press, but keyReleased never clears it, so it stays
     * true until game code resets it and a short tap is still seen by the next update.
     */
    public boolean fireTriggered;
    public boolean keyHash;
    public boolean starKey;
    public boolean keyCode9;
    public boolean key10;
    public boolean key11;
    public boolean key12;
    /**
     * State for nextRandom.
     */
    private int randomSeed;
    private Display display;
    public boolean soundEnabled;
    /**
     * The single Sound the canvas currently owns; SoundEffect.play stops it before starting
     * another.
     */
    protected Sound currentSound;
    
    protected BaseCanvas() {
        this.textAnchor = Graphics.TOP | Graphics.LEFT;
        this.spriteCapacity = 400;
        this.spriteCount = 0;
        this.fileCapacity = 200;
        this.fileCount = 0;
        this.outlineText = " ";
        this.timeout = 1000000L;
        this.state = 0;
        this.errorMessage = "";
        this.key0 = false;
        this.key1 = false;
        this.key2 = false;
        this.key3 = false;
        this.key4 = false;
        this.key5 = false;
        this.key6 = false;
        this.key7 = false;
        this.key8 = false;
        this.key9 = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.upPressed = false;
        this.downPressed = false;
        this.firePressed = false;
        this.keyHash = false;
        this.starKey = false;
        this.keyCode9 = false;
        this.key10 = false;
        this.key11 = false;
        this.key12 = false;
        this.anyKeyDown = false;
        this.randomSeed = 12345;
        this.soundEnabled = true;
        this.currentSound = null;
        // Seeding from the clock gives a different random sequence on each run; the cast keeps
        // only the low 32 bits of the milliseconds.
        this.randomSeed = (int)System.currentTimeMillis();
        // Capacities are fixed here: 400 sprites and 200 files, with no growth later.
        this.spriteNames = new String[this.spriteCapacity];
        this.sprites = new SpriteImage[this.spriteCapacity];
        this.fileNames = new String[this.fileCapacity];
        this.fileBuffers = new StringBuffer[this.fileCapacity];
        DeviceControl.setLights(0, 100);
        // initialize is called from this constructor, so in a subclass it runs before that
        // subclass's own field initializers and constructor body.
        this.initialize();
    }
    
    protected void setMidlet(final Start midlet) {
        this.midlet = midlet;
    }
    
    /**
     * Called from Start.startApp. Only the first call creates the thread, so a later call shows
     * the canvas and calls loadResources again without starting a second loop.
     */
    protected void startGame(final Display display) {
        (this.display = display).setCurrent(this);
        this.loadResources();
        if (this.gameThread == null) {
            (this.gameThread = new Thread(this)).start();
        }
    }
    
    protected void hideNotify() {
        this.pauseGame();
    }
    
    protected void showNotify() {
        this.resumeGame();
    }
    
    protected void stopThread() {
        this.gameThread = null;
        this.releaseResources();
    }
    
    /**
     * Records a press in two independent ways: by the game action the device maps the key to (a
     * direction or fire) and by the raw key code (digits, star, pound and the negative codes). One
     * key can therefore set flags in both switches.
     */
    protected void keyPressed(final int keyCode) {
        int aCode = 0;
        try {
            // getGameAction can throw for a code with no mapping. aCode then stays 0, which
            // matches no case, so only the raw-code switch applies.
            aCode = this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        this.anyKeyDown = true;
        switch (aCode) {
            case UP: {
                this.upPressed = true;
                break;
            }
            case LEFT: {
                this.leftPressed = true;
                break;
            }
            case RIGHT: {
                this.rightPressed = true;
                break;
            }
            case DOWN: {
                this.downPressed = true;
                break;
            }
            case FIRE: {
                this.firePressed = true;
                this.fireTriggered = true;
                break;
            }
        }
        switch (keyCode) {
            case -11: {
                this.specialKey = true;
            }
            case -6: {
                this.leftSoftKey = true;
                break;
            }
            case -7: {
                this.rightSoftKey = true;
                break;
            }
            case 9: {
                this.keyCode9 = true;
                break;
            }
            case 10: {
                this.key10 = true;
                break;
            }
            case 11: {
                this.key11 = true;
                break;
            }
            case 12: {
                this.key12 = true;
                break;
            }
            case KEY_STAR: {
                this.starKey = true;
                break;
            }
            case KEY_POUND: {
                this.keyHash = true;
                break;
            }
            case KEY_NUM0: {
                this.key0 = true;
                break;
            }
            case KEY_NUM1: {
                this.key1 = true;
                break;
            }
            case KEY_NUM2: {
                this.key2 = true;
                break;
            }
            case KEY_NUM3: {
                this.key3 = true;
                break;
            }
            case KEY_NUM4: {
                this.key4 = true;
                break;
            }
            case KEY_NUM5: {
                this.key5 = true;
                break;
            }
            case KEY_NUM6: {
                this.key6 = true;
                break;
            }
            case KEY_NUM7: {
                this.key7 = true;
                break;
            }
            case KEY_NUM8: {
                this.key8 = true;
                break;
            }
            case KEY_NUM9: {
                this.key9 = true;
                break;
            }
        }
    }
    
    /**
     * Mirror of keyPressed that clears the same flags, except fireTriggered, which is left for
     * game code to reset.
     */
    protected void keyReleased(final int keyCode) {
        int aCode = 0;
        try {
            aCode = this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        // A single flag rather than a count: with two keys held, releasing one already reports
        // that no key is down.
        this.anyKeyDown = false;
        switch (aCode) {
            case UP: {
                this.upPressed = false;
                break;
            }
            case LEFT: {
                this.leftPressed = false;
                break;
            }
            case RIGHT: {
                this.rightPressed = false;
                break;
            }
            case DOWN: {
                this.downPressed = false;
                break;
            }
            case FIRE: {
                this.firePressed = false;
                break;
            }
        }
        switch (keyCode) {
            case -11: {
                this.specialKey = false;
            }
            case -6: {
                this.leftSoftKey = false;
                break;
            }
            case -7: {
                this.rightSoftKey = false;
                break;
            }
            case 9: {
                this.keyCode9 = false;
                break;
            }
            case 10: {
                this.key10 = false;
                break;
            }
            case 11: {
                this.key11 = false;
                break;
            }
            case 12: {
                this.key12 = false;
                break;
            }
            case KEY_STAR: {
                this.starKey = false;
                break;
            }
            case KEY_POUND: {
                this.keyHash = false;
                break;
            }
            case KEY_NUM0: {
                this.key0 = false;
                break;
            }
            case KEY_NUM1: {
                this.key1 = false;
                break;
            }
            case KEY_NUM2: {
                this.key2 = false;
                break;
            }
            case KEY_NUM3: {
                this.key3 = false;
                break;
            }
            case KEY_NUM4: {
                this.key4 = false;
                break;
            }
            case KEY_NUM5: {
                this.key5 = false;
                break;
            }
            case KEY_NUM6: {
                this.key6 = false;
                break;
            }
            case KEY_NUM7: {
                this.key7 = false;
                break;
            }
            case KEY_NUM8: {
                this.key8 = false;
                break;
            }
            case KEY_NUM9: {
                this.key9 = false;
                break;
            }
        }
    }
    
    /**
     * Runs one frame. After a 10 ms pause, update advances the game only while running is true and
     * repaint queues a paint. callSerially then schedules this same run on the display's event
     * thread after pending repaints are served, so frames chain one after another. The thread from
     * startGame performs only the first pass.
     */
    public void run() {
        try {
            Thread.sleep(10L);
        }
        catch (InterruptedException ex) {}
        if (this.running) {
            this.update();
        }
        this.repaint();
        this.display.callSerially(this);
    }
    
    /**
     * Draws while holding a lock on g. In the error state it fills a 176 by 208 area dark red,
     * prints the heading and errorMessage, optionally adds the outline text, and returns without
     * calling render. Otherwise render receives a GraphicsPainter over the same 176 by 208 area
     * while running is true.
     */
    protected void paint(final Graphics g) {
        synchronized (g) {
            if (this.state == -2) {
                g.setColor(40, 0, 0);
                g.fillRect(0, 0, 176, 208);
                g.setColor(255, 255, 255);
                g.drawString("!! ERROR !!", 32, 25, this.textAnchor);
                g.drawString(this.errorMessage, 5, 75, this.textAnchor);
                if (this.errorVisible) {
                    // Outline effect: outlineText is drawn in black at x 0 and x 2 on rows 20 to
                    // 22, then in white at (1, 21). This leaves a dark border that keeps the text
                    // readable on any background.
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0, 0, 0);
                    g.drawString(this.outlineText, 0, 20, this.textAnchor);
                    g.drawString(this.outlineText, 2, 20, this.textAnchor);
                    g.drawString(this.outlineText, 0, 21, this.textAnchor);
                    g.drawString(this.outlineText, 2, 21, this.textAnchor);
                    g.drawString(this.outlineText, 0, 22, this.textAnchor);
                    g.drawString(this.outlineText, 2, 22, this.textAnchor);
                    g.setColor(255, 255, 255);
                    g.drawString(this.outlineText, 1, 21, this.textAnchor);
                }
                return;
            }
            if (this.running) {
                this.render(new GraphicsPainter(g, 176, 208));
            }
            if (this.errorVisible) {
                // The same outline overlay as on the error screen, drawn after render so it sits
                // on top of the game frame.
                g.setClip(0, 0, 176, 208);
                g.setColor(0, 0, 0);
                g.drawString(this.outlineText, 0, 20, this.textAnchor);
                g.drawString(this.outlineText, 2, 20, this.textAnchor);
                g.drawString(this.outlineText, 0, 21, this.textAnchor);
                g.drawString(this.outlineText, 2, 21, this.textAnchor);
                g.drawString(this.outlineText, 0, 22, this.textAnchor);
                g.drawString(this.outlineText, 2, 22, this.textAnchor);
                g.setColor(255, 255, 255);
                g.drawString(this.outlineText, 1, 21, this.textAnchor);
            }
        }
    }
    
    /**
     * Switches the canvas to the error state, so the next paint shows s; for example, loadSprite
     * passes "load: " followed by the missing name.
     */
    public void showError(final String s) {
        this.running = false;
        this.errorMessage = s;
        this.state = -2;
        this.running = true;
    }
    
    /**
     * Linear search in which compareTo == 0 means an exact match. Returns the earliest matching
     * buffer, or null when none matches.
     */
    protected StringBuffer findFile(final String filename) {
        for (int n = 0; n < this.fileCount; ++n) {
            if (this.fileNames[n] != null && this.fileNames[n].compareTo(filename) == 0) {
                System.out.println("FILE Exist on list");
                return this.fileBuffers[n];
            }
        }
        return null;
    }
    
    /**
     * Appends at index fileCount without checking for an existing name. Adding the same name twice
     * keeps both entries, and findFile returns the earlier one.
     */
    protected void addFile(final StringBuffer buffer, final String filename) {
        int n;
        for (n = 0; n < this.fileCount; ++n) {}
        this.fileNames[n] = filename;
        this.fileBuffers[n] = buffer;
        ++this.fileCount;
    }
    
    /**
     * Exact-name linear search over the filled sprite slots; returns null when no slot matches.
     */
    private SpriteImage findSprite(final String imageName) {
        for (int n = 0; n < this.spriteCount; ++n) {
            if (this.spriteNames[n] != null && this.spriteNames[n].compareTo(imageName) == 0) {
                return this.sprites[n];
            }
        }
        return null;
    }
    
    /**
     * Appends at index spriteCount; loadSprite calls it only after findSprite missed, so names
     * stay unique.
     */
    private void addSprite(final SpriteImage sprite, final String key) {
        int n;
        for (n = 0; n < this.spriteCount; ++n) {}
        this.spriteNames[n] = key;
        this.sprites[n] = sprite;
        ++this.spriteCount;
    }
    
    /**
     * Returns the cached sprite for name when there is one. Otherwise it loads "/" + name + ".png"
     * from the application resources (for example "bird" becomes "/bird.png"), wraps it without a
     * Graphics, caches it and returns it.
     */
    public SpriteImage loadSprite(final String name) {
        Image image = null;
        SpriteImage sprite = null;
        sprite = this.findSprite(name);
        if (sprite != null) {
            return sprite;
        }
        try {
            image = Image.createImage("/" + name + ".png");
        }
        catch (IOException e) {
            // A missing or unreadable file raises the error screen and returns null. Nothing is
            // cached, so a later call tries the file again.
            this.showError("load: " + name);
            return null;
        }
        sprite = new SpriteImage(image, null);
        this.addSprite(sprite, name);
        return sprite;
    }
    
    /**
     * Each call steps the seed (multiply by 12345, add 1103515245, with int overflow wrapping) and
     * keeps the low 15 bits, so the seed is always 0 to 32767 and the result is 0 to maxRandom - 1
     * for a positive maxRandom. For example, a masked seed of 32767 with maxRandom 100 gives 67. A
     * maxRandom of 0 returns 0 without touching the seed, which avoids dividing by zero.
     */
    public int nextRandom(final int maxRandom) {
        if (maxRandom == 0) {
            return 0;
        }
        this.randomSeed *= 12345;
        this.randomSeed += 1103515245;
        this.randomSeed &= 0x7FFF;
        return this.randomSeed % maxRandom;
    }
    
    /**
     * setMidlet must have been called first, as the Start constructor does.
     */
    public void exitMidlet() {
        this.midlet.notifyDestroyed();
    }
    
    public abstract void initialize();
    
    /**
     * Called by startGame each time it runs, before the frame loop starts.
     */
    public abstract void loadResources();
    
    /**
     * Called from stopThread.
     */
    public abstract void releaseResources();
    
    /**
     * Called once per frame from run, only while running is true.
     */
    public abstract void update();
    
    /**
     * Called from paint with a painter over the fixed 176 by 208 area, only while running is true
     * and the canvas is not in the error state.
     */
    public abstract void render(final GraphicsPainter g);
    
    /**
     * Called from showNotify when the canvas becomes visible.
     */
    public abstract void resumeGame();
    
    /**
     * Called from hideNotify when the canvas is hidden.
     */
    public abstract void pauseGame();
}
