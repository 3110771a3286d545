import java.util.Random;

/**
 * Background loop that swaps two entries of positions every interval milliseconds. It ends the
 * shuffling once the summed intervals pass 10 seconds.
 */
final public class ShuffleTask implements Runnable {
    private KissGameCanvas canvas;
    
    /**
     * The main game.
     */
    private ScreenKiss_N60 game;
    
    private Random random;
    
    private int swapTemp;
    
    private long lastShuffle;
    
    private long elapsed;
    
    public int currentIndex;
    
    public int targetIndex;
    
    public int[] positions;
    /**
     * The interval between shuffles (in milliseconds)
     */
    private long interval;
    
    public final void setInterval(long interval) {
        this.interval = interval;
    }
    
    public ShuffleTask(KissGameCanvas canvas,ScreenKiss_N60 game) {
        this.game = game;
        random = new Random();
        this.canvas = canvas;
    }
    
    public final void run() {
        // positions starts as the identity sequence 0 to level+1 and is rebuilt each time run
        // starts.
        positions = new int[canvas.level+2];
        for (int i = 0; i < canvas.level+2; i++) {
            positions[i] = i;
        }
        lastShuffle = System.currentTimeMillis();
        elapsed = 0;
        while (!game.shuffleOver) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            
            // elapsed grows by interval per shuffle, not by measured time. With interval 500 the
            // shuffling ends after the 21st shuffle (10500 > 10000).
            if (System.currentTimeMillis() - lastShuffle > interval) {
                shuffle();
                elapsed += interval;
            }    
            
            // After every shuffle currentIndex differs from targetIndex, so the thread blocks here
            // until wakeUp is called.
            if (currentIndex != targetIndex) {
                // This will sync with the animation, so that no other
                // shuffle occurs until the current one has been animated
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            
            if (elapsed > 10000) {
                game.shuffleOver = true;
            }
        }
    }
    
    /**
     * Shuffle the image sequence and keep track of current
     * and target indices for the emulated animation loop
     */
    private void shuffle() {
        lastShuffle = System.currentTimeMillis();     
        
        // Pick a random start index, then swap two of the three
        // positions following it, skipping a randomly chosen one.
        int index1 = (random.nextInt()&(canvas.level-1));
        // + binds tighter than &, so index2 is (index1 + random) & 3, a value from 0 to 3.
        int index2 = index1+random.nextInt() & 3;
        // currentIndex ends as index1 or index1+1, and targetIndex as index1+2 or index1+1; the
        // two never match. If index2 is index1+1, index1 is swapped with index1+2. index2 cannot
        // equal both index1 and index1+1, so the first loop always sets swapTemp.
        int i;
        for (i = index1; i <=index1+1; i++) {
            if (i != index2) {
                swapTemp = positions[i];
                currentIndex = i;
                break;
            }
        }
        for (i = index1+2; i >= index1+1; i--) {
            if (i != index2) {
                targetIndex = i;
                break;
            }
        }
        
        // Swap the values for our animation loop
        positions[currentIndex] = positions[targetIndex];
        positions[targetIndex] = swapTemp;
    }
    
    /**
     * Releases the shuffle thread waiting in run once the current swap has been animated.
     */
    public final void wakeUp() {
        synchronized (this) {
            notify();
        }
    }
}
