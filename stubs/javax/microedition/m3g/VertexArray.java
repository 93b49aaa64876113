/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept, and nothing is
 * ever drawn.
 */
package javax.microedition.m3g;

/** Holds its data: componentSize 1 keeps bytes, 2 keeps shorts; set copies. */
public class VertexArray {
    private final int componentCount;
    private final byte[] bytes;
    private final short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.componentCount = numComponents;
        this.bytes = componentSize == 1 ? new byte[numVertices * numComponents] : null;
        this.shorts = componentSize == 2 ? new short[numVertices * numComponents] : null;
    }

    public int getComponentCount() {
        return componentCount;
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        System.arraycopy(values, 0, bytes, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, shorts, firstVertex * componentCount, numVertices * componentCount);
    }
}
