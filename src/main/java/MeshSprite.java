/*
 * Wraps an M3G Mesh whose Appearance is built from shared static PolygonMode and CompositingMode
 * objects, selected by flag bits given to the constructors. initStates configures those shared
 * objects, so it has to run before sprites are drawn for the modes to take effect. Because the
 * modes are shared, setPerspectiveCorrection changes every sprite at once. Sprites can also share
 * one Appearance with another sprite, and release drops the mesh, texture and position references.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

public final class MeshSprite {
    /**
     * Last alpha factor after clamping to the range 0 to 1.
     */
    private float alpha = 0.0F;
    /**
     * Shared by every sprite that uses it, so a change here shows on all of them.
     */
    private static final PolygonMode noCullPolygonMode = new PolygonMode();
    private static final PolygonMode backCullPolygonMode = new PolygonMode();
    /**
     * These compositing objects are also shared; initStates sets their blending, and the overlay
     * variants turn off depth testing and depth writes.
     */
    private static final CompositingMode additiveCompositing = new CompositingMode();
    private static final CompositingMode thresholdCompositing = new CompositingMode();
    private static final CompositingMode defaultCompositing = new CompositingMode();
    private static final CompositingMode replaceOverlayCompositing = new CompositingMode();
    private static final CompositingMode modulateCompositing = new CompositingMode();
    private static final CompositingMode overlayCompositing = new CompositingMode();
    private static final CompositingMode additiveOverlayCompositing = new CompositingMode();
    private Mesh mesh = null;
    private TextureData texture = null;
    /**
     * Filled by TextureData.loadGeometry in the resource constructors; release sets it to null.
     */
    float[] position = new float[3];
 
    /**
     * After this call mesh is null, so setAlpha, setTexture and getMesh().use would throw or
     * return null; passing false drops the texture reference without releasing it.
     */
    final void release(boolean freeTextures) {
        if (freeTextures && texture != null) {
            texture.release();
        }
        texture = null;
        mesh = null;
        position = null;
    }
 
    /**
     * Both polygon modes are static, so this turns perspective correction on or off for every
     * sprite at once.
     */
    static void setPerspectiveCorrection(boolean enabled) {
        noCullPolygonMode.setPerspectiveCorrectionEnable(enabled);
        backCullPolygonMode.setPerspectiveCorrectionEnable(enabled);
    }
 
    static void initStates() {
        noCullPolygonMode.setPerspectiveCorrectionEnable(false);
        noCullPolygonMode.setCulling(PolygonMode.CULL_NONE);
        noCullPolygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        backCullPolygonMode.setPerspectiveCorrectionEnable(false);
        backCullPolygonMode.setCulling(PolygonMode.CULL_BACK);
        backCullPolygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        replaceOverlayCompositing.setBlending(CompositingMode.REPLACE);
        replaceOverlayCompositing.setDepthTestEnable(false);
        replaceOverlayCompositing.setDepthWriteEnable(false);
        defaultCompositing.setBlending(CompositingMode.REPLACE);
        thresholdCompositing.setBlending(CompositingMode.REPLACE);
        // With the threshold, fragments whose alpha is below 0.5 are discarded, giving hard-edged
        // cutouts while blending stays REPLACE.
        thresholdCompositing.setAlphaThreshold(0.5F);
        additiveCompositing.setBlending(CompositingMode.ALPHA_ADD);
        modulateCompositing.setBlending(CompositingMode.MODULATE);
        modulateCompositing.setDepthTestEnable(false);
        modulateCompositing.setDepthWriteEnable(false);
        overlayCompositing.setBlending(CompositingMode.ALPHA);
        overlayCompositing.setDepthTestEnable(false);
        overlayCompositing.setDepthWriteEnable(false);
        additiveOverlayCompositing.setBlending(CompositingMode.ALPHA_ADD);
        additiveOverlayCompositing.setDepthTestEnable(false);
        additiveOverlayCompositing.setDepthWriteEnable(false);
    }

    // flag bits: 4 selects the polygon mode; 32, 64, 16, 2, 1, 8 (in that priority) the compositing mode
	MeshSprite(VertexBuffer vertexBuffer, TriangleStripArray triangleStripArray, int layer, int flag) {
        Appearance appearance = new Appearance();
        appearance.setLayer(layer);
        if ((flag & 4) != 0) {
            appearance.setPolygonMode(noCullPolygonMode);
        } else {
            appearance.setPolygonMode(backCullPolygonMode);
        }
        if ((flag & 32) != 0) {
            appearance.setCompositingMode(additiveOverlayCompositing);
        } else if ((flag & 64) != 0) {
            appearance.setCompositingMode(overlayCompositing);
        } else if ((flag & 16) != 0) {
            appearance.setCompositingMode(modulateCompositing);
        } else if ((flag & 2) != 0) {
            appearance.setCompositingMode(replaceOverlayCompositing);
        } else if ((flag & 1) != 0) {
            appearance.setCompositingMode(additiveCompositing);
        } else if ((flag & 8) != 0) {
            appearance.setCompositingMode(thresholdCompositing);
        } else {
            appearance.setCompositingMode(defaultCompositing);
        }
        mesh = new Mesh(vertexBuffer, triangleStripArray, appearance);
    }
 
    /**
     * Reuses the other sprite's Appearance object, so its layer, modes and texture are shared with
     * that sprite; the alpha factor belongs to the Mesh and stays separate.
     */
    MeshSprite(String resourceName, MeshSprite sprite) {
        Object[] resource = TextureData.loadGeometry(resourceName, position);
        VertexBuffer vertexBuffer = (VertexBuffer) resource[0];
        TriangleStripArray triangleStripArray = (TriangleStripArray) resource[1];
        mesh = new Mesh(vertexBuffer, triangleStripArray, sprite.mesh.getAppearance(0));
        if (mesh == null) {
            Engine.reportError(true, new StringBuffer().append("h1").append(resourceName).toString());
        }
    }

    MeshSprite(String resourceName, int layer, int flag) {
        // This one resource name is forced onto bit 32, so it always gets additive overlay
        // compositing whatever flag the caller passes.
        if (resourceName.equals("/f1.apt")) {
            flag |= 32;
        }
        Object[] resource = TextureData.loadGeometry(resourceName, position);
        Appearance appearance;
        (appearance = new Appearance()).setLayer(layer);
        appearance.setPolygonMode((flag & 4) != 0 ? noCullPolygonMode : backCullPolygonMode);
        if ((flag & 32) != 0) {
            appearance.setCompositingMode(additiveOverlayCompositing);
        } else if ((flag & 64) != 0) {
            appearance.setCompositingMode(overlayCompositing);
        } else if ((flag & 16) != 0) {
            appearance.setCompositingMode(modulateCompositing);
        } else if ((flag & 2) != 0) {
            appearance.setCompositingMode(replaceOverlayCompositing);
        } else if ((flag & 1) != 0) {
            appearance.setCompositingMode(additiveCompositing);
        } else if ((flag & 8) != 0) {
            appearance.setCompositingMode(thresholdCompositing);
        } else {
            appearance.setCompositingMode(defaultCompositing);
        }
        mesh = new Mesh((VertexBuffer) resource[0], (TriangleStripArray) resource[1], appearance);
        if (mesh == null) {
            Engine.reportError(true, new StringBuffer().append("h2 ").append(resourceName).toString());
        }
    }
	
    /**
     * Out-of-range values are clamped before they reach the mesh: 1.3 becomes 1 and -0.2 becomes
     * 0.
     */
    final void setAlpha(float alpha) {
        this.alpha = alpha;
        if (this.alpha > 1.0F) {
            this.alpha = 1.0F;
        } else if (this.alpha < 0.0F) {
            this.alpha = 0.0F;
        }
        mesh.setAlphaFactor(this.alpha);
    }
	
    final void setTexture(int slot, TextureData texture) {
        // A null texture, or one with no underlying texture, leaves the current texture in place;
        // whatever slot is given, the texture goes into unit 0 of appearance 0, which other
        // sprites may share.
        if (texture == null || texture.getTexture() == null) {
            return;
        }
        this.texture = texture;
        mesh.getAppearance(0).setTexture(0, this.texture.getTexture());
    }

    final Mesh getMesh() {
        return mesh;
    }
}
