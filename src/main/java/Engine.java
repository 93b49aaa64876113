import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main canvas and its thread, all state static: the frame clock, the keys, the modal dialog
 * and the name entry drawn on the canvas, the main states (menu, race, exit, alarms) and the jobs
 * the menu asks for (loaders, music, records, SMS offers, story), the text table and the
 * key/value table, the sound channel, the shared matrices and the error sink.
 *
 * Main states (screen): 0 start, 1 menu (CarGame drives it), 4 load the race, 9 race, 10 exit,
 * 11/75 counter alarm, 98 licence failure. An alarm or the exit, once set, holds.
 * Sub-state (stage): 0 running, 1 dialog or name entry open, 2 a job is loading.
 */
public class Engine extends Canvas implements Runnable {
    static HSpeed midlet;
    /** Frame-clock base; 0 restarts the clock (HSpeed sets it on show and resume). */
    static long lastFrameMs;
    static int deltaMs = 1;
    static float deltaTime = 0.001F;
    /** Local wall-clock time in ms. */
    static long time;
    static byte screen;
    static byte stage;
    static int transition;
    static boolean fading;
    static final boolean[] keys = new boolean[14];
    static int keyUp = 0;
    static int keyDown = 1;
    static int keyLeft = 2;
    static int keyRight = 3;
    static int keyAccelerate = 0;
    static int keyBrake = 1;
    static boolean anyKeyPressed;
    static int idleFrames;
    static int dialogId = -1;
    static int dialogResult;
    static int inputResult;
    static byte[] inputText;
    static boolean hintPending;
    static int scrollDelay;
    static int scrollDelayStep;
    static boolean showStats;
    static Image background;
    static final Matrix4 matrix = new Matrix4();
    static final Matrix4 tempMatrix = new Matrix4();
    static final float[] matrixBuffer = new float[16];
    static final float[] viewMatrix = new float[16];
    static final Matrix4 cameraNode = new Matrix4();
    static final RichText textRenderer = new RichText();
    static byte[][] texts;
    static String extraLabel;
    static String shareLink;
    static String siteLink;
    static SoundPlayer player;
    /** Non-zero while the camera viewfinder is open, so it pauses with the application. */
    static int viewfinderOpen;
    static boolean connectionLockFlag;
    // the second URL prefix of the licence check; empty here
    static byte[] secondPrefix = new byte[]{};

    private static Graphics graphics;
    private static byte job;
    private static int jobFrames;
    private static boolean racing;
    private static boolean ready;
    private static boolean quitRace;
    /** Per key: 1 pressed and not yet seen by a frame, 2 also released since. */
    private static final byte[] latch = new byte[14];
    private static int startDelay;
    private static int raceTimeMs;
    private static int overMs;
    private static int hitMs;
    private static int fadeMs;
    private static String errorCode;
    private static MeshSprite spark;
    private static boolean dialogOpen;
    private static int dialogOwn;
    private static byte[] dialogText;
    private static byte[] dialogLeft;
    private static byte[] dialogRight;
    private static boolean inputOpen;
    private static int inputMax;
    private static byte[] inputTitle;
    private static StringBuffer entry;
    private static int tapKey = -1;
    private static long tapTime;
    private static final String[] TAPS = {" 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 -.";

    Engine(HSpeed m) {
        midlet = m;
        // One sound channel for the whole run; no counter has its code yet (each gets it from
        // resolveCode when its once-flag is first set).
        if (player == null) {
            player = new SoundPlayer(0);
        }
    }

    public void run() {
        try {
            RichText.loadFont("font");
            GameUtils.loadTextResources("/text.dat");
            CarGame.initGame();
            if (screen == 0) {
                screen = 1;
            }
            if (CarGame.profileData[1] > 0) {
                switchScreen((byte) 7, false);
            }
            ready = true;
        } catch (Throwable t) {
            reportError(true, "r " + t);
        }
        while (screen != 10) {
            if (HSpeed.paused) {
                // Nothing runs while the application is paused; the clock restarts on resume.
                lastFrameMs = 0;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                continue;
            }
            long start = System.currentTimeMillis();
            time = start + TimeZone.getDefault().getRawOffset();
            deltaMs = lastFrameMs == 0 ? 1 : (int) (start - lastFrameMs);
            if (deltaMs < 1) {
                deltaMs = 1;
            } else if (deltaMs > 100) {
                deltaMs = 100;
            }
            lastFrameMs = start;
            deltaTime = deltaMs / 1000.0F;
            scrollDelayStep = deltaMs;
            try {
                update();
            } catch (Throwable t) {
                reportError(true, "u " + t);
            }
            if (HSpeed.destroyed) {
                // The MIDlet ended in the frame (the update check quits): no more frames.
                break;
            }
            // A key pressed and released between two frames is held for one frame.
            for (int k = 0; k < keys.length; k++) {
                if (latch[k] == 2) {
                    keys[k] = false;
                }
                latch[k] = 0;
            }
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - start;
            try {
                Thread.sleep(spent < 40 ? 40 - spent : 1);
            } catch (InterruptedException e) {
            }
        }
        Renderer.releaseTarget();
        player.release();
        if (!HSpeed.destroyed) {
            midlet.saveAndExit();
        }
    }

    private static void update() {
        player.update();
        // the text box's deferred reset (requestReset) takes effect here, once a frame
        RichText.update();
        GameScene.decreaseLookupCode();
        GameUtils.decrementTimer(0, deltaMs);
        viewfinderOpen = CarGame.currentScreen == 5 ? 1 : 0;
        if ((hitMs -= deltaMs) < 0) {
            hitMs = 0;
        }
        if (transition > 0 && (fadeMs += deltaMs) > 50) {
            fadeMs = 0;
            if (--transition == 0) {
                fading = false;
            }
        }
        stage = (byte) (job != 0 ? 2 : (dialogOpen || inputOpen ? 1 : 0));
        if (errorCode != null || screen == 11 || screen == 75 || screen == 98) {
            // A failure screen: the game stops, and a key then ends the application.
            if ((overMs += deltaMs) > 1500 && anyKeyPressed) {
                screen = 10;
            }
            return;
        }
        if (job != 0) {
            if (--jobFrames < 0) {
                byte j = job;
                job = 0;
                runJob(j);
            }
            return;
        }
        if (screen == 4 || screen == 9 && !racing) {
            startRace();
        } else if (screen == 9) {
            updateRace();
        } else if (screen == 1) {
            CarGame.handleInput();
            if (hintPending && !dialogOpen && transition == 0) {
                hintPending = false;
                // the options' Hints row: 0 on, 1 off
                if (CarGame.profileData[5] == 0) {
                    showDialog(-2, texts[81], null, texts[73]);
                }
            }
        }
    }

    private static void startRace() {
        screen = 9;
        racing = true;
        overMs = 0;
        closeDialog();
        clearKeys();
        RiderPhysics.setup();
        RiderPhysics.setPosition(0.0F, 0.0F, 0.0F);
        RiderPhysics.updateRiderPosition(0.0F, 0.0F);
        GameScene.init();
        GameScene.initLabel();
        // The chase camera starts behind the bike, which heads along -z.
        GameScene.setCameraPosition(0.0F, 0.0F, 8.0F);
        spark = GameState.sparksEnabled ? ShapeFactory.createTwoColorTriangle() : null;
        if (CarGame.profileData[1] == 2 && GameState.audioMode == 2) {
            player.play("/fx.wav", 1, 1);
        } else if (CarGame.profileData[1] > 0) {
            player.play("/race.mid", 0, -1);
            player.setVolume(CarGame.profileData[14]);
        } else {
            player.release();
        }
    }

    private static void updateRace() {
        if (quitRace) {
            // Race abandoned from the pause dialog: an unfinished race gives the menu no result.
            quitRace = false;
            if (!GameState.raceOver) {
                CarGame.playerStats = null;
            }
            endRace();
            return;
        }
        if (dialogOpen) {
            return;
        }
        if (keys[11] && !GameState.raceOver) {
            keys[11] = false;
            showDialog(-3, texts[2], texts[5], texts[3]);
            return;
        }
        if (keys[7]) {
            keys[7] = false;
            GameScene.nextCameraView();
        }
        GameState.rearView = keys[6];
        if (GameState.finished) {
            GameState.finished = false;
            GameState.finishRace();
        }
        if (startDelay > 0) {
            startDelay -= deltaMs;
        } else {
            if (!GameState.raceOver) {
                raceTimeMs += deltaMs;
            }
            GameState.updateRace(deltaMs);
            RiderPhysics.updatePhysics();
            RiderPhysics.updateRiderPosition(RiderPhysics.bikePosition[0], RiderPhysics.bikePosition[2]);
            Renderer[] riders = GameState.riders;
            for (int i = 0; riders != null && i < riders.length; i++) {
                Renderer r = riders[i];
                int gap = r.trackIndex - RiderPhysics.segmentIndex;
                if (gap < -GameState.segmentCount / 2) {
                    gap += GameState.segmentCount;
                } else if (gap > GameState.segmentCount / 2) {
                    gap -= GameState.segmentCount;
                }
                r.update(gap >= -4 && gap <= 4);
                collide(r);
            }
        }
        RiderPhysics.render();
        GameScene.updateCamera();
        if (GameState.raceOver && (overMs += deltaMs) > 8000
                || overMs > 2000 && (keys[9] || keys[10] || keys[11])) {
            endRace();
        }
    }

    // Player against one AI rider: the rider is pushed off and kicked round (traffic hit hard is
    // knocked loose), the player loses some speed and slips.
    private static void collide(Renderer r) {
        if (!r.active || r.state == 2 || r.position == null) {
            return;
        }
        float[] b = RiderPhysics.bikePosition;
        float dx = r.position[0] - b[0];
        float dz = r.position[2] - b[2];
        float d2 = dx * dx + dz * dz;
        if (d2 > 4.0F || Math.abs(r.position[1] - b[1]) > 2.0F) {
            return;
        }
        float d = GameUtils.nonZeroFloat((float) Math.sqrt(d2));
        dx /= d;
        dz /= d;
        r.position[0] = b[0] + dx * 2.0F;
        r.position[2] = b[2] + dz * 2.0F;
        r.velocityX += dx * (5.0F + RiderPhysics.speed * 0.3F);
        r.velocityZ += dz * (5.0F + RiderPhysics.speed * 0.3F);
        r.lean += (GameUtils.nextRandomFloat() - 0.5F) * 2.0F;
        if (r.kind == 0 && RiderPhysics.speed > 20.0F) {
            r.idle = true;
        }
        RiderPhysics.velocityX = RiderPhysics.velocityX * 0.8F - dx * 2.0F;
        RiderPhysics.velocityZ = RiderPhysics.velocityZ * 0.8F + dz * 2.0F;
        RiderPhysics.damage += 0.02F * GameState.damageFactor;
        registerHit();
    }

    private static void endRace() {
        racing = false;
        Renderer.releaseTarget();
        Renderer[] riders = GameState.riders;
        for (int i = 0; riders != null && i < riders.length; i++) {
            riders[i].release();
        }
        GameState.riders = null;
        if (GameState.trackMesh != null) {
            GameState.trackMesh.release(true);
        }
        GameState.trackMesh = null;
        GameState.raceState = 0;
        if (spark != null) {
            spark.release(true);
        }
        spark = null;
        RiderPhysics.release();
        GameScene.release();
        ShapeFactory.clearBuffers();
        player.release();
        clearKeys();
        screen = 1;
        switchScreen((byte) 1, true);
    }

    /** Runs a job the menu asked for with switchScreen. */
    private static void runJob(byte j) {
        switch (j) {
            case 10:
                // The career loader (name, photo, hub): whatever race came before, the menu is
                // in career mode now.
                PlayerCar.quickRace = false;
            case 1:
            case 5:
                CarGame.initGame();
                if (CarGame.profileData[1] > 0 && player.player == null) {
                    runJob((byte) 7);
                }
                break;
            case 7:
                player.play("/menu.mid", 0, -1);
                player.setVolume(CarGame.profileData[14]);
                break;
            case 11:
                // Reset progress: the sound choice survives, the store is rebuilt from defaults
                // by the staged loader, and reset() starts the new session.
                CarGame.keptVolume = CarGame.profileData[14];
                CarGame.keptSound = CarGame.profileData[1];
                GameUtils.closeRecordStore();
                GameUtils.deleteRecordStore();
                // the loader ORs the default tracks into the flags, as on a first start from 0, and
                // the new profile has no id until the records server gives it one
                CarGame.unlockFlags = 0;
                CarGame.savedSeed = 0;
                CarGame.initState = 0;
                CarGame.needsReset = true;
                CarGame.initGame();
                CarGame.initGame();
                break;
            case 13: {
                // The records table, built from the player's own records 7 and 22 for the records
                // menu's row: 0 every track's best lap, 1 every track's best-lap speed, 2 this month's
                // scores, 3..7 / 8..12 track 1..5 of both worlds: best lap / its speed, then this
                // month's score.
                int row = CarGame.menuIndex;
                RichText.clear();
                if (row == 2) {
                    RichText.append(texts[112]);
                } else if (row > 2) {
                    RichText.append(texts[54]).append(' ').append((row - 3) % 5 + 1);
                }
                for (int t = 0; t < 10; t++) {
                    if (row < 3 || t % 5 == (row - 3) % 5) {
                        recordLine(t, row > 7 ? 1 : row > 2 ? 0 : row);
                    }
                }
                if (row > 2) {
                    RichText.append('\n').append(texts[112]);
                    recordLine((row - 3) % 5, 2);
                    recordLine((row - 3) % 5 + 5, 2);
                }
                byte[] table = new byte[RichText.length];
                System.arraycopy(RichText.getBytes(), 0, table, 0, table.length);
                RichText.setText("records", 176, CarGame.screenHeight - 45, 176, CarGame.screenHeight - 45, table, 0);
                CarGame.currentScreen = 13;
                break;
            }
            case 14: {
                String body = "n=" + hex(CarGame.playerName) + "&id=" + CarGame.savedSeed + "&r="
                        + hex(CarGame.progressData) + "&m=" + hex(CarGame.dateData);
                byte[] answer = shareLink == null ? null : GameUtils.httpRequest(shareLink, body.getBytes());
                if (answer != null) {
                    // The server answers the player's place and the profile's id ("3/12 7"); a new
                    // profile (id 0) keeps the id it is given in record 5.
                    String place = new String(answer);
                    CarGame.savedSeed = Integer.parseInt(place.substring(place.indexOf(' ') + 1));
                    byte[] seedData = GameUtils.intToBytes(CarGame.savedSeed);
                    save(new byte[]{77, seedData[0], seedData[1], seedData[2], seedData[3], (byte) (CarGame.hasRecording ? 1 : 0), (byte) (CarGame.recordingCompleted ? 1 : 0)}, 5);
                    answer = GameUtils.stringToBytes(place.substring(0, place.indexOf(' ')));
                    RichText.wrap(texts[132]).append(' ').append(answer);
                    answer = new byte[RichText.length];
                    System.arraycopy(RichText.getBytes(), 0, answer, 0, answer.length);
                }
                showDialog(-2, answer != null ? answer : texts[20], null, texts[73]);
                break;
            }
            case 15: {
                // Story chapter flagData[0], "/s<n>.cc": its mode (0 picture over the text, 1 the
                // text beside per-line pictures, 3 both centred, other text only), what follows
                // (0 the event list, 100 the main menu, else the next chapter), the count and ids
                // of its pictures "/i<id>.cc", then the text (none: the picture alone).
                byte[] story = GameUtils.loadEncodedResource("/s" + CarGame.flagData[0] + ".cc");
                CarGame.screenMode = story[0];
                CarGame.pendingAction = story[1];
                CarGame.menuImages = new Image[story[2]];
                for (int i = 0; i < story[2]; i++) {
                    CarGame.menuImages[i] = GameUtils.loadImage("/i" + story[3 + i] + ".cc");
                }
                int x = story[0] == 1 ? CarGame.menuImages[0].getWidth() : 0;
                int h = CarGame.screenHeight - (story[0] == 0 || story[0] == 3 ? CarGame.menuImages[0].getHeight() : 0);
                if (story.length > 3 + story[2]) {
                    RichText.setText("story", 176 - x, h, 176 - x, h, story, 0, 3 + story[2]);
                }
                scrollDelay = -2000;
                CarGame.currentScreen = 12;
                break;
            }
            case 16:
            case 17:
            case 18: {
                String[] parts = CarGame.pendingMessageParts;
                boolean sent = parts != null && parts[2] != null && parts[3] != null && GameUtils.sendSms(parts[2], parts[3]);
                CarGame.pendingMessageParts = null;
                if (sent && j == 16) {
                    runJob((byte) 14);
                    return;
                }
                if (sent && j == 17) {
                    // Service B buys the price of the player's bike class.
                    CarGame.moneyBalance += PlayerCar.classPrices[PlayerCar.carClasses[CarGame.carData[0]]];
                    CarGame.carData[3] = GameUtils.extractShortByte(CarGame.moneyBalance, 0);
                    CarGame.carData[4] = GameUtils.extractShortByte(CarGame.moneyBalance, 1);
                    save(CarGame.carData, 3);
                } else if (sent) {
                    // Service C unlocks the quick-race track under the cursor.
                    CarGame.unlockFlags |= 1 << CarGame.currentSlot * 5 + CarGame.menuCursor;
                    save(GameUtils.intToBytes(CarGame.unlockFlags), 9);
                }
                showDialog(-2, sent ? texts[37] : texts[36], null, texts[73]);
                break;
            }
        }
        // the key that asked for the job does not act again on the screen it opens
        clearKeys();
        transition = 3;
    }

    // One line of the records table for track t (world t / 5 + 1, track t % 5 + 1): kind 0 the
    // best lap (record 7 keeps 255 - seconds), 1 its average speed (in the HUD's unit), 2 this
    // month's score (record 22); "-" where nothing is kept yet.
    private static void recordLine(int t, int kind) {
        int v = kind == 2 ? GameUtils.bytesToShort(CarGame.dateData[1 + 2 * t], CarGame.dateData[2 + 2 * t])
                : GameUtils.unsignedByte(CarGame.progressData[3 + t * 7 + 1 + 2 * kind]);
        if (RichText.length > 0) {
            RichText.append('\n');
        }
        RichText.append(t / 5 + 1).append('-').append(t % 5 + 1).append(':').append(' ');
        if (v == 0) {
            RichText.append('-');
        } else if (kind == 0) {
            GameUtils.printTime((255 - v) * 1000);
        } else {
            RichText.append(v);
            if (kind == 1) {
                RichText.append(texts[124]);
            }
        }
    }

    private static String hex(byte[] data) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; data != null && i < data.length; i++) {
            b.append("0123456789abcdef".charAt(data[i] >> 4 & 15)).append("0123456789abcdef".charAt(data[i] & 15));
        }
        return b.toString();
    }

    protected void paint(Graphics g) {
        graphics = g;
        int w = getWidth();
        int h = getHeight();
        try {
            if (errorCode != null) {
                g.setColor(0);
                g.fillRect(0, 0, w, h);
                g.setColor(0xFF4040);
                g.drawString(errorCode, 2, 2, 20);
                return;
            }
            if (screen == 11 || screen == 75 || screen == 98) {
                g.setColor(0);
                g.fillRect(0, 0, w, h);
                RichText.wrap(texts[screen == 98 ? 20 : 17]);
                RichText.draw(g, w / 2, h / 2 - 5, 1, 0, 1);
                return;
            }
            if (!ready) {
                g.setColor(0);
                g.fillRect(0, 0, w, h);
                return;
            }
            if (job != 0 && jobFrames >= 0 || screen == 4 || screen == 9 && !racing) {
                clearScreen(0);
                RichText.wrap(texts[0]);
                RichText.draw(g, w / 2, h / 2 - 5, 1, 0, 1);
            } else if (screen == 9) {
                paintRace(g, w, h);
            } else if (CarGame.currentScreen == 5) {
                // The viewfinder shows on the canvas itself; the canvas is blacked once under it.
                if (idleFrames++ < 2) {
                    g.setColor(0);
                    g.fillRect(0, 0, w, h);
                }
                return;
            } else {
                CarGame.paintScreen(g);
            }
            if (transition > 0) {
                g.setColor(fading ? 0xFFFFFF : 0);
                for (int y = 0; y < h; y += 5 - (transition > 3 ? 3 : transition)) {
                    g.fillRect(0, y, w, 1);
                }
            }
            if (dialogOpen) {
                int th = RichText.wrap(dialogText).getHeight(0);
                int top = (h - th) / 2 - 8;
                g.setColor(0x202020);
                g.fillRect(4, top, w - 8, th + 16);
                g.setColor(0xA0A0A0);
                g.drawRect(4, top, w - 9, th + 15);
                RichText.draw(g, w / 2, top + 8, 0, 0, 1);
                softLabels(g, dialogLeft, dialogRight, w, h);
            } else if (inputOpen) {
                int top = h / 2 - 25;
                g.setColor(0x202020);
                g.fillRect(4, top, w - 8, 50);
                g.setColor(0xA0A0A0);
                g.drawRect(4, top, w - 9, 49);
                RichText.wrap(inputTitle).draw(g, w / 2, top + 6, 1, 0, 1);
                RichText.set(entry.toString()).append((time / 400 & 1) == 0 ? '_' : ' ').draw(g, w / 2, top + 28, 0, 0, 1);
                GameUtils.drawSprite(g, 1, 11, h - 11, 3);
                GameUtils.drawSprite(g, 0, w - 11, h - 11, 3);
            }
        } catch (Throwable t) {
            reportError(true, "p " + t);
        }
    }

    private static void softLabels(Graphics g, byte[] left, byte[] right, int w, int h) {
        int y = h - 4 - RichText.lineHeight[1];
        g.setColor(0);
        g.fillRect(0, y - 2, w, h - y + 2);
        if (left != null) {
            RichText.wrap(left).draw(g, 4, y, 1, 0, 0);
        }
        if (right != null) {
            RichText.wrap(right).draw(g, w - 4, y, 1, 0, 2);
        }
    }

    private static void paintRace(Graphics g, int cw, int ch) {
        int w = GameState.screenWidth;
        int h = GameState.screenHeight;
        g.setColor(GameState.timeOfDay == 2 ? 0x101828 : 0x6C9CD0);
        g.fillRect(0, 0, cw, ch);
        Renderer.beginFrame(g, GameScene.cameraTransform, 0, 0, 0, w, h);
        if (GameState.sceneryEnabled) {
            // Sky objects sit round the eye: the heading the camera class fades them by gives
            // their direction relative to the view (the second one faces the other way).
            float view = (float) Math.toDegrees(GameUtils.atan2Approx(viewMatrix[10], viewMatrix[2])) + 180.0F;
            if (GameScene.skyLines != null) {
                tempMatrix.set(GameScene.cameraTransform);
                tempMatrix.translate(0.0F, 0.0F, -1.5F);
                Renderer.renderObject(GameScene.skyLines, tempMatrix);
            }
            if (GameScene.skySquare != null && GameScene.skySquareShown) {
                sky(GameScene.skySquare, view - GameScene.rightHeading + 180.0F);
            }
            if (GameScene.skyQuad != null && GameScene.skyQuadShown) {
                sky(GameScene.skyQuad, view - GameScene.rightHeading);
            }
        }
        if (GameState.trackMesh != null) {
            Renderer.renderObject(GameState.trackMesh, GameState.trackMatrix);
        }
        float[] b = RiderPhysics.bikePosition;
        if (GameState.shadowsEnabled && PlayerCar.shadowMesh != null) {
            tempMatrix.setIdentity();
            tempMatrix.translate(b[0], RiderPhysics.projection[1] + 0.05F, b[2]);
            Renderer.renderObject(PlayerCar.shadowMesh, tempMatrix);
        }
        if (RiderPhysics.skidMarkLength > 0.0F) {
            Renderer.renderObject(RiderPhysics.mainEffect, RiderPhysics.frontWheelMatrixL);
            Renderer.renderObject(RiderPhysics.mainEffect, RiderPhysics.frontWheelMatrixR);
            Renderer.renderObject(RiderPhysics.mainEffect, RiderPhysics.rearWheelMatrixL);
            Renderer.renderObject(RiderPhysics.mainEffect, RiderPhysics.rearWheelMatrixR);
        }
        Renderer[] riders = GameState.riders;
        for (int i = 0; riders != null && i < riders.length; i++) {
            if (riders[i].active && riders[i].state != 2 && riders[i].matrix != null) {
                tempMatrix.setFromArray(riders[i].matrix);
                Renderer.renderObject(PlayerCar.bodyModel, tempMatrix);
            }
        }
        Renderer.renderObject(PlayerCar.bodyModel, RiderPhysics.riderMatrix);
        if (PlayerCar.wheelModel != null) {
            float[] o = PlayerCar.wheelOffsets[PlayerCar.bikeIndex];
            tempMatrix.set(RiderPhysics.riderMatrix);
            tempMatrix.translate(0.0F, o[0], o[1]);
            tempMatrix.scale(o[3], 1.0F, 1.0F);
            Renderer.renderObject(PlayerCar.wheelModel, tempMatrix);
            tempMatrix.translate(0.0F, 0.0F, o[2] - o[1]);
            tempMatrix.scale(o[4] / o[3], 1.0F, 1.0F);
            Renderer.renderObject(PlayerCar.wheelModel, tempMatrix);
        }
        if (RiderPhysics.leftEffect != null && RiderPhysics.accelerating) {
            Renderer.renderObject(RiderPhysics.leftEffect, RiderPhysics.riderMatrix);
        }
        if (RiderPhysics.rightEffect != null && RiderPhysics.boostTimer > 0) {
            tempMatrix.set(RiderPhysics.riderMatrix);
            tempMatrix.scale(1.0F, 1.0F, 4.0F);
            Renderer.renderObject(RiderPhysics.rightEffect, tempMatrix);
        }
        if (spark != null && GameState.sparkVisible) {
            Renderer.renderObject(spark, GameState.sparkMatrix);
            GameState.sparkVisible = false;
        }
        Renderer.releaseTarget();

        // The player's place among the racing riders.
        int ahead = 1;
        int rivals = 0;
        float progress = RiderPhysics.totalSegments + RiderPhysics.projection[3];
        for (int i = 0; riders != null && i < riders.length; i++) {
            Renderer r = riders[i];
            if (r.kind != 1 || r.trackPoint == null) {
                continue;
            }
            rivals++;
            if (r.trackProgress + r.trackPoint[3] > progress) {
                ahead++;
            }
        }

        // HUD
        int line = RichText.lineHeight[1] + 2;
        if (GameState.raceType != 2) {
            int lap = (RiderPhysics.totalSegments < 0 ? 0 : RiderPhysics.totalSegments) / GameState.segmentCount + 1;
            RichText.wrap(texts[6]).append(' ').append(lap > GameState.lapCount ? GameState.lapCount : lap).append('/').append(GameState.lapCount).draw(g, 3, 3, 1, 0, 0);
            if (rivals > 0) {
                RichText.wrap(texts[7]).append(' ').append(ahead).append('/').append(rivals + 1).draw(g, 3, 3 + line, 1, 0, 0);
            }
        }
        RichText.clear();
        GameUtils.printTime(raceTimeMs);
        RichText.draw(g, w - 3, 3, 1, 0, 2);
        // the speed unit of the records and the result (RiderPhysics' lap speed, GameState's top speed)
        RichText.setNumber((int) (RiderPhysics.speed * 1.5F)).append(texts[124]).draw(g, w - 3, h - 4 - line, 1, 0, 2);
        g.setColor(0x404040);
        g.fillRect(3, h - 9, 50, 5);
        g.setColor(RiderPhysics.accelerating ? 0xFF8000 : 0x40C040);
        g.fillRect(3, h - 9, (int) (50.0F * RiderPhysics.fuel), 5);
        byte[] banner = null;
        if (startDelay > 0) {
            banner = texts[12];
        } else if (GameState.raceOver) {
            banner = texts[14];
        } else if (raceTimeMs < 1000) {
            banner = texts[13];
        } else if (RiderPhysics.reverseAllowanceMs < 0) {
            banner = texts[15];
        } else if (GameState.recordsDirty) {
            banner = texts[16];
        }
        if (banner != null) {
            RichText.wrap(banner).draw(g, w / 2, h / 3, 1, 0, 1);
        }
    }

    // A camera-facing sky object 100 units from the eye, in the world direction given as an
    // atan2(z, x) angle in degrees.
    private static void sky(MeshSprite mesh, float angle) {
        tempMatrix.set(cameraNode);
        tempMatrix.rotate(-(angle + 90.0F), 0.0F, 1.0F, 0.0F);
        tempMatrix.translate(0.0F, 20.0F, -100.0F);
        tempMatrix.scale(12.0F, 12.0F, 12.0F);
        Renderer.renderObject(mesh, tempMatrix);
    }

    protected void showNotify() {
        HSpeed.resumeGame();
    }

    protected void keyRepeated(int code) {
        if (screen != 9) {
            keyPressed(code);
        }
    }

    protected void keyPressed(int code) {
        int k = keyIndex(code);
        if (inputOpen) {
            entryKey(code, k);
            return;
        }
        if (dialogOpen) {
            if (k == 9 || k == 10 || k == 11) {
                answer(k == 11 && dialogRight != null || dialogLeft == null ? 2 : 1);
            }
            return;
        }
        if (code == KEY_STAR && CarGame.currentScreen == 6) {
            showStats = true;
        }
        if (k >= 0) {
            keys[k] = true;
            latch[k] = 1;
        }
        anyKeyPressed = true;
    }

    protected void keyReleased(int code) {
        int k = keyIndex(code);
        if (k >= 0) {
            if (latch[k] == 1) {
                latch[k] = 2;
            } else {
                keys[k] = false;
            }
        }
    }

    private int keyIndex(int code) {
        switch (code) {
            case -6:
                return 10;
            case -7:
                return 11;
            case KEY_NUM0:
                return 7;
            case KEY_NUM1:
                return 4;
            case KEY_NUM2:
                return keyUp;
            case KEY_NUM3:
                return 13;
            case KEY_NUM4:
                return keyLeft;
            case KEY_NUM5:
                return 9;
            case KEY_NUM6:
                return keyRight;
            case KEY_NUM7:
                return 12;
            case KEY_NUM8:
                return keyDown;
            case KEY_NUM9:
                return 6;
            case KEY_STAR:
            case KEY_POUND:
                return 8;
        }
        int action = 0;
        try {
            action = getGameAction(code);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return keyUp;
            case DOWN:
                return keyDown;
            case LEFT:
                return keyLeft;
            case RIGHT:
                return keyRight;
            case FIRE:
                return 9;
        }
        return -1;
    }

    // Name entry: digits type by multi-tap, up/down change the last letter, right starts a new
    // one, left (or back) deletes, back on an empty entry cancels, select confirms a name that is
    // not blank (a blank one is refused), padded with spaces to the field's length as the caller's
    // blank field is.
    private void entryKey(int code, int k) {
        int n = entry.length();
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            String taps = TAPS[code - KEY_NUM0];
            long now = System.currentTimeMillis();
            if (code == tapKey && now - tapTime < 1000 && n > 0) {
                entry.setCharAt(n - 1, taps.charAt((taps.indexOf(entry.charAt(n - 1)) + 1) % taps.length()));
            } else if (n < inputMax) {
                entry.append(taps.charAt(0));
            }
            tapKey = code;
            tapTime = now;
            return;
        }
        tapKey = -1;
        if (k == 9 || k == 10) {
            if (entry.toString().trim().length() > 0) {
                while (entry.length() < inputMax) {
                    entry.append(' ');
                }
                inputText = GameUtils.stringToBytes(entry.toString());
                inputOpen = false;
                inputResult = 1;
            }
        } else if (k == 11 && n == 0) {
            inputOpen = false;
        } else if ((k == keyLeft || k == 11) && n > 0) {
            entry.setLength(n - 1);
        } else if (k == keyRight && n < inputMax) {
            entry.append('A');
        } else if ((k == keyUp || k == keyDown) && n > 0) {
            int i = LETTERS.indexOf(entry.charAt(n - 1)) + (k == keyUp ? 1 : -1);
            entry.setCharAt(n - 1, LETTERS.charAt((i + LETTERS.length()) % LETTERS.length()));
        } else if (k == keyUp || k == keyDown) {
            entry.append('A');
        }
    }

    private static void answer(int result) {
        dialogOpen = false;
        if (dialogOwn >= 0) {
            dialogId = dialogOwn;
            dialogResult = result;
            return;
        }
        quitRace = dialogOwn == -3 && result == 1;
        closeDialog();
    }

    static void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
        anyKeyPressed = false;
    }

    static void closeInput() {
        inputOpen = false;
        inputResult = 0;
        inputText = null;
    }

    static void showDialog(int id, byte[] text, byte[] left, byte[] right) {
        dialogOwn = id;
        dialogText = text == null ? new byte[0] : text;
        dialogLeft = left;
        dialogRight = right;
        dialogId = -1;
        dialogResult = 0;
        dialogOpen = true;
        clearKeys();
    }

    static void closeDialog() {
        dialogOpen = false;
        dialogId = -1;
        dialogResult = 0;
        dialogText = null;
    }

    static void showInput(int id, int maxLen, byte[] title, String initial) {
        inputMax = maxLen;
        inputTitle = title == null ? new byte[0] : title;
        entry = new StringBuffer(initial == null ? "" : initial.trim());
        inputResult = 0;
        inputText = null;
        inputOpen = true;
        clearKeys();
    }

    /** Changes the main state; an alarm (75, 98) or the exit, once set, holds. */
    static void setState(byte s) {
        if (screen != 75 && screen != 98 && screen != 10) {
            screen = s;
            if (s == 11 || s >= 75) {
                overMs = 0;
                closeDialog();
                closeInput();
                clearKeys();
            }
        }
    }

    /**
     * Runs a menu job (5, 7, 10, 11, 13..18; 1 is the canvas's own return from a race); with show
     * the loading screen is drawn first.
     */
    static void switchScreen(byte s, boolean show) {
        job = s;
        jobFrames = show ? 1 : -1;
    }

    /** Draws the background image at the given y offset. */
    static void clearScreen(int yOffset) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, HSpeed.gameCanvas.getWidth(), HSpeed.gameCanvas.getHeight());
        if (background != null) {
            graphics.drawImage(background, 0, yOffset, 20);
        }
    }

    /** An empty key ("") answers nothing, as one that the table lacks. */
    static String getParam(String key) {
        return key == null || key.length() == 0 ? null : (String) CarGame.requestParams.get(key);
    }

    static void setParam(String key, String value) {
        if (key != null && value != null) {
            CarGame.requestParams.put(key, value);
        }
    }

    static void save(byte[] data, int record) {
        GameUtils.openRecordStore();
        GameUtils.writeRecord(data, record);
        GameUtils.closeRecordStore();
    }

    /** The canvas's own session state, set afresh each time the staged loader starts over. */
    static void init() {
        closeDialog();
        closeInput();
        clearKeys();
        transition = 0;
        fading = false;
        scrollDelay = 0;
        hintPending = false;
        showStats = false;
    }

    /** A new session after a progress reset: nothing of the old profile stays in memory. */
    static void reset() {
        CarGame.photoImage = null;
        CarGame.photoSaved = false;
        CarGame.playerStats = null;
        CarGame.targetStats = null;
        CarGame.currentScreen = 1;
        init();
    }

    /** Wall or rider contact: a short vibration when the vibration option is on. */
    static void registerHit() {
        if (hitMs == 0 && CarGame.profileData[2] != 0) {
            hitMs = 1000;
            midlet.vibrate();
        }
    }

    /** Race clock reset at the start of a race; the start countdown begins. */
    static void resetTimer() {
        raceTimeMs = 0;
        GameState.lapTimeMs = 0;
        startDelay = 2500;
    }

    static void reportError(boolean fatal, String code) {
        System.out.println("error " + code);
        if (fatal && errorCode == null) {
            errorCode = code;
            overMs = 0;
            anyKeyPressed = false;
        }
    }

    static void reportWarning(boolean fatal, String code) {
        if (fatal) {
            reportError(true, code);
        } else {
            System.out.println("warning " + code);
        }
    }

    /**
     * The code of a counter from the application property named: without the property it is the
     * seed itself, a play-time budget in ms that the counter counts down until it trips; with it,
     * a value at or below 0 derived from the property's text and the seed.
     */
    static int resolveCode(String name, int seed) {
        String value = null;
        try {
            value = midlet.getAppProperty(name);
        } catch (Exception e) {
        }
        if (value == null || value.length() == 0) {
            return seed;
        }
        int code = seed;
        for (int i = 0; i < value.length(); i++) {
            code = code * 31 + value.charAt(i);
        }
        return -(code & 0x7FFFFFFF);
    }
}
