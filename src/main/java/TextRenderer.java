import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text in bitmap fonts. A font image is one row of the 95 printable ASCII characters from
 * space to '~', each glyph the image's width / 95 wide and the image's height tall.
 */
final public class TextRenderer {
    
    private static final int GLYPH_COUNT = 95;
    
    private int screenWidth;
    
    private String title;
    
    private String[] lines;
    
    public TextRenderer(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
    }
    
    /**
     * Keeps the title and word-wraps the text into lines of at most lineSize characters; a word
     * longer than a line is cut.
     */
    public final void setMessage(String title, String text, int lineSize) {
        this.title = title;
        Vector wrapped = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            while (line.length() + (line.length() > 0 ? 1 : 0) + word.length() > lineSize) {
                if (line.length() > 0) {
                    wrapped.addElement(line);
                    line = "";
                }
                else {
                    wrapped.addElement(word.substring(0, lineSize));
                    word = word.substring(lineSize);
                }
            }
            line = (line.length() > 0) ? line + " " + word : word;
        }
        if (line.length() > 0) {
            wrapped.addElement(line);
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
    }
    
    /**
     * Draws the title centred on the screen width at y, and the wrapped lines below it, lineHeight
     * apart, starting at x.
     */
    public final void drawMessage(Graphics g, int y, int x, int lineHeight, Image titleFont, Image textFont) {
        drawText(g, title, screenWidth / 2, y, titleFont);
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], x, y + (i + 1) * lineHeight, textFont);
        }
    }
    
    /**
     * Draws one line centred on x, with its top at y.
     */
    public static void drawText(Graphics g, String text, int x, int y, Image font) {
        drawLine(g, text, x - text.length() * (font.getWidth() / GLYPH_COUNT) / 2, y, font);
    }
    
    /**
     * Draws one line centred on x and on y.
     */
    public static void drawTextCentered(Graphics g, String text, int x, int y, Image font) {
        drawText(g, text, x, y - font.getHeight() / 2, font);
    }
    
    /**
     * Draws each glyph through a clip intersected with the caller's, which is restored after.
     */
    private static void drawLine(Graphics g, String text, int left, int top, Image font) {
        int glyphWidth = font.getWidth() / GLYPH_COUNT;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - ' ';
            if (glyph >= 0 && glyph < GLYPH_COUNT) {
                g.clipRect(left + i * glyphWidth, top, glyphWidth, font.getHeight());
                g.drawImage(font, left + (i - glyph) * glyphWidth, top, Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }
}
