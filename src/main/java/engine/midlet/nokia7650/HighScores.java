/*
 * Keeps a fixed-length high-score table in a record store and provides an on-screen editor for
 * entering initials. The table lives in static arrays shared by every instance. openStore loads it
 * lazily from records 1 to slotCount, each holding a 16-bit score followed by a UTF name, and
 * seeds a new store with zero scores named EMPTY. A caller sets score and checks qualifies. The
 * player then picks letters with prevChar, nextChar, moveLeft and moveRight while drawInitials
 * renders and commits them. Finally submit inserts the entry and persists the shifted rows.
 */
package engine.midlet.nokia7650;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScores
{
    private String playerName;
    public int score;
    /**
     * Shared by all instances. Each constructor call overwrites slotCount, storeName and the
     * in-memory tables, so the most recently built instance decides the table that every instance
     * uses.
     */
    static byte slotCount;
    private static int[] scores;
    private static String[] names;
    private static RecordStore recordStore;
    private static boolean loaded;
    public String initials;
    private int initialsLength;
    private boolean modified;
    private static String storeName;
    /**
     * The characters the player cycles through: 37 in all, ending in a space. charIndex indexes
     * this string, and cursor is the position of the initial being edited.
     */
    private String alphabet;
    private int charIndex;
    private int cursor;
    
    /**
     * slots is stored as a byte, so it keeps its value only up to 127.
     */
    public HighScores(final int slots, final String table) {
        this.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ";
        this.playerName = "";
        HighScores.slotCount = (byte)slots;
        HighScores.storeName = table;
        HighScores.scores = new int[HighScores.slotCount];
        HighScores.names = new String[HighScores.slotCount];
        this.initials = "";
        this.charIndex = 0;
        this.cursor = 0;
        this.score = 0;
        this.initialsLength = 6;
    }
    
    /**
     * Steps backward through alphabet, wrapping from the first character to the last (index 36).
     */
    public void prevChar() {
        if (--this.charIndex < 0) {
            this.charIndex = this.alphabet.length() - 1;
        }
    }
    
    public void nextChar() {
        if (++this.charIndex > this.alphabet.length() - 1) {
            this.charIndex = 0;
        }
    }
    
    /**
     * Moves the cursor one initial left, stopping at 0, then sets charIndex to the alphabet
     * position of the character already under the cursor, so the picker resumes from that letter.
     * initials must already hold a character at the cursor; drawInitials provides it.
     */
    public void moveLeft() {
        if (--this.cursor < 0) {
            this.cursor = 0;
        }
        this.charIndex = 0;
        while (this.charIndex < this.alphabet.length() && this.initials.charAt(this.cursor) - this.alphabet.charAt(this.charIndex) != 0) {
            ++this.charIndex;
        }
    }
    
    /**
     * Moves the cursor one initial right, stopping at initialsLength - 1, then resyncs charIndex
     * the same way moveLeft does.
     */
    public void moveRight() {
        if (++this.cursor > this.initialsLength - 1) {
            this.cursor = this.initialsLength - 1;
        }
        this.charIndex = 0;
        while (this.charIndex < this.alphabet.length() && this.initials.charAt(this.cursor) - this.alphabet.charAt(this.charIndex) != 0) {
            ++this.charIndex;
        }
    }
    
    /**
     * modified stays true unless addScore completes an insertion, which resets it.
     */
    public void submit() {
        this.modified = true;
        this.addScore(this.initials);
    }
    
    /**
     * True only when score is strictly higher than at least one row. With a lowest row of 10, a
     * score of 10 fails and 11 passes.
     */
    public boolean qualifies() {
        for (int n = 0; n < HighScores.slotCount; ++n) {
            if (this.score > HighScores.scores[n]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * On first use, fills initials with numInitials copies of 'A'. Each call draws the stored
     * initials, draws the alphabet character at charIndex in the cursor column with a box around
     * it, and writes that character into initials at the cursor. Whatever the picker shows is
     * therefore what submit stores. numInitials also sets initialsLength, the limit moveRight
     * uses.
     */
    public void drawInitials(final GraphicsPainter g, final int xStart, final int y, final int numInitials, final int charWidth) {
        final char[] chars = new char[numInitials];
        this.initialsLength = numInitials;
        if (this.initials.length() < 1) {
            for (int c = 0; c < numInitials; ++c) {
                chars[c] = 'A';
            }
            this.initials = String.valueOf(chars);
        }
        for (int c = 0; c < numInitials; ++c) {
            this.drawText(xStart + c * charWidth, y, this.initials.substring(c, c + 1), g);
            chars[c] = this.initials.charAt(c);
        }
        final int x = xStart + this.cursor * charWidth;
        g.setColorRgb(255, 255, 255);
        this.drawText(x, y, this.alphabet.substring(this.charIndex, this.charIndex + 1), g);
        g.setClip(x - 5, y - 3, charWidth, 19);
        g.drawRect(x - 5, y - 3, charWidth - 6, 18);
        chars[this.cursor] = this.alphabet.charAt(this.charIndex);
        this.initials = String.valueOf(chars);
    }
    
    /**
     * Draws a black copy one pixel down and right, then the white text on top, giving a drop
     * shadow.
     */
    private void drawText(final int x, final int y, final String s, final GraphicsPainter g) {
        g.setColor(0);
        g.drawText(s, x + 1, y + 1);
        g.setColor(0xFFFFFF);
        g.drawText(s, x, y);
    }
    
    /**
     * If the table was never loaded, opening and closing the store fills the static arrays. Row r,
     * counting from 0, is drawn at y + (r + 1) * rowHeight; rowHeight 15 with five slots puts rows
     * at y + 15 through y + 75, with the rank at x 10, the name at 30 and the score at 124.
     */
    public void drawTable(final GraphicsPainter g, final int y, final int rowHeight) {
        if (!HighScores.loaded) {
            openStore();
            closeStore();
        }
        int row = 0;
        final int tableHeight = HighScores.slotCount * rowHeight;
        for (int offset = rowHeight; offset <= tableHeight; offset += rowHeight) {
            this.drawText(10, y + offset, Integer.toString(row + 1) + ".", g);
            this.drawText(30, y + offset, HighScores.names[row], g);
            this.drawText(124, y + offset, "   " + HighScores.scores[row], g);
            ++row;
        }
    }
    
    /**
     * Finds the first row the score beats, moves that row and every row below it down one place
     * (dropping the last), and writes the new entry into the freed row. Each changed row is also
     * rewritten to record index + 1. For example, scores 50, 40, 30, 20, 10 with a score of 35
     * give n = 2 and the table 50, 40, 35, 30, 20. If no row is beaten, nothing changes and score
     * is kept.
     */
    private void addScore(final String name) {
        System.out.println("add " + this.score + " with user: " + name);
        this.playerName = name;
        try {
            if (HighScores.recordStore == null) {
                openStore();
            }
            for (int n = 0; n < HighScores.slotCount; ++n) {
                if (this.score > HighScores.scores[n]) {
                    // shift lower entries down one slot to make room
                    for (int c = HighScores.slotCount - 1; c > n; --c) {
                        // Copying from the bottom up, c from slotCount - 1 down to n + 1, moves
                        // each entry before its source slot is overwritten.
                        HighScores.scores[c] = HighScores.scores[c - 1];
                        HighScores.names[c] = HighScores.names[c - 1];
                        byte[] data;
                        try {
                            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            final DataOutputStream dos = new DataOutputStream(bos);
                            // Scores are written as 16-bit shorts, so only values from -32768 to
                            // 32767 survive a round trip through the store.
                            dos.writeShort(HighScores.scores[c]);
                            dos.writeUTF(HighScores.names[c]);
                            data = bos.toByteArray();
                            dos.close();
                        }
                        catch (IOException e) {
                            // Encoding failures are turned into RecordStoreException, so the
                            // single outer catch ends the whole insertion.
                            throw new RecordStoreException();
                        }
                        HighScores.recordStore.setRecord(c + 1, data, 0, data.length);
                    }
                    byte[] data;
                    try {
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final DataOutputStream dos2 = new DataOutputStream(baos);
                        dos2.writeShort(this.score);
                        dos2.writeUTF(name);
                        data = baos.toByteArray();
                        dos2.close();
                    }
                    catch (IOException e2) {
                        throw new RecordStoreException();
                    }
                    HighScores.recordStore.setRecord(n + 1, data, 0, data.length);
                    HighScores.scores[n] = (short)this.score;
                    HighScores.names[n] = name;
                    this.score = 0;
                    this.cursor = 0;
                    this.modified = false;
                    break;
                }
            }
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * Opens the named store, creating it if needed, and leaves it open in recordStore. The tables
     * are read only on the first successful open; later calls just reopen. An empty store is
     * seeded by resetStore; otherwise record n + 1 fills row n. A row whose record is null or
     * fails to decode keeps its previous value.
     */
    private static void openStore() {
        try {
            HighScores.recordStore = RecordStore.openRecordStore(HighScores.storeName, true);
            if (HighScores.loaded) {
                return;
            }
            if (HighScores.recordStore.getNumRecords() != 0) {
                for (int n = 0; n < HighScores.slotCount; ++n) {
                    final byte[] data = HighScores.recordStore.getRecord(n + 1);
                    if (data != null) {
                        try {
                            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                            final DataInputStream dis = new DataInputStream(bis);
                            HighScores.scores[n] = dis.readShort();
                            HighScores.names[n] = dis.readUTF();
                            dis.close();
                        }
                        catch (IOException ex) {}
                    }
                }
            }
            else {
                resetStore();
            }
            // Set after either branch so that later opens skip the read.
            HighScores.loaded = true;
        }
        catch (RecordStoreException ex2) {}
    }
    
    private static void closeStore() {
        if (HighScores.recordStore != null) {
            try {
                HighScores.recordStore.closeRecordStore();
            }
            catch (RecordStoreException ex) {}
            HighScores.recordStore = null;
        }
    }
    
    /**
     * Adds slotCount identical records holding score 0 and the name EMPTY. In a new store the
     * first record id is 1, which matches the n + 1 ids used by openStore and addScore. On failure
     * the store is closed.
     */
    private static void resetStore() {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        try {
            byte[] data;
            try {
                dos.writeShort(0);
                dos.writeUTF("EMPTY");
                data = bos.toByteArray();
                dos.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            for (int n = 0; n < HighScores.slotCount; ++n) {
                HighScores.recordStore.addRecord(data, 0, data.length);
                HighScores.scores[n] = 0;
                HighScores.names[n] = "EMPTY";
            }
        }
        catch (RecordStoreException ex) {
            closeStore();
        }
    }
}
