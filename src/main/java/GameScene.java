final class GameScene {
    /**
     * Shared view transform. It is rebuilt every frame on screen 9 and otherwise keeps its last
     * matrix, which is still read back below.
     */
    static final Matrix4 cameraTransform = new Matrix4();
    static float heading;
    /**
     * Indexed as [sceneryVariant - 1][sceneryType - 1], so both must be 1 or 2 wherever this table
     * is read.
     */
    private static short[][] headingOffsets = {{160, 240}, {-150, -140}};
    static float rightHeading;
    static float cameraFov;
    private static float shakePhase = 0.0F;
    private static float smoothedOffset = 0.0F;
    static boolean leftDone;
    private static float animTime;
    static boolean rightDone;
    private static float followDistance = 5.0F;
    static float cameraY;
    static float cameraZ;
    static float cameraX;
    static float cameraDepth;
    static byte frameIndex;
    static byte savedFrame;
    static MeshSprite leftSound;
    static MeshSprite centerSound;
    static MeshSprite rightSound;
    static TextureData bgTrack;
    static boolean[] initialized = {false, false, false, false};
    static TextureData fxTrack;
    static byte[] jarSizeKey =
        {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};

    /**
     * Each resource is disposed only if present and then nulled, so calling this twice is
     * harmless. The camera view and savedFrame are written back to settings before memory is
     * freed, and init() reads them again.
     */
    static void release() {
        if (rightSound != null) {
            rightSound.release(true);
        }
        rightSound = null;
        if (leftSound != null) {
            leftSound.release(true);
        }
        leftSound = null;
        if (centerSound != null) {
            centerSound.release(true);
        }
        centerSound = null;
        if (bgTrack != null) {
            bgTrack.release();
        }
        bgTrack = null;
        if (fxTrack != null) {
            fxTrack.release();
        }
        fxTrack = null;
        CarGame.profileData[4] = frameIndex;
        CarGame.profileData[13] = savedFrame;
        GameUtils.refreshAndWait();
    }

    /**
     * Here z is the vertical base. cameraY is added to it when the eye point is built, and
     * cameraDepth is the third axis.
     */
    public static void setCameraPosition(float x, float z, float depth) {
        cameraX = x;
        cameraZ = z;
        cameraDepth = depth;
    }

    static void decreaseLookupCode() {
        // The countdown runs only in mode above 1, or in mode 1 at stage 0. The subtraction sits
        // inside the condition, so it happens only when the first two tests pass. The result is
        // floored at 1, so this path never reaches 0.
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
        leftDone = false;
        cameraZ = 10.0F;
        cameraX = 0.0F;
        cameraDepth = 0.0F;
        cameraFov = 60.0F;
        // Stored one below the saved view, because nextCameraView() adds it back. For example,
        // stored 3 gives 2 and then 3, and stored 0 gives -1 and then 0.
        frameIndex = (byte)(CarGame.profileData[4] - 1);
        savedFrame = CarGame.profileData[13];
        if (Engine.screen == 9) {
            Renderer.setPerspective(cameraFov, 240, GameState.screenHeight, 0.5F, 600.0F);
        }
        nextCameraView();
        if (GameState.sceneryEnabled) {
            if (GameState.sceneryType == 1) {
                leftSound = ShapeFactory.createSquare();
            }
            boolean ok = true;
            // Type 2 with variant 1 builds only the indicator. Every other scenery builds the
            // arrow with its textures, and type 1 also builds the button.
            if (GameState.sceneryType == 2 && GameState.sceneryVariant == 1) {
                rightSound = ShapeFactory.createLines();
                ok = false;
            }
            if (ok) {
                centerSound = ShapeFactory.createDirectionArrow();
                if (GameState.sceneryType == 1) {
                    fxTrack = new TextureData((byte)99, (short)228, "/li.cc", false);
                }
                else {
                    bgTrack = new TextureData((byte)99, (short)228, "/fa1.cc",false);
                    fxTrack = new TextureData((byte)99, (short)228, "/fa2.cc", false);
                }
                centerSound.setTexture(0, fxTrack);
            }
        }
    }

    /**
     * Cycles 0 to 3 and wraps 3 back to 0.
     */
    static void nextCameraView() {
        ++frameIndex;
        if (frameIndex >= 4) {
            frameIndex = 0;
        }
    }

    /**
     * Before the upright menu bike: a depth-only clear, so the floor drawn over its mirror image
     * does not hide it.
     */
    static void prepareLight() {
        Renderer.graphics3D.clear(Renderer.background);
    }

    static void initLabel() {
        // Lays out the label only once. The flag is never cleared here.
        if (!initialized[2]) {
            Renderer.sceneCounter = Engine.resolveCode(
                new String(GameState.labelChars),
                GameUtils.seedKey + PlayerCar.seed >> 1);
            initialized[2] = true;
        }
    }

    public static void updateCamera() {
        if (Engine.screen == 9)
        {
            if (GameState.raceState == 2 || GameState.raceState == 1) {
                float f2;
                if (GameState.freeCamera || frameIndex == 2) {
                    f2 = cameraFov = 60.0F;
                }
                else {
                    // FOV widens with speed and with v. For example, v = 0.5 at full speed gives
                    // 60 + 35 + 30 = 125, and v = 1 at half speed gives 60 + 35 + 15 = 110. It is
                    // capped at 125 below.
                    f2 = cameraFov =
                            60.0F
                                    + 70.0F
                                            * RiderPhysics.smoothedLean
                                            * RiderPhysics.speed
                                            / RiderPhysics.topSpeed
                                        + 30.0F
                                            * RiderPhysics.speed
                                            / RiderPhysics.topSpeed;
                    if (f2 > 125.0F) {
                        f2 = cameraFov = 125.0F;
                    }
                }
                Renderer.setPerspective(
                    f2,
                    GameState.screenWidth,
                    GameState.screenHeight,
                    0.5F,
                    600.0F);
                // Rear view is checked before frameIndex, so it overrides every camera mode.
                if (GameState.rearView) {
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    cameraTransform.rotate(-180.0F, 0.0F, 1.0F, 0.0F);
                    cameraTransform.translate(0.0F, 2.5F, 8.0F);
                    cameraTransform.rotate(
                        Math.toDegrees(RiderPhysics.upwardAccel),
                        0.0F,
                        0.0F,
                        -1.0F);
                    cameraTransform.rotate(
                        Math.toDegrees(RiderPhysics.forwardAccel),
                        -1.0F,
                        0.0F,
                        0.0F);
                }
                else if (frameIndex == 1) {
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    cameraTransform.translate(0.0F, 1.0F, 0.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.upwardAccel),0.0F, 0.0F, 1.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.forwardAccel), 1.0F, 0.0F, 0.0F);
                }
                else if (frameIndex == 2) {
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    // Exponential smoothing toward lateralOffset at rate 3 per second of
                    // deltaTime. The mode-3 branch uses rate 2 and shares the same smoothedOffset.
                    smoothedOffset +=
                        (RiderPhysics.lateralOffset - smoothedOffset) * Engine.deltaTime * 3.0F;
                    cameraTransform.translate(smoothedOffset, 3.5F, 6.0F + 0.02F * (RiderPhysics.smoothedLean * 70.0F * RiderPhysics.speed / RiderPhysics.topSpeed + 30.0F * RiderPhysics.speed / RiderPhysics.topSpeed));
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.upwardAccel) * 0.699999988079071D, 0.0F, 0.0F, 1.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.forwardAccel) - 20.0D, 1.0F, 0.0F, 0.0F);
                }
                else if (frameIndex == 3) {
                    cameraTransform.set(RiderPhysics.riderMatrix);
                    smoothedOffset +=
                        (RiderPhysics.lateralOffset - smoothedOffset) * Engine.deltaTime * 2.0F;
                    // Pulls the camera in as FOV grows. At f2 = 125 it moves 1.3 closer, which
                    // offsets the wider view.
                    cameraTransform.translate(smoothedOffset, 1.5F, 6.0F + RiderPhysics.speed / RiderPhysics.topSpeed - (f2 - 60.0F) * 0.02F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.upwardAccel) * 0.699999988079071D, 0.0F, 0.0F, 1.0F);
                    cameraTransform.rotate(Math.toDegrees(RiderPhysics.forwardAccel), 1.0F, 0.0F, 0.0F);
                }
                else {
                    if (!GameState.freeCamera)
                    {
                        // Distance from the eye to the bike. nonZero keeps the divisions below
                        // finite when the two points coincide.
                        float f3 = GameUtils.nonZeroFloat((float)Math.sqrt((RiderPhysics.bikePosition[0] - cameraX) * (RiderPhysics.bikePosition[0] - cameraX) + (RiderPhysics.bikePosition[1] - cameraZ) *
                                    (RiderPhysics.bikePosition[1] - cameraZ) + (RiderPhysics.bikePosition[2] - cameraDepth) * (RiderPhysics.bikePosition[2] - cameraDepth)));
                        // Eases toward 5 + speed * 2.7 / 70 + (60 - fov) * 0.14. For example,
                        // speed 70 at fov 60 gives 7.7. Because fov is never below 60 here, the
                        // last term only shortens the target.
                        followDistance +=
                            (5.0F + RiderPhysics.speed * 2.7F / 70.0F + (60.0F - cameraFov) * 0.14F - followDistance) * Engine.deltaTime * 0.5F;
                        // Floor of 6, so the lower targets from the formula above never take
                        // effect.
                        if (followDistance < 6.0F)
                        {
                            followDistance = 6.0F;
                        }
                        float f4;
                        // A camera farther than followDistance is dragged along the line to the
                        // bike until it sits exactly followDistance away. A closer camera stays
                        // put, and f4 scales the look-at lift of 2.5 by how close it is.
                        if (f3 > followDistance)
                        {
                            cameraX = RiderPhysics.bikePosition[0] - (RiderPhysics.bikePosition[0] - cameraX) * followDistance / f3;
                            cameraZ = RiderPhysics.bikePosition[1] - (RiderPhysics.bikePosition[1] - cameraZ) * followDistance / f3;
                            cameraDepth = RiderPhysics.bikePosition[2] - (RiderPhysics.bikePosition[2] - cameraDepth) * followDistance / f3;
                            f4 = 1.0F;
                        }
                        else
                        {
                            f4 = f3 / followDistance;
                        }
                        cameraY =
                            GameUtils.zeroSmallFloat(cameraY + (1.8F + RiderPhysics.speed * 0.027F - cameraY) * Engine.deltaTime);
                        cameraTransform.setLookAt(cameraX, cameraZ + cameraY, cameraDepth, RiderPhysics.bikePosition[0], RiderPhysics.bikePosition[1] + 2.5F * f4, RiderPhysics.bikePosition[2], 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                    }
                    else
                    {
                        cameraX +=
                            (GameState.freeCameraX - cameraX) * Engine.deltaTime * GameState.freeCameraSpeed;
                        cameraZ +=
                            (GameState.freeCameraY - cameraZ) * Engine.deltaTime * GameState.freeCameraSpeed;
                        cameraDepth +=
                            (GameState.freeCameraZ - cameraDepth) * Engine.deltaTime * GameState.freeCameraSpeed;
                        float f5 = cameraX - RiderPhysics.bikePosition[0];
                        float f6 = cameraDepth - RiderPhysics.bikePosition[2];
                        float f7 = f5 * f5 + f6 * f6;
                        // Keeps the free camera at least 4 units from the bike horizontally (16 =
                        // 4 squared) by pushing it out along the same direction.
                        if (f7 < 16.0F)
                        {
                            float f8 = GameUtils.nonZeroFloat((float)Math.sqrt(f7));
                            cameraX = RiderPhysics.bikePosition[0] + f5 * 4.0F / f8;
                            cameraDepth = RiderPhysics.bikePosition[2] + f6 * 4.0F / f8;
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
                // Roll shake: a sine sway of amplitude 7 plus a random term, both scaled by v. It
                // is applied after the view is built, so it rolls the final view. It is skipped in
                // mode 1 and in free camera.
                if (RiderPhysics.suspensionExtended && !GameState.freeCamera && frameIndex != 1)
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
        cameraTransform.toArray(Engine.viewMatrix);
        // The eye position is read back from matrix elements 3, 7 and 11. cameraY is subtracted
        // because the eye height was built as cameraZ + cameraY.
        cameraX = Engine.viewMatrix[3];
        cameraZ = Engine.viewMatrix[7] - cameraY;
        cameraDepth = Engine.viewMatrix[11];
        Engine.cameraNode.setIdentity();
        Engine.cameraNode.translate(Engine.viewMatrix[3], Engine.viewMatrix[7], Engine.viewMatrix[11]);
        if (GameState.sceneryEnabled) {
            if (GameState.sceneryType != 1)
            {
                if (GameState.sceneryVariant == 1) {
                    // This branch reads row 0 of the table, so here sceneryType must be 1 or 2.
                    // animTime wraps to stay within 0..1.
                    heading = headingOffsets[GameState.sceneryVariant - 1][GameState.sceneryType - 1] + (float)Math.toDegrees(GameUtils.atan2Approx(Engine.viewMatrix[10], Engine.viewMatrix[2]));
                    animTime += (0.1F + RiderPhysics.speed / 250.0F) * Engine.deltaTime;
                    if (animTime > 1.0F) {
                        animTime -= 1.0F;
                    }
                    ShapeFactory.updateLines(rightSound, animTime);
                }
                return;
            }
            // The heading is folded into 0..180, so 0 means facing the scenery. For example, 300
            // folds to 60, giving volume (90 - 60) / 90 = 0.33.
            float rawHeading = heading = headingOffsets[GameState.sceneryVariant - 1][GameState.sceneryType - 1] + (float)Math.toDegrees(GameUtils.atan2Approx(Engine.viewMatrix[10], Engine.viewMatrix[2]));
            if (heading < 0.0F) {
                heading += 360.0F;
            }
            else if (heading > 360.0F) {
                heading -= 360.0F;
            }
            if (heading > 180.0F) {
                heading = 360.0F - heading;
            }
            if (heading < 90.0F)
            {
                float volume = (90.0F - heading) / 90.0F;
                leftDone = true;
                if (Engine.screen == 9)
                {
                    // Flag 16 hides the effect. Flag 8 fades it out over the second half of
                    // projection[3], so 0.75 halves it. Flag 32 fades it in over the first half,
                    // so 0.25 halves it.
                    if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 16) == 16)
                    {
                        leftDone = false;
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 8) == 8)
                    {
                        if (RiderPhysics.projection[3] >= 0.5F) {
                            volume *= 1.0F - (RiderPhysics.projection[3] - 0.5F) * 2.0F;
                        }
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 32) == 32
                            && RiderPhysics.projection[3] <= 0.5F)
                    {
                        volume *= RiderPhysics.projection[3] * 2.0F;
                    }
                }
                if (leftDone) {
                    leftSound.setAlpha(volume);
                }
            }
            else
            {
                leftDone = false;
            }
            // The second effect faces the opposite way. rightHeading keeps the unfolded 0..360
            // value.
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
                float volume = (90.0F - heading) / 90.0F;
                rightDone = true;
                if (Engine.screen == 9)
                {
                    if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 16) == 16)
                    {
                        rightDone = false;
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 8) == 8)
                    {
                        if (RiderPhysics.projection[3] >= 0.5F) {
                            volume *= 1.0F - (RiderPhysics.projection[3] - 0.5F) * 2.0F;
                        }
                    }
                    else if ((GameState.segmentFlags[RiderPhysics.segmentIndex] & 32) == 32
                            && RiderPhysics.projection[3] <= 0.5F)
                    {
                        volume *= RiderPhysics.projection[3] * 2.0F;
                    }
                }
                if (rightDone) {
                    centerSound.setAlpha(volume);
                }
            }
            else
            {
                rightDone = false;
            }
        }
    }

    // Decodes a hex string whose bytes are XOR-ed with key; optionally prefixes the two-byte length.
    static byte[] hexToBytes(String hex, int key, boolean trackSize)
    {
        // hex must have an even length, otherwise charAt(i + 1) throws.
        int len = hex.length() >> 1;
        byte[] bytes = trackSize ? new byte[len + 2] : new byte[len];
        int offset = 0;
        if (trackSize)
        {
            // Big-endian 16-bit length prefix. Lengths above 65535 keep only their low 16 bits.
            // For example, "0A1B" with key 0 gives {0, 2, 0x0A, 0x1B}.
            bytes[0] = (byte)(len >> 8 & 255);
            bytes[1] = (byte)len;
            offset = 2;
        }
        int i = 0;
        while (i < hex.length())
        {
            // The key is applied after the two nibbles are joined, and only its low 8 bits survive
            // the byte cast.
            bytes[offset] = (byte)((((GameUtils.hexDigitValue(hex.charAt(i)) << 4) & 240) | (GameUtils.hexDigitValue(hex.charAt(i + 1)) & 15)) ^ key);
            i += 2;
            ++offset;
        }
        return bytes;
    }
}
