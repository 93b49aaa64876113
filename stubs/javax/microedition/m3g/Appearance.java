/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Appearance {
    private int layer;
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;
    private final Texture2D[] textures = new Texture2D[2];

    public Appearance() {
    }

    public void setLayer(int layer) {
        if (layer < -63 || layer > 63) {
            throw new IllegalArgumentException("layer out of [-63, 63]");
        }
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    /** Two texture units, as on the phone; another index throws IndexOutOfBoundsException. */
    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }
}
