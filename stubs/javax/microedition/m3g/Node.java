/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public abstract class Node {
    private float alphaFactor = 1.0f;

    Node() {
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0.0f || alphaFactor > 1.0f) {
            throw new IllegalArgumentException("alphaFactor out of [0, 1]");
        }
        this.alphaFactor = alphaFactor;
    }

    public float getAlphaFactor() {
        return alphaFactor;
    }
}
