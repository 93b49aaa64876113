/**
 * Holds the game camera as shared static state and turns it into the view each frame. resetCamera
 * sets the starting position, field of view and mode from AppState.options and, when the level has
 * side panels, builds the panel sprites and loads their resources. updateCamera then places the
 * camera for the current mode: rear view, fixed to the player, two offset followers, a smoothed
 * chase, or a cinematic look-at. It copies the result into Game.viewMatrix and Game.viewPoint and
 * fades or scrolls the panels by view heading. resetCamera must run before updateCamera, which
 * uses the panel sprites it creates; releaseResources frees them and stores the camera modes back
 * into the options.
 */
final class Camera {
    /**
     * Only index 2 is read or set in this class, as the one-shot guard in loadAssets.
     */
    static boolean[] initFlags = new boolean[]{false, false, false, false};
    static byte[] jarSizeKey = new byte[]{'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'S', 'i', 'z', 'e'};
    /**
     * Scroll fraction passed to PanelFactory.scroll; updateCamera keeps it at or below 1 by
     * subtracting 1 once it goes past 1, and resetCamera zeroes it.
     */
    private static float scrollPhase;
    /**
     * After folding this is an angular distance from 0 to 180 degrees; below 90 the matching side
     * panel is shown.
     */
    static float heading;
    static MeshSprite leftSprite;
    static MeshSprite rightSprite;
    static MeshSprite centerSprite;
    static Resource leftSideData;
    static Resource rightSideData;
    /**
     * Indexed [variant - 1][panelType - 1] and added, in degrees, to the view's yaw, so variant
     * and panelType must each be 1 or 2 or the lookup throws.
     */
    private static short[][] headingOffsets = new short[][]{{160, 240}, {-150, -140}};
    static final CameraMatrix camera = new CameraMatrix();
    /**
     * Lateral offset shared by camera modes 2 and 3, so switching between those modes continues
     * from the current offset instead of jumping.
     */
    private static float orbitAngle = 0.0F;
    /**
     * Phase of the shake wobble; it advances only while the player is shaking.
     */
    private static float bobPhase = 0.0F;
    static float fovDegrees;
    static boolean leftSideActive;
    static boolean rightSideActive;
    static float lastHeading;
    /**
     * Smoothed chase distance that persists across frames and is floored at 6 in the chase branch.
     */
    private static float followDistance = 5.0F;
    static float cameraHeight;
    /**
     * Stored as the eye height minus cameraHeight, because the look-at eye is placed at cameraY +
     * cameraHeight.
     */
    static float cameraY;
    static float cameraX;
    static float cameraZ;
    /**
     * Value from 0 to 3: 1 rides on the player, 2 and 3 are offset followers, and 0 falls through
     * to the chase or cinematic camera.
     */
    static byte cameraMode;
    static byte savedCameraMode;
 
    /**
     * Each field is nulled after release, so a second call finds nothing left to free and is
     * harmless.
     */
    static void releaseResources() {
        if (centerSprite != null) {
            centerSprite.release(true);
        }
        centerSprite = null;
        if (leftSprite != null) {
            leftSprite.release(true);
        }
        leftSprite = null;
        if (rightSprite != null) {
            rightSprite.release(true);
        }
        rightSprite = null;
        if (leftSideData != null) {
            leftSideData.release();
        }
        leftSideData = null;
        if (rightSideData != null) {
            rightSideData.release();
        }
        rightSideData = null;
        // Writing the modes back lets the next resetCamera restore the same camera choice.
        AppState.options[4] = cameraMode;
        AppState.options[13] = savedCameraMode;
        Util.freeMemory();
    }
 
    public static void setCameraTarget(float x, float y, float z) {
        cameraX = x;
        cameraY = y;
        cameraZ = z;
    }
 
    static void updateCountdown(Game game) {
        // The decrement only runs when the screen-state test passes, because && short-circuits; a
        // countdown that would drop below 1 is held at 1, so it never reaches 0 here.
        if (Player.countdown > 0 && (AppState.screenState > 1 || AppState.screenState == 1 && Game.subState == 0) && (Player.countdown -= Game.frameTime) < 1) {
            Player.countdown = 1;
        }
    }
 
    static void resetCamera() {
        scrollPhase = 0.0F;
        cameraHeight = 1.8F;
        leftSideActive = false;
        cameraY = 10.0F;
        cameraX = 0.0F;
        cameraZ = 0.0F;
        fovDegrees = 60.0F;
        // Stores one less than the option so that advanceCameraMode below restores it: option 2
        // gives 1 and then 2, while option 4 gives 3 and then wraps to 0.
        cameraMode = (byte) (AppState.options[4] - 1);
        savedCameraMode = AppState.options[13];
        if (Game.state == 9) {
            // The projection is only set during game state 9, and here it uses the full screen
            // width rather than Level.viewWidth.
            View.setPerspective(fovDegrees, AppState.screenWidth, Level.viewHeight, 0.5F, 600.0F);
        }
        advanceCameraMode();

        if (Level.sidePanels) {
            boolean attachRightSide = true;
            // panelType 1 builds a left and a right panel; panelType 2 with variant 1 builds only
            // the center panel; any other case builds only a right panel.
            if (Level.panelType == 1) {
                leftSprite = PanelFactory.createLeftPanel();
            }
            if (Level.panelType == 2 && Level.variant == 1) {
                centerSprite = PanelFactory.createCenterPanel();
                attachRightSide = false;
            }
            if (attachRightSide) {
                rightSprite = PanelFactory.createRightPanel();
                if (Level.panelType == 1) {
                    // panelType 1 loads a single resource for the right panel, while other panel
                    // types load a pair, of which only rightSideData is attached to the sprite
                    // below.
                    rightSideData = new Resource((byte) 99, (short) 228, "/li.cc", false);
                } else {
                    leftSideData = new Resource((byte) 99, (short) 228, "/fa1.cc", false);
                    rightSideData = new Resource((byte) 99, (short) 228, "/fa2.cc", false);
                }
                rightSprite.setTexture2(0, rightSideData);
            }
        }
    }
 
    static void advanceCameraMode() {
        // Cycles through 0, 1, 2, 3 and back to 0; the -1 that resetCamera can produce from option
        // 0 becomes 0 as well.
        if (++cameraMode >= 4) {
            cameraMode = 0;
        }
    }
 
    static void loadAssets() {
        if (!initFlags[2]) {
            // The + binds tighter than >>, so the seed is the halved sum: seeds 7 and 4 give 11 >>
            // 1 = 5.
            View.table = Game.parseTable(new String(Level.nameChars), Util.seed + Launcher.seed >> 1);
            initFlags[2] = true;
        }
    }
	
    public static void updateCamera() {
        // Outside state 9 the matrix is not recomputed, but the readback below still runs with the
        // last camera matrix.
        if (Game.state == 9) {
            float distance;
            float lookFactor;
            if (Level.cameraState == 2 || Level.cameraState == 1) {
                // Cinematic scenes and mode 2 keep a fixed 60 degrees; the other modes widen with
                // speed and boost.
                if (Level.cinematic || cameraMode == 2) {
                    fovDegrees = 60.0F;
                } else {
                    // At maximum speed with no boost this gives 60 + 30 = 90; with boost 1 it
                    // gives 160, which the cap cuts to 125.
                    fovDegrees = 60.0F + Player.boost * 70.0F * Player.speed / Player.maxSpeed + 30.0F * Player.speed / Player.maxSpeed;
                    if (fovDegrees > 125.0F) {
                        fovDegrees = 125.0F;
                    }
                }
                View.setPerspective(fovDegrees, Level.viewWidth, Level.viewHeight, 0.5F, 600.0F);
                // The camera is turned 180 degrees about Y before being moved back, so the roll
                // and pitch axes are negated to keep them matching the player's tilt.
                if (Level.rearView) {
                    camera.set(Player.transform);
                    camera.rotate(-180.0F, 0.0F, 1.0F, 0.0F);
                    camera.translate(0.0F, 2.5F, 8.0F);
                    camera.rotate(Math.toDegrees(Player.roll), 0.0F, 0.0F, -1.0F);
                    camera.rotate(Math.toDegrees(Player.pitch), -1.0F, 0.0F, 0.0F);
                } else if (cameraMode == 1) {
                    camera.set(Player.transform);
                    camera.translate(0.0F, 1.0F, 0.0F);
                    camera.rotate(Math.toDegrees(Player.roll), 0.0F, 0.0F, 1.0F);
                    camera.rotate(Math.toDegrees(Player.pitch), 1.0F, 0.0F, 0.0F);
                } else if (cameraMode == 2) {
                    camera.set(Player.transform);
                    // Exponential easing toward the player's lateral offset: with deltaTime 0.1
                    // and rate 3, each frame closes 30% of the remaining gap.
                    orbitAngle += (Player.lateralOffset - orbitAngle) * Game.deltaTime * 3.0F;
                    // The distance grows with the uncapped speed term: at maximum speed and no
                    // boost it is 6 + 0.02 * 30 = 6.6.
                    camera.translate(orbitAngle, 3.5F, 6.0F + 0.02F * (Player.boost * 70.0F * Player.speed / Player.maxSpeed + 30.0F * Player.speed / Player.maxSpeed));
                    camera.rotate(Math.toDegrees(Player.roll) * 0.699999988079071, 0.0F, 0.0F, 1.0F);
                    // The extra -20 degrees of pitch tilts the view down toward the player from
                    // the raised position; roll is damped to 70%.
                    camera.rotate(Math.toDegrees(Player.pitch) - 20.0, 1.0F, 0.0F, 0.0F);
                } else if (cameraMode == 3) {
                    camera.set(Player.transform);
                    orbitAngle += (Player.lateralOffset - orbitAngle) * Game.deltaTime * 2.0F;
                    // A wider field of view brings the camera closer: at maximum speed, no boost
                    // and 90 degrees the distance is 6 + 1 - 0.6 = 6.4.
                    camera.translate(orbitAngle, 1.5F, 6.0F + Player.speed / Player.maxSpeed - (fovDegrees - 60.0F) * 0.02F);
                    camera.rotate(Math.toDegrees(Player.roll) * 0.699999988079071, 0.0F, 0.0F, 1.0F);
                    camera.rotate(Math.toDegrees(Player.pitch), 1.0F, 0.0F, 0.0F);
                } else if (!Level.cinematic) {
                    // chase camera: follows the player at a smoothed distance
                    distance = Util.nonZero((float) Math.sqrt((Player.position[0] - cameraX) * (Player.position[0] - cameraX) + (Player.position[1] - cameraY) * (Player.position[1] - cameraY) + (Player.position[2] - cameraZ) * (Player.position[2] - cameraZ)));
                    // The target is 5 + speed * 2.7 / 70 + (60 - fov) * 0.14; at speed 70 and 60
                    // degrees that is 7.7, but at 90 degrees it drops to 3.5 and the floor below
                    // lifts it to 6.
                    followDistance += (5.0F + Player.speed * 2.7F / 70.0F + (60.0F - fovDegrees) * 0.14F - followDistance) * Game.deltaTime * 0.5F;
                    if (followDistance < 6.0F) {
                        followDistance = 6.0F;
                    }
                    // When the player has pulled away, the eye is moved along the line to the
                    // player so that it sits exactly followDistance away.
                    if (distance > followDistance) {
                        cameraX = Player.position[0] - (Player.position[0] - cameraX) * followDistance / distance;
                        cameraY = Player.position[1] - (Player.position[1] - cameraY) * followDistance / distance;
                        cameraZ = Player.position[2] - (Player.position[2] - cameraZ) * followDistance / distance;
                        lookFactor = 1.0F;
                    } else {
                        // When the eye is closer than followDistance, the look-at point is lowered
                        // in proportion, so the view does not tip steeply down.
                        lookFactor = distance / followDistance;
                    }
                    // The height eases toward 1.8 plus 0.027 per unit of speed before Util.clamp
                    // is applied.
                    cameraHeight = Util.clamp(cameraHeight + (1.8F + Player.speed * 0.027F - cameraHeight) * Game.deltaTime);
                    camera.setLookAt(cameraX, cameraY + cameraHeight, cameraZ, Player.position[0], Player.position[1] + 2.5F * lookFactor, Player.position[2], 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                } else {
                    // move towards the level's camera target, staying at least 4 units away horizontally
                    cameraX += (Level.cameraTargetX - cameraX) * Game.deltaTime * Level.cameraSmoothing;
                    cameraY += (Level.cameraTargetY - cameraY) * Game.deltaTime * Level.cameraSmoothing;
                    cameraZ += (Level.cameraTargetZ - cameraZ) * Game.deltaTime * Level.cameraSmoothing;
                    float dx = cameraX - Player.position[0];
                    float dz = cameraZ - Player.position[2];
                    distance = dx * dx + dz * dz;
                    // 16 is the square of 4: with dx = 1 and dz = 0 the squared distance is 1, so
                    // cameraX is pushed out to the player's x + 4.
                    if (distance < 16.0F) {
                        lookFactor = Util.nonZero((float) Math.sqrt(distance));
                        cameraX = Player.position[0] + dx * 4.0F / lookFactor;
                        cameraZ = Player.position[2] + dz * 4.0F / lookFactor;
                    }
                    camera.setLookAt(cameraX, cameraY + cameraHeight, cameraZ, Player.position[0], Player.position[1], Player.position[2], 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                }
                // Shake is skipped in mode 1 and in cinematics; the angle scales with boost,
                // mixing a sine wobble with random jitter.
                if (Player.shaking && !Level.cinematic && cameraMode != 1) {
                    // shake the view around the z axis
                    camera.rotate(Player.boost * (7.0F * (float) Math.sin(bobPhase) + (Util.random() - 0.5F) * 1.4F), 0.0F, 0.0F, 1.0F);
                    bobPhase += Game.deltaTime;
                }
            } else {
                // For any other Level.cameraState only the projection is reset, and the camera
                // matrix keeps its last value.
                fovDegrees = 60.0F;
                View.setPerspective(60.0F, Level.viewWidth, Level.viewHeight, 0.5F, 600.0F);
            }
        }
        camera.toArray(Game.viewMatrix);
        // Reading the eye back from the matrix's translation entries keeps the chase state matched
        // to whichever branch built the matrix, so a mode change starts from the real eye
        // position.
        cameraX = Game.viewMatrix[3];
        cameraY = Game.viewMatrix[7] - cameraHeight;
        cameraZ = Game.viewMatrix[11];
        Game.viewPoint.reset();
        Game.viewPoint.setPosition(Game.viewMatrix[3], Game.viewMatrix[7], Game.viewMatrix[11]);
        if (Level.sidePanels) {
            if (Level.panelType == 1) {
                // Yaw comes from the matrix entries at 10 and 2, offset per variant and panel
                // type; the same value plus 180 is used for the right panel below.
                float baseHeading = heading = (float) headingOffsets[Level.variant - 1][Level.panelType - 1] + (float) Math.toDegrees(Util.atan2(Game.viewMatrix[10], Game.viewMatrix[2]));
                // Only one 360-degree step is applied, which is enough for a sum that lies between
                // -360 and 720.
                if (heading < 0.0F) {
                    heading += 360.0F;
                } else if (heading > 360.0F) {
                    heading -= 360.0F;
                }
                // Folding gives the angular distance from 0: 300 becomes 60, which is under 90, so
                // the panel shows.
                if (heading > 180.0F) {
                    heading = 360.0F - heading;
                }
                if (heading < 90.0F) {
                    // Visibility falls off linearly: a heading of 45 gives a fade of 0.5, and 0
                    // gives 1.
                    float fade = (90.0F - heading) / 90.0F;
                    leftSideActive = true;
                    if (Game.state == 9) {
                        // Section flag 16 hides the panel, flag 8 fades it out as tint alpha rises
                        // from 0.5 to 1, and flag 32 fades it in as tint alpha rises from 0 to
                        // 0.5.
                        if ((Level.sectionFlags[Player.section] & 16) == 16) {
                            leftSideActive = false;
                        } else if ((Level.sectionFlags[Player.section] & 8) == 8) {
                            if (Player.tint[3] >= 0.5F) {
                                // Tint alpha 0.75 multiplies the fade by 0.5; at 1 the panel is
                                // fully transparent.
                                fade *= 1.0F - (Player.tint[3] - 0.5F) * 2.0F;
                            }
                        } else if ((Level.sectionFlags[Player.section] & 32) == 32 && Player.tint[3] <= 0.5F) {
                            // Tint alpha 0.25 halves the fade; at 0.5 or above the fade is left
                            // alone.
                            fade *= Player.tint[3] * 2.0F;
                        }
                    }
                    if (leftSideActive) {
                        leftSprite.setAlpha(fade);
                    }
                } else {
                    leftSideActive = false;
                }
                heading = baseHeading + 180.0F;
                if (heading < 0.0F) {
                    heading += 360.0F;
                } else if (heading > 360.0F) {
                    heading -= 360.0F;
                }
                // Keeps the unfolded 0–360 heading of the right panel before it is folded.
                lastHeading = heading;
                if (heading > 180.0F) {
                    heading = 360.0F - heading;
                }
                if (heading < 90.0F) {
                    float fade = (90.0F - heading) / 90.0F;
                    rightSideActive = true;
                    if (Game.state == 9) {
                        if ((Level.sectionFlags[Player.section] & 16) == 16) {
                            rightSideActive = false;
                        } else if ((Level.sectionFlags[Player.section] & 8) == 8) {
                            if (Player.tint[3] >= 0.5F) {
                                fade *= 1.0F - (Player.tint[3] - 0.5F) * 2.0F;
                            }
                        } else if ((Level.sectionFlags[Player.section] & 32) == 32 && Player.tint[3] <= 0.5F) {
                            fade *= Player.tint[3] * 2.0F;
                        }
                    }
                    if (rightSideActive) {
                        rightSprite.setAlpha(fade);
                    }
                } else {
                    rightSideActive = false;
                }
            } else if (Level.variant == 1) {
                heading = (float) headingOffsets[Level.variant - 1][Level.panelType - 1] + (float) Math.toDegrees(Util.atan2(Game.viewMatrix[10], Game.viewMatrix[2]));
                // At speed 100 the phase advances by 0.5 per unit of deltaTime; subtracting 1
                // keeps it a fraction.
                scrollPhase += (0.1F + Player.speed / 250.0F) * Game.deltaTime;
                if (scrollPhase > 1.0F) {
                    scrollPhase -= 1.0F;
                }
                PanelFactory.scroll(centerSprite, scrollPhase);
            }
        }
    }
 
    // hex pairs to bytes, each XORed with the mask; optionally prefixed with a 2-byte length
    static byte[] parseHex(String hex, int xorMask, boolean prefix) {
        int dataOffset = 0;
        // An odd-length string still runs a final pass that reads one character past the end, and
        // charAt throws StringIndexOutOfBoundsException.
        int byteLength = hex.length() >> 1;
        if (prefix) {
            dataOffset = 2;
        }
        byte[] buffer = new byte[byteLength + dataOffset];
        if (prefix) {
            // The prefix is big-endian and keeps only 16 bits, so a length over 65535 is cut down
            // to its low two bytes.
            buffer[0] = (byte) (byteLength >> 8 & 255);
            buffer[1] = (byte) (byteLength & 255);
        }
        int hexIndex = 0;
        int bufferIndex = dataOffset;
        while (hexIndex < hex.length()) {
            // High nibble then low nibble: the pair "A5" with mask 0 gives 0xA5; the cast keeps
            // only the low 8 bits of the mask.
            buffer[bufferIndex] = (byte) ((Util.hexValue(hex.charAt(hexIndex)) << 4 & 240 | Util.hexValue(hex.charAt(hexIndex + 1)) & 15) ^ xorMask);
            hexIndex += 2;
            bufferIndex++;
        }
        return buffer;
    }
}
