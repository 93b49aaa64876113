import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The player-photo viewfinder (MMAPI "capture://video"), and the play-time value kept in
 * settings[17..20].
 */
public final class PhotoCapture {
    /** Play-time value in ms, loaded from and saved to settings[17..20] by its callers. */
    static int time;
    /** Set while a snapshot is taken; the caller clears it when done with the picture. */
    boolean busy = false;
    private Player player = null;
    private VideoControl video = null;

    /**
     * Opens the viewfinder over the game canvas. Where the host gives no capture player, nothing
     * is opened and capture() returns null, so the caller keeps the default photo.
     */
    final void start() {
        stop();
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            video = (VideoControl) player.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, HSpeed.gameCanvas);
            video.setDisplayFullScreen(true);
            video.setVisible(true);
            player.start();
        } catch (Throwable t) {
            stop();
        }
    }

    final void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable t) {
            }
        }
        player = null;
        video = null;
    }

    final void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable t) {
        }
    }

    final void resume() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Takes a snapshot and scales it to w x h; null when there is no viewfinder or the snapshot
     * fails.
     */
    final Image capture(int w, int h) {
        busy = true;
        try {
            byte[] data = video.getSnapshot(null);
            Image shot = Image.createImage(data, 0, data.length);
            int sw = shot.getWidth();
            int sh = shot.getHeight();
            int[] row = new int[sw];
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                shot.getRGB(row, 0, sw, 0, y * sh / h, sw, 1);
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = row[x * sw / w];
                }
            }
            return Image.createRGBImage(pixels, w, h, false);
        } catch (Throwable t) {
            return null;
        }
    }
}
