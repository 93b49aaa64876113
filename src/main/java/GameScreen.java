import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {

	private static boolean supportsVideoCapture = false;
	private static boolean itemsEnabled = true;
	static boolean hasPhoto = false;
	private static int providerColor;
	private static boolean unlockSmsEnabled = false;
	private static boolean creditsSmsEnabled = false;
	static boolean shopSmsEnabled = false;
	static boolean shareEnabled = true;
	static String[] smsData;
	static int unlockedTracks;
	private static int listTop = 20;
	static boolean needsReset = false;
	private static boolean showHint = false;
	public static Hashtable paramTable = new Hashtable();
	private static boolean introForward = true;
	private static byte splashStage = 1;
	static boolean photoTaken;
	static boolean nameEntered;
	static int profileId;
	private static String updateUrl = "http://update.example/jad/";
	private static String gameName = "HighSpeed3D";
	static Image[] images;
	static Image loadingImage;
	private static Image itemImage;
	private static int wheelCount;
	private static String moreGamesUrl = null;
	static Image menuImage2;
	static Image menuImage1;
	static byte storyResult;
	static byte storyMode;
	private static final byte[] defaultSave = {};
	static final byte[] defaultProgress = {};
	static final byte[] zeroSlots = { 0, 0, 0, 0, 0, 0, 0 };
	private static final byte[] totalCounts = new byte[2];
	private static final byte[] hitCounts = new byte[2];
	private static final byte[] missCounts = new byte[2];
	private static byte spinLevel;
	private static byte spinDirection;
	private static byte speedLevel;
	static int[] resultStats = null;
	static int[] targetStats = null;
	private static float animProgress = 0.0F;
	private static short reward;
	private static short entryFee;
	private static byte rewardLevel;
	private static boolean completedBefore;
	static boolean won;
	static boolean practice;
	private static byte[][][] items;
	static byte category;
	private static SpriteFactory backdrop;
	private static float wheelAngle = 0.0F;
	private static float targetAngle = 0.0F;
	private static Image logo;
	static short money;
	static byte level;
	private static boolean itemSelectable;
	private static boolean itemCompleted;
	static final CameraCapture cameraCapture = new CameraCapture();
	static Image photo = null;
	static byte[] playerName = null;
	private static boolean helpScrollable = false;
	private static final byte[] wheelLabels = {};
	private static final byte[] upgradeLabels = {};
	private static final byte[] shopLabels = {};
	private static final byte[] settingsLabels = {};
	private static final byte[][] optionLevels = {};
	private static final byte[] resultLabels = {};
	static byte[] settings = defaultSave;
	static byte[] progress;
	static byte[] completed;
	static byte[] lastSelected;
	static byte[] statsRecord;
	static byte[] storyRecord;
	static byte[] monthlyRecord;
	static byte forcedVolume = -1;
	static byte forcedSound = -1;
	static byte[] selectedItems = { -1, -1 };
	static byte trackRow = 2;
	private static byte previousTrackRow = 2;
	static byte trackColumn = 0;
	private static byte previousTrackColumn = 0;
	private static byte wheelIndex = 0;
	static byte menuIndex = 0;
	private static float rowSlide = 0.0F;
	private static float columnSlide = 0.0F;
	private static float spinAngle = 0.0F;
	static byte screen = -1;
	static byte returnState = -1;
	static byte loadStage = 0;
	static byte[] extraData = {};

	static void releaseImages() {
		images = null;
		menuImage1 = null;
		menuImage2 = null;
		logo = null;
		items = null;
	}

	static void loadAssets() {
		if (loadStage == 0) {
			GameUtil.random = new Random();
			Engine.background = null;
			Engine.background = GameUtil.loadImage("/back.cc");
			loadingImage = null;
			loadingImage = GameUtil.loadImageResource("");
			logo = null;
			logo = GameUtil.loadImage("");
			images = new Image[3];
			try {
				images[0] = null;
				images[0] = Image.createImage("/prov.png");
				splashStage = 0;
				try {
					providerColor = Integer.parseInt(Engine.getParam("rovColor"));
				} catch (Exception e) {
					providerColor = -1;
				}
			} catch (Exception e) {
				splashStage = 1;
			}
			images[1] = SpriteFactory.render("/hr.avg", 5, 166, 146, 2, 0, 0, -1);
			images[2] = SpriteFactory.render("", 10, 166, 146, 2, 0, 0, -1);
			menuImage1 = GameUtil.loadImage("");
			menuImage2 = GameUtil.loadImage("");
			loadStage = 1;
			Engine.init();
			GameUtil.services[3] = KeyInput.create(Engine.midlet, paramTable, "503", KeyInput.callback);
			GameUtil.openStore();

			// record 5: marker 85, profile id, photo flag, name flag
			byte[] profile;
			boolean named;
			if ((profile = GameUtil.readRecord(5)) != null && profile[0] == 85) {
				profileId = GameUtil.toInt(profile[1], profile[2], profile[3], profile[4]);
				photoTaken = profile[5] == 1;
				named = profile[6] == 1;
			} else {
				GameUtil.closeStore();
				GameUtil.deleteStore();
				GameUtil.openStore();
				GameUtil.writeRecord(new byte[] {}, 5);
				photoTaken = false;
				named = false;
			}
			nameEntered = named;

			playerName = GameUtil.readRecord(6);

			if ((settings = GameUtil.readRecord(1)) == null) {
				settings = new byte[defaultSave.length];
				System.arraycopy(defaultSave, 0, settings, 0, settings.length);
				GameUtil.writeRecord(settings, 1);
			}

			GameUtil.seedPart = GameUtil.unsigned(settings[16]) * 3516;
			Session.seedPart = GameUtil.unsigned(settings[16]) * 4688;

			if (forcedVolume != -1)
				settings[14] = forcedVolume;
			if (forcedSound != -1)
				settings[1] = forcedSound;

			if ((statsRecord = GameUtil.readRecord(7)) == null) {
				GameUtil.writeRecord(statsRecord = new byte[73], 7);
			}

			if ((monthlyRecord = GameUtil.readRecord(22)) == null) {
				GameUtil.writeRecord(monthlyRecord = new byte[21], 22);
			}

			// monthly counters are cleared when the month changes
			byte month = (byte) Calendar.getInstance().get(Calendar.MONTH);
			if (monthlyRecord[0] != month) {
				monthlyRecord[0] = month;
				for (int index = 1; index < monthlyRecord.length; index++)
					monthlyRecord[index] = 0;
				GameUtil.writeRecord(monthlyRecord, 22);
			}

			if ((storyRecord = GameUtil.readRecord(8)) == null) {
				GameUtil.writeRecord(storyRecord = new byte[] {}, 8);
			}

			if ((lastSelected = GameUtil.readRecord(10)) == null) {
				GameUtil.writeRecord(lastSelected = new byte[] {}, 10);
			}

			if ((progress = GameUtil.readRecord(3)) == null) {
				progress = new byte[defaultProgress.length];
				System.arraycopy(defaultProgress, 0, progress, 0, progress.length);
				GameUtil.writeRecord(progress, 3);
			}

			money = GameUtil.toShort((int) progress[3], (int) progress[4]);
			level = progress[5];

			byte[] tracks;
			if ((tracks = GameUtil.readRecord(9)) == null) {
				GameUtil.writeRecord(GameUtil.toBytes(unlockedTracks = unlockedTracks | 0x1 | 0x20 | 0x400), 9);
			} else {
				unlockedTracks = GameUtil.toInt(tracks[0], tracks[1], tracks[2], tracks[3]);
			}

			if ((completed = GameUtil.readRecord(4)) == null) {
				completed = new byte[zeroSlots.length];
				System.arraycopy(zeroSlots, 0, completed, 0, completed.length);
				GameUtil.writeRecord(completed, 4);
			}

			// record 2: 40x47 ARGB photo
			byte[] photoData;
			if ((photoData = GameUtil.readRecord(2)) != null && photoData.length == 4 * 40 * 47) {
				int[] pixels = new int[40 * 47];
				for (int index = 0; index < pixels.length; index++) {
					pixels[index] = GameUtil.toInt(photoData[index << 2], photoData[(index << 2) + 1],
							photoData[(index << 2) + 2], photoData[(index << 2) + 3]);
				}
				photo = Image.createRGBImage(pixels, 40, 47, false);
				hasPhoto = true;
			}

			GameUtil.closeStore();

			(Session.partModel = new SpriteFactory("", 8)).attach(new Label(""));

			CameraCapture.status = GameUtil.toInt(settings[17], settings[18], settings[19], settings[20]);

			String prefixes;
			if ((prefixes = Engine.getParam("")) != null && prefixes.length() != 0) {
				int operator = -1;
				String smsc;
				if ((smsc = System.getProperty("wireless.messaging.sms.smsc")) != null && smsc.length() != 0) {
					if (smsc.startsWith("+"))
						smsc = smsc.substring(1);
					String[] list = GameUtil.split(prefixes, '|');
					for (int index = 0; index < list.length; index++) {
						if (smsc.startsWith(list[index])) {
							operator = index;
							break;
						}
					}
				}

				if (operator == -1) {
					creditsSmsEnabled = false;
					shopSmsEnabled = false;
					unlockSmsEnabled = false;
				} else {
					String[] numbers = GameUtil.split(Engine.getParam(""), '|');
					String[] gates = GameUtil.split(Engine.getParam(""), '|');
					String[] codes = GameUtil.split(Engine.getParam(""), '|');
					String message;
					if ((message = Engine.getParam("")) != null && message.length() != 0) {
						try {
							Engine.setParam("", numbers[operator]);
							Engine.setParam("", gates[operator]);
							try {
								Engine.setParam("", message + ' ' + codes[operator]);
							} catch (Exception ignore) {
							}
							creditsSmsEnabled = true;
						} catch (Exception e) {
							creditsSmsEnabled = false;
						}
					}
					numbers = GameUtil.split(Engine.getParam("AA"), '|');
					gates = GameUtil.split(Engine.getParam(""), '|');
					codes = GameUtil.split(Engine.getParam(""), '|');
					if ((message = Engine.getParam("")) != null && message.length() != 0) {
						try {
							Engine.setParam("AA", numbers[operator]);
							Engine.setParam("", gates[operator]);
							try {
								Engine.setParam("", message + ' ' + codes[operator]);
							} catch (Exception ignore) {
							}
							shopSmsEnabled = true;
						} catch (Exception e) {
							shopSmsEnabled = false;
						}
					}
					numbers = GameUtil.split(Engine.getParam(""), '|');
					gates = GameUtil.split(Engine.getParam(""), '|');
					codes = GameUtil.split(Engine.getParam(""), '|');
					if ((message = Engine.getParam("")) != null && message.length() != 0) {
						try {
							Engine.setParam("", numbers[operator]);
							Engine.setParam("", gates[operator]);
							try {
								Engine.setParam("", message + ' ' + codes[operator]);
							} catch (Exception ignore) {
							}
							unlockSmsEnabled = true;
						} catch (Exception e) {
							unlockSmsEnabled = false;
						}
					}
				}
			} else {
				String s1 = Engine.getParam("");
				String s2 = Engine.getParam("");
				String s3 = Engine.getParam("");
				creditsSmsEnabled = s1 != null && s1.length() != 0 && s2 != null && s2.length() != 0 && s3 != null
						&& s3.length() != 0;
				if (creditsSmsEnabled) {
					try {
						Engine.setParam("", s3 + ' ' + Engine.getParam(""));
					} catch (Exception ignore) {
					}
				}
				s1 = Engine.getParam("AA");
				s2 = Engine.getParam("");
				s3 = Engine.getParam("");
				shopSmsEnabled = s1 != null && s1.length() != 0 && s2 != null && s2.length() != 0 && s3 != null
						&& s3.length() != 0;
				if (shopSmsEnabled) {
					try {
						Engine.setParam("", s3 + ' ' + Engine.getParam(""));
					} catch (Exception ignore) {
					}
				}
				s1 = Engine.getParam("");
				s2 = Engine.getParam("");
				s3 = Engine.getParam("");
				unlockSmsEnabled = s1 != null && s1.length() != 0 && s2 != null && s2.length() != 0 && s3 != null
						&& s3.length() != 0;
				if (unlockSmsEnabled) {
					try {
						Engine.setParam("", s3 + ' ' + Engine.getParam(""));
					} catch (Exception ignore) {
					}
				}
			}

			if ((Engine.shareLink = Engine.getParam("SS")) == null || Engine.shareLink.length() == 0) {
				Engine.shareLink = null;
				shareEnabled = false;
				itemsEnabled = false;
			}
			if ((Engine.siteLink = Engine.getParam("")) == null || Engine.siteLink.length() == 0) {
				Engine.siteLink = null;
				itemsEnabled = false;
			}

			if (Engine.texts[131] != null)
				Engine.extraLabel = new String(Engine.texts[131]);
			if (Engine.texts[91] != null)
				moreGamesUrl = new String(Engine.texts[91]);

			// a value that is not a URL names an application property
			if (moreGamesUrl != null && !moreGamesUrl.startsWith("http://")) {
				try {
					moreGamesUrl = Engine.midlet.getAppProperty(moreGamesUrl);
				} catch (Exception e) {
					moreGamesUrl = null;
				}
			}
			if (moreGamesUrl != null && moreGamesUrl.length() == 0)
				moreGamesUrl = null;

			wheelCount = moreGamesUrl == null ? 5 : 6;

			if (System.getProperty("supports.video.capture") != null)
				supportsVideoCapture = System.getProperty("supports.video.capture").equals("true");
			else
				supportsVideoCapture = false;

			GameUtil.services[0] = ResourceLoader.create(Engine.midlet, paramTable, "500", KeyInput.callback);

			if (items == null)
				items = GameUtil.loadItems();

			backdrop = ModelLoader.loadBackdrop();

			loadStage = 2;
			return;
		}
		if (loadStage == 2) {
			GameUtil.gameRandom = new Random();
		} else if (loadStage == 3) {
			if (!Session.quickRace) {
				if (items == null)
					items = GameUtil.loadItems();

				if (resultStats != null) {
					GameUtil.openStore();
					statsRecord[2]++;
					if (entryFee > 0)
						money -= entryFee;
					if (!won && !practice) {
						if (!completedBefore && items[category][selectedItems[category] * 5 + 2][36] == 1)
							showHint = true;
					} else {
						statsRecord[1]++;
						// each decimal digit unlocks tracks in one row of five
						short unlocks;
						byte firstRow = (byte) ((unlocks = GameUtil.toShort(
								(int) items[category][selectedItems[category] * 5 + 2][33],
								(int) items[category][selectedItems[category] * 5 + 2][34])) / 1000);
						byte secondRow = (byte) (unlocks % 1000 / 100);
						byte thirdRow = (byte) (unlocks % 100 / 10);
						byte fourthRow = (byte) (unlocks % 10);

						for (int index = 0; index < firstRow; index++) {
							unlockedTracks |= 1 << index;
						}
						for (int index = 0; index < secondRow; index++) {
							unlockedTracks |= 1 << index + 5;
						}
						for (int index = 0; index < thirdRow; index++) {
							unlockedTracks |= 1 << index + 10;
						}
						for (int index = 0; index < fourthRow; index++) {
							unlockedTracks |= 1 << index + 15;
						}
						GameUtil.writeRecord(GameUtil.toBytes(unlockedTracks), 9);

						if (items[category][selectedItems[category] * 5 + 2][31] > progress[10]) {
							progress[10] = items[category][selectedItems[category] * 5 + 2][31];
						}
						if (items[category][selectedItems[category] * 5 + 2][32] > progress[11]) {
							progress[11] = items[category][selectedItems[category] * 5 + 2][32];
						}

						if (reward > 0)
							money += reward;
						if (rewardLevel > 0 && !completedBefore && rewardLevel > level)
							level = rewardLevel;

						if (!completedBefore) {
							progress[12]++;
							int mask = GameUtil.bit((category == 0 ? (int) selectedItems[category]
									: items[0].length / 5 + selectedItems[category]) % 8);
							completed[(category == 0 ? (int) selectedItems[category]
									: items[0].length / 5 + selectedItems[category]) / 8] |= mask;
							GameUtil.writeRecord(completed, 4);
						}

						if (items[category][selectedItems[category] * 5 + 2][39] != 0) {
							storyRecord[0] = items[category][selectedItems[category] * 5 + 2][39];
						}
					}
					GameUtil.writeRecord(statsRecord, 7);

					lastSelected[category] = selectedItems[category];

					GameUtil.writeRecord(lastSelected, 10);
					GameUtil.writeRecord(storyRecord, 8);

					progress[3] = GameUtil.shortByte(money, 0);
					progress[4] = GameUtil.shortByte(money, 1);
					progress[5] = level;
					GameUtil.writeRecord(progress, 3);

					GameUtil.closeStore();
					if (won) {
						if (items[category][selectedItems[category] * 5 + 3] != null) {
							itemImage = null;
							itemImage = GameUtil.loadImage("" + items[category][selectedItems[category] * 5 + 2][37]
									+ "");
							TextRenderer.layout("result", 176, 70, 220, 70,
									items[category][selectedItems[category] * 5 + 3], 0);
						}
					} else if (items[category][selectedItems[category] * 5 + 4] != null) {
						itemImage = null;
						itemImage = GameUtil.loadImage("" + items[category][selectedItems[category] * 5 + 2][38]
								+ "");
						TextRenderer.layout("result", 176, 70, 220, 70,
								items[category][selectedItems[category] * 5 + 4], 0);
					}

					screen = 9;
				} else {
					targetStats = null;
					screen = 4;
				}
				if (menuImage2 == null)
					menuImage2 = GameUtil.loadImage("/menu2.cc");
			} else if (resultStats != null) {
				screen = 9;
			} else {
				screen = 1;
			}
		}

		KeyInput.setup();
		if (Session.quickRace || Match.pending != 0 || !Session.loaded) {
			Match.pending = 0;
			Session.carIndex = progress[0];
			Session.loadCar(true);
			Session.prepareCar(true, 0);
			GameUtil.setProgress(70);
		}

		Match.pending = 0;

		if (menuImage1 == null) {
			menuImage1 = GameUtil.loadImage("/menu1.cc");
		}
		if (logo == null) {
			logo = GameUtil.loadImage("");
		}
		if (loadStage == 3 && photo == null) {
			photo = GameUtil.loadImage("");
		}

		if (items == null)
			items = GameUtil.loadItems();
		computeStats();

		World.camera.reset();
		World.camera.translate(0.0f, 1.4f, 5.9f);
		World.camera.rotate(-22.0f, 1.0f, 0.0f, 0.0f);

		if (loadStage == 2 && needsReset) {
			Engine.reset();
			needsReset = false;
		}

		loadStage = 3;
	}

	static void drawScreen(Graphics g) {
		switch (screen) {
		case -1:
			g.setColor(-1);
			g.fillRect(0, 0, 176, 220);
			if (splashStage == 0) {
				g.setColor(providerColor);
				g.fillRect(0, 0, 176, 220);
				g.drawImage(images[0], 88, 110, 3);
			} else if (splashStage == 1)
				g.drawImage(images[1], 88, 110, 3);
			else if (splashStage == 2)
				g.drawImage(images[2], 88, 100, 3);

			GameUtil.drawIcon(g, 1, 88, 209, 3);
			break;
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			if (animProgress < 0.0F) {
				g.drawRegion(menuImage1, 0, 0, menuImage1.getWidth(), 70, 0, 88,
						(int) (0.0F + -70 * -animProgress), 17);
				g.drawRegion(menuImage1, 0, 70, menuImage1.getWidth(), menuImage1.getHeight() - 70, 0, 88,
						(int) (70 + 150 * -animProgress), 17);
				int panelTop = 70 - menuImage2.getHeight() / 2;
				g.drawRegion(menuImage2, 0, 0, menuImage2.getWidth(), menuImage2.getHeight() / 2 + 10, 0, 176,
						(int) (panelTop + (-menuImage2.getHeight() / 2 - panelTop) * -animProgress), 24);
				g.drawRegion(menuImage2, 0, menuImage2.getHeight() / 2, menuImage2.getWidth(),
						menuImage2.getHeight() / 2, 0, 176, (int) (70 + 150 * -animProgress), 24);
				int logoTop = 70 - logo.getHeight() / 2;
				g.drawImage(logo, 88, (int) (logoTop + (0 - logoTop) * -animProgress), 17);
			} else if (animProgress < 0.3f) {
				g.drawImage(menuImage1, 88, 0, 17);
			} else if (animProgress < 0.5f) {
				g.drawImage(menuImage1, 88, 0, 17);
				int panelStart = 176 + menuImage2.getWidth();
				g.drawImage(menuImage2,
						(int) (panelStart + (176 - panelStart) * ((animProgress - 0.3f) / 0.2f)), 70, 10);
				g.drawImage(logo, (int) (352 + -352 * ((animProgress - 0.3f) / 0.2f)), 70, 3);
			} else if (animProgress < 0.6f) {
				g.drawImage(menuImage1, 88, 0, 17);
				g.drawImage(menuImage2, 176, 70, 10);
				g.drawImage(logo, (int) (0.0F + 108.0F * ((animProgress - 0.5f) / 0.1f)), 70, 3);
			} else if (animProgress < 0.7f) {
				g.drawImage(menuImage1, 88, 0, 17);
				g.drawImage(menuImage2, 176, 70, 10);
				g.drawImage(logo, (int) (108 + -20 * ((animProgress - 0.6f) / 0.1f)), 70, 3);
			} else {
				g.drawImage(menuImage1, 88, 0, 17);
				g.drawImage(menuImage2, 176, 70, 10);
				g.drawImage(logo, 88, 70, 3);
			}
			if (loadStage != 0 && animProgress > 0.7f)
				GameUtil.drawIcon(g, 1, 88, 189, 3);
			break;
		case 1: {
			Engine.clearScreen(-20);

			g.drawImage(logo, 88, 0, 17);

			// back half of the wheel is drawn before the car
			float angle = wheelAngle;
			for (int slot = 0; slot < 6; slot++) {
				if (moreGamesUrl == null && slot == 3) {
					slot++;
				}
				int x = (int) (Math.sin(Math.toRadians(angle)) * 120.0);
				int y = (int) (Math.cos(Math.toRadians(angle)) * 40.0);
				angle += 360 / wheelCount;
				if (y <= 0) {
					g.drawRegion(menuImage1, slot * 48, 68, 48, 48, 0, x + 88, y + 110, 3);
				}
			}

			KeyInput.begin(g, World.camera, 0, 0, 20, 176, 200);
			KeyInput.setPerspective(60.0f, 176, 200);

			Engine.tempMatrix.set(Engine.matrix);
			Engine.tempMatrix.rotate(180.0f, 0.0f, 0.0f, 1.0f);
			Engine.tempMatrix.translate(0.0f, 1.2f, 0.0f);
			KeyInput.render(Session.bodyModel, Engine.tempMatrix);
			Engine.tempMatrix.translate(0.0f, Session.carGeometry[Session.carIndex][0],
					Session.carGeometry[Session.carIndex][1]);
			Engine.tempMatrix.scale(Session.carGeometry[Session.carIndex][3], 1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.tempMatrix);
			Engine.tempMatrix.translate(0.0f, 0.0f,
					Session.carGeometry[Session.carIndex][2] - Session.carGeometry[Session.carIndex][1]);
			Engine.tempMatrix.scale(Session.carGeometry[Session.carIndex][4] / Session.carGeometry[Session.carIndex][3],
					1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.tempMatrix);
			KeyInput.flush();

			Engine.matrix.translate(0.0f, -0.54f, 0.0f);
			KeyInput.render(backdrop, Engine.matrix);
			Engine.matrix.translate(0.0f, 0.54f, 0.0f);
			KeyInput.flush();

			World.prepareLight();
			KeyInput.render(Session.bodyModel, Engine.matrix);
			Engine.matrix.translate(0.0f, Session.carGeometry[Session.carIndex][0],
					Session.carGeometry[Session.carIndex][1]);
			Engine.matrix.scale(Session.carGeometry[Session.carIndex][3], 1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.matrix);
			Engine.matrix.translate(0.0f, 0.0f,
					Session.carGeometry[Session.carIndex][2] - Session.carGeometry[Session.carIndex][1]);
			Engine.matrix.scale(Session.carGeometry[Session.carIndex][4] / Session.carGeometry[Session.carIndex][3],
					1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.matrix);
			KeyInput.end(g);

			angle = wheelAngle;
			for (int slot = 0; slot < 6; slot++) {
				if (moreGamesUrl == null && slot == 3) {
					slot++;
				}
				int x = (int) (Math.sin(Math.toRadians(angle)) * 120.0);
				int y = (int) (Math.cos(Math.toRadians(angle)) * 40.0);
				angle += 360 / wheelCount;
				if (y > 0) {
					g.drawRegion(menuImage1, slot * 68, 0, 68, 68, 0, x + 88, y + 110, 3);
					TextRenderer.setText(Engine.texts[wheelLabels[slot]]);
					TextRenderer.draw(g, x + 88 - TextRenderer.width(1) / 2,
							y + 144 - TextRenderer.lineHeights[1] / 2, 1, 0, 0);
				}
			}
			GameUtil.drawIcon(g, 0, 165, 209, 3);
			GameUtil.drawIcon(g, 1, 11, 209, 3);

			ResourceLoader.drawOverlay();
			break;
		}
		case 2: {
			if (Engine.transition == 0
					&& (CameraCapture.status == 2139062142 || CameraCapture.status == Integer.MAX_VALUE)) {
				CameraCapture.status = 1080000;
				settings[20] = (byte) CameraCapture.status;
				settings[19] = (byte) (CameraCapture.status >>> 8);
				settings[18] = (byte) (CameraCapture.status >>> 16);
				settings[17] = (byte) (CameraCapture.status >>> 24);
			}

			Engine.clearScreen(-20);

			int rowStep;
			if ((rowStep = trackRow - previousTrackRow) > 1)
				rowStep = -1;
			else if (rowStep < -1)
				rowStep = 1;
			int rowOffset = (int) (rowStep * rowSlide * 63.0F);

			g.drawRegion(images[0], (trackRow > 0 ? trackRow - 1 : 3) * 53, 53, 53, 53, 0, 88, rowOffset + 47, 3);
			g.drawRegion(images[0], trackRow * 53, 0, 53, 53, 0, 88, rowOffset + 110, 3);
			g.drawRegion(images[0], (trackRow < 3 ? trackRow + 1 : 0) * 53, 53, 53, 53, 0, 88, rowOffset + 173, 3);

			if (rowSlide > 0.0F) {
				if (rowStep == -1)
					g.drawRegion(images[0], (trackRow + 2 > 3 ? trackRow - 2 : trackRow + 2) * 53, 53, 53, 53, 0, 88,
							rowOffset + 236, 3);
				else
					g.drawRegion(images[0], (trackRow - 2 < 0 ? trackRow + 2 : trackRow - 2) * 53, 53, 53, 53, 0, 88,
							rowOffset - 16, 3);
			}

			g.setColor(-256);

			int columnStep;
			if ((columnStep = trackColumn - previousTrackColumn) > 1)
				columnStep = -1;
			else if (columnStep < -1)
				columnStep = 1;
			int columnOffset = (int) (columnStep * columnSlide * 10.0F * 4.0F);

			KeyInput.failed(2);

			int sourceY = trackRow < 2 ? 0 : 30;
			for (int column = 0; column < 5; column++) {
				int position;
				if ((position = column - trackColumn) > 2)
					position -= 5;
				else if (position < -2)
					position += 5;
				g.drawRegion(images[1], column * 30, sourceY, 30, 30, 0, 88 + (position * 10 << 2) + columnOffset,
						173, 3);
			}

			if (columnSlide > 0.0F) {
				if (columnStep == -1) {
					int column;
					if ((column = trackColumn + 3) > 4)
						column -= 5;
					g.drawRegion(images[1], column * 30, sourceY, 30, 30, 0, columnOffset + 208, 173, 3);
				} else {
					int column;
					if ((column = trackColumn - 3) < 0)
						column += 5;
					g.drawRegion(images[1], column * 30, sourceY, 29, 30, 0, columnOffset - 32, 173, 3);
				}
			}

			g.setColor(columnOffset == 0 ? -31713 : -8947849);
			int frame = (int) (30.0F * (1.0F + Math.abs(columnOffset) / 30.0F) * 13.0F / 10.0F);
			g.drawRect(88 - frame / 2, 173 - frame / 2, frame, frame);

			int labelX;
			TextRenderer.setText(Engine.texts[55]);
			if ((labelX = TextRenderer.width(1) - 58) < 0)
				labelX = 0;
			TextRenderer.draw(g, labelX + 58, 5, 1, 0, 2);

			TextRenderer.setText(Engine.texts[56]);
			if ((labelX = TextRenderer.width(1) - 58) < 0)
				labelX = 0;
			TextRenderer.draw(g, labelX + 58, 20, 1, 0, 2);

			TextRenderer.setText(Engine.texts[59]);
			if ((labelX = TextRenderer.width(1) - 58) < 0)
				labelX = 0;
			TextRenderer.draw(g, labelX + 58, 35, 1, 0, 2);

			TextRenderer.setNumber(spinLevel);
			TextRenderer.draw(g, 119, 5, 1, 0, 0);
			GameUtil.drawIcon(g, 17, 171, 5, 24);
			TextRenderer.setText(spinDirection == 1 ? Engine.texts[135] : Engine.texts[58]);
			TextRenderer.draw(g, 119, 20, 1, 0, 0);
			GameUtil.drawIcon(g, 18, 171, 20, 24);

			TextRenderer.setNumber(speedLevel);
			TextRenderer.draw(g, 119, 35, 1, 0, 0);

			if ((unlockedTracks & 1 << trackRow * 5 + trackColumn) == 0) {
				g.setColor(-11206656);
				g.fillRect(0, 100, 176, 20);
				TextRenderer.setText(Engine.texts[86]);
				TextRenderer.draw(g, 88, (220 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);

				if (settings[7] == 0 && unlockSmsEnabled)
					GameUtil.drawIcon(g, 22, 11, 209, 3);
			} else {
				GameUtil.drawIcon(g, 1, 11, 209, 3);
			}
			GameUtil.drawIcon(g, 19, 171, 35, 24);
			GameUtil.drawIcon(g, 5, 88, 209, 3);
			GameUtil.drawIcon(g, 4, 88, 11, 3);
			GameUtil.drawIcon(g, 2, 11, 110, 3);
			GameUtil.drawIcon(g, 3, 165, 110, 3);
			GameUtil.drawIcon(g, 0, 165, 209, 3);
			break;
		}
		case 3: {
			Engine.clearScreen(0);

			TextRenderer.setText(Engine.texts[23]);
			TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);

			int y = 25;
			for (int index = 0; index < upgradeLabels.length; index++) {
				if (index != 7 || unlockSmsEnabled || creditsSmsEnabled || shopSmsEnabled) {
					if (index == menuIndex) {
						g.setColor(-12303292);
						g.fillRect(0, y - 3, 176, TextRenderer.lineHeights[0] + TextRenderer.lineHeights[1] + 6);

						TextRenderer.setText(Engine.texts[upgradeLabels[index]]);
						TextRenderer.draw(g, 5, y, 1, 0, 0);
						TextRenderer.setText(Engine.texts[optionLevels[index][settings[menuIndex]]]);
						TextRenderer.draw(g, 88, y + TextRenderer.lineHeights[1], 0, 0, 1);

						if (settings[menuIndex] - 1 >= 0)
							GameUtil.drawIcon(g, 2, 5,
									y + TextRenderer.lineHeights[1] + TextRenderer.lineHeights[0] / 2, 3);
						if (settings[menuIndex] + 1 < optionLevels[index].length)
							GameUtil.drawIcon(g, 3, 171,
									y + TextRenderer.lineHeights[1] + TextRenderer.lineHeights[0] / 2, 3);
						y += TextRenderer.lineHeights[0] + TextRenderer.lineHeights[1] + 3;
					} else {
						TextRenderer.setText(Engine.texts[upgradeLabels[index]]);
						TextRenderer.draw(g, 5, y, 0, 0, 0);
						y += TextRenderer.lineHeights[0] + 3;
					}
				}
			}
			GameUtil.drawIcon(g, 0, 165, 209, 3);

			if (menuIndex == 8)
				GameUtil.drawIcon(g, 1, 11, 209, 3);
			break;
		}
		case 4: {
			Engine.clearScreen(-20);

			float angle = wheelAngle;
			for (int slot = 0; slot < 4; slot++) {
				int x = (int) (Math.sin(Math.toRadians(angle)) * 120.0);
				int y = (int) (Math.cos(Math.toRadians(angle)) * 40.0);
				angle += 90.0F;
				if (y <= 0) {
					g.drawRegion(menuImage2, slot * 48, 68, 48, 48, 0, x + 88, y + 110, 3);
				}
			}
			if (KeyInput.failed(0)) {
				Engine.setState((byte) 98);
			}

			KeyInput.begin(g, World.camera, 0, 0, 20, 176, 200);
			KeyInput.setPerspective(60.0f, 176, 200);

			Engine.tempMatrix.set(Engine.matrix);
			Engine.tempMatrix.rotate(180.0f, 0.0f, 0.0f, 1.0f);
			Engine.tempMatrix.translate(0.0f, 1.2f, 0.0f);
			KeyInput.render(Session.bodyModel, Engine.tempMatrix);
			Engine.tempMatrix.translate(0.0f, Session.carGeometry[Session.carIndex][0],
					Session.carGeometry[Session.carIndex][1]);
			Engine.tempMatrix.scale(Session.carGeometry[Session.carIndex][3], 1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.tempMatrix);
			Engine.tempMatrix.translate(0.0f, 0.0f,
					Session.carGeometry[Session.carIndex][2] - Session.carGeometry[Session.carIndex][1]);
			Engine.tempMatrix.scale(Session.carGeometry[Session.carIndex][4] / Session.carGeometry[Session.carIndex][3],
					1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.tempMatrix);
			KeyInput.flush();

			Engine.matrix.translate(0.0f, -0.54f, 0.0f);
			KeyInput.render(backdrop, Engine.matrix);
			Engine.matrix.translate(0.0f, 0.54f, 0.0f);
			KeyInput.flush();

			KeyInput.render(Session.bodyModel, Engine.matrix);
			Engine.matrix.translate(0.0f, Session.carGeometry[Session.carIndex][0],
					Session.carGeometry[Session.carIndex][1]);
			Engine.matrix.scale(Session.carGeometry[Session.carIndex][3], 1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.matrix);
			Engine.matrix.translate(0.0f, 0.0f,
					Session.carGeometry[Session.carIndex][2] - Session.carGeometry[Session.carIndex][1]);
			Engine.matrix.scale(Session.carGeometry[Session.carIndex][4] / Session.carGeometry[Session.carIndex][3],
					1.0f, 1.0f);
			KeyInput.render(Session.partModel, Engine.matrix);
			KeyInput.end(g);

			angle = wheelAngle;
			for (int slot = 0; slot < 4; slot++) {
				int x = (int) (Math.sin(Math.toRadians(angle)) * 120.0);
				int y = (int) (Math.cos(Math.toRadians(angle)) * 40.0);
				angle += 90.0F;
				if (y > 0) {
					int style = 0;
					TextRenderer.setText(Engine.texts[resultLabels[slot]]);
					if (slot == 1 || slot == 2) {
						TextRenderer.append(" (");
						TextRenderer.appendNumber(hitCounts[slot - 1]);
						TextRenderer.appendChar('/');
						TextRenderer.appendNumber(totalCounts[slot - 1]);
						TextRenderer.appendChar(')');
						if (missCounts[slot - 1] > 0)
							style = 1;
					}
					g.drawRegion(menuImage2, slot * 67, 0, 67, 67, 0, x + 88, y + 110, 3);
					TextRenderer.draw(g, x + 88 - TextRenderer.width(1) / 2,
							y + 144 - TextRenderer.lineHeights[1] / 2, 1, style, 0);
				}
			}

			if (photo != null)
				g.drawImage(photo, 5, 5, 0);

			int y = 6;
			TextRenderer.setNumber(money * 1000);
			TextRenderer.append(" $");
			TextRenderer.draw(g, 171, 6, 1, 1, 2);

			if (playerName[playerName.length - 1] != 32)
				y = 6 + (TextRenderer.lineHeights[1] + 2);
			TextRenderer.setText(playerName);
			TextRenderer.draw(g, 55, y, 1, 1, 0);
			y += TextRenderer.lineHeights[1] + 2;

			TextRenderer.setString(Session.carNames[progress[0]]);
			TextRenderer.append(" (");
			TextRenderer.append(Session.classNames[Session.carClasses[progress[0]]]);
			TextRenderer.appendChar(')');
			TextRenderer.draw(g, 55, y, 1, 0, 0);
			y += TextRenderer.lineHeights[1] + 2;

			int percent = (hitCounts[0] + hitCounts[1]) * 100 / (totalCounts[0] + totalCounts[1]);
			TextRenderer.setText(Engine.texts[42]);
			TextRenderer.appendChar(' ');
			TextRenderer.appendNumber(percent);
			TextRenderer.appendChar('%');
			TextRenderer.draw(g, 55, y, 1, 0, 0);

			GameUtil.drawIcon(g, 1, 11, 209, 3);
			GameUtil.drawIcon(g, 0, 165, 209, 3);
			break;
		}
		case 6: {
			boolean licensed = CameraCapture.status == 2139062141 && Session.penalty <= 0
					&& TimerSource.penalty <= 0 && KeyInput.penalty <= 0 && ResourceLoader.penalty <= 0;

			Engine.clearScreen(0);

			TextRenderer.setText(Engine.texts[24]);
			TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);

			int y = 25;
			for (int index = 0; index < shopLabels.length - (licensed ? 0 : 1); index++) {
				if (index == menuIndex) {
					g.setColor(-12303292);
					g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
					TextRenderer.setText(Engine.texts[shopLabels[index]]);
					TextRenderer.draw(g, 5, y, 1, 0, 0);
				} else {
					TextRenderer.setText(Engine.texts[shopLabels[index]]);
					TextRenderer.draw(g, 5, y, 0, 0, 0);
				}
				y += TextRenderer.lineHeights[0] + 5;
			}
			GameUtil.drawIcon(g, 0, 165, 209, 3);
			GameUtil.drawIcon(g, 1, 11, 209, 3);
			break;
		}
		case 7: {
			Engine.clearScreen(0);
			TextRenderer.setText(Engine.texts[39 + category]);
			TextRenderer.draw(g, 5, (20 - TextRenderer.lineHeights[1]) / 2, 1, 1, 0);

			TextRenderer.setText(Engine.texts[92]);
			TextRenderer.appendChar(' ');
			TextRenderer.appendNumber(Session.carClasses[progress[0]] + 1);
			TextRenderer.append(" / ");
			TextRenderer.appendNumber(3);
			TextRenderer.draw(g, 171, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 2);

			itemSelectable = false;

			// keep the selected row inside the visible area
			while (listTop + selectedItems[category] * (TextRenderer.lineHeights[0] + 5) > 190) {
				listTop -= TextRenderer.lineHeights[0] + 5;
			}
			while (listTop + selectedItems[category] * (TextRenderer.lineHeights[0] + 5) < 20) {
				listTop += TextRenderer.lineHeights[0] + 5;
			}
			int rowY = listTop;

			int listHeight = items[category].length / 5 * (TextRenderer.lineHeights[0] + 5);
			int thumb = 28900 / listHeight - 2;
			g.setColor(-12303292);
			g.fillRect(173, 23, 2, 164);
			g.setColor(-1);
			g.fillRect(173, 22 - 170 * (listTop - 20) / listHeight, 2, thumb < 1 ? 1 : thumb);
			g.setColor(-4473925);
			g.drawLine(173, 22, 174, 22);
			g.drawLine(172, 23, 175, 23);
			g.drawLine(172, 187, 175, 187);
			g.drawLine(173, 188, 174, 188);

			for (int index = 0; index < items[category].length / 5; index++) {
				if (rowY >= 20 && rowY <= 190) {
					if (index == selectedItems[category]) {
						g.setColor(-12303292);
						g.fillRect(0, rowY, 172, 2 + TextRenderer.lineHeights[0] + 2);

						short price = GameUtil.toShort((int) items[category][index * 5 + 2][1],
								(int) items[category][index * 5 + 2][2]);
						byte requiredLevel = items[category][index * 5 + 2][3];
						byte requiredClass = items[category][index * 5 + 2][4];
						int mask = GameUtil.bit((category == 0 ? index : items[0].length / 5 + index) % 8);

						if (itemCompleted = (completed[(category == 0 ? index : items[0].length / 5 + index) / 8]
								& mask) != 0) {
							GameUtil.drawIcon(g, 8, 10, rowY + (TextRenderer.lineHeights[0] + 5) / 2, 3);
						} else if (items[category][index * 5 + 2][40] - progress[12] <= 1 && price <= money
								&& requiredLevel <= level && requiredClass <= Session.carClasses[progress[0]]) {
							GameUtil.drawIcon(g, 6, 10, rowY + (TextRenderer.lineHeights[0] + 5) / 2, 3);
						} else {
							GameUtil.drawIcon(g, 7, 10, rowY + (TextRenderer.lineHeights[0] + 5) / 2, 3);
						}

						if (items[category][index * 5 + 2][40] - progress[12] <= 1 && price <= money
								&& requiredLevel <= level && requiredClass <= Session.carClasses[progress[0]])
							itemSelectable = true;
						else
							itemSelectable = false;

						if (itemCompleted)
							itemSelectable = true;

						TextRenderer.setShortText(items[category][index * 5]);
						int textWidth = TextRenderer.width(0);
						boolean locked = false;
						if (!itemSelectable) {
							if (requiredClass > Session.carClasses[progress[0]]) {
								TextRenderer.setText(Engine.texts[21]);
								TextRenderer.appendChar(' ');
								TextRenderer.append(Session.classNames[requiredClass]);
								if (textWidth + 20 > 166 - TextRenderer.width(1)) {
									TextRenderer.setChar('(');
									TextRenderer.append(Session.classNames[requiredClass]);
									TextRenderer.appendChar(')');
								}
								TextRenderer.draw(g, 171, rowY + 2, 1, 0, 2);
								locked = true;
							} else if (price > 0 && price > money) {
								TextRenderer.setNumber(price * 1000);
								TextRenderer.appendChar('$');
								TextRenderer.draw(g, 171, rowY + 2, 1, 0, 2);
								locked = true;
							}
						}
						if (locked) {
							int limit = 171 - TextRenderer.width(1);
							TextRenderer.setShortText(items[category][index * 5]);
							boolean truncated = false;
							while (textWidth + 20 > limit) {
								TextRenderer.truncate(-1);
								textWidth = TextRenderer.width(0);
								truncated = true;
							}
							if (truncated) {
								TextRenderer.truncate(-2);
								TextRenderer.append("..");
								TextRenderer.startTicker(3);
							} else
								TextRenderer.setTickerDelay(1000);
							TextRenderer.draw(g, 20, rowY + 2, 0, itemSelectable ? 0 : 1, 0);
						} else {
							boolean truncated = false;
							while (textWidth + 20 > 173) {
								TextRenderer.truncate(-1);
								textWidth = TextRenderer.width(0);
								truncated = true;
							}
							if (truncated) {
								TextRenderer.truncate(-2);
								TextRenderer.append("..");
								TextRenderer.startTicker(3);
							} else
								TextRenderer.setTickerDelay(1000);
							TextRenderer.draw(g, 20, rowY + 2, 0, itemSelectable ? 0 : 1, 0);
						}
					} else {
						short price = GameUtil.toShort((int) items[category][index * 5 + 2][1],
								(int) items[category][index * 5 + 2][2]);
						byte requiredLevel = items[category][index * 5 + 2][3];
						byte requiredClass = items[category][index * 5 + 2][4];
						int mask = GameUtil.bit((category == 0 ? index : items[0].length / 5 + index) % 8);
						boolean done;
						if (done = (completed[(category == 0 ? index : items[0].length / 5 + index) / 8]
								& mask) != 0) {
							GameUtil.drawIcon(g, 8, 10, rowY + (TextRenderer.lineHeights[0] + 5) / 2, 3);
						} else if (items[category][index * 5 + 2][40] - progress[12] <= 1 && price <= money
								&& requiredLevel <= level && requiredClass <= Session.carClasses[progress[0]]) {
							GameUtil.drawIcon(g, 6, 10, rowY + (TextRenderer.lineHeights[0] + 5) / 2, 3);
						} else {
							GameUtil.drawIcon(g, 7, 10, rowY + (TextRenderer.lineHeights[0] + 5) / 2, 3);
						}
						TextRenderer.setText(items[category][index * 5]);
						boolean truncated = false;
						int textWidth = TextRenderer.width(0);
						while (textWidth + 20 > 173) {
							TextRenderer.truncate(-1);
							textWidth = TextRenderer.width(0);
							truncated = true;
						}
						if (truncated) {
							TextRenderer.truncate(-2);
							TextRenderer.append("..");
						}
						TextRenderer.draw(g, 20, rowY + 2, 0,
								!done && (items[category][index * 5 + 2][40] - progress[12] > 1 || price > money
										|| requiredLevel > level || requiredClass > Session.carClasses[progress[0]])
												? 1 : 0, 0);
					}
				}
				rowY += TextRenderer.lineHeights[0] + 5;
			}

			if (itemSelectable)
				GameUtil.drawIcon(g, 1, 11, 209, 3);

			GameUtil.drawIcon(g, 0, 165, 209, 3);
			break;
		}
		case 8: {
			Engine.clearScreen(0);

			TextRenderer.setShortText(items[category][selectedItems[category] * 5]);
			if (TextRenderer.width(1) > 176) {
				TextRenderer.draw(g, 0, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 0);
				TextRenderer.startTicker(3);
			} else {
				TextRenderer.setTickerDelay(1000);
				TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);
			}

			if (animProgress < 0.3f && introForward) {
				g.drawImage(itemImage, (int) (animProgress / 0.3f * 63.0F), 110, 3);
				g.drawImage(photo, (int) (176.0F - animProgress / 0.3f * 63.0F), 110, 3);
			} else if (animProgress < 0.7f) {
				g.drawImage(itemImage, 63, 110, 3);
				g.drawImage(photo, 113, 110, 3);
			} else {
				float phase = (animProgress - 0.7f) / 0.3f;
				g.drawImage(itemImage, (int) (43 + -38 * phase), (int) (85 + -60 * phase), 20);
				g.drawImage(photo, (int) (113 + 83 * phase), 110, 3);

				TextRenderer.drawPage(g, 2, (int) (220.0F + -143.0F * phase), false, true, 0);
				int y = (int) (-25.0F + 50.0F * phase);
				TextRenderer.setText(Engine.texts[59]);
				TextRenderer.append(": ");
				TextRenderer.appendNumber(items[category][selectedItems[category] * 5 + 2][26]);
				TextRenderer.draw(g, 55, y, 1, 0, 0);
				y += TextRenderer.lineHeights[1] + 2;
				if (entryFee > 0) {
					TextRenderer.setText(Engine.texts[44]);
					TextRenderer.append(": ");
					TextRenderer.appendNumber(entryFee * 1000);
					TextRenderer.appendChar('$');
					TextRenderer.draw(g, 55, y, 1, 0, 0);
					y += TextRenderer.lineHeights[1] + 2;
				}
				if (reward > 0) {
					TextRenderer.setText(Engine.texts[46]);
					TextRenderer.append(": ");
					TextRenderer.appendNumber(reward * 1000);
					TextRenderer.appendChar('$');
					TextRenderer.draw(g, 55, y, 1, 1, 0);
					y += TextRenderer.lineHeights[1] + 2;
				}
				if (completedBefore) {
					TextRenderer.setText(Engine.texts[47]);
					TextRenderer.draw(g, 55, y, 1, 1, 0);
				}
				if (animProgress == 1.0F) {
					TextRenderer.setText(Engine.texts[114]);
					TextRenderer.draw(g, 5, 215 - TextRenderer.lineHeights[0], 1, 1, 0);
					TextRenderer.setText(Engine.texts[115]);
					TextRenderer.draw(g, 171, 215 - TextRenderer.lineHeights[0], 1, 0, 2);
				}
			}
			break;
		}
		case 9: {
			Engine.clearScreen(0);

			boolean headerShown = false;
			if (!Session.quickRace && !practice) {
				if (won && (reward - entryFee > 0 || items[category][selectedItems[category] * 5 + 2][32] > 0)) {
					TextRenderer.setText(Engine.texts[46]);
					TextRenderer.appendChar(' ');
					if (reward - entryFee > 0) {
						TextRenderer.appendNumber((reward - entryFee) * 1000);
						TextRenderer.append("$ ");
					}
					if (items[category][selectedItems[category] * 5 + 2][32] > 0) {
						TextRenderer.appendText(Engine.texts[69]);
					}
					TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 1, 1);
					headerShown = true;
				} else if (!won && entryFee > 0) {
					TextRenderer.setText(Engine.texts[80]);
					TextRenderer.append(": ");
					TextRenderer.appendNumber(entryFee * 1000);
					TextRenderer.appendChar('$');
					TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 1, 1);
					headerShown = true;
				}
			}

			if (!headerShown && !practice) {
				if (won) {
					TextRenderer.setText(Engine.texts[48]);
					TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 1, 1);
				} else {
					TextRenderer.setText(Engine.texts[49]);
					TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);
				}
			}

			int y = 25;
			if (!Session.quickRace && itemImage != null && TextRenderer.hasContent()) {
				g.drawImage(itemImage, 5, 25, 20);
			} else {
				g.drawImage(photo, 5, 25, 20);
			}
			int valueX = 125;
			if (Engine.texts[124].length == 5)
				valueX = 120;

			// a target of 255 means the stat has no requirement
			boolean met = !(resultStats[0] > targetStats[0] && targetStats[0] != 255);
			TextRenderer.setText(Engine.texts[50]);
			TextRenderer.draw(g, 70, 25, 0, met ? 0 : 1, 0);
			GameUtil.drawIcon(g, met ? 9 : 10, 57, 32, 3);
			if (70 + TextRenderer.width(0) > valueX)
				y = 25 + TextRenderer.lineHeights[0];
			TextRenderer.setNumber(resultStats[0]);
			TextRenderer.draw(g, valueX, y, 0, met ? 0 : 1, 0);
			if (!met) {
				y += TextRenderer.lineHeights[0];
				TextRenderer.setNumber(targetStats[0]);
				TextRenderer.draw(g, valueX, y, 0, 0, 0);
			}
			y += TextRenderer.lineHeights[0];

			met = !(resultStats[1] < targetStats[1] && targetStats[1] != 255);
			TextRenderer.setText(Engine.texts[51]);
			TextRenderer.draw(g, 70, y, 0, met ? 0 : 1, 0);
			GameUtil.drawIcon(g, met ? 9 : 10, 57, y + 7, 3);
			if (70 + TextRenderer.width(0) > valueX)
				y += TextRenderer.lineHeights[0];
			TextRenderer.setNumber(resultStats[1]);
			TextRenderer.appendChar(' ');
			TextRenderer.appendText(Engine.texts[124]);
			TextRenderer.draw(g, valueX, y, 0, met ? 0 : 1, 0);
			if (!met) {
				y += TextRenderer.lineHeights[0];
				TextRenderer.setNumber(targetStats[1]);
				TextRenderer.appendChar(' ');
				TextRenderer.appendText(Engine.texts[124]);
				TextRenderer.draw(g, valueX, y, 0, 0, 0);
			}
			y += TextRenderer.lineHeights[0];

			met = !(resultStats[2] > targetStats[2] && targetStats[2] != 255);
			TextRenderer.setText(Engine.texts[52]);
			TextRenderer.draw(g, 70, y, 0, met ? 0 : 1, 0);
			GameUtil.drawIcon(g, met ? 9 : 10, 57, y + 7, 3);
			if (70 + TextRenderer.width(0) > valueX)
				y += TextRenderer.lineHeights[0];
			TextRenderer.clear();
			GameUtil.appendTime(resultStats[2] * 1000);
			TextRenderer.draw(g, valueX, y, 0, met ? 0 : 1, 0);
			if (!met) {
				y += TextRenderer.lineHeights[0];
				TextRenderer.clear();
				GameUtil.appendTime(targetStats[2] * 1000);
				TextRenderer.draw(g, valueX, y, 0, 0, 0);
			}
			y += TextRenderer.lineHeights[0];

			met = !(resultStats[3] > targetStats[3] && targetStats[3] != 255
					|| resultStats[4] < targetStats[4] && targetStats[4] != 255);
			TextRenderer.setText(Engine.texts[53]);
			TextRenderer.draw(g, 70, y, 0, met ? 0 : 1, 0);
			GameUtil.drawIcon(g, met ? 9 : 10, 57, y + 7, 3);
			if (70 + TextRenderer.width(0) > valueX)
				y += TextRenderer.lineHeights[0];
			TextRenderer.setNumber(resultStats[3]);
			TextRenderer.appendChar('/');
			TextRenderer.appendNumber(resultStats[4]);
			TextRenderer.draw(g, valueX, y, 0, met ? 0 : 1, 0);
			if (!met) {
				y += TextRenderer.lineHeights[0];
				TextRenderer.setNumber(targetStats[3] == 255 ? 0 : targetStats[3]);
				TextRenderer.appendChar('/');
				TextRenderer.appendNumber(targetStats[4] == 255 ? 0 : targetStats[4]);
				TextRenderer.draw(g, valueX, y, 0, 0, 0);
			}
			y += TextRenderer.lineHeights[0];

			met = !(resultStats[5] < targetStats[5] && targetStats[5] != 255);
			TextRenderer.setText(Engine.texts[85]);
			TextRenderer.draw(g, 70, y, 0, met ? 0 : 1, 0);
			GameUtil.drawIcon(g, met ? 9 : 10, 57, y + 7, 3);
			if (70 + TextRenderer.width(0) > valueX)
				y += TextRenderer.lineHeights[0];
			TextRenderer.setNumber(resultStats[5]);
			TextRenderer.draw(g, valueX, y, 0, met ? 0 : 1, 0);
			if (!met) {
				y += TextRenderer.lineHeights[0];
				TextRenderer.setNumber(targetStats[5]);
				TextRenderer.draw(g, valueX, y, 0, 0, 0);
			}
			y += TextRenderer.lineHeights[0] + 5;

			if (!Session.quickRace && TextRenderer.hasContent()) {
				TextRenderer.setPageHeight(220 - y - 25);
				TextRenderer.drawPage(g, 0, y, false, true, 0);
			}
			GameUtil.drawIcon(g, 1, 88, 209, 3);
			break;
		}
		case 10:
			Engine.clearScreen(0);

			TextRenderer.setText(Engine.texts[shopLabels[menuIndex]]);
			TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);
			TextRenderer.drawPage(g, 0, 20, false, helpScrollable, 0);

			GameUtil.drawIcon(g, 0, 165, 209, 3);
			break;
		case 11: {
			Engine.clearScreen(0);

			TextRenderer.setText(Engine.texts[102]);
			TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);

			g.setColor(-12303292);
			TextRenderer.setText(Engine.texts[45]);
			TextRenderer.draw(g, 5, 25, 1, 1, 0);

			int y = 25 + (TextRenderer.lineHeights[1] + 5);
			if (menuIndex == 0)
				g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
			TextRenderer.setText(Engine.texts[109]);
			TextRenderer.draw(g, 5, y, menuIndex == 0 ? 1 : 0, 0, 0);

			y += TextRenderer.lineHeights[0] + 5;
			if (menuIndex == 1)
				g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
			TextRenderer.setText(Engine.texts[110]);
			TextRenderer.draw(g, 5, y, menuIndex == 1 ? 1 : 0, 0, 0);

			y += TextRenderer.lineHeights[0] + 5;
			TextRenderer.setText(Engine.texts[111]);
			TextRenderer.draw(g, 5, y, 1, 1, 0);

			y += TextRenderer.lineHeights[1] + 5;
			if (menuIndex == 2)
				g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
			TextRenderer.setText(Engine.texts[112]);
			TextRenderer.draw(g, 5, y, menuIndex == 2 ? 1 : 0, 0, 0);

			y += TextRenderer.lineHeights[0] + 5;
			if (menuIndex > 2 && menuIndex < 8)
				g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
			TextRenderer.setText(Engine.texts[109]);
			TextRenderer.append(": ");
			for (int number = 1; number < 6; number++) {
				if (menuIndex == number + 2)
					TextRenderer.appendChar('\u0003');
				TextRenderer.appendNumber(number);
				if (menuIndex == number + 2)
					TextRenderer.appendChar('\u0005');
				if (number < 5)
					TextRenderer.append(", ");
			}
			TextRenderer.draw(g, 5, y, 0, 0, 0);

			y += TextRenderer.lineHeights[0] + 5;
			if (menuIndex > 7 && menuIndex < 13)
				g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
			TextRenderer.setText(Engine.texts[110]);
			TextRenderer.append(": ");
			for (int number = 1; number < 6; number++) {
				if (menuIndex == number + 7)
					TextRenderer.appendChar('\u0003');
				TextRenderer.appendNumber(number);
				if (menuIndex == number + 7)
					TextRenderer.appendChar('\u0005');
				if (number < 5)
					TextRenderer.append(", ");
			}
			TextRenderer.draw(g, 5, y, 0, 0, 0);

			y += TextRenderer.lineHeights[0] + 5;
			if (itemsEnabled) {
				if (menuIndex == 13)
					g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
				TextRenderer.setText(Engine.texts[136]);
				TextRenderer.draw(g, 5, y, menuIndex == 13 ? 1 : 0, 0, 0);
			}
			GameUtil.drawIcon(g, 0, 165, 209, 3);

			TextRenderer.setText(Engine.texts[113]);
			TextRenderer.draw(g, 5, 215 - TextRenderer.lineHeights[0], 1, 0, 0);
			break;
		}
		case 12:
			if (storyMode == 0 || storyMode == 3) {
				g.setColor(-16777216);
				g.fillRect(0, 0, 176, 220);

				if (TextRenderer.hasContent()) {
					if (storyMode == 3) {
						int top = (220 - images[0].getHeight() - TextRenderer.contentHeight()) / 2;
						g.drawImage(images[0], 88, top, 17);
						TextRenderer.drawPage(g, 0, top + images[0].getHeight(), false, true, 0);
					} else {
						g.drawImage(images[0], 88, 0, 17);
						TextRenderer.drawPage(g, 0, images[0].getHeight(), false, true, 0);
					}
				} else {
					g.drawImage(images[0], 88, 110, 3);
				}
			} else if (storyMode == 1) {
				Engine.clearScreen(-20);

				int offset = -TextRenderer.scrollOffset();
				byte[][] lines = TextRenderer.imageLines();
				for (int index = 0; index < lines.length; index++) {
					int y;
					if ((y = offset + lines[index][0] * TextRenderer.lineHeights[0] + 5) > -photo.getHeight()
							&& y < 220) {
						if (lines[index][1] == 0)
							g.drawImage(photo, 0, y, 0);
						else
							g.drawImage(images[lines[index][1] - 1], 0, y, 0);
					}
				}
				TextRenderer.drawPage(g, images[0].getWidth(), 0, false, true, 0);
				GameUtil.drawIcon(g, 1, 165, 209, 3);
			} else {
				Engine.clearScreen(-20);
				TextRenderer.drawPage(g, 0, 0, false, true, 0);
			}
			break;
		case 13:
			Engine.clearScreen(0);

			if (menuIndex == 0)
				TextRenderer.setText(Engine.texts[109]);
			else if (menuIndex == 1)
				TextRenderer.setText(Engine.texts[110]);
			else
				TextRenderer.setText(Engine.texts[102]);
			TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);
			TextRenderer.drawPage(g, 0, 20, false, false, 0);
			GameUtil.drawIcon(g, 0, 165, 209, 3);

			TextRenderer.setText(Engine.texts[113]);
			TextRenderer.draw(g, 5, 215 - TextRenderer.lineHeights[0], 1, 0, 0);
			break;
		case 14: {
			Engine.clearScreen(0);

			TextRenderer.setText(Engine.texts[126]);
			TextRenderer.draw(g, 88, (20 - TextRenderer.lineHeights[1]) / 2, 1, 0, 1);

			int y = 25;
			for (int index = 0; index < settingsLabels.length - (settings[7] == 0 && shopSmsEnabled ? 0 : 1); index++) {
				if ((supportsVideoCapture || index != 1) && (shareEnabled || index != 0)) {
					if (index == menuIndex) {
						g.setColor(-12303292);
						g.fillRect(0, y - 5, 176, TextRenderer.lineHeights[0] + 10);
						TextRenderer.setTextIndex(settingsLabels[index]);
						TextRenderer.draw(g, 5, y, 1, 0, 0);
					} else {
						TextRenderer.setTextIndex(settingsLabels[index]);
						TextRenderer.draw(g, 5, y, 0, 0, 0);
					}
					y += TextRenderer.lineHeights[0] + 5;
				}
			}

			GameUtil.drawIcon(g, 0, 165, 209, 3);
			GameUtil.drawIcon(g, 1, 11, 209, 3);
			break;
		}
		default:
			break;
		}

		if (KeyInput.failed(3))
			Engine.setState((byte) 98);
	}

	static void update() {
		if (Engine.inputResult == 1) {
			playerName = Engine.inputText;
			nameEntered = true;
			GameUtil.openStore();
			byte[] id = GameUtil.toBytes(profileId);
			GameUtil.writeRecord(new byte[] { 85, id[0], id[1], id[2], id[3], (byte) (photoTaken ? 1 : 0), 1 }, 5);
			GameUtil.writeRecord(playerName, 6);
			GameUtil.closeStore();

			Engine.closeInput();

			if (hasPhoto) {
				Engine.switchScreen((byte) 10, true);
				return;
			}

			if (!supportsVideoCapture) {
				if (photo == null) {
					photo = GameUtil.loadImage("");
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
					screen = 5;
					returnState = 4;
					wheelIndex = 0;
					targetAngle = 0.0F;
					cameraCapture.start();
				} else {
					hasPhoto = true;
					photo = null;
					photo = GameUtil.loadImage("");
					Engine.switchScreen((byte) 10, true);
				}
				Engine.closeDialog();
				return;
			}
			if (Engine.dialogId == 2) {
				if (Engine.dialogResult == 1) {
					long now = System.currentTimeMillis();
					String product = new String(Engine.texts[96]);
					String language = new String(Engine.texts[97]);
					String variant = new String(Engine.texts[98]);
					String version = GameUtil.appProperty("MIDlet-Version");
					long checksum = GameUtil.hash(gameName = new StringBuffer().append(gameName).append(product)
							.append(language).append(variant).append(now).append(version).toString());
					gameName = new StringBuffer().append("").append(product).append("&lng=").append(language)
							.append("").append(variant).append("&port=").append(checksum).append("").append(now)
							.append("").append(version).toString();
					GameUtil.prepareUpdate();
					gameName = GameUtil.encode(gameName);
					GameUtil.openUrl(new StringBuffer().append(updateUrl).append(gameName).toString(), true);
				}
				Engine.closeDialog();
				return;
			}
			if (Engine.dialogId == 3) {
				if (Engine.dialogResult == 2) {
					Engine.closeDialog();
					Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
					smsData = null;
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
					smsData = null;
				}
				Engine.closeDialog();
				return;
			}
			if (Engine.dialogId == 6) {
				if (Engine.dialogResult == 1) {
					Engine.switchScreen((byte) 18, true);
				} else {
					smsData = null;
				}
				Engine.closeDialog();
				return;
			}
			if (Engine.dialogId == 7) {
				if (Engine.dialogResult == 1)
					GameUtil.openUrl(moreGamesUrl, false);
				Engine.closeDialog();
				return;
			}
			if (Engine.dialogId == 15) {
				if (Engine.dialogResult == 1)
					GameUtil.openUrl(Engine.siteLink, false);
				Engine.closeDialog();
				return;
			}
		}
		if (checkBonusTimer())
			Engine.setState((byte) 11);
		switch (screen) {
		case -1:
			if (Engine.anyKeyPressed && Engine.transition == 0) {
				Engine.clearKeys();
				splashStage++;
				Engine.fading = true;
				Engine.transition = 3;
				if (splashStage > 2) {
					images[0] = null;
					images[1] = null;
					images[2] = null;
					images = null;
					Engine.fading = false;
					Engine.transition = 3;
					screen = 0;
					return;
				}
			}
			break;
		case 0:
			if (animProgress >= 0.0F) {
				if (animProgress < 0.3f)
					animProgress += Engine.delta * 0.12f;
				else
					animProgress += Engine.delta * 0.3f;
			} else {
				animProgress -= Engine.delta * 2.0F;
				if (!World.flags[1]) {
					TimerSource.penalty = Engine.verify(new String(World.code),
							GameUtil.seedPart + Session.seedPart >> 1);
					World.flags[1] = true;
				}
				menuImage1 = null;
				menuImage2 = null;
				screen = 1;
				Engine.switchScreen((byte) 5, true);
			}
			if (Engine.anyKeyPressed && loadStage != 0 && animProgress > 0.7f) {
				GameUtil.services[2] = Session.create(Engine.midlet, paramTable, "501", KeyInput.callback);
				Engine.clearKeys();
				animProgress = -0.001f;
				GameUtil.services[1] = Match.create(Engine.midlet, paramTable, "", KeyInput.callback);
				return;
			}
			break;
		case 1:
			if (wheelAngle > 360.0F && targetAngle > 360.0F) {
				wheelAngle -= 360.0F;
				targetAngle -= 360.0F;
			}
			wheelAngle = GameUtil.wrapAngle(wheelAngle + (targetAngle - wheelAngle) * 2.0F * Engine.delta);
			GameUtil.updateEffects();
			Engine.matrix.reset();
			Engine.matrix.rotate(spinAngle, 0.0f, 1.0f, 0.0f);
			if ((spinAngle += Engine.delta * 20.0F) > 360.0F)
				spinAngle -= 360.0F;
			if (Engine.keys[11]) {
				Engine.showDialog(0, Engine.texts[30], Engine.texts[27], Engine.texts[28]);
				return;
			}
			if (Engine.keys[Engine.keyLeft]) {
				if (--wheelIndex < 0)
					wheelIndex = (byte) (wheelCount - 1);
				Engine.clearKeys();
				targetAngle = 360 - 360 * wheelIndex / wheelCount;
				if (wheelAngle - targetAngle > 180.0F) {
					targetAngle += 360.0F;
				} else if (targetAngle - wheelAngle > 180.0F)
					wheelAngle += 360.0F;
			} else if (Engine.keys[Engine.keyRight]) {
				if (++wheelIndex >= wheelCount)
					wheelIndex = 0;
				Engine.clearKeys();
				targetAngle = 360 - 360 * wheelIndex / wheelCount;
				if (wheelAngle - targetAngle > 180.0F) {
					targetAngle += 360.0F;
				} else if (targetAngle - wheelAngle > 180.0F)
					wheelAngle += 360.0F;
			}

			if (Engine.transition == 0 && (Engine.keys[9] || Engine.keys[10])) {
				if (CameraCapture.status != 2139062141 || Session.penalty > 0 || TimerSource.penalty > 0
						|| KeyInput.penalty > 0 || ResourceLoader.penalty > 0) {
					unlockSmsEnabled = false;
					creditsSmsEnabled = false;
					shopSmsEnabled = false;
				}
				if (wheelIndex == 0) {
					(images = new Image[2])[0] = GameUtil.loadImage("/fast.cc");
					images[1] = GameUtil.loadImage("/fast2.cc");
					Engine.transition = 3;
					screen = 2;
					spinDirection = (byte) (GameUtil.randomFloat() > 0.5f ? -1 : 1);
					spinLevel = (byte) (int) (2.0F + GameUtil.randomFloat() * 4.0F);
					speedLevel = (byte) (int) (1.0F + GameUtil.randomFloat() * 2.0F);
				} else if (wheelIndex == 1) {
					wheelIndex = 0;
					targetAngle = 0.0F;
					if (playerName == null) {
						Engine.showInput(1, 10, Engine.texts[101], "          ");
					} else {
						if (hasPhoto) {
							Engine.switchScreen((byte) 10, true);
							return;
						}
						if (!supportsVideoCapture) {
							if (photo == null) {
								photo = GameUtil.loadImage("");
							}
							Engine.switchScreen((byte) 10, true);
							return;
						}
						Engine.showDialog(1, Engine.texts[31], Engine.texts[27], Engine.texts[28]);
					}
				} else if (wheelIndex == 2) {
					Engine.transition = 3;
					screen = 3;
					menuIndex = 0;
				} else if (moreGamesUrl != null && wheelIndex == 3) {
					Engine.showDialog(7, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
				} else if (moreGamesUrl != null && wheelIndex == 4 || moreGamesUrl == null && wheelIndex == 3) {
					Engine.transition = 3;
					screen = 6;
					menuIndex = 0;
				} else if (moreGamesUrl != null && wheelIndex == 5 || moreGamesUrl == null && wheelIndex == 4) {
					Engine.showDialog(0, Engine.texts[30], Engine.texts[27], Engine.texts[28]);
				}
				Engine.clearKeys();
				return;
			}
			break;
		case 2:
			if (!Engine.keys[9] && !Engine.keys[10]) {
				if (Engine.keys[11]) {
					images[0] = null;
					images[1] = null;
					images = null;
					Engine.transition = 3;
					screen = 1;
					Engine.clearKeys();
					return;
				}
				if (Engine.keys[Engine.keyUp]) {
					previousTrackRow = trackRow;
					trackRow--;
					trackColumn = 0;
					if (trackRow < 0)
						trackRow = 3;
					trackColumn = 0;
					Engine.keys[Engine.keyUp] = false;
					rowSlide = 1.0F;
				} else if (Engine.keys[Engine.keyDown]) {
					previousTrackRow = trackRow;
					if (++trackRow > 3)
						trackRow = 0;
					trackColumn = 0;
					Engine.keys[Engine.keyDown] = false;
					rowSlide = 1.0F;
				}
				if (Engine.keys[Engine.keyLeft]) {
					previousTrackColumn = trackColumn;
					if (--trackColumn < 0)
						trackColumn = 4;
					Engine.keys[Engine.keyLeft] = false;
					columnSlide = 1.0F;
				} else if (Engine.keys[Engine.keyRight]) {
					previousTrackColumn = trackColumn;
					if (++trackColumn > 4)
						trackColumn = 0;
					Engine.keys[Engine.keyRight] = false;
					columnSlide = 1.0F;
				}
				if (Engine.keys[4]) {
					if (++spinLevel > 7)
						spinLevel = 0;
					Engine.keys[4] = false;
				}
				if (Engine.keys[13]) {
					spinDirection = (byte) (spinDirection == -1 ? 1 : -1);
					Engine.keys[13] = false;
				}
				if (Engine.keys[12]) {
					if (++speedLevel > 3)
						speedLevel = 1;
					Engine.keys[12] = false;
				}
				if ((rowSlide -= Engine.delta) < 0.0F)
					rowSlide = 0.0F;
				if ((columnSlide -= Engine.delta) < 0.0F) {
					columnSlide = 0.0F;
					return;
				}
				break;
			}
			if ((unlockedTracks & 1 << trackRow * 5 + trackColumn) != 0) {
				int group = trackRow / 2 + 1;
				int track = trackColumn + 1;
				Session.quickRace = true;
				int difficulty = 1;
				if (spinLevel >= 6)
					difficulty = 3;
				else if (spinLevel >= 3)
					difficulty = 2;
				else if (spinLevel == 0)
					difficulty = 0;
				int laps;
				if ((laps = 8 - spinLevel) > 6)
					laps = 6;
				if (group == 1 && trackRow % 2 + 1 == 2)
					laps = (int) (laps * 0.75F);
				Match.setup(settings[3] + 1, track, spinDirection, group, trackRow % 2 + 1,
						Match.variants[group - 1][track - 1][(int) (GameUtil.randomFloat()
								* Match.variants[group - 1][track - 1].length)],
						difficulty, spinLevel, laps, 0, -1.0F, 1.0F, speedLevel, 100, 0);
				setTargetStats(1, -1, -1, 50, -1, -1);
				Engine.setState((byte) 4);
			} else if (settings[7] == 0 && unlockSmsEnabled) {
				smsData = new String[] { null, Engine.getParam(""), Engine.getParam(""), Engine.getParam(""),
						new String(Engine.texts[27]), new String(Engine.texts[28]) };
				byte[] message = GameUtil.textBytes(smsData[1]);
				GameUtil.decode(message);
				Engine.showDialog(6, message, GameUtil.textBytes(smsData[4]), GameUtil.textBytes(smsData[5]));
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
				screen = 1;
				Engine.clearKeys();
				if (settings[1] == 0)
					Engine.sound.release();
				Engine.save(settings, 1);
				return;
			}
			if (Engine.keys[Engine.keyUp]) {
				if (--menuIndex == 7 && !unlockSmsEnabled && !creditsSmsEnabled && !shopSmsEnabled)
					menuIndex--;
				if (menuIndex < 0)
					menuIndex = (byte) (upgradeLabels.length - 1);
				Engine.clearKeys();
			} else if (Engine.keys[Engine.keyDown]) {
				if (++menuIndex == 7 && !unlockSmsEnabled && !creditsSmsEnabled && !shopSmsEnabled)
					menuIndex++;
				if (menuIndex >= upgradeLabels.length)
					menuIndex = 0;
				Engine.clearKeys();
			}
			if (Engine.keys[Engine.keyLeft]) {
				settings[menuIndex]--;
				if (settings[menuIndex] < 0)
					settings[menuIndex] = 0;
				else if (menuIndex == 1) {
					if (settings[1] == 0) {
						Engine.sound.stop();
					} else if (Engine.sound.player == null) {
						Engine.switchScreen((byte) 7, false);
					} else {
						Engine.sound.play(settings[14]);
					}
				} else if (menuIndex == 7) {
					Engine.showDialog(-2, settings[7] == 0 ? Engine.texts[133] : Engine.texts[134], null,
							Engine.texts[73]);
				}
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[Engine.keyRight]) {
				settings[menuIndex]++;
				if (settings[menuIndex] >= optionLevels[menuIndex].length)
					settings[menuIndex] = (byte) (optionLevels[menuIndex].length - 1);
				else if (menuIndex == 1) {
					if (settings[1] == 0) {
						Engine.sound.stop();
					} else if (Engine.sound.player == null) {
						Engine.switchScreen((byte) 7, false);
					} else {
						Engine.sound.play(settings[14]);
					}
				} else if (menuIndex == 7) {
					Engine.showDialog(-2, settings[7] == 0 ? Engine.texts[133] : Engine.texts[134], null,
							Engine.texts[73]);
				}
				Engine.clearKeys();
				return;
			}
			break;
		case 4:
			if (Engine.transition == 0
					&& (CameraCapture.status == 2139062142 || CameraCapture.status == Integer.MAX_VALUE)) {
				CameraCapture.status = 1020000;
				settings[20] = (byte) CameraCapture.status;
				settings[19] = (byte) (CameraCapture.status >>> 8);
				settings[18] = (byte) (CameraCapture.status >>> 16);
				settings[17] = (byte) (CameraCapture.status >>> 24);
			}
			if (wheelAngle > 360.0F && targetAngle > 360.0F) {
				wheelAngle -= 360.0F;
				targetAngle -= 360.0F;
			}
			wheelAngle = GameUtil.wrapAngle(wheelAngle + (targetAngle - wheelAngle) * 2.0F * Engine.delta);
			Engine.matrix.reset();
			Engine.matrix.rotate(spinAngle, 0.0f, 1.0f, 0.0f);
			if ((spinAngle += Engine.delta * 20.0F) > 360.0F)
				spinAngle -= 360.0F;
			if (Engine.keys[11]) {
				Engine.transition = 3;
				screen = 1;
				wheelIndex = 1;
				targetAngle = 360 - 360 * wheelIndex / wheelCount;
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[Engine.keyLeft]) {
				if (--wheelIndex < 0)
					wheelIndex = (byte) (resultLabels.length - 1);
				Engine.clearKeys();
				targetAngle = 360 - 360 * wheelIndex / resultLabels.length;
				if (wheelAngle - targetAngle > 180.0F) {
					targetAngle += 360.0F;
				} else if (targetAngle - wheelAngle > 180.0F)
					wheelAngle += 360.0F;
			} else if (Engine.keys[Engine.keyRight]) {
				if (++wheelIndex >= resultLabels.length)
					wheelIndex = 0;
				Engine.clearKeys();
				targetAngle = 360 - 360 * wheelIndex / resultLabels.length;
				if (wheelAngle - targetAngle > 180.0F) {
					targetAngle += 360.0F;
				} else if (targetAngle - wheelAngle > 180.0F)
					wheelAngle += 360.0F;
			}
			if (!Engine.keys[9] && !Engine.keys[10])
				break;
			switch (wheelIndex) {
			case 0: {
				Match.raceType = 2;
				// daytime between 8:00 and 19:59
				int hour;
				Match.timeOfDay = (byte) ((hour = (int) (Engine.time / 3600000L % 24L)) >= 8 && hour <= 19 ? 1 : 2);
				Session.quickRace = false;
				Match.start(settings[3] + 1);
				Engine.setState((byte) 4);
				break;
			}
			case 1:
				category = 0;
				if (storyRecord[0] != 0) {
					Engine.switchScreen((byte) 15, true);
					return;
				}
				screen = 7;
				Engine.transition = 3;
				break;
			case 2:
				category = 1;
				if (storyRecord[0] != 0) {
					Engine.switchScreen((byte) 15, true);
					return;
				}
				screen = 7;
				Engine.transition = 3;
				break;
			case 3:
				screen = 14;
				menuIndex = 0;
				if (!shareEnabled && menuIndex == 0)
					menuIndex++;
				if (!supportsVideoCapture && menuIndex == 1)
					menuIndex++;
				Engine.transition = 3;
				break;
			default:
				break;
			}
			Engine.clearKeys();
			return;
		case 5: {
			if (Engine.keys[11] && !cameraCapture.busy) {
				Engine.clearKeys();
				cameraCapture.stop();
				if (photo == null) {
					photo = GameUtil.loadImage("");
				}
				screen = returnState;
				Engine.transition = 3;
				Engine.idleFrames = 0;
				Engine.switchScreen((byte) 10, true);
				return;
			}
			if (!Engine.keys[10] && !Engine.keys[9] || cameraCapture.busy)
				break;
			Engine.clearKeys();
			Image captured = cameraCapture.capture(40, 47);
			cameraCapture.stop();
			if (captured != null) {
				photo = captured;
				int[] pixels = new int[40 * 47];
				photo.getRGB(pixels, 0, 40, 0, 0, 40, 47);
				byte[] photoData = new byte[4 * 40 * 47];
				for (int index = 0; index < pixels.length; index++) {
					photoData[index << 2] = (byte) (0xff & pixels[index] >> 24);
					photoData[(index << 2) + 1] = (byte) (0xff & pixels[index] >> 16);
					photoData[(index << 2) + 2] = (byte) (0xff & pixels[index] >> 8);
					photoData[(index << 2) + 3] = (byte) (0xff & pixels[index]);
				}
				GameUtil.openStore();
				photoTaken = true;
				byte[] id = GameUtil.toBytes(profileId);
				GameUtil.writeRecord(new byte[] { 85, id[0], id[1], id[2], id[3], 1, (byte) (nameEntered ? 1 : 0) }, 5);
				GameUtil.writeRecord(photoData, 2);
				GameUtil.closeStore();
				hasPhoto = true;
			} else if (photo == null) {
				photo = GameUtil.loadImage("");
			}
			cameraCapture.busy = false;
			screen = returnState;
			Engine.transition = 3;
			Engine.idleFrames = 0;
			Engine.switchScreen((byte) 10, true);
			return;
		}
		case 6:
			if (Engine.keys[11]) {
				Engine.transition = 3;
				screen = 1;
				Engine.clearKeys();
				return;
			}
			if (!Engine.keys[10] && !Engine.keys[9]) {
				boolean licensed = CameraCapture.status == 2139062141 && Session.penalty <= 0
						&& TimerSource.penalty <= 0 && KeyInput.penalty <= 0 && ResourceLoader.penalty <= 0;
				if (Engine.keys[Engine.keyUp]) {
					if (--menuIndex < 0)
						menuIndex = (byte) (shopLabels.length - 1 - (licensed ? 0 : 1));
					Engine.clearKeys();
					return;
				}
				if (Engine.keys[Engine.keyDown]) {
					if (++menuIndex >= shopLabels.length - (licensed ? 0 : 1))
						menuIndex = 0;
					Engine.clearKeys();
					return;
				}
				break;
			}
			switch (menuIndex) {
			case 0:
				helpScrollable = true;
				TextRenderer.layout("help", 175, 175, 219, 131, GameUtil.loadText(""), 0);
				Engine.transition = 3;
				screen = 10;
				break;
			case 1:
				helpScrollable = true;
				TextRenderer.layout("help", 175, 175, 219, 131, GameUtil.loadText(""), 0);
				Engine.transition = 3;
				screen = 10;
				break;
			case 2:
				helpScrollable = false;
				TextRenderer.layout("help", 175, 175, 219, 131, GameUtil.loadText("/keys.cc"), 0);
				Engine.transition = 3;
				screen = 10;
				break;
			case 3:
				helpScrollable = false;
				TextRenderer.layout("help", 175, 175, 219, 131, GameUtil.loadText("/auth.cc"), 0);
				Engine.transition = 3;
				screen = 10;
				break;
			case 4:
				Engine.showDialog(2, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
				break;
			default:
				break;
			}
			Engine.clearKeys();
			return;
		case 7: {
			if (selectedItems[category] == -1) {
				selectedItems[category] = lastSelected[category];
				listTop = 20 - selectedItems[category] * (TextRenderer.lineHeights[0] + 5);
				while (listTop + items[category].length / 5 * (TextRenderer.lineHeights[0] + 5) < 190)
					listTop += TextRenderer.lineHeights[0] + 5;
			}

			if (Engine.keys[11]) {
				TextRenderer.resetTicker();
				Engine.transition = 3;
				screen = 4;
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[Engine.keyUp]) {
				TextRenderer.resetTicker();
				selectedItems[category]--;
				if (selectedItems[category] < 0)
					selectedItems[category] = 0;
				else if (selectedItems[category] >= items[category].length / 5)
					selectedItems[category] = (byte) (items[category].length / 5 - 1);
				Engine.keys[Engine.keyUp] = false;
			} else if (Engine.keys[Engine.keyDown]) {
				TextRenderer.resetTicker();
				selectedItems[category]++;
				if (selectedItems[category] < 0)
					selectedItems[category] = 0;
				else if (selectedItems[category] >= items[category].length / 5)
					selectedItems[category] = (byte) (items[category].length / 5 - 1);
				Engine.keys[Engine.keyDown] = false;
			}
			if (!Engine.keys[9] && !Engine.keys[10] || !itemSelectable)
				break;

			TextRenderer.resetTicker();
			animProgress = 0.0F;
			TextRenderer.layout("item", 173, 113, 217, 69, items[category][selectedItems[category] * 5 + 1], 0);

			int mask = GameUtil.bit((category == 0 ? (int) selectedItems[category]
					: items[0].length / 5 + selectedItems[category]) % 8);
			completedBefore = (completed[(category == 0 ? (int) selectedItems[category]
					: items[0].length / 5 + selectedItems[category]) / 8] & mask) != 0;
			reward = GameUtil.toShort((int) items[category][selectedItems[category] * 5 + 2][5],
					(int) items[category][selectedItems[category] * 5 + 2][6]);
			rewardLevel = items[category][selectedItems[category] * 5 + 2][7];
			entryFee = completedBefore ? (short) 0
					: GameUtil.toShort((int) items[category][selectedItems[category] * 5 + 2][8],
							(int) items[category][selectedItems[category] * 5 + 2][9]);
			practice = items[category][selectedItems[category] * 5 + 2][40] == -1;

			if (completedBefore && reward > 0) {
				// repeated wins pay a third
				int reduced;
				if ((reduced = GameUtil.round(reward / 3.0F)) == 0)
					reduced = 1;
				reward = (short) reduced;
			} else if (!completedBefore && items[category][selectedItems[category] * 5 + 2][18] > 1
					&& money + reward - entryFee < Session.classPrices[items[category][selectedItems[category] * 5 + 2][18]]) {
				// make sure a win leaves enough money for the next car class
				int needed = Session.classPrices[items[category][selectedItems[category] * 5 + 2][18]] - money
						+ entryFee;
				switch (items[category][selectedItems[category] * 5 + 2][18]) {
				case 2:
					needed += 3;
					break;
				case 4:
					needed += 7;
					break;
				case 5:
					needed += 15;
					break;
				case 7:
					needed += 25;
					break;
				case 8:
					needed += 20;
					break;
				default:
					break;
				}
				for (; needed % 10 != 0 && needed % 10 != 5; needed++) {
				}
				reward = (short) needed;
			}

			showHint = false;
			itemImage = null;
			itemImage = GameUtil.loadImage("" + items[category][selectedItems[category] * 5 + 2][0] + "");
			screen = 8;
			introForward = true;
			Engine.clearKeys();
			return;
		}
		case 8:
			if (introForward) {
				if ((animProgress += Engine.delta * 0.4f) > 1.0F)
					animProgress = 1.0F;
			} else if ((animProgress -= Engine.delta * 0.4f) < 0.0F) {
				TextRenderer.release();
				itemImage = null;
				byte group = items[category][selectedItems[category] * 5 + 2][12];
				byte track = items[category][selectedItems[category] * 5 + 2][10];
				Session.quickRace = false;
				Match.setup(settings[3] + 1, track, items[category][selectedItems[category] * 5 + 2][11], group,
						items[category][selectedItems[category] * 5 + 2][13],
						Match.variants[group - 1][track - 1][items[category][selectedItems[category] * 5 + 2][14]],
						items[category][selectedItems[category] * 5 + 2][15],
						items[category][selectedItems[category] * 5 + 2][16],
						items[category][selectedItems[category] * 5 + 2][17],
						items[category][selectedItems[category] * 5 + 2][18],
						items[category][selectedItems[category] * 5 + 2][19],
						items[category][selectedItems[category] * 5 + 2][20] / 100.0F,
						items[category][selectedItems[category] * 5 + 2][26],
						items[category][selectedItems[category] * 5 + 2][27],
						(items[category][selectedItems[category] * 5 + 2][29] & 0xff) << 16
								| (items[category][selectedItems[category] * 5 + 2][30] & 0xff) << 8
								| items[category][selectedItems[category] * 5 + 2][35] & 0xff);
				setTargetStats(items[category][selectedItems[category] * 5 + 2][21],
						items[category][selectedItems[category] * 5 + 2][22],
						GameUtil.toShort((int) items[category][selectedItems[category] * 5 + 2][23],
								(int) items[category][selectedItems[category] * 5 + 2][41]),
						items[category][selectedItems[category] * 5 + 2][24],
						items[category][selectedItems[category] * 5 + 2][25],
						items[category][selectedItems[category] * 5 + 2][28]);
				Engine.transition = 1;
				Engine.setState((byte) 9);
				return;
			}
			if (Engine.keys[11] && animProgress == 1.0F) {
				Engine.transition = 3;
				TextRenderer.release();
				screen = 7;
				itemImage = null;
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[Engine.keyUp]) {
				TextRenderer.scroll(-Engine.delta * 40.0F);
			} else if (Engine.keys[Engine.keyDown]) {
				TextRenderer.scroll(Engine.delta * 40.0F);
			}
			if (!Engine.keys[9] && !Engine.keys[10] || animProgress != 1.0F)
				break;
			Engine.clearKeys();
			introForward = false;
			return;
		case 9:
			if (!Session.quickRace) {
				if (!TextRenderer.hasContent()) {
					if (storyRecord[0] != 0) {
						targetStats = null;
						resultStats = null;
						itemImage = null;
						Engine.switchScreen((byte) 15, true);
						return;
					}
				} else if (Engine.keys[Engine.keyUp]) {
					TextRenderer.scroll(-Engine.delta * 40.0F);
				} else if (Engine.keys[Engine.keyDown]) {
					TextRenderer.scroll(Engine.delta * 40.0F);
				}
			}
			if (!Engine.keys[9] && !Engine.keys[10] && !Engine.keys[11])
				break;
			if (Session.quickRace) {
				Engine.transition = 3;
				screen = 1;
			} else {
				Engine.transition = 3;
				TextRenderer.release();
				if (storyRecord[0] != 0) {
					targetStats = null;
					resultStats = null;
					itemImage = null;
					Engine.switchScreen((byte) 15, true);
					return;
				}
				if (showHint) {
					Engine.hintPending = true;
				}
				screen = 7;
			}
			targetStats = null;
			resultStats = null;
			itemImage = null;
			return;
		case 10:
			if (Engine.keys[11]) {
				TextRenderer.release();
				Engine.transition = 3;
				screen = 6;
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[Engine.keyUp]) {
				TextRenderer.scroll(-Engine.delta * 40.0F);
				return;
			}
			if (Engine.keys[Engine.keyDown]) {
				TextRenderer.scroll(Engine.delta * 40.0F);
				return;
			}
			break;
		case 11:
			if (Engine.keys[11]) {
				Engine.clearKeys();
				Engine.transition = 3;
				screen = 14;
				menuIndex = 0;
				if (!shareEnabled && menuIndex == 0)
					menuIndex++;
				if (!supportsVideoCapture && menuIndex == 1)
					menuIndex++;
				return;
			}
			if (Engine.keys[9]) {
				Engine.clearKeys();
				if (menuIndex == 13) {
					Engine.showDialog(15, Engine.texts[99], Engine.texts[27], Engine.texts[28]);
					return;
				}
				screen = 13;
				Engine.switchScreen((byte) 13, true);
				return;
			}
			if (Engine.keys[10]) {
				if (storyRecord[2] == 1) {
					Engine.switchScreen((byte) 14, true);
				} else if (creditsSmsEnabled) {
					smsData = new String[] { null, Engine.getParam(""), Engine.getParam(""), Engine.getParam(""),
							new String(Engine.texts[27]), new String(Engine.texts[28]) };
					byte[] message = GameUtil.textBytes(smsData[1]);
					GameUtil.decode(message);
					Engine.showDialog(3, message, GameUtil.textBytes(smsData[4]), GameUtil.textBytes(smsData[5]));
				} else {
					Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
				}
				Engine.clearKeys();
			}
			if (Engine.keys[Engine.keyUp]) {
				if (menuIndex == 0) {
					menuIndex = (byte) (itemsEnabled ? 13 : 8);
				} else if (menuIndex == 13) {
					menuIndex = 8;
				} else if (menuIndex >= 8 && menuIndex <= 12) {
					menuIndex = 3;
				} else if (menuIndex >= 3 && menuIndex <= 7)
					menuIndex = 2;
				else
					menuIndex--;
				Engine.clearKeys();
			} else if (Engine.keys[Engine.keyDown]) {
				if (menuIndex == 13) {
					menuIndex = 0;
				} else if (menuIndex >= 8) {
					menuIndex = (byte) (itemsEnabled ? 13 : 0);
				} else if (menuIndex >= 3 && menuIndex <= 7)
					menuIndex = 8;
				else
					menuIndex++;
				Engine.clearKeys();
			}
			if (Engine.keys[Engine.keyRight]) {
				if (menuIndex >= 8 && menuIndex < 12) {
					menuIndex++;
				} else if (menuIndex >= 3 && menuIndex < 7)
					menuIndex++;
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[Engine.keyLeft]) {
				if (menuIndex > 8 && menuIndex <= 12) {
					menuIndex--;
				} else if (menuIndex > 3 && menuIndex <= 7)
					menuIndex--;
				Engine.clearKeys();
				return;
			}
			break;
		case 12:
			if (!Engine.keys[10] && !Engine.keys[11] && !Engine.keys[9]) {
				if (TextRenderer.hasContent()) {
					if (Engine.keys[Engine.keyUp]) {
						Engine.scrollDelay = 9999;
						TextRenderer.scroll(-Engine.delta * 40.0F);
					} else if (Engine.keys[Engine.keyDown]) {
						Engine.scrollDelay = 9999;
						TextRenderer.scroll(Engine.delta * 40.0F);
					}
					if (Engine.scrollDelay < 0) {
						Engine.scrollDelay += Engine.scrollDelayStep;
						return;
					}
					// automatic scrolling until the player scrolls manually
					if (Engine.scrollDelay != 9999) {
						TextRenderer.scroll(Engine.delta * 5.0F);
						return;
					}
				}
				break;
			}
			Engine.clearKeys();
			images = null;
			TextRenderer.release();
			if (storyResult == 0) {
				Engine.transition = 3;
				screen = 7;
				storyRecord[0] = 0;
				Engine.save(storyRecord, 8);
				return;
			}
			if (storyResult == 100) {
				Engine.transition = 3;
				screen = 1;
				wheelIndex = 0;
				targetAngle = 360 - 360 * wheelIndex / wheelLabels.length;
				storyRecord[0] = 0;
				Engine.save(storyRecord, 8);
				return;
			}
			storyRecord[0] = storyResult;
			Engine.switchScreen((byte) 15, true);
			return;
		case 13:
			if (Engine.keys[11]) {
				TextRenderer.release();
				Engine.transition = 3;
				screen = 11;
				Engine.clearKeys();
				return;
			}
			if (Engine.keys[10]) {
				if (storyRecord[2] == 1) {
					Engine.switchScreen((byte) 14, true);
				} else if (creditsSmsEnabled) {
					smsData = new String[] { null, Engine.getParam(""), Engine.getParam(""), Engine.getParam(""),
							new String(Engine.texts[27]), new String(Engine.texts[28]) };
					byte[] message = GameUtil.textBytes(smsData[1]);
					GameUtil.decode(message);
					Engine.showDialog(3, message, GameUtil.textBytes(smsData[4]), GameUtil.textBytes(smsData[5]));
				} else {
					Engine.showDialog(4, Engine.texts[118], null, Engine.texts[100]);
				}
				Engine.clearKeys();
			}
			if (Engine.keys[Engine.keyUp]) {
				TextRenderer.scroll(-Engine.delta * 40.0F);
				return;
			}
			if (Engine.keys[Engine.keyDown]) {
				TextRenderer.scroll(Engine.delta * 40.0F);
			}
			break;
		case 14:
			if (Engine.keys[11]) {
				Engine.transition = 3;
				screen = 4;
				Engine.clearKeys();
				return;
			}
			if (!Engine.keys[10] && !Engine.keys[9]) {
				if (Engine.keys[Engine.keyUp]) {
					menuIndex--;
					if (!supportsVideoCapture && menuIndex == 1)
						menuIndex--;
					if (!shareEnabled && menuIndex == 0)
						menuIndex--;
					if (menuIndex < 0)
						menuIndex = (byte) (settingsLabels.length - 1 - (settings[7] == 0 && shopSmsEnabled ? 0 : 1));
					if (!supportsVideoCapture && menuIndex == 1)
						menuIndex--;
					if (!shareEnabled && menuIndex == 0)
						menuIndex--;
					Engine.clearKeys();
					return;
				}
				if (Engine.keys[Engine.keyDown]) {
					if (++menuIndex >= settingsLabels.length - (settings[7] == 0 && shopSmsEnabled ? 0 : 1))
						menuIndex = 0;
					if (!shareEnabled && menuIndex == 0)
						menuIndex++;
					if (!supportsVideoCapture && menuIndex == 1)
						menuIndex++;
					Engine.clearKeys();
					return;
				}
				break;
			}
			switch (menuIndex) {
			case 0:
				menuIndex = 0;
				screen = 11;
				Engine.transition = 3;
				break;
			case 1:
				screen = 5;
				returnState = 4;
				cameraCapture.start();
				break;
			case 2:
				Engine.showInput(1, 10, Engine.texts[101], "          ");
				break;
			case 3: {
				smsData = new String[] { null, Engine.getParam(""), Engine.getParam("AA"), Engine.getParam(""),
						new String(Engine.texts[27]), new String(Engine.texts[28]) };
				byte[] message = GameUtil.textBytes(smsData[1]);
				GameUtil.decode(message);
				Engine.showDialog(5, message, GameUtil.textBytes(smsData[4]), GameUtil.textBytes(smsData[5]));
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

	private static void setTargetStats(int position, int time, int lapTime, int damage, int laps, int overtakes) {
		(targetStats = new int[6])[0] = GameUtil.unsigned(position);
		targetStats[1] = GameUtil.unsigned(time);
		targetStats[2] = GameUtil.unsigned(lapTime);
		targetStats[3] = GameUtil.unsigned(damage);
		targetStats[4] = GameUtil.unsigned(laps);
		targetStats[5] = GameUtil.unsigned(overtakes);
	}

	static void computeStats() {
		for (int group = 0; group < 2; group++) {
			totalCounts[group] = (byte) (items[group].length / 5);
			hitCounts[group] = 0;
			missCounts[group] = 0;
			for (int index = 0; index < items[group].length / 5; index++) {
				short price = GameUtil.toShort((int) items[group][index * 5 + 2][1], (int) items[group][index * 5 + 2][2]);
				byte requiredLevel = items[group][index * 5 + 2][3];
				byte requiredClass = items[group][index * 5 + 2][4];
				int mask = GameUtil.bit((group == 0 ? index : items[0].length / 5 + index) % 8);
				boolean done;
				if (done = (completed[(group == 0 ? index : items[0].length / 5 + index) / 8] & mask) != 0)
					hitCounts[group]++;
				if ((done || items[group][index * 5 + 2][40] - progress[12] <= 1 && price <= money
						&& requiredLevel <= level && requiredClass <= Session.carClasses[progress[0]]) && !done)
					missCounts[group]++;
			}
		}
	}

	static boolean checkBonusTimer() {
		boolean active;
		if (active = TimerSource.penalty > 0 && TimerSource.penalty < 500)
			Engine.setState((byte) 75);
		return active;
	}
}
