/*
 * Runs the game loop by having run re-queue itself with callSerially after each tick, and startApp
 * starts this only once. Each tick averages the last eight frame times, advances the engine
 * countdown, calls update, then has Engine refresh and flush. Once finished is set, re-queuing
 * stops and the next run shuts Engine down, unless the destroy was unconditional.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {

    private long lastTickTime;
    private int frameIndex;
    private int[] frameTimes;
    private int frameBudget;
    private boolean started;
    private boolean initialized;
    protected boolean finished;
    private boolean destroyed;

    /**
     * Set by the constructor so that static code, such as openUrl and the countdown expiry, can
     * reach the running MIDlet.
     */
    static GameMidlet instance;
    /**
     * When true, the next tick leaves the countdown alone; the tick resets it to false afterwards.
     */
    static boolean skipUpdate;

    protected GameMidlet() {
        GameMidlet.instance = this;
        Engine.setMidlet(this);
    }

    public void run() {
        try {
            if (!initialized) {
                // This runs on the first tick only: the eight slots start at 40 ms, so frameBudget
                // starts at their sum, 320, and the average is 40 ms before any real timings come
                // in.
                frameTimes = new int[8];
                lastTickTime = System.currentTimeMillis();
                frameIndex = 0;
                for (int i = 0; i < 8; ++i) {
                    frameTimes[i] = 40;
                }
                frameBudget = 320;
                Engine.load();
                changeScreen( 2);
                initialized = true;
            }
            if (!finished) {
                long currentTime = System.currentTimeMillis();
                int frameTime = (int) (currentTime - this.lastTickTime);
                this.lastTickTime = currentTime;
                // Rolling sum of the last 8 frame times, each capped at 500 ms
                this.frameBudget -= Math.min(this.frameTimes[this.frameIndex], 500);
                this.frameBudget += Math.min(frameTime, 500);
                this.frameTimes[this.frameIndex] = frameTime;
                // Wraps the ring index through 0..7; for example, 7 + 1 = 8 becomes 0.
                this.frameIndex = this.frameIndex + 1 & 7;
                int averageFrameTime = this.frameBudget >> 3;

                if (!skipUpdate) {
                    Countdown countdown = Engine.getCountdown();
					
                    // frameIndex has already advanced, so the slot before it holds this tick's
                    // uncapped frame time; index 0 wraps to slot 7.
                    int previousFrameTime = this.frameTimes[frameIndex > 0 ? frameIndex - 1 : 7];
                    if(countdown.running && countdown.duration != 0) {
                        countdown.elapsed += previousFrameTime;
                        if (countdown.elapsed > countdown.duration) {
                            countdown.state = 1;
                            countdown.running = false;						
							GameMidlet.instance.changeScreen( 5);
                        }
                    }
                }

                skipUpdate = false;
                this.update(averageFrameTime);
                Engine.refresh( 2);
                Engine.flush();
            }
            Thread.sleep(3L);
        } catch (Exception exception) {
        } finally {
            if (!finished) {
                Display.getDisplay(this).callSerially(this);
            }
        }
	
	 // Reached on the first run after finished is set, because the finally block no longer
	 // re-queues; an unconditional destroyApp has already released Engine, so this part is
	 // skipped.
	 if (finished && !destroyed) {
                Engine.stop();
                Engine.release();
                changeScreen( 3);
                this.notifyDestroyed();
            }
    }

    protected void destroyApp(boolean unconditional) {
        Engine.stop();
		Engine.release();
        this.destroyed = unconditional;
        finished = true;        

		if (unconditional) {
			changeScreen( 3);
			return;
		}        
    }

    protected void pauseApp() {
        Engine.pause();
        Engine.stop();

        changeScreen( 0);
        Engine.refresh( 0);
    }

    protected void startApp() {
        if (!started) {
            Engine.setActive(true);
            Display.getDisplay(this).callSerially(this);
            started = true;
        }
    }
	
	public abstract void paint(Graphics g);

    public abstract void update(int averageFrameTime);

    public abstract void onKey(int key, int type);

    public abstract void changeScreen( int i);

    public Screen createScreen() {
        return new Screen();
    }

    public static boolean openUrl(String url) {
        try {
            instance.platformRequest(url);
            // destroyApp(false) sets finished but not destroyed, so a queued run tears Engine down
            // and calls notifyDestroyed.
            instance.destroyApp(false);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}
