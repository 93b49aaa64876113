/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class PolygonMode {
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;

    private int culling = CULL_BACK;
    private int shading = SHADE_SMOOTH;
    private boolean perspectiveCorrectionEnabled;

    public PolygonMode() {
    }

    public void setCulling(int mode) {
        if (mode < CULL_BACK || mode > CULL_NONE) {
            throw new IllegalArgumentException("culling mode");
        }
        culling = mode;
    }

    public int getCulling() {
        return culling;
    }

    public void setShading(int mode) {
        if (mode != SHADE_FLAT && mode != SHADE_SMOOTH) {
            throw new IllegalArgumentException("shading mode");
        }
        shading = mode;
    }

    public int getShading() {
        return shading;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrectionEnabled = enable;
    }

    public boolean isPerspectiveCorrectionEnabled() {
        return perspectiveCorrectionEnabled;
    }
}
