import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds a scroll offset applied to Graphics with translate. When content is wider than the view,
 * offsetX runs from viewWidth - contentWidth (right edge shown) to 0 (left edge shown), and
 * likewise vertically.
 */
final public class ScrollViewport {
    
    
    private Image   image;
    
    
    private int     imageX;
    
    
    private int     imageY;
    
    
    private int     viewWidth;
    
    
    private int     viewHeight;
    
    /**
     * The width of the entire draw area for
     * the image (the entire background image width)
     */
    private int     contentWidth;
    
    /**
     * The height of the entire draw area for
     * the image (the entire background image height)
     */
    private int     contentHeight;
    
    /**
     * The width of the focused image
     */
    private int     imageWidth;
    
    /**
     * The height of the focused image
     */
    private int     imageHeight;
    
    /**
     * The scrolling offsets
     */
    private int     offsetX;
    
    
    private int     offsetY;
    
    /**
     * Scroll direction flags.
     */
    private static final int LEFT   = 0x01;
    private static final int RIGHT  = 0x02;
    private static final int UP     = 0x04;
    private static final int DOWN   = 0x08;
    
    /**
     * Constructor accepting Viewport size
     */
    public ScrollViewport(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }
    
    
    /**
     * image must be non-null, since its size is read at once; paintImage skips drawing only while
     * no image has been set.
     */
    public final void setImage(Image image, int x, int y) {
        this.image = image;
        this.imageX = x;
        this.imageY = y;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }
    
    
    public final void setContentSize(int w, int h) {
        contentHeight = h;
        contentWidth = w;
    }
    
    
    /**
     * Returns offsets that centre the focused image, clamped to the content edges. For example,
     * with view 176, content 400, image at x 200 and 40 wide, the centre 220 is more than 88 from
     * both edges, so offset[0] is 88 - 220 = -132. With the image at x 350 the centre is 30 from
     * the right edge, giving 176 - 400 = -224. A centre exactly half a view from the left edge
     * keeps the default 0, which centres it.
     */
    public final int[] computeCenterOffset() {
        int[] offset = new int[2];
        if (viewWidth == contentWidth) {
            offset[0] = 0;
        }
        else if (viewWidth > contentWidth) {
            // Narrower content is centred with a positive offset: view 176 and content 100 give
            // 38.
            offset[0] = (viewWidth - contentWidth) / 2;
        }
        else if (viewWidth < contentWidth) {
            // Image centre far enough from both edges: centre on it
            if (((imageX + (imageWidth / 2)) > (viewWidth / 2)) &
                    ((contentWidth - (imageX + (imageWidth / 2))) > (viewWidth / 2))) {
                offset[0] = (viewWidth / 2) - (imageX + (imageWidth / 2));
            }
            // Near the left edge
            else if ((imageX + (imageWidth / 2)) < (viewWidth / 2)) {
                offset[0] = 0;
            }
            // Near the right edge
            else if ((contentWidth - (imageX + (imageWidth / 2))) <= (viewWidth / 2)) {
                offset[0] = viewWidth - contentWidth;
            }
        }
        
        
        if (viewHeight == contentHeight) {
            offset[1] = 0;
        }
        else if (viewHeight > contentHeight) {
            offset[1] = viewHeight - contentHeight;
        }
        else if (viewHeight < contentHeight) {
            // Image centre far enough from both edges: centre on it
            if (((imageY + (imageHeight / 2)) > (viewHeight / 2)) &
                    ((contentHeight - (imageY + (imageHeight / 2))) > (viewHeight / 2))) {
                offset[1] = (viewHeight / 2) - (imageY + (imageHeight / 2));
            }
            // Near the top edge
            else if ((imageY + (imageHeight / 2)) < (viewHeight / 2)) {
                offset[1] = 0;
            }
            // Near the bottom edge
            else if ((contentHeight - (imageY + (imageHeight / 2))) <= (viewHeight / 2)) {
                offset[1] = viewHeight - contentHeight;
            }
        }
        
        return offset;
    }
    
    
    public final void paintImage(Graphics g) {
        if (image != null) {
            g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    
    /**
     * Moves by deltaX or deltaY in each direction whose flag is set alone; opposite flags set
     * together cancel. Returns true only when every moving direction has reached its limit. For
     * example, RIGHT with offsetX -10, deltaX 8 and limit -224 gives -18 and false.
     */
    public final boolean scrollByKeys(Graphics g, int deltaX, int deltaY, int screenDirFlags) {
        boolean completed = true;
        // Right scroll (content left)
        if (((screenDirFlags & RIGHT) != 0) &
                ((screenDirFlags & LEFT) == 0) &
                ((viewWidth - contentWidth) < offsetX)) {
            // The guard above skips this branch when offsetX is already at the right limit,
            // leaving completed true.
            if (((offsetX - deltaX) > (viewWidth - contentWidth))) {
                offsetX -= deltaX;
                completed = false;
            }
            else {
                offsetX = viewWidth - contentWidth;
            }
        }
        
        //Left scroll (content right)
        if (((screenDirFlags & LEFT) != 0) & ((screenDirFlags & RIGHT) == 0)) {
            if ((offsetX + deltaX) < 0) {
                offsetX += deltaX;
                completed = false;
            }
            else {
                offsetX = 0;
            }
        }
        
        // Content up
        if (((screenDirFlags & DOWN) != 0) &
                ((screenDirFlags & UP) == 0) &
                ((viewHeight - contentHeight) < offsetY)) {
            if (((offsetY - deltaY) > (viewHeight - contentHeight))) {
                offsetY -= deltaY;
                completed = false;
            }
            else {
                offsetY = viewHeight - contentHeight;
            }
        }
        
        // Content down
        if (((screenDirFlags & UP) != 0) & ((screenDirFlags & DOWN) == 0)) {
            if ((offsetY + deltaY) < 0) {
                offsetY += deltaY;
                completed = false;
            }
            else {
                offsetY = 0;
            }
        }
        
        // translate adds to the current origin, so the Graphics passed in must not already carry
        // this offset.
        g.translate(offsetX, offsetY);
        return completed;
    }
    
    
    public final boolean scrollUniform(Graphics g, int speed, int toX, int toY) {
        return scrollTo(g, speed, speed, toX, toY);
    }
    
    
    /**
     * Steps each axis toward its target by at most dX or dY and snaps when the next step would
     * reach or pass it. From 0 toward -20 at step 8 it goes -8, -16, -20, returning true only on
     * the third call.
     */
    private boolean scrollTo(Graphics g, int dX, int dY, int toX, int toY) {
        boolean completed = true;
        // X scrolling
        if (offsetX != toX) {
            
            if (offsetX < toX) {
                if ((offsetX + dX) < toX) {
                    offsetX += dX;
                    completed = false;
                }
                else {
                    offsetX = toX;
                }
            }
            else {
                if ((offsetX - dX) > toX) {
                    offsetX -= dX;
                    completed = false;
                }
                else {
                    offsetX = toX;
                }
            }
        }
        
        // Y scrolling
        if (offsetY != toY) {
            if (offsetY < toY) {
                if ((offsetY + dY) < toY) {
                    offsetY += dY;
                    completed = false;
                }
                else {
                    offsetY = toY;
                }
            }
            else {
                if ((offsetY - dY) > toY) {
                    offsetY -= dY;
                    completed = false;
                }
                else {
                    offsetY = toY;
                }
            }
        }
        
        g.translate(offsetX, offsetY);
        return completed;
    }
    
    
    /**
     * Not clamped; the next scroll call starts from these values.
     */
    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
}
