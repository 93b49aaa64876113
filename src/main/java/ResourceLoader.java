/**
 * Keeps the static camera and side-feedback state for the match screen. reset() sets camera
 * defaults, advances the view mode from the stored setting, and builds the feedback meshes and
 * message sources that the game mode and variant call for. updateCamera() runs each frame: it
 * builds the view transform in matrixStack from PenaltyCounter's pose according to viewMode,
 * copies it into AppController.viewMatrix, reads the eye position back, and derives feedback fades
 * or orbit phase from the view heading. release() frees what reset() built and writes viewMode and
 * savedSetting back into GameScreen.settings, so reset() must come before updateCamera() touches
 * the meshes.
 */
final class ResourceLoader {
	static boolean[] initFlags;
	static byte[] headerNameBytes;
	private static float orbitPhase;
	static float angle;
	static MessageSource primaryModel;
	static MessageSource secondaryModel;
	private static short[][] angleOffsets;
	static final TransformMatrix matrixStack;
	private static float smoothedYaw;
	private static float wobblePhase;
	static float fieldOfView;
	static boolean leftAlertActive;
	static boolean rightAlertActive;
	static float savedAngle;
	private static float followDistance;
	static float cameraHeight;
	static float cameraY;
	static float cameraX;
	static float cameraZ;
	static byte viewMode;
	static byte savedSetting;
	static Mesh3D leftFeedback;
	static Mesh3D rightFeedback;
	static Mesh3D rotatingFeedback;

	static {
		headerNameBytes = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
		orbitPhase = 0.0f;
		// Indexed as [variant - 1][gameMode - 1], so both values are expected to be 1 or 2 when
		// read.
		angleOffsets = new short[][]{{160, 240}, {-150, -140}};
		matrixStack = new TransformMatrix();
		smoothedYaw = 0.0f;
		wobblePhase = 0.0f;
		leftAlertActive = false;
		rightAlertActive = false;
		followDistance = 5.0f;
		// Only slot 2 is read here, as the run-once guard of initCacheOnce().
		initFlags = new boolean[]{false, false, false, false};
	}

	/**
	 * Each reference is nulled after release, so a second call skips it instead of releasing
	 * twice.
	 */
	static void release() {
		if (rotatingFeedback != null) {
			rotatingFeedback.release(true);
		}
		rotatingFeedback = null;
		if (leftFeedback != null) {
			leftFeedback.release(true);
		}
		leftFeedback = null;
		if (rightFeedback != null) {
			rightFeedback.release(true);
		}
		rightFeedback = null;
		if (primaryModel != null) {
			primaryModel.release();
		}
		primaryModel = null;

		if (secondaryModel != null) {
			secondaryModel.release();
		}
		secondaryModel = null;
		// reset() stored settings[4] - 1 and then advanced once, so this round-trips: a setting of
		// 2 gives viewMode 1, then 2, and 2 is written back.
		GameScreen.settings[4] = viewMode;
		GameScreen.settings[13] = savedSetting;
		GameUtils.refreshAndWait();
	}

	public static void setCameraPosition(final float x, final float y, final float z) {
		ResourceLoader.cameraX = x;
		ResourceLoader.cameraY = y;
		ResourceLoader.cameraZ = z;
	}

	static void decrementTimer(final AppController controller) {
		// The timer only counts down when screenState is above 1, or is 1 with no pending delay;
		// an overshoot is clamped to 1, e.g. timer 5 minus delta 8 gives 1, so this path never
		// reaches 0.
		if (PenaltyCounter.timer > 0 && (GameScreen.screenState > 1 || (GameScreen.screenState == 1 && AppController.pendingDelay == 0)) && (PenaltyCounter.timer -= AppController.frameDelta) < 1) {
			PenaltyCounter.timer = 1;
		}
	}

	static void reset() {
		orbitPhase = 0.0f;
		cameraHeight = 1.8f;
		leftAlertActive = false;
		cameraY = 10.0f;
		cameraX = 0.0f;
		cameraZ = 0.0f;
		fieldOfView = 60.0f;
		viewMode = (byte) (GameScreen.settings[4] - 1);
		savedSetting = GameScreen.settings[13];
		if (AppController.currentScreen == 9) {
			// This call passes a fixed width of 240, while updateCamera() passes
			// MatchLauncher.viewportWidth.
			Counter.setProjection(fieldOfView, 240, MatchLauncher.viewportHeight);
		}
		advanceViewMode();
		if (MatchLauncher.active) {
			if (MatchLauncher.gameMode == 1) {
				leftFeedback = SceneFactory.createLeftFeedback();
			}
			// The right feedback is skipped only for game mode 2, variant 1, which uses the
			// rotating mesh instead, unless a pending load forces it.
			boolean createRight = true;
			if (MatchLauncher.gameMode == 2 && MatchLauncher.variant == 1) {
				rotatingFeedback = SceneFactory.createRotatingFeedback();
				createRight = false;
			}
			if (AppController.pendingLoad || createRight) {
				rightFeedback = SceneFactory.createRightFeedback();
				if (MatchLauncher.gameMode == 1) {
					secondaryModel = new MessageSource("/li.cc");
				} else {
					primaryModel = new MessageSource("/fa1.cc");
					secondaryModel = new MessageSource("/fa2.cc");
				}
				// Mode 1 loads only the secondary source; other modes load both, and the right
				// mesh is textured with the secondary one either way.
				rightFeedback.setTexture(secondaryModel);
			}
		}
	}

	static void advanceViewMode() {
		// Cycles 0 to 3; a stored setting of 0 gives -1 and then 0.
		if (++viewMode >= 4) {
			viewMode = 0;
		}
	}

	static void initCacheOnce() {
		if (!initFlags[2]) {
			// Shift binds after the addition, so the argument is (seedKey + nameSalt) >> 1.
			Counter.labelText = AppController.decodeText(new String(MatchLauncher.encodedKey), GameUtils.seedKey + BattleState.nameSalt >> 1);
			initFlags[2] = true;
		}
	}

	static void updateCamera() {
		if (AppController.currentScreen == 9) {
			// Outside match states 1 and 2 the view keeps a fixed 60-degree field of view and no
			// pose transform is applied.
			if (MatchLauncher.matchState != 2 && MatchLauncher.matchState != 1) {
				fieldOfView = 60.0f;
				Counter.setProjection(60.0f, MatchLauncher.viewportWidth, MatchLauncher.viewportHeight);
			} else {
				if (!MatchLauncher.finished && viewMode != 2) {
					// FOV widens with score and scale: scale 0 gives 60, while scoreCount 1 with
					// scale equal to maxScore gives 60 + 70 + 30 = 160, capped at 125.
					ResourceLoader.fieldOfView = 60.0f + PenaltyCounter.scoreCount * 70.0f * PenaltyCounter.scale / PenaltyCounter.maxScore + 30.0f * PenaltyCounter.scale / PenaltyCounter.maxScore;
					if (ResourceLoader.fieldOfView > 125.0f) {
						ResourceLoader.fieldOfView = 125.0f;
					}
				} else {
					fieldOfView = 60.0f;
				}
				Counter.setProjection(fieldOfView, MatchLauncher.viewportWidth, MatchLauncher.viewportHeight);
				// Order of checks: following camera, then view modes 1, 2 and 3, then a free chase
				// camera while play runs, and a target-easing camera once finished.
				if (MatchLauncher.followingCamera) {
					ResourceLoader.matrixStack.multiplyMatrix(PenaltyCounter.transform);
					ResourceLoader.matrixStack.rotate(-180.0f, 0.0f, 1.0f, 0.0f);
					ResourceLoader.matrixStack.translate(0.0f, 2.5f, 8.0f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.roll), 0.0f, 0.0f, -1.0f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.pitch), -1.0f, 0.0f, 0.0f);
				} else if (viewMode == 1) {
					ResourceLoader.matrixStack.multiplyMatrix(PenaltyCounter.transform);
					ResourceLoader.matrixStack.translate(0.0f, 1.0f, 0.0f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.roll), 0.0f, 0.0f, 1.0f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.pitch), 1.0f, 0.0f, 0.0f);
				} else if (viewMode == 2) {
					ResourceLoader.matrixStack.multiplyMatrix(PenaltyCounter.transform);
					// Moves smoothedYaw a fraction frameTime * 3 of its remaining gap toward
					// targetYaw each frame, so the sideways offset lags the target.
					ResourceLoader.smoothedYaw += (PenaltyCounter.targetYaw - ResourceLoader.smoothedYaw) * AppController.frameTime * 3.0f;
					ResourceLoader.matrixStack.translate(ResourceLoader.smoothedYaw, 3.5f, 6.0f + 0.02f * (PenaltyCounter.scoreCount * 70.0f * PenaltyCounter.scale / PenaltyCounter.maxScore + 30.0f * PenaltyCounter.scale / PenaltyCounter.maxScore));
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.roll) * 0.7f, 0.0f, 0.0f, 1.0f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.pitch) - 20.0, 1.0f, 0.0f, 0.0f);
				} else if (viewMode == 3) {
					ResourceLoader.matrixStack.multiplyMatrix(PenaltyCounter.transform);
					ResourceLoader.smoothedYaw += (PenaltyCounter.targetYaw - ResourceLoader.smoothedYaw) * AppController.frameTime * 2.0f;
					ResourceLoader.matrixStack.translate(ResourceLoader.smoothedYaw, 1.5f, 6.0f + PenaltyCounter.scale / PenaltyCounter.maxScore - (fieldOfView - 60.0f) * 0.02f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.roll) * 0.7f, 0.0f, 0.0f, 1.0f);
					ResourceLoader.matrixStack.rotate(Math.toDegrees(PenaltyCounter.pitch), 1.0f, 0.0f, 0.0f);
				} else if (!MatchLauncher.finished) {
					float distance = GameUtils.nonZeroFloat((float) Math.sqrt((PenaltyCounter.position[0] - cameraX) * (PenaltyCounter.position[0] - cameraX) + (PenaltyCounter.position[1] - cameraY) * (PenaltyCounter.position[1] - cameraY) + (PenaltyCounter.position[2] - cameraZ) * (PenaltyCounter.position[2] - cameraZ)));
					// followDistance eases toward a target that grows with scale and shrinks as
					// FOV widens, then is floored at 6, so it never drops below 6 even though it
					// starts at 5.
					followDistance += (5.0f + PenaltyCounter.scale * 2.7f / 70.0f + (60.0f - fieldOfView) * 0.14f - followDistance) * AppController.frameTime * 0.5f;
					if (followDistance < 6.0f) {
						followDistance = 6.0f;
					}
					float ratio;
					// If the camera is farther than followDistance it is pulled along the line to
					// the player to exactly that distance; if closer it stays put and ratio below
					// 1 lowers the look-at point.
					if (distance > followDistance) {
						ResourceLoader.cameraX = PenaltyCounter.position[0] - (PenaltyCounter.position[0] - cameraX) * followDistance / distance;
						ResourceLoader.cameraY = PenaltyCounter.position[1] - (PenaltyCounter.position[1] - cameraY) * followDistance / distance;
						ResourceLoader.cameraZ = PenaltyCounter.position[2] - (PenaltyCounter.position[2] - cameraZ) * followDistance / distance;
						ratio = 1.0f;
					} else {
						ratio = distance / followDistance;
					}
					// Eye height eases toward 1.8 plus a scale term, and zeroSmallFloat is applied
					// to the result each frame.
					cameraHeight = GameUtils.zeroSmallFloat(cameraHeight + (1.8f + PenaltyCounter.scale * 0.027f - cameraHeight) * AppController.frameTime);
					ResourceLoader.matrixStack.lookAt(cameraX, cameraY + cameraHeight, cameraZ, PenaltyCounter.position[0], PenaltyCounter.position[1] + 2.5f * ratio, PenaltyCounter.position[2], 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
				} else {
					ResourceLoader.cameraX += (MatchLauncher.targetX - cameraX) * AppController.frameTime * MatchLauncher.followRate;
					ResourceLoader.cameraY += (MatchLauncher.targetY - cameraY) * AppController.frameTime * MatchLauncher.followRate;
					ResourceLoader.cameraZ += (MatchLauncher.targetZ - cameraZ) * AppController.frameTime * MatchLauncher.followRate;
					float dx = cameraX - PenaltyCounter.position[0];
					float dz = cameraZ - PenaltyCounter.position[2];
					float sqDist;
					// Keeps the camera at least 4 units from the player horizontally: dx 2, dz 0
					// gives sqDist 4, so the camera is pushed out to dx 4.
					if ((sqDist = dx * dx + dz * dz) < 16.0f) {
						float distance = GameUtils.nonZeroFloat((float) Math.sqrt(sqDist));
						ResourceLoader.cameraX = PenaltyCounter.position[0] + dx * 4.0f / distance;
						ResourceLoader.cameraZ = PenaltyCounter.position[2] + dz * 4.0f / distance;
					}
					ResourceLoader.matrixStack.lookAt(cameraX, cameraY + cameraHeight, cameraZ, PenaltyCounter.position[0], PenaltyCounter.position[1], PenaltyCounter.position[2], 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
				}
				if (PenaltyCounter.wobbleEnabled && !MatchLauncher.finished && viewMode != 1) {
					// Roll amplitude grows with scoreCount: a sine of wobblePhase at 7 degrees per
					// point plus random jitter scaled by 1.4.
					ResourceLoader.matrixStack.rotate(PenaltyCounter.scoreCount * (7.0f * (float) Math.sin(wobblePhase) + (GameUtils.nextRandomFloat() - 0.5f) * 1.4f), 0.0f, 0.0f, 1.0f);
					wobblePhase += AppController.frameTime;
				}
			}
		}
		ResourceLoader.matrixStack.copyMatrix(AppController.viewMatrix);
		// The eye position is read back from the matrix translation; cameraHeight is subtracted
		// because the lookAt calls add it again next frame.
		ResourceLoader.cameraX = AppController.viewMatrix[3];
		ResourceLoader.cameraY = AppController.viewMatrix[7] - cameraHeight;
		ResourceLoader.cameraZ = AppController.viewMatrix[11];
		AppController.cameraPose.reset();
		AppController.cameraPose.setPosition(AppController.viewMatrix[3], AppController.viewMatrix[7], AppController.viewMatrix[11]);
		if (MatchLauncher.active) {
			if (MatchLauncher.gameMode == 1) {
				// The heading comes from two view-matrix entries plus a per-variant offset, is
				// wrapped once into 0..360, then folded into 0..180 as the angle from straight
				// ahead.
				final float baseAngle = angle = ResourceLoader.angleOffsets[MatchLauncher.variant - 1][MatchLauncher.gameMode - 1] + (float) Math.toDegrees(GameUtils.atan2Approx(AppController.viewMatrix[10], AppController.viewMatrix[2]));
				if (angle < 0.0f) {
					ResourceLoader.angle += 360.0f;
				} else if (angle > 360.0f) {
					ResourceLoader.angle -= 360.0f;
				}
				if (angle > 180.0f) {
					angle = 360.0f - angle;
				}
				if (angle < 90.0f) {
					// The fade falls linearly from 1 at 0 degrees to 0 at 90, e.g. 45 degrees
					// gives 0.5.
					float sideFactor = (90.0f - angle) / 90.0f;
					leftAlertActive = true;
					if (AppController.currentScreen == 9) {
						// Flag 0x10 hides the alert; 0x8 fades it out as sideWeights[3] rises from
						// 0.5 to 1 (0.75 halves it); 0x20 fades it in as the weight rises from 0
						// to 0.5.
						if ((MatchLauncher.flags[PenaltyCounter.sideIndex] & 0x10) == 0x10) {
							ResourceLoader.leftAlertActive = false;
						} else if ((MatchLauncher.flags[PenaltyCounter.sideIndex] & 0x8) == 0x8) {
							if (PenaltyCounter.sideWeights[3] >= 0.5f) {
								sideFactor *= 1.0f - (PenaltyCounter.sideWeights[3] - 0.5f) * 2.0f;
							}
						} else if ((MatchLauncher.flags[PenaltyCounter.sideIndex] & 0x20) == 0x20 && PenaltyCounter.sideWeights[3] <= 0.5f) {
							sideFactor *= PenaltyCounter.sideWeights[3] * 2.0f;
						}
					}
					if (leftAlertActive) {
						leftFeedback.setFade(sideFactor);
					}
				} else {
					leftAlertActive = false;
				}
				// The right side uses the opposite heading, baseAngle + 180, with the same
				// wrapping and folding.
				if ((angle = baseAngle + 180.0f) < 0.0f) {
					ResourceLoader.angle += 360.0f;
				} else if (angle > 360.0f) {
					ResourceLoader.angle -= 360.0f;
				}
				// Holds the wrapped heading before the fold to 0..180.
				ResourceLoader.savedAngle = angle;
				if (angle > 180.0f) {
					angle = 360.0f - angle;
				}
				if (angle < 90.0f) {
					float sideFactor = (90.0f - angle) / 90.0f;
					rightAlertActive = true;
					if (AppController.currentScreen == 9) {
						if ((MatchLauncher.flags[PenaltyCounter.sideIndex] & 0x10) == 0x10) {
							ResourceLoader.rightAlertActive = false;
						} else if ((MatchLauncher.flags[PenaltyCounter.sideIndex] & 0x8) == 0x8) {
							if (PenaltyCounter.sideWeights[3] >= 0.5f) {
								sideFactor *= 1.0f - (PenaltyCounter.sideWeights[3] - 0.5f) * 2.0f;
							}
						} else if ((MatchLauncher.flags[PenaltyCounter.sideIndex] & 0x20) == 0x20 && PenaltyCounter.sideWeights[3] <= 0.5f) {
							sideFactor *= PenaltyCounter.sideWeights[3] * 2.0f;
						}
					}
					if (rightAlertActive) {
						rightFeedback.setFade(sideFactor);
					}
				} else {
					rightAlertActive = false;
				}
			} else if (MatchLauncher.variant == 1) {
				angle = ResourceLoader.angleOffsets[MatchLauncher.variant - 1][MatchLauncher.gameMode - 1] + (float) Math.toDegrees(GameUtils.atan2Approx(AppController.viewMatrix[10], AppController.viewMatrix[2]));
				// orbitPhase advances faster with larger scale and wraps by subtracting 1, keeping
				// it near the 0..1 range fed to the rotating mesh.
				if ((ResourceLoader.orbitPhase += (0.1f + PenaltyCounter.scale / 250.0f) * AppController.frameTime) > 1.0f) {
					ResourceLoader.orbitPhase -= 1.0f;
				}
				SceneFactory.applyRotation(ResourceLoader.rotatingFeedback, orbitPhase);
			}
		}
	}

	// Decodes a hex string into bytes XORed with the key, optionally prefixed by a two-byte big-endian length.
	static byte[] hexToBytes(final String hex, final int xorKey, final boolean prefixLength) {
		int prefixSize = 0;
		final int byteCount = hex.length() >> 1;
		if (prefixLength) {
			prefixSize = 2;
		}
		final byte[] bytes = new byte[byteCount + prefixSize];

		if (prefixLength) {
			// The prefix counts only payload bytes, e.g. 300 bytes gives 0x01 then 0x2C.
			bytes[0] = (byte) (byteCount >> 8 & 0xFF);
			bytes[1] = (byte) (byteCount & 0xFF);
		}

		int readIndex = 0;
		int writeIndex = prefixSize;

		while (readIndex < hex.length()) {
			// Two characters form one byte, high nibble first, and the byte cast keeps only the
			// low 8 bits of the XOR with the key.
			bytes[writeIndex] = (byte) (((GameUtils.hexDigitValue(hex.charAt(readIndex)) << 4) & 0xF0 | (GameUtils.hexDigitValue(hex.charAt(readIndex + 1)) & 0xF)) ^ xorKey);
			readIndex += 2;
			writeIndex++;
		}

		return bytes;
	}
}
