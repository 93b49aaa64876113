/**
 * Keeps all camera and sky state in static fields that are shared by the whole game. init resets
 * the camera, reads the saved view and frame from profileData, and builds the sky meshes and
 * textures for the current scenery. updateCamera runs each frame. It picks a transform from rear
 * view, cameraView or the free camera, copies it into Engine.viewMatrix, feeds the eye position
 * back into the camera fields, then fades or animates the sky meshes by heading. release frees the
 * meshes and writes cameraView and savedFrame back to profileData, so init must run before
 * updateCamera uses them.
 */
final class GameScene {
    static final Matrix4 cameraTransform = new Matrix4();
    static float heading;
    /**
     * Indexed as [sceneryVariant - 1][sceneryType - 1]; the picked value in degrees is added to
     * the camera yaw before the sky heading is folded.
     */
    private static short[][] headingOffsets = {{160, 240}, {-150, -140}};
    static float rightHeading;
    static float cameraFov;
    /**
     * Advances by deltaTime only on frames where the suspension shake is applied, so the sine wave
     * resumes where it stopped.
     */
    private static float shakePhase = 0.0F;
    /**
     * Shared by views 2 and 3: each eases it toward RiderPhysics.lateralOffset, at rate 3 and 2
     * per second respectively, so switching views does not jump the sideways offset.
     */
    private static float smoothedOffset = 0.0F;
    static boolean skySquareShown;
    private static float animTime;
    static boolean skyQuadShown;
    /**
     * Chase distance for view 0, eased toward a speed-based target and clamped to at least 6 each
     * frame.
     */
    private static float followDistance = 5.0F;
    /**
     * cameraZ holds the vertical coordinate (bikePosition[1] axis) and cameraDepth the third one;
     * cameraY is an extra height added to cameraZ only when the eye is placed.
     */
    static float cameraY;
    static float cameraZ;
    static float cameraX;
    static float cameraDepth;
    /**
     * Runs 0..3 through nextCameraView: 1 rides on the bike, 2 and 3 follow from the rider matrix,
     * and 0 is the chase or free camera.
     */
    static byte cameraView;
    static byte savedFrame;
    static MeshSprite skySquare;
    static MeshSprite skyQuad;
    static MeshSprite skyLines;
    static TextureData spareSkyTexture;
    /**
     * Once-only guards; index 2 is used by initLabel.
     */
    static boolean[] initialized = {false, false, false, false};
    static TextureData skyTexture;
    static byte[] jarSizeKey =
        {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};

    /**
     * Each mesh and texture is released and then nulled, so a second call does nothing to them;
     * cameraView and savedFrame are stored in profileData slots 4 and 13, which init reads back.
     */
    static void release() {
        if (skyLines != null) {
            skyLines.release(true);
        }
        skyLines = null;
        if (skySquare != null) {
            skySquare.release(true);
        }
        skySquare = null;
        if (skyQuad != null) {
            skyQuad.release(true);
        }
        skyQuad = null;
        if (spareSkyTexture != null) {
            spareSkyTexture.release();
        }
        spareSkyTexture = null;
        if (skyTexture != null) {
            skyTexture.release();
        }
        skyTexture = null;
        CarGame.profileData[4] = cameraView;
        CarGame.profileData[13] = savedFrame;
        GameUtils.refreshAndWait();
    }

    public static void setCameraPosition(float x, float z, float depth) {
        cameraX = x;
        cameraZ = z;
        cameraDepth = depth;
    }

    /**
     * The decrement sits inside the condition, so it runs only when lookupCode is positive and the
     * screen test passes; a result below 1 is clamped to 1, e.g. 30 with deltaMs 50 gives -20,
     * then 1, so this path never reaches zero.
     */
    static void decreaseLookupCode() {
        if (RiderPhysics.lookupCode > 0
                && (CarGame.currentScreen > 1
                    || (CarGame.currentScreen == 1 && Engine.stage == 0))
                && (RiderPhysics.lookupCode -= Engine.deltaMs) < 1) {
            RiderPhysics.lookupCode = 1;
        }
    }

    static void init() {
        animTime = 0.0F;
        cameraY = 1.8F;
        skySquareShown = false;
        cameraZ = 10.0F;
        cameraX = 0.0F;
        cameraDepth = 0.0F;
        cameraFov = 60.0F;
        // One less than the stored value, because nextCameraView below adds one back: stored 2
        // gives 1, then 2; stored 0 gives -1, then 0.
        cameraView = (byte)(CarGame.profileData[4] - 1);
        savedFrame = CarGame.profileData[13];
        if (Engine.screen == 9) {
            // On screen 9 the perspective uses a fixed width of 240, unlike updateCamera, which
            // uses GameState.screenWidth.
            Renderer.setPerspective(cameraFov, 240, GameState.screenHeight, 0.5F, 600.0F);
        }
        nextCameraView();
        if (GameState.sceneryEnabled) {
            if (GameState.sceneryType == 1) {
                skySquare = ShapeFactory.createSquare();
            }
            boolean ok = true;
            // Type 2 with variant 1 builds only the lines. Every other scenery builds the
            // textured quad, and type 1 also builds the square.
            if (GameState.sceneryType == 2 && GameState.sceneryVariant == 1) {
                skyLines = ShapeFactory.createLines();
                ok = false;
            }
            if (ok) {
                skyQuad = ShapeFactory.createTexturedQuad();
                if (GameState.sceneryType == 1) {
                    // Type 1 loads one texture. Other types also load spareSkyTexture, which is
                    // not bound to the quad here; only skyTexture is set on it.
                    skyTexture = new TextureData((byte)99, (short)228, "/li.cc", false);
                }
                else {
                    spareSkyTexture = new TextureData((byte)99, (short)228, "/fa1.cc",false);
                    skyTexture = new TextureData((byte)99, (short)228, "/fa2.cc", false);
                }
                skyQuad.setTexture(0, skyTexture);
            }
        }
    }

    /**
     * Any value of 4 or more wraps to 0, so views cycle 0, 1, 2, 3, 0.
     */
    static void nextCameraView() {
        ++cameraView;
        if (cameraView >= 4) {
            cameraView = 0;
        }
    }

    /**
     * Before the upright menu bike: a depth-only clear, so the floor drawn over its mirror image
     * does not hide it.
     */
    static void prepareLight() {
        Renderer.graphics3D.clear(Renderer.background);
    }

    /**
     * The shift applies to the sum, since + binds tighter than >>: seedKey 10 and seed 4 give 14
     * >> 1 = 7.
     */
    static void initLabel() {
        if (!initialized[2]) {
            Renderer.sceneCounter = Engine.resolveCode(
                new String(GameState.labelChars),
                GameUtils.seedKey + PlayerCar.seed >> 1);
            initialized[2] = true;
        }
    }

    /**
     * The transform is rebuilt only on screen 9 during race states 1 and 2; on other screens the
     * previous cameraTransform is reused, but it is still copied to the view matrix and read back
     * below.
     */
    public static void updateCamera() {
        if (Engine.screen == 9)
        {
            if (GameState.raceState == 2 || GameState.raceState == 1) {
                float fov;
                if (GameState.freeCamera || cameraView == 2) {
                    fov = cameraFov = 60.0F;
                }
                else {
                    // FOV widens with speed and lean: at top speed with lean 0 it is 60 + 30 = 90,
                    // and with lean 0.5 it is 60 + 35 + 30 = 125, the clamp below.
                    fov = cameraFov =
                            60.0F
                                    + 70.0F
                                            * RiderPhysics.smoothedLean
                                            * RiderPhysics.speed
                                            / RiderPhysics.topSpeed
                                        + 30.0F
                                            * RiderPhysics.speed
                                            / RiderPhysics.topSpeed;
                    if (fov > 125.0F) {
                        fov = cameraFov = 125.0F;
                    }
                }
                Renderer.setPerspective(
                    fov,
                    GameState.screenWidth,
                    GameState.screenHeight,
                    0.5F,
                    600.0F);
                // Rear view is checked before cameraView, so it overrides every camera mode.
                if (GameState.rearView) {
                    // Turns the rider frame 180 degrees about Y, then moves 2.5 up and 8 back
                    // before tilting with the accelerations.
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    cameraTransform.rotate(-180.0F, 0.0F, 1.0F, 0.0F);
                    cameraTransform.translate(0.0F, 2.5F, 8.0F);
                    cameraTransform.rotate(
                        Math.toDegrees(RiderPhysics.lateralAccel),
                        0.0F,
                        0.0F,
                        -1.0F);
                    cameraTransform.rotate(
                        Math.toDegrees(RiderPhysics.forwardAccel),
                        -1.0F,
                        0.0F,
                        0.0F);
                }
                else if (cameraView == 1) {
                    // Sits 1 unit above the rider origin and tilts fully with both accelerations,
                    // which is why the shake below skips this view.
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    cameraTransform.translate(0.0F, 1.0F, 0.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.lateralAccel),0.0F, 0.0F, 1.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.forwardAccel), 1.0F, 0.0F, 0.0F);
                }
                else if (cameraView == 2) {
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    // Exponential easing: with deltaTime 0.1 it closes 30% of the gap to
                    // lateralOffset this frame.
                    smoothedOffset +=
                        (RiderPhysics.lateralOffset - smoothedOffset) * Engine.deltaTime * 3.0F;
                    // Pull-back grows with the same speed and lean term as the FOV without its
                    // base 60: at top speed with lean 0 the distance is 6 + 0.02 × 30 = 6.6.
                    cameraTransform.translate(smoothedOffset, 3.5F, 6.0F + 0.02F * (RiderPhysics.smoothedLean * 70.0F * RiderPhysics.speed / RiderPhysics.topSpeed + 30.0F * RiderPhysics.speed / RiderPhysics.topSpeed));
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.lateralAccel) * 0.699999988079071D, 0.0F, 0.0F, 1.0F);
                    // The extra -20 degrees pitches this view down toward the bike.
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.forwardAccel) - 20.0D, 1.0F, 0.0F, 0.0F);
                }
                else if (cameraView == 3) {
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    smoothedOffset +=
                        (RiderPhysics.lateralOffset - smoothedOffset) * Engine.deltaTime * 2.0F;
                    // Pulls the camera in as FOV grows. At fov = 125 it moves 1.3 closer, which
                    // offsets the wider view.
                    cameraTransform.translate(smoothedOffset, 1.5F, 6.0F + RiderPhysics.speed / RiderPhysics.topSpeed - (fov - 60.0F) * 0.02F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.lateralAccel) * 0.699999988079071D, 0.0F, 0.0F, 1.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.forwardAccel), 1.0F, 0.0F, 0.0F);
                }
                else {
                    if (!GameState.freeCamera)
                    {
                        // The distance is kept nonzero by nonZeroFloat, because it is a divisor
                        // below.
                        float distance = GameUtils.nonZeroFloat((float)Math.sqrt((RiderPhysics.bikePosition[0] - cameraX) * (RiderPhysics.bikePosition[0] - cameraX) + (RiderPhysics.bikePosition[1] - cameraZ) *
                                    (RiderPhysics.bikePosition[1] - cameraZ) + (RiderPhysics.bikePosition[2] - cameraDepth) * (RiderPhysics.bikePosition[2] - cameraDepth)));
                        // Target distance is 5 + speed × 2.7 / 70 + (60 - fov) × 0.14, approached
                        // by half the gap per second; at speed 70 and fov 60 the target is 7.7.
                        followDistance +=
                            (5.0F + RiderPhysics.speed * 2.7F / 70.0F + (60.0F - cameraFov) * 0.14F - followDistance) * Engine.deltaTime * 0.5F;
                        if (followDistance < 6.0F)
                        {
                            followDistance = 6.0F;
                        }
                        float lift;
                        // A camera farther than followDistance is dragged along the line to the
                        // bike until it sits exactly followDistance away. A closer camera stays
                        // put, and lift scales the look-at height of 2.5 by how close it is.
                        if (distance > followDistance)
                        {
                            // Example: at distance 10 with followDistance 6, each offset from the
                            // bike is scaled by 0.6, keeping the direction.
                            cameraX = RiderPhysics.bikePosition[0] - (RiderPhysics.bikePosition[0] - cameraX) * followDistance / distance;
                            cameraZ = RiderPhysics.bikePosition[1] - (RiderPhysics.bikePosition[1] - cameraZ) * followDistance / distance;
                            cameraDepth = RiderPhysics.bikePosition[2] - (RiderPhysics.bikePosition[2] - cameraDepth) * followDistance / distance;
                            lift = 1.0F;
                        }
                        else
                        {
                            lift = distance / followDistance;
                        }
                        // Height eases toward 1.8 + 0.027 × speed, e.g. 3.69 at speed 70, closing
                        // the gap at deltaTime per frame.
                        cameraY =
                            GameUtils.zeroSmallFloat(cameraY + (1.8F + RiderPhysics.speed * 0.027F - cameraY) * Engine.deltaTime);
                        cameraTransform.setLookAt(cameraX, cameraZ + cameraY, cameraDepth, RiderPhysics.bikePosition[0], RiderPhysics.bikePosition[1] + 2.5F * lift, RiderPhysics.bikePosition[2], 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                    }
                    else
                    {
                        // Each axis closes the gap to the free-camera target by deltaTime ×
                        // freeCameraSpeed of it per frame.
                        cameraX +=
                            (GameState.freeCameraX - cameraX) * Engine.deltaTime * GameState.freeCameraSpeed;
                        cameraZ +=
                            (GameState.freeCameraY - cameraZ) * Engine.deltaTime * GameState.freeCameraSpeed;
                        cameraDepth +=
                            (GameState.freeCameraZ - cameraDepth) * Engine.deltaTime * GameState.freeCameraSpeed;
                        float dx = cameraX - RiderPhysics.bikePosition[0];
                        float dz = cameraDepth - RiderPhysics.bikePosition[2];
                        // Only the horizontal distance is tested: a camera nearer than 4 (16
                        // squared) is pushed out to exactly 4 along the same direction, leaving
                        // the height unchanged.
                        float distSq = dx * dx + dz * dz;
                        if (distSq < 16.0F)
                        {
                            float dist = GameUtils.nonZeroFloat((float)Math.sqrt(distSq));
                            cameraX = RiderPhysics.bikePosition[0] + dx * 4.0F / dist;
                            cameraDepth = RiderPhysics.bikePosition[2] + dz * 4.0F / dist;
                        }
                        cameraTransform.setLookAt(
                            cameraX,
                            cameraZ + cameraY,
                            cameraDepth,
                            RiderPhysics.bikePosition[0],
                            RiderPhysics.bikePosition[1],
                            RiderPhysics.bikePosition[2],
                            0.0F,
                            1.0F,
                            0.0F,
                            1.0F,
                            1.0F,
                            1.0F);
                    }
                }
                // Roll shake while the suspension is extended: lean × (7 sin(shakePhase) +
                // (nextRandomFloat() - 0.5) × 1.4) degrees about the view axis.
                if (RiderPhysics.suspensionExtended && !GameState.freeCamera && cameraView != 1)
                {
                    cameraTransform.rotate(RiderPhysics.smoothedLean * (7.0F * (float)Math.sin(shakePhase) + (GameUtils.nextRandomFloat() - 0.5F) * 1.4F), 0.0F, 0.0F, 1.0F);
                    shakePhase += Engine.deltaTime;
                }
            }
            else {
                cameraFov = 60.0F;
                Renderer.setPerspective(60.0F, GameState.screenWidth, GameState.screenHeight, 0.5F, 600.0F);
            }
        }
        // Elements 3, 7 and 11 hold the eye translation; reading them back means the chase camera
        // next frame starts from wherever any view left the eye, and cameraY is subtracted because
        // setLookAt adds it again.
        cameraTransform.toArray(Engine.viewMatrix);
        cameraX = Engine.viewMatrix[3];
        cameraZ = Engine.viewMatrix[7] - cameraY;
        cameraDepth = Engine.viewMatrix[11];
        // The camera node gets only the eye translation, with no rotation.
        Engine.cameraNode.setIdentity();
        Engine.cameraNode.translate(Engine.viewMatrix[3], Engine.viewMatrix[7], Engine.viewMatrix[11]);
        if (GameState.sceneryEnabled) {
            // Scenery other than type 1 does no fading: variant 1 animates the lines, and every
            // case returns here.
            if (GameState.sceneryType != 1)
            {
                if (GameState.sceneryVariant == 1) {
                    heading = headingOffsets[GameState.sceneryVariant - 1][GameState.sceneryType - 1] + (float)Math.toDegrees(GameUtils.atan2Approx(Engine.viewMatrix[10], Engine.viewMatrix[2]));
                    // animTime advances at 0.1 + speed / 250 per second and wraps into 0..1; at
                    // speed 150 that is 0.7 per second.
                    animTime += (0.1F + RiderPhysics.speed / 250.0F) * Engine.deltaTime;
                    if (animTime > 1.0F) {
                        animTime -= 1.0F;
                    }
                    ShapeFactory.updateLines(skyLines, animTime);
                }
                return;
            }
            // The heading is folded into 0..180, so 0 means facing the scenery. For example, 300
            // folds to 60, giving alpha (90 - 60) / 90 = 0.33.
            float rawHeading = heading = headingOffsets[GameState.sceneryVariant - 1][GameState.sceneryType - 1] + (float)Math.toDegrees(GameUtils.atan2Approx(Engine.viewMatrix[10], Engine.viewMatrix[2]));
            // One wrap only, so headings are assumed to lie within one turn of the 0..360 range.
            if (heading < 0.0F) {
                heading += 360.0F;
            }
            else if (heading > 360.0F) {
                heading -= 360.0F;
            }
            if (heading > 180.0F) {
                heading = 360.0F - heading;
            }
            // Below 90 the camera faces within 90 degrees of the square: alpha is 1 head-on and
            // falls to 0 at 90.
            if (heading < 90.0F)
            {
                float alpha = (90.0F - heading) / 90.0F;
                skySquareShown = true;
                if (Engine.screen == 9)
                {
                    // Flag 16 hides the effect. Flag 8 fades it out over the second half of
                    // projection[3], so 0.75 halves it. Flag 32 fades it in over the first half,
                    // so 0.25 halves it.
                    if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 16) == 16)
                    {
                        skySquareShown = false;
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 8) == 8)
                    {
                        if (RiderPhysics.projection[3] >= 0.5F) {
                            alpha *= 1.0F - (RiderPhysics.projection[3] - 0.5F) * 2.0F;
                        }
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 32) == 32
                            && RiderPhysics.projection[3] <= 0.5F)
                    {
                        alpha *= RiderPhysics.projection[3] * 2.0F;
                    }
                }
                if (skySquareShown) {
                    skySquare.setAlpha(alpha);
                }
            }
            else
            {
                skySquareShown = false;
            }
            // The second pass tests the opposite direction for skyQuad; rightHeading keeps the
            // unfolded 0..360 value.
            heading = rawHeading + 180.0F;
            if (heading < 0.0F) {
                heading += 360.0F;
            }
            else if (heading > 360.0F) {
                heading -= 360.0F;
            }
            rightHeading = heading;
            if (heading > 180.0F) {
                heading = 360.0F - heading;
            }
            if (heading < 90.0F)
            {
                float alpha = (90.0F - heading) / 90.0F;
                skyQuadShown = true;
                if (Engine.screen == 9)
                {
                    // Same segment flag rules as for the square above.
                    if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 16) == 16)
                    {
                        skyQuadShown = false;
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 8) == 8)
                    {
                        if (RiderPhysics.projection[3] >= 0.5F) {
                            alpha *= 1.0F - (RiderPhysics.projection[3] - 0.5F) * 2.0F;
                        }
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 32) == 32
                            && RiderPhysics.projection[3] <= 0.5F)
                    {
                        alpha *= RiderPhysics.projection[3] * 2.0F;
                    }
                }
                if (skyQuadShown) {
                    skyQuad.setAlpha(alpha);
                }
            }
            else
            {
                skyQuadShown = false;
            }
        }
    }

    // Decodes a hex string whose bytes are XOR-ed with key; optionally prefixes the two-byte length.
    static byte[] hexToBytes(String hex, int key, boolean trackSize)
    {
        // Two hex digits make each byte; with trackSize the length goes first, big-endian: "0A1B"
        // with key 0 gives {0, 2, 10, 27}.
        int len = hex.length() >> 1;
        byte[] bytes = trackSize ? new byte[len + 2] : new byte[len];
        int offset = 0;
        if (trackSize)
        {
            bytes[0] = (byte)(len >> 8 & 255);
            bytes[1] = (byte)len;
            offset = 2;
        }
        int i = 0;
        while (i < hex.length())
        {
            // The key is XOR-ed after the two nibbles are joined and the cast keeps the low 8
            // bits: "41" with key 1 gives 0x40.
            bytes[offset] = (byte)((((GameUtils.hexDigitValue(hex.charAt(i)) << 4) & 240) | (GameUtils.hexDigitValue(hex.charAt(i + 1)) & 15)) ^ key);
            i += 2;
            ++offset;
        }
        return bytes;
    }
}
