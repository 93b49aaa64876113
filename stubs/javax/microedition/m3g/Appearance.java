/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are not kept (the game
 * reads none back), and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Appearance {
    public Appearance() {
    }

    public void setLayer(int layer) {
    }

    public void setPolygonMode(PolygonMode polygonMode) {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
    }

    public void setTexture(int index, Texture2D texture) {
    }
}
