/*
 * Shows a block of text in a clipped rectangle that the player can scroll, with optional inline
 * colour changes. The constructor reads the layout and the lines from a text resource. scrollUp
 * and scrollDown move scrollY within limits and mark the view dirty. paint draws each line at
 * scrollY plus its index times lineHeight, first handing it to drawMarkup, which handles the
 * colour codes, and drawing the line whole in the last colour only when drawMarkup finds none.
 */
package engine.midlet.nokia7650;

public class TextScroller
{
    /**
     * The current text colour, shared across lines: a plain line is drawn in the colour left by
     * the last markup, which is black until then.
     */
    private int red;
    private int green;
    private int blue;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * The y position of the first line. It equals top at the start and decreases as the text
     * scrolls up.
     */
    private int scrollY;
    private String[] lines;
    private int lineCount;
    private int lineHeight;
    private int charWidth;
    /**
     * The read position inside the line being parsed, shared by drawMarkup and parseNumber.
     */
    private int parsePos;
    private boolean dirty;
    private int scrollStep;
    private BaseCanvas owner;
    
    /**
     * Reads "<filename>.txt": six header lines giving left, top, width, height, lineHeight and
     * scrollStep, then one line that is skipped, then one text line per line up to a line matching
     * ":end". A first pass counts the lines; the reader is then rewound to firstLine to fill an
     * array of that size.
     */
    public TextScroller(final BaseCanvas owner, final String filename) {
        this.charWidth = 6;
        this.owner = owner;
        final String fname = filename + ".txt";
        final TokenReader reader = new TokenReader(this.owner, fname, 1);
        reader.skipWhitespace();
        this.left = reader.readInt();
        reader.skipToNextLine();
        reader.skipWhitespace();
        this.top = reader.readInt();
        reader.skipToNextLine();
        reader.skipWhitespace();
        this.width = reader.readInt();
        reader.skipToNextLine();
        reader.skipWhitespace();
        this.height = reader.readInt();
        reader.skipToNextLine();
        reader.skipWhitespace();
        this.lineHeight = reader.readInt();
        reader.skipToNextLine();
        reader.skipWhitespace();
        this.scrollStep = reader.readInt();
        reader.skipToNextLine();
        reader.skipWhitespace();
        reader.skipToNextLine();
        final int firstLine = reader.getPosition();
        this.lineCount = 0;
        while (!reader.matches(":end")) {
            reader.readToken();
            reader.skipToNextLine();
            ++this.lineCount;
        }
        reader.setPosition(firstLine);
        this.lines = new String[this.lineCount];
        for (int n = 0; n < this.lineCount; ++n) {
            this.lines[n] = reader.readToken();
            reader.skipToNextLine();
        }
        this.scrollY = this.top;
        this.dirty = true;
    }
    
    /**
     * Moves the text down by scrollStep but never past its starting position, so scrollY stays at
     * most top.
     */
    public void scrollDown() {
        this.scrollY += this.scrollStep;
        if (this.scrollY > this.top) {
            this.scrollY = this.top;
        }
        this.dirty = true;
    }
    
    /**
     * Moves the text up, stopping once the last line's bottom meets the bottom edge of the box.
     * For example, top 20, height 100, lineHeight 10 and 15 lines give a lowest scrollY of 20 -
     * 150 + 100 = -30.
     */
    public void scrollUp() {
        this.scrollY -= this.scrollStep;
        if (this.scrollY < this.top - this.lineHeight * this.lineCount + this.height) {
            this.scrollY = this.top - this.lineHeight * this.lineCount + this.height;
        }
        this.dirty = true;
    }
    
    /**
     * Reads digits from parsePos up to the next ',' or '>', parses them and moves parsePos past
     * the separator. After "C<" in "C<255,0,0>Hi", three calls return 255, 0 and 0 and leave
     * parsePos on 'H'. Returns 0 when no separator appears before the last character.
     */
    private int parseNumber(final String s) {
        final int startPos = this.parsePos;
        while (this.parsePos < s.length() - 1) {
            final String character = s.substring(this.parsePos, this.parsePos + 1);
            if (character.regionMatches(false, 0, ",", 0, 1) || character.regionMatches(false, 0, ">", 0, 1)) {
                final String token = s.substring(startPos, this.parsePos);
                ++this.parsePos;
                return Integer.parseInt(token);
            }
            ++this.parsePos;
        }
        return 0;
    }
    
    // Draws a line containing "C<r,g,b>" colour markup; returns whether any markup was found.
    private boolean drawMarkup(String s, int x, final int y, final GraphicsPainter g) {
        boolean markupFound = false;
        this.parsePos = 0;
        String s2;
        int startPos = 0;
        int substrWidth = 0;
        // Scans for "C<" markers while at least four characters remain. Text before the first
        // marker is drawn in the previous colour. Each marker sets red, green and blue, and the
        // text up to the next marker or the end of the line is drawn in that colour. x advances by
        // the character count times charWidth (6), a fixed-width estimate.
        while (this.parsePos < s.length() - 3) {
            if (s.substring(this.parsePos, this.parsePos + 2).regionMatches(false, 0, "C<", 0, 2)) {
                // Only the run before the first marker goes through this branch; later runs are
                // drawn in the markupFound block below.
                if (startPos == 0 && this.parsePos > 0) {
                    s2 = s.substring(startPos, this.parsePos);
                    substrWidth = s2.length() * this.charWidth;
                    if (this.scrollY >= this.top) {
                        g.setColor(0);
                        g.drawText(s2, x + 1, y + 1);
                        g.setColorRgb(this.red, this.green, this.blue);
                        g.drawText(s2, x, y);
                    }
                    x += substrWidth;
                }
                this.parsePos += 2;
                this.red = this.parseNumber(s);
                this.green = this.parseNumber(s);
                this.blue = this.parseNumber(s);
                g.setColorRgb(this.red, this.green, this.blue);
                markupFound = true;
            }
            if (markupFound) {
                // Finds the end of this run. When the scan reaches the last character, the extra
                // step makes the substring include that character.
                for (startPos = this.parsePos; this.parsePos < s.length() - 1 && !s.substring(this.parsePos, this.parsePos + 2).regionMatches(false, 0, "C<", 0, 2); ++this.parsePos) {}
                if (this.parsePos == s.length() - 1) {
                    ++this.parsePos;
                }
                s2 = s.substring(startPos, this.parsePos);
                substrWidth = s2.length() * this.charWidth;
                if (this.scrollY < this.top + this.height) {
                    g.setColor(0);
                    g.drawText(s2, x + 1, y + 1);
                    g.setColorRgb(this.red, this.green, this.blue);
                    g.drawText(s2, x, y);
                }
                x += substrWidth;
                // Steps back so that the increment at the end of the loop lands on the next "C<"
                // instead of past it.
                --this.parsePos;
            }
            ++this.parsePos;
        }
        return markupFound;
    }
    
    /**
     * Clips to the text box and walks every line from scrollY in steps of lineHeight. A line
     * without markup is drawn only when y lies from top - lineHeight up to top + height, which
     * keeps the partly visible top line. Each such line is drawn in black one pixel down and
     * right, then in the current colour. Nothing is drawn while dirty is false.
     */
    public void paint(final GraphicsPainter g) {
        g.setClip(this.left, this.top, this.width, this.height);
        int lineNumber = 0;
        int y = this.scrollY;
        final int endLine = this.scrollY + this.lineHeight * this.lineCount;
        if (this.dirty) {
            while (y < endLine) {
                if (!this.drawMarkup(this.lines[lineNumber], this.left, y, g)) {
                    if (y >= this.top - this.lineHeight && y < this.top + this.height) {
                        g.setColor(0);
                        g.drawText(this.lines[lineNumber], this.left + 1, y + 1);
                        g.setColorRgb(this.red, this.green, this.blue);
                        g.drawText(this.lines[lineNumber], this.left, y);
                    }
                }
                ++lineNumber;
                y += this.lineHeight;
            }
        }
    }
}
