/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are not kept (the game
 * reads none back), and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class PolygonMode {
    public static final int CULL_BACK = 160;
    public static final int CULL_NONE = 162;
    public static final int SHADE_SMOOTH = 165;

    public PolygonMode() {
    }

    public void setCulling(int mode) {
    }

    public void setShading(int mode) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }
}
