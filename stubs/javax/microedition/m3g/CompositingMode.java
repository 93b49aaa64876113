/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are not kept (the game
 * reads none back), and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class CompositingMode {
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
