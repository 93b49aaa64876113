/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.appearance = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public Appearance getAppearance(int index) {
        return appearance;
    }
}
