/*
 * Runs the game's MIDlet lifecycle. startApp asks LaunchState what to do, and showGame then
 * creates the full-screen Engine canvas and a thread running it, but only on the first pass, and
 * puts the canvas on the display. pauseApp pauses the camera and audio and notifies the platform;
 * resumeGame undoes this and may end a race. saveAndExit packs PhotoCapture.time into the profile
 * bytes, writes them as record 1, then asks tryExit to quit. The static fields hold this state for
 * other classes to read.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HSpeed extends MIDlet {
	static boolean destroyed;
	static boolean paused;
	private static boolean initialized;
	static Engine gameCanvas;
	static Thread gameThread;
	static HSpeed instance;
	static boolean busy;

	protected final void showGame() {
		if (!initialized) {
			if (gameCanvas == null) {
				gameCanvas = new Engine(this);
				gameCanvas.setFullScreenMode(true);
			}
			Engine.lastFrameMs = 0;
			if (gameThread == null) {
				gameThread = new Thread(gameCanvas);
				gameThread.start();
			}
		}

		if (gameCanvas != null)
			Display.getDisplay(this).setCurrent(gameCanvas);

		if (paused)
			resumeGame();

		// Set only after the first pass, so later calls skip creating the canvas and thread and
		// only reattach the display and resume.
		initialized = true;
	}

	protected void pauseApp() {
		if (gameCanvas != null && !destroyed) {
			if (!paused) {
				// Set first so resumeGame knows there is state to restore; repeated pauseApp calls
				// while paused do nothing.
				paused = true;
				if (Engine.viewfinderOpen != 0)
					CarGame.photoCapture.pause();
				Engine.player.requestStop();
				Engine.player.update();
				Engine.player.stopPlayback();
				notifyPaused();
				GameUtils.sleepMillis(1);
			}
		}
	}

	static void resumeGame() {
		if (gameCanvas != null) {
			if (paused) {
				Engine.lastFrameMs = 0;
				// Music restarts only when profile bytes 1 and 14 are both positive and the
				// player's mediaType is 0.
				if (CarGame.profileData[1] > 0 && CarGame.profileData[14] > 0
						&& Engine.player.mediaType == 0)
					Engine.player.playAt(5, 0, -1, -1);
				if (Engine.viewfinderOpen != 0 && !CarGame.photoCapture.busy)
					CarGame.photoCapture.resume();
				// Returning from a pause on screen 9, with raceType 2 and profile byte 9 equal to
				// 1, marks the race finished.
				if (Engine.screen == 9 && GameState.raceType == 2
						&& CarGame.profileData[9] == 1)
					GameState.finished = true;
				paused = false;
			}
		}
	}

	public final void vibrate() {
		Display.getDisplay(this).vibrate(800);
	}

	public final void saveAndExit() {
		GameUtils.openRecordStore();
		// PhotoCapture.time is stored big-endian in data[17..20]; 0x01020304 gives data[17]=1, [18]=2,
		// [19]=3, [20]=4.
		CarGame.profileData[20] = (byte) PhotoCapture.time;
		CarGame.profileData[19] = (byte) (PhotoCapture.time >>> 8);
		CarGame.profileData[18] = (byte) (PhotoCapture.time >>> 16);
		CarGame.profileData[17] = (byte) (PhotoCapture.time >>> 24);

		// The whole profile array goes to record 1 while the store opened above is still open.
		GameUtils.writeRecord(CarGame.profileData, 1);
		GameUtils.closeRecordStore();

		tryExit();
	}

	protected final void startApp() throws MIDletStateChangeException {
		instance = this;
		int state = LaunchState.checkLaunch(this);
		// States 0 and 2 both show the game; any other value leaves the display as it is.
		if (state == 0)
			showGame();
		else if (state == 2)
			showGame();
	}

	protected final void destroyApp(boolean forced)
			throws MIDletStateChangeException {
		// A true result from canDestroy throws the exception, which refuses the destruction
		// request.
		if (LaunchState.canDestroy(forced))
			throw new MIDletStateChangeException();
	}

	public final void tryExit() {
		// The MIDlet is marked destroyed and ended only when canExit returns false.
		if (!LaunchState.canExit()) {
			destroyed = true;
			notifyDestroyed();
		}
	}
}
