/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Image2D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final int width;
    private final int height;

    /** image is a javax.microedition.lcdui.Image; only its size is kept. */
    public Image2D(int format, Object image) {
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException("format");
        }
        if (!(image instanceof javax.microedition.lcdui.Image)) {
            throw new IllegalArgumentException("image is not an Image");
        }
        this.format = format;
        this.width = ((javax.microedition.lcdui.Image) image).getWidth();
        this.height = ((javax.microedition.lcdui.Image) image).getHeight();
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
