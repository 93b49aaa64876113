/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class CompositingMode {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private boolean depthTestEnabled = true;
    private boolean depthWriteEnabled = true;
    private float alphaThreshold = 0.0f;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException("blending mode");
        }
        blending = mode;
    }

    public int getBlending() {
        return blending;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTestEnabled = enable;
    }

    public boolean isDepthTestEnabled() {
        return depthTestEnabled;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWriteEnabled = enable;
    }

    public boolean isDepthWriteEnabled() {
        return depthWriteEnabled;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0.0f || threshold > 1.0f) {
            throw new IllegalArgumentException("threshold out of [0, 1]");
        }
        alphaThreshold = threshold;
    }

    public float getAlphaThreshold() {
        return alphaThreshold;
    }
}
