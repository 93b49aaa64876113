import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * M3G texture made from a ".cc" image, and the static ".apt" mesh loader.
 */
public final class TextureData {
    private Texture2D texture = null;

    /**
     * format is the Image2D format (99 RGB for the scenery textures, 100 RGBA for the menu wheel,
     * whose mesh uses the alpha threshold), blending the Texture2D function (228 = FUNC_REPLACE).
     * What flag selects no caller shows (true only for the wheel); nothing here depends on it.
     * The image must have power-of-two width and height.
     */
    TextureData(byte format, short blending, String path, boolean flag) {
        Image image = GameUtils.loadImage(path);
        if (image != null) {
            texture = new Texture2D(new Image2D(format, image));
            texture.setBlending(blending);
        }
    }

    final Texture2D getTexture() {
        return texture;
    }

    final void release() {
        texture = null;
    }

    /*
     * ".apt" mesh file, big-endian (DataInputStream):
     *   header: 3 x { s8 digits ; s32 value }  -> origin[k] = value / 10^max(digits,1)
     *           (the mesh origin: the position MeshSprite keeps for distance culling)
     *           u16 bodyLength ; then bodyLength bytes of body:
     *   body:   u16 n                      vertex count
     *           f32 scale                  position = (x,y,z) * scale + origin
     *           n x { s16 x ; s16 y ; s16 z }
     *           u8 parts                   bit 0: texcoords follow, bit 1: colours follow
     *           [bit 0] f32 uvScale ; n x { s16 u ; s16 v }   texcoord = (u,v) * uvScale
     *           [bit 1] n x { u8 r ; u8 g ; u8 b }
     *           u16 strips ; strips x u16 stripLength ; sum(stripLength) x u16 vertexIndex
     * No normals: the game sets no lights.
     * Returns {VertexBuffer, TriangleStripArray}; a file that cannot be read reports "h4 path".
     */
    static Object[] loadGeometry(String path, float[] origin) {
        Object[] result = null;
        InputStream stream = null;
        try {
            DataInputStream in = new DataInputStream(stream = GameUtils.openResource(path));
            for (int k = 0; k < 3; k++) {
                byte digits = in.readByte();
                float divisor = 10.0F;
                for (int d = 1; d < digits; d++) {
                    divisor *= 10.0F;
                }
                origin[k] = in.readInt() / divisor;
            }
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            in = new DataInputStream(new ByteArrayInputStream(body));
            int n = in.readUnsignedShort();
            VertexBuffer vertexBuffer = new VertexBuffer();
            float scale = in.readFloat();
            short[] values = new short[n * 3];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readShort();
            }
            VertexArray positions = new VertexArray(n, 3, 2);
            positions.set(0, n, values);
            vertexBuffer.setPositions(positions, scale, origin);
            int parts = in.readUnsignedByte();
            if ((parts & 1) != 0) {
                scale = in.readFloat();
                values = new short[n * 2];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readShort();
                }
                VertexArray texCoords = new VertexArray(n, 2, 2);
                texCoords.set(0, n, values);
                vertexBuffer.setTexCoords(0, texCoords, scale, null);
            }
            if ((parts & 2) != 0) {
                byte[] rgb = new byte[n * 3];
                in.readFully(rgb);
                VertexArray colors = new VertexArray(n, 3, 1);
                colors.set(0, n, rgb);
                vertexBuffer.setColors(colors);
            }
            int[] stripLengths = new int[in.readUnsignedShort()];
            int count = 0;
            for (int i = 0; i < stripLengths.length; i++) {
                count += stripLengths[i] = in.readUnsignedShort();
            }
            int[] indices = new int[count];
            for (int i = 0; i < count; i++) {
                indices[i] = in.readUnsignedShort();
            }
            result = new Object[]{vertexBuffer, new TriangleStripArray(indices, stripLengths)};
        } catch (Exception e) {
            result = null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
        if (result == null) {
            Engine.reportError(true, "h4 " + path);
        }
        return result;
    }
}
