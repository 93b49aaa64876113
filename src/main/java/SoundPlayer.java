/*
 * Wraps one MIDP Player for a resource. play builds it by media type, realizes and prefetches it,
 * and sets its volume from profileData[14]. playAt starts playback under priority and cue rules.
 * requestStop only sets a flag, which update carries out once the player is STARTED, and release
 * tears everything down. sessionId, elapsedTicks and seekFailed are static, so they are shared by
 * every instance.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer {
    static int sessionId;
    private static int elapsedTicks = 0;
    private boolean stopRequested = false;
    private byte lastStopState = -1;
    Player player = null;
    /**
     * Set by playAt to (endTime - startTime) / 1000 and reset to -1 by requestStop.
     */
    int playTime = -1;
    private byte lastCue = -1;
    private byte loopCount;
    private byte lastPriority = -1;
    byte mediaType = -1;
    private VolumeControl volumeControl;
    /**
     * Static: once any instance fails setMediaTime, no instance seeks again.
     */
    private static boolean seekFailed = false;

    /**
     * The same id goes into four static fields of different classes, overwriting them for every
     * new instance.
     */
    SoundPlayer(int id) {
        PlayerCar.checkCounter = id;
        sessionId = id;
        Renderer.sceneCounter = id;
        RiderPhysics.lookupCode = id;
    }

    /**
     * Any earlier player is released first; if creation throws, player stays null and the method
     * returns without sound.
     */
    final void play(String resource, int type, int loops) {
        release();
        mediaType = (byte)type;
        loopCount = (byte)loops;
        try {
            switch (type) {
                case 0:
                    player = Manager.createPlayer(GameUtils.openResource(resource),
                        "audio/midi");
                    break;
                case 1:
                    InputStream wav = null;
                    try {
                        player = Manager.createPlayer(wav = GameUtils.openResource(resource),
                            "audio/x-wav");
                    }
                    catch (Exception e) {
                        // Some devices reject one WAV MIME type, so the other is tried on a
                        // stream of its own.
                        if (wav != null) {
                            wav.close();
                        }
                        player = Manager.createPlayer(
                            GameUtils.openResource(resource), "audio/wav");
                    }
                    break;
                case 2:
                    player = Manager.createPlayer(GameUtils.openResource(resource),
                        "audio/mpeg");
                    break;
            }
        }
        catch (Exception e) {
            player = null;
            volumeControl = null;
        }
        if (player == null) {
            return;
        }
        try {
            player.realize();
            // A loop count of -1 makes the player loop without end, which setVolume checks before
            // restarting.
            player.setLoopCount(loops);
        }
        catch (Exception e2) {
            // A player that cannot be realized has no controls: it stays silent as above.
            release();
            return;
        }
        try {
            // A prefetch failure is ignored; playAt prefetches again when it finds the player
            // still REALIZED.
            player.prefetch();
        }
        catch (Exception e2) {}
        volumeControl = (VolumeControl)player.getControl("VolumeControl");
        // Setting 0 mutes by requesting a stop, 1 to 3 map to levels 40, 70 and 100, and other
        // values leave the device default.
        switch (CarGame.profileData[14]) {
            case 0:
                requestStop();
                break;
            case 1:
                if (volumeControl != null) {
                    volumeControl.setLevel(40);
                }
                break;
            case 2:
                if (volumeControl != null) {
                    volumeControl.setLevel(70);
                }
                break;
            case 3:
                if (volumeControl != null) {
                    volumeControl.setLevel(100);
                }
                break;
        }
    }

    final void setVolume(int level) {
        if (player == null) {
            return;
        }
        // Out-of-range levels are treated as 0, that is, a stop request.
        if (level > 3) {
            level = 0;
        }
        switch (level) {
            case 0:
                requestStop();
                break;
            case 1:
                if (volumeControl != null) {
                    volumeControl.setLevel(40);
                }
                // Restarts through playAt only when no cue is recorded and the loop count is
                // -1, that is, an endless loop.
                if (lastCue != -1 || loopCount != -1) {
                    break;
                }
                playAt(5, 0, -1, -1);
                break;
            case 2:
                if (volumeControl != null) {
                    volumeControl.setLevel(70);
                }
                if (lastCue != -1 || loopCount != -1) {
                    break;
                }
                playAt(5, 0, -1, -1);
                break;
            case 3:
                if (volumeControl != null) {
                    volumeControl.setLevel(100);
                }
                if (lastCue == -1 && loopCount == -1) {
                    playAt(5, 0, -1, -1);
                    break;
                }
                break;
        }
    }

    /**
     * Only flags the stop. update() performs it once the player reports STARTED.
     */
    public final void requestStop() {
        stopRequested = true;
        lastCue = -1;
        playTime = -1;
        lastPriority = -1;
    }

    /**
     * The stop is carried out only once the player reports STARTED, so a stop requested before
     * playback begins stays pending.
     */
    final void update() {
        RichText.tickTimer(0);
        if (stopRequested && player != null
            && (player.getState() == Player.STARTED || lastStopState != -1))
        {
            try {
                player.stop();
            }
            catch (Exception e) {}
            stopRequested = false;
        }
        // Every time more than 3515 ms accumulate, profileData[16] is counted down by one until it
        // equals 1, and the count restarts.
        elapsedTicks += Engine.deltaMs;
        if (elapsedTicks > 3515)
        {
            if (CarGame.profileData[16] != 1) {
                --CarGame.profileData[16];
            }
            elapsedTicks = 0;
        }
    }

    /**
     * Stops at once instead of waiting for update, then clears the flag that requestStop set.
     */
    final void stopPlayback() {
        if (player != null) {
            requestStop();
            try {
                player.stop();
            }
            catch (Exception e) {}
            stopRequested = false;
        }
    }

    public final void stopSkidSound() {
        if (stopRequested || player == null) {
            return;
        }
        // After a cue-1 request, a running player gets a stop scheduled.
        if (lastCue == 1
            && (player.getState() == Player.STARTED || lastStopState != -1))
        {
            requestStop();
        }
    }

    /**
     * requestStop resets lastPriority to -1, so after a stop any priority of -1 or more is
     * accepted; while priority 5 is current, a request at 3 is ignored.
     */
    public final void playAt(int priority, int cue, int startTime,
        int endTime)
    {
        if (player == null) {
            return;
        }
        // After a seek has failed once, only cue-1 requests or MIDI players (media type 0) play
        // again.
        if (seekFailed && cue != 1 && mediaType != 0) {
            return;
        }
        int state = player.getState();
        // A lower priority than the current one is ignored. So is the same cue while the player
        // is already STARTED.
        if (priority < lastPriority
            || (lastCue == cue && state == Player.STARTED))
        {
            return;
        }
        // A REALIZED player is prefetched before starting.
        if (state == Player.REALIZED) {
            try {
                player.prefetch();
            }
            catch (Exception e) {}
        }
        if (!seekFailed) {
            try {
                player.setMediaTime(startTime);
            }
            catch (MediaException e) {
                seekFailed = true;
            }
        }
        if (state != Player.STARTED) {
            try {
                player.start();
            }
            catch (Exception e) {}
        }
        if (endTime != -1) {
            // An endTime of -1 leaves playTime as it was; 0 to 2000000 gives 2000.
            playTime = (endTime - startTime) / 1000;
        }
        lastCue = (byte)cue;
        lastPriority = (byte)priority;
        stopRequested = false;
    }

    /**
     * Stop, deallocate and close run in that order, and finally clears the references even if one
     * of them throws; the 50 ms sleep runs only when a player existed.
     */
    final void release() {
        requestStop();
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
            }
            catch (Exception e) {}
            finally {
                player = null;
                volumeControl = null;
            }
            GameUtils.sleepMillis(50);
        }
    }
}
