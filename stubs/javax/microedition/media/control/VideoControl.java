/*
 * Stand-in for the MMAPI (JSR-135) video control type, which MicroEmulator's media classes lack. Only
 * the members PhotoCapture calls. MicroEmulator gives no capture player, so nothing here ever runs:
 * the game takes its own no-camera path.
 */
package javax.microedition.media.control;

public interface VideoControl extends javax.microedition.media.Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws javax.microedition.media.MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws javax.microedition.media.MediaException;
}
