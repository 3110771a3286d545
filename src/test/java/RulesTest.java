/*
 * Checks rules that need no play: ScrollViewport's offsets and scrolling, the parsing of the
 * stored score list, and TextRenderer's wrapping and glyph drawing. The host is started once
 * before the class so that Image and Graphics can be made, and the tests call the classes
 * directly. Expected numbers are worked out from the sizes each test gives.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    /**
     * The session is made only to bring up MicroEmulator for the image classes; no test uses it.
     */
    @BeforeClass
    public static void startTheHost() throws Exception {
        new GameSession();
    }

    @Test
    public void centerOffsetCentresTheImageClampedToTheContentEdges() {
        ScrollViewport viewport = new ScrollViewport(176, 208);
        viewport.setContentSize(400, 208);
        Image image = Image.createImage(40, 16);
        viewport.setImage(image, 200, 30);
        // On a 176-wide screen the image centre, 200 + 40 / 2 = 220, comes to the screen centre 88
        // with an offset of -(220 - 88) = -132; the 208-high content fits the screen, so y is 0.
        assertArrayEquals(new int[] {-132, 0}, viewport.computeCenterOffset());
        viewport.setImage(image, 350, 30);
        // Centring the image at 370 would need -282, but 400 - 176 = 224 is the farthest the
        // content may move, so -224.
        assertArrayEquals(new int[] {-224, 0}, viewport.computeCenterOffset());
        viewport.setImage(image, 10, 30);
        // Centring an image near the left edge would need a positive offset, which is clamped to
        // 0.
        assertArrayEquals(new int[] {0, 0}, viewport.computeCenterOffset());
        viewport.setContentSize(100, 208);
        // Content 100 wide, narrower than the screen, is centred instead: (176 - 100) / 2 = 38.
        assertArrayEquals(new int[] {38, 0}, viewport.computeCenterOffset());
        viewport.setContentSize(100, 400);
        viewport.setImage(image, 10, 200);
        // Vertically the image centre, 200 + 8 = 208, moves to the half height 104: -104, within
        // the 400 - 208 = 192 limit.
        assertArrayEquals(new int[] {38, -104}, viewport.computeCenterOffset());
    }

    @Test
    public void scrollingMovesByStepsAndStopsAtTheLimits() {
        ScrollViewport viewport = new ScrollViewport(176, 208);
        // 206 - 176 leaves a scroll range of 30 pixels.
        viewport.setContentSize(206, 208);
        Graphics g = Image.createImage(176, 208).getGraphics();
        viewport.setOffset(-10, 0);
        assertFalse(viewport.scrollByKeys(g, 8, 0, 2));
        // Graphics.translate adds to the current translation, so the expected values are running
        // sums: -18 here, then -30 twice at the 30-pixel limit, where true comes back.
        assertEquals(-18, g.getTranslateX());
        assertTrue(viewport.scrollByKeys(g, 20, 0, 2));
        assertEquals(-18 - 30, g.getTranslateX());
        assertTrue(viewport.scrollByKeys(g, 8, 0, 3));
        assertEquals(-48 - 30, g.getTranslateX());
        assertTrue(viewport.scrollByKeys(g, 50, 0, 1));
        assertEquals(-78, g.getTranslateX());

        viewport.setOffset(0, 0);
        // Returns the translation to zero, since translate is relative.
        g.translate(-g.getTranslateX(), 0);
        assertFalse(viewport.scrollUniform(g, 8, -20, 0));
        assertFalse(viewport.scrollUniform(g, 8, -20, 0));
        assertTrue(viewport.scrollUniform(g, 8, -20, 0));
        // Only the third call reports true, and the translations of the three calls sum to -44.
        assertEquals(-8 - 16 - 20, g.getTranslateX());
    }

    @Test
    public void storedListParsingKeepsWhatItReadBeforeAFault() {
        ScreenKiss_N60.loadSettings("Ann@120/Bob*95~Cy^80(Di)7!Ed#3%x&y$z+");
        assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Di", "Ed"}, ScreenKiss_N60.playerNames);
        assertArrayEquals(new int[] {120, 95, 80, 7, 3}, ScreenKiss_N60.scores);
        // A score that is not a number stops parsing: Flo, 60 and the name Gus are taken, Gus's
        // score keeps 95 and the last three entries keep Cy, Di and Ed.
        ScreenKiss_N60.loadSettings("Flo@60/Gus*x~Hal^1(I)0!J#0%&$+");
        assertArrayEquals(new String[] {"Flo", "Gus", "Cy", "Di", "Ed"}, ScreenKiss_N60.playerNames);
        assertArrayEquals(new int[] {60, 95, 80, 7, 3}, ScreenKiss_N60.scores);
    }

    @Test
    public void messagesWrapAtWordsAndCutWordsLongerThanALine() throws Exception {
        TextRenderer renderer = new TextRenderer(176, 208);
        // "aaa bbb" is 7 long and adding " ccc" would make 11 > 10, so the line is flushed; the
        // twelve d's fit neither after "ccc" nor alone, so ten are cut off and "dd" starts a line
        // that "ee" joins.
        renderer.setMessage("", "aaa bbb ccc dddddddddddd ee", 10);
        Field lines = TextRenderer.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertArrayEquals(new String[] {"aaa bbb", "ccc", "dddddddddd", "dd ee"}, (String[]) lines.get(renderer));
    }

    @Test
    public void glyphsComeFromTheirPlaceInTheFontAndStayInsideTheCallersClip() {
        // a font of 95 glyphs, 2 px wide and 1 px tall, each of its own colour
        int[] pixels = new int[190];
        for (int i = 0; i < pixels.length; i++) {
            // Glyph k is coloured k + 1, so 'A', at index 'A' - 32, reads as 'A' - 31, a space as
            // 1 and '~' as 95.
            pixels[i] = 0xFF000000 | (i / 2 + 1);
        }
        Image font = Image.createRGBImage(pixels, 190, 1, true);
        Image screen = Image.createImage(40, 20);
        Graphics g = screen.getGraphics();
        // Two 2-pixel glyphs centred on 10 start at 10 - 2 = 8; pixels 7 and 12 keep the new
        // image's white.
        TextRenderer.drawText(g, "AB", 10, 3, font);
        assertArrayEquals(new int[] {'A' - 31, 'A' - 31, 'B' - 31, 'B' - 31, 0xFFFFFF}, row(screen, 8, 3, 5));
        assertEquals(0xFFFFFF, row(screen, 7, 3, 1)[0]);

        g.setClip(18, 0, 20, 20);
        // Centring on y 10 with a 1-pixel-high font keeps row 10; "~ ~" starts at 20 - 3 = 17, but
        // the clip from 18 hides pixel 17.
        TextRenderer.drawTextCentered(g, "~ ~", 20, 10, font);
        assertArrayEquals(new int[] {0xFFFFFF, 0xFFFFFF, 95, 1, 1, 95, 95, 0xFFFFFF}, row(screen, 16, 10, 8));
        // drawLine restores the caller's clip after each glyph.
        assertArrayEquals(new int[] {18, 0, 20, 20}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        g.setClip(0, 0, 8, 20);
        // The lone '~' covers pixels 7 and 8, and the clip ending before 8 keeps only 7.
        TextRenderer.drawText(g, "~", 8, 15, font);
        assertArrayEquals(new int[] {95, 0xFFFFFF}, row(screen, 7, 15, 2));
    }

    private static int[] row(Image image, int x, int y, int width) {
        int[] rgb = new int[width];
        image.getRGB(rgb, 0, width, x, y, width, 1);
        for (int i = 0; i < width; i++) {
            // Drops the alpha byte that getRGB returns, so colours compare as 24-bit values.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }
}
