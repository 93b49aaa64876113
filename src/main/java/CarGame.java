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
    public static Hashtable requestParams = new Hashtable<>();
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

    private static final byte[] emptyProfile = {};
    static final byte[] defaultCarData = {};
    static final byte[] defaultItemData = {0, 0, 0, 0, 0, 0, 0};
    private static final byte[] itemTotals = new byte[2];
    private static final byte[] itemOwned = new byte[2];
    private static final byte[] itemExtras = new byte[2];

    private static byte sliderValueA;
    private static byte directionFlag;
    private static byte sliderValueB;

    static int[] playerStats = null;
    static int[] opponentStats = null;
    private static float transitionProgress = 0.0F;

    private static short bonusAmount;
    private static short penaltyAmount;
    private static byte maxSpeedUpgrade;
    private static boolean itemPurchased;
    static boolean isPrimaryMode;
    static boolean isLocked;

    private static byte[][][] carCatalog;
    static byte selectedTab;
    private static MenuScene menuScene;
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

    private static final byte[] carIconIds = {};
    private static final byte[] tabLabelIds = {};
    private static final byte[] menuLabelIds = {};
    private static final byte[] settingsLabelIds = {};
    private static final byte[][] itemLabelIds = {};
    private static final byte[] shopLabelIds = {};

    static byte[] profileData = emptyProfile;
    static byte[] carData;
    static byte[] ownedBits;
    static byte[] selectedIndices;

    static byte[] progressData;
    static byte[] flagData;

    static byte[] dateData;
    static byte profileOverrideA = -1;
    static byte profileOverrideB = -1;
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
            Utils.random = new Random();

            Engine.backImage = null;
            Engine.backImage = Utils.loadImage("/back.cc");
            backgroundImage = null;
            backgroundImage = Utils.loadBackground("");
            signImage = null;
            signImage = Utils.loadImage("");
            menuImages = new Image[3];

            try {
                menuImages[0] = null;
                menuImages[0] = Image.createImage("/prov.png");
                imageMode = 0;
                try {
                    customColor = Integer.parseInt(Engine.readSetting("rovColor"));
                } catch (Exception e) {
                    customColor = -1;
                }
            } catch (Exception e) {
                imageMode = 1;
            }

            if (HSpeed.canvas.getHeight() < screenHeight) {
                screenHeight = (short) HSpeed.canvas.getHeight();
            }

            // Create derived UI elements based on screen height
            menuImages[1] = SpriteFactory.create("/hr.avg", 5, 166, (screenHeight << 1) / 3, 2, 0, 0, -1);
            menuImages[2] = SpriteFactory.create("", 10, 166, (screenHeight << 1) / 3, 2, 0, 0, -1);
            skyImage = Utils.loadImage("");
            groundImage = Utils.loadImage("");
            MenuScene.reset();
            initState = 1;
            Engine.init();

            Utils.loadResults[3] = Renderer.sendRequest(Engine.midlet, requestParams, "503", Renderer.baseUrl);
            Utils.flush();

            // Read persistent save data
            byte[] saveData;
            if ((saveData = Utils.loadBytes(5)) != null && saveData[0] == 85) {
                // Marker 85 in slot 5: initialise the progress records
                saveData[0] = 77;
                Utils.saveBytes(saveData, 5);
                Utils.saveBytes(progressData = new byte[73], 7);
                (dateData = new byte[21])[0] = (byte) Calendar.getInstance().get(2);
                Utils.saveBytes(dateData, 22);
                Utils.saveBytes((byte[]) null, 11);
                for (int i = 0; i < 10; i++) {
                    Utils.saveBytes((byte[]) null, i + 12);
                }
            }

            // Check if saved data exists
            if (saveData != null && saveData[0] == 77) {
                savedSeed = Utils.combineInt(saveData[1], saveData[2], saveData[3], saveData[4]);
                hasRecording = saveData[5] == 1;
                recordingCompleted = saveData[6] == 1;
            } else {
                // Clear all saved data
                Utils.commit();
                Utils.clearSave();
                Utils.flush();
                Utils.saveBytes(new byte[]{}, 5);
                hasRecording = false;
                recordingCompleted = false;
            }

            playerName = Utils.loadBytes(6);
            if ((profileData = Utils.loadBytes(1)) == null) {
                profileData = new byte[emptyProfile.length];
                UnDemo.arraycopy(emptyProfile, 0, profileData, 0, profileData.length);
                Utils.saveBytes(profileData, 1);
            }
            Utils.scoreA = Utils.levelFactor(profileData[16]) * 3516;
            PlayerCar.timeLimit = Utils.levelFactor(profileData[16]) * 4688;
            if (profileOverrideA != -1) {
                profileData[14] = profileOverrideA;
            }
            if (profileOverrideB != -1) {
                profileData[1] = profileOverrideB;
            }
            if ((progressData = Utils.loadBytes(7)) == null) {
                Utils.saveBytes(progressData = new byte[73], 7);
            }
            if ((dateData = Utils.loadBytes(22)) == null) {
                Utils.saveBytes(dateData = new byte[21], 22);
            }
            byte month = (byte) Calendar.getInstance().get(2);
            if (dateData[0] != month) {
                dateData[0] = month;
                for (int i = 1; i < dateData.length; i++) {
                    dateData[i] = 0;
                }
                Utils.saveBytes(dateData, 22);
            }
            if ((flagData = Utils.loadBytes(8)) == null) {
                Utils.saveBytes(flagData = new byte[]{}, 8);
            }
            if (Engine.readSetting("") != null) {
                flagData[2] = 1;
            }
            if ((selectedIndices = Utils.loadBytes(10)) == null) {
                Utils.saveBytes(selectedIndices = new byte[]{}, 10);
            }
            if ((carData = Utils.loadBytes(3)) == null) {
                carData = new byte[defaultCarData.length];
                UnDemo.arraycopy(defaultCarData, 0, carData, 0, carData.length);
                Utils.saveBytes(carData, 3);
            }
            moneyBalance = Utils.combineShort((int) carData[3], (int) carData[4]);
            maxSpeedLevel = carData[5];
            if ((saveData = Utils.loadBytes(9)) == null) {
                Utils.saveBytes(Utils.encodeInt(unlockFlags |= 0x01 | 0x20 | 0x400), 9);
            } else {
                unlockFlags = Utils.combineInt(saveData[0], saveData[1], saveData[2], saveData[3]);
            }
            if ((ownedBits = Utils.loadBytes(4)) == null) {
                ownedBits = new byte[defaultItemData.length];
                UnDemo.arraycopy(defaultItemData, 0, ownedBits, 0, ownedBits.length);
                Utils.saveBytes(ownedBits, 4);
            }
            // Stored 40x47 player photo, 4 bytes per pixel
            if ((saveData = Utils.loadBytes(2)) != null && saveData.length == 7520) {
                int[] pixelData = new int[1880];
                for (int i = 0; i < pixelData.length; i++) {
                    pixelData[i] = Utils.combineInt(saveData[i << 2],
                            saveData[(i << 2) + 1],
                            saveData[(i << 2) + 2],
                            saveData[(i << 2) + 3]);
                }
                photoImage = Image.createRGBImage(pixelData, 40, 47, false);
                photoSaved = true;
            }
            Utils.commit();
            (PlayerCar.hud = new MenuScene("", 19, 8)).add(0, new SpriteFactory((byte) 100, (short) 228, "", true));
            PhotoCapture.score = Utils.combineInt(profileData[17], profileData[18], profileData[19], profileData[20]);
            String smsConfigData;
            if ((smsConfigData = Engine.readSetting("")) != null && smsConfigData.length() != 0) {
                int configIndex = -1;
                String smscNumber;
                if ((smscNumber = UnDemo.getProperty("wireless.messaging.sms.smsc")) != null
                        && smscNumber.length() != 0) {
                    if (smscNumber.startsWith("+")) {
                        smscNumber = smscNumber.substring(1);
                    }
                    String[] cityList = Utils.splitString(smsConfigData, '|');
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
                    String[] smsNumbers = Utils.splitString(Engine.readSetting(""), '|');
                    String[] smsIds = Utils.splitString(Engine.readSetting(""), '|');
                    String[] smsOperators = Utils.splitString(Engine.readSetting(""), '|');
                    String operatorName;
                    if ((operatorName = Engine.readSetting("")) != null && operatorName.length() != 0) {
                        try {
                            Engine.storeSetting("", smsNumbers[configIndex]);
                            Engine.storeSetting("", smsIds[configIndex]);
                            try {
                                Engine.storeSetting("", new StringBuffer().append(operatorName)
                                        .append(' ').append(smsOperators[configIndex]).toString());
                            } catch (Exception e) {
                            }
                            smsEnabledA = true;
                        } catch (Exception e) {
                            smsEnabledA = false;
                        }
                    }
                    String[] smsNumbers_1 = Utils.splitString(Engine.readSetting("AA"), '|');
                    String[] smsIds_1 = Utils.splitString(Engine.readSetting(""), '|');
                    String[] smsOperators_1 = Utils.splitString(Engine.readSetting(""), '|');
                    String operatorName_1;
                    if ((operatorName_1 = Engine.readSetting("")) != null && operatorName_1.length() != 0) {
                        try {
                            Engine.storeSetting("AA", smsNumbers_1[configIndex]);
                            Engine.storeSetting("", smsIds_1[configIndex]);
                            try {
                                Engine.storeSetting("", new StringBuffer().append(operatorName_1)
                                        .append(' ').append(smsOperators_1[configIndex]).toString());
                            } catch (Exception e) {
                            }
                            smsEnabledB = true;
                        } catch (Exception e) {
                            smsEnabledB = false;
                        }
                    }
                    String[] smsNumbers_2 = Utils.splitString(Engine.readSetting(""), '|');
                    String[] smsIds_2 = Utils.splitString(Engine.readSetting(""), '|');
                    String[] smsOperators_2 = Utils.splitString(Engine.readSetting(""), '|');
                    String operatorName_2;
                    if ((operatorName_2 = Engine.readSetting("")) != null && operatorName_2.length() != 0) {
                        try {
                            Engine.storeSetting("", smsNumbers_2[configIndex]);
                            Engine.storeSetting("", smsIds_2[configIndex]);
                            try {
                                Engine.storeSetting("", new StringBuffer().append(operatorName_2)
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
                String numberA = Engine.readSetting("");
                String idA = Engine.readSetting("");
                String textA = Engine.readSetting("");
                if (smsEnabledA = numberA != null && numberA.length() != 0 && idA != null && idA.length() != 0
                        && textA != null && textA.length() != 0) {
                    try {
                        Engine.storeSetting("", new StringBuffer().append(textA).append(' ')
                                .append(Engine.readSetting("")).toString());
                    } catch (Exception e) {
                    }
                }

                String numberB = Engine.readSetting("AA");
                String idB = Engine.readSetting("");
                String textB = Engine.readSetting("");
                if (smsEnabledB = numberB != null && numberB.length() != 0 && idB != null && idB.length() != 0
                        && textB != null && textB.length() != 0) {
                    try {
                        Engine.storeSetting("", new StringBuffer().append(textB).append(' ')
                                .append(Engine.readSetting("")).toString());
                    } catch (Exception e) {
                    }
                }

                String numberC = Engine.readSetting("");
                String idC = Engine.readSetting("");
                String textC = Engine.readSetting("");
                if (smsEnabledC = numberC != null && numberC.length() != 0 && idC != null && idC.length() != 0
                        && textC != null && textC.length() != 0) {
                    try {
                        Engine.storeSetting("", new StringBuffer().append(textC).append(' ')
                                .append(Engine.readSetting("")).toString());
                    } catch (Exception e) {
                    }
                }
            }

            if ((Engine.primaryUrl = Engine.readSetting("SS")) == null || Engine.primaryUrl.length() == 0) {
                Engine.primaryUrl = null;
                primaryFeatureEnabled = false;
                extrasEnabled = false;
            }
            if ((Engine.secondaryUrl = Engine.readSetting("")) == null || Engine.secondaryUrl.length() == 0) {
                Engine.secondaryUrl = null;
                extrasEnabled = false;
            }
            if (Engine.texts[131] != null) {
                Engine.helpUrl = new String(Engine.texts[131]);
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
            if (UnDemo.getProperty("supports.video.capture") != null) {
                videoCaptureSupported = UnDemo.getProperty("supports.video.capture").equals("true");
            } else {
                videoCaptureSupported = false;
            }

            Utils.loadResults[0] = Hud.sendRequest(Engine.midlet, requestParams, "500", Renderer.baseUrl);

            if (carCatalog == null) {
                carCatalog = Utils.loadCarCatalog();
            }

            // Load the main menu scene
            menuScene = SceneLoader.load();
            initState = 2;
            return;
        }
        if (initState == 2) {
            Utils.secondaryRandom = new Random();
        } else if (initState == 3) {
            if (!PlayerCar.inRace) {
                if (carCatalog == null) {
                    carCatalog = Utils.loadCarCatalog();
                }
                if (playerStats != null) {
                    Utils.flush();
                    progressData[2]++;
                    if (penaltyAmount > 0) {
                        moneyBalance -= penaltyAmount;
                    }
                    if (!isPrimaryMode && !isLocked) {
                        if (!itemPurchased && carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][36] == 1) {
                            pendingPurchase = true;
                        }
                    } else {
                        progressData[1]++;
                        short enemyReward = Utils.combineShort((int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][33],
                                (int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][34]);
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
                        Utils.saveBytes(Utils.encodeInt(unlockFlags), 9);
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][31] > carData[10]) {
                            carData[10] = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][31];
                        }
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32] > carData[11]) {
                            carData[11] = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32];
                        }
                        if (bonusAmount > 0) {
                            moneyBalance += bonusAmount;
                        }
                        if (maxSpeedUpgrade > 0 && !itemPurchased && maxSpeedUpgrade > maxSpeedLevel) {
                            maxSpeedLevel = maxSpeedUpgrade;
                        }
                        if (!itemPurchased) {
                            carData[12]++;
                            int bitIndex = Utils.bitMask((selectedTab == 0 ? (int) selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) % 8);
                            ownedBits[(selectedTab == 0 ? (int) selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) / 8] |= bitIndex;
                            Utils.saveBytes(ownedBits, 4);
                        }
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][39] != 0) {
                            flagData[0] = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][39];
                        }
                    }
                    Utils.saveBytes(progressData, 7);
                    selectedIndices[selectedTab] = selectedCarIndex[selectedTab];
                    Utils.saveBytes(selectedIndices, 10);
                    Utils.saveBytes(flagData, 8);
                    carData[3] = Utils.extractByte(moneyBalance, 0);
                    carData[4] = Utils.extractByte(moneyBalance, 1);
                    carData[5] = maxSpeedLevel;
                    Utils.saveBytes(carData, 3);
                    Utils.commit();
                    if (isPrimaryMode) {
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 3] != null) {
                            resultImage = null;
                            resultImage = Utils.loadImage(new StringBuffer().append("")
                                    .append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][37]).append("").toString());
                            TextRenderer.showPanel("result", 176, 70, screenHeight, 70, carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 3], 0);
                        }
                    } else if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 4] != null) {
                        resultImage = null;
                        resultImage = Utils.loadImage(new StringBuffer().append("")
                                .append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][38]).append("").toString());
                        TextRenderer.showPanel("result", 176, 70, screenHeight, 70, carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 4], 0);
                    }
                    currentScreen = 9;
                } else {
                    opponentStats = null;
                    currentScreen = 4;
                }
                if (groundImage == null) {
                    groundImage = Utils.loadImage("/menu2.cc");
                }
            } else if (playerStats != null) {
                currentScreen = 9;
            } else {
                currentScreen = 1;
            }
        }

        Renderer.reset();

        if (PlayerCar.inRace || Race.raceState != 0 || !PlayerCar.raceReady) {
            Race.raceState = 0;
            PlayerCar.carIndex = carData[0];
            PlayerCar.setup(true);
            PlayerCar.setupLevel(true, 0);
            Utils.setSlot(70);
        }
        Race.raceState = 0;
        if (skyImage == null) {
            skyImage = Utils.loadImage("/menu1.cc");
        }
        if (signImage == null) {
            signImage = Utils.loadImage("");
        }
        if (initState == 3 && photoImage == null) {
            photoImage = Utils.loadImage("");
        }
        if (carCatalog == null) {
            carCatalog = Utils.loadCarCatalog();
        }
        // Count owned and available items
        countItems();
        Scene.camera.setIdentity();
        Scene.camera.translate(0.0F, 1.4F, 5.9F);
        Scene.camera.rotate(-22.0F, 1.0F, 0.0F, 0.0F);

        if (initState == 2 && needsReset) {
            Engine.startSession();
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
                Utils.drawIcon(graphics, 1, 88, screenHeight - 11, 3);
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
                    Utils.drawIcon(graphics, 1, 88, screenHeight - 11 - 20, 3);
                }
                break;
            }
            case 1: {
                Engine.setOffset(-20);
                graphics.drawImage(signImage, 88, 0, 17);
                // Slots behind the car
                float rotationOffset = rotationAngle;
                for (int i = 0; i < 6; i++) {
                    if (optionalUrl == null && i == 3) {
                        i++;
                    }
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += (float) (360 / slotCount);
                    if (vy <= 0) {
                        graphics.drawRegion(skyImage, i * 48, 68, 48, 48, 0, vx + 88, screenHeight / 2 + vy, 3);
                    }
                }

                // 3D Menu
                Renderer.render(graphics, Scene.camera, 0, 0, 20, 176, screenHeight - 20);
                Renderer.setProjection(60.0F, 176, screenHeight - 20, 1.0F, 100.0F);

                // Draw spinning car
                Engine.worldMatrix.multiply(Engine.modelMatrix);
                Engine.worldMatrix.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                Engine.worldMatrix.translate(0.0F, 1.2F, 0.0F);
                Renderer.drawModel(PlayerCar.carModel, Engine.worldMatrix);

                Engine.worldMatrix.translate(0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][0], PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.worldMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.worldMatrix);

                Engine.worldMatrix.translate(0.0F, 0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][2] - PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.worldMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][4] / PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.worldMatrix);

                // Draw scene
                Engine.modelMatrix.translate(0.0F, -0.54F, 0.0F);
                Renderer.drawModel(menuScene, Engine.modelMatrix);
                Engine.modelMatrix.translate(0.0F, 0.54F, 0.0F);

                Scene.apply();
                Renderer.drawModel(PlayerCar.carModel, Engine.modelMatrix);
                Engine.modelMatrix.translate(0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][0], PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.modelMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.modelMatrix);
                Engine.modelMatrix.translate(0.0F, 0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][2] - PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.modelMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][4] / PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.modelMatrix);
                Renderer.endFrame();

                // Menu slot names + images in front of the car
                rotationOffset = rotationAngle;
                for (int i = 0; i < 6; i++) {
                    if (optionalUrl == null && i == 3) {
                        i++;
                    }
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += (float) (360 / slotCount);
                    if (vy > 0) {
                        graphics.drawRegion(skyImage, i * 68, 0, 68, 68, 0, vx + 88, screenHeight / 2 + vy, 3);
                        TextRenderer.setLabel(Engine.texts[carIconIds[i]]);
                        TextRenderer.draw(graphics, vx + 88 - TextRenderer.measureWidth(1) / 2,
                                34 + screenHeight / 2 + vy - TextRenderer.metrics[1] / 2, 1, 0, 0);
                    }
                }
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);
                Hud.render();
                break;
            }
            case 2: {
                if (Engine.transitionState == 0 && (PhotoCapture.score == 2139062142 || PhotoCapture.score == Integer.MAX_VALUE)) {
                    PhotoCapture.score = 1080000;
                    profileData[20] = (byte) PhotoCapture.score;
                    profileData[19] = (byte) (PhotoCapture.score >>> 8);
                    profileData[18] = (byte) (PhotoCapture.score >>> 16);
                    profileData[17] = (byte) (PhotoCapture.score >>> 24);
                }
                Engine.setOffset(-20);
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
                Renderer.isKeyHeld(2);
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
                TextRenderer.setLabel(Engine.texts[55]);
                int progressW1;
                if ((progressW1 = TextRenderer.measureWidth(1) - 58) < 0) {
                    progressW1 = 0;
                }
                TextRenderer.draw(graphics, progressW1 + 58, 5, 1, 0, 2);
                TextRenderer.setLabel(Engine.texts[56]);
                int progressW2;
                if ((progressW2 = TextRenderer.measureWidth(1) - 58) < 0) {
                    progressW2 = 0;
                }
                TextRenderer.draw(graphics, progressW2 + 58, 20, 1, 0, 2);
                TextRenderer.setLabel(Engine.texts[59]);
                int progressW3;
                if ((progressW3 = TextRenderer.measureWidth(1) - 58) < 0) {
                    progressW3 = 0;
                }
                TextRenderer.draw(graphics, progressW3 + 58, 35, 1, 0, 2);
                TextRenderer.setNumber(sliderValueA);
                TextRenderer.draw(graphics, 119, 5, 1, 0, 0);
                Utils.drawIcon(graphics, 17, 171, 5, 24);
                TextRenderer.setLabel(directionFlag == 1 ? Engine.texts[135] : Engine.texts[58]);
                TextRenderer.draw(graphics, 119, 20, 1, 0, 0);
                Utils.drawIcon(graphics, 18, 171, 20, 24);
                TextRenderer.setNumber(sliderValueB);
                TextRenderer.draw(graphics, 119, 35, 1, 0, 0);
                if ((unlockFlags & 1 << currentSlot * 5 + menuCursor) == 0) {
                    graphics.setColor(0x550000);
                    graphics.fillRect(0, (screenHeight - 20) / 2, 176, 20);
                    TextRenderer.setLabel(Engine.texts[86]);
                    TextRenderer.draw(graphics, 88, (screenHeight - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                    if (profileData[7] == 0 && smsEnabledC) {
                        Utils.drawIcon(graphics, 22, 11, screenHeight - 11, 3);
                    }
                } else {
                    Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);
                }
                Utils.drawIcon(graphics, 19, 171, 35, 24);
                Utils.drawIcon(graphics, 5, 88, screenHeight - 11, 3);
                Utils.drawIcon(graphics, 4, 88, 11, 3);
                Utils.drawIcon(graphics, 2, 11, screenHeight / 2, 3);
                Utils.drawIcon(graphics, 3, 165, screenHeight / 2, 3);
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                break;
            }
            case 3: {
                Engine.setOffset(0);
                TextRenderer.setLabel(Engine.texts[23]);
                TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                int rowY = 25;
                for (int i = 0; i < tabLabelIds.length; i++) {
                    if (i != 7 || smsEnabledC || smsEnabledA || smsEnabledB) {
                        if (i == menuIndex) {
                            graphics.setColor(0x444444);
                            graphics.fillRect(0, rowY - 3, 176, TextRenderer.metrics[0] + TextRenderer.metrics[1] + 6);
                            TextRenderer.setLabel(Engine.texts[tabLabelIds[i]]);
                            TextRenderer.draw(graphics, 5, rowY, 1, 0, 0);
                            TextRenderer.setLabel(Engine.texts[itemLabelIds[i][profileData[menuIndex]]]);
                            TextRenderer.draw(graphics, 88, rowY + TextRenderer.metrics[1], 0, 0, 1);

                            // Draw arrows for options if available
                            if (profileData[menuIndex] - 1 >= 0) {
                                Utils.drawIcon(graphics, 2, 5, rowY + TextRenderer.metrics[1] + TextRenderer.metrics[0] / 2, 3);
                            }
                            if (profileData[menuIndex] + 1 < itemLabelIds[i].length) {
                                Utils.drawIcon(graphics, 3, 171, rowY + TextRenderer.metrics[1] + TextRenderer.metrics[0] / 2, 3);
                            }

                            rowY += TextRenderer.metrics[0] + TextRenderer.metrics[1] + 3;
                        } else {
                            TextRenderer.setLabel(Engine.texts[tabLabelIds[i]]);
                            TextRenderer.draw(graphics, 5, rowY, 0, 0, 0);
                            rowY += TextRenderer.metrics[0] + 3;
                        }
                    }
                }
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                if (menuIndex == 8) {
                    Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);
                }
                break;
            }
            case 4: {
                Engine.setOffset(-20);
                float rotationOffset = rotationAngle;
                for (int i = 0; i < 4; i++) {
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += 90.0F;
                    if (vy <= 0) {
                        graphics.drawRegion(groundImage, i * 48, 68, 48, 48, 0, vx + 88, screenHeight / 2 + vy, 3);
                    }
                }

                if (Renderer.isKeyHeld(0)) {
                    Engine.changeScreen((byte) 98);
                }

                Renderer.render(graphics, Scene.camera, 0, 0, 20, 176, screenHeight - 20);
                Renderer.setProjection(60.0F, 176, screenHeight - 20, 1.0F, 100.0F);
                Engine.worldMatrix.multiply(Engine.modelMatrix);
                Engine.worldMatrix.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                Engine.worldMatrix.translate(0.0F, 1.2F, 0.0F);
                Renderer.drawModel(PlayerCar.carModel, Engine.worldMatrix);
                Engine.worldMatrix.translate(0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][0], PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.worldMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.worldMatrix);

                Engine.worldMatrix.translate(0.0F, 0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][2] - PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.worldMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][4] / PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.worldMatrix);
                Engine.modelMatrix.translate(0.0F, -0.54F, 0.0F);
                Renderer.drawModel(menuScene, Engine.modelMatrix);
                Engine.modelMatrix.translate(0.0F, 0.54F, 0.0F);
                Renderer.drawModel(PlayerCar.carModel, Engine.modelMatrix);
                Engine.modelMatrix.translate(0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][0], PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.modelMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.modelMatrix);
                Engine.modelMatrix.translate(0.0F, 0.0F, PlayerCar.carOffsets[PlayerCar.carIndex][2] - PlayerCar.carOffsets[PlayerCar.carIndex][1]);
                Engine.modelMatrix.scale(PlayerCar.carOffsets[PlayerCar.carIndex][4] / PlayerCar.carOffsets[PlayerCar.carIndex][3], 1.0F, 1.0F);
                Renderer.drawModel(PlayerCar.hud, Engine.modelMatrix);
                Renderer.endFrame();

                // Shop Menu Name + Images
                rotationOffset = rotationAngle;
                for (int i = 0; i < 4; i++) {
                    int vx = (int) (Math.sin(Math.toRadians(rotationOffset)) * 120.0);
                    int vy = (int) (Math.cos(Math.toRadians(rotationOffset)) * 40.0);
                    rotationOffset += 90.0F;
                    if (vy > 0) {
                        int ltO = 0;
                        TextRenderer.setLabel(Engine.texts[shopLabelIds[i]]);
                        if (i == 1 || i == 2) {
                            TextRenderer.append(" (");
                            TextRenderer.appendInt(itemOwned[i - 1]);
                            TextRenderer.appendChar('/');
                            TextRenderer.appendInt(itemTotals[i - 1]);
                            TextRenderer.appendChar(')');
                            if (itemExtras[i - 1] > 0) {
                                ltO = 1;
                            }
                        }
                        graphics.drawRegion(groundImage, i * 67, 0, 67, 67, 0, vx + 88, screenHeight / 2 + vy, 3);
                        TextRenderer.draw(graphics, vx + 88 - TextRenderer.measureWidth(1) / 2,
                                34 + screenHeight / 2 + vy - TextRenderer.metrics[1] / 2, 1, ltO, 0);
                    }
                }

                // Player Photo
                if (photoImage != null) {
                    graphics.drawImage(photoImage, 5, 5, 0);
                }

                // Player Money
                int nameY = 6;
                TextRenderer.setNumber(moneyBalance * 1000);
                TextRenderer.append(" $");
                TextRenderer.draw(graphics, 171, 6, 1, 1, 2);

                // Player Name
                if (playerName[playerName.length - 1] != 32) {
                    nameY = 6 + (TextRenderer.metrics[1] + 2);
                }
                TextRenderer.setLabel(playerName);
                TextRenderer.draw(graphics, 55, nameY, 1, 1, 0);

                // Player Car (level)
                int carY = nameY + (TextRenderer.metrics[1] + 2);
                TextRenderer.setText(PlayerCar.carNames[carData[0]]);
                TextRenderer.append(" (");
                TextRenderer.append(PlayerCar.classNames[PlayerCar.levelPerCar[carData[0]]]);
                TextRenderer.appendChar(')');
                TextRenderer.draw(graphics, 55, carY, 1, 0, 0);

                // Player Collection %
                int percentY = carY + (TextRenderer.metrics[1] + 2);
                int percent = (itemOwned[0] + itemOwned[1]) * 100 / (itemTotals[0] + itemTotals[1]);
                TextRenderer.setLabel(Engine.texts[42]);
                TextRenderer.appendChar(' ');
                TextRenderer.appendInt(percent);
                TextRenderer.appendChar('%');
                TextRenderer.draw(graphics, 55, percentY, 1, 0, 0);

                Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                break;
            }
            case 6: {
                boolean y = PhotoCapture.score == 2139062141
                        && PlayerCar.racesWon <= 0 && Bonus.bonusCount <= 0
                        && Renderer.pendingRequests <= 0 && Hud.rewardCount <= 0;
                if (y && Engine.readSetting("") != null) {
                    y = false;
                }
                Engine.setOffset(0);
                TextRenderer.setLabel(Engine.texts[24]);
                TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                int rowY = 25;
                for (int i = 0; i < menuLabelIds.length - (y ? 0 : 1); i++) {
                    if (i == menuIndex) {
                        graphics.setColor(0x444444);
                        graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                        TextRenderer.setLabel(Engine.texts[menuLabelIds[i]]);
                        TextRenderer.draw(graphics, 5, rowY, 1, 0, 0);
                    } else {
                        TextRenderer.setLabel(Engine.texts[menuLabelIds[i]]);
                        TextRenderer.draw(graphics, 5, rowY, 0, 0, 0);
                    }
                    rowY += TextRenderer.metrics[0] + 5;
                }
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);

                if (Engine.showStats) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, screenHeight);

                    TextRenderer.setText("");
                    TextRenderer.appendInt(Utils.scoreA);
                    TextRenderer.draw(graphics, 5, 5, 0, 0, 0);
                    int statY = 5 + TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(PlayerCar.timeLimit);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                    statY += TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(PlayerCar.racesWon);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                    statY += TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(Bonus.bonusCount);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                    statY += TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(Renderer.pendingRequests);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                    statY += TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(Hud.rewardCount);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                    statY += TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(PhotoCapture.score / 1000);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                    statY += TextRenderer.metrics[0];

                    TextRenderer.setText("");
                    TextRenderer.appendInt(profileData[16]);
                    TextRenderer.draw(graphics, 5, statY, 0, 0, 0);
                }
                break;
            }
            case 7: {
                Engine.setOffset(0);
                TextRenderer.setLabel(Engine.texts[39 + selectedTab]);
                TextRenderer.draw(graphics, 5, (20 - TextRenderer.metrics[1]) / 2, 1, 1, 0);
                TextRenderer.setLabel(Engine.texts[92]);
                TextRenderer.appendChar(' ');
                TextRenderer.appendInt(PlayerCar.levelPerCar[carData[0]] + 1);
                TextRenderer.append(" / ");
                TextRenderer.appendInt(3);
                TextRenderer.draw(graphics, 171, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 2);
                canBuy = false;
                // Keep the selected row inside the visible list area
                while (listScrollOffset + selectedCarIndex[selectedTab] * (TextRenderer.metrics[0] + 5) > screenHeight - 30) {
                    listScrollOffset -= TextRenderer.metrics[0] + 5;
                }
                while (listScrollOffset + selectedCarIndex[selectedTab] * (TextRenderer.metrics[0] + 5) < 20) {
                    listScrollOffset += TextRenderer.metrics[0] + 5;
                }
                int rowY = listScrollOffset;
                int scrollAreaHeight = screenHeight - 50;
                int scrollTotalHeight = carCatalog[selectedTab].length / 5 * (TextRenderer.metrics[0] + 5);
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
                            graphics.fillRect(0, rowY, 172, 2 + TextRenderer.metrics[0] + 2);
                            short price = Utils.combineShort((int) carCatalog[selectedTab][i * 5 + 2][1], (int) carCatalog[selectedTab][i * 5 + 2][2]);
                            byte reqMaxSpeed = carCatalog[selectedTab][i * 5 + 2][3];
                            byte reqTracksPassed = carCatalog[selectedTab][i * 5 + 2][4];
                            int ownedMask = Utils.bitMask((selectedTab == 0 ? i : carCatalog[0].length / 5 + i) % 8);
                            if (alreadyOwned = (ownedBits[(selectedTab == 0 ? i : carCatalog[0].length / 5 + i) / 8] & ownedMask) != 0) {
                                Utils.drawIcon(graphics, 8, 10, rowY + (TextRenderer.metrics[0] + 5) / 2, 3);
                            } else if (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] <= 1
                                    && price <= moneyBalance
                                    && reqMaxSpeed <= maxSpeedLevel
                                    && reqTracksPassed <= PlayerCar.levelPerCar[carData[0]]) {
                                Utils.drawIcon(graphics, 6, 10, rowY + (TextRenderer.metrics[0] + 5) / 2, 3);
                            } else {
                                Utils.drawIcon(graphics, 7, 10, rowY + (TextRenderer.metrics[0] + 5) / 2, 3);
                            }
                            if (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] <= 1
                                    && price <= moneyBalance
                                    && reqMaxSpeed <= maxSpeedLevel
                                    && reqTracksPassed <= PlayerCar.levelPerCar[carData[0]]) {
                                canBuy = true;
                            } else {
                                canBuy = false;
                            }
                            if (alreadyOwned) {
                                canBuy = true;
                            }
                            TextRenderer.appendBytes(carCatalog[selectedTab][i * 5]);
                            int pw1 = TextRenderer.measureWidth(0);
                            boolean hasRequirement = false;
                            if (!canBuy) {
                                if (reqTracksPassed > PlayerCar.levelPerCar[carData[0]]) {
                                    TextRenderer.setLabel(Engine.texts[21]);
                                    TextRenderer.appendChar(' ');
                                    TextRenderer.append(PlayerCar.classNames[reqTracksPassed]);
                                    if (pw1 + 20 > 166 - TextRenderer.measureWidth(1)) {
                                        TextRenderer.setChar('(');
                                        TextRenderer.append(PlayerCar.classNames[reqTracksPassed]);
                                        TextRenderer.appendChar(')');
                                    }
                                    TextRenderer.draw(graphics, 171, rowY + 2, 1, 0, 2);
                                    hasRequirement = true;
                                } else if (price > 0 && price > moneyBalance) {
                                    TextRenderer.setNumber(price * 1000);
                                    TextRenderer.appendChar('$');
                                    TextRenderer.draw(graphics, 171, rowY + 2, 1, 0, 2);
                                    hasRequirement = true;
                                }
                            }
                            if (hasRequirement) {
                                int rightLimit = 171 - TextRenderer.measureWidth(1);
                                TextRenderer.appendBytes(carCatalog[selectedTab][i * 5]);
                                boolean truncated = false;
                                while (pw1 + 20 > rightLimit) {
                                    TextRenderer.removeChars(-1);
                                    pw1 = TextRenderer.measureWidth(0);
                                    truncated = true;
                                }
                                if (truncated) {
                                    TextRenderer.removeChars(-2);
                                    TextRenderer.append("..");
                                    TextRenderer.advance(3);
                                } else {
                                    TextRenderer.limit(1000);
                                }
                                TextRenderer.draw(graphics, 20, rowY + 2, 0, canBuy ? 0 : 1, 0);
                            } else {
                                boolean truncated = false;
                                while (pw1 + 20 > 173) {
                                    TextRenderer.removeChars(-1);
                                    pw1 = TextRenderer.measureWidth(0);
                                    truncated = true;
                                }
                                if (truncated) {
                                    TextRenderer.removeChars(-2);
                                    TextRenderer.append("..");
                                    TextRenderer.advance(3);
                                } else {
                                    TextRenderer.limit(1000);
                                }
                                TextRenderer.draw(graphics, 20, rowY + 2, 0, canBuy ? 0 : 1, 0);
                            }
                        } else {
                            short price = Utils.combineShort((int) carCatalog[selectedTab][i * 5 + 2][1], (int) carCatalog[selectedTab][i * 5 + 2][2]);
                            byte reqMaxSpeed = carCatalog[selectedTab][i * 5 + 2][3];
                            byte reqTracksPassed = carCatalog[selectedTab][i * 5 + 2][4];
                            int ownedMask = Utils.bitMask((selectedTab == 0 ? i : carCatalog[0].length / 5 + i) % 8);
                            boolean owned;
                            if (owned = (ownedBits[(selectedTab == 0 ? i : carCatalog[0].length / 5 + i) / 8] & ownedMask) != 0) {
                                Utils.drawIcon(graphics, 8, 10, rowY + (TextRenderer.metrics[0] + 5) / 2, 3);
                            } else if (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] <= 1 && price <= moneyBalance
                                    && reqMaxSpeed <= maxSpeedLevel && reqTracksPassed <= PlayerCar.levelPerCar[carData[0]]) {
                                Utils.drawIcon(graphics, 6, 10, rowY + (TextRenderer.metrics[0] + 5) / 2, 3);
                            } else {
                                Utils.drawIcon(graphics, 7, 10, rowY + (TextRenderer.metrics[0] + 5) / 2, 3);
                            }
                            TextRenderer.setLabel(carCatalog[selectedTab][i * 5]);
                            boolean truncated = false;
                            int pw1 = TextRenderer.measureWidth(0);
                            while (pw1 + 20 > 173) {
                                TextRenderer.removeChars(-1);
                                pw1 = TextRenderer.measureWidth(0);
                                truncated = true;
                            }
                            if (truncated) {
                                TextRenderer.removeChars(-2);
                                TextRenderer.append("..");
                            }
                            TextRenderer.draw(graphics, 20, rowY + 2, 0,
                                    !owned && (carCatalog[selectedTab][i * 5 + 2][40] - carData[12] > 1 || price > moneyBalance
                                    || reqMaxSpeed > maxSpeedLevel || reqTracksPassed > PlayerCar.levelPerCar[carData[0]]) ? 1 : 0, 0);
                        }
                    }
                    rowY += TextRenderer.metrics[0] + 5;
                }
                if (canBuy) {
                    Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);
                }
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                break;
            }
            case 8: {
                Engine.setOffset(0);
                TextRenderer.appendBytes(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5]);
                if (TextRenderer.measureWidth(1) > 176) {
                    TextRenderer.draw(graphics, 0, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 0);
                    TextRenderer.advance(3);
                } else {
                    TextRenderer.limit(1000);
                    TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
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
                TextRenderer.drawPanel(graphics, 2, (int) (screenHeight + (77 - screenHeight) * xAnim), false, true, 0);
                int statsStartY = (int) (-25.0F + 50.0F * xAnim);
                TextRenderer.setLabel(Engine.texts[59]);
                TextRenderer.append(": ");
                TextRenderer.appendInt(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][26]);
                TextRenderer.draw(graphics, 55, statsStartY, 1, 0, 0);
                statsStartY += TextRenderer.metrics[1] + 2;
                if (penaltyAmount > 0) {
                    TextRenderer.setLabel(Engine.texts[44]);
                    TextRenderer.append(": ");
                    TextRenderer.appendInt(penaltyAmount * 1000);
                    TextRenderer.appendChar('$');
                    TextRenderer.draw(graphics, 55, statsStartY, 1, 0, 0);
                    statsStartY += TextRenderer.metrics[1] + 2;
                }
                if (bonusAmount > 0) {
                    TextRenderer.setLabel(Engine.texts[46]);
                    TextRenderer.append(": ");
                    TextRenderer.appendInt(bonusAmount * 1000);
                    TextRenderer.appendChar('$');
                    TextRenderer.draw(graphics, 55, statsStartY, 1, 1, 0);
                    statsStartY += TextRenderer.metrics[1] + 2;
                }
                if (itemPurchased) {
                    TextRenderer.setLabel(Engine.texts[47]);
                    TextRenderer.draw(graphics, 55, statsStartY, 1, 1, 0);
                }
                if (transitionProgress == 1.0F) {
                    TextRenderer.setLabel(Engine.texts[114]);
                    TextRenderer.draw(graphics, 5, screenHeight - 5 - TextRenderer.metrics[0], 1, 1, 0);
                    TextRenderer.setLabel(Engine.texts[115]);
                    TextRenderer.draw(graphics, 171, screenHeight - 5 - TextRenderer.metrics[0], 1, 0, 2);
                }
                break;
            }
            case 9: {
                Engine.setOffset(0);
                boolean premium = false;
                if (!PlayerCar.inRace && !isLocked) {
                    if (isPrimaryMode && (bonusAmount - penaltyAmount > 0 || carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32] > 0)) {
                        TextRenderer.setLabel(Engine.texts[46]);
                        TextRenderer.appendChar(' ');
                        if (bonusAmount - penaltyAmount > 0) {
                            TextRenderer.appendInt((bonusAmount - penaltyAmount) * 1000);
                            TextRenderer.append("$ ");
                        }
                        if (carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][32] > 0) {
                            TextRenderer.appendText(Engine.texts[69]);
                        }
                        TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 1, 1);
                        premium = true;
                    } else if (!isPrimaryMode && penaltyAmount > 0) {
                        TextRenderer.setLabel(Engine.texts[80]);
                        TextRenderer.append(": ");
                        TextRenderer.appendInt(penaltyAmount * 1000);
                        TextRenderer.appendChar('$');
                        TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 1, 1);
                        premium = true;
                    }
                }
                if (!premium && !isLocked) {
                    if (isPrimaryMode) {
                        TextRenderer.setLabel(Engine.texts[48]);
                        TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 1, 1);
                    } else {
                        TextRenderer.setLabel(Engine.texts[49]);
                        TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                    }
                }

                int rowY = 25;
                if (!PlayerCar.inRace && resultImage != null && TextRenderer.isLargeFont()) {
                    graphics.drawImage(resultImage, 5, 25, 20);
                } else {
                    graphics.drawImage(photoImage, 5, 25, 20);
                }

                int col = 125;
                if (Engine.texts[124].length == 5) {
                    col = 120;
                }

                boolean passed = !(playerStats[0] > opponentStats[0] && opponentStats[0] != 255);
                TextRenderer.setLabel(Engine.texts[50]);
                TextRenderer.draw(graphics, 70, 25, 0, passed ? 0 : 1, 0);
                Utils.drawIcon(graphics, passed ? 9 : 10, 57, 32, 3);
                if (70 + TextRenderer.measureWidth(0) > col) {
                    rowY = 25 + TextRenderer.metrics[0];
                }
                TextRenderer.setNumber(playerStats[0]);
                TextRenderer.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += TextRenderer.metrics[0];
                    TextRenderer.setNumber(opponentStats[0]);
                    TextRenderer.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += TextRenderer.metrics[0];
                passed = !(playerStats[1] < opponentStats[1] && opponentStats[1] != 255);
                TextRenderer.setLabel(Engine.texts[51]);
                TextRenderer.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                Utils.drawIcon(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + TextRenderer.measureWidth(0) > col) {
                    rowY += TextRenderer.metrics[0];
                }
                TextRenderer.setNumber(playerStats[1]);
                TextRenderer.appendChar(' ');
                TextRenderer.appendText(Engine.texts[124]);
                TextRenderer.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += TextRenderer.metrics[0];
                    TextRenderer.setNumber(opponentStats[1]);
                    TextRenderer.appendChar(' ');
                    TextRenderer.appendText(Engine.texts[124]);
                    TextRenderer.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += TextRenderer.metrics[0];
                passed = !(playerStats[2] > opponentStats[2] && opponentStats[2] != 255);
                TextRenderer.setLabel(Engine.texts[52]);
                TextRenderer.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                Utils.drawIcon(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + TextRenderer.measureWidth(0) > col) {
                    rowY += TextRenderer.metrics[0];
                }
                TextRenderer.clearNumber();
                Utils.prepareMoney(playerStats[2] * 1000);
                TextRenderer.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += TextRenderer.metrics[0];
                    TextRenderer.clearNumber();
                    Utils.prepareMoney(opponentStats[2] * 1000);
                    TextRenderer.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += TextRenderer.metrics[0];
                passed = !(playerStats[3] > opponentStats[3] && opponentStats[3] != 255
                        || playerStats[4] < opponentStats[4] && opponentStats[4] != 255);
                TextRenderer.setLabel(Engine.texts[53]);
                TextRenderer.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                Utils.drawIcon(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + TextRenderer.measureWidth(0) > col) {
                    rowY += TextRenderer.metrics[0];
                }
                TextRenderer.setNumber(playerStats[3]);
                TextRenderer.appendChar('/');
                TextRenderer.appendInt(playerStats[4]);
                TextRenderer.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += TextRenderer.metrics[0];
                    TextRenderer.setNumber(opponentStats[3] == 255 ? 0 : opponentStats[3]);
                    TextRenderer.appendChar('/');
                    TextRenderer.appendInt(opponentStats[4] == 255 ? 0 : opponentStats[4]);
                    TextRenderer.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += TextRenderer.metrics[0];
                passed = !(playerStats[5] < opponentStats[5] && opponentStats[5] != 255);
                TextRenderer.setLabel(Engine.texts[85]);
                TextRenderer.draw(graphics, 70, rowY, 0, passed ? 0 : 1, 0);
                Utils.drawIcon(graphics, passed ? 9 : 10, 57, rowY + 7, 3);
                if (70 + TextRenderer.measureWidth(0) > col) {
                    rowY += TextRenderer.metrics[0];
                }
                TextRenderer.setNumber(playerStats[5]);
                TextRenderer.draw(graphics, col, rowY, 0, passed ? 0 : 1, 0);
                if (!passed) {
                    rowY += TextRenderer.metrics[0];
                    TextRenderer.setNumber(opponentStats[5]);
                    TextRenderer.draw(graphics, col, rowY, 0, 0, 0);
                }

                rowY += TextRenderer.metrics[0] + 5;
                if (!PlayerCar.inRace && TextRenderer.isLargeFont()) {
                    TextRenderer.setViewHeight(screenHeight - rowY - 25);
                    TextRenderer.drawPanel(graphics, 0, rowY, false, true, 0);
                }
                Utils.drawIcon(graphics, 1, 88, screenHeight - 11, 3);
                break;
            }
            case 10:
                Engine.setOffset(0);
                TextRenderer.setLabel(Engine.texts[menuLabelIds[menuIndex]]);
                TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                TextRenderer.drawPanel(graphics, 0, 20, false, showingHelp, 0);
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                break;
            case 11: {
                Engine.setOffset(0);
                TextRenderer.setLabel(Engine.texts[102]);
                TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                graphics.setColor(0x444444);
                TextRenderer.setLabel(Engine.texts[45]);
                TextRenderer.draw(graphics, 5, 25, 1, 1, 0);
                int rowY = 25 + (TextRenderer.metrics[1] + 5);
                if (menuIndex == 0) {
                    graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                }
                TextRenderer.setLabel(Engine.texts[109]);
                TextRenderer.draw(graphics, 5, rowY, menuIndex == 0 ? 1 : 0, 0, 0);
                rowY += TextRenderer.metrics[0] + 5;
                if (menuIndex == 1) {
                    graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                }
                TextRenderer.setLabel(Engine.texts[110]);
                TextRenderer.draw(graphics, 5, rowY, menuIndex == 1 ? 1 : 0, 0, 0);
                rowY += TextRenderer.metrics[0] + 5;
                TextRenderer.setLabel(Engine.texts[111]);
                TextRenderer.draw(graphics, 5, rowY, 1, 1, 0);
                rowY += TextRenderer.metrics[1] + 5;
                if (menuIndex == 2) {
                    graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                }
                TextRenderer.setLabel(Engine.texts[112]);
                TextRenderer.draw(graphics, 5, rowY, menuIndex == 2 ? 1 : 0, 0, 0);
                rowY += TextRenderer.metrics[0] + 5;
                if (menuIndex > 2 && menuIndex < 8) {
                    graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                }
                TextRenderer.setLabel(Engine.texts[109]);
                TextRenderer.append(": ");
                for (int number = 1; number < 6; number++) {
                    if (menuIndex == number + 2) {
                        TextRenderer.appendChar('\u0003');
                    }
                    TextRenderer.appendInt(number);
                    if (menuIndex == number + 2) {
                        TextRenderer.appendChar('\u0005');
                    }
                    if (number < 5) {
                        TextRenderer.append(", ");
                    }
                }
                TextRenderer.draw(graphics, 5, rowY, 0, 0, 0);
                rowY += TextRenderer.metrics[0] + 5;
                if (menuIndex > 7 && menuIndex < 13) {
                    graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                }
                TextRenderer.setLabel(Engine.texts[110]);
                TextRenderer.append(": ");
                for (int number = 1; number < 6; number++) {
                    if (menuIndex == number + 7) {
                        TextRenderer.appendChar('\u0003');
                    }
                    TextRenderer.appendInt(number);
                    if (menuIndex == number + 7) {
                        TextRenderer.appendChar('\u0005');
                    }
                    if (number < 5) {
                        TextRenderer.append(", ");
                    }
                }
                TextRenderer.draw(graphics, 5, rowY, 0, 0, 0);
                rowY += TextRenderer.metrics[0] + 5;
                if (extrasEnabled) {
                    if (menuIndex == 13) {
                        graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                    }
                    TextRenderer.setLabel(Engine.texts[136]);
                    TextRenderer.draw(graphics, 5, rowY, menuIndex == 13 ? 1 : 0, 0, 0);
                }
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                TextRenderer.setLabel(Engine.texts[113]);
                TextRenderer.draw(graphics, 5, screenHeight - 5 - TextRenderer.metrics[0], 1, 0, 0);
                break;
            }
            case 12:
                if (screenMode == 0 || screenMode == 3) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, screenHeight);
                    if (TextRenderer.isLargeFont()) {
                        if (screenMode == 3) {
                            int oy = (screenHeight - menuImages[0].getHeight() - TextRenderer.getLineHeight()) / 2;
                            graphics.drawImage(menuImages[0], 88, oy, 17);
                            TextRenderer.drawPanel(graphics, 0, oy + menuImages[0].getHeight(), false, true, 0);
                        } else {
                            graphics.drawImage(menuImages[0], 88, 0, 17);
                            TextRenderer.drawPanel(graphics, 0, menuImages[0].getHeight(), false, true, 0);
                        }
                    } else {
                        graphics.drawImage(menuImages[0], 88, screenHeight / 2, 3);
                    }
                } else if (screenMode == 1) {
                    Engine.setOffset(-20);
                    int iy = -TextRenderer.scrollOffset();
                    byte[][] rows = TextRenderer.getRows();
                    for (int i = 0; i < rows.length; i++) {
                        int py;
                        if ((py = iy + rows[i][0] * TextRenderer.metrics[0] + 5) > -photoImage.getHeight() && py < screenHeight) {
                            if (rows[i][1] == 0) {
                                graphics.drawImage(photoImage, 0, py, 0);
                            } else {
                                graphics.drawImage(menuImages[rows[i][1] - 1], 0, py, 0);
                            }
                        }
                    }
                    TextRenderer.drawPanel(graphics, menuImages[0].getWidth(), 0, false, true, 0);
                    Utils.drawIcon(graphics, 1, 165, screenHeight - 11, 3);
                } else {
                    Engine.setOffset(-20);
                    TextRenderer.drawPanel(graphics, 0, 0, false, true, 0);
                }
                break;
            case 13:
                Engine.setOffset(0);
                if (menuIndex == 0) {
                    TextRenderer.setLabel(Engine.texts[109]);
                } else if (menuIndex == 1) {
                    TextRenderer.setLabel(Engine.texts[110]);
                } else {
                    TextRenderer.setLabel(Engine.texts[102]);
                }
                TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                TextRenderer.drawPanel(graphics, 0, 20, false, false, 0);
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                TextRenderer.setLabel(Engine.texts[113]);
                TextRenderer.draw(graphics, 5, screenHeight - 5 - TextRenderer.metrics[0], 1, 0, 0);
                break;
            case 14: {
                Engine.setOffset(0);
                TextRenderer.setLabel(Engine.texts[126]);
                TextRenderer.draw(graphics, 88, (20 - TextRenderer.metrics[1]) / 2, 1, 0, 1);
                int rowY = 25;
                for (int i = 0; i < settingsLabelIds.length - (profileData[7] == 0 && smsEnabledB ? 0 : 1); i++) {
                    if ((videoCaptureSupported || i != 1) && (primaryFeatureEnabled || i != 0)) {
                        if (i == menuIndex) {
                            graphics.setColor(0x444444);
                            graphics.fillRect(0, rowY - 5, 176, TextRenderer.metrics[0] + 10);
                            TextRenderer.appendTextId(settingsLabelIds[i]);
                            TextRenderer.draw(graphics, 5, rowY, 1, 0, 0);
                        } else {
                            TextRenderer.appendTextId(settingsLabelIds[i]);
                            TextRenderer.draw(graphics, 5, rowY, 0, 0, 0);
                        }
                        rowY += TextRenderer.metrics[0] + 5;
                    }
                }
                Utils.drawIcon(graphics, 0, 165, screenHeight - 11, 3);
                Utils.drawIcon(graphics, 1, 11, screenHeight - 11, 3);
                break;
            }
            default:
                break;
        }
        if (Renderer.isKeyHeld(3)) {
            Engine.changeScreen((byte) 98);
        }
    }

    static void handleInput() {
        // Process dialog results
        if (Engine.resultCode == 1) {
            playerName = Engine.pendingName;
            recordingCompleted = true;
            Utils.flush();
            byte[] seedData = Utils.encodeInt(savedSeed);
            Utils.saveBytes(new byte[]{77, seedData[0], seedData[1], seedData[2], seedData[3], (byte) (hasRecording ? 1 : 0), 1}, 5);
            Utils.saveBytes(playerName, 6);
            Utils.commit();
            Engine.clearKeys();
            if (photoSaved) {
                Engine.openScreen((byte) 10, true);
                return;
            }
            if (!videoCaptureSupported) {
                if (photoImage == null) {
                    photoImage = Utils.loadImage("");
                }
                Engine.openScreen((byte) 10, true);
                return;
            }
            Engine.showDialog(1, Engine.texts[31], Engine.texts[27], Engine.texts[28]);
        } else {
            if (Engine.dialogType == 0) {
                if (Engine.dialogResult == 1) {
                    Engine.changeScreen((byte) 10);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 1) {
                if (Engine.dialogResult == 1) {
                    currentScreen = 5;
                    returnScreen = 4;
                    pageIndex = 0;
                    targetAngle = 0.0F;
                    photoCapture.open();
                } else {
                    photoSaved = true;
                    photoImage = null;
                    photoImage = Utils.loadImage("");
                    Engine.openScreen((byte) 10, true);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 2) {
                if (Engine.dialogResult == 1) {
                    long timestamp = UnDemo.currentTimeMillis();
                    String appId = new String(Engine.texts[96]);
                    String appSecret = new String(Engine.texts[97]);
                    String appToken = new String(Engine.texts[98]);
                    String appVersion = Utils.readAppProperty("MIDlet-Version");
                    long checksum = Utils.computeChecksum(gameName = new StringBuffer().append(gameName).append(appId)
                            .append(appSecret).append(appToken).append(timestamp).append(appVersion).toString());
                    gameName = new StringBuffer().append("").append(appId).append("&lng=").append(appSecret).append("")
                            .append(appToken).append("&port=").append(checksum).append("").append(timestamp)
                            .append("").append(appVersion).toString();
                    Utils.prepareRequest();
                    gameName = Utils.encodeRequest(gameName);
                    Utils.openUrl(new StringBuffer().append(updateBaseUrl).append(gameName).toString(), true);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 3) {
                if (Engine.dialogResult == 2) {
                    Engine.closeDialog();
                    Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
                    pendingMessageParts = null;
                    return;
                }
                if (Engine.dialogResult == 1) {
                    Engine.closeDialog();
                    Engine.openScreen((byte) 16, true);
                }
                return;
            }
            if (Engine.dialogType == 4) {
                Engine.openScreen((byte) 14, true);
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 5) {
                if (Engine.dialogResult == 1) {
                    Engine.openScreen((byte) 17, true);
                } else {
                    pendingMessageParts = null;
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 6) {
                if (Engine.dialogResult == 1) {
                    Engine.openScreen((byte) 18, true);
                } else {
                    pendingMessageParts = null;
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 7) {
                if (Engine.dialogResult == 1) {
                    Utils.openUrl(optionalUrl, false);
                }
                Engine.closeDialog();
                return;
            }
            if (Engine.dialogType == 15) {
                if (Engine.dialogResult == 1) {
                    Utils.openUrl(Engine.secondaryUrl, false);
                }
                Engine.closeDialog();
                return;
            }
        }

        // Check for pending bonus
        if (checkBonus()) {
            Engine.changeScreen((byte) 11);
        }

        switch (currentScreen) {
            case -1:
                if (Engine.firePressed && Engine.transitionState == 0) {
                    Engine.consumeInput();
                    imageMode++;
                    Engine.splashActive = true;
                    Engine.transitionState = 3;
                    if (imageMode > 2) {
                        menuImages[0] = null;
                        menuImages[1] = null;
                        menuImages[2] = null;
                        menuImages = null;
                        Engine.splashActive = false;
                        Engine.transitionState = 3;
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
                    if (!Scene.flags[1]) {
                        Bonus.bonusCount = Engine.computeValue(new String(Scene.titleBytes), Utils.scoreA + PlayerCar.timeLimit >> 1);
                        Scene.flags[1] = true;
                    }
                    skyImage = null;
                    groundImage = null;
                    currentScreen = 1;
                    Engine.openScreen((byte) 5, true);
                }
                if (Engine.firePressed && initState != 0 && transitionProgress > 0.7F) {
                    Utils.loadResults[2] = PlayerCar.sendRequest(Engine.midlet, requestParams, "501", Renderer.baseUrl);
                    Engine.consumeInput();
                    transitionProgress = -0.001F;
                    Utils.loadResults[1] = Race.sendRequest(Engine.midlet, requestParams, "", Renderer.baseUrl);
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
                rotationAngle = Utils.normalizeAngle(rotationAngle + (targetAngle - rotationAngle) * 2.0F * Engine.deltaTime);
                Utils.tick();

                Engine.modelMatrix.setIdentity();
                Engine.modelMatrix.rotate(spinAngle, 0.0F, 1.0F, 0.0F);
                if ((spinAngle += Engine.deltaTime * 20.0F) > 360.0F) {
                    spinAngle -= 360.0F;
                }

                if (Engine.keyState[11]) {
                    Engine.showDialog(0, Engine.texts[30], Engine.texts[27], Engine.texts[28]);
                    return;
                }
                if (Engine.keyState[Engine.keyLeft]) {
                    if (--pageIndex < 0) {
                        pageIndex = (byte) (slotCount - 1);
                    }
                    Engine.consumeInput();
                    targetAngle = 360 - 360 * pageIndex / slotCount;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                } else if (Engine.keyState[Engine.keyRight]) {
                    if (++pageIndex >= slotCount) {
                        pageIndex = 0;
                    }
                    Engine.consumeInput();
                    targetAngle = 360 - 360 * pageIndex / slotCount;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                }
                if (Engine.transitionState == 0 && (Engine.keyState[9] || Engine.keyState[10])) {
                    if (PhotoCapture.score != 2139062141 || PlayerCar.racesWon > 0 || Bonus.bonusCount > 0
                            || Renderer.pendingRequests > 0 || Hud.rewardCount > 0) {
                        smsEnabledC = false;
                        smsEnabledA = false;
                        smsEnabledB = false;
                    }
                    if (pageIndex == 0) {
                        (menuImages = new Image[2])[0] = Utils.loadImage("/fast.cc");
                        menuImages[1] = Utils.loadImage("/fast2.cc");
                        Engine.transitionState = 3;
                        currentScreen = 2;
                        directionFlag = (byte) (Utils.nextFloat() > 0.5F ? -1 : 1);
                        sliderValueA = (byte) (int) (2.0F + Utils.nextFloat() * 4.0F);
                        sliderValueB = (byte) (int) (1.0F + Utils.nextFloat() * 2.0F);
                    } else if (pageIndex == 1) {
                        pageIndex = 0;
                        targetAngle = 0.0F;
                        if (playerName == null) {
                            Engine.showInput(1, 10, Engine.texts[101], "          ");
                        } else {
                            if (photoSaved) {
                                Engine.openScreen((byte) 10, true);
                                return;
                            }
                            if (!videoCaptureSupported) {
                                if (photoImage == null) {
                                    photoImage = Utils.loadImage("");
                                }
                                Engine.openScreen((byte) 10, true);
                                return;
                            }
                            Engine.showDialog(1, Engine.texts[31], Engine.texts[27], Engine.texts[28]);
                        }
                    } else if (pageIndex == 2) {
                        Engine.transitionState = 3;
                        currentScreen = 3;
                        menuIndex = 0;
                    } else if (optionalUrl != null && pageIndex == 3) {
                        Engine.showDialog(7, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
                    } else if (optionalUrl != null && pageIndex == 4 || optionalUrl == null && pageIndex == 3) {
                        Engine.transitionState = 3;
                        currentScreen = 6;
                        menuIndex = 0;
                    } else if (optionalUrl != null && pageIndex == 5 || optionalUrl == null && pageIndex == 4) {
                        Engine.showDialog(0, Engine.texts[30], Engine.texts[27], Engine.texts[28]);
                    }
                    Engine.consumeInput();
                    return;
                }
                break;
            case 2:
                if (!Engine.keyState[9] && !Engine.keyState[10]) {
                    if (Engine.keyState[11]) {
                        menuImages[0] = null;
                        menuImages[1] = null;
                        menuImages = null;
                        Engine.transitionState = 3;
                        currentScreen = 1;
                        Engine.consumeInput();
                        return;
                    }
                    if (Engine.keyState[Engine.keyUp]) {
                        previousSlot = currentSlot;
                        currentSlot--;
                        menuCursor = 0;
                        if (currentSlot < 0) {
                            currentSlot = 3;
                        }
                        menuCursor = 0;
                        Engine.keyState[Engine.keyUp] = false;
                        slideOffsetX = 1.0F;
                    } else if (Engine.keyState[Engine.keyDown]) {
                        previousSlot = currentSlot;
                        if (++currentSlot > 3) {
                            currentSlot = 0;
                        }
                        menuCursor = 0;
                        Engine.keyState[Engine.keyDown] = false;
                        slideOffsetX = 1.0F;
                    }
                    if (Engine.keyState[Engine.keyLeft]) {
                        previousCursor = menuCursor;
                        if (--menuCursor < 0) {
                            menuCursor = 4;
                        }
                        Engine.keyState[Engine.keyLeft] = false;
                        slideOffsetY = 1.0F;
                    } else if (Engine.keyState[Engine.keyRight]) {
                        previousCursor = menuCursor;
                        if (++menuCursor > 4) {
                            menuCursor = 0;
                        }
                        Engine.keyState[Engine.keyRight] = false;
                        slideOffsetY = 1.0F;
                    }
                    if (Engine.keyState[4]) {
                        if (++sliderValueA > 7) {
                            sliderValueA = 0;
                        }
                        Engine.keyState[4] = false;
                    }
                    if (Engine.keyState[13]) {
                        directionFlag = (byte) (directionFlag == -1 ? 1 : -1);
                        Engine.keyState[13] = false;
                    }
                    if (Engine.keyState[12]) {
                        if (++sliderValueB > 3) {
                            sliderValueB = 1;
                        }
                        Engine.keyState[12] = false;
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
                    int iterations = currentSlot / 2 + 1;
                    int lod = menuCursor + 1;
                    PlayerCar.inRace = true;
                    int weather = 1;
                    if (sliderValueA >= 6) {
                        weather = 3;
                    } else if (sliderValueA >= 3) {
                        weather = 2;
                    } else if (sliderValueA == 0) {
                        weather = 0;
                    }

                    int playerCount;
                    if ((playerCount = 8 - sliderValueA) > 6) {
                        playerCount = 6;
                    }
                    if (iterations == 1 && currentSlot % 2 + 1 == 2) {
                        playerCount = (int) (playerCount * 0.75F);
                    }
                    Race.startRace(profileData[3] + 1, lod, directionFlag, iterations, currentSlot % 2 + 1,
                            Race.tracks[iterations - 1][lod - 1][(int) (Utils.nextFloat() * Race.tracks[iterations - 1][lod - 1].length)],
                            weather, sliderValueA, playerCount, 0, -1.0F, 1.0F, sliderValueB, 100, 0);
                    setPlayerStats(1, -1, -1, 50, -1, -1);
                    Engine.changeScreen((byte) 4);
                } else if (profileData[7] == 0 && smsEnabledC) {
                    String[] parts = pendingMessageParts = new String[]{
                            null,
                            Engine.readSetting(""),
                            Engine.readSetting(""),
                            Engine.readSetting(""),
                            new String(Engine.texts[27]),
                            new String(Engine.texts[28])
                    };
                    byte[] tmp = Utils.textToBytes(parts[1]);
                    Utils.storeBytes(tmp);
                    Engine.showDialog(6, tmp, Utils.textToBytes(parts[4]), Utils.textToBytes(parts[5]));
                }
                Engine.consumeInput();
                return;
            case 3:
                if (menuIndex == 8) {
                    if (Engine.keyState[9] || Engine.keyState[10]) {
                        Engine.showDialog(50, Engine.texts[29], Engine.texts[27], Engine.texts[28]);
                        Engine.consumeInput();
                        return;
                    }
                    if (Engine.dialogResult == 1) {
                        Engine.closeDialog();
                        Engine.consumeInput();
                        Engine.openScreen((byte) 11, true);
                        return;
                    }
                    if (Engine.dialogResult == 2) {
                        Engine.closeDialog();
                    }
                }
                if (Engine.keyState[11]) {
                    Engine.transitionState = 3;
                    currentScreen = 1;
                    Engine.consumeInput();
                    if (profileData[1] == 0) {
                        Engine.soundPlayer.close();
                    }
                    Engine.setFlags(profileData, 1);
                    return;
                }
                if (Engine.keyState[Engine.keyUp]) {
                    // Entry 7 is hidden when no SMS service is configured
                    if (--menuIndex == 7 && !smsEnabledC && !smsEnabledA && !smsEnabledB) {
                        menuIndex--;
                    }
                    if (menuIndex < 0) {
                        menuIndex = (byte) (tabLabelIds.length - 1);
                    }
                    Engine.consumeInput();
                } else if (Engine.keyState[Engine.keyDown]) {
                    if (++menuIndex == 7 && !smsEnabledC && !smsEnabledA && !smsEnabledB) {
                        menuIndex++;
                    }
                    if (menuIndex >= tabLabelIds.length) {
                        menuIndex = 0;
                    }
                    Engine.consumeInput();
                }
                if (Engine.keyState[Engine.keyLeft]) {
                    profileData[menuIndex]--;
                    if (profileData[menuIndex] < 0) {
                        profileData[menuIndex] = 0;
                    } else if (menuIndex == 1) {
                        if (profileData[1] == 0) {
                            Engine.soundPlayer.stop();
                        } else if (Engine.soundPlayer.track == null) {
                            Engine.openScreen((byte) 7, false);
                        } else {
                            Engine.soundPlayer.play(profileData[14]);
                        }
                    } else if (menuIndex == 7) {
                        Engine.showDialog(-2, profileData[7] == 0 ? Engine.texts[133] : Engine.texts[134], null, Engine.texts[73]);
                    }
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[Engine.keyRight]) {
                    profileData[menuIndex]++;
                    if (profileData[menuIndex] >= itemLabelIds[menuIndex].length) {
                        profileData[menuIndex] = (byte) (itemLabelIds[menuIndex].length - 1);
                    } else if (menuIndex == 1) {
                        if (profileData[1] == 0) {
                            Engine.soundPlayer.stop();
                        } else if (Engine.soundPlayer.track == null) {
                            Engine.openScreen((byte) 7, false);
                        } else {
                            Engine.soundPlayer.play(profileData[14]);
                        }
                    } else if (menuIndex == 7) {
                        Engine.showDialog(-2, profileData[7] == 0 ? Engine.texts[133] : Engine.texts[134], null, Engine.texts[73]);
                    }
                    Engine.consumeInput();
                    return;
                }
                break;
            case 4:
                if (Engine.transitionState == 0 && (PhotoCapture.score == 2139062142 || PhotoCapture.score == Integer.MAX_VALUE)) {
                    PhotoCapture.score = 1020000;
                    profileData[20] = (byte) PhotoCapture.score;
                    profileData[19] = (byte) (PhotoCapture.score >>> 8);
                    profileData[18] = (byte) (PhotoCapture.score >>> 16);
                    profileData[17] = (byte) (PhotoCapture.score >>> 24);
                }
                if (rotationAngle > 360.0F && targetAngle > 360.0F) {
                    rotationAngle -= 360.0F;
                    targetAngle -= 360.0F;
                }
                rotationAngle = Utils.normalizeAngle(rotationAngle + (targetAngle - rotationAngle) * 2.0F * Engine.deltaTime);
                Engine.modelMatrix.setIdentity();
                Engine.modelMatrix.rotate(spinAngle, 0.0F, 1.0F, 0.0F);
                if ((spinAngle += Engine.deltaTime * 20.0F) > 360.0F) {
                    spinAngle -= 360.0F;
                }
                if (Engine.keyState[11]) {
                    Engine.transitionState = 3;
                    currentScreen = 1;
                    pageIndex = 1;
                    targetAngle = 360 - 360 * pageIndex / carIconIds.length;
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[Engine.keyLeft]) {
                    if (--pageIndex < 0) {
                        pageIndex = (byte) (shopLabelIds.length - 1);
                    }
                    Engine.consumeInput();
                    targetAngle = 360 - 360 * pageIndex / shopLabelIds.length;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                } else if (Engine.keyState[Engine.keyRight]) {
                    if (++pageIndex >= shopLabelIds.length) {
                        pageIndex = 0;
                    }
                    Engine.consumeInput();
                    targetAngle = 360 - 360 * pageIndex / shopLabelIds.length;
                    if (rotationAngle - targetAngle > 180.0F) {
                        targetAngle += 360.0F;
                    } else if (targetAngle - rotationAngle > 180.0F) {
                        rotationAngle += 360.0F;
                    }
                }
                if (!Engine.keyState[9] && !Engine.keyState[10]) {
                    break;
                }
                switch (pageIndex) {
                    case 0: {
                        Race.mode = 2;
                        // Daytime between 8:00 and 19:59
                        int timeOfDay;
                        Race.timeOfDay = (byte) ((timeOfDay = (int) (Engine.gameTime / 3600000L % 24L)) >= 8 && timeOfDay <= 19 ? 1 : 2);
                        PlayerCar.inRace = false;
                        Race.loadTrack(profileData[3] + 1);
                        Engine.changeScreen((byte) 4);
                        break;
                    }
                    case 1:
                        selectedTab = 0;
                        if (flagData[0] != 0) {
                            Engine.openScreen((byte) 15, true);
                            return;
                        }
                        currentScreen = 7;
                        Engine.transitionState = 3;
                        break;
                    case 2:
                        selectedTab = 1;
                        if (flagData[0] != 0) {
                            Engine.openScreen((byte) 15, true);
                            return;
                        }
                        currentScreen = 7;
                        Engine.transitionState = 3;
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
                        Engine.transitionState = 3;
                        break;
                    default:
                        break;
                }
                Engine.consumeInput();
                return;
            case 5: {
                if (Engine.keyState[11] && !photoCapture.saved) {
                    Engine.consumeInput();
                    photoCapture.release();
                    if (photoImage == null) {
                        photoImage = Utils.loadImage("");
                    }
                    currentScreen = returnScreen;
                    Engine.transitionState = 3;
                    Engine.pendingCount = 0;
                    Engine.openScreen((byte) 10, true);
                    return;
                }
                if (!Engine.keyState[10] && !Engine.keyState[9] || photoCapture.saved) {
                    break;
                }
                Engine.consumeInput();
                Image rgbImage = photoCapture.capture(40, 47);
                photoCapture.release();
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

                    Utils.flush();
                    hasRecording = true;
                    byte[] seedData = Utils.encodeInt(savedSeed);
                    Utils.saveBytes(new byte[]{77, seedData[0], seedData[1], seedData[2], seedData[3], 1, (byte) (recordingCompleted ? 1 : 0)}, 5);
                    Utils.saveBytes(rgbData, 2);
                    Utils.commit();
                    photoSaved = true;
                } else if (photoImage == null) {
                    photoImage = Utils.loadImage("");
                }
                photoCapture.saved = false;
                currentScreen = returnScreen;
                Engine.transitionState = 3;
                Engine.pendingCount = 0;
                Engine.openScreen((byte) 10, true);
                return;
            }
            case 6:
                if (Engine.keyState[11]) {
                    Engine.showStats = false;
                    Engine.transitionState = 3;
                    currentScreen = 1;
                    Engine.consumeInput();
                    return;
                }
                if (!Engine.keyState[10] && !Engine.keyState[9]) {
                    boolean noStats = PhotoCapture.score == 2139062141 && PlayerCar.racesWon <= 0 && Bonus.bonusCount <= 0
                            && Renderer.pendingRequests <= 0 && Hud.rewardCount <= 0;
                    if (noStats && Engine.readSetting("") != null) {
                        noStats = false;
                    }
                    if (Engine.keyState[Engine.keyUp]) {
                        if (--menuIndex < 0) {
                            menuIndex = (byte) (menuLabelIds.length - 1 - (noStats ? 0 : 1));
                        }
                        Engine.consumeInput();
                        return;
                    }
                    if (Engine.keyState[Engine.keyDown]) {
                        if (++menuIndex >= menuLabelIds.length - (noStats ? 0 : 1)) {
                            menuIndex = 0;
                        }
                        Engine.consumeInput();
                        return;
                    }
                    break;
                }
                switch (menuIndex) {
                    case 0:
                        showingHelp = true;
                        TextRenderer.showPanel("help", 175, screenHeight - 45, screenHeight - 1, 131, Utils.loadTextBytes(""), 0);
                        Engine.transitionState = 3;
                        currentScreen = 10;
                        break;
                    case 1:
                        showingHelp = true;
                        TextRenderer.showPanel("help", 175, screenHeight - 45, screenHeight - 1, 131, Utils.loadTextBytes(""), 0);
                        Engine.transitionState = 3;
                        currentScreen = 10;
                        break;
                    case 2:
                        showingHelp = false;
                        TextRenderer.showPanel("help", 175, screenHeight - 45, screenHeight - 1, 131, Utils.loadTextBytes("/keys.cc"), 0);
                        Engine.transitionState = 3;
                        currentScreen = 10;
                        break;
                    case 3: {
                        showingHelp = false;
                        byte[] aboutData = Utils.loadTextBytes("/auth.cc");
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
                        TextRenderer.showPanel("help", 175, screenHeight - 45, screenHeight - 1, 131, aboutData, 0);
                        Engine.transitionState = 3;
                        currentScreen = 10;
                        break;
                    }
                    case 4:
                        Engine.showDialog(2, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
                        break;
                    default:
                        break;
                }
                Engine.consumeInput();
                return;
            case 7: {
                if (selectedCarIndex[selectedTab] == -1) {
                    selectedCarIndex[selectedTab] = selectedIndices[selectedTab];
                    listScrollOffset = 20 - selectedCarIndex[selectedTab] * (TextRenderer.metrics[0] + 5);
                    while (listScrollOffset + carCatalog[selectedTab].length / 5 * (TextRenderer.metrics[0] + 5) < screenHeight - 30) {
                        listScrollOffset += TextRenderer.metrics[0] + 5;
                    }
                }
                if (Engine.keyState[11]) {
                    TextRenderer.resetScroll();
                    Engine.transitionState = 3;
                    currentScreen = 4;
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[Engine.keyUp]) {
                    TextRenderer.resetScroll();
                    selectedCarIndex[selectedTab]--;
                    if (selectedCarIndex[selectedTab] < 0) {
                        selectedCarIndex[selectedTab] = 0;
                    } else if (selectedCarIndex[selectedTab] >= carCatalog[selectedTab].length / 5) {
                        selectedCarIndex[selectedTab] = (byte) (carCatalog[selectedTab].length / 5 - 1);
                    }
                    Engine.keyState[Engine.keyUp] = false;
                } else if (Engine.keyState[Engine.keyDown]) {
                    TextRenderer.resetScroll();
                    selectedCarIndex[selectedTab]++;
                    if (selectedCarIndex[selectedTab] < 0) {
                        selectedCarIndex[selectedTab] = 0;
                    } else if (selectedCarIndex[selectedTab] >= carCatalog[selectedTab].length / 5) {
                        selectedCarIndex[selectedTab] = (byte) (carCatalog[selectedTab].length / 5 - 1);
                    }
                    Engine.keyState[Engine.keyDown] = false;
                }
                if (!Engine.keyState[9] && !Engine.keyState[10] || !canBuy) {
                    break;
                }
                TextRenderer.resetScroll();
                transitionProgress = 0.0F;
                TextRenderer.showPanel("item", 173, screenHeight - 77 - 30, screenHeight - 3, 69,
                        carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 1], 0);
                int bitPosition = Utils.bitMask((selectedTab == 0 ? (int) selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) % 8);
                itemPurchased = (ownedBits[(selectedTab == 0 ? (int) selectedCarIndex[selectedTab] : carCatalog[0].length / 5 + selectedCarIndex[selectedTab]) / 8]
                        & bitPosition) != 0;
                bonusAmount = Utils.combineShort((int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][5],
                        (int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][6]);
                maxSpeedUpgrade = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][7];
                penaltyAmount = itemPurchased ? (short) 0
                        : Utils.combineShort((int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][8],
                        (int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][9]);
                isLocked = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][40] == -1;
                if (itemPurchased && bonusAmount > 0) {
                    int newWinReward;
                    if ((newWinReward = Utils.roundFloat(bonusAmount / 3.0F)) == 0) {
                        newWinReward = 1;
                    }
                    bonusAmount = (short) newWinReward;
                } else if (!itemPurchased && carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18] > 1
                        && moneyBalance + bonusAmount - penaltyAmount < PlayerCar.thresholds[carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18]]) {
                    int requiredMoney = PlayerCar.thresholds[carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][18]] - moneyBalance + penaltyAmount;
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
                resultImage = Utils.loadImage(new StringBuffer().append("")
                        .append(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][0]).append("").toString());
                currentScreen = 8;
                animateIn = true;
                Engine.consumeInput();
                return;
            }
            case 8:
                if (animateIn) {
                    if ((transitionProgress += Engine.deltaTime * 0.4F) > 1.0F) {
                        transitionProgress = 1.0F;
                    }
                } else if ((transitionProgress -= Engine.deltaTime * 0.4F) < 0.0F) {
                    // Start the race once the closing animation completes
                    TextRenderer.reset();
                    resultImage = null;

                    byte track_x = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][12];
                    byte track_y = carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][10];
                    PlayerCar.inRace = false;

                    Race.startRace(profileData[3] + 1, track_y, carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][11], track_x,
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][13],
                            Race.tracks[track_x - 1][track_y - 1][carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][14]],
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

                    setPlayerStats(carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][21],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][22],
                            Utils.combineShort((int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][23],
                                    (int) carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][41]),
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][24],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][25],
                            carCatalog[selectedTab][selectedCarIndex[selectedTab] * 5 + 2][28]);

                    Engine.transitionState = 1;
                    Engine.changeScreen((byte) 9);
                    return;
                }
                if (Engine.keyState[11] && transitionProgress == 1.0F) {
                    Engine.transitionState = 3;
                    TextRenderer.reset();
                    currentScreen = 7;
                    resultImage = null;
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[Engine.keyUp]) {
                    TextRenderer.scroll(-Engine.deltaTime * 40.0F);
                } else if (Engine.keyState[Engine.keyDown]) {
                    TextRenderer.scroll(Engine.deltaTime * 40.0F);
                }
                if (!Engine.keyState[9] && !Engine.keyState[10] || transitionProgress != 1.0F) {
                    break;
                }
                Engine.consumeInput();
                animateIn = false;
                return;
            case 9:
                if (!PlayerCar.inRace) {
                    if (!TextRenderer.isLargeFont()) {
                        if (flagData[0] != 0) {
                            opponentStats = null;
                            playerStats = null;
                            resultImage = null;
                            Engine.openScreen((byte) 15, true);
                            return;
                        }
                    } else if (Engine.keyState[Engine.keyUp]) {
                        TextRenderer.scroll(-Engine.deltaTime * 40.0F);
                    } else if (Engine.keyState[Engine.keyDown]) {
                        TextRenderer.scroll(Engine.deltaTime * 40.0F);
                    }
                }
                if (!Engine.keyState[9] && !Engine.keyState[10] && !Engine.keyState[11]) {
                    break;
                }
                if (PlayerCar.inRace) {
                    Engine.transitionState = 3;
                    currentScreen = 1;
                } else {
                    Engine.transitionState = 3;
                    TextRenderer.reset();
                    if (flagData[0] != 0) {
                        opponentStats = null;
                        playerStats = null;
                        resultImage = null;
                        Engine.openScreen((byte) 15, true);
                        return;
                    }
                    if (pendingPurchase) {
                        Engine.bonusPending = true;
                    }
                    currentScreen = 7;
                }
                opponentStats = null;
                playerStats = null;
                resultImage = null;
                return;
            case 10:
                if (Engine.keyState[11]) {
                    TextRenderer.reset();
                    Engine.transitionState = 3;
                    currentScreen = 6;
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[Engine.keyUp]) {
                    TextRenderer.scroll(-Engine.deltaTime * 40.0F);
                    return;
                }
                if (Engine.keyState[Engine.keyDown]) {
                    TextRenderer.scroll(Engine.deltaTime * 40.0F);
                    return;
                }
                break;
            case 11:
                if (Engine.keyState[11]) {
                    Engine.consumeInput();
                    Engine.transitionState = 3;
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
                if (Engine.keyState[9]) {
                    Engine.consumeInput();
                    if (menuIndex == 13) {
                        Engine.showDialog(15, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
                        return;
                    }
                    currentScreen = 13;
                    Engine.openScreen((byte) 13, true);
                    return;
                }
                if (Engine.keyState[10]) {
                    if (flagData[2] == 1) {
                        Engine.openScreen((byte) 14, true);
                    } else if (smsEnabledA) {
                        String[] parts = pendingMessageParts = new String[]{
                                null,
                                Engine.readSetting(""),
                                Engine.readSetting(""),
                                Engine.readSetting(""),
                                new String(Engine.texts[27]),
                                new String(Engine.texts[28])
                        };
                        byte[] tmp = Utils.textToBytes(parts[1]);
                        Utils.storeBytes(tmp);
                        Engine.showDialog(3, tmp, Utils.textToBytes(parts[4]), Utils.textToBytes(parts[5]));
                    } else {
                        Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
                    }
                    Engine.consumeInput();
                }
                if (Engine.keyState[Engine.keyUp]) {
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
                    Engine.consumeInput();
                } else if (Engine.keyState[Engine.keyDown]) {
                    if (menuIndex == 13) {
                        menuIndex = 0;
                    } else if (menuIndex >= 8) {
                        menuIndex = (byte) (extrasEnabled ? 13 : 0);
                    } else if (menuIndex >= 3 && menuIndex <= 7) {
                        menuIndex = 8;
                    } else {
                        menuIndex++;
                    }
                    Engine.consumeInput();
                }
                if (Engine.keyState[Engine.keyRight]) {
                    if (menuIndex >= 8 && menuIndex < 12) {
                        menuIndex++;
                    } else if (menuIndex >= 3 && menuIndex < 7) {
                        menuIndex++;
                    }
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[Engine.keyLeft]) {
                    if (menuIndex > 8 && menuIndex <= 12) {
                        menuIndex--;
                    } else if (menuIndex > 3 && menuIndex <= 7) {
                        menuIndex--;
                    }
                    Engine.consumeInput();
                    return;
                }
                break;
            case 12:
                if (!Engine.keyState[10] && !Engine.keyState[11] && !Engine.keyState[9]) {
                    if (TextRenderer.isLargeFont()) {
                        if (Engine.keyState[Engine.keyUp]) {
                            Engine.scrollTarget = 9999;
                            TextRenderer.scroll(-Engine.deltaTime * 40.0F);
                        } else if (Engine.keyState[Engine.keyDown]) {
                            Engine.scrollTarget = 9999;
                            TextRenderer.scroll(Engine.deltaTime * 40.0F);
                        }
                        if (Engine.scrollTarget < 0) {
                            Engine.scrollTarget += Engine.scrollLimit;
                            return;
                        }
                        // Auto-scroll until the player scrolls manually
                        if (Engine.scrollTarget != 9999) {
                            TextRenderer.scroll(Engine.deltaTime * 5.0F);
                            return;
                        }
                    }
                    break;
                }
                Engine.consumeInput();
                menuImages = null;
                TextRenderer.reset();
                if (pendingAction == 0) {
                    Engine.transitionState = 3;
                    currentScreen = 7;
                    flagData[0] = 0;
                    Engine.setFlags(flagData, 8);
                    return;
                }
                if (pendingAction == 100) {
                    Engine.transitionState = 3;
                    currentScreen = 1;
                    pageIndex = 0;
                    targetAngle = 360 - 360 * pageIndex / carIconIds.length;
                    flagData[0] = 0;
                    Engine.setFlags(flagData, 8);
                    return;
                }
                flagData[0] = pendingAction;
                Engine.openScreen((byte) 15, true);
                return;
            case 13:
                if (Engine.keyState[11]) {
                    TextRenderer.reset();
                    Engine.transitionState = 3;
                    currentScreen = 11;
                    Engine.consumeInput();
                    return;
                }
                if (Engine.keyState[10]) {
                    if (flagData[2] == 1) {
                        Engine.openScreen((byte) 14, true);
                    } else if (smsEnabledA) {
                        String[] parts = pendingMessageParts = new String[]{
                                null,
                                Engine.readSetting(""),
                                Engine.readSetting(""),
                                Engine.readSetting(""),
                                new String(Engine.texts[27]),
                                new String(Engine.texts[28])
                        };
                        byte[] tmp = Utils.textToBytes(parts[1]);
                        Utils.storeBytes(tmp);
                        Engine.showDialog(3, tmp, Utils.textToBytes(parts[4]), Utils.textToBytes(parts[5]));
                    } else {
                        Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
                    }
                    Engine.consumeInput();
                }
                if (Engine.keyState[Engine.keyUp]) {
                    TextRenderer.scroll(-Engine.deltaTime * 40.0F);
                    return;
                }
                if (Engine.keyState[Engine.keyDown]) {
                    TextRenderer.scroll(Engine.deltaTime * 40.0F);
                }
                break;
            case 14:
                if (Engine.keyState[11]) {
                    Engine.transitionState = 3;
                    currentScreen = 4;
                    Engine.consumeInput();
                    return;
                }
                if (!Engine.keyState[10] && !Engine.keyState[9]) {
                    if (Engine.keyState[Engine.keyUp]) {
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
                        Engine.consumeInput();
                        return;
                    }
                    if (Engine.keyState[Engine.keyDown]) {
                        if (++menuIndex >= settingsLabelIds.length - (profileData[7] == 0 && smsEnabledB ? 0 : 1)) {
                            menuIndex = 0;
                        }
                        if (!primaryFeatureEnabled && menuIndex == 0) {
                            menuIndex++;
                        }
                        if (!videoCaptureSupported && menuIndex == 1) {
                            menuIndex++;
                        }
                        Engine.consumeInput();
                        return;
                    }
                    break;
                }
                switch (menuIndex) {
                    case 0:
                        menuIndex = 0;
                        currentScreen = 11;
                        Engine.transitionState = 3;
                        break;
                    case 1:
                        currentScreen = 5;
                        returnScreen = 4;
                        photoCapture.open();
                        break;
                    case 2:
                        Engine.showInput(1, 10, Engine.texts[101], "          ");
                        break;
                    case 3: {
                        String[] parts = pendingMessageParts = new String[]{
                                null,
                                Engine.readSetting(""),
                                Engine.readSetting("AA"),
                                Engine.readSetting(""),
                                new String(Engine.texts[27]),
                                new String(Engine.texts[28])
                        };
                        byte[] tmp = Utils.textToBytes(parts[1]);
                        Utils.storeBytes(tmp);
                        Engine.showDialog(5, tmp, Utils.textToBytes(parts[4]), Utils.textToBytes(parts[5]));
                        break;
                    }
                    default:
                        break;
                }
                Engine.consumeInput();
                return;
            default:
                break;
        }
    }

    private static void setPlayerStats(int slot, int altslot, int val, int var3, int var4, int var5) {
        (opponentStats = new int[6])[0] = Utils.statValue(slot);
        opponentStats[1] = Utils.statValue(altslot);
        opponentStats[2] = Utils.statValue(val);
        opponentStats[3] = Utils.statValue(var3);
        opponentStats[4] = Utils.statValue(var4);
        opponentStats[5] = Utils.statValue(var5);
    }

    static void countItems() {
        for (byte tab = 0; tab < 2; tab++) {
            itemTotals[tab] = (byte) (carCatalog[tab].length / 5);
            itemOwned[tab] = 0;
            itemExtras[tab] = 0;
            for (int i = 0; i < carCatalog[tab].length / 5; i++) {
                short currentStock = Utils.combineShort((int) carCatalog[tab][i * 5 + 2][1], (int) carCatalog[tab][i * 5 + 2][2]);
                byte reqSpeed = carCatalog[tab][i * 5 + 2][3];
                byte reqLevel = carCatalog[tab][i * 5 + 2][4];
                int ownedMask = Utils.bitMask((tab == 0 ? i : carCatalog[0].length / 5 + i) % 8);
                boolean owned = (ownedBits[(tab == 0 ? i : carCatalog[0].length / 5 + i) / 8] & ownedMask) != 0;
                if (owned) {
                    itemOwned[tab]++;
                }
                if ((owned
                        || carCatalog[tab][i * 5 + 2][40] - carData[12] <= 1 && currentStock <= moneyBalance
                        && reqSpeed <= maxSpeedLevel && reqLevel <= PlayerCar.levelPerCar[carData[0]]) && !owned) {
                    itemExtras[tab]++;
                }
            }
        }
    }

    static boolean checkBonus() {
        boolean available;
        if (available = Bonus.bonusCount > 0 && Bonus.bonusCount < 500) {
            Engine.changeScreen((byte) 75);
        }
        return available;
    }
}
