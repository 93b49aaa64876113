/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

/** Holds its data: componentSize 1 keeps bytes, 2 keeps shorts; set and get copy. */
public class VertexArray {
    private final int vertexCount;
    private final int componentCount;
    private final int componentSize;
    private final byte[] bytes;
    private final short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException("vertex array shape");
        }
        this.vertexCount = numVertices;
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        this.bytes = componentSize == 1 ? new byte[numVertices * numComponents] : null;
        this.shorts = componentSize == 2 ? new short[numVertices * numComponents] : null;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getComponentCount() {
        return componentCount;
    }

    public int getComponentType() {
        return componentSize;
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) {
            throw new IllegalStateException("not a byte array");
        }
        checkRange(firstVertex, numVertices, values.length);
        System.arraycopy(values, 0, bytes, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) {
            throw new IllegalStateException("not a short array");
        }
        checkRange(firstVertex, numVertices, values.length);
        System.arraycopy(values, 0, shorts, firstVertex * componentCount, numVertices * componentCount);
    }

    public void get(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) {
            throw new IllegalStateException("not a byte array");
        }
        checkRange(firstVertex, numVertices, values.length);
        System.arraycopy(bytes, firstVertex * componentCount, values, 0, numVertices * componentCount);
    }

    public void get(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) {
            throw new IllegalStateException("not a short array");
        }
        checkRange(firstVertex, numVertices, values.length);
        System.arraycopy(shorts, firstVertex * componentCount, values, 0, numVertices * componentCount);
    }

    // the range checks the standard set/get make
    private void checkRange(int firstVertex, int numVertices, int length) {
        if (numVertices < 0 || length < numVertices * componentCount) {
            throw new IllegalArgumentException("numVertices");
        }
        if (firstVertex < 0 || firstVertex + numVertices > vertexCount) {
            throw new IndexOutOfBoundsException("vertex range");
        }
    }
}
