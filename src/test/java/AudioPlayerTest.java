/*
 * Checks the bitmap-font renderer's line breaking and its three scroll modes by drawing into an
 * offscreen 128 x 160 graphics. Line counts are read from the public lineCount, and the first and
 * last visible line indices from private fields by reflection. One renderer instance serves the
 * whole test, so scroll requests and reset made between draws take effect on the next draw. The
 * draw helper builds a fresh 60 px viewport each time, so only the renderer keeps state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** AudioPlayer is the bitmap-font text renderer: wrapping, forced breaks, paging and scrolling. */
public class AudioPlayerTest {

    static {
        // Starts the emulated MIDlet before the fields below are built, so the MIDP Image and
        // Graphics calls they make have a running emulator behind them.
        Phone.boot();
    }

    private final AudioPlayer text = new AudioPlayer();
    private final Graphics graphics = Image.createImage(128, 160).getGraphics();

    /**
     * step becomes the viewport's scrollMode. The tests below show what each mode does: 0 moves
     * one line per request, 1 pages with one line of overlap, 2 shows every line. The returned
     * pair is {firstLine, lastLine}.
     */
    private int[] draw(String words, int step) throws Exception {
        Viewport viewport = new Viewport();
        viewport.height = 60;
        viewport.scrollMode = step;
        text.draw(words, 0, 0, 0, 1, viewport, graphics);
        // lastLine is one past the last shown line: ten lines all shown give {0, 10}, and the
        // first three give {0, 3}.
        return new int[] {field("firstLine"), field("lastLine")};
    }

    /**
     * Throws NoSuchFieldException if the private field is renamed, so a rename fails the test
     * rather than passing silently.
     */
    private int field(String name) throws Exception {
        Field field = AudioPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(text);
    }

    /**
     * The timeout makes the test fail instead of hang if a wrap loop stops advancing.
     */
    @Test(timeout = 10000)
    public void wrapsAtTheViewportWidthAndBreaksAtTilde() throws Exception {
        draw("AAAA AAAA", 0);
        assertEquals(1, text.lineCount);
        draw("AAAA AAAA AAAA", 0);
        assertEquals(2, text.lineCount);
        // With no space to break at, twelve 13 px A's (156 px) are wider than 128 px, so the word
        // is cut and runs onto a second line.
        draw("AAAAAAAAAAAA", 0);
        assertEquals(2, text.lineCount);
        // Nine A's fit (117 px) and the space after them crosses: the line ends at that space.
        draw("A AAAAAAAAA B", 0);
        assertEquals(3, text.lineCount);
        // Each tilde forces a break, giving three lines.
        draw("AA~BB~CC", 0);
        assertEquals(3, text.lineCount);
        // A tilde at the very end adds no empty line after it.
        draw("AA~", 0);
        assertEquals(1, text.lineCount);
    }

    @Test
    public void stepZeroScrollsALineAtATimeWithinTheText() throws Exception {
        // A 60 px viewport holds three 18 px lines of font 0.
        String ten = "A~B~C~D~E~F~G~H~I~J";
        assertArrayEquals(new int[] {0, 3}, draw(ten, 0));
        text.requestScrollUp();
        assertArrayEquals(new int[] {0, 3}, draw(ten, 0));
        text.requestScrollDown();
        assertArrayEquals(new int[] {1, 4}, draw(ten, 0));
        // Eight more downs would put the first line at 9, but it stops at 7, where the view's end
        // reaches the text's end at 10.
        for (int i = 0; i < 8; i++) {
            text.requestScrollDown();
            draw(ten, 0);
        }
        assertArrayEquals(new int[] {7, 10}, draw(ten, 0));
        // reset puts the view back at the top.
        text.reset();
        assertArrayEquals(new int[] {0, 3}, draw(ten, 0));
    }

    @Test
    public void stepOnePagesWithOneLineOverlapAndStepTwoShowsAll() throws Exception {
        String ten = "A~B~C~D~E~F~G~H~I~J";
        assertArrayEquals(new int[] {0, 3}, draw(ten, 1));
        text.requestScrollDown();
        // A page step moves by three visible lines minus one overlap, so the first line goes from
        // 0 to 2.
        assertArrayEquals(new int[] {2, 5}, draw(ten, 1));
        for (int i = 0; i < 3; i++) {
            text.requestScrollDown();
            draw(ten, 1);
        }
        // Three more pages would reach 8; the last page instead starts at 6, and its end is the
        // text's end at 10.
        assertArrayEquals(new int[] {6, 10}, draw(ten, 1));
        text.requestScrollUp();
        // Paging up from 6 goes back two lines, to 4.
        assertArrayEquals(new int[] {4, 7}, draw(ten, 1));
        for (int i = 0; i < 2; i++) {
            text.requestScrollUp();
            draw(ten, 1);
        }
        assertArrayEquals(new int[] {0, 3}, draw(ten, 1));
        // Mode 2 shows all ten lines at once.
        assertArrayEquals(new int[] {0, 10}, draw(ten, 2));
    }

    /** Slot 31 of font 1 is one 7 px symbol: centred, it leaves the left of its line blank. */
    @Test
    public void aSymbolDrawsOnlyItsOwnCell() {
        // Draws the symbol at y 20 with font 1, then reads one pixel row at y 22, which passes
        // through the glyph.
        Image image = Image.createImage(128, 160);
        text.draw("\u00d5", 0, 20, 1, 0, new Viewport(), image.getGraphics());
        int[] row = new int[128];
        image.getRGB(row, 0, 128, 0, 22, 128, 1);
        // Pixel 10 is left blank while pixel 63, near the centre of 128, is inked, so the two must
        // differ.
        assertNotEquals(row[10], row[63]);
    }
}
