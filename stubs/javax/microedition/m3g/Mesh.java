/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer submesh;
    private Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null) {
            throw new NullPointerException("vertices or submesh");
        }
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public IndexBuffer getIndexBuffer(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("one submesh");
        }
        return submesh;
    }

    public Appearance getAppearance(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("one submesh");
        }
        return appearance;
    }
}
