/*
 * Stand-in for the JSR-184 (M3G) renderer of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures; values set are kept and read back,
 * and nothing is ever drawn.
 */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private boolean depthBufferEnabled;
    private int hints;
    private int viewportX, viewportY, viewportWidth, viewportHeight;
    private Camera camera;
    private final Transform cameraTransform = new Transform();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (!(target instanceof javax.microedition.lcdui.Graphics) && !(target instanceof Image2D)) {
            throw new IllegalArgumentException("target is not a Graphics or Image2D");
        }
        this.target = target;
        this.depthBufferEnabled = depthBuffer;
        this.hints = hints;
    }

    public void releaseTarget() {
        target = null;
    }

    public Object getTarget() {
        return target;
    }

    public boolean isDepthBufferEnabled() {
        return depthBufferEnabled;
    }

    public int getHints() {
        return hints;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("viewport size");
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public int getViewportX() {
        return viewportX;
    }

    public int getViewportY() {
        return viewportY;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    /** Draws nothing; like the real one it needs a bound target. */
    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }

    /** Draws nothing; like the real one it needs a bound target. */
    public void render(Node node, Transform transform) {
        if (node == null) {
            throw new NullPointerException("node");
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }

    /** There are no lights to remove: addLight is never called. */
    public void resetLights() {
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform != null) {
            cameraTransform.set(transform);
        } else {
            cameraTransform.setIdentity();
        }
    }

    public Camera getCamera(Transform transform) {
        if (transform != null) {
            transform.set(cameraTransform);
        }
        return camera;
    }
}
