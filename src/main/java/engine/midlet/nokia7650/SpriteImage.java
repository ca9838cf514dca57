/*
 * Pairs a loaded image with a GraphicsPainter sized to the image's width and height, built from
 * the Graphics the caller passes, which is null when loadSprite creates it.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage
{
    protected Image image;
    private GraphicsPainter drawBuffer;
    
    protected SpriteImage(final Image image, final Graphics g) {
        this.image = null;
        this.drawBuffer = null;
        this.image = image;
        this.drawBuffer = new GraphicsPainter(g, this.image.getWidth(), this.image.getHeight());
    }
}
