import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Lifecycle flags and the canvas and thread are static, so they persist if the platform starts the
 * MIDlet again in the same VM.
 */
public class HSpeed extends MIDlet {
	static boolean destroyed;
	static boolean paused;
	private static boolean initialized;
	static Clock2 gameCanvas;
	static Thread gameThread;

	protected final void showGame() {
		// The canvas and its thread are created at most once; later calls only re-show the canvas
		// and resume if paused.
		if (!initialized) {
			if (gameCanvas == null) {
				gameCanvas = new Clock2(this);
				gameCanvas.setFullScreenMode(true);
			}
			// Timing restarts from zero so the first frame does not count time spent before
			// showing.
			Clock2.elapsedMs = 0;
			if (gameThread == null) {
				gameThread = new Thread(gameCanvas);
				gameThread.start();
			}
		}

		if (gameCanvas != null)
			Display.getDisplay(this).setCurrent(gameCanvas);

		if (paused)
			resumeRequest();

		initialized = true;
	}

	protected void pauseApp() {
		if (gameCanvas != null && !destroyed) {
			// The paused guard keeps repeated pause callbacks from stopping sound and playback
			// twice.
			if (!paused) {
				paused = true;
				if (Clock2.musicId != 0)
					GameConfig.sound.pause();
				Clock2.player.markStopped();
				Clock2.player.update();
				Clock2.player.stopPlayback();
				notifyPaused();
				MathUtil.setStatus(1);
			}
		}
	}

	static void resumeGame() {
		if (gameCanvas != null) {
			if (paused) {
				// Timing restarts from zero so the time spent paused is not counted in the next
				// frame.
				Clock2.elapsedMs = 0;
				if (GameConfig.data[1] > 0 && GameConfig.data[14] > 0
						&& Clock2.player.mode == 0)
					Clock2.player.playAt(5, 0, -1, -1);
				if (Clock2.musicId != 0 && !GameConfig.sound.paused)
					GameConfig.sound.resume();
				if (Clock2.stage == 9 && GameState.mode == 2
						&& GameConfig.data[9] == 1)
					GameState.finished = true;
				paused = false;
			}
		}
	}

	public final void vibrate2() {
		Display.getDisplay(this).vibrate(800);
	}

	public final void saveState() {
		MathUtil.reset();
		// Clock.time is stored big-endian in data[17..20]; 0x01020304 gives data[17]=1, [18]=2,
		// [19]=3, [20]=4.
		GameConfig.data[20] = (byte) Clock.time;
		GameConfig.data[19] = (byte) (Clock.time >>> 8);
		GameConfig.data[18] = (byte) (Clock.time >>> 16);
		GameConfig.data[17] = (byte) (Clock.time >>> 24);

		MathUtil.writeRecord(GameConfig.data, 1);
		MathUtil.closeRecord();

		tryExit();
	}

	protected final void startApp() throws MIDletStateChangeException {
		int state = LaunchState.checkLaunch(this);
		if (state == 0)
			showGame();
		else if (state == 2)
			showGame();
	}

	protected final void destroyApp(boolean forced)
			throws MIDletStateChangeException {
		if (LaunchState.canDestroy(forced))
			throw new MIDletStateChangeException();
	}

	public final void tryExit() {
		if (!LaunchState.canExit())
			notifyDestroyed();
	}
}
