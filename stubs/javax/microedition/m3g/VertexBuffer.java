/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class VertexBuffer {
    private VertexArray positions;
    private final float[] positionScaleBias = new float[4];
    private final VertexArray[] texCoords = new VertexArray[2];
    private final float[][] texCoordScaleBias = new float[2][4];

    public VertexBuffer() {
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        setArray(positions, scale, bias, positionScaleBias);
        this.positions = positions;
    }

    /** Returns the positions; scaleBias, if given, receives scale and the three bias values. */
    public VertexArray getPositions(float[] scaleBias) {
        if (scaleBias != null && positions != null) {
            System.arraycopy(positionScaleBias, 0, scaleBias, 0, 4);
        }
        return positions;
    }

    /** Two texture units, as on the phone; another index throws IndexOutOfBoundsException. */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        setArray(texCoords, scale, bias, texCoordScaleBias[index]);
        this.texCoords[index] = texCoords;
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        if (scaleBias != null && texCoords[index] != null) {
            System.arraycopy(texCoordScaleBias[index], 0, scaleBias, 0, texCoords[index].getComponentCount() + 1);
        }
        return texCoords[index];
    }

    public void setColors(VertexArray colors) {
    }

    public void setDefaultColor(int argb) {
    }

    private static void setArray(VertexArray array, float scale, float[] bias, float[] scaleBias) {
        scaleBias[0] = scale;
        for (int i = 1; i < 4; i++) {
            scaleBias[i] = (bias != null && array != null && i <= array.getComponentCount()) ? bias[i - 1] : 0.0f;
        }
    }
}
