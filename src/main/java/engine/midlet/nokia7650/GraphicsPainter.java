package engine.midlet.nokia7650;

import javax.microedition.lcdui.Graphics;

/**
 * Provides a slightly abstracted interface to a graphics object
 * for drawing simple shapes. Also keeps track of the size of the area drawn on.
 */
public class GraphicsPainter {
    // wrapped graphics context
    public Graphics graphics;

    private int width, height;   // size of the area drawn on

    // currently active clipping region (offset logic)
    private int clipX, clipY, clipMaxX, clipMaxY;

    protected GraphicsPainter(Graphics g, int width, int height) {
        this.graphics = g;
        this.width = width; this.height = height;
    }


    /**
     * Sets the clipping region of this context. A negative x or y is moved
     * to zero and the width or height is shrunk by the same amount.
     *
     * @param x The left side of the rectangle to be clipped against
     *  in the current coordinate system
     * @param y The top side of the rectangle to be clipped against
     *  in the current coordinate system
     * @param width The width of the rectangle to be clipped against
     *  in the current coordinate system
     * @param height The height of the rectangle to be clipped against
     *  in the current coordinate system
     */
    public void setClip(int x, int y, int width, int height) {
        // Clamping keeps the far edge fixed: y=-5, height=20 becomes y=0, height=15, so the bottom
        // stays at 15. x and width follow the same rule.
        if (y<0) { height+=y; y=0; }
        if (x<0) { width+=x; x=0; }
        graphics.setClip(x,y,width,height);
        // These bounds are taken after clamping, so they match what the graphics context was
        // given. The max values are exclusive edges: x=10, width=30 gives clipMaxX=40.
        clipX = x; clipY = y; clipMaxX = x+width; clipMaxY = y+height;
    }

    /**
    * Draws a string with its top left corner at the given position.
    *
    * @param txt the string to draw
    * @param x the x position of the top left corner
    * @param y the y position of the top left corner
    */
    public void drawText(String txt, int x, int y) {
        // The TOP|LEFT anchor makes (x, y) the top-left corner of the text box rather than its
        // baseline.
        graphics.drawString(txt,x,y,Graphics.TOP|Graphics.LEFT);
    }

    /**
     *  Draws the outline of the specified rectangle using the current color
     *  and stroke style. The resulting rectangle will cover an area (width+1)
     *  pixels wide by (height+1) pixels tall. If either width or height is less
     *  than zero, nothing is drawn.
     * @param x the x position to draw at
     * @param y the y position to draw at
     * @param w the width of the rect to draw
     * @param h the height of the rect to draw
     */
    public void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x,y,w,h);
    }

    /**
     *  Fills the specified rectangle area with the current color.
     * @param x the x position to draw at
     * @param y the y position to draw at
     * @param w the width of the rect to draw
     * @param h the height of the rect to draw
     */
    public void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x,y,w,h);
    }

    /**
     *  Fills the specified rounded corner rectangle with the current color.
     * @param x the x position to draw at
     * @param y the y position to draw at
     * @param w the width of the rect to draw
     * @param h the height of the rect to draw
     */
    public void fillRoundRect(int x, int y, int w, int h,
                              int arcW, int arcH) {
        graphics.fillRoundRect(x,y,w,h,arcW,arcH);
    }

    /**
     * Sets the current color to the specified RGB values.
     * @param color 24-bit RGB value with 8 bits each for red, green, blue
     */
    public void setColor(int color) {
        graphics.setColor(color);
    }

    /**
     * Sets the current color to the specified RGB values.
     * @param r the red component of the color being set in range
     *  of 0-255
     * @param g the green component of the color being set in range
     *  of 0-255
     * @param b the blue component of the color being set in range
     *  of 0-255
     */
    public void setColorRgb(int r, int g, int b) {
        // Each component must be 0-255; the MIDP Graphics call rejects other values with
        // IllegalArgumentException.
        graphics.setColor(r,g,b);
    }

    public void drawImage(SpriteImage image, int x, int y) {
        // image.image is read without a check, so a null SpriteImage throws NullPointerException.
        // TOP|LEFT puts the image's top-left corner at (x, y).
        graphics.drawImage(image.image, x, y, Graphics.TOP|Graphics.LEFT);
    }




}
