/*
 * Paints the scroll text into an off-screen 176 by 208 image and checks which colours appear in
 * bands of rows: a marked-up line sets the colour, and a plain line after it keeps that colour
 * until the next marked-up line changes it.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextScrollerTest
{
    /**
     * Scans 20 rows from top, reading only the leftmost 170 pixels of each, and masks off alpha so
     * the match is on plain 0xRRGGBB; it stops at the first exact hit.
     */
    private static boolean hasColour(final Image image, final int top, final int colour) {
        final int[] row = new int[170];
        for (int y = top; y < top + 20; ++y) {
            image.getRGB(row, 0, 170, 0, y, 170, 1);
            for (int x = 0; x < row.length; ++x) {
                if ((row[x] & 0xFFFFFF) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void markupColoursItsLineAndPlainLinesKeepTheLastColour() {
        Phone.toMenu();
        final TextScroller scroller = new TextScroller(Phone.screen, "scroll");
        final Image image = Image.createImage(176, 208);
        scroller.paint(new GraphicsPainter(image.getGraphics(), 176, 208));
        assertTrue(hasColour(image, 10, 0xFF0000));
        assertTrue(hasColour(image, 30, 0xFF0000));
        assertFalse(hasColour(image, 30, 0x0000FF));
        assertTrue(hasColour(image, 50, 0x0000FF));
        assertFalse(hasColour(image, 50, 0xFF0000));
    }
}
