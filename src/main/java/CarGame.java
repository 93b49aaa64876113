import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CarGame {

    static short screenHeight = 220;

    private static boolean videoCaptureSupported = false;

    private static boolean extrasEnabled = true;

    static boolean photoSaved = false;

    private static int customColor;

    private static boolean smsEnabledC = false;
    private static boolean smsEnabledA = false;
    static boolean smsEnabledB = false;

    static boolean primaryFeatureEnabled = true;

    static String[] pendingMessageParts;
    static int unlockFlags;

    private static int listScrollOffset = 20;

    static boolean needsReset = false;
    private static boolean pendingPurchase = false;
    public static Hashtable requestParams = new Hashtable();
    private static boolean animateIn = true;

    private static byte imageMode = 1;
    static boolean hasRecording;
    static boolean recordingCompleted;
    static int savedSeed;

    private static String updateBaseUrl = "http://update.publisher.example/jad/";
    private static String gameName = "HighSpeed3D";
    static Image[] menuImages;
    static Image backgroundImage;

    private static Image resultImage;

    private static int slotCount;
    private static String optionalUrl = null;

    static Image groundImage;
    static Image skyImage;
    static byte pendingAction;

    static byte screenMode;

    private static final byte[] emptyProfile = {1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, -1, 127, -1, -1, -1};
    static final byte[] defaultCarData = {0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0};
    static final byte[] defaultItemData = {0, 0, 0, 0, 0, 0, 0};
    private static final byte[] itemTotals = new byte[2];
    private static final byte[] itemOwned = new byte[2];
    private static final byte[] itemExtras = new byte[2];

    private static byte traffic;
    private static byte directionFlag;
    private static byte laps;

    static int[] playerStats = null;
    static int[] targetStats = null;
    private static float transitionProgress = 0.0F;

    private static short bonusAmount;
    private static short penaltyAmount;
    private static byte maxSpeedUpgrade;
    private static boolean itemPurchased;
    static boolean raceWon;
    static boolean isLocked;

    private static byte[][][] carCatalog;
    static byte selectedTab;
    private static MeshSprite menuScene;
    private static float rotationAngle = 0.0F;
    private static float targetAngle = 0.0F;
    private static Image signImage;
    static short moneyBalance;

    static byte maxSpeedLevel;
    private static boolean canBuy;
    private static boolean alreadyOwned;

    static final PhotoCapture photoCapture = new PhotoCapture();
    static Image photoImage = null;
    static byte[] playerName = null;

    private static boolean showingHelp = false;

    private static final byte[] mainMenuLabelIds = {60, 61, 23, 62, 24, 63};
    private static final byte[] optionLabelIds = {75, 76, 77, 78, 79, 127, 82, 83, 84};
    private static final byte[] menuLabelIds = {65, 66, 67, 68, 70};
    private static final byte[] settingsLabelIds = {102, 71, 72, 74};
    private static final byte[][] optionValueLabelIds = {{87, 88, 89}, {90, 93, 94}, {90, 95}, {103, 104}, {105, 106, 107, 108}, {95, 90}, {116, 117}, {119, 120}, {121}};
    private static final byte[] shopLabelIds = {64, 39, 40, 126};

    static byte[] profileData = emptyProfile;
    static byte[] carData;
    static byte[] ownedBits;
    static byte[] selectedIndices;

    static byte[] progressData;
    static byte[] flagData;

    static byte[] dateData;
    static byte keptVolume = -1;
    static byte keptSound = -1;
    static byte[] selectedCarIndex = {-1, -1};

    static byte currentSlot = 2;
    private static byte previousSlot = 2;

    static byte menuCursor = 0;
    private static byte previousCursor = 0;

    private static byte pageIndex = 0;
    static byte menuIndex = 0;

    private static float slideOffsetX = 0.0F;
    private static float slideOffsetY = 0.0F;

    private static float spinAngle = 0.0F;

    static byte currentScreen = -1;
    static byte returnScreen = -1;

    static byte initState = 0;
    static byte[] reserveData = {};

    static void releaseImages() {
        menuImages = null;
        skyImage = null;
        groundImage = null;
        signImage = null;
        carCatalog = null;
    }

    static void initGame() {
        if (initState == 0) {
            // Initialize random
            GameUtils.randA = new Random();

            Engine.background = null;
            Engine.background = GameUtils.loadImage("/back.cc");
            backgroundImage = null;
            backgroundImage = GameUtils.loadImageResource("/icons.cc");
            signImage = null;
            signImage = GameUtils.loadImage("/logo.cc");
            menuImages = new Image[3];

            try {
                menuImages[0] = null;
                menuImages[0] = Image.createImage("/prov.png");
                imageMode = 0;
                try {
                    customColor = Integer.parseInt(Engine.getParam("rovColor"));
                } catch (Exception e) {
                    customColor = -1;
                }
            } catch (Exception e) {
                imageMode = 1;
            }

            if (HSpeed.gameCanvas.getHeight() < screenHeight) {
                screenHeight = (short) HSpeed.gameCanvas.getHeight();
            }

            // Create derived UI elements based on screen height
            menuImages[1] = Mesh3D.renderMapImage("/hr.avg", 5, 166, (screenHeight << 1) / 3, 2, 0, 0, -1);
            menuImages[2] = Mesh3D.renderMapImage("/hr2.avg", 10, 166, (screenHeight << 1) / 3, 2, 0, 0, -1);
            skyImage = GameUtils.loadImage("/menu1.cc");
            groundImage = GameUtils.loadImage("/menu2.cc");
            MeshSprite.initStates();
            initState = 1;
            Engine.init();

            GameUtils.initFlags[3] = Renderer.verifyLicense(Engine.midlet, requestParams, "503", Renderer.lastIndex);
            GameUtils.openRecordStore();

            // Read persistent save data
            byte[] saveData;
            if ((saveData = GameUtils.readRecord(5)) != null && saveData[0] == 85) {
                // Marker 85 in slot 5: initialise the progress records
                saveData[0] = 77;
                GameUtils.writeRecord(saveData, 5);
                GameUtils.writeRecord(progressData = new byte[73], 7);
                (dateData = new byte[21])[0] = (byte) Calendar.getInstance().get(Calendar.MONTH);
                GameUtils.writeRecord(dateData, 22);
                GameUtils.writeRecord(null, 11);
                for (int i = 0; i < 10; i++) {
                    GameUtils.writeRecord(null, i + 12);
                }
            }

            // Check if saved data exists
            if (saveData != null && saveData[0] == 77) {
                savedSeed = GameUtils.setArgb(saveData[1], saveData[2], saveData[3], saveData[4]);
                hasRecording = saveData[5] == 1;
                recordingCompleted = saveData[6] == 1;
            } else {
                // Clear all saved data
                GameUtils.closeRecordStore();
                GameUtils.deleteRecordStore();
                GameUtils.openRecordStore();
                GameUtils.writeRecord(new byte[]{77, 0, 0, 0, 0, 0, 0}, 5);
                hasRecording = false;
                recordingCompleted = false;
            }

            playerName = GameUtils.readRecord(6);
            if ((profileData = GameUtils.readRecord(1)) == null) {
                profileData = new byte[emptyProfile.length];
                System.arraycopy(emptyProfile, 0, profileData, 0, profileData.length);
                GameUtils.writeRecord(profileData, 1);
            }
            GameUtils.seedKey = GameUtils.unsignedByte(profileData[16]) * 3516;
            PlayerCar.seed = GameUtils.unsignedByte(profileData[16]) * 4688;
            if (keptVolume != -1) {
                profileData[14] = keptVolume;
            }
            if (keptSound != -1) {
                profileData[1] = keptSound;
            }
            if ((progressData = GameUtils.readRecord(7)) == null) {
                GameUtils.writeRecord(progressData = new byte[73], 7);
            }
            if ((dateData = GameUtils.readRecord(22)) == null) {
                GameUtils.writeRecord(dateData = new byte[21], 22);
            }
            byte month = (byte) Calendar.getInstance().get(Calendar.MONTH);
            if (dateData[0] != month) {
                dateData[0] = month;
                for (int i = 1; i < dateData.length; i++) {
                    dateData[i] = 0;
                }
                GameUtils.writeRecord(dateData, 22);
            }
            if ((flagData = GameUtils.readRecord(8)) == null) {
                GameUtils.writeRecord(flagData = new byte[]{0, 0, 0}, 8);
            }
            if (Engine.getParam("") != null) {
                flagData[2] = 1;
            }
            if ((selectedIndices = GameUtils.readRecord(10)) == null) {
                GameUtils.writeRecord(selectedIndices = new byte[]{0, 0}, 10);
            }
            if ((carData = GameUtils.readRecord(3)) == null) {
                carData = new byte[defaultCarData.length];
                System.arraycopy(defaultCarData, 0, carData, 0, carData.length);
                GameUtils.writeRecord(carData, 3);
            }
            moneyBalance = GameUtils.bytesToShort(carData[3], carData[4]);
            maxSpeedLevel = carData[5];
            if ((saveData = GameUtils.readRecord(9)) == null) {
                GameUtils.writeRecord(GameUtils.intToBytes(unlockFlags |= 0x01 | 0x20 | 0x400), 9);
            } else {
                unlockFlags = GameUtils.setArgb(saveData[0], saveData[1], saveData[2], saveData[3]);
            }
            if ((ownedBits = GameUtils.readRecord(4)) == null) {
                ownedBits = new byte[defaultItemData.length];
                System.arraycopy(defaultItemData, 0, ownedBits, 0, ownedBits.length);
                GameUtils.writeRecord(ownedBits, 4);
            }
            // Stored 40x47 player photo, 4 bytes per pixel
            if ((saveData = GameUtils.readRecord(2)) != null && saveData.length == 7520) {
                int[] pixelData = new int[1880];
                for (int i = 0; i < pixelData.length; i++) {
                    pixelData[i] = GameUtils.setArgb(saveData[i << 2],
                            saveData[(i << 2) + 1],
                            saveData[(i << 2) + 2],
                            saveData[(i << 2) + 3]);
                }
                photoImage = Image.createRGBImage(pixelData, 40, 47, false);
                photoSaved = true;
            }
            GameUtils.closeRecordStore();
            (PlayerCar.wheelModel = new MeshSprite("/wheel.apt", 19, 8)).setTexture(0, new TextureData((byte) 100, (short) 228, "/wheel.cc", true));
            PhotoCapture.time = GameUtils.setArgb(profileData[17], profileData[18], profileData[19], profileData[20]);
            String smsConfigData;
            if ((smsConfigData = Engine.getParam("")) != null && smsConfigData.length() != 0) {
                int configIndex = -1;
                String smscNumber;
                if ((smscNumber = System.getProperty("wireless.messaging.sms.smsc")) != null
                        && smscNumber.length() != 0) {
                    if (smscNumber.startsWith("+")) {
                        smscNumber = smscNumber.substring(1);
                    }
                    String[] cityList = GameUtils.splitString(smsConfigData, '|');
                    for (int i = 0; i < cityList.length; i++) {
                        if (smscNumber.startsWith(cityList[i])) {
                            configIndex = i;
                            break;
                        }
                    }
                }

                if (configIndex == -1) {
                    smsEnabledA = false;
                    smsEnabledB = false;
                    smsEnabledC = false;
                } else {
                    String[] smsNumbers = GameUtils.splitString(Engine.getParam(""), '|');
                    String[] smsIds = GameUtils.splitString(Engine.getParam(""), '|');
                    String[] smsOperators = GameUtils.splitString(Engine.getParam(""), '|');
                    String operatorName;
                    if ((operatorName = Engine.getParam("")) != null && operatorName.length() != 0) {
                        try {
                            Engine.setParam("", smsNumbers[configIndex]);
                            Engine.setParam("", smsIds[configIndex]);
                            try {
                                Engine.setParam("", new StringBuffer().append(operatorName)
                                        .append(' ').append(smsOperators[configIndex]).toString());
                            } catch (Exception e) {
                            }
                            smsEnabledA = true;
                        } catch (Exception e) {
                            smsEnabledA = false;
                        }
                    }
                    String[] smsNumbers_1 = GameUtils.splitString(Engine.getParam("AA"), '|');
                    String[] smsIds_1 = GameUtils.splitString(Engine.getParam(""), '|');
                    String[] smsOperators_1 = GameUtils.splitString(Engine.getParam(""), '|');
                    String operatorName_1;
                    if ((operatorName_1 = Engine.getParam("")) != null && operatorName_1.length() != 0) {
                        try {
                            Engine.setParam("AA", smsNumbers_1[configIndex]);
                            Engine.setParam("", smsIds_1[configIndex]);
                            try {
                                Engine.setParam("", new StringBuffer().append(operatorName_1)
                                        .append(' ').append(smsOperators_1[configIndex]).toString());
                            } catch (Exception e) {
                            }
                            smsEnabledB = true;
                        } catch (Exception e) {
                            smsEnabledB = false;
                        }
                    }
                    String[] smsNumbers_2 = GameUtils.splitString(Engine.getParam(""), '|');
                    String[] smsIds_2 = GameUtils.splitString(Engine.getParam(""), '|');
                    String[] smsOperators_2 = GameUtils.splitString(Engine.getParam(""), '|');
                    String operatorName_2;
                    if ((operatorName_2 = Engine.getParam("")) != null && operatorName_2.length() != 0) {
                        try {
                            Engine.setParam("", smsNumbers_2[configIndex]);
                            Engine.setParam("", smsIds_2[configIndex]);
                            try {
                                Engine.setParam("", new StringBuffer().append(operatorName_2)
                                        .append(' ').append(smsOperators_2[configIndex]).toString());
                            } catch (Exception e) {
                            }
                            smsEnabledC = true;
                        } catch (Exception e) {
                            smsEnabledC = false;
                        }
                    }
                }
            } else {
                String numberA = Engine.getParam("");
                String idA = Engine.getParam("");
                String textA = Engine.getParam("");
                if (smsEnabledA = numberA != null && numberA.length() != 0 && idA != null && idA.length() != 0
                        && textA != null && textA.length() != 0) {
                    try {
                        Engine.setParam("", new StringBuffer().append(textA).append(' ')
                                .append(Engine.getParam("")).toString());
                    } catch (Exception e) {
                    }
                }

                String numberB = Engine.getParam("AA");
                String idB = Engine.getParam("");
                String textB = Engine.getParam("");
                if (smsEnabledB = numberB != null && numberB.length() != 0 && idB != null && idB.length() != 0
                        && textB != null && textB.length() != 0) {
                    try {
                        Engine.setParam("", new StringBuffer().append(textB).append(' ')
                                .append(Engine.getParam("")).toString());
                    } catch (Exception e) {
                    }
                }

                String numberC = Engine.getParam("");
                String idC = Engine.getParam("");
                String textC = Engine.getParam("");
                if (smsEnabledC = numberC != null && numberC.length() != 0 && idC != null && idC.length() != 0
                        && textC != null && textC.length() != 0) {
                    try {
                        Engine.setParam("", new StringBuffer().append(textC).append(' ')
                                .append(Engine.getParam("")).toString());
                    } catch (Exception e) {
                    }
                }
            }

            if ((Engine.shareLink = Engine.getParam("SS")) == null || Engine.shareLink.length() == 0) {
                Engine.shareLink = null;
                primaryFeatureEnabled = false;
                extrasEnabled = false;
            }
            if ((Engine.siteLink = Engine.getParam("")) == null || Engine.siteLink.length() == 0) {
                Engine.siteLink = null;
                extrasEnabled = false;
            }
            if (Engine.texts[131] != null) {
                Engine.extraLabel = new String(Engine.texts[131]);
            }
            if (Engine.texts[91] != null) {
                optionalUrl = new String(Engine.texts[91]);
            }
            // A value that is not a URL names an application property
            if (optionalUrl != null && !optionalUrl.startsWith("http://")) {
                try {
                    optionalUrl = Engine.midlet.getAppProperty(optionalUrl);
                } catch (Exception e) {
                    optionalUrl = null;
                }
            }
            if (optionalUrl != null && optionalUrl.length() == 0) {
                optionalUrl = null;
            }
            slotCount = optionalUrl == null ? 5 : 6;
            if (System.getProperty("supports.video.capture") != null) {
                videoCaptureSupported = System.getProperty("supports.video.capture").equals("true");
            } else {
                videoCaptureSupported = false;
            }

            GameUtils.initFlags[0] = RiderPhysics.checkAppProperties(Engine.midlet, requestParams, "500", Renderer.lastIndex);

            if (carCatalog == null) {
                carCatalog = GameUtils.loadStoryData();
            }

            // Load the main menu scene
            menuScene = ShapeFactory.createTriangleMarker();
            initState = 2;
            return;
        }
        if (initState == 2) {
            GameUtils.randB = new Random();
        } else if (initState == 3) {
            if (!PlayerCar.quickRace) {
                if (carCatalog == null) {
                    carCatalog = GameUtils.loadStoryData();
                }
                if (playerStats != null) {
                    GameUtils.openRecordStore();
                    progressData[2]++;
                    if (penaltyAmount > 0) {
                        moneyBalance -= penaltyAmount;
                    }
                    if (!raceWon && !isLocked) {
                        if (!itemPurchased && carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][36] == 1) {
                            pendingPurchase = true;
                        }
                    } else {
                        progressData[1]++;
                        short enemyReward = GameUtils.bytesToShort(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][33],
                                carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][34]);
                        // Each decimal digit unlocks that many entries of a group of five
                        byte ep1 = (byte) (enemyReward / 1000);
                        byte ep2 = (byte) (enemyReward % 1000 / 100);
                        byte ep3 = (byte) (enemyReward % 100 / 10);
                        byte ep4 = (byte) (enemyReward % 10);
                        for (int m = 0; m < ep1; m++) {
                            unlockFlags |= 1 << m;
                        }
                        for (int m = 0; m < ep2; m++) {
                            unlockFlags |= 1 << m + 5;
                        }
                        for (int m = 0; m < ep3; m++) {
                            unlockFlags |= 1 << m + 10;
                        }
                        for (int m = 0; m < ep4; m++) {
                            unlockFlags |= 1 << m + 15;
                        }
                        GameUtils.writeRecord(GameUtils.intToBytes(unlockFlags), 9);
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][31] > carData[10]) {
                            carData[10] = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][31];
                        }
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32] > carData[11]) {
                            carData[0] = carData[11] = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32];
                        }
                        if (bonusAmount > 0) {
                            moneyBalance += bonusAmount;
                        }
                        if (maxSpeedUpgrade > 0 && !itemPurchased && maxSpeedUpgrade > maxSpeedLevel) {
                            maxSpeedLevel = maxSpeedUpgrade;
                        }
                        if (!itemPurchased) {
                            carData[12]++;
                            int bitIndex = GameUtils.powerOfTwo((selectedTab == 0 ? selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) % 8);
                            ownedBits[(selectedTab == 0 ? selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) / 8] |= bitIndex;
                            GameUtils.writeRecord(ownedBits, 4);
                        }
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][39] != 0) {
                            flagData[0] = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][39];
                        }
                    }
                    GameUtils.writeRecord(progressData, 7);
                    selectedIndices[selectedTab] = selectedCarIndex[selectedTab];
                    GameUtils.writeRecord(selectedIndices, 10);
                    GameUtils.writeRecord(flagData, 8);
                    carData[3] = GameUtils.extractShortByte(moneyBalance, 0);
                    carData[4] = GameUtils.extractShortByte(moneyBalance, 1);
                    carData[5] = maxSpeedLevel;
                    GameUtils.writeRecord(carData, 3);
                    GameUtils.closeRecordStore();
                    if (raceWon) {
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 3] != null) {
                            resultImage = null;
                            resultImage = GameUtils.loadImage(new StringBuffer().append("/i")
                                    .append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][37]).append(".cc").toString());
                            RichText.setText("result", 176, 70, screenHeight, 70, carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 3], 0);
                        }
                    } else if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 4] != null) {
                        resultImage = null;
                        resultImage = GameUtils.loadImage(new StringBuffer().append("/i")
                                .append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][38]).append(".cc").toString());
                        RichText.setText("result", 176, 70, screenHeight, 70, carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 4], 0);
                    }
                    currentScreen = 9;
                } else {
                    targetStats = null;
                    currentScreen = 4;
                }
                if (groundImage == null) {
                    groundImage = GameUtils.loadImage("/menu2.cc");
                }
            } else if (playerStats != null) {
                currentScreen = 9;
            } else {
                currentScreen = 1;
            }
        }

        Renderer.reset();

        if (PlayerCar.quickRace || GameState.pending != 0 || !PlayerCar.loaded) {
            GameState.pending = 0;
            PlayerCar.bikeIndex = carData[0];
            PlayerCar.loadCar(true);
            PlayerCar.prepareCar(true, 0);
            GameUtils.sleepMillis(70);
        }
        GameState.pending = 0;
        if (skyImage == null) {
            skyImage = GameUtils.loadImage("/menu1.cc");
        }
        if (signImage == null) {
            signImage = GameUtils.loadImage("/logo.cc");
        }
        if (initState == 3 && photoImage == null) {
            photoImage = GameUtils.loadImage("/photo.cc");
        }
        if (carCatalog == null) {
            carCatalog = GameUtils.loadStoryData();
        }
        // Count owned and available items
        countItems();
        GameScene.cameraTransform.setIdentity();
        GameScene.cameraTransform.translate(0.0F, 1.4F, 5.9F);
        GameScene.cameraTransform.rotate(-22.0F, 1.0F, 0.0F, 0.0F);

        if (initState == 2 && needsReset) {
            Engine.reset();
            needsReset = false;
        }
        initState = 3;
    }

    static void paintScreen(Graphics graphics) {
        switch (currentScreen) {
            case -1:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 176, screenHeight);
                if (imageMode == 0) {
                    graphics.setColor(customColor);
                    graphics.fillRect(0, 0, 176, screenHeight);
                    graphics.drawImage(menuImages[0], 88, screenHeight / 2, 3);
                } else if (imageMode == 1) {
                    graphics.drawImage(menuImages[1], 88, screenHeight / 2, 3);
                } else if (imageMode == 2) {
                    graphics.drawImage(menuImages[2], 88, screenHeight / 2 - 10, 3);
                }
                GameUtils.drawSprite(graphics, 1, 88, screenHeight - 11, 3);
                break;
            case 0: {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 176, screenHeight);
                int horizonY = screenHeight / 2 - 40;
                if (transitionProgress < 0.0F) {
                    graphics.drawRegion(skyImage, 0, 0, skyImage.getWidth(), horizonY, 0, 88,
                            (int) (0.0F + -horizonY * -transitionProgress), 17);
                    graphics.drawRegion(skyImage, 0, horizonY, skyImage.getWidth(), skyImage.getHeight() - horizonY, 0, 88,
                            (int) (horizonY + (screenHeight - horizonY) * -transitionProgress), 17);
                    int gt0 = horizonY - groundImage.getHeight() / 2;
                    graphics.drawRegion(groundImage, 0, 0, groundImage.getWidth(), groundImage.getHeight() / 2 + 10, 0, 176,
                            (int) (gt0 + (-groundImage.getHeight() / 2 - gt0) * -transitionProgress), 24);
                    graphics.drawRegion(groundImage, 0, groundImage.getHeight() / 2, groundImage.getWidth(), groundImage.getHeight() / 2, 0, 176,
                            (int) (horizonY + (screenHeight - horizonY) * -transitionProgress), 24);
                    int st0 = horizonY - signImage.getHeight() / 2;
                    graphics.drawImage(signImage, 88, (int) (st0 + (0 - st0) * -transitionProgress), 17);
                } else if (transitionProgress < 0.3F) {
                    graphics.drawImage(skyImage, 88, 0, 17);
                } else if (transitionProgress < 0.5F) {
                    graphics.drawImage(skyImage, 88, 0, 17);
                    int gx = 176 + groundImage.getWidth();
                    graphics.drawImage(groundImage, (int) (gx + (176 - gx) * ((transitionProgress - 0.3F) / 0.2F)), horizonY, 10);
                    graphics.drawImage(signImage, (int) (352 + -352 * ((transitionProgress - 0.3F) / 0.2F)), horizonY, 3);
                } else if (transitionProgress < 0.6F) {
                    graphics.drawImage(skyImage, 88, 0, 17);
                    graphics.drawImage(groundImage, 176, horizonY, 10);
                    graphics.drawImage(signImage, (int) (0.0F + 108.0F * ((transitionProgress - 0.5F) / 0.1F)), horizonY, 3);
                } else if (transitionProgress < 0.7F) {
                    graphics.drawImage(skyImage, 88, 0, 17);
                    graphics.drawImage(groundImage, 176, horizonY, 10);
                    graphics.drawImage(signImage, (int) (108 + -20 * ((transitionProgress - 0.6F) / 0.1F)), horizonY, 3);
                } else {
                    graphics.drawImage(skyImage, 88, 0, 17);
                    graphics.drawImage(groundImage, 176, horizonY, 10);
                    graphics.drawImage(signImage, 88, horizonY, 3);
                }
                if (initState != 0 && transitionProgress > 0.7F) {
                    GameUtils.drawSprite(graphics, 1, 88, screenHeight - 11 - 20, 3);
                }
                break;
            }
            case 1: {
                Engine.clearScreen(-20);
                graphics.drawImage(signImage, 88, 0, 17);
                // Slots behind the car
                float rotationOffset = rotationAngle;
                for (int i = 0; i < 6; i++) {
                    if (optionalUrl == null && i == 3) {
                        i++;
                    }
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += 360 / slotCount;
                    if (vy <= 0) {
                        graphics.drawRegion(skyImage, i * 48, 68, 48, 48, 0, vx + 88, screenHeight / 2 + vy, 3);
                    }
                }

                // 3D Menu
                Renderer.beginFrame(graphics, GameScene.cameraTransform, 0, 0, 20, 176, screenHeight - 20);
                Renderer.setPerspective(60.0F, 176, screenHeight - 20, 1.0F, 100.0F);

                // Draw spinning car
                Engine.tempMatrix.set(Engine.matrix);
                Engine.tempMatrix.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                Engine.tempMatrix.translate(0.0F, 1.2F, 0.0F);
                Renderer.renderObject(PlayerCar.bodyModel, Engine.tempMatrix);

                Engine.tempMatrix.translate(0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][0], PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.tempMatrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.tempMatrix);

                Engine.tempMatrix.translate(0.0F, 0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][2] - PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.tempMatrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][4] / PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.tempMatrix);

                // Draw scene
                Engine.matrix.translate(0.0F, -0.54F, 0.0F);
                Renderer.renderObject(menuScene, Engine.matrix);
                Engine.matrix.translate(0.0F, 0.54F, 0.0F);

                GameScene.prepareLight();
                Renderer.renderObject(PlayerCar.bodyModel, Engine.matrix);
                Engine.matrix.translate(0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][0], PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.matrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.matrix);
                Engine.matrix.translate(0.0F, 0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][2] - PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.matrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][4] / PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.matrix);
                Renderer.releaseTarget();

                // Menu slot names + images in front of the car
                rotationOffset = rotationAngle;
                for (int i = 0; i < 6; i++) {
                    if (optionalUrl == null && i == 3) {
                        i++;
                    }
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += 360 / slotCount;
                    if (vy > 0) {
                        graphics.drawRegion(skyImage, i * 68, 0, 68, 68, 0, vx + 88, screenHeight / 2 + vy, 3);
                        RichText.wrap(Engine.texts[mainMenuLabelIds[i]]);
                        RichText.draw(graphics, vx + 88 - RichText.getWidth(1) / 2,
                                34 + screenHeight / 2 + vy - RichText.lineHeight[1] / 2, 1, 0, 0);
                    }
                }
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);
                RiderPhysics.loadLookupCode();
                break;
            }
            case 2: {
                if (Engine.transition == 0 && (PhotoCapture.time == 2139062142 || PhotoCapture.time == Integer.MAX_VALUE)) {
                    PhotoCapture.time = 1080000;
                    profileData[20] = (byte) PhotoCapture.time;
                    profileData[19] = (byte) (PhotoCapture.time >>> 8);
                    profileData[18] = (byte) (PhotoCapture.time >>> 16);
                    profileData[17] = (byte) (PhotoCapture.time >>> 24);
                }
                Engine.clearScreen(-20);
                int slideDirection;
                if ((slideDirection = currentSlot - previousSlot) > 1) {
                    slideDirection = -1;
                } else if (slideDirection < -1) {
                    slideDirection = 1;
                }
                int slideDisplayX = (int) (slideDirection * slideOffsetX * 63.0F);
                graphics.drawRegion(menuImages[0], (currentSlot > 0 ? currentSlot - 1 : 3) * 53, 53, 53, 53, 0, 88,
                        (screenHeight >> 1) - 53 - 10 + slideDisplayX, 3);
                graphics.drawRegion(menuImages[0], currentSlot * 53, 0, 53, 53, 0, 88, (screenHeight >> 1) + slideDisplayX, 3);
                graphics.drawRegion(menuImages[0], (currentSlot < 3 ? currentSlot + 1 : 0) * 53, 53, 53, 53, 0, 88,
                        (screenHeight >> 1) + 53 + 10 + slideDisplayX, 3);
                if (slideOffsetX > 0.0F) {
                    if (slideDirection == -1) {
                        graphics.drawRegion(menuImages[0], (currentSlot + 2 > 3 ? currentSlot - 2 : currentSlot + 2) * 53, 53, 53, 53, 0, 88,
                                (screenHeight >> 1) + 106 + 20 + slideDisplayX, 3);
                    } else {
                        graphics.drawRegion(menuImages[0], (currentSlot - 2 < 0 ? currentSlot + 2 : currentSlot - 2) * 53, 53, 53, 53, 0, 88,
                                (screenHeight >> 1) - 106 - 20 + slideDisplayX, 3);
                    }
                }
                graphics.setColor(0xffff00);
                int cursorDirection;
                if ((cursorDirection = menuCursor - previousCursor) > 1) {
                    cursorDirection = -1;
                } else if (cursorDirection < -1) {
                    cursorDirection = 1;
                }
                int slideDisplayY = (int) (cursorDirection * slideOffsetY * 10.0F * 4.0F);
                Renderer.checkLimit(2);
                int rowOffset = currentSlot < 2 ? 0 : 30;
                for (int i = 0; i < 5; i++) {
                    int posDiff;
                    if ((posDiff = i - menuCursor) > 2) {
                        posDiff -= 5;
                    } else if (posDiff < -2) {
                        posDiff += 5;
                    }
                    graphics.drawRegion(menuImages[1], i * 30, rowOffset, 30, 30, 0, 88 + (posDiff * 10 << 2) + slideDisplayY,
                            screenHeight / 2 + 53 + 10, 3);
                }
                if (slideOffsetY > 0.0F) {
                    if (cursorDirection == -1) {
                        int wrapIdx;
                        if ((wrapIdx = menuCursor + 3) > 4) {
                            wrapIdx -= 5;
                        }
                        graphics.drawRegion(menuImages[1], wrapIdx * 30, rowOffset, 30, 30, 0, slideDisplayY + 208, screenHeight / 2 + 53 + 10, 3);
                    } else {
                        int wrapIdx;
                        if ((wrapIdx = menuCursor - 3) < 0) {
                            wrapIdx += 5;
                        }
                        graphics.drawRegion(menuImages[1], wrapIdx * 30, rowOffset, 29, 30, 0, slideDisplayY - 32, screenHeight / 2 + 53 + 10, 3);
                    }
                }
                graphics.setColor(slideDisplayY == 0 ? 0xff841f : 0x777777);
                int cursorSize = (int) (30.0F * (1.0F + Math.abs(slideDisplayY) / 30.0F) * 13.0F / 10.0F);
                graphics.drawRect(88 - cursorSize / 2, screenHeight / 2 + 53 + 10 - cursorSize / 2, cursorSize, cursorSize);
                RichText.wrap(Engine.texts[55]);
                int progressW1;
                if ((progressW1 = RichText.getWidth(1) - 58) < 0) {
                    progressW1 = 0;
                }
                RichText.draw(graphics, progressW1 + 58, 5, 1, 0, 2);
                RichText.wrap(Engine.texts[56]);
                int progressW2;
                if ((progressW2 = RichText.getWidth(1) - 58) < 0) {
                    progressW2 = 0;
                }
                RichText.draw(graphics, progressW2 + 58, 20, 1, 0, 2);
                RichText.wrap(Engine.texts[59]);
                int progressW3;
                if ((progressW3 = RichText.getWidth(1) - 58) < 0) {
                    progressW3 = 0;
                }
                RichText.draw(graphics, progressW3 + 58, 35, 1, 0, 2);
                RichText.setNumber(traffic);
                RichText.draw(graphics, 119, 5, 1, 0, 0);
                GameUtils.drawSprite(graphics, 17, 171, 5, 24);
                RichText.wrap(directionFlag == 1 ? Engine.texts[135] : Engine.texts[58]);
                RichText.draw(graphics, 119, 20, 1, 0, 0);
                GameUtils.drawSprite(graphics, 18, 171, 20, 24);
                RichText.setNumber(laps);
                RichText.draw(graphics, 119, 35, 1, 0, 0);
                if ((unlockFlags & 1 << currentSlot * 5 + menuCursor) == 0) {
                    graphics.setColor(0x550000);
                    graphics.fillRect(0, (screenHeight - 20) / 2, 176, 20);
                    RichText.wrap(Engine.texts[86]);
                    RichText.draw(graphics, 88, (screenHeight - RichText.lineHeight[1]) / 2, 1, 0, 1);
                    if (profileData[7] == 0 && smsEnabledC) {
                        GameUtils.drawSprite(graphics, 22, 11, screenHeight - 11, 3);
                    }
                } else {
                    GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);
                }
                GameUtils.drawSprite(graphics, 19, 171, 35, 24);
                GameUtils.drawSprite(graphics, 5, 88, screenHeight - 11, 3);
                GameUtils.drawSprite(graphics, 4, 88, 11, 3);
                GameUtils.drawSprite(graphics, 2, 11, screenHeight / 2, 3);
                GameUtils.drawSprite(graphics, 3, 165, screenHeight / 2, 3);
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                break;
            }
            case 3: {
                Engine.clearScreen(0);
                RichText.wrap(Engine.texts[23]);
                RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                int rowY = 25;
                for (int i = 0; i < optionLabelIds.length; i++) {
                    if (i != 7 || smsEnabledC || smsEnabledA || smsEnabledB) {
                        if (i == menuIndex) {
                            graphics.setColor(0x444444);
                            graphics.fillRect(0, rowY - 3, 176, RichText.lineHeight[0] + RichText.lineHeight[1] + 6);
                            RichText.wrap(Engine.texts[optionLabelIds[i]]);
                            RichText.draw(graphics, 5, rowY, 1, 0, 0);
                            RichText.wrap(Engine.texts[optionValueLabelIds[i][profileData[menuIndex]]]);
                            RichText.draw(graphics, 88, rowY + RichText.lineHeight[1], 0, 0, 1);

                            // Draw arrows for options if available
                            if (profileData[menuIndex] - 1 >= 0) {
                                GameUtils.drawSprite(graphics, 2, 5, rowY + RichText.lineHeight[1] + RichText.lineHeight[0] / 2, 3);
                            }
                            if (profileData[menuIndex] + 1 < optionValueLabelIds[i].length) {
                                GameUtils.drawSprite(graphics, 3, 171, rowY + RichText.lineHeight[1] + RichText.lineHeight[0] / 2, 3);
                            }

                            rowY += RichText.lineHeight[0] + RichText.lineHeight[1] + 3;
                        } else {
                            RichText.wrap(Engine.texts[optionLabelIds[i]]);
                            RichText.draw(graphics, 5, rowY, 0, 0, 0);
                            rowY += RichText.lineHeight[0] + 3;
                        }
                    }
                }
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                if (menuIndex == 8) {
                    GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);
                }
                break;
            }
            case 4: {
                Engine.clearScreen(-20);
                float rotationOffset = rotationAngle;
                for (int i = 0; i < 4; i++) {
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += 90.0F;
                    if (vy <= 0) {
                        graphics.drawRegion(groundImage, i * 48, 68, 48, 48, 0, vx + 88, screenHeight / 2 + vy, 3);
                    }
                }

                if (Renderer.checkLimit(0)) {
                    Engine.setState((byte) 98);
                }

                Renderer.beginFrame(graphics, GameScene.cameraTransform, 0, 0, 20, 176, screenHeight - 20);
                Renderer.setPerspective(60.0F, 176, screenHeight - 20, 1.0F, 100.0F);
                Engine.tempMatrix.set(Engine.matrix);
                Engine.tempMatrix.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                Engine.tempMatrix.translate(0.0F, 1.2F, 0.0F);
                Renderer.renderObject(PlayerCar.bodyModel, Engine.tempMatrix);
                Engine.tempMatrix.translate(0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][0], PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.tempMatrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.tempMatrix);

                Engine.tempMatrix.translate(0.0F, 0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][2] - PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.tempMatrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][4] / PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.tempMatrix);
                Engine.matrix.translate(0.0F, -0.54F, 0.0F);
                Renderer.renderObject(menuScene, Engine.matrix);
                Engine.matrix.translate(0.0F, 0.54F, 0.0F);
                Renderer.renderObject(PlayerCar.bodyModel, Engine.matrix);
                Engine.matrix.translate(0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][0], PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.matrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.matrix);
                Engine.matrix.translate(0.0F, 0.0F, PlayerCar.wheelOffsets[PlayerCar.bikeIndex][2] - PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1]);
                Engine.matrix.scale(PlayerCar.wheelOffsets[PlayerCar.bikeIndex][4] / PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3], 1.0F, 1.0F);
                Renderer.renderObject(PlayerCar.wheelModel, Engine.matrix);
                Renderer.releaseTarget();

                // Shop Menu Name + Images
                rotationOffset = rotationAngle;
                for (int i = 0; i < 4; i++) {
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += 90.0F;
                    if (vy > 0) {
                        int ltO = 0;
                        RichText.wrap(Engine.texts[shopLabelIds[i]]);
                        if (i == 1 || i == 2) {
                            RichText.append(" (");
                            RichText.append(itemOwned[i - 1]);
                            RichText.append('/');
                            RichText.append(itemTotals[i - 1]);
                            RichText.append(')');
                            if (itemExtras[i - 1] > 0) {
                                ltO = 1;
                            }
                        }
                        graphics.drawRegion(groundImage, i * 67, 0, 67, 67, 0, vx + 88, screenHeight / 2 + vy, 3);
                        RichText.draw(graphics, vx + 88 - RichText.getWidth(1) / 2,
                                34 + screenHeight / 2 + vy - RichText.lineHeight[1] / 2, 1, ltO, 0);
                    }
                }

                // Player Photo
                if (photoImage != null) {
                    graphics.drawImage(photoImage, 5, 5, 0);
                }

                // Player Money
                int nameY = 6;
                RichText.setNumber(moneyBalance * 1000);
                RichText.append(" $");
                RichText.draw(graphics, 171, 6, 1, 1, 2);

                // Player Name
                if (playerName[playerName.length - 1] != 32) {
                    nameY = 6 + (RichText.lineHeight[1] + 2);
                }
                RichText.wrap(playerName);
                RichText.draw(graphics, 55, nameY, 1, 1, 0);

                // Player Car (level)
                int carY = nameY + (RichText.lineHeight[1] + 2);
                RichText.set(PlayerCar.carNames[carData[0]]);
                RichText.append(" (");
                RichText.append(PlayerCar.classNames[PlayerCar.carClasses[carData[0]]]);
                RichText.append(')');
                RichText.draw(graphics, 55, carY, 1, 0, 0);

                // Player Collection %
                int percentY = carY + (RichText.lineHeight[1] + 2);
                int percent = (itemOwned[0] + itemOwned[1]) * 100 / (itemTotals[0] + itemTotals[1]);
                RichText.wrap(Engine.texts[42]);
                RichText.append(' ');
                RichText.append(percent);
                RichText.append('%');
                RichText.draw(graphics, 55, percentY, 1, 0, 0);

                GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                break;
            }
            case 6: {
                boolean y = PhotoCapture.time == 2139062141
                        && PlayerCar.checkCounter <= 0 && SoundPlayer.sessionId <= 0
                        && Renderer.sceneCounter <= 0 && RiderPhysics.lookupCode <= 0;
                if (y && Engine.getParam("") != null) {
                    y = false;
                }
                Engine.clearScreen(0);
                RichText.wrap(Engine.texts[24]);
                RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                int rowY = 25;
                for (int i = 0; i < menuLabelIds.length - (y ? 0 : 1); i++) {
                    if (i == menuIndex) {
                        graphics.setColor(0x444444);
                        graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                        RichText.wrap(Engine.texts[menuLabelIds[i]]);
                        RichText.draw(graphics, 5, rowY, 1, 0, 0);
                    } else {
                        RichText.wrap(Engine.texts[menuLabelIds[i]]);
                        RichText.draw(graphics, 5, rowY, 0, 0, 0);
                    }
                    rowY += RichText.lineHeight[0] + 5;
                }
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);

                if (Engine.showStats) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, screenHeight);

                    RichText.set("");
                    RichText.append(GameUtils.seedKey);
                    RichText.draw(graphics, 5, 5, 0, 0, 0);
                    int statY = 5 + RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(PlayerCar.seed);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                    statY += RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(PlayerCar.checkCounter);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                    statY += RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(SoundPlayer.sessionId);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                    statY += RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(Renderer.sceneCounter);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                    statY += RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(RiderPhysics.lookupCode);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                    statY += RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(PhotoCapture.time / 1000);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                    statY += RichText.lineHeight[0];

                    RichText.set("");
                    RichText.append(profileData[16]);
                    RichText.draw(graphics, 5, statY, 0, 0, 0);
                }
                break;
            }
            case 7: {
                Engine.clearScreen(0);
                RichText.wrap(Engine.texts[39 + selectedTab]);
                RichText.draw(graphics, 5, (20 - RichText.lineHeight[1]) / 2, 1, 1, 0);
                RichText.wrap(Engine.texts[92]);
                RichText.append(' ');
                RichText.append(PlayerCar.carClasses[carData[0]] + 1);
                RichText.append(" / ");
                RichText.append(3);
                RichText.draw(graphics, 171, (20 - RichText.lineHeight[1]) / 2, 1, 0, 2);
                canBuy = false;
                // Keep the selected row inside the visible list area
                while (listScrollOffset + selectedCarIndex[selectedTab] * (RichText.lineHeight[0] + 5) > screenHeight - 30) {
                    listScrollOffset -= RichText.lineHeight[0] + 5;
                }
                while (listScrollOffset + selectedCarIndex[selectedTab] * (RichText.lineHeight[0] + 5) < 20) {
                    listScrollOffset += RichText.lineHeight[0] + 5;
                }
                int rowY = listScrollOffset;
                int scrollAreaHeight = screenHeight - 50;
                int scrollTotalHeight = carCatalog[selectedTab].length / 5 * (RichText.lineHeight[0] + 5);
                int scrollBarHeight = scrollAreaHeight * scrollAreaHeight / scrollTotalHeight - 2;
                graphics.setColor(0x444444);
                graphics.fillRect(173, 23, 2, scrollAreaHeight - 6);
                graphics.setColor(0xffffff);
                graphics.fillRect(173, 22 - scrollAreaHeight * (listScrollOffset - 20) / scrollTotalHeight, 2,
                        scrollBarHeight < 1 ? 1 : scrollBarHeight);
                graphics.setColor(0xbbbbbb);
                graphics.drawLine(173, 22, 174, 22);
                graphics.drawLine(172, 23, 175, 23);
                graphics.drawLine(172, scrollAreaHeight + 20 - 3, 175, scrollAreaHeight + 20 - 3);
                graphics.drawLine(173, scrollAreaHeight + 20 - 2, 174, scrollAreaHeight + 20 - 2);
                for (int i = 0; i < carCatalog[selectedTab].length / 5; i++) {
                    if (rowY >= 20 && rowY <= screenHeight - 30) {
                        if (i == selectedCarIndex[selectedTab]) {
                            graphics.setColor(0x444444);
                            graphics.fillRect(0, rowY, 172, 2 + RichText.lineHeight[0] + 2);
                            short price = GameUtils.bytesToShort(carCatalog[selectedTab][i * 5 + 2][1], carCatalog[selectedTab][i * 5 + 2][2]);
                            byte reqMaxSpeed = carCatalog[selectedTab][i * 5 + 2][3];
                            byte reqTracksPassed = carCatalog[selectedTab][i * 5 + 2][4];
                            int ownedMask = GameUtils.powerOfTwo((selectedTab == 0 ? i : carCatalog[0].length / 5 + i) % 8);
                            if (alreadyOwned = (ownedBits[(selectedTab == 0 ? i : carCatalog[0].length / 5 + i) / 8] & ownedMask) != 0) {
                                GameUtils.drawSprite(graphics, 8, 10, rowY + (RichText.lineHeight[0] + 5) / 2, 3);
                            } else if (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] <= 1
                                    && price <= moneyBalance
                                    && reqMaxSpeed <= maxSpeedLevel
                                    && reqTracksPassed <= PlayerCar.carClasses[carData[0]]) {
                                GameUtils.drawSprite(graphics, 6, 10, rowY + (RichText.lineHeight[0] + 5) / 2, 3);
                            } else {
                                GameUtils.drawSprite(graphics, 7, 10, rowY + (RichText.lineHeight[0] + 5) / 2, 3);
                            }
                            if (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] <= 1
                                    && price <= moneyBalance
                                    && reqMaxSpeed <= maxSpeedLevel
                                    && reqTracksPassed <= PlayerCar.carClasses[carData[0]]) {
                                canBuy = true;
                            } else {
                                canBuy = false;
                            }
                            if (alreadyOwned) {
                                canBuy = true;
                            }
                            RichText.setMarquee(carCatalog[selectedTab][i * 5]);
                            int textWidth = RichText.getWidth(0);
                            boolean hasRequirement = false;
                            if (!canBuy) {
                                if (reqTracksPassed > PlayerCar.carClasses[carData[0]]) {
                                    RichText.wrap(Engine.texts[21]);
                                    RichText.append(' ');
                                    RichText.append(PlayerCar.classNames[reqTracksPassed]);
                                    if (textWidth + 20 > 166 - RichText.getWidth(1)) {
                                        RichText.set('(');
                                        RichText.append(PlayerCar.classNames[reqTracksPassed]);
                                        RichText.append(')');
                                    }
                                    RichText.draw(graphics, 171, rowY + 2, 1, 0, 2);
                                    hasRequirement = true;
                                } else if (price > 0 && price > moneyBalance) {
                                    RichText.setNumber(price * 1000);
                                    RichText.append('$');
                                    RichText.draw(graphics, 171, rowY + 2, 1, 0, 2);
                                    hasRequirement = true;
                                }
                            }
                            if (hasRequirement) {
                                int rightLimit = 171 - RichText.getWidth(1);
                                RichText.setMarquee(carCatalog[selectedTab][i * 5]);
                                boolean truncated = false;
                                while (textWidth + 20 > rightLimit) {
                                    RichText.addLength(-1);
                                    textWidth = RichText.getWidth(0);
                                    truncated = true;
                                }
                                if (truncated) {
                                    RichText.addLength(-2);
                                    RichText.append("..");
                                    RichText.advanceMarquee(3);
                                } else {
                                    RichText.updateMarqueePause(1000);
                                }
                                RichText.draw(graphics, 20, rowY + 2, 0, canBuy ? 0 : 1, 0);
                            } else {
                                boolean truncated = false;
                                while (textWidth + 20 > 173) {
                                    RichText.addLength(-1);
                                    textWidth = RichText.getWidth(0);
                                    truncated = true;
                                }
                                if (truncated) {
                                    RichText.addLength(-2);
                                    RichText.append("..");
                                    RichText.advanceMarquee(3);
                                } else {
                                    RichText.updateMarqueePause(1000);
                                }
                                RichText.draw(graphics, 20, rowY + 2, 0, canBuy ? 0 : 1, 0);
                            }
                        } else {
                            short price = GameUtils.bytesToShort(carCatalog[selectedTab][i * 5 + 2][1], carCatalog[selectedTab][i * 5 + 2][2]);
                            byte reqMaxSpeed = carCatalog[selectedTab][i * 5 + 2][3];
                            byte reqTracksPassed = carCatalog[selectedTab][i * 5 + 2][4];
                            int ownedMask = GameUtils.powerOfTwo((selectedTab == 0 ? i : carCatalog[0].length / 5 + i) % 8);
                            boolean owned;
                            if (owned = (ownedBits[(selectedTab == 0 ? i : carCatalog[0].length / 5 + i) / 8] & ownedMask) != 0) {
                                GameUtils.drawSprite(graphics, 8, 10, rowY + (RichText.lineHeight[0] + 5) / 2, 3);
                            } else if (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] <= 1 && price <= moneyBalance
                                    && reqMaxSpeed <= maxSpeedLevel && reqTracksPassed <= PlayerCar.carClasses[carData[0]]) {
                                GameUtils.drawSprite(graphics, 6, 10, rowY + (RichText.lineHeight[0] + 5) / 2, 3);
                            } else {
                                GameUtils.drawSprite(graphics, 7, 10, rowY + (RichText.lineHeight[0] + 5) / 2, 3);
                            }
                            RichText.wrap(carCatalog[selectedTab][i * 5]);
                            boolean truncated = false;
                            int textWidth = RichText.getWidth(0);
                            while (textWidth + 20 > 173) {
                                RichText.addLength(-1);
                                textWidth = RichText.getWidth(0);
                                truncated = true;
                            }
                            if (truncated) {
                                RichText.addLength(-2);
                                RichText.append("..");
                            }
                            RichText.draw(graphics, 20, rowY + 2, 0,
                                    !owned && (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] > 1 || price > moneyBalance
                                    || reqMaxSpeed > maxSpeedLevel || reqTracksPassed > PlayerCar.carClasses[carData[0]]) ? 1 : 0, 0);
                        }
                    }
                    rowY += RichText.lineHeight[0] + 5;
                }
                if (canBuy) {
                    GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);
                }
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                break;
            }
            case 8: {
                Engine.clearScreen(0);
                RichText.setMarquee(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5]);
                if (RichText.getWidth(1) > 176) {
                    RichText.draw(graphics, 0, (20 - RichText.lineHeight[1]) / 2, 1, 0, 0);
                    RichText.advanceMarquee(3);
                } else {
                    RichText.updateMarqueePause(1000);
                    RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                }
                if (transitionProgress < 0.3F && animateIn) {
                    graphics.drawImage(resultImage, (int) (transitionProgress / 0.3F * 63.0F), screenHeight / 2, 3);
                    graphics.drawImage(photoImage, (int) (176.0F - transitionProgress / 0.3F * 63.0F), screenHeight / 2, 3);
                    break;
                }
                if (transitionProgress < 0.7F) {
                    graphics.drawImage(resultImage, 63, screenHeight / 2, 3);
                    graphics.drawImage(photoImage, 113, screenHeight / 2, 3);
                    break;
                }
                float xAnim = (transitionProgress - 0.7F) / 0.3F;
                int photoX = (int) (43 + -38 * xAnim);
                int startY;
                int photoY = (int) ((startY = screenHeight / 2 - 25) + (25 - startY) * xAnim);
                graphics.drawImage(resultImage, photoX, photoY, 20);
                graphics.drawImage(photoImage, (int) (113 + 83 * xAnim), screenHeight / 2, 3);
                RichText.drawBox(graphics, 2, (int) (screenHeight + (77 - screenHeight) * xAnim), false, true, 0);
                int statsStartY = (int) (-25.0F + 50.0F * xAnim);
                RichText.wrap(Engine.texts[59]);
                RichText.append(": ");
                RichText.append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][26]);
                RichText.draw(graphics, 55, statsStartY, 1, 0, 0);
                statsStartY += RichText.lineHeight[1] + 2;
                if (penaltyAmount > 0) {
                    RichText.wrap(Engine.texts[44]);
                    RichText.append(": ");
                    RichText.append(penaltyAmount * 1000);
                    RichText.append('$');
                    RichText.draw(graphics, 55, statsStartY, 1, 0, 0);
                    statsStartY += RichText.lineHeight[1] + 2;
                }
                if (bonusAmount > 0) {
                    RichText.wrap(Engine.texts[46]);
                    RichText.append(": ");
                    RichText.append(bonusAmount * 1000);
                    RichText.append('$');
                    RichText.draw(graphics, 55, statsStartY, 1, 1, 0);
                    statsStartY += RichText.lineHeight[1] + 2;
                }
                if (itemPurchased) {
                    RichText.wrap(Engine.texts[47]);
                    RichText.draw(graphics, 55, statsStartY, 1, 1, 0);
                }
                if (transitionProgress == 1.0F) {
                    RichText.wrap(Engine.texts[114]);
                    RichText.draw(graphics, 5, screenHeight - 5 - RichText.lineHeight[0], 1, 1, 0);
                    RichText.wrap(Engine.texts[115]);
                    RichText.draw(graphics, 171, screenHeight - 5 - RichText.lineHeight[0], 1, 0, 2);
                }
                break;
            }
            case 9: {
                Engine.clearScreen(0);
                boolean premium = false;
                if (!PlayerCar.quickRace && !isLocked) {
                    if (raceWon && (bonusAmount - penaltyAmount > 0 || carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32] > 0)) {
                        RichText.wrap(Engine.texts[46]);
                        RichText.append(' ');
                        if (bonusAmount - penaltyAmount > 0) {
                            RichText.append((bonusAmount - penaltyAmount) * 1000);
                            RichText.append("$ ");
                        }
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32] > 0) {
                            RichText.append(Engine.texts[69]);
                        }
                        RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 1, 1);
                        premium = true;
                    } else if (!raceWon && penaltyAmount > 0) {
                        RichText.wrap(Engine.texts[80]);
                        RichText.append(": ");
                        RichText.append(penaltyAmount * 1000);
                        RichText.append('$');
                        RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 1, 1);
                        premium = true;
                    }
                }
                if (!premium && !isLocked) {
                    if (raceWon) {
                        RichText.wrap(Engine.texts[48]);
                        RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 1, 1);
                    } else {
                        RichText.wrap(Engine.texts[49]);
                        RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                    }
                }

                int rowY = 25;
                if (!PlayerCar.quickRace && resultImage != null && RichText.hasLayout()) {
                    graphics.drawImage(resultImage, 5, 25, 20);
                } else {
                    graphics.drawImage(photoImage, 5, 25, 20);
                }

                int col = 125;
                if (Engine.texts[124].length == 5) {
                    col = 120;
                }

                boolean passed = !(playerStats[0] > targetStats[0] && targetStats[0] != 255);
                RichText.wrap(Engine.texts[50]);
                RichText.draw(graphics, 70, 25, 0, passed ? 0 : 1, 0);
                GameUtils.drawSprite(graphics, passed ? 9 : 10, 57, 32, 3);
                if (70 + RichText.getWidth(0) > col) {
                    rowY = 25 + RichText.lineHeight[0];
                }
                RichText.setNumber(playerStats[0]);
                RichText.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += RichText.lineHeight[0];
                    RichText.setNumber(targetStats[0]);
                    RichText.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += RichText.lineHeight[0];
                passed = !(playerStats[1] < targetStats[1] && targetStats[1] != 255);
                RichText.wrap(Engine.texts[51]);
                RichText.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                GameUtils.drawSprite(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + RichText.getWidth(0) > col) {
                    rowY += RichText.lineHeight[0];
                }
                RichText.setNumber(playerStats[1]);
                RichText.append(' ');
                RichText.append(Engine.texts[124]);
                RichText.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += RichText.lineHeight[0];
                    RichText.setNumber(targetStats[1]);
                    RichText.append(' ');
                    RichText.append(Engine.texts[124]);
                    RichText.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += RichText.lineHeight[0];
                passed = !(playerStats[2] > targetStats[2] && targetStats[2] != 255);
                RichText.wrap(Engine.texts[52]);
                RichText.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                GameUtils.drawSprite(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + RichText.getWidth(0) > col) {
                    rowY += RichText.lineHeight[0];
                }
                RichText.clear();
                GameUtils.printTime(playerStats[2] * 1000);
                RichText.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += RichText.lineHeight[0];
                    RichText.clear();
                    GameUtils.printTime(targetStats[2] * 1000);
                    RichText.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += RichText.lineHeight[0];
                passed = !(playerStats[3] > targetStats[3] && targetStats[3] != 255
                        || playerStats[4] < targetStats[4] && targetStats[4] != 255);
                RichText.wrap(Engine.texts[53]);
                RichText.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                GameUtils.drawSprite(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + RichText.getWidth(0) > col) {
                    rowY += RichText.lineHeight[0];
                }
                RichText.setNumber(playerStats[3]);
                RichText.append('/');
                RichText.append(playerStats[4]);
                RichText.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += RichText.lineHeight[0];
                    RichText.setNumber(targetStats[3] == 255 ? 0 : targetStats[3]);
                    RichText.append('/');
                    RichText.append(targetStats[4] == 255 ? 0 : targetStats[4]);
                    RichText.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += RichText.lineHeight[0];
                passed = !(playerStats[5] < targetStats[5] && targetStats[5] != 255);
                RichText.wrap(Engine.texts[85]);
                RichText.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                GameUtils.drawSprite(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + RichText.getWidth(0) > col) {
                    rowY += RichText.lineHeight[0];
                }
                RichText.setNumber(playerStats[5]);
                RichText.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += RichText.lineHeight[0];
                    RichText.setNumber(targetStats[5]);
                    RichText.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += RichText.lineHeight[0] + 5;
                if (!PlayerCar.quickRace && RichText.hasLayout()) {
                    RichText.setHeight(screenHeight - rowY - 25);
                    RichText.drawBox(graphics, 0, rowY, false, true, 0);
                }
                GameUtils.drawSprite(graphics, 1, 88, screenHeight - 11, 3);
                break;
            }
            case 10:
                Engine.clearScreen(0);
                RichText.wrap(Engine.texts[menuLabelIds[menuIndex]]);
                RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                RichText.drawBox(graphics, 0, 20, false, showingHelp, 0);
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                break;
            case 11: {
                Engine.clearScreen(0);
                RichText.wrap(Engine.texts[102]);
                RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                graphics.setColor(0x444444);
                RichText.wrap(Engine.texts[45]);
                RichText.draw(graphics, 5, 25, 1, 1, 0);
                int rowY = 25 + (RichText.lineHeight[1] + 5);
                if (menuIndex == 0) {
                    graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                }
                RichText.wrap(Engine.texts[109]);
                RichText.draw(graphics, 5, rowY, menuIndex == 0 ? 1 : 0, 0, 0);
                rowY += RichText.lineHeight[0] + 5;
                if (menuIndex == 1) {
                    graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                }
                RichText.wrap(Engine.texts[110]);
                RichText.draw(graphics, 5, rowY, menuIndex == 1 ? 1 : 0, 0, 0);
                rowY += RichText.lineHeight[0] + 5;
                RichText.wrap(Engine.texts[111]);
                RichText.draw(graphics, 5, rowY, 1, 1, 0);
                rowY += RichText.lineHeight[1] + 5;
                if (menuIndex == 2) {
                    graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                }
                RichText.wrap(Engine.texts[112]);
                RichText.draw(graphics, 5, rowY, menuIndex == 2 ? 1 : 0, 0, 0);
                rowY += RichText.lineHeight[0] + 5;
                if (menuIndex > 2 && menuIndex < 8) {
                    graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                }
                RichText.wrap(Engine.texts[109]);
                RichText.append(": ");
                for (int number = 1; number < 6; number++) {
                    if (menuIndex == number + 2) {
                        RichText.append('\u0003');
                    }
                    RichText.append(number);
                    if (menuIndex == number + 2) {
                        RichText.append('\u0005');
                    }
                    if (number < 5) {
                        RichText.append(", ");
                    }
                }
                RichText.draw(graphics, 5, rowY, 0, 0, 0);
                rowY += RichText.lineHeight[0] + 5;
                if (menuIndex > 7 && menuIndex < 13) {
                    graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                }
                RichText.wrap(Engine.texts[110]);
                RichText.append(": ");
                for (int number = 1; number < 6; number++) {
                    if (menuIndex == number + 7) {
                        RichText.append('\u0003');
                    }
                    RichText.append(number);
                    if (menuIndex == number + 7) {
                        RichText.append('\u0005');
                    }
                    if (number < 5) {
                        RichText.append(", ");
                    }
                }
                RichText.draw(graphics, 5, rowY, 0, 0, 0);
                rowY += RichText.lineHeight[0] + 5;
                if (extrasEnabled) {
                    if (menuIndex == 13) {
                        graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                    }
                    RichText.wrap(Engine.texts[136]);
                    RichText.draw(graphics, 5, rowY, menuIndex == 13 ? 1 : 0, 0, 0);
                }
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                RichText.wrap(Engine.texts[113]);
                RichText.draw(graphics, 5, screenHeight - 5 - RichText.lineHeight[0], 1, 0, 0);
                break;
            }
            case 12:
                if (screenMode == 0 || screenMode == 3) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, screenHeight);
                    if (RichText.hasLayout()) {
                        if (screenMode == 3) {
                            int oy = (screenHeight - menuImages[0].getHeight() - RichText.getContentHeight()) / 2;
                            graphics.drawImage(menuImages[0], 88, oy, 17);
                            RichText.drawBox(graphics, 0, oy + menuImages[0].getHeight(), false, true, 0);
                        } else {
                            graphics.drawImage(menuImages[0], 88, 0, 17);
                            RichText.drawBox(graphics, 0, menuImages[0].getHeight(), false, true, 0);
                        }
                    } else {
                        graphics.drawImage(menuImages[0], 88, screenHeight / 2, 3);
                    }
                } else if (screenMode == 1) {
                    Engine.clearScreen(-20);
                    int iy = -RichText.getScroll();
                    byte[][] rows = RichText.getAnchors();
                    for (int i = 0; i < rows.length; i++) {
                        int py;
                        if ((py = iy + rows[i][0] * RichText.lineHeight[0] + 5) > -photoImage.getHeight() && py < screenHeight) {
                            if (rows[i][1] == 0) {
                                graphics.drawImage(photoImage, 0, py, 0);
                            } else {
                                graphics.drawImage(menuImages[rows[i][1] - 1], 0, py, 0);
                            }
                        }
                    }
                    RichText.drawBox(graphics, menuImages[0].getWidth(), 0, false, true, 0);
                    GameUtils.drawSprite(graphics, 1, 165, screenHeight - 11, 3);
                } else {
                    Engine.clearScreen(-20);
                    RichText.drawBox(graphics, 0, 0, false, true, 0);
                }
                break;
            case 13:
                Engine.clearScreen(0);
                if (menuIndex == 0) {
                    RichText.wrap(Engine.texts[109]);
                } else if (menuIndex == 1) {
                    RichText.wrap(Engine.texts[110]);
                } else {
                    RichText.wrap(Engine.texts[102]);
                }
                RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                RichText.drawBox(graphics, 0, 20, false, false, 0);
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                RichText.wrap(Engine.texts[113]);
                RichText.draw(graphics, 5, screenHeight - 5 - RichText.lineHeight[0], 1, 0, 0);
                break;
            case 14: {
                Engine.clearScreen(0);
                RichText.wrap(Engine.texts[126]);
                RichText.draw(graphics, 88, (20 - RichText.lineHeight[1]) / 2, 1, 0, 1);
                int rowY = 25;
                for (int i = 0; i < settingsLabelIds.length - (profileData[7] == 0 && smsEnabledB ? 0 : 1); i++) {
                    if ((videoCaptureSupported || i != 1) && (primaryFeatureEnabled || i != 0)) {
                        if (i == menuIndex) {
                            graphics.setColor(0x444444);
                            graphics.fillRect(0, rowY - 5, 176, RichText.lineHeight[0] + 10);
                            RichText.setTextId(settingsLabelIds[i]);
                            RichText.draw(graphics, 5, rowY, 1, 0, 0);
                        } else {
                            RichText.setTextId(settingsLabelIds[i]);
                            RichText.draw(graphics, 5, rowY, 0, 0, 0);
                        }
                        rowY += RichText.lineHeight[0] + 5;
                    }
                }
                GameUtils.drawSprite(graphics, 0, 165, screenHeight - 11, 3);
                GameUtils.drawSprite(graphics, 1, 11, screenHeight - 11, 3);
                break;
            }
            default:
                break;
        }
        if (Renderer.checkLimit(3)) {
            Engine.setState((byte) 98);
        }
    }

    static void handleInput() {
        // Process dialog results
        if (Engine.inputResult == 1) {
            playerName = Engine.inputText;
            recordingCompleted = true;
            GameUtils.openRecordStore();
            byte[] seedData = GameUtils.intToBytes(savedSeed);
            GameUtils.writeRecord(new byte[]{77, seedData[0], seedData[1], seedData[2], seedData[3], (byte) (hasRecording ? 1 : 0), 1}, 5);
            GameUtils.writeRecord(playerName, 6);
            GameUtils.closeRecordStore();
            Engine.closeInput();
            if (photoSaved) {
                Engine.switchScreen((byte) 10, true);
                return;
            }
            if (!videoCaptureSupported) {
                if (photoImage == null) {
                    photoImage = GameUtils.loadImage("/photo.cc");
                }
                Engine.switchScreen((byte) 10, true);
                return;
            }
            Engine.showDialog(1, Engine.texts[31], Engine.texts[27], Engine.texts[28]);
        } else {
            if (Engine.dialogId == 0) {
                if (Engine.dialogResult == 1) {
                    Engine.setState((byte) 10);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 1) {
                if (Engine.dialogResult == 1) {
                    currentScreen = 5;
                    returnScreen = 4;
                    pageIndex = 0;
                    targetAngle = 0.0F;
                    photoCapture.start();
                } else {
                    photoSaved = true;
                    photoImage = null;
                    photoImage = GameUtils.loadImage("/photo.cc");
                    Engine.switchScreen((byte) 10, true);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 2) {
                if (Engine.dialogResult == 1) {
                    long timestamp = System.currentTimeMillis();
                    String appId = new String(Engine.texts[96]);
                    String appSecret = new String(Engine.texts[97]);
                    String appToken = new String(Engine.texts[98]);
                    String appVersion = GameUtils.getAppProperty("MIDlet-Version");
                    long checksum = GameUtils.crc32(gameName = new StringBuffer().append(gameName).append(appId)
                            .append(appSecret).append(appToken).append(timestamp).append(appVersion).toString());
                    gameName = new StringBuffer().append("").append(appId).append("&lng=").append(appSecret).append("")
                            .append(appToken).append("&port=").append(checksum).append("").append(timestamp)
                            .append("").append(appVersion).toString();
                    GameUtils.initBase64Alphabet();
                    gameName = GameUtils.base64Encode(gameName);
                    GameUtils.platformLaunch(new StringBuffer().append(updateBaseUrl).append(gameName).toString(), true);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 3) {
                if (Engine.dialogResult == 2) {
                    Engine.closeDialog();
                    Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
                    pendingMessageParts = null;
                    return;
                }
                if (Engine.dialogResult == 1) {
                    Engine.closeDialog();
                    Engine.switchScreen((byte) 16, true);
                }
                return;
            }
            if (Engine.dialogId == 4) {
                Engine.switchScreen((byte) 14, true);
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 5) {
                if (Engine.dialogResult == 1) {
                    Engine.switchScreen((byte) 17, true);
                } else {
                    pendingMessageParts = null;
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 6) {
                if (Engine.dialogResult == 1) {
                    Engine.switchScreen((byte) 18, true);
                } else {
                    pendingMessageParts = null;
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 7) {
                if (Engine.dialogResult == 1) {
                    GameUtils.platformLaunch(optionalUrl, false);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogId == 15) {
                if (Engine.dialogResult == 1) {
                    GameUtils.platformLaunch(Engine.siteLink, false);
                }
                Engine.closeDialog();
                return;
            }
        }

        // Check for pending bonus
        if (checkBonus()) {
            Engine.setState((byte) 11);
        }

        switch (currentScreen) {
            case -1:
                if (Engine.anyKeyPressed && Engine.transition == 0) {
                    Engine.clearKeys();
                    imageMode++;
                    Engine.fading = true;
                    Engine.transition = 3;
                    if (imageMode > 2) {
                        menuImages[0] = null;
                        menuImages[1] = null;
                        menuImages[2] = null;
                        menuImages = null;
                        Engine.fading = false;
                        Engine.transition = 3;
                        currentScreen = 0;
                        return;
                    }
                }
                break;
            case 0:
                if (transitionProgress >= 0.0F) {
                    if (transitionProgress < 0.3F) {
                        transitionProgress += Engine.deltaTime * 0.12F;
                    } else {
                        transitionProgress += Engine.deltaTime * 0.3F;
                    }
                } else {
                    transitionProgress -= Engine.deltaTime * 2.0F;
                    if (!GameScene.initialized[1]) {
                        SoundPlayer.sessionId = Engine.resolveCode(new String(GameScene.jarSizeKey), GameUtils.seedKey + PlayerCar.seed >> 1);
                        GameScene.initialized[1] = true;
                    }
                    skyImage = null;
                    groundImage = null;
                    currentScreen = 1;
                    Engine.switchScreen((byte) 5, true);
                }
                if (Engine.anyKeyPressed && initState != 0 && transitionProgress > 0.7F) {
                    GameUtils.initFlags[2] = PlayerCar.create(Engine.midlet, requestParams, "501", Renderer.lastIndex);
                    Engine.clearKeys();
                    transitionProgress = -0.001F;
                    GameUtils.initFlags[1] = GameState.create(Engine.midlet, requestParams, "", Renderer.lastIndex);
                    return;
                }
                break;
            case 1:
                // Normalize rotation angles
                if (rotationAngle > 360.0F && targetAngle > 360.0F) {
                    rotationAngle -= 360.0F;
                    targetAngle -= 360.0F;
                }

                // Update rotation towards target
                rotationAngle = GameUtils.zeroSmallFloat(rotationAngle + (targetAngle - rotationAngle) * 2.0F * Engine.deltaTime);
                GameUtils.initStringTable();

                Engine.matrix.setIdentity();
                Engine.matrix.rotate(spinAngle, 0.0F, 1.0F, 0.0F);
                if ((spinAngle += Engine.deltaTime * 20.0F) > 360.0F) {
                    spinAngle -= 360.0F;
                }

                if (Engine.keys[11]) {
                    Engine.showDialog(0, Engine.texts[30], Engine.texts[27], Engine.texts[28]);
                    return;
                }
                if (Engine.keys[Engine.keyLeft]) {
                    if (--pageIndex < 0) {
                        pageIndex = (byte) (slotCount - 1);
                    }
                    Engine.clearKeys();
                    targetAngle = 360 - 360 * pageIndex / slotCount;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                } else if (Engine.keys[Engine.keyRight]) {
                    if (++pageIndex >= slotCount) {
                        pageIndex = 0;
                    }
                    Engine.clearKeys();
                    targetAngle = 360 - 360 * pageIndex / slotCount;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                }
                if (Engine.transition == 0 && (Engine.keys[9] || Engine.keys[10])) {
                    if (PhotoCapture.time != 2139062141 || PlayerCar.checkCounter > 0 || SoundPlayer.sessionId > 0
                            || Renderer.sceneCounter > 0 || RiderPhysics.lookupCode > 0) {
                        smsEnabledC = false;
                        smsEnabledA = false;
                        smsEnabledB = false;
                    }
                    if (pageIndex == 0) {
                        (menuImages = new Image[2])[0] = GameUtils.loadImage("/fast.cc");
                        menuImages[1] = GameUtils.loadImage("/fast2.cc");
                        Engine.transition = 3;
                        currentScreen = 2;
                        directionFlag = (byte) (GameUtils.nextRandomFloat() > 0.5F ? -1 : 1);
                        traffic = (byte) (2.0F + GameUtils.nextRandomFloat() * 4.0F);
                        laps = (byte) (1.0F + GameUtils.nextRandomFloat() * 2.0F);
                    } else if (pageIndex == 1) {
                        pageIndex = 0;
                        targetAngle = 0.0F;
                        if (playerName == null) {
                            Engine.showInput(1, 10, Engine.texts[101], "          ");
                        } else {
                            if (photoSaved) {
                                Engine.switchScreen((byte) 10, true);
                                return;
                            }
                            if (!videoCaptureSupported) {
                                if (photoImage == null) {
                                    photoImage = GameUtils.loadImage("/photo.cc");
                                }
                                Engine.switchScreen((byte) 10, true);
                                return;
                            }
                            Engine.showDialog(1, Engine.texts[31], Engine.texts[27], Engine.texts[28]);
                        }
                    } else if (pageIndex == 2) {
                        Engine.transition = 3;
                        currentScreen = 3;
                        menuIndex = 0;
                    } else if (optionalUrl != null && pageIndex == 3) {
                        Engine.showDialog(7, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
                    } else if (optionalUrl != null && pageIndex == 4 || optionalUrl == null && pageIndex == 3) {
                        Engine.transition = 3;
                        currentScreen = 6;
                        menuIndex = 0;
                    } else if (optionalUrl != null && pageIndex == 5 || optionalUrl == null && pageIndex == 4) {
                        Engine.showDialog(0, Engine.texts[30], Engine.texts[27], Engine.texts[28]);
                    }
                    Engine.clearKeys();
                    return;
                }
                break;
            case 2:
                if (!Engine.keys[9] && !Engine.keys[10]) {
                    if (Engine.keys[11]) {
                        menuImages[0] = null;
                        menuImages[1] = null;
                        menuImages = null;
                        Engine.transition = 3;
                        currentScreen = 1;
                        Engine.clearKeys();
                        return;
                    }
                    if (Engine.keys[Engine.keyUp]) {
                        previousSlot = currentSlot;
                        currentSlot--;
                        menuCursor = 0;
                        if (currentSlot < 0) {
                            currentSlot = 3;
                        }
                        menuCursor = 0;
                        Engine.keys[Engine.keyUp] = false;
                        slideOffsetX = 1.0F;
                    } else if (Engine.keys[Engine.keyDown]) {
                        previousSlot = currentSlot;
                        if (++currentSlot > 3) {
                            currentSlot = 0;
                        }
                        menuCursor = 0;
                        Engine.keys[Engine.keyDown] = false;
                        slideOffsetX = 1.0F;
                    }
                    if (Engine.keys[Engine.keyLeft]) {
                        previousCursor = menuCursor;
                        if (--menuCursor < 0) {
                            menuCursor = 4;
                        }
                        Engine.keys[Engine.keyLeft] = false;
                        slideOffsetY = 1.0F;
                    } else if (Engine.keys[Engine.keyRight]) {
                        previousCursor = menuCursor;
                        if (++menuCursor > 4) {
                            menuCursor = 0;
                        }
                        Engine.keys[Engine.keyRight] = false;
                        slideOffsetY = 1.0F;
                    }
                    if (Engine.keys[4]) {
                        if (++traffic > 7) {
                            traffic = 0;
                        }
                        Engine.keys[4] = false;
                    }
                    if (Engine.keys[13]) {
                        directionFlag = (byte) (directionFlag == -1 ? 1 : -1);
                        Engine.keys[13] = false;
                    }
                    if (Engine.keys[12]) {
                        if (++laps > 3) {
                            laps = 1;
                        }
                        Engine.keys[12] = false;
                    }
                    if ((slideOffsetX -= Engine.deltaTime) < 0.0F) {
                        slideOffsetX = 0.0F;
                    }
                    if ((slideOffsetY -= Engine.deltaTime) < 0.0F) {
                        slideOffsetY = 0.0F;
                        return;
                    }
                    break;
                }
                if ((unlockFlags & 1 << currentSlot * 5 + menuCursor) != 0) {
                    int world = currentSlot / 2 + 1;
                    int track = menuCursor + 1;
                    PlayerCar.quickRace = true;
                    int skill = 1;
                    if (traffic >= 6) {
                        skill = 3;
                    } else if (traffic >= 3) {
                        skill = 2;
                    } else if (traffic == 0) {
                        skill = 0;
                    }

                    int playerCount;
                    if ((playerCount = 8 - traffic) > 6) {
                        playerCount = 6;
                    }
                    if (world == 1 && currentSlot % 2 + 1 == 2) {
                        playerCount = (int) (playerCount * 0.75F);
                    }
                    GameState.setup(profileData[3] + 1, track, directionFlag, world, currentSlot % 2 + 1,
                            GameState.variants[world - 1][track - 1][(int) (GameUtils.nextRandomFloat() * GameState.variants[world - 1][track - 1].length)],
                            skill, traffic, playerCount, 0, -1.0F, 1.0F, laps, 100, 0);
                    setTargetStats(1, -1, -1, 50, -1, -1);
                    Engine.setState((byte) 4);
                } else if (profileData[7] == 0 && smsEnabledC) {
                    String[] parts = pendingMessageParts = new String[]{
                            null,
                            Engine.getParam(""),
                            Engine.getParam(""),
                            Engine.getParam(""),
                            new String(Engine.texts[27]),
                            new String(Engine.texts[28])
                    };
                    byte[] tmp = GameUtils.stringToBytes(parts[1]);
                    GameUtils.wrapTextToWidth(tmp);
                    Engine.showDialog(6, tmp, GameUtils.stringToBytes(parts[4]), GameUtils.stringToBytes(parts[5]));
                }
                Engine.clearKeys();
                return;
            case 3:
                if (menuIndex == 8) {
                    if (Engine.keys[9] || Engine.keys[10]) {
                        Engine.showDialog(50, Engine.texts[29], Engine.texts[27], Engine.texts[28]);
                        Engine.clearKeys();
                        return;
                    }
                    if (Engine.dialogResult == 1) {
                        Engine.closeDialog();
                        Engine.clearKeys();
                        Engine.switchScreen((byte) 11, true);
                        return;
                    }
                    if (Engine.dialogResult == 2) {
                        Engine.closeDialog();
                    }
                }
                if (Engine.keys[11]) {
                    Engine.transition = 3;
                    currentScreen = 1;
                    Engine.clearKeys();
                    if (profileData[1] == 0) {
                        Engine.player.release();
                    }
                    Engine.save(profileData, 1);
                    return;
                }
                if (Engine.keys[Engine.keyUp]) {
                    // Entry 7 is hidden when no SMS service is configured
                    if (--menuIndex == 7 && !smsEnabledC && !smsEnabledA && !smsEnabledB) {
                        menuIndex--;
                    }
                    if (menuIndex < 0) {
                        menuIndex = (byte) (optionLabelIds.length - 1);
                    }
                    Engine.clearKeys();
                } else if (Engine.keys[Engine.keyDown]) {
                    if (++menuIndex == 7 && !smsEnabledC && !smsEnabledA && !smsEnabledB) {
                        menuIndex++;
                    }
                    if (menuIndex >= optionLabelIds.length) {
                        menuIndex = 0;
                    }
                    Engine.clearKeys();
                }
                if (Engine.keys[Engine.keyLeft]) {
                    profileData[menuIndex]--;
                    if (profileData[menuIndex] < 0) {
                        profileData[menuIndex] = 0;
                    } else if (menuIndex == 1) {
                        if (profileData[1] == 0) {
                            Engine.player.stopPlayback();
                        } else if (Engine.player.player == null) {
                            Engine.switchScreen((byte) 7, false);
                        } else {
                            Engine.player.setVolume(profileData[14]);
                        }
                    } else if (menuIndex == 7) {
                        Engine.showDialog(-2, profileData[7] == 0 ? Engine.texts[133] : Engine.texts[134], null, Engine.texts[73]);
                    }
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[Engine.keyRight]) {
                    profileData[menuIndex]++;
                    if (profileData[menuIndex] >= optionValueLabelIds[menuIndex].length) {
                        profileData[menuIndex] = (byte) (optionValueLabelIds[menuIndex].length - 1);
                    } else if (menuIndex == 1) {
                        if (profileData[1] == 0) {
                            Engine.player.stopPlayback();
                        } else if (Engine.player.player == null) {
                            Engine.switchScreen((byte) 7, false);
                        } else {
                            Engine.player.setVolume(profileData[14]);
                        }
                    } else if (menuIndex == 7) {
                        Engine.showDialog(-2, profileData[7] == 0 ? Engine.texts[133] : Engine.texts[134], null, Engine.texts[73]);
                    }
                    Engine.clearKeys();
                    return;
                }
                break;
            case 4:
                if (Engine.transition == 0 && (PhotoCapture.time == 2139062142 || PhotoCapture.time == Integer.MAX_VALUE)) {
                    PhotoCapture.time = 1020000;
                    profileData[20] = (byte) PhotoCapture.time;
                    profileData[19] = (byte) (PhotoCapture.time >>> 8);
                    profileData[18] = (byte) (PhotoCapture.time >>> 16);
                    profileData[17] = (byte) (PhotoCapture.time >>> 24);
                }
                if (rotationAngle > 360.0F && targetAngle > 360.0F) {
                    rotationAngle -= 360.0F;
                    targetAngle -= 360.0F;
                }
                rotationAngle = GameUtils.zeroSmallFloat(rotationAngle + (targetAngle - rotationAngle) * 2.0F * Engine.deltaTime);
                Engine.matrix.setIdentity();
                Engine.matrix.rotate(spinAngle, 0.0F, 1.0F, 0.0F);
                if ((spinAngle += Engine.deltaTime * 20.0F) > 360.0F) {
                    spinAngle -= 360.0F;
                }
                if (Engine.keys[11]) {
                    Engine.transition = 3;
                    currentScreen = 1;
                    pageIndex = 1;
                    targetAngle = 360 - 360 * pageIndex / slotCount;
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[Engine.keyLeft]) {
                    if (--pageIndex < 0) {
                        pageIndex = (byte) (shopLabelIds.length - 1);
                    }
                    Engine.clearKeys();
                    targetAngle = 360 - 360 * pageIndex / shopLabelIds.length;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                } else if (Engine.keys[Engine.keyRight]) {
                    if (++pageIndex >= shopLabelIds.length) {
                        pageIndex = 0;
                    }
                    Engine.clearKeys();
                    targetAngle = 360 - 360 * pageIndex / shopLabelIds.length;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                }
                if (!Engine.keys[9] && !Engine.keys[10]) {
                    break;
                }
                switch (pageIndex) {
                    case 0: {
                        GameState.raceType = 2;
                        // Daytime between 8:00 and 19:59
                        int timeOfDay;
                        GameState.timeOfDay = (byte) ((timeOfDay = (int) (Engine.time / 3600000L % 24L)) >= 8 && timeOfDay <= 19 ? 1 : 2);
                        PlayerCar.quickRace = false;
                        GameState.start(profileData[3] + 1);
                        Engine.setState((byte) 4);
                        break;
                    }
                    case 1:
                        selectedTab = 0;
                        if (flagData[0] != 0) {
                            Engine.switchScreen((byte) 15, true);
                            return;
                        }
                        currentScreen = 7;
                        Engine.transition = 3;
                        break;
                    case 2:
                        selectedTab = 1;
                        if (flagData[0] != 0) {
                            Engine.switchScreen((byte) 15, true);
                            return;
                        }
                        currentScreen = 7;
                        Engine.transition = 3;
                        break;
                    case 3:
                        currentScreen = 14;
                        menuIndex = 0;
                        if (!primaryFeatureEnabled && menuIndex == 0) {
                            menuIndex++;
                        }
                        if (!videoCaptureSupported && menuIndex == 1) {
                            menuIndex++;
                        }
                        Engine.transition = 3;
                        break;
                    default:
                        break;
                }
                Engine.clearKeys();
                return;
            case 5: {
                if (Engine.keys[11] && !photoCapture.busy) {
                    Engine.clearKeys();
                    photoCapture.stop();
                    if (photoImage == null) {
                        photoImage = GameUtils.loadImage("/photo.cc");
                    }
                    currentScreen = returnScreen;
                    Engine.transition = 3;
                    Engine.idleFrames = 0;
                    Engine.switchScreen((byte) 10, true);
                    return;
                }
                if (!Engine.keys[10] && !Engine.keys[9] || photoCapture.busy) {
                    break;
                }
                Engine.clearKeys();
                Image rgbImage = photoCapture.capture(40, 47);
                photoCapture.stop();
                if (rgbImage != null) {
                    photoImage = rgbImage;
                    int[] pixels = new int[1880];
                    photoImage.getRGB(pixels, 0, 40, 0, 0, 40, 47);

                    byte[] rgbData = new byte[7520];
                    for (int i = 0; i < pixels.length; i++) {
                        rgbData[i << 2] = (byte) (0xff & pixels[i] >> 24);
                        rgbData[(i << 2) + 1] = (byte) (0xff & pixels[i] >> 16);
                        rgbData[(i << 2) + 2] = (byte) (0xff & pixels[i] >> 8);
                        rgbData[(i << 2) + 3] = (byte) (0xff & pixels[i]);
                    }

                    GameUtils.openRecordStore();
                    hasRecording = true;
                    byte[] seedData = GameUtils.intToBytes(savedSeed);
                    GameUtils.writeRecord(new byte[]{77, seedData[0], seedData[1], seedData[2], seedData[3], 1, (byte) (recordingCompleted ? 1 : 0)}, 5);
                    GameUtils.writeRecord(rgbData, 2);
                    GameUtils.closeRecordStore();
                    photoSaved = true;
                } else if (photoImage == null) {
                    photoImage = GameUtils.loadImage("/photo.cc");
                }
                photoCapture.busy = false;
                currentScreen = returnScreen;
                Engine.transition = 3;
                Engine.idleFrames = 0;
                Engine.switchScreen((byte) 10, true);
                return;
            }
            case 6:
                if (Engine.keys[11]) {
                    Engine.showStats = false;
                    Engine.transition = 3;
                    currentScreen = 1;
                    Engine.clearKeys();
                    return;
                }
                if (!Engine.keys[10] && !Engine.keys[9]) {
                    boolean noStats = PhotoCapture.time == 2139062141 && PlayerCar.checkCounter <= 0 && SoundPlayer.sessionId <= 0
                            && Renderer.sceneCounter <= 0 && RiderPhysics.lookupCode <= 0;
                    if (noStats && Engine.getParam("") != null) {
                        noStats = false;
                    }
                    if (Engine.keys[Engine.keyUp]) {
                        if (--menuIndex < 0) {
                            menuIndex = (byte) (menuLabelIds.length - 1 - (noStats ? 0 : 1));
                        }
                        Engine.clearKeys();
                        return;
                    }
                    if (Engine.keys[Engine.keyDown]) {
                        if (++menuIndex >= menuLabelIds.length - (noStats ? 0 : 1)) {
                            menuIndex = 0;
                        }
                        Engine.clearKeys();
                        return;
                    }
                    break;
                }
                switch (menuIndex) {
                    case 0:
                        showingHelp = true;
                        RichText.setText("help", 175, screenHeight - 45, screenHeight - 1, 131, GameUtils.loadEncodedResource("/help1.cc"), 0);
                        Engine.transition = 3;
                        currentScreen = 10;
                        break;
                    case 1:
                        showingHelp = true;
                        RichText.setText("help", 175, screenHeight - 45, screenHeight - 1, 131, GameUtils.loadEncodedResource("/help2.cc"), 0);
                        Engine.transition = 3;
                        currentScreen = 10;
                        break;
                    case 2:
                        showingHelp = false;
                        RichText.setText("help", 175, screenHeight - 45, screenHeight - 1, 131, GameUtils.loadEncodedResource("/keys.cc"), 0);
                        Engine.transition = 3;
                        currentScreen = 10;
                        break;
                    case 3: {
                        showingHelp = false;
                        byte[] aboutData = GameUtils.loadEncodedResource("/auth.cc");
                        String version;
                        if ((version = Engine.midlet.getAppProperty("MIDlet-Version")) == null) {
                            version = "1.0";
                        }
                        byte[] versionBytes = version.getBytes();
                        // Replace '#' placeholders with the version characters
                        int vi = 0;
                        for (int i = 0; i < aboutData.length; i++) {
                            if (aboutData[i] == 35) {
                                if (vi < versionBytes.length) {
                                    aboutData[i] = versionBytes[vi];
                                    vi++;
                                } else {
                                    aboutData[i] = 4;
                                }
                            }
                        }
                        RichText.setText("help", 175, screenHeight - 45, screenHeight - 1, 131, aboutData, 0);
                        Engine.transition = 3;
                        currentScreen = 10;
                        break;
                    }
                    case 4:
                        Engine.showDialog(2, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
                        break;
                    default:
                        break;
                }
                Engine.clearKeys();
                return;
            case 7: {
                if (selectedCarIndex[selectedTab] == -1) {
                    selectedCarIndex[selectedTab] = selectedIndices[selectedTab];
                    listScrollOffset = 20 - selectedCarIndex[selectedTab] * (RichText.lineHeight[0] + 5);
                    while (listScrollOffset + carCatalog[selectedTab].length / 5 * (RichText.lineHeight[0] + 5) < screenHeight - 30) {
                        listScrollOffset += RichText.lineHeight[0] + 5;
                    }
                }
                if (Engine.keys[11]) {
                    RichText.resetMarquee();
                    Engine.transition = 3;
                    currentScreen = 4;
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[Engine.keyUp]) {
                    RichText.resetMarquee();
                    selectedCarIndex[selectedTab]--;
                    if (selectedCarIndex[selectedTab] < 0) {
                        selectedCarIndex[selectedTab] = 0;
                    } else if (selectedCarIndex[selectedTab] >= carCatalog[selectedTab].length / 5) {
                        selectedCarIndex[selectedTab] = (byte) (carCatalog[selectedTab].length / 5 - 1);
                    }
                    Engine.keys[Engine.keyUp] = false;
                } else if (Engine.keys[Engine.keyDown]) {
                    RichText.resetMarquee();
                    selectedCarIndex[selectedTab]++;
                    if (selectedCarIndex[selectedTab] < 0) {
                        selectedCarIndex[selectedTab] = 0;
                    } else if (selectedCarIndex[selectedTab] >= carCatalog[selectedTab].length / 5) {
                        selectedCarIndex[selectedTab] = (byte) (carCatalog[selectedTab].length / 5 - 1);
                    }
                    Engine.keys[Engine.keyDown] = false;
                }
                if (!Engine.keys[9] && !Engine.keys[10] || !canBuy) {
                    break;
                }
                RichText.resetMarquee();
                transitionProgress = 0.0F;
                RichText.setText("item", 173, screenHeight - 77 - 30, screenHeight - 3, 69,
                        carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 1], 0);
                int bitPosition = GameUtils.powerOfTwo((selectedTab == 0 ? selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) % 8);
                itemPurchased = (ownedBits[(selectedTab == 0 ? selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) / 8]
                        & bitPosition) != 0;
                bonusAmount = GameUtils.bytesToShort(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][5],
                        carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][6]);
                maxSpeedUpgrade = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][7];
                penaltyAmount = itemPurchased ? 0
                        : GameUtils.bytesToShort(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][8],
                        carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][9]);
                isLocked = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][40] == -1;
                if (itemPurchased && bonusAmount > 0) {
                    int newWinReward;
                    if ((newWinReward = GameUtils.roundNonZero(bonusAmount / 3.0F)) == 0) {
                        newWinReward = 1;
                    }
                    bonusAmount = (short) newWinReward;
                } else if (!itemPurchased && carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18] > 1
                        && moneyBalance + bonusAmount - penaltyAmount < PlayerCar.classPrices[carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18]]) {
                    int requiredMoney = PlayerCar.classPrices[carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18]] - moneyBalance + penaltyAmount;
                    switch (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18]) {
                        case 2:
                            requiredMoney += 3;
                            break;
                        case 4:
                            requiredMoney += 7;
                            break;
                        case 5:
                            requiredMoney += 15;
                            break;
                        case 7:
                            requiredMoney += 25;
                            break;
                        case 8:
                            requiredMoney += 20;
                            break;
                        default:
                            break;
                    }
                    // Round up to a multiple of 5
                    while (requiredMoney % 10 != 0 && requiredMoney % 10 != 5) {
                        ++requiredMoney;
                    }
                    bonusAmount = (short) requiredMoney;
                }
                pendingPurchase = false;
                resultImage = null;
                resultImage = GameUtils.loadImage(new StringBuffer().append("/i")
                        .append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][0]).append(".cc").toString());
                currentScreen = 8;
                animateIn = true;
                Engine.clearKeys();
                return;
            }
            case 8:
                if (animateIn) {
                    if ((transitionProgress += Engine.deltaTime * 0.4F) > 1.0F) {
                        transitionProgress = 1.0F;
                    }
                } else if ((transitionProgress -= Engine.deltaTime * 0.4F) < 0.0F) {
                    // Start the race once the closing animation completes
                    RichText.requestReset();
                    resultImage = null;

                    byte track_x = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][12];
                    byte track_y = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][10];
                    PlayerCar.quickRace = false;

                    GameState.setup(profileData[3] + 1, track_y, carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][11], track_x,
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][13],
                            GameState.variants[track_x - 1][track_y - 1][carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][14]],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][15],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][16],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][17],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][19],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][20] / 100.0F,
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][26],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][27],
                            (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][29] & 0xff) << 16
                            | (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][30] & 0xff) << 8
                            | carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][35] & 0xff);

                    setTargetStats(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][21],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][22],
                            GameUtils.bytesToShort(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][23],
                                    carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][41]),
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][24],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][25],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][28]);

                    Engine.transition = 1;
                    Engine.setState((byte) 9);
                    return;
                }
                if (Engine.keys[11] && transitionProgress == 1.0F) {
                    Engine.transition = 3;
                    RichText.requestReset();
                    currentScreen = 7;
                    resultImage = null;
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[Engine.keyUp]) {
                    RichText.scroll(-Engine.deltaTime * 40.0F);
                } else if (Engine.keys[Engine.keyDown]) {
                    RichText.scroll(Engine.deltaTime * 40.0F);
                }
                if (!Engine.keys[9] && !Engine.keys[10] || transitionProgress != 1.0F) {
                    break;
                }
                Engine.clearKeys();
                animateIn = false;
                return;
            case 9:
                if (!PlayerCar.quickRace) {
                    if (!RichText.hasLayout()) {
                        if (flagData[0] != 0) {
                            targetStats = null;
                            playerStats = null;
                            resultImage = null;
                            Engine.switchScreen((byte) 15, true);
                            return;
                        }
                    } else if (Engine.keys[Engine.keyUp]) {
                        RichText.scroll(-Engine.deltaTime * 40.0F);
                    } else if (Engine.keys[Engine.keyDown]) {
                        RichText.scroll(Engine.deltaTime * 40.0F);
                    }
                }
                if (!Engine.keys[9] && !Engine.keys[10] && !Engine.keys[11]) {
                    break;
                }
                if (PlayerCar.quickRace) {
                    Engine.transition = 3;
                    currentScreen = 1;
                } else {
                    Engine.transition = 3;
                    RichText.requestReset();
                    if (flagData[0] != 0) {
                        targetStats = null;
                        playerStats = null;
                        resultImage = null;
                        Engine.switchScreen((byte) 15, true);
                        return;
                    }
                    if (pendingPurchase) {
                        Engine.hintPending = true;
                    }
                    currentScreen = 7;
                }
                Engine.clearKeys();
                targetStats = null;
                playerStats = null;
                resultImage = null;
                return;
            case 10:
                if (Engine.keys[11]) {
                    RichText.requestReset();
                    Engine.transition = 3;
                    currentScreen = 6;
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[Engine.keyUp]) {
                    RichText.scroll(-Engine.deltaTime * 40.0F);
                    return;
                }
                if (Engine.keys[Engine.keyDown]) {
                    RichText.scroll(Engine.deltaTime * 40.0F);
                    return;
                }
                break;
            case 11:
                if (Engine.keys[11]) {
                    Engine.clearKeys();
                    Engine.transition = 3;
                    currentScreen = 14;
                    menuIndex = 0;
                    if (!primaryFeatureEnabled && menuIndex == 0) {
                        menuIndex++;
                    }
                    if (!videoCaptureSupported && menuIndex == 1) {
                        menuIndex++;
                    }
                    return;
                }
                if (Engine.keys[9]) {
                    Engine.clearKeys();
                    if (menuIndex == 13) {
                        Engine.showDialog(15, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
                        return;
                    }
                    currentScreen = 13;
                    Engine.switchScreen((byte) 13, true);
                    return;
                }
                if (Engine.keys[10]) {
                    if (flagData[2] == 1) {
                        Engine.switchScreen((byte) 14, true);
                    } else if (smsEnabledA) {
                        String[] parts = pendingMessageParts = new String[]{
                                null,
                                Engine.getParam(""),
                                Engine.getParam(""),
                                Engine.getParam(""),
                                new String(Engine.texts[27]),
                                new String(Engine.texts[28])
                        };
                        byte[] tmp = GameUtils.stringToBytes(parts[1]);
                        GameUtils.wrapTextToWidth(tmp);
                        Engine.showDialog(3, tmp, GameUtils.stringToBytes(parts[4]), GameUtils.stringToBytes(parts[5]));
                    } else {
                        Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
                    }
                    Engine.clearKeys();
                }
                if (Engine.keys[Engine.keyUp]) {
                    if (menuIndex == 0) {
                        menuIndex = (byte) (extrasEnabled ? 13 : 8);
                    } else if (menuIndex == 13) {
                        menuIndex = 8;
                    } else if (menuIndex >= 8 && menuIndex <= 12) {
                        menuIndex = 3;
                    } else if (menuIndex >= 3 && menuIndex <= 7) {
                        menuIndex = 2;
                    } else {
                        menuIndex--;
                    }
                    Engine.clearKeys();
                } else if (Engine.keys[Engine.keyDown]) {
                    if (menuIndex == 13) {
                        menuIndex = 0;
                    } else if (menuIndex >= 8) {
                        menuIndex = (byte) (extrasEnabled ? 13 : 0);
                    } else if (menuIndex >= 3 && menuIndex <= 7) {
                        menuIndex = 8;
                    } else {
                        menuIndex++;
                    }
                    Engine.clearKeys();
                }
                if (Engine.keys[Engine.keyRight]) {
                    if (menuIndex >= 8 && menuIndex < 12) {
                        menuIndex++;
                    } else if (menuIndex >= 3 && menuIndex < 7) {
                        menuIndex++;
                    }
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[Engine.keyLeft]) {
                    if (menuIndex > 8 && menuIndex <= 12) {
                        menuIndex--;
                    } else if (menuIndex > 3 && menuIndex <= 7) {
                        menuIndex--;
                    }
                    Engine.clearKeys();
                    return;
                }
                break;
            case 12:
                if (!Engine.keys[10] && !Engine.keys[11] && !Engine.keys[9]) {
                    if (RichText.hasLayout()) {
                        if (Engine.keys[Engine.keyUp]) {
                            Engine.scrollDelay = 9999;
                            RichText.scroll(-Engine.deltaTime * 40.0F);
                        } else if (Engine.keys[Engine.keyDown]) {
                            Engine.scrollDelay = 9999;
                            RichText.scroll(Engine.deltaTime * 40.0F);
                        }
                        if (Engine.scrollDelay < 0) {
                            Engine.scrollDelay += Engine.scrollDelayStep;
                            return;
                        }
                        // Auto-scroll until the player scrolls manually
                        if (Engine.scrollDelay != 9999) {
                            RichText.scroll(Engine.deltaTime * 5.0F);
                            return;
                        }
                    }
                    break;
                }
                Engine.clearKeys();
                menuImages = null;
                RichText.requestReset();
                if (pendingAction == 0) {
                    Engine.transition = 3;
                    currentScreen = 7;
                    flagData[0] = 0;
                    Engine.save(flagData, 8);
                    return;
                }
                if (pendingAction == 100) {
                    Engine.transition = 3;
                    currentScreen = 1;
                    pageIndex = 0;
                    targetAngle = 360 - 360 * pageIndex / mainMenuLabelIds.length;
                    flagData[0] = 0;
                    Engine.save(flagData, 8);
                    return;
                }
                flagData[0] = pendingAction;
                Engine.switchScreen((byte) 15, true);
                return;
            case 13:
                if (Engine.keys[11]) {
                    RichText.requestReset();
                    Engine.transition = 3;
                    currentScreen = 11;
                    Engine.clearKeys();
                    return;
                }
                if (Engine.keys[10]) {
                    if (flagData[2] == 1) {
                        Engine.switchScreen((byte) 14, true);
                    } else if (smsEnabledA) {
                        String[] parts = pendingMessageParts = new String[]{
                                null,
                                Engine.getParam(""),
                                Engine.getParam(""),
                                Engine.getParam(""),
                                new String(Engine.texts[27]),
                                new String(Engine.texts[28])
                        };
                        byte[] tmp = GameUtils.stringToBytes(parts[1]);
                        GameUtils.wrapTextToWidth(tmp);
                        Engine.showDialog(3, tmp, GameUtils.stringToBytes(parts[4]), GameUtils.stringToBytes(parts[5]));
                    } else {
                        Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
                    }
                    Engine.clearKeys();
                }
                if (Engine.keys[Engine.keyUp]) {
                    RichText.scroll(-Engine.deltaTime * 40.0F);
                    return;
                }
                if (Engine.keys[Engine.keyDown]) {
                    RichText.scroll(Engine.deltaTime * 40.0F);
                }
                break;
            case 14:
                if (Engine.keys[11]) {
                    Engine.transition = 3;
                    currentScreen = 4;
                    Engine.clearKeys();
                    return;
                }
                if (!Engine.keys[10] && !Engine.keys[9]) {
                    if (Engine.keys[Engine.keyUp]) {
                        menuIndex--;
                        if (!videoCaptureSupported && menuIndex == 1) {
                            menuIndex--;
                        }
                        if (!primaryFeatureEnabled && menuIndex == 0) {
                            menuIndex--;
                        }
                        if (menuIndex < 0) {
                            menuIndex = (byte) (settingsLabelIds.length - 1 - (profileData[7] == 0 && smsEnabledB ? 0 : 1));
                        }
                        if (!videoCaptureSupported && menuIndex == 1) {
                            menuIndex--;
                        }
                        if (!primaryFeatureEnabled && menuIndex == 0) {
                            menuIndex--;
                        }
                        Engine.clearKeys();
                        return;
                    }
                    if (Engine.keys[Engine.keyDown]) {
                        if (++menuIndex >= settingsLabelIds.length - (profileData[7] == 0 && smsEnabledB ? 0 : 1)) {
                            menuIndex = 0;
                        }
                        if (!primaryFeatureEnabled && menuIndex == 0) {
                            menuIndex++;
                        }
                        if (!videoCaptureSupported && menuIndex == 1) {
                            menuIndex++;
                        }
                        Engine.clearKeys();
                        return;
                    }
                    break;
                }
                switch (menuIndex) {
                    case 0:
                        menuIndex = 0;
                        currentScreen = 11;
                        Engine.transition = 3;
                        break;
                    case 1:
                        currentScreen = 5;
                        returnScreen = 4;
                        photoCapture.start();
                        break;
                    case 2:
                        Engine.showInput(1, 10, Engine.texts[101], "          ");
                        break;
                    case 3: {
                        String[] parts = pendingMessageParts = new String[]{
                                null,
                                Engine.getParam(""),
                                Engine.getParam("AA"),
                                Engine.getParam(""),
                                new String(Engine.texts[27]),
                                new String(Engine.texts[28])
                        };
                        byte[] tmp = GameUtils.stringToBytes(parts[1]);
                        GameUtils.wrapTextToWidth(tmp);
                        Engine.showDialog(5, tmp, GameUtils.stringToBytes(parts[4]), GameUtils.stringToBytes(parts[5]));
                        break;
                    }
                    default:
                        break;
                }
                Engine.clearKeys();
                return;
            default:
                break;
        }
    }

    private static void setTargetStats(int position, int topSpeed, int bestLap, int damage, int fuel, int overtakes) {
        (targetStats = new int[6])[0] = GameUtils.unsignedByte(position);
        targetStats[1] = GameUtils.unsignedByte(topSpeed);
        targetStats[2] = GameUtils.unsignedByte(bestLap);
        targetStats[3] = GameUtils.unsignedByte(damage);
        targetStats[4] = GameUtils.unsignedByte(fuel);
        targetStats[5] = GameUtils.unsignedByte(overtakes);
    }

    static void countItems() {
        for (byte tab = 0; tab < 2; tab++) {
            itemTotals[tab] = (byte) (carCatalog[tab].length / 5);
            itemOwned[tab] = 0;
            itemExtras[tab] = 0;
            for (int i = 0; i < carCatalog[tab].length / 5; i++) {
                short currentStock = GameUtils.bytesToShort(carCatalog[tab][i * 5 + 2][1], carCatalog[tab][i * 5 + 2][2]);
                byte reqSpeed = carCatalog[tab][i * 5 + 2][3];
                byte reqLevel = carCatalog[tab][i * 5 + 2][4];
                int ownedMask = GameUtils.powerOfTwo((tab == 0 ? i : carCatalog[0].length / 5 + i) % 8);
                boolean owned = (ownedBits[(tab == 0 ? i : carCatalog[0].length / 5 + i) / 8] & ownedMask) != 0;
                if (owned) {
                    itemOwned[tab]++;
                }
                if ((owned
                        || carCatalog[tab][i * 5 + 2][40] - carData[12] <= 1 && currentStock <= moneyBalance
                        && reqSpeed <= maxSpeedLevel && reqLevel <= PlayerCar.carClasses[carData[0]]) && !owned) {
                    itemExtras[tab]++;
                }
            }
        }
    }

    static boolean checkBonus() {
        boolean available;
        if (available = SoundPlayer.sessionId > 0 && SoundPlayer.sessionId < 500) {
            Engine.setState((byte) 75);
        }
        return available;
    }
}
