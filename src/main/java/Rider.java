/*
 * Simulates and draws the player's bike for one race, keeping all state in static fields. init()
 * must run first, since it allocates the matrices and, through resetState(), the startPoints,
 * endPoints and position arrays; release() drops them again. Each frame, update() reads the keys,
 * sets gear, drive, braking and steering, then calls integratePhysics() to move velocity and
 * posX/posZ. steer(x, z) maps the new position onto the track's centre-line segments, counts
 * segments and laps, stores lap bests, bounces off barriers and picks surfaceKind, which indexes
 * the grip tables used on the next physics step. render() places the wheel matrices, reshapes the
 * shadow and orients shadowMatrix along the track ahead.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

final class Rider {
   /**
    * Turned into a String with new String and used by readAppProperties as the name of an
    * application property.
    */
   static byte[] midpKey = new byte[]{(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)77, (byte)73, (byte)68, (byte)80};
   /**
    * Turned into a String and passed to Engine.verifyProperty by verifyJarUrl as the property
    * name.
    */
   static byte[] jarUrlKey = new byte[]{(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)74, (byte)97, (byte)114, (byte)45, (byte)85, (byte)82, (byte)76};
   /**
    * Result of Engine.verifyProperty, stored once by verifyJarUrl.
    */
   static int jarUrlCheck;
   /**
    * Milliseconds that left or right has been held while speed is above 12; reset to 0 when
    * neither key is down. Above 1000 it starts a boost in update().
    */
   private static int holdTimer = 0;
   static int timeStepMs = 3000;
   /**
    * Indexed by Race.bikeClass - 1 and subtracted from trackWidth to give halfWidth when bit 1 of
    * the segment flags is clear. For example, class 1 with trackWidth 20 gives halfWidth 12.
    */
   private static final float[] lanePenalty = new float[]{8.0F, 5.0F};
   static boolean boosting;
   /**
    * Boost countdown. 0 is idle and Byte.MAX_VALUE means just started. update() lowers it by
    * deltaMs/5 while it is 100 or more, and integratePhysics lowers it by deltaMs/3 while the
    * tyres grip. -1 marks the frame the boost ended, so its bonus is paid exactly once.
    */
   static byte boostRemaining;
   /**
    * Grows by speed * deltaTime * 0.4 while boostRemaining is below 100. It is paid out as a bonus
    * of boostTimer * 0.1 when the boost ends, and decays at 5 per second otherwise.
    */
   static float boostTimer;
   /**
    * Sum of each frame's planar step length over the whole race. segmentDistance is the same sum
    * for the current lap only and is reset at each lap line.
    */
   static double totalDistance;
   private static double segmentDistance;
   /**
    * Either -1 or 1, picked at random in resetState. When no steering key is held, it sets which
    * way damage pulls the steering.
    */
   static byte spinDirection;
   /**
    * Clamped to at most 1 in update() and raised by barrier hits. It lowers the speed limit by up
    * to 30% and adds steering drift.
    */
   static float damage;
   /**
    * Kept in 0..1. Acceleration phases use 0.1 per second unless Race.alwaysBoost is set, and it
    * refills at 0.015 per second otherwise.
    */
   static float fuel;
   /**
    * In tap mode (Settings.options[6] == 0) a press sets this to 1 and it drains at 0.4 per
    * second, so one tap lasts about 2.5 s.
    */
   private static float launchTimer;
   /**
    * Falls by deltaMs while track progress goes backwards and rises by 5 * deltaMs while it does
    * not, until it reaches 3500. A negative value stops a boost from starting.
    */
   static int stallTimer;
   /**
    * One of 0..3, the first index of Race.occupancy. Bit 1 is insideTrack and the state also says
    * whether the rider is within the centre band. steer() removes the rider from the old slot
    * first and adds it to the new slot last, so each rider is counted once.
    */
   static byte collisionState;
   static Matrix bodyMatrix;
   static Matrix leftWheelMatrix;
   static Matrix rightWheelMatrix;
   static Matrix frontMatrix;
   static Matrix shadowMatrix;
   /**
    * When true, update() skips all input handling and only the physics integration runs.
    */
   private static boolean airborne;
   /**
    * Squared distance, not distance, from the rider to its projection on the centre line. It is
    * compared against squared widths.
    */
   public static float trackDistance;
   /**
    * Which side of the segment's centre line the last projected point lies on, from the sign of a
    * 2D cross product in projectOntoTrack.
    */
   private static boolean insideTrack;
   /**
    * offRoad is set when integratePhysics clips the side force or steer() leaves halfWidth, and
    * slipping when the drive force is clipped. Either one makes render() grow the trail, and both
    * are cleared below speed 2.
    */
   private static boolean offRoad;
   private static boolean slipping;
   static float maxSteer;
   static float steerRate;
   /**
    * Tuning values read here but assigned outside this file; resetState derives maxSpeed from
    * topSpeedBase and the field-of-view range from baseFov and maxFov.
    */
   static float brakeRate;
   static float throttleRate;
   static float weightFactor;
   static float topSpeedBase;
   static float baseFov;
   static float maxFov;
   /**
    * The level that targetFov climbs toward during acceleration: maxFov normally, or 17% of the
    * way from baseFov to maxFov when Race.alwaysBoost is set.
    */
   private static float fovCurrent;
   static float spare;
   /**
    * Reset to topSpeedBase * 1.15 in resetState. Each gear's target speed is gearRatios[gear + 1]
    * * maxSpeed * brakeLevel.
    */
   public static float maxSpeed = 60.0F;
   public static boolean fovWidening;
   public static boolean accelerating;
   /**
    * Rises toward fovCurrent while accelerating and decays back to baseFov. Besides feeding
    * fovBlend, integratePhysics uses it to multiply the drive force.
    */
   private static float targetFov;
   /**
    * Index 0..11 into the four tables below. steer() picks it from bike class, on or off the road,
    * Race.surfaceType and flag bit 2; it is 10 after the race ends and 11 while boosting.
    */
   private static byte surfaceKind = 0;
   /**
    * Per-surface rolling drag, subtracted from the drive force against the direction of motion.
    */
   private static float[] lateralGrip = new float[]{0.5F, 1.0F, 1.1F, 1.1F, 0.5F, 1.0F, 0.5F, 0.5F, 1.5F, 1.5F, 0.5F, 0.5F};
   /**
    * Per-surface cap on the drive force along the heading; reaching it sets slipping.
    */
   private static float[] lateralLimit = new float[]{20.0F, 10.0F, 10.0F, 10.0F, 17.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 9.0F};
   /**
    * Per-surface cap on the sideways force; reaching it sets offRoad.
    */
   private static float[] longLimit = new float[]{20.0F, 15.0F, 15.0F, 15.0F, 18.0F, 14.0F, 14.0F, 14.0F, 15.0F, 15.0F, 10.0F, 9.0F};
   /**
    * Per-surface cap on yaw acceleration, scaled down linearly to 0 as forward speed nears
    * maxSpeed.
    */
   private static float[] yawLimit = new float[]{10.0F, 7.0F, 6.5F, 6.5F, 8.7F, 6.0F, 6.0F, 6.0F, 3.0F, 3.0F, 5.0F, 3.7F};
   /**
    * Smoothed measure of how far targetFov sits above baseFov, with 2 meaning maxFov. It raises
    * the speed limit by fovBlend * 50%.
    */
   public static float fovBlend;
   /**
    * 1.4 + 0.035 * speed, clamped to 0.5..3.5, so speed 40 gives 2.8. Steering response is divided
    * by it, so turning weakens as speed grows.
    */
   private static float gearRatio;
   /**
    * Smoothed, normalised copies of the drive force (lateralG) and side force (forwardG), blended
    * at 2 and 3.5 per second.
    */
   static float lateralG;
   static float forwardG;
   /**
    * Drive amount in 0..1. It scales the gear's target speed and ramps at brakeRate while the key
    * matching the gear direction is pressed.
    */
   private static float brakeLevel;
   /**
    * Braking amount in 0..1. It ramps at 1.3 * throttleRate while the key against the gear
    * direction is pressed, and integratePhysics subtracts it as throttleLevel / deltaTime against
    * motion.
    */
   private static float throttleLevel;
   private static float steerInput;
   public static float speed;
   /**
    * Low-pass of load * 8000 that works like engine revs: above 6000 shifts up, below 2000 shifts
    * down.
    */
   static float speedSmoothing;
   /**
    * Physics-space coordinates. The render-space position array stores x = posX and z = -posZ.
    */
   static float posX;
   static float posZ;
   static float heading;
   static float angularVelocity;
   /**
    * Planar velocity. velocityY runs along posZ, so in render space it points along -z.
    */
   public static float velocityX;
   public static float velocityY;
   /**
    * Ranges from -1 (reverse) through 0 (neutral) to 4, and gearRatios is indexed by gear + 1.
    */
   public static byte gear;
   /**
    * Index 0 is reverse, with a negative ratio that makes the target speed negative. Index 1 is
    * neutral, where integratePhysics applies no drive.
    */
   private static float[] gearRatios = new float[]{-0.3F, 0.0F, 0.3F, 0.566F, 0.8F, 1.0F};
   /**
    * Set only on a hard barrier bounce during the frame; render() then places the spark effect.
    */
   private static boolean hitMarker;
   /**
    * Set whenever the rider is outside halfWidth. It blocks the sliding sound and adds jitter to
    * forwardG in render().
    */
   private static boolean crashFlag;
   /**
    * Projection of the rider onto the centre line as [x, y, z, t], where t is progress along the
    * segment clamped to 0..1. endPoints is scratch space for computing the radii.
    */
   public static float[] startPoints;
   static float[] endPoints;
   /**
    * Vertical speed under a gravity of 14 units per second squared; the ground height is
    * startPoints[1].
    */
   private static float verticalVelocity;
   /**
    * trackWidth is interpolated along the segment from innerRadius at its start to outerRadius at
    * its end. Beyond halfWidth the rider is off the road, and beyond trackWidth it hits the
    * barrier.
    */
   private static float trackWidth;
   private static float halfWidth;
   private static float innerRadius;
   private static float outerRadius;
   /**
    * segmentIndex is the current segment. lapCounter counts net segment crossings from -1, so
    * lapCounter / segmentCount is the number of laps done.
    */
   public static short segmentIndex;
   public static short lapCounter;
   /**
    * Render-space [x, y, z] with z = -posZ.
    */
   public static float[] position;
   public static float sinHeading;
   public static float cosHeading;
   /**
    * Length of the sliding trail. It grows by 0.14 * speed per second while sliding, up to 7, and
    * shrinks by 2 per second otherwise, stopping sound channel 1 below 5.
    */
   public static float cameraDistance;
   static Mesh bikeMesh;
   static Mesh wheelMesh;
   static Mesh trailMesh;
   /**
    * Number of laps already scored, so that crossing the line again in the same lap count cannot
    * score twice.
    */
   private static byte resetCounter = 0;

   /**
    * Drops every per-race matrix and array and disposes the meshes. The null checks cover wheel
    * and trail meshes that were never created; init() must run again before update or render.
    */
   static void release() {
      bodyMatrix = null;
      leftWheelMatrix = null;
      rightWheelMatrix = null;
      frontMatrix = null;
      shadowMatrix = null;
      startPoints = null;
      endPoints = null;
      position = null;
      if (bikeMesh != null) {
         bikeMesh.dispose(true);
      }

      bikeMesh = null;
      if (wheelMesh != null) {
         wheelMesh.dispose(true);
      }

      wheelMesh = null;
      if (trailMesh != null) {
         trailMesh.dispose(true);
      }

      trailMesh = null;
      Util.collectGarbage();
   }

   /**
    * resetState runs first because it allocates the arrays. Wheel and trail meshes are built only
    * when Race enables them, but the bike mesh is always built.
    */
   public static void init() {
      resetState();
      bodyMatrix = new Matrix();
      leftWheelMatrix = new Matrix();
      rightWheelMatrix = new Matrix();
      frontMatrix = new Matrix();
      shadowMatrix = new Matrix();
      if (Race.wheelsEnabled) {
         wheelMesh = Renderer.createWheelMesh();
      }

      if (Race.trailEnabled) {
         trailMesh = Renderer.createTrailMesh();
      }

      bikeMesh = Renderer.createBikeMesh();
   }

   /**
    * Needs Race.trackEdges and Race.segmentCount already loaded, since it reads the first two
    * boundary pairs to size the track.
    */
   static void resetState() {
      // 15% above the base top speed; this is the figure the gear target speeds scale from.
      maxSpeed = topSpeedBase * 1.15F;
      if (Race.alwaysBoost) {
         fovCurrent = baseFov + (maxFov - baseFov) * 0.17F;
      } else {
         fovCurrent = maxFov;
      }

      resetCounter = 0;
      stallTimer = 0;
      fuel = 0.0F;
      launchTimer = 0.0F;
      spinDirection = (byte)(Util.random() > 0.5F ? -1 : 1);
      damage = 0.0F;
      // fuel ends at 1, so each race starts with a full tank.
      fuel = 1.0F;
      collisionState = 2;
      launchTimer = 0.0F;
      totalDistance = 0.0D;
      segmentDistance = 0.0D;
      airborne = false;
      trackDistance = 0.0F;
      insideTrack = false;
      boostTimer = 0.0F;
      boostRemaining = 0;
      offRoad = false;
      slipping = false;
      fovWidening = false;
      targetFov = baseFov;
      fovBlend = 0.0F;
      lateralG = 0.0F;
      forwardG = 0.0F;
      brakeLevel = 0.0F;
      throttleLevel = 0.0F;
      steerInput = 0.0F;
      speed = 0.0F;
      speedSmoothing = 0.0F;
      posX = 0.0F;
      posZ = 0.0F;
      heading = 0.0F;
      angularVelocity = 0.0F;
      velocityX = 0.0F;
      velocityY = 0.0F;
      gear = 1;
      hitMarker = false;
      crashFlag = false;
      verticalVelocity = 0.0F;
      trackWidth = 23.0F;
      halfWidth = 16.0F;
      innerRadius = trackWidth;
      outerRadius = trackWidth;
      // Starting on the last segment with lapCounter -1 means the first forward crossing wraps to
      // segment 0 and lapCounter 0. Lap one is then complete when lapCounter reaches segmentCount.
      segmentIndex = (short)(Race.segmentCount - 1);
      lapCounter = -1;
      sinHeading = 0.0F;
      cosHeading = 0.0F;
      cameraDistance = 0.0F;
      startPoints = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
      endPoints = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
      position = new float[]{0.0F, 0.0F, 0.0F};
      // trackEdges[0] holds x and trackEdges[2] holds z. Vertices 2i and 2i+1 are the two ends of
      // boundary i. Half its length minus a margin of 2 gives the radius, so edge ends 40 apart
      // give 18.
      float dx = Race.trackEdges[0][0] - Race.trackEdges[0][1];
      float dz = Race.trackEdges[2][0] - Race.trackEdges[2][1];
      innerRadius = (float)Math.sqrt(dx * dx + dz * dz) / 2.0F - 2.0F;
      dx = Race.trackEdges[0][2] - Race.trackEdges[0][3];
      dz = Race.trackEdges[2][2] - Race.trackEdges[2][3];
      outerRadius = (float)Math.sqrt(dx * dx + dz * dz) / 2.0F - 2.0F;
      Engine.resetView();
   }

   public static void update() {
      // Saved so the widening sound plays only on the frame fovWidening turns on.
      boolean wasWidening = fovWidening;
      boolean launchPressed = Engine.keys[9];
      if (!Race.raceOver) {
         // Tap mode: needs more than 8% fuel and an idle timer. The key is cleared so holding it
         // cannot retrigger.
         if (fuel > 0.08F && Settings.options[6] == 0 && launchPressed && launchTimer == 0.0F) {
            launchTimer = 1.0F;
            Engine.keys[9] = false;
         }

         // An acceleration phase runs with fuel in a forward gear when boost is forced, the key is
         // held in hold mode (options[6] == 1), or a tap timer is still running.
         if (fuel > 0.0F && gear >= 1 && (Race.alwaysBoost || Settings.options[6] == 1 && launchPressed || Settings.options[6] == 0 && launchTimer > 0.0F)) {
            launchTimer -= Engine.deltaTime * 0.4F;
            if (launchTimer < 0.0F) {
               launchTimer = 0.0F;
            }

            if (!Race.alwaysBoost) {
               fuel -= Engine.deltaTime * 0.1F;
            }

            if (fuel < 0.0F) {
               fuel = 0.0F;
               launchTimer = 0.0F;
            }

            // Moves targetFov toward fovCurrent at a rate of 2 per second.
            targetFov += (fovCurrent - targetFov) * Engine.deltaTime * 2.0F;
            accelerating = true;
         } else {
            accelerating = false;
            fuel += Engine.deltaTime * 0.015F;
            if (fuel > 1.0F) {
               fuel = 1.0F;
            }
         }
      }

      // The 0.001 tolerance stops endless decay. Once the race is over it eases back to baseFov;
      // otherwise it loses 10% per second.
      if ((double)targetFov > (double)baseFov + 0.001D) {
         if (Race.raceOver) {
            targetFov = Util.snapToZero(targetFov + (baseFov - targetFov) * 2.0F * Engine.deltaTime);
         } else {
            targetFov -= targetFov * 0.1F * Engine.deltaTime;
         }

         fovWidening = true;
      } else {
         targetFov = baseFov;
         fovWidening = false;
      }

      // Target is the excess over baseFov as a share of the range, times 2, approached at 0.8 per
      // second. Halfway between baseFov and maxFov gives a target of 1. nonZero guards a zero
      // range.
      fovBlend = Util.snapToZero(fovBlend + ((targetFov - baseFov) / Util.nonZero(maxFov - baseFov) * 2.0F - fovBlend) * 0.8F * Engine.deltaTime);
      if (Race.audioState == 2 && Settings.options[14] > 0 && Settings.options[1] == 2 && fovWidening && wasWidening != fovWidening) {
         Engine.sound.play(1, 3, 2607000, 3543000);
      }

      if (Keypad.wasPressed(0)) {
         Engine.sendEvent((byte)98);
      }

      // A boost first counts down from Byte.MAX_VALUE to 100 here. Below 100 it accrues
      // boostTimer, and integratePhysics finishes the countdown.
      if (boostRemaining > 0) {
         boosting = true;
         surfaceKind = 11;
         if (boostRemaining < 100) {
            boostTimer += Engine.deltaTime * speed * 0.4F;
         } else {
            boostRemaining = (byte)(boostRemaining - Engine.deltaMs / 5);
         }
      } else if (boostTimer != 0.0F) {
         boostTimer = Util.snapToZero(boostTimer - boostTimer * 5.0F * Engine.deltaTime);
         if (boostTimer < 0.0F) {
            boostTimer = 0.0F;
         }
      }

      // Gear, drive, braking and steering change only while the wheels touch the ground.
      if (!airborne) {
         boolean brakePressed = Engine.keys[Engine.keyBrake];
         boolean accelPressed = Engine.keys[Engine.keyAccelerate];
         // After the race the bike is forced into neutral. brakePressed is taken before gear is
         // cleared, so it stays false only if the bike was in reverse.
         if (Race.raceOver) {
            surfaceKind = 10;
            brakePressed = gear != -1;
            accelPressed = false;
            gear = 0;
         } else if (accelPressed && gear <= 0 || !brakePressed && gear > 0 && (double)speedSmoothing > 6000.0D) {
            if (gear < 4) {
               ++gear;
            }
         } else if (brakePressed && gear <= 1 || speedSmoothing < 2000.0F && gear > 1) {
            if (gear > -1) {
               --gear;
            }

            if (gear < 1 && boostRemaining > 0) {
               gear = 1;
            }
         }

         // Drive rises at brakeRate when the key matching the gear direction is held (accelerate
         // forwards, brake in reverse), and otherwise decays at 0.1 per second. In tap mode with
         // brake released, drive always rises.
         if (Settings.options[6] != 0 || brakePressed) {
            if ((!brakePressed || gear != -1) && (!accelPressed || gear <= 0)) {
               brakeLevel -= Engine.deltaTime * 0.1F;
               if (brakeLevel < 0.01F) {
                  brakeLevel = 0.0F;
               }
            } else {
               brakeLevel += Engine.deltaTime * brakeRate;
               if (brakeLevel > 1.0F) {
                  brakeLevel = 1.0F;
               }
            }
         } else {
            brakeLevel += Engine.deltaTime * brakeRate;
            if (brakeLevel > 1.0F) {
               brakeLevel = 1.0F;
            }
         }

         // Braking builds when the pressed key opposes the gear direction: brake in a forward
         // gear, or accelerate in reverse.
         if (gear != -1 && brakePressed || gear == -1 && accelPressed) {
            throttleLevel += Engine.deltaTime * throttleRate * 1.3F;
            if (throttleLevel > 1.0F) {
               throttleLevel = 1.0F;
            }
         } else {
            throttleLevel -= Engine.deltaTime * throttleRate * 1.3F;
            if (throttleLevel < 0.0F) {
               throttleLevel = 0.0F;
            }
         }

         if (damage > 1.0F) {
            damage = 1.0F;
         }

         // Steering range shrinks as speed grows
         float steerDivisor;
         // For example, speed 20 gives a divisor of 5. From speed 45 up it stays at 10, so the
         // steering range is a tenth of maxSteer.
         if ((steerDivisor = 1.0F + speed * 0.2F) > 10.0F) {
            steerDivisor = 10.0F;
         }

         if (Engine.keys[Engine.keyLeft]) {
            steerInput -= Engine.deltaTime * steerRate;
            if (speed > 12.0F) {
               holdTimer += Engine.deltaMs;
            }
         } else if (Engine.keys[Engine.keyRight]) {
            steerInput += Engine.deltaTime * steerRate;
            if (speed > 12.0F) {
               holdTimer += Engine.deltaMs;
            }
         } else {
            steerInput = Util.snapToZero(steerInput - steerInput * 4.54F * Engine.deltaTime);
            holdTimer = 0;
            if (!Race.raceOver) {
               // With no steering key held, damage drifts the steering toward spinDirection, by
               // 0.13 per second at full damage.
               steerInput += Engine.deltaTime * 0.13F * (float)spinDirection * damage;
            }
         }

         // A boost starts after holding a turn for more than 1 s above speed 12, or by pressing
         // key 8 during a turn, and only when no boost runs and stallTimer is not negative.
         if (stallTimer >= 0 && !Race.raceOver && (boostRemaining == 0 && holdTimer > 1000 || boostRemaining == 0 && Engine.keys[8] && (Engine.keys[Engine.keyRight] || Engine.keys[Engine.keyLeft]))) {
            boostRemaining = Byte.MAX_VALUE;
         }

         if ((gearRatio = 1.4F + speed * 0.035F) < 0.5F) {
            gearRatio = 0.5F;
         } else if (gearRatio > 3.5F) {
            gearRatio = 3.5F;
         }

         if (steerInput < -maxSteer / steerDivisor) {
            steerInput = -maxSteer / steerDivisor;
         } else if (steerInput > maxSteer / steerDivisor) {
            steerInput = maxSteer / steerDivisor;
         }
      }

      // Runs even while airborne, so the bike keeps moving and turning in the air.
      integratePhysics();
      if (!Race.raceOver) {
         // position still holds last frame's coordinates here and posX/posZ the new ones. Since
         // position[2] is -posZ, the sum position[2] + posZ is the z step.
         double step = Math.sqrt((position[0] - posX) * (position[0] - posX) + (position[2] + posZ) * (position[2] + posZ));
         totalDistance += step;
         segmentDistance += step;
      }

      position[0] = posX;
      position[2] = -posZ;
   }

   /**
    * Runs once per Codec.flags[3]. The argument is (Util.verifyBase + BikeModel.verifyOffset) >>
    * 1, since + binds tighter than >>.
    */
   static void verifyJarUrl() {
      if (!Codec.flags[3]) {
         jarUrlCheck = Engine.verifyProperty(new String(jarUrlKey), Util.verifyBase + BikeModel.verifyOffset >> 1);
         Codec.flags[3] = true;
      }

   }

   /**
    * (x, z) are render-space coordinates with z = -posZ, which the barrier push-back relies on
    * when it updates posX and posZ.
    */
   public static void steer(float x, float z) {
      // Removes the rider from the old occupancy slot; the slot for the new state is incremented
      // at the end.
      Race.occupancy[collisionState][segmentIndex]--;
      // Progress as segments plus the fraction through the current one, compared at the end to
      // detect moving backwards.
      float progressBefore = (float)lapCounter + startPoints[3];
      projectOntoTrack(startPoints, x, z, segmentIndex);
      byte crossed = 0;
      int direction = 0;
      // Crossing tests are done only in the last or first 20% of a segment.
      if (startPoints[3] > 0.8F) {
         direction = 1;
      } else if (startPoints[3] < 0.2F) {
         direction = -1;
      }

      if (direction != 0) {
         float edgeX1;
         float edgeZ1;
         float edgeX2;
         float edgeZ2;
         if (direction == 1) {
            int vertex;
            // Wraps the next boundary's vertex index past the last segment back to boundary 0.
            if ((vertex = (segmentIndex << 1) + 2) >= (Race.segmentCount << 1)) {
               vertex -= Race.segmentCount << 1;
            }

            edgeX1 = Race.trackEdges[0][vertex];
            edgeZ1 = Race.trackEdges[2][vertex];
            edgeX2 = Race.trackEdges[0][vertex + 1];
            edgeZ2 = Race.trackEdges[2][vertex + 1];
         } else {
            edgeX1 = Race.trackEdges[0][(segmentIndex << 1) + 1];
            edgeZ1 = Race.trackEdges[2][(segmentIndex << 1) + 1];
            edgeX2 = Race.trackEdges[0][segmentIndex << 1];
            edgeZ2 = Race.trackEdges[2][segmentIndex << 1];
         }

         // The rider crossed the boundary line into the neighbouring segment
         if ((edgeX2 - edgeX1) * (z - edgeZ1) - (x - edgeX1) * (edgeZ2 - edgeZ1) <= 0.0F) {
            crossed = 1;
            segmentIndex = (short)(segmentIndex + direction);
            lapCounter = (short)(lapCounter + direction);
            if (segmentIndex > 1) {
               Race.recordSet = false;
            }

            if (segmentIndex >= Race.segmentCount) {
               segmentIndex = (short)(segmentIndex - Race.segmentCount);
               // A lap was completed: store the best time, speed and bonus
               if (lapCounter > 0 && resetCounter < lapCounter / Race.segmentCount && Race.playbackMode == 0) {
                  ++resetCounter;
                  int seconds = Race.lapTime / 1000;
                  // Units per second times 1.5. For example, 3000 units in 60000 ms gives 3000 *
                  // 1000 * 1.5 / 60000 = 75, capped to fit a byte.
                  int lapSpeed = (int)(segmentDistance * 1000.0D * 1.5D / (float)Race.lapTime);
                  short bonus = Race.lapBonus;
                  if (seconds >= 255) {
                     seconds = 254;
                  }

                  if (lapSpeed > 255) {
                     lapSpeed = 255;
                  }

                  if (bonus > 255) {
                     bonus = 255;
                  }

                  int timeScore;
                  // Faster laps score higher: 60 s gives 195. A reading of 0 s would give 255,
                  // which is treated as 0.
                  if ((timeScore = 255 - seconds) == 255) {
                     timeScore = 0;
                  }

                  // Each bike-class and track pair has a 7-byte record at 3 + index * 7, where
                  // index = (bikeClass - 1) * 5 + track - 1. Offsets 1, 3 and 5 hold the time,
                  // speed and bonus bests as unsigned bytes. For class 2, track 3: index 7, bytes
                  // 53, 55, 57.
                  if (timeScore > Util.unsigned(Settings.records[3 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1) * 7 + 1])) {
                     Settings.records[3 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1) * 7 + 1] = (byte)timeScore;
                     Race.recordSet = true;
                  }

                  if (lapSpeed > Util.unsigned(Settings.records[3 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1) * 7 + 3])) {
                     Settings.records[3 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1) * 7 + 3] = (byte)lapSpeed;
                     Race.recordSet = true;
                  }

                  if (bonus > Util.unsigned(Settings.records[3 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1) * 7 + 5])) {
                     Settings.records[3 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1) * 7 + 5] = (byte)bonus;
                     Race.recordSet = true;
                  }

                  short score;
                  // Score = 2 * timeScore + lapSpeed + bonus / 3, for example 390 + 75 + 10 = 475.
                  // It is kept as two bytes at 1 + 2 * index and 2 + 2 * index; the shift applies
                  // to the whole index because << binds looser than + and -.
                  if ((score = (short)((timeScore << 1) + lapSpeed + bonus / 3)) > Util.toShort(Settings.scores[1 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1 << 1)], Settings.scores[2 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1 << 1)])) {
                     Settings.scores[1 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1 << 1)] = Util.byteAt(score, 0);
                     Settings.scores[2 + ((Race.bikeClass - 1) * 5 + Race.trackNumber - 1 << 1)] = Util.byteAt(score, 1);
                  }
               }

               // Lap time, lap distance and lap bonus restart at every line crossing, whether or
               // not the lap was scored.
               Race.lapTime = 0;
               segmentDistance = 0.0D;
               Race.lapBonus = 0;
               // The race ends after lapCount full laps of net forward crossings.
               if (lapCounter >= Race.segmentCount * Race.lapCount) {
                  Race.finishRace();
               }
            } else if (segmentIndex < 0) {
               segmentIndex = (short)(segmentIndex + Race.segmentCount);
            }

            // The projection is redone against the new segment so startPoints and insideTrack
            // describe it.
            projectOntoTrack(startPoints, x, z, segmentIndex);
            if (Race.notifySegments) {
               Race.segmentChanged = true;
            }

            // Half-widths at the new segment's start and end are the distance from the boundary's
            // first vertex to its centre-line projection, minus a margin of 2.
            float startX = Race.trackEdges[0][segmentIndex << 1];
            float startZ = Race.trackEdges[2][segmentIndex << 1];
            projectOntoTrack(endPoints, startX, startZ, segmentIndex);
            float startDX = startX - endPoints[0];
            float startDZ = startZ - endPoints[2];
            innerRadius = (float)Math.sqrt(startDX * startDX + startDZ * startDZ) - 2.0F;
            int nextVertex;
            if ((nextVertex = (segmentIndex << 1) + 2) >= (Race.segmentCount << 1)) {
               nextVertex -= Race.segmentCount << 1;
            }

            float endX = Race.trackEdges[0][nextVertex];
            float endZ = Race.trackEdges[2][nextVertex];
            projectOntoTrack(endPoints, endX, endZ, segmentIndex);
            float endDX = endX - endPoints[0];
            float endDZ = endZ - endPoints[2];
            outerRadius = (float)Math.sqrt(endDX * endDX + endDZ * endDZ) - 2.0F;
            Renderer.showSegment(Race.trackMesh, segmentIndex, false);
         }
      }

      // Projection can give t outside 0..1 near corners; clamping keeps the width interpolation
      // between the two radii.
      if (startPoints[3] > 1.0F) {
         startPoints[3] = 1.0F;
      } else if (startPoints[3] < 0.0F) {
         startPoints[3] = 0.0F;
      }

      trackWidth = innerRadius + (outerRadius - innerRadius) * startPoints[3];
      // Flag bit 1 widens the drivable band to the full trackWidth.
      halfWidth = (Race.segmentFlags[segmentIndex] & 1) == 1 ? trackWidth : trackWidth - lanePenalty[Race.bikeClass - 1];
      trackDistance = Util.nonZero((x - startPoints[0]) * (x - startPoints[0]) + (z - startPoints[2]) * (z - startPoints[2]));
      float centerWidth;
      // The centre band is 0.265625 * trackWidth wide, so width 20 gives 5.3125, squared about
      // 28.2. Exactly on the border, no branch matches and the previous state is kept.
      float centerWidthSq = (centerWidth = trackWidth * 0.265625F) * centerWidth;
      if (!insideTrack && (double)trackDistance > (double)centerWidthSq) {
         collisionState = 0;
      } else if (!insideTrack && (double)trackDistance < (double)centerWidthSq) {
         collisionState = 1;
      } else if (insideTrack && (double)trackDistance < (double)centerWidthSq) {
         collisionState = 2;
      } else if (insideTrack && (double)trackDistance > (double)centerWidthSq) {
         collisionState = 3;
      }

      hitMarker = false;
      crashFlag = false;
      // Outside the drivable band: pick the off-road surface index from bike class,
      // Race.surfaceType and flag bit 2. Other bike classes keep the previous surfaceKind.
      if (trackDistance > halfWidth * halfWidth) {
         if (!Race.raceOver) {
            if (Race.bikeClass == 2) {
               if ((Race.segmentFlags[segmentIndex] & 2) == 2) {
                  surfaceKind = 9;
               } else {
                  surfaceKind = 1;
               }
            } else if (Race.bikeClass == 1) {
               if (Race.surfaceType == 1) {
                  if ((Race.segmentFlags[segmentIndex] & 2) == 2) {
                     surfaceKind = 3;
                  } else {
                     surfaceKind = 1;
                  }
               } else if ((Race.segmentFlags[segmentIndex] & 2) == 2) {
                  surfaceKind = 7;
               } else {
                  surfaceKind = 5;
               }
            }
         }

         crashFlag = true;
         offRoad = true;
         Renderer.setMeshFrame(bikeMesh, 0);
         // Past the full width the rider meets the barrier and its velocity is reflected about the
         // segment's normal.
         if (trackDistance > trackWidth * trackWidth) {
            trackDistance = Util.nonZero(trackDistance);
            int nextSegment;
            if ((nextSegment = segmentIndex + 1) >= Race.segmentCount) {
               nextSegment = 0;
            }

            // Segment direction rotated a quarter turn gives the unit normal. nonZero guards two
            // equal centre points.
            float dirX = Race.centerPoint(0, nextSegment) - Race.centerPoint(0, segmentIndex);
            float dirZ = Race.centerPoint(2, nextSegment) - Race.centerPoint(2, segmentIndex);
            float length = Util.nonZero((float)Math.sqrt(dirX * dirX + dirZ * dirZ));
            float normalX = dirZ / length;
            float normalZ = -dirX / length;
            float velX = velocityX;
            // Velocity is converted to render-space z so it matches the track geometry.
            float velZ = -velocityY;
            float normalSpeed = velX * normalX + velZ * normalZ;
            float tangentSpeed = -velX * normalZ + velZ * normalX;
            // Reflect the velocity component across the barrier
            float bounced = normalSpeed + 2.8F * -normalSpeed * 0.5F;
            // Flag bit 4 marks soft walls that push back gradually. Strength is 0.5 deep inside a
            // run of flagged segments, 0.95 two segments from its end and 0.99 at its edge.
            if ((Race.segmentFlags[segmentIndex] & 4) == 4) {
               float grip = 0.5F;
               if ((Race.segmentFlags[(segmentIndex + Race.segmentCount - 1) % Race.segmentCount] & 4) != 0 && (Race.segmentFlags[(segmentIndex + 1) % Race.segmentCount] & 4) != 0) {
                  if ((Race.segmentFlags[(segmentIndex + Race.segmentCount - 2) % Race.segmentCount] & 4) == 0 || (Race.segmentFlags[(segmentIndex + 2) % Race.segmentCount] & 4) == 0) {
                     grip = 0.95F;
                  }
               } else {
                  grip = 0.99F;
               }

               // The factor 1 - trackWidth² / trackDistance lies between 0 and 1 past the barrier
               // and grows with the overshoot.
               posX += (startPoints[0] - x) * (1.0F - trackWidth * trackWidth / trackDistance) * grip * Engine.deltaTime;
               posZ -= (startPoints[2] - z) * (1.0F - trackWidth * trackWidth / trackDistance) * grip * Engine.deltaTime;
               velocityX += (bounced * normalX - tangentSpeed * normalZ - velocityX) * grip * Engine.deltaTime;
               velocityY += (-bounced * normalZ - tangentSpeed * normalX - velocityY) * grip * Engine.deltaTime;
            } else {
               // A hard wall removes half the overshoot at once and sets the reflected velocity
               // directly.
               posX += (startPoints[0] - x) * (1.0F - trackWidth * trackWidth / trackDistance) * 0.5F;
               posZ -= (startPoints[2] - z) * (1.0F - trackWidth * trackWidth / trackDistance) * 0.5F;
               float oldX = velocityX;
               float oldY = velocityY;
               velocityX = bounced * normalX - tangentSpeed * normalZ;
               velocityY = -bounced * normalZ - tangentSpeed * normalX;
               // 8% of the velocity change. It kicks the bike upward and adds damage scaled by
               // Race.damageScale.
               float impact = 0.08F * (float)Math.sqrt((velocityX - oldX) * (velocityX - oldX) + (velocityY - oldY) * (velocityY - oldY));
               verticalVelocity += impact;
               float damageGain = impact * 0.004F * Race.damageScale;
               damage += damageGain;
               // Spin starts from the travel direction and flips with the steering key, the side
               // of the track and the velocity's direction along the wall.
               int spin = gear == -1 ? -1 : 1;
               if (Engine.keys[Engine.keyLeft]) {
                  spin = -spin;
                  if (insideTrack) {
                     spin = -spin;
                  }
               } else if (Engine.keys[Engine.keyRight]) {
                  spin = -spin;
                  if (!insideTrack) {
                     spin = -spin;
                  }
               } else if (velocityX * normalZ + normalX * velocityY > 0.0F) {
                  spin = -spin;
               }

               if (insideTrack) {
                  spin = -spin;
               }

               float offsetX = (posX - startPoints[0]) / trackWidth;
               float offsetZ = (-posZ - startPoints[2]) / trackWidth;
               Race.spawnSparks(posX + offsetX, -posZ + offsetZ, damageGain);
               angularVelocity += (float)spin * 2.7F * Engine.deltaTime;
               heading += (float)spin * 0.5F * Engine.deltaTime;
               hitMarker = true;
               Engine.onCrash();
            }

            position[0] = posX;
            position[2] = -posZ;
            // Any barrier contact cancels a running boost without paying its bonus.
            boostRemaining = 0;
            boosting = false;
         }
      } else {
         if (!Race.raceOver) {
            if (Race.bikeClass == 2) {
               if ((Race.segmentFlags[segmentIndex] & 2) == 2) {
                  surfaceKind = 8;
               } else {
                  surfaceKind = 0;
               }
            } else if (Race.bikeClass == 1) {
               if (Race.surfaceType == 1) {
                  if ((Race.segmentFlags[segmentIndex] & 2) == 2) {
                     surfaceKind = 2;
                  } else {
                     surfaceKind = 0;
                  }
               } else if ((Race.segmentFlags[segmentIndex] & 2) == 2) {
                  surfaceKind = 6;
               } else {
                  surfaceKind = 4;
               }
            }
         }

         Renderer.setMeshFrame(bikeMesh, 1);
      }

      // Gravity, then landing on the projected centre-line height.
      verticalVelocity -= 14.0F * Engine.deltaTime;
      position[1] += verticalVelocity * Engine.deltaTime;
      if (position[1] < startPoints[1]) {
         if (crossed == 0) {
            // The upward correction becomes velocity, so rising ground kicks the bike up. It is
            // skipped on a segment-crossing frame, when the projection jumps.
            verticalVelocity += (startPoints[1] - position[1]) / Engine.deltaTime;
         }

         position[1] = startPoints[1];
         airborne = false;
      } else {
         airborne = true;
      }

      // Moving backwards drains stallTimer; forward progress refills it up to about 3500.
      if ((float)lapCounter + startPoints[3] < progressBefore) {
         stallTimer -= Engine.deltaMs;
      } else if (stallTimer < 3500) {
         stallTimer += 5 * Engine.deltaMs;
      }

      Race.occupancy[collisionState][segmentIndex]++;
   }

   // Projects (x, z) onto the centre line of the given segment; out[3] is the progress along it
   private static void projectOntoTrack(float[] out, float x, float z, int segment) {
      float nextX;
      float nextY;
      float nextZ;
      // The last segment's next point wraps to segment 0, so the track is a closed loop.
      if (segment + 1 < Race.segmentCount) {
         nextX = Race.centerPoint(0, segment + 1);
         nextY = Race.centerPoint(1, segment + 1);
         nextZ = Race.centerPoint(2, segment + 1);
      } else {
         nextX = Race.centerPoint(0, 0);
         nextY = Race.centerPoint(1, 0);
         nextZ = Race.centerPoint(2, 0);
      }

      float baseX = Race.centerPoint(0, segment);
      float baseZ = Race.centerPoint(2, segment);
      float baseY = Race.centerPoint(1, segment);
      float dirX = nextX - baseX;
      float dirZ = nextZ - baseZ;
      float relX = x - baseX;
      float relZ = z - baseZ;
      // Side effect: every projection overwrites insideTrack, including the endPoints projections
      // in steer().
      insideTrack = dirX * relZ - relX * dirZ > 0.0F;
      // t is the point's share of the segment direction, not clamped. A point a quarter of the way
      // along gives 0.25, and points behind the start give negatives.
      out[3] = (relX * dirX + relZ * dirZ) / Util.nonZero(dirX * dirX + dirZ * dirZ);
      out[0] = baseX + out[3] * dirX;
      out[1] = baseY + out[3] * (nextY - baseY);
      out[2] = baseZ + out[3] * dirZ;
   }

   public static void render() {
      // Sparks sit on the barrier side, offset from the rider by its distance from the centre line
      // divided by trackWidth, and face against the velocity.
      if (hitMarker && Race.sparksEnabled) {
         float offsetX = (position[0] - startPoints[0]) / trackWidth;
         float offsetZ = (position[2] - startPoints[2]) / trackWidth;
         Race.sparkMatrix.lookAt(position[0] + offsetX, position[1] + 0.5F, position[2] + offsetZ, position[0] + offsetX - velocityX, position[1] + 0.5F, position[2] + offsetZ + velocityY, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
         Race.sparksVisible = true;
      }

      if (speed < 2.0F) {
         offRoad = false;
         slipping = false;
      }

      // With no sliding, or in the air, the trail shrinks at 2 per second.
      if (!offRoad && !slipping || airborne) {
         if ((cameraDistance -= Engine.deltaTime * 2.0F) < 5.0F) {
            Engine.sound.stop(1);
         }

         if (cameraDistance < 0.0F) {
            cameraDistance = 0.0F;
         }
      } else {
         // Aims bodyMatrix back along the velocity with a length of -cameraDistance, then moves
         // copies of it to the wheel contact points.
         bodyMatrix.lookAt(position[0], position[1], position[2], position[0] - velocityX, position[1], position[2] + velocityY, 0.0F, 1.0F, 0.0F, 0.1F, 1.0F, -cameraDistance);
         float baseX = bodyMatrix.get(3);
         float baseZ = bodyMatrix.get(11);
         float rearOffset = BikeModel.wheelOffsets[BikeModel.selected][2];
         float sideOffset = BikeModel.wheelOffsets[BikeModel.selected][3];
         // Rear wheel offsets rotated by the heading. The rear side distance goes to bodyMatrix
         // and leftWheelMatrix, and the front one to rightWheelMatrix and frontMatrix.
         float rearLeftX = sideOffset * cosHeading - -rearOffset * -sinHeading;
         float rearLeftZ = -rearOffset * cosHeading + sideOffset * -sinHeading;
         float rearRightX = -sideOffset * cosHeading - -rearOffset * -sinHeading;
         float rearRightZ = -rearOffset * cosHeading + -sideOffset * -sinHeading;
         bodyMatrix.set(3, baseX + rearLeftX);
         bodyMatrix.set(11, baseZ - rearLeftZ);
         leftWheelMatrix.copyFrom(bodyMatrix);
         leftWheelMatrix.set(3, baseX + rearRightX);
         leftWheelMatrix.set(11, baseZ - rearRightZ);
         float frontOffset = BikeModel.wheelOffsets[BikeModel.selected][1];
         float frontLeftX = sideOffset * cosHeading - -frontOffset * -sinHeading;
         float frontLeftZ = -frontOffset * cosHeading + sideOffset * -sinHeading;
         float frontRightX = -sideOffset * cosHeading - -frontOffset * -sinHeading;
         float frontRightZ = -frontOffset * cosHeading + -sideOffset * -sinHeading;
         rightWheelMatrix.copyFrom(bodyMatrix);
         rightWheelMatrix.set(3, baseX + frontLeftX);
         rightWheelMatrix.set(11, baseZ - frontLeftZ);
         frontMatrix.copyFrom(bodyMatrix);
         frontMatrix.set(3, baseX + frontRightX);
         frontMatrix.set(11, baseZ - frontRightZ);
         // Past length 7, the sliding sound plays if on the road at speed 12 or more with the
         // matching audio settings.
         if (cameraDistance < 7.0F) {
            cameraDistance += 0.14F * speed * Engine.deltaTime;
         } else if (!crashFlag && speed >= 12.0F && Race.audioState == 2 && Settings.options[14] > 0 && Settings.options[1] == 2) {
            Engine.sound.play(0, 1, -1, 1794000);
         }
      }

      // shadowVertices holds x, y, z triples and only x and z are written. The heading's quadrant
      // picks the base box, and the last four vertices are stretched 33.67 along the heading;
      // results are cast to byte.
      if (Race.shadowEnabled) {
         if (sinHeading >= 0.0F && cosHeading < 0.0F) {
            BikeModel.shadowVertices[0] = -17;
            BikeModel.shadowVertices[2] = -40;
            BikeModel.shadowVertices[3] = -17;
            BikeModel.shadowVertices[5] = 40;
            BikeModel.shadowVertices[6] = 17;
            BikeModel.shadowVertices[8] = -40;
            BikeModel.shadowVertices[9] = 17;
            BikeModel.shadowVertices[11] = 40;
            BikeModel.shadowVertices[12] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[15] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[18] = -17;
            BikeModel.shadowVertices[20] = 40;
            BikeModel.shadowVertices[21] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[23] = (byte)(40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[24] = 17;
            BikeModel.shadowVertices[26] = 40;
            BikeModel.shadowVertices[27] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[29] = (byte)(40.0F + sinHeading * 33.670002F);
         } else if (sinHeading < 0.0F && cosHeading < 0.0F) {
            BikeModel.shadowVertices[0] = -17;
            BikeModel.shadowVertices[2] = -40;
            BikeModel.shadowVertices[3] = -17;
            BikeModel.shadowVertices[5] = 40;
            BikeModel.shadowVertices[6] = 17;
            BikeModel.shadowVertices[8] = -40;
            BikeModel.shadowVertices[9] = 17;
            BikeModel.shadowVertices[11] = 40;
            BikeModel.shadowVertices[12] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[15] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[18] = -17;
            BikeModel.shadowVertices[20] = -40;
            BikeModel.shadowVertices[21] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[23] = (byte)(-40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[24] = 17;
            BikeModel.shadowVertices[26] = -40;
            BikeModel.shadowVertices[27] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[29] = (byte)(-40.0F + sinHeading * 33.670002F);
         } else if (sinHeading < 0.0F && cosHeading >= 0.0F) {
            BikeModel.shadowVertices[0] = 17;
            BikeModel.shadowVertices[2] = -40;
            BikeModel.shadowVertices[3] = 17;
            BikeModel.shadowVertices[5] = 40;
            BikeModel.shadowVertices[6] = -17;
            BikeModel.shadowVertices[8] = -40;
            BikeModel.shadowVertices[9] = -17;
            BikeModel.shadowVertices[11] = 40;
            BikeModel.shadowVertices[12] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[15] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[18] = 17;
            BikeModel.shadowVertices[20] = -40;
            BikeModel.shadowVertices[21] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[23] = (byte)(-40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[24] = -17;
            BikeModel.shadowVertices[26] = -40;
            BikeModel.shadowVertices[27] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[29] = (byte)(-40.0F + sinHeading * 33.670002F);
         } else if (sinHeading >= 0.0F && cosHeading >= 0.0F) {
            BikeModel.shadowVertices[0] = 17;
            BikeModel.shadowVertices[2] = -40;
            BikeModel.shadowVertices[3] = 17;
            BikeModel.shadowVertices[5] = 40;
            BikeModel.shadowVertices[6] = -17;
            BikeModel.shadowVertices[8] = -40;
            BikeModel.shadowVertices[9] = -17;
            BikeModel.shadowVertices[11] = 40;
            BikeModel.shadowVertices[12] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[15] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[18] = 17;
            BikeModel.shadowVertices[20] = 40;
            BikeModel.shadowVertices[21] = (byte)(17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[23] = (byte)(40.0F + sinHeading * 33.670002F);
            BikeModel.shadowVertices[24] = -17;
            BikeModel.shadowVertices[26] = 40;
            BikeModel.shadowVertices[27] = (byte)(-17.0F - cosHeading * 33.670002F);
            BikeModel.shadowVertices[29] = (byte)(40.0F + sinHeading * 33.670002F);
         }

         Renderer.updateVertices(BikeModel.shadowMesh, BikeModel.shadowVertices);
      }

      // Direction of the track half a segment ahead
      float dirX;
      float dirY;
      float dirZ;
      // Aim point half a segment ahead of the projection. When it passes the segment's end, it is
      // interpolated on the next segment, wrapping past the last.
      if (startPoints[3] + 0.5F < 1.0F) {
         int next;
         if ((next = segmentIndex + 1) >= Race.segmentCount) {
            next -= Race.segmentCount;
         }

         dirX = Race.centerPoint(0, segmentIndex) + (Race.centerPoint(0, next) - Race.centerPoint(0, segmentIndex)) * (startPoints[3] + 0.5F) - startPoints[0];
         dirY = Race.centerPoint(1, segmentIndex) + (Race.centerPoint(1, next) - Race.centerPoint(1, segmentIndex)) * (startPoints[3] + 0.5F) - startPoints[1];
         dirZ = Race.centerPoint(2, segmentIndex) + (Race.centerPoint(2, next) - Race.centerPoint(2, segmentIndex)) * (startPoints[3] + 0.5F) - startPoints[2];
      } else {
         int next;
         if ((next = segmentIndex + 1) >= Race.segmentCount) {
            next -= Race.segmentCount;
         }

         int afterNext;
         if ((afterNext = next + 1) >= Race.segmentCount) {
            afterNext -= Race.segmentCount;
         }

         dirX = Race.centerPoint(0, next) + (Race.centerPoint(0, afterNext) - Race.centerPoint(0, next)) * (startPoints[3] + 0.5F - 1.0F) - startPoints[0];
         dirY = Race.centerPoint(1, next) + (Race.centerPoint(1, afterNext) - Race.centerPoint(1, next)) * (startPoints[3] + 0.5F - 1.0F) - startPoints[1];
         dirZ = Race.centerPoint(2, next) + (Race.centerPoint(2, afterNext) - Race.centerPoint(2, next)) * (startPoints[3] + 0.5F - 1.0F) - startPoints[2];
      }

      // Build an orientation basis from the track direction
      float sideX = dirZ;
      float sideZ = -dirX;
      float upX = dirY * sideZ - dirZ * 0.0F;
      float upY = dirZ * sideX - dirX * sideZ;
      float upZ = dirX * 0.0F - dirY * sideX;
      float invLength = 1.0F / Util.nonZero((float)Math.sqrt(upX * upX + upY * upY + upZ * upZ));
      float normalX = upX * invLength;
      float normalY = upY * invLength;
      float normalZ = upZ * invLength;
      float rightX = normalY * 0.0F - normalZ * 0.0F;
      float rightY = normalZ - normalX * 0.0F;
      float rightZ = normalX * 0.0F - normalY;
      float forwardX = rightY * normalZ - rightZ * normalY;
      float forwardY = rightZ * normalX - rightX * normalZ;
      float forwardZ = rightX * normalY - rightY * normalX;
      // Columns are forward, up and -right, with the rider position as translation. The result is
      // then turned by the heading about y and lifted 0.7.
      Engine.matrixBuffer[0] = forwardX;
      Engine.matrixBuffer[1] = normalX;
      Engine.matrixBuffer[2] = -rightX;
      Engine.matrixBuffer[3] = position[0];
      Engine.matrixBuffer[4] = forwardY;
      Engine.matrixBuffer[5] = normalY;
      Engine.matrixBuffer[6] = -rightY;
      Engine.matrixBuffer[7] = position[1];
      Engine.matrixBuffer[8] = forwardZ;
      Engine.matrixBuffer[9] = normalZ;
      Engine.matrixBuffer[10] = -rightZ;
      Engine.matrixBuffer[11] = position[2];
      Engine.matrixBuffer[12] = 0.0F;
      Engine.matrixBuffer[13] = 0.0F;
      Engine.matrixBuffer[14] = 0.0F;
      Engine.matrixBuffer[15] = 1.0F;
      shadowMatrix.load(Engine.matrixBuffer);
      shadowMatrix.rotate(Math.toDegrees(-heading), 0.0F, 1.0F, 0.0F);
      shadowMatrix.translate(0.0F, 0.7F, 0.0F);
      // Off-road or on flag-bit-2 segments, forwardG gets random jitter of up to ±0.0175 per
      // frame.
      if (crashFlag || (Race.segmentFlags[segmentIndex] & 2) == 2) {
         forwardG += (Util.random() - 0.5F) * 0.035F;
      }

   }

   /**
    * Reads the property named by Race.checkKey and compares it with Settings.properties[name]
    * decoded with seed. On a match code is stored; if only the fallback property matches, -code is
    * stored. The later puts reuse the same key, so the last value written stays.
    */
   static int readAppProperties(MIDlet midlet, Hashtable table, String name, int seed) {
      int code = BikeModel.nextCode();
      String encoded = null;

      try {
         String key = new String(Race.checkKey);
         String value = midlet.getAppProperty(key);
         encoded = (String)Settings.properties.get(name);
         String expected = new String(Codec.decode(encoded, seed, false));
         String property;
         if (!value.equals(expected)) {
            property = midlet.getAppProperty(new String(Platform.fallbackKey));
            if (property.equals(expected)) {
               table.put(key, "" + -code);
            }
         } else {
            table.put(key, "" + code);
            property = midlet.getAppProperty(new String(Keypad.profileKey));
            if (property.equals("1.1")) {
               table.put(key, "1.1");
            } else {
               table.put(key, "1.0");
            }

            property = midlet.getAppProperty(new String(midpKey));
            if (property.equals("1.0")) {
               table.put(key, "1.0");
            } else {
               table.put(key, "2.0");
            }
         }
      } catch (Exception e) {
         if (encoded == null) {
            int negated = -code;
            table.put(new String(Race.checkKey), "" + negated);
            return negated;
         }
      }

      return code;
   }

   /**
    * Keeps both coordinate sets in step: position in render space and posX/posZ with z negated.
    */
   public static void setPosition(float x, float y, float z) {
      position[0] = x;
      position[1] = y;
      position[2] = z;
      posX = position[0];
      posZ = -position[2];
   }

   private static void integratePhysics() {
      sinHeading = (float)Math.sin(heading);
      cosHeading = (float)Math.cos(heading);
      float velocityAngle;
      // Direction of travel measured from the +posZ axis toward +posX. PI is added for backward
      // motion, and near-zero velocityY uses ±PI/2 to avoid dividing by almost zero.
      if (velocityY > 0.001F) {
         velocityAngle = Util.atan(velocityX / velocityY);
      } else if (velocityY < -0.001F) {
         velocityAngle = Util.PI + Util.atan(velocityX / velocityY);
      } else {
         velocityAngle = Util.PI * 0.5F * (float)sign(velocityX);
      }

      float slipAngle = velocityAngle - heading;
      speed = (float)Math.sqrt(velocityX * velocityX + velocityY * velocityY);
      float speedLimit;
      // For example, topSpeedBase 50, damage 0.5 and fovBlend 1 give 50 * 0.85 * 0.85 * 1.5 ≈
      // 54.2. Velocity is scaled back to this length without changing its direction.
      if (speed > (speedLimit = topSpeedBase * 0.85F * (1.0F - damage * 0.3F) * (1.0F + fovBlend * 0.5F))) {
         velocityX *= speedLimit / speed;
         velocityY *= speedLimit / speed;
      }

      // Splits speed into sideways and forward parts relative to the heading, using the slip
      // angle.
      float lateralSpeed = -speed * (float)Math.sin(slipAngle);
      float forwardSpeed = speed * (float)Math.cos(slipAngle);
      float force;
      float load;
      if (gear == 0) {
         force = 0.0F;
         load = brakeLevel;
      } else {
         float targetSpeed;
         // Drive pushes forward speed toward the gear's target, scaled by targetFov and divided by
         // the ratio squared. Low gears therefore pull harder: gear 1 at full drive targets 0.3 *
         // 60 = 18.
         force = ((targetSpeed = gearRatios[gear + 1] * maxSpeed * brakeLevel) - forwardSpeed) * targetFov / Util.nonZero(gearRatios[gear + 1] * gearRatios[gear + 1]);
         load = brakeLevel * Math.abs(forwardSpeed / Util.nonZero(targetSpeed));
      }

      // Braking acts as throttleLevel / deltaTime, strong enough to cancel the speed within a
      // frame, plus the surface drag. Both oppose motion, and neither applies at exactly zero
      // forward speed.
      force -= (throttleLevel / Engine.deltaTime + lateralGrip[surfaceKind]) * (float)sign(forwardSpeed);
      float sideForce;
      // Side force needed this frame to turn the velocity toward the steered direction. Past the
      // surface cap it is clipped and offRoad is set.
      if (Math.abs(sideForce = (-forwardSpeed * steerInput * 1.25F / gearRatio - lateralSpeed) / Engine.deltaTime) > longLimit[surfaceKind]) {
         sideForce = longLimit[surfaceKind] * (float)sign(sideForce);
         load = (brakeLevel + load) * 0.5F;
         offRoad = true;
      } else {
         offRoad = false;
         // The boost counts down only while the side force is not clipped. A byte result of 0 or
         // below becomes -1 so the bonus below runs once.
         if (boostRemaining > 0 && (boostRemaining = (byte)(boostRemaining - Engine.deltaMs / 3)) <= 0) {
            boostRemaining = -1;
         }

         // Boost ended while gripping: award its bonus
         if (boostRemaining < 0) {
            boostRemaining = 0;
            Race.boostBonus = (short)(boostTimer * 0.1F);
            Race.totalScore += Race.boostBonus;
            Race.lapBonus += Race.boostBonus;
         }
      }

      if (Math.abs(force) > lateralLimit[surfaceKind]) {
         force = lateralLimit[surfaceKind] * (float)sign(force);
         load = (brakeLevel + load) * 0.5F;
         slipping = true;
      } else {
         slipping = false;
      }

      // Keeps the rev target between 0.07 * 8000 = 560 and 1.2 * 8000 = 9600.
      if (load < 0.07F) {
         load = 0.07F;
      } else if (load > 1.2F) {
         load = 1.2F;
      }

      // Blends toward load * 8000 at 8 per second. Steady full load settles near 8000, above the
      // 6000 upshift point.
      speedSmoothing = load * 8000.0F * Engine.deltaTime * 8.0F + speedSmoothing * (1.0F - Engine.deltaTime * 8.0F);
      float yawGain;
      if (gear == 0) {
         yawGain = 0.0F;
      } else {
         // Reverse and low gears give larger gains, so sideways speed turns the bike more in those
         // gears.
         yawGain = 2.0F / Util.nonZero(Math.abs(gearRatios[gear + 1]) * maxSpeed);
      }

      float yawAcceleration = (steerInput * forwardSpeed / Util.nonZero(gearRatio) - angularVelocity + lateralSpeed * brakeLevel * yawGain) / Engine.deltaTime;
      // The allowed yaw acceleration shrinks in proportion as forward speed nears maxSpeed.
      float maxYaw = yawLimit[surfaceKind] * (maxSpeed - forwardSpeed) / Util.nonZero(maxSpeed);
      if (Math.abs(yawAcceleration) > maxYaw) {
         yawAcceleration = (float)sign(yawAcceleration) * maxYaw;
      }

      float lateralBlend = Engine.deltaTime * 2.0F;
      lateralG = lateralG * (1.0F - lateralBlend) + force / Util.nonZero(lateralLimit[surfaceKind] * weightFactor * 2.3F) * lateralBlend;
      float forwardBlend = Engine.deltaTime * 3.5F;
      forwardG = forwardG * (1.0F - forwardBlend) + sideForce / Util.nonZero(longLimit[surfaceKind] * weightFactor * 1.85F) * forwardBlend;
      angularVelocity += yawAcceleration * Engine.deltaTime;
      heading += angularVelocity * Engine.deltaTime;
      // Drive force acts along the heading (sin, cos) and the side force along its perpendicular.
      // Velocity and then position are integrated with deltaTime.
      velocityX += (force * sinHeading - sideForce * cosHeading) * Engine.deltaTime;
      velocityY += (force * cosHeading + sideForce * sinHeading) * Engine.deltaTime;
      posX += velocityX * Engine.deltaTime;
      posZ += velocityY * Engine.deltaTime;
   }

   /**
    * Returns 1, -1 or 0; 0 also covers NaN, since both comparisons fail.
    */
   private static int sign(float value) {
      return value > 0.0F ? 1 : (value < 0.0F ? -1 : 0);
   }
}
