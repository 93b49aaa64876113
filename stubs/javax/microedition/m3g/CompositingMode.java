/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are not kept (the game
 * reads none back), and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class CompositingMode {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int REPLACE = 68;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
    }

    public void setDepthTestEnable(boolean enable) {
    }

    public void setDepthWriteEnable(boolean enable) {
    }

    public void setAlphaThreshold(float threshold) {
    }
}
