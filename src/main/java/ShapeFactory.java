/*
 * Builds the small M3G meshes used by the game, each wrapped in a MeshSprite, and refreshes some
 * of them in place each frame. createLines and updateLines share barVertices: the create call must
 * run first because it allocates the array that buildLinePositions fills. createArcMesh and
 * updateTrail share segments, positions and texCoords: createArcMesh chooses the subdivision and
 * sizes the buffers, and updateTrail later fills them from GameState point data in the same vertex
 * order that createArcMesh indexed. clearBuffers drops those shared arrays, so the update methods
 * need the matching create call again before their next use.
 */
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class ShapeFactory {

    // Cached position and texcoord arrays for trail mesh
    private static short[] positions;
    private static short[] texCoords;
    /**
     * Subdivision count per arc of the trail mesh, chosen in createArcMesh; updateTrail walks 6
     * source points per entry and emits rows in this order.
     */
    private static byte[] segments;
    /**
     * Total vertices in the arc mesh, held as a short; for the non-simple layout it comes to 606.
     */
    private static short vertexCount;

    /**
     * After this runs, updateLines and updateTrail throw NullPointerException until createLines or
     * createArcMesh reallocates their buffers.
     */
    static void clearBuffers() {
        positions = null;
        texCoords = null;
        segments = null;
        barVertices = null;
    }

    // Cached line verts
    private static short[] barVertices;


    // Builds the approach-line verts. Called from updateLines and createLines.
    private static short[] buildLinePositions(float delta) {
        // Twenty lines, each writing one 3-vertex triangle (9 shorts) at offset i * 9 in
        // barVertices.
        for (int i = 0; i < 20; i++) {
            int px;
            // Base X per line, plus mirror sign and heading offset.
            int baseX = -150 + (i * 300 / 20);
            // baseX steps by 15 from -150, so i = 10 gives 0; the heading shift is negated when
            // mirrorMode is 2, and a heading of 10 moves every line by 17 units.
            px = baseX + (GameState.mirrorMode == 2 ? -((int) (GameScene.heading * 1.7f)) : (int) (GameScene.heading * 1.7f));

            // Wrap px into [-150, 150]
            while (px < -150) px += 300;
            while (px > 150) px -= 300;

            // Compute per-line py using delta and the per-line phase offset
            int py = (int) (180.0f - 365.0f * delta - phaseOffsets[i]);
            while (py < -185) py += 365;
            // Vanishing-point pull: shrink X when py < 0 to mimic perspective
            if (py < 0) {
                // Only applies for negative py, so (float) py / 180 is negative and the factor is
                // 1 + speed * |py| / 5400; for example py = -90 gives 1 + speed / 60.
                px = (int) (px * (1.0f - (RiderPhysics.speed * (py / 180.0f)) / 30.0f));
            }

            // Picks one of four triangle shapes from py. With delta 0 and phase 9, py is 171, (171
            // + 180) / 2 = 175 and 175 % 10 = 5, so the down-pointing branch runs. py + 180 can
            // fall to -5, giving a slot of 0 or less, which takes the first branch.
            int colorSlot = ((py + 180) / 2) % 10;
            if (colorSlot < 3) {
                // Triangle pointing up
                barVertices[i * 3 * 3] = (short) px;
                barVertices[i * 3 * 3 + 1] = (short) (py + 5);
                barVertices[i * 3 * 3 + 2] = 0;
                barVertices[i * 3 * 3 + 3] = (short) (px - 2);
                barVertices[i * 3 * 3 + 4] = (short) py;
                barVertices[i * 3 * 3 + 5] = 0;
                barVertices[i * 3 * 3 + 6] = (short) (px + 2);
                barVertices[i * 3 * 3 + 7] = (short) py;
                barVertices[i * 3 * 3 + 8] = 0;
            } else if (colorSlot < 5) {
                // Triangle pointing left
                barVertices[i * 3 * 3] = (short) (px - 5);
                barVertices[i * 3 * 3 + 1] = (short) py;
                barVertices[i * 3 * 3 + 2] = 0;
                barVertices[i * 3 * 3 + 3] = (short) px;
                barVertices[i * 3 * 3 + 4] = (short) (py - 2);
                barVertices[i * 3 * 3 + 5] = 0;
                barVertices[i * 3 * 3 + 6] = (short) px;
                barVertices[i * 3 * 3 + 7] = (short) (py + 2);
                barVertices[i * 3 * 3 + 8] = 0;
            } else if (colorSlot < 8) {
                // Triangle pointing down
                barVertices[i * 3 * 3] = (short) (px - 2);
                barVertices[i * 3 * 3 + 1] = (short) py;
                barVertices[i * 3 * 3 + 2] = 0;
                barVertices[i * 3 * 3 + 3] = (short) px;
                barVertices[i * 3 * 3 + 4] = (short) (py - 5);
                barVertices[i * 3 * 3 + 5] = 0;
                barVertices[i * 3 * 3 + 6] = (short) (px + 2);
                barVertices[i * 3 * 3 + 7] = (short) py;
                barVertices[i * 3 * 3 + 8] = 0;
            } else {
                // Triangle pointing right
                barVertices[i * 3 * 3] = (short) px;
                barVertices[i * 3 * 3 + 1] = (short) (py + 2);
                barVertices[i * 3 * 3 + 2] = 0;
                barVertices[i * 3 * 3 + 3] = (short) px;
                barVertices[i * 3 * 3 + 4] = (short) (py - 2);
                barVertices[i * 3 * 3 + 5] = 0;
                barVertices[i * 3 * 3 + 6] = (short) (px + 5);
                barVertices[i * 3 * 3 + 7] = (short) py;
                barVertices[i * 3 * 3 + 8] = 0;
            }
        }

        // Returns the shared array itself, so the caller sees the values that the next call will
        // overwrite.
        return barVertices;
    }

    // Updates the line mesh positions for the given delta
    static final void updateLines(MeshSprite meshSprite, float delta) {
        VertexArray vd = meshSprite.getMesh().getVertexBuffer().getPositions(null);
        // 60 vertices is 20 lines times 3; this overwrites the whole position array in place, and
        // the MeshSprite must come from createLines.
        vd.set(0, 60, buildLinePositions(delta));
    }

    static final MeshSprite createLines() {
        // Must be allocated before buildLinePositions, which writes into it without checking.
        barVertices = new short[20 * 9];
        short[] verts = buildLinePositions(0.0f);

        // Component size 2 stores the positions as shorts, matching barVertices.
        VertexArray positions = new VertexArray(verts.length / 3, 3, 2);
        positions.set(0, verts.length / 3, verts);

        VertexBuffer vb = new VertexBuffer();
        // A scale of 0.005 maps the ±150 coordinate range to ±0.75.
        vb.setPositions(positions, 0.005f, null);
        vb.setDefaultColor(0xFFCCCCCC);

        // Indices are just 0..59 because every triangle owns its three vertices.
        int[] indices = new int[60];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }

        // Twenty strips of length 3 draw each line as a separate triangle, with no triangles
        // joining neighbours.
        int[] stripLengths = new int[20];
        for (int i = 0; i < stripLengths.length; i++) {
            stripLengths[i] = 3;
        }

        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);

        return new MeshSprite(vb, tsa, 55, 0);
    }

    // Flat hexagon marker in the XZ plane
    static MeshSprite createTriangleMarker() {
        // Six (x, y, z) points with y = 0; read as (x, z) they are (-6,0), (-3,6), (-3,-6), (3,6),
        // (3,-6), (6,0), zig-zagging across the hexagon.
        byte[] coords = {-6, 0, 0, -3, 0, 6, -3, 0, -6, 3, 0, 6, 3, 0, -6, 6, 0, 0};
        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);

        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positionArray, 1.0F, null);
        vb.setDefaultColor(0x77000000); // 半透明黑色
        // One strip of 6 vertices yields 4 triangles that cover the hexagon.
        TriangleStripArray tsa = new TriangleStripArray(new int[]{0, 1, 2, 3, 4, 5}, new int[]{6});
        return new MeshSprite(vb, tsa, 4, 64);
    }

    // Textured quad; its shape and scale depend on the variant
    static MeshSprite createTexturedQuad() {
        byte[] coords;
        // Variant 1 gives a 2x2 square centred on the origin; any other variant gives a taller
        // quad from y = 2 down to y = -7.
        if (GameState.sceneryVariant == 1) {
            coords = new byte[]{1, 1, 0, -1, 1, 0, 1, -1, 0, -1, -1, 0};
        } else {
            coords = new byte[]{2, 2, 0, -2, 2, 0, 2, -7, 0, -2, -7, 0};
        }

        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);
        VertexBuffer vb = new VertexBuffer();
        // The non-variant-1 quad is scaled by 0.2, so it spans x ±0.4 and y from 0.4 to -1.4.
        vb.setPositions(positionArray, GameState.sceneryVariant == 1 ? 1.0F : 0.2F, null);

        // UV pairs map the corners of the texture onto the four corners in strip order: the first
        // vertex (+x, +y) gets u = 1, v = 0 and the last (-x, -y) gets u = 0, v = 1.
        byte[] uvCoords = {1, 0, 0, 0, 1, 1, 0, 1};
        VertexArray uvArray = new VertexArray(uvCoords.length / 2, 2, 1);
        uvArray.set(0, uvCoords.length / 2, uvCoords);
        vb.setTexCoords(0, uvArray, 1.0F, null);
        int[] indices = {0, 1, 2, 3};
        int[] stripLengths = {4};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 54, 36);
    }

    // Square colored by tier and variant
    static MeshSprite createSquare() {
        // Strip order top-right, top-left, bottom-right, bottom-left forms two triangles covering
        // the 4x4 square; the 1.4 scale makes it 5.6 units wide.
        byte[] coords = {2, 2, 0, -2, 2, 0, 2, -2, 0, -2, -2, 0};
        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);
        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positionArray, 1.4F, null);
        // Index ((tier - 1) << 1) + variant - 1 maps tier and variant in 1..2 to 0..3; tier 2 with
        // variant 1 gives 2. Values outside 1..2 index past fillColors and throw.
        vb.setDefaultColor(fillColors[((GameState.tier - 1) << 1) + GameState.sceneryVariant - 1]);
        int[] indices = {0, 1, 2, 3};
        int[] stripLengths = {4};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 55, 32);
    }

    // Small triangle with per-vertex colors
    static MeshSprite createTwoColorTriangle() {
        // Three points in the x = 0 plane: the apex at the origin and two corners at z = -1, y =
        // ±1.
        byte[] coords = {0, 0, 0, 0, -1, -1, 0, 1, -1};
        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);
        // RGB bytes are read by M3G as unsigned, so -1 is 255: the apex gets (255, 0, 0) and the
        // two corners (255, 255, 0).
        byte[] colors = {-1, 0, 0, -1, -1, 0, -1, -1, 0};
        VertexArray colorArray = new VertexArray(colors.length / 3, 3, 1);
        colorArray.set(0, colors.length / 3, colors);
        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positionArray, 1.0F, null);
        // Per-vertex colors are set here, so the mesh carries no default color.
        vb.setColors(colorArray);
        int[] indices = {0, 1, 2};
        int[] stripLengths = {3};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 50, 4);
    }

    // Small triangle with per-vertex colors and alpha
    static MeshSprite createAxisTriangle() {
        // Points in the y = 0 plane: the tip at z = 1 and the base corners at x = ±1.
        byte[] coords = {0, 0, 1, -1, 0, 0, 1, 0, 0};
        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);

        // Four RGBA components per vertex with RGB at 127; the tip has alpha -1 (255 unsigned) and
        // the base corners alpha 1.
        byte[] colors = {127, 127, 127, -1, 127, 127, 127, 1, 127, 127, 127, 1};
        VertexArray colorArray = new VertexArray(colors.length / 4, 4, 1);
        colorArray.set(0, colors.length / 4, colors);

        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positionArray, 1.0F, null);
        vb.setColors(colorArray);
        int[] indices = {0, 1, 2};
        int[] stripLengths = {3};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 40, 36);
    }

    // Four triangles with per-vertex colors
    static MeshSprite createSpikes() {
        // Twelve points forming four separate triangles, two in the plane x = -10 and two in x =
        // 10, each with a tip at z = 10.
        byte[] coords = {-10, -8, 0, -10, -6, 0, -10, -7, 10, 10, -8, 0, 10, -6, 0, 10, -7, 10, -10, 2, 0, -10, 0, 0, -10,
                1, 10, 10, 2, 0, 10, 0, 0, 10, 1, 10};
        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);
        // Each triangle repeats the same three unsigned RGB colors: (255, 0, 223), then (0, 0,
        // 255), then (0, 0, 0).
        byte[] colors = {-1, 0, -33, 0, 0, -1, 0, 0, 0, -1, 0, -33, 0, 0, -1, 0, 0, 0, -1, 0, -33, 0, 0, -1, 0, 0, 0, -1,
                0, -33, 0, 0, -1, 0, 0, 0};
        VertexArray colorArray = new VertexArray(colors.length / 3, 3, 1);
        colorArray.set(0, colors.length / 3, colors);
        VertexBuffer vb = new VertexBuffer();
        // A scale of 0.1 turns the ±10 extents into ±1.
        vb.setPositions(positionArray, 0.1F, null);
        vb.setColors(colorArray);
        int[] indices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // Four strips of length 3 keep the spike triangles unconnected.
        int[] stripLengths = {3, 3, 3, 3};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 30, 5);
    }

    /**
     * Indexed [tier - 1][variant - 1][idx] by applyColor; two tiers, two variants and two entries
     * each.
     */
    private static final int[][][] colorTable = {{{-14798569, -13093841}, {-11381148, -12501189}},
            {{-13025506, -12698047}, {-15327216, -15461355}}};
    /**
     * Indexed by createSquare through the tier and variant formula there; the last entry is also
     * the createTinyQuad color.
     */
    private static final int[] fillColors = {-10526976, -14403011, -12172288, -13421773};
    /**
     * One phase per line in buildLinePositions, so it must hold at least 20 entries; each value
     * shifts that line's py so the lines do not move in step.
     */
    private static short[] phaseOffsets = {9, 376, 250, 355, 319, 146, 363, 17, 154, 285, 324, 298, 199, 397, 3, 239, 338, 261, 117, 188};

    // Reassigns the default color of a meshSprite based on tier/variant and index
    static void applyColor(MeshSprite meshSprite, int idx) {
        // Requires tier and variant in 1..2 and idx in 0..1, otherwise the lookup throws
        // ArrayIndexOutOfBoundsException.
        meshSprite.getMesh().getVertexBuffer().setDefaultColor(colorTable[GameState.tier - 1][GameState.sceneryVariant - 1][idx]);
    }

    // Flat quad in the XZ plane
    static MeshSprite createTinyQuad() {
        // Points in the y = 0 plane spanning x from -1 to 1 and z from 0 to 1; in strip order they
        // form two triangles.
        byte[] coords = {-1, 0, 0, 1, 0, 0, -1, 0, 1, 1, 0, 1};
        VertexArray positionArray = new VertexArray(coords.length / 3, 3, 1);
        positionArray.set(0, coords.length / 3, coords);
        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positionArray, 1.0F, null);
        // The same ARGB value as fillColors[3].
        vb.setDefaultColor(-13421773);
        int[] indices = {0, 1, 2, 3};
        int[] stripLengths = {4};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 5, 2);
    }

    // Replaces the ten positions of a mesh made by createShadowMesh
    static final void updatePositions(MeshSprite meshSprite, byte[] coords) {
        VertexArray vd = meshSprite.getMesh().getVertexBuffer().getPositions(null);
        // coords must hold at least 30 bytes (10 vertices of x, y, z), and the mesh must have a
        // byte position array of 10 vertices as createShadowMesh builds.
        vd.set(0, 10, coords);
    }

    /**
     * coordArray supplies 10 byte positions, which updatePositions can replace later while the UVs
     * and strips stay fixed.
     */
    static final MeshSprite createShadowMesh(byte[] coordArray) {
        VertexArray positionArray = new VertexArray(10, 3, 1);
        positionArray.set(0, 10, coordArray);
        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positionArray, 0.06153846F, null);

        // The UV bytes are in 1/32 units, so 16 is 0.5 and 32 is 1.0. Vertices 0 to 5 cover u from
        // 0 to 0.5 and vertices 6 to 9 cover u from 0.5 to 1.
        byte[] uvCoords = {2, 0, 2, 32, 0, 0, 0, 32, 16, 0, 16, 32, 16, 32, 32, 32, 16, 0, 32, 0};
        VertexArray uvArray = new VertexArray(10, 2, 1);
        uvArray.set(0, 10, uvCoords);
        vb.setTexCoords(0, uvArray, 0.03125F, null);
        int[] indices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The first strip uses vertices 0 to 5 (4 triangles) and the second uses 6 to 9 (2
        // triangles), matching the UV halves.
        int[] stripLengths = {6, 4};
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 4, 20);
    }

    /**
     * start is a point index into the circular GameState data, where each point owns 6 vertex
     * indices and 12 texcoord shorts. The mesh must come from createArcMesh, and segments,
     * positions and texCoords must still be allocated.
     */
    static void updateTrail(MeshSprite meshSprite, int start, boolean extended) {
        // Moves the window back 4 points when extended or 2 otherwise, so the mesh begins behind
        // start.
        if (extended) {
            start -= 4;
        } else {
            start -= 2;
        }

        // Lowest coordinate on each axis over the vertices in range
        float minX = 999999.0F;
        // Seeded with a large value and lowered below to the minimum of each axis.
        float minY = 999999.0F;
        float minZ = 999999.0F;

        int h;
        int texCoordIdx;
        int paramIdx;
        int offsetIdx;
        int vertexBase;
        float p0x;
        float p0y;
        float p0z;
        float p1x;
        float p1y;
        float p1z;
        float p2x;
        float p2y;
        float p2z;
        short uv0x;
        short uv0y;
        short uv1x;
        short uv1y;
        short uv2x;
        short uv2y;
        // Scans 6 * segments.length indices starting at start * 6; each index wraps only once, so
        // the offset must stay within one lap of pointCount * 6.
        for (h = 0; h < 6 * segments.length; ++h) {
            int pointIdx;
            if ((pointIdx = start * 6 + h) < 0) {
                pointIdx += GameState.pointCount * 6;
            } else if (pointIdx >= GameState.pointCount * 6) {
                pointIdx -= GameState.pointCount * 6;
            }

            // Each coordinate is read through vertexIndices, so pointIdx selects an index entry
            // and not a coordinate directly.
            if (GameState.vertexCoords[0][GameState.vertexIndices[pointIdx]] < minX) {
                minX = GameState.vertexCoords[0][GameState.vertexIndices[pointIdx]];
            }

            if (GameState.vertexCoords[1][GameState.vertexIndices[pointIdx]] < minY) {
                minY = GameState.vertexCoords[1][GameState.vertexIndices[pointIdx]];
            }

            if (GameState.vertexCoords[2][GameState.vertexIndices[pointIdx]] < minZ) {
                minZ = GameState.vertexCoords[2][GameState.vertexIndices[pointIdx]];
            }
        }

        // The minimum corner found above is handed to the camera as its target.
        GameState.trackMatrix.setIdentity();
        GameState.trackMatrix.translate(minX, minY, minZ);

        // Fill positions and texture coordinates for each arc segment (both sides),
        // subdivided by the segments[] counts
        h = 0;
        // h and texCoordIdx are write cursors into positions and texCoords; paramIdx counts
        // triangles read, so each step advances 3 vertex indices and 6 texcoord shorts.
        texCoordIdx = 0;
        paramIdx = 0;

        // The loop order of arc, side and row must match the cursor order in createArcMesh pass 2,
        // or the indices would point at the wrong vertices.
        for (int arcIdx = 0; arcIdx < segments.length; ++arcIdx) {
            for (offsetIdx = 0; offsetIdx < 2; ++offsetIdx) {
                // The same single wrap as above, applied to the triangle's first vertex index and,
                // below, to its texcoord offset in the pointCount * 12 ring.
                if ((vertexBase = start * 6 + paramIdx * 3) < 0) {
                    vertexBase += GameState.pointCount * 6;
                } else if (vertexBase >= GameState.pointCount * 6) {
                    vertexBase -= GameState.pointCount * 6;
                }

                int uvOffset;
                if ((uvOffset = start * 12 + paramIdx * 6) < 0) {
                    uvOffset += GameState.pointCount * 12;
                } else if (uvOffset >= GameState.pointCount * 12) {
                    uvOffset -= GameState.pointCount * 12;
                }

                int uvIndex = uvOffset;
                // Advanced here so the second side of the arc reads the next triangle.
                ++paramIdx;

                // The first triangle is read in reverse, so its third stored vertex and UV become
                // p0 and its first become p2; the second triangle uses stored order.
                if (offsetIdx == 0) {
                    p2x = GameState.vertexCoords[0][GameState.vertexIndices[vertexBase]];
                    p2y = GameState.vertexCoords[1][GameState.vertexIndices[vertexBase]];
                    p2z = GameState.vertexCoords[2][GameState.vertexIndices[vertexBase]];
                    p1x = GameState.vertexCoords[0][GameState.vertexIndices[vertexBase + 1]];
                    p1y = GameState.vertexCoords[1][GameState.vertexIndices[vertexBase + 1]];
                    p1z = GameState.vertexCoords[2][GameState.vertexIndices[vertexBase + 1]];
                    p0x = GameState.vertexCoords[0][GameState.vertexIndices[vertexBase + 2]];
                    p0y = GameState.vertexCoords[1][GameState.vertexIndices[vertexBase + 2]];
                    p0z = GameState.vertexCoords[2][GameState.vertexIndices[vertexBase + 2]];
                    uv2x = GameState.texCoordSource[uvIndex];
                    uv2y = GameState.texCoordSource[uvIndex + 1];
                    uv1x = GameState.texCoordSource[uvIndex + 2];
                    uv1y = GameState.texCoordSource[uvIndex + 3];
                    uv0x = GameState.texCoordSource[uvIndex + 4];
                    uv0y = GameState.texCoordSource[uvIndex + 5];
                } else {
                    p0x = GameState.vertexCoords[0][GameState.vertexIndices[vertexBase]];
                    p0y = GameState.vertexCoords[1][GameState.vertexIndices[vertexBase]];
                    p0z = GameState.vertexCoords[2][GameState.vertexIndices[vertexBase]];
                    p1x = GameState.vertexCoords[0][GameState.vertexIndices[vertexBase + 1]];
                    p1y = GameState.vertexCoords[1][GameState.vertexIndices[vertexBase + 1]];
                    p1z = GameState.vertexCoords[2][GameState.vertexIndices[vertexBase + 1]];
                    p2x = GameState.vertexCoords[0][GameState.vertexIndices[vertexBase + 2]];
                    p2y = GameState.vertexCoords[1][GameState.vertexIndices[vertexBase + 2]];
                    p2z = GameState.vertexCoords[2][GameState.vertexIndices[vertexBase + 2]];
                    uv0x = GameState.texCoordSource[uvIndex];
                    uv0y = GameState.texCoordSource[uvIndex + 1];
                    uv1x = GameState.texCoordSource[uvIndex + 2];
                    uv1y = GameState.texCoordSource[uvIndex + 3];
                    uv2x = GameState.texCoordSource[uvIndex + 4];
                    uv2y = GameState.texCoordSource[uvIndex + 5];
                }

                // Row k of n places a vertex at k/n along p0 to p2; row 1 adds p0 and the point at
                // 1/n along p0 to p1, giving a strip of 3. Later rows add k vertices across to the
                // p0 to p1 edge, 1 + k in total, as createArcMesh counts.
                for (int segIdx = 1; segIdx <= segments[arcIdx]; ++segIdx) {
                    // Row start on the edge p0 -> p2
                    short rowStartX = (short) ((p0x + (p2x - p0x) * segIdx / segments[arcIdx] - minX) * 45.0F);
                    // Positions are stored relative to the minimum corner and multiplied by 45,
                    // undone by the 1/45 scale in createArcMesh. A point 2.0 above the minimum
                    // stores 90, and the short range limits the offset to about 728.
                    positions[h] = rowStartX;
                    short rowStartY = (short) ((p0y + (p2y - p0y) * segIdx / segments[arcIdx] - minY) * 45.0F);
                    positions[h + 1] = rowStartY;
                    short rowStartZ = (short) ((p0z + (p2z - p0z) * segIdx / segments[arcIdx] - minZ) * 45.0F);
                    positions[h + 2] = rowStartZ;
                    h += 3;

                    // UVs are copied from texCoordSource without a scale factor, so they keep the
                    // units of the source, which createArcMesh reads as 1/256 per step.
                    short rowStartU = (short) (uv0x + (uv2x - uv0x) * segIdx / segments[arcIdx]);
                    texCoords[texCoordIdx] = rowStartU;
                    short rowStartV = (short) (uv0y + (uv2y - uv0y) * segIdx / segments[arcIdx]);
                    texCoords[texCoordIdx + 1] = rowStartV;
                    texCoordIdx += 2;
                    // The first row needs no interpolation across: its vertices are the row start,
                    // p0 itself and the point at 1/n on the p0 to p1 edge.
                    if (segIdx == 1) {
                        // p0 is the apex where both edges meet, so row 1 uses it directly.
                        positions[h] = (short) ((p0x - minX) * 45.0F);
                        positions[h + 1] = (short) ((p0y - minY) * 45.0F);
                        positions[h + 2] = (short) ((p0z - minZ) * 45.0F);
                        h += 3;
                        texCoords[texCoordIdx] = uv0x;
                        texCoords[texCoordIdx + 1] = uv0y;
                        texCoordIdx += 2;
                        positions[h] = (short) ((p0x + (p1x - p0x) / segments[arcIdx] - minX) * 45.0F);
                        positions[h + 1] = (short) ((p0y + (p1y - p0y) / segments[arcIdx] - minY) * 45.0F);
                        positions[h + 2] = (short) ((p0z + (p1z - p0z) / segments[arcIdx] - minZ) * 45.0F);
                        h += 3;
                        texCoords[texCoordIdx] = (short) (uv0x + (uv1x - uv0x) / segments[arcIdx]);
                        texCoords[texCoordIdx + 1] = (short) (uv0y + (uv1y - uv0y) / segments[arcIdx]);
                        texCoordIdx += 2;
                    } else {
                        // Row end on the edge p0 -> p1; interpolate across the row
                        short rowEndX = (short) ((p0x + (p1x - p0x) * segIdx / segments[arcIdx] - minX) * 45.0F);
                        // The row end is k/n along p0 to p1, the counterpart of the row start on
                        // the other edge.
                        short rowEndY = (short) ((p0y + (p1y - p0y) * segIdx / segments[arcIdx] - minY) * 45.0F);
                        short rowEndZ = (short) ((p0z + (p1z - p0z) * segIdx / segments[arcIdx] - minZ) * 45.0F);
                        short rowEndU = (short) (uv0x + (uv1x - uv0x) * segIdx / segments[arcIdx]);
                        short rowEndV = (short) (uv0y + (uv1y - uv0y) * segIdx / segments[arcIdx]);

                        // Steps 0 to k - 1 divide by k - 1, so step 0 repeats the row start and
                        // the last step lands on the row end; segIdx is at least 2 here, so the
                        // divisor is never zero. These steps use integer math, so fractions
                        // truncate toward zero.
                        for (int step = 0; step < segIdx; step++) {
                            positions[h] = (short) (rowStartX + (rowEndX - rowStartX) * step / (segIdx - 1));
                            positions[h + 1] = (short) (rowStartY + (rowEndY - rowStartY) * step / (segIdx - 1));
                            positions[h + 2] = (short) (rowStartZ + (rowEndZ - rowStartZ) * step / (segIdx - 1));
                            h += 3;
                            texCoords[texCoordIdx] = (short) (rowStartU + (rowEndU - rowStartU) * step / (segIdx - 1));
                            texCoords[texCoordIdx + 1] = (short) (rowStartV + (rowEndV - rowStartV) * step / (segIdx - 1));
                            texCoordIdx += 2;
                        }
                    }
                }
            }
        }

        // Vertex count and component size come from the arrays createArcMesh made.
        VertexArray positionData = meshSprite.getMesh().getVertexBuffer().getPositions(null);
        // Uploads the whole buffer every call; the write cursors have covered it completely
        // because the counts match those in createArcMesh.
        positionData.set(0, positions.length / 3, positions);
        VertexArray texCoordData = meshSprite.getMesh().getVertexBuffer().getTexCoords(0, null);
        texCoordData.set(0, texCoords.length / 2, texCoords);
    }

    /**
     * Sizes the strips and indices for the subdivision and allocates the shared buffers; the
     * vertex data stays unfilled until updateTrail runs.
     */
    static MeshSprite createArcMesh() {

        // The simple layout uses one row per arc, and the other layout subdivides the middle arcs
        // more finely.
        if (GameState.simpleLayout) {
            segments = new byte[]{1, 1, 1, 1, 1, 1};
        } else {
            segments = new byte[]{1, 4, 20, 8, 2, 1};
        }
        // Pass 1 sets every strip length, the index total and the vertex total from segments
        // alone.
        int sLen = segments.length;
        // ---- Pass 1: strip lengths, index count and vertex count ----
        int numStrips = 0;
        // Two strips per subdivision row, one for each triangle of the arc; for the non-simple
        // layout that is (1+4+20+8+2+1) * 2 = 72.
        for (int i = 0; i < sLen; i++) numStrips += segments[i] << 1;

        // Each arc takes 2 * n strip lengths: the first n entries serve the first triangle and the
        // next n the second.
        int[] stripLengths = new int[numStrips];
        int stripBase = 0;
        int batchLen = 0;
        vertexCount = 0;

        for (int s = 0; s < sLen; s++) {
            // The 1 counts row 1's extra apex vertex; row k then adds k + 1 vertices. For n = 1
            // that makes 3, and for n = 4 it makes 1 + 2 + 3 + 4 + 5 = 15.
            vertexCount = (short) (vertexCount + 1);
            for (int k = 1; k <= segments[s]; k++) {
                batchLen += (k << 1) + 1;
                vertexCount = (short) (vertexCount + (k + 1));
                // Row k's strip has 2k + 1 indices: the row start, then one pair per vertex of the
                // row.
                stripLengths[stripBase + k - 1] = (k << 1) + 1;
                stripLengths[stripBase + k - 1 + segments[s]] = (k << 1) + 1;
            }
            stripBase += segments[s] << 1;
        }
        // batchLen counts one side of each arc, so it is doubled for both triangles; in the simple
        // layout each arc adds 3, giving 18 and then 36.
        int indexCount = batchLen << 1;
        // Doubled for the two triangles per arc; the non-simple layout reaches 303 * 2 = 606.
        vertexCount = (short) (vertexCount << 1);

        // ---- Pass 2: build index strip ----
        int[] indices = new int[indexCount];
        // cursor tracks the next vertex number in the order updateTrail writes vertices, and
        // stripIdx is the write position in indices.
        int stripIdx = 0;
        int cursor = 0;
        // Loop order of arc, side and row mirrors updateTrail.
        for (int s = 0; s < sLen; s++) {
            for (int k = 0; k < 2; k++) {
                for (int j = 1; j <= segments[s]; j++) {
                    indices[stripIdx++] = cursor++;
                    // Row 1's three vertices form a complete 3-index strip on their own.
                    if (j == 1) {
                        indices[stripIdx++] = cursor++;
                        indices[stripIdx++] = cursor++;
                        continue;
                    }
                    // Each later strip starts with the row's start vertex, then alternates
                    // previous-row and current-row vertices.
                    int l = 0;
                    while (l < j) {
                        // cursor - j - 1 reaches back to the matching vertex of the previous row.
                        // For j = 2 that formula would give p0, row 1's second vertex, so cursor -
                        // 4 takes row 1's start vertex instead, then step 1 gives the 1/n point on
                        // the p0 to p1 edge.
                        indices[stripIdx++] = (j == 2 && l == 0) ? cursor - 4 : cursor - j - 1;
                        indices[stripIdx++] = cursor++;
                        l++;
                    }
                }
            }
        }

        // ---- Allocate shared positions/texCoords arrays sized for the vertex count ----
        positions = new short[vertexCount * 3];
        // Two UV components per vertex, filled by updateTrail.
        texCoords = new short[vertexCount << 1];

        // Component size 2 matches the short arrays that updateTrail uploads.
        VertexArray posArr = new VertexArray(vertexCount, 3, 2);
        VertexArray uvArr = new VertexArray(vertexCount, 2, 2);
        VertexBuffer vb = new VertexBuffer();
        // Scale 1/45 undoes the 45 multiplier applied in updateTrail.
        vb.setPositions(posArr, 0.022222223F, null);
        // Scale 1/256, so a stored UV of 256 maps to 1.0 and 128 to 0.5.
        vb.setTexCoords(0, uvArr, 0.00390625F, null);
        TriangleStripArray tsa = new TriangleStripArray(indices, stripLengths);
        return new MeshSprite(vb, tsa, 0, 4);
    }
}
