import java.util.TimerTask;

/**
 * The game's frame clock: KissGameCanvas schedules it every 60 ms, and each run repaints the
 * canvas, whose paint advances animFrames and the screens.
 */
final public class FrameTickTask extends TimerTask {
    
    private KissGameCanvas canvas;
    
    public FrameTickTask(KissGameCanvas canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        canvas.repaint();
    }
}
