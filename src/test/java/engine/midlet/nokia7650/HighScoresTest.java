/*
 * Builds a HighScores table on the store the game uses and draws it into an off-screen image.
 * Enters five scores in mixed order and checks that the rows come out sorted, each lower row
 * shifted down. Then checks that a score equal to the lowest does not qualify and that the letters
 * wrap both ways.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HighScoresTest
{
    /**
     * Draws into a 176 by 208 off-screen image; what it draws is not checked.
     */
    private GraphicsPainter painter;

    /** Enters a score under the last name with its first letter one further. */
    private void enter(final HighScores table, final int score) {
        table.score = score;
        assertTrue(table.qualifies());
        // This test reads initials only after a call to drawInitials, both before and after the
        // letter changes.
        table.drawInitials(this.painter, 20, 100, 6, 22);
        table.nextChar();
        table.drawInitials(this.painter, 20, 100, 6, 22);
        table.submit();
    }

    @Test
    public void entriesGoInByScoreAndShiftTheLowerRowsDownInTheStore() throws Exception {
        Phone.toMenu();
        this.painter = new GraphicsPainter(Image.createImage(176, 208).getGraphics(), 176, 208);
        final HighScores table = new HighScores(5, "KurkaWodnaS60_1en");
        table.drawTable(this.painter, 35, 22);
        enter(table, 300);
        enter(table, 200);
        enter(table, 500);
        enter(table, 400);
        enter(table, 250);
        // Names were entered B, C, D, E and F with 300, 200, 500, 400 and 250; 500 pushed 300 and
        // 200 down a row, and 400 and 250 did the same below their places.
        assertEquals("500 DAAAAA", BestResultsTest.row(1));
        assertEquals("400 EAAAAA", BestResultsTest.row(2));
        assertEquals("300 BAAAAA", BestResultsTest.row(3));
        assertEquals("250 FAAAAA", BestResultsTest.row(4));
        assertEquals("200 CAAAAA", BestResultsTest.row(5));
        table.score = 200;
        // 200 ties the lowest row, so it does not qualify.
        assertFalse(table.qualifies());

        // letters wrap round both ways
        for (int i = 0; i < 6; ++i) {
            table.prevChar();
        }
        table.drawInitials(this.painter, 20, 100, 6, 22);
        // Six steps back from F pass A and land on a space, so the space comes right before A; two
        // steps forward give B again.
        assertEquals(" AAAAA", table.initials);
        table.nextChar();
        table.nextChar();
        table.drawInitials(this.painter, 20, 100, 6, 22);
        assertEquals("BAAAAA", table.initials);
    }
}
