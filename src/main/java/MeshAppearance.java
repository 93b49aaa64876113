/*
 * Wraps one M3G Mesh together with an Appearance built from a shared set of polygon and
 * compositing modes, chosen by flag bits. initAppearances configures these static modes once, and
 * every instance refers to the same objects, so setPerspectiveCorrection changes all meshes at
 * once. The constructors build the mesh from given buffers, from a geometry file reusing another
 * instance's appearance, or from a file with a layer and flags. setAlpha and setTexture2 then
 * adjust the mesh. release drops its references and optionally frees the texture.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

public final class MeshAppearance {
	/**
	 * Holds the last alpha factor after clamping to 0..1.
	 */
	private float alpha = 0.0F;
	/**
	 * The textured mode draws both faces; the plain mode culls back faces.
	 */
	private static final PolygonMode texturedPolygonMode = new PolygonMode();
	private static final PolygonMode plainPolygonMode = new PolygonMode();
	private static final CompositingMode alphaBlend = new CompositingMode();
	private static final CompositingMode alphaTest = new CompositingMode();
	private static final CompositingMode opaqueBlend = new CompositingMode();
	private static final CompositingMode noDepthOpaque = new CompositingMode();
	private static final CompositingMode additiveBlend = new CompositingMode();
	private static final CompositingMode noDepthBlend = new CompositingMode();
	private static final CompositingMode noDepthAlpha = new CompositingMode();
	private Mesh mesh = null;
	private TextureData texture = null;
	/**
	 * Created at declaration, so it already exists when the file constructors pass it to
	 * TextureData.loadGeometry.
	 */
	float[] coords = new float[3];

	/**
	 * Afterwards mesh and coords are null, so setAlpha and setTexture2 must not be called on this
	 * instance again.
	 */
	final void release(boolean releaseTexture) {
		if (releaseTexture && texture != null)
			texture.free();
		texture = null;
		mesh = null;
		coords = null;
	}

	static void setPerspectiveCorrection(boolean enable) {
		texturedPolygonMode.setPerspectiveCorrectionEnable(enable);
		plainPolygonMode.setPerspectiveCorrectionEnable(enable);
	}

	/**
	 * Appearances hold references to these shared objects, so the settings made here reach every
	 * mesh, including ones built before this call.
	 */
	static void initAppearances() {
		texturedPolygonMode.setPerspectiveCorrectionEnable(false);
		texturedPolygonMode.setCulling(PolygonMode.CULL_NONE);
		texturedPolygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		plainPolygonMode.setPerspectiveCorrectionEnable(false);
		plainPolygonMode.setCulling(PolygonMode.CULL_BACK);
		plainPolygonMode.setShading(PolygonMode.SHADE_SMOOTH);

		noDepthOpaque.setBlending(CompositingMode.REPLACE);
		noDepthOpaque.setDepthTestEnable(false);
		noDepthOpaque.setDepthWriteEnable(false);
		opaqueBlend.setBlending(CompositingMode.REPLACE);
		alphaTest.setBlending(CompositingMode.REPLACE);
		// Fragments whose alpha is below 0.5 are discarded; the rest replace the frame buffer.
		alphaTest.setAlphaThreshold(0.5F);
		alphaBlend.setBlending(CompositingMode.ALPHA_ADD);
		// MODULATE multiplies the frame buffer by the source colour, with no depth test or write.
		additiveBlend.setBlending(CompositingMode.MODULATE);
		additiveBlend.setDepthTestEnable(false);
		additiveBlend.setDepthWriteEnable(false);
		noDepthBlend.setBlending(CompositingMode.ALPHA);
		noDepthBlend.setDepthTestEnable(false);
		noDepthBlend.setDepthWriteEnable(false);
		noDepthAlpha.setBlending(CompositingMode.ALPHA_ADD);
		noDepthAlpha.setDepthTestEnable(false);
		noDepthAlpha.setDepthWriteEnable(false);
	}

	MeshAppearance(VertexBuffer vertices, TriangleStripArray indices, int layer, int flags) {
		Appearance appearance = new Appearance();
		appearance.setLayer(layer);
		// Bit 0x4 picks the unculled textured mode. For example, flags 0x21 get noDepthAlpha
		// because 0x20 outranks 0x1, and flags 0x0C get the textured mode with alphaTest.
		appearance.setPolygonMode((flags & 0x4) != 0 ? texturedPolygonMode : plainPolygonMode);
		// flags are checked in priority order; the first set bit picks the compositing mode
		if ((flags & 0x20) != 0)
			appearance.setCompositingMode(noDepthAlpha);
		else if ((flags & 0x40) != 0)
			appearance.setCompositingMode(noDepthBlend);
		else if ((flags & 0x10) != 0)
			appearance.setCompositingMode(additiveBlend);
		else if ((flags & 0x2) != 0)
			appearance.setCompositingMode(noDepthOpaque);
		else if ((flags & 0x1) != 0)
			appearance.setCompositingMode(alphaBlend);
		else if ((flags & 0x8) != 0)
			appearance.setCompositingMode(alphaTest);
		else
			appearance.setCompositingMode(opaqueBlend);
		// The mesh has a single submesh, so appearance index 0 is the one the other methods use.
		mesh = new Mesh(vertices, indices, appearance);
	}

	/**
	 * Reuses the Appearance object of meshA itself, so a texture later set on either mesh shows on
	 * both.
	 */
	MeshAppearance(String fileName, MeshAppearance meshA) {
		// Element 0 of the result is cast to the vertex buffer and element 1 to the triangle
		// strips.
		Object[] vertexAndTriangles = TextureData.loadGeometry(fileName, coords);
		mesh = new Mesh((VertexBuffer) vertexAndTriangles[0], (TriangleStripArray) vertexAndTriangles[1],
				meshA.mesh.getAppearance(0));
		if (mesh == null)
			Clock2.reportError(true, "h1" + fileName);
	}

	MeshAppearance(String fileName, int layer, int flags) {
		// This file always gets bit 0x20, which outranks every other compositing bit, so it draws
		// with noDepthAlpha.
		if (fileName.equals("/f1.apt"))
			flags |= 0x20;
		Object[] vertexAndTriangles = TextureData.loadGeometry(fileName, coords);
		Appearance appearance = new Appearance();
		appearance.setLayer(layer);
		appearance.setPolygonMode((flags & 0x4) != 0 ? texturedPolygonMode : plainPolygonMode);
		if ((flags & 0x20) != 0)
			appearance.setCompositingMode(noDepthAlpha);
		else if ((flags & 0x40) != 0)
			appearance.setCompositingMode(noDepthBlend);
		else if ((flags & 0x10) != 0)
			appearance.setCompositingMode(additiveBlend);
		else if ((flags & 0x2) != 0)
			appearance.setCompositingMode(noDepthOpaque);
		else if ((flags & 0x1) != 0)
			appearance.setCompositingMode(alphaBlend);
		else if ((flags & 0x8) != 0)
			appearance.setCompositingMode(alphaTest);
		else
			appearance.setCompositingMode(opaqueBlend);
		mesh = new Mesh((VertexBuffer) vertexAndTriangles[0], (TriangleStripArray) vertexAndTriangles[1], appearance);
		if (mesh == null)
			Clock2.reportError(true, "h2 " + fileName);
	}

	/**
	 * Clamps before applying: 1.4 becomes 1.0, -0.2 becomes 0.0, and 0.3 is kept.
	 */
	final void setAlpha(float f) {
		alpha = f;
		if (alpha > 1.0F)
			alpha = 1.0F;
		else if (alpha < 0.0F)
			alpha = 0.0F;
		mesh.setAlphaFactor(alpha);
	}

	final void setTexture2(TextureData textureData) {
		// A null argument, or one without a loaded texture, leaves the current texture unchanged.
		if (textureData == null || textureData.texture == null)
			return;
		else {
			texture = textureData;
			mesh.getAppearance(0).setTexture(0, texture.texture);
		}
	}

	/**
	 * Returns null after release.
	 */
	final Mesh getMesh() {
		return mesh;
	}
}
