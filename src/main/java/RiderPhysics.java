/*
 * Simulates the player's vehicle on a closed track made of segments. It handles per-frame input,
 * gears and throttle, forces capped by the surface, position integration, segment and lap tracking
 * with best-score records, barrier collisions, and the data used to draw wheels, skid marks,
 * shadow and rider. All state lives in static fields shared by the methods. setup runs resetState,
 * which reads GameState.trackVertices and allocates the arrays the per-frame methods index, so it
 * must run before them. Each frame updatePhysics reads keys and calls integrateForces to move
 * posX/posZ; updateRiderPosition maps a point onto the track; and render builds matrices and
 * vertex data from the results.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Two z conventions coexist: posZ and velocityZ are physics z, the negation of world z, while
 * bikePosition, projection and track coordinates use world z.
 */
final class RiderPhysics {
   /**
    * Converted with new String and passed to getAppProperty by checkAppProperties; the property's
    * value decides which of two version strings is written.
    */
   static byte[] versionKeyBytes = new byte[]{(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)77, (byte)73, (byte)68, (byte)80};
   /**
    * Converted with new String and resolved once through Engine.resolveCode by loadLookupCode.
    */
   static byte[] lookupKeyBytes = new byte[]{(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)74, (byte)97, (byte)114, (byte)45, (byte)85, (byte)82, (byte)76};
   /**
    * Result of that lookup; stays 0 until loadLookupCode has run.
    */
   static int lookupCode = 0;
   /**
    * Milliseconds a steering key has been held while speed exceeds 12; reset to 0 whenever neither
    * key is down, and a value over 1000 starts a boost.
    */
   private static int steerHoldMs = 0;
   static int timeoutMs = 3000;
   /**
    * Indexed by GameState.worldIndex - 1 and subtracted from clearance to give contactRadius on
    * segments whose flag bit 1 is clear. Example: world 2 with clearance 20 gives contactRadius
    * 15.
    */
   private static final float[] trackWidthOffsets = new float[]{8.0F, 5.0F};
   /**
    * Set true on any frame where boostTimer is positive; cleared only by a hard barrier hit.
    */
   static boolean boosting = false;
   /**
    * Boost countdown held in a byte: 127 at start, decremented by both updatePhysics and
    * integrateForces, and set to -1 for one step to trigger the bonus payout. A barrier hit sets
    * it straight to 0, which skips the payout.
    */
   static byte boostTimer = 0;
   /**
    * Points gathered during a boost, as speed times seconds times 0.4; a tenth of it becomes bonus
    * points, and after the boost it decays by 5 per second of its own value toward 0.
    */
   static float speedBuildup = 0.0F;
   /**
    * Summed over the whole race and reset only by resetState.
    */
   static double distanceTraveled = 0.0D;
   /**
    * Cleared on every forward start-line crossing; feeds the lap speed score.
    */
   private static double lapDistance = 0.0D;
   /**
    * Either -1 or 1, chosen at random in resetState; sets which way damage makes the bike drift
    * when no steering key is held.
    */
   static byte direction = 0;
   /**
    * Kept at most 1 by updatePhysics; raised by barrier bounces, and at 1 it lowers the speed cap
    * by 30%.
    */
   static float damage = 0.0F;
   /**
    * Boost reserve from 0 to 1: drains at 0.1 per second while boosting (10 seconds from full) and
    * refills at 0.015 per second otherwise.
    */
   static float fuel = 0.0F;
   /**
    * One-shot boost level: set to 1 by a key press and drained at 0.4 per second while the boost
    * runs.
    */
   private static float launchBoost = 0.0F;
   /**
    * Grace time in milliseconds that shrinks while the bike moves backward along the track; while
    * it is negative no new boost can start.
    */
   static int reverseAllowanceMs = 0;
   /**
    * Lane from 0 to 3, used as the first index of GameState.segmentOccupancy; starts at 2.
    */
   static byte laneIndex = 0;
   /**
    * Skid-mark transforms for the four wheels; all four start as copies of the front-left look-at
    * matrix and differ only in their translation.
    */
   static Matrix4 frontWheelMatrixL = null;
   static Matrix4 frontWheelMatrixR = null;
   static Matrix4 rearWheelMatrixL = null;
   static Matrix4 rearWheelMatrixR = null;
   /**
    * Placed on the track surface, turned by heading and raised 0.7 in render.
    */
   static Matrix4 riderMatrix = null;
   /**
    * Set by updateRiderPosition when bikePosition[1] stays above the track height after gravity;
    * blocks gear, pedal and steering input in updatePhysics and fades skid marks in render.
    */
   private static boolean airborne = false;
   /**
    * Squared x-z distance between the point given to updateRiderPosition and its projection on the
    * centre line, compared with squared radii so no square root is needed.
    */
   public static float centreDistSq = 0.0F;
   /**
    * Holds the sign test of the most recent projectOntoTrack call, whichever point it projected:
    * true when dirX * toZ - toX * dirZ is positive.
    */
   private static boolean facingRight = false;
   /**
    * Set when the sideways force reaches the surface limit or the bike leaves the track surface;
    * together with frontSlipping it drives skid marks in render.
    */
   private static boolean rearSlipping = false;
   /**
    * Set when the forward force reaches the surface limit.
    */
   private static boolean frontSlipping = false;
   /**
    * Only read here: maxAngularSpeed caps spinRate after division by a speed factor, pedalAccel is
    * the steering ramp rate, accelRate and brakeRate are the pedal ramp rates, and stiffness
    * scales the smoothed force readouts.
    */
   static float maxAngularSpeed = 0.0F;
   static float pedalAccel = 0.0F;
   static float accelRate = 0.0F;
   static float brakeRate = 0.0F;
   static float stiffness = 0.0F;
   /**
    * Basis of both speed limits: the velocity cap is baseSpeed * 0.85 adjusted for damage and
    * lean, and resetState sets topSpeed to baseSpeed * 1.15.
    */
   static float baseSpeed = 0.0F;
   /**
    * currentHeight rests here and rises toward smoothHeight during a boost; because it multiplies
    * the drive force, a boost raises acceleration.
    */
   static float restHeight = 0.0F;
   /**
    * smoothedLean aims at 2 when currentHeight equals targetHeight.
    */
   static float targetHeight = 0.0F;
   /**
    * The level currentHeight chases while boosting: targetHeight normally, or 17% of the way from
    * restHeight with unlimited boost.
    */
   private static float smoothHeight = 0.0F;
   static float lateralOffset = 0.0F;
   /**
    * Gear target speeds are gearRatios times topSpeed times throttle; resetState overwrites the
    * initial 60.
    */
   public static float topSpeed = 60.0F;
   /**
    * True while currentHeight is above restHeight + 0.001; its rising edge plays a sound.
    */
   public static boolean suspensionExtended = false;
   public static boolean accelerating = false;
   private static float currentHeight = 0.0F;
   /**
    * Index 0..11 into the four surface tables; updateRiderPosition picks it from world, track
    * variant, on-track state and flag bit 2, and updatePhysics sets 11 during a boost and 10 once
    * the race is over.
    */
   private static byte surfaceType;
   /**
    * Per-surface rolling resistance, applied against the direction of forward motion.
    */
   private static float[] surfaceFriction;
   /**
    * Per-surface cap on the forward force; reaching it sets frontSlipping.
    */
   private static float[] surfaceLongLimit;
   /**
    * Per-surface cap on the sideways force; reaching it sets rearSlipping.
    */
   private static float[] surfaceLateralLimit;
   /**
    * Per-surface cap on angular acceleration at standstill, scaled down linearly to 0 at topSpeed.
    */
   private static float[] surfaceLoad;
   /**
    * Eases toward 2 * (currentHeight - restHeight) / (targetHeight - restHeight); each unit raises
    * the speed cap by 50%.
    */
   public static float smoothedLean;
   /**
    * 1.4 + 0.035 * speed clamped to [0.5, 3.5]; divides the steering terms for sideways force and
    * yaw. Example: speed 40 gives 2.8.
    */
   private static float inertia;
   /**
    * Smoothed forward and sideways forces, each divided by its surface limit times stiffness and a
    * constant; the motion in this class never reads them back.
    */
   static float forwardAccel;
   static float lateralAccel;
   /**
    * From 0 to 1; sets the gear target speed and snaps to 0 once it falls under 0.01.
    */
   private static float throttleLevel;
   /**
    * From 0 to 1; divided by deltaTime it acts as the braking force.
    */
   private static float brakeLevel;
   /**
    * Steering input: ramps with pedalAccel while a key is held, decays otherwise, and is clamped
    * to maxAngularSpeed / (1 + 0.2 * speed) with the divisor capped at 10.
    */
   private static float spinRate;
   /**
    * Magnitude of (velocityX, velocityZ), computed at the start of integrateForces before the
    * speed cap.
    */
   public static float speed;
   /**
    * Follows tractionScale * 8000 at 8 per second; above 6000 or below 2000 it triggers automatic
    * gear changes.
    */
   static float engineRpm;
   static float posX;
   static float posZ;
   /**
    * Radians; sinHeading and cosHeading are refreshed from it at the start of integrateForces.
    */
   static float heading;
   /**
    * Yaw rate in radians per second, integrated into heading; barrier hits add kicks to it
    * directly.
    */
   static float angularVelocity;
   public static float velocityX;
   public static float velocityZ;
   /**
    * -1 reverse, 0 neutral, 1 to 4 forward; gearRatios is indexed with gear + 1.
    */
   public static byte gear;
   private static float[] gearRatios;
   /**
    * Set only by a hard barrier hit in updateRiderPosition; render then places the spark effect.
    */
   private static boolean drawingTrail;
   /**
    * True while centreDistSq exceeds contactRadius squared; suppresses the skid sound.
    */
   private static boolean outOfBounds;
   /**
    * [x, y, z, fraction] of the rider's projection on the current segment's centre line; fraction
    * is clamped to [0, 1] once the segment logic is done.
    */
   public static float[] projection;
   /**
    * Scratch projection for the segment's boundary vertices when clearances are recomputed.
    */
   static float[] trackProjection;
   /**
    * Vertical speed: gravity removes 14 per second, barrier bounces add to it and landing lifts it
    * back toward the surface.
    */
   private static float verticalVelocity;
   /**
    * Barrier distance from the centre line at the rider's position, interpolated from
    * frontClearance at the segment start to rearClearance at its end.
    */
   private static float clearance;
   /**
    * Radius beyond which the bike counts as off the track surface; equals clearance on segments
    * with flag bit 1 set.
    */
   private static float contactRadius;
   private static float frontClearance;
   private static float rearClearance;
   /**
    * Current segment, kept in [0, segmentCount) by wrapping in both directions.
    */
   public static short segmentIndex;
   /**
    * Signed count of segment boundaries crossed; starts at -1 because the rider starts in the last
    * segment, so crossing onto segment 0 makes it 0.
    */
   public static short totalSegments;
   /**
    * World position [x, y, z]; x and z copy posX and -posZ after each physics step, and y is the
    * height kept by updateRiderPosition.
    */
   public static float[] bikePosition;
   public static float sinHeading;
   public static float cosHeading;
   /**
    * Grows at 0.14 * speed per second while slipping until it reaches 7, shrinks at 2 per second
    * otherwise, and stops the skid sound below 5.
    */
   public static float skidMarkLength;
   /**
    * Created in setup, the side effects only when their option is on; mainEffect is recoloured 0
    * off the track surface and 1 on it.
    */
   static MeshSprite mainEffect;
   static MeshSprite leftEffect;
   static MeshSprite rightEffect;
   /**
    * Laps already written to the records this race; prevents scoring the same lap twice when the
    * rider goes back and forth across the start line.
    */
   private static byte lapsRecorded = 0;

   /**
    * Drops the matrices, arrays and effects; setup must run again before any per-frame call, since
    * those index bikePosition and projection.
    */
   static void release() {
      frontWheelMatrixL = null;
      frontWheelMatrixR = null;
      rearWheelMatrixL = null;
      rearWheelMatrixR = null;
      riderMatrix = null;
      projection = null;
      trackProjection = null;
      bikePosition = null;
      // An effect is null when its option was off in setup, so each is checked before release.
      if (mainEffect != null) {
         mainEffect.release(true);
      }

      mainEffect = null;
      if (leftEffect != null) {
         leftEffect.release(true);
      }

      leftEffect = null;
      if (rightEffect != null) {
         rightEffect.release(true);
      }

      rightEffect = null;
      GameUtils.refreshAndWait();
   }

   /**
    * resetState runs first because it allocates the per-frame arrays from the track geometry;
    * setup then adds the matrices render writes into.
    */
   public static void setup() {
      resetState();
      frontWheelMatrixL = new Matrix4();
      frontWheelMatrixR = new Matrix4();
      rearWheelMatrixL = new Matrix4();
      rearWheelMatrixR = new Matrix4();
      riderMatrix = new Matrix4();
      // The optional effects depend on the game options at setup time.
      if (GameState.crossEnabled) {
         leftEffect = ShapeFactory.createSpikes();
      }

      if (GameState.borderEnabled) {
         rightEffect = ShapeFactory.createAxisTriangle();
      }

      mainEffect = ShapeFactory.createTinyQuad();
   }

   /**
    * Returns motion, scoring and boost state to a standing start in the last segment, so the first
    * forward crossing lands on segment 0 and begins lap 1.
    */
   static void resetState() {
      topSpeed = baseSpeed * 1.15F;
      // With unlimited boost the boost height target lies only 17% of the way from restHeight to
      // targetHeight. Example: rest 1 and target 2 give 1.17.
      smoothHeight = GameState.unlimitedBoost ? restHeight + (targetHeight - restHeight) * 0.17F : targetHeight;
      lapsRecorded = 0;
      reverseAllowanceMs = 0;
      fuel = 0.0F;
      launchBoost = 0.0F;
      // -1 when the random float exceeds 0.5, otherwise 1.
      direction = (byte)(GameUtils.nextRandomFloat() > 0.5F ? -1 : 1);
      damage = 0.0F;
      fuel = 1.0F;
      laneIndex = 2;
      launchBoost = 0.0F;
      distanceTraveled = 0.0D;
      lapDistance = 0.0D;
      airborne = false;
      centreDistSq = 0.0F;
      facingRight = false;
      speedBuildup = 0.0F;
      boostTimer = 0;
      rearSlipping = false;
      frontSlipping = false;
      suspensionExtended = false;
      currentHeight = restHeight;
      smoothedLean = 0.0F;
      forwardAccel = 0.0F;
      lateralAccel = 0.0F;
      throttleLevel = 0.0F;
      brakeLevel = 0.0F;
      spinRate = 0.0F;
      speed = 0.0F;
      engineRpm = 0.0F;
      posX = 0.0F;
      posZ = 0.0F;
      heading = 0.0F;
      angularVelocity = 0.0F;
      velocityX = 0.0F;
      velocityZ = 0.0F;
      // Starts in first gear, unlike the static initialiser's neutral.
      gear = 1;
      drawingTrail = false;
      outOfBounds = false;
      verticalVelocity = 0.0F;
      // clearance and contactRadius keep these values until the first updateRiderPosition call;
      // the two end clearances are recomputed below.
      clearance = 23.0F;
      contactRadius = 16.0F;
      frontClearance = clearance;
      rearClearance = clearance;
      segmentIndex = (short)(GameState.segmentCount - 1);
      totalSegments = -1;
      sinHeading = 0.0F;
      cosHeading = 0.0F;
      skidMarkLength = 0.0F;
      projection = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
      trackProjection = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
      bikePosition = new float[]{0.0F, 0.0F, 0.0F};
      // trackVertices is [axis][vertex] with two edge vertices per segment boundary, so vertices
      // 0/1 and 2/3 span the two ends of segment 0. Each clearance is half that width minus 2.
      // Example: edge vertices 40 apart give 18.
      float dxA = GameState.trackVertices[0][0] - GameState.trackVertices[0][1];
      float dzA = GameState.trackVertices[2][0] - GameState.trackVertices[2][1];
      frontClearance = (float)Math.sqrt(dxA * dxA + dzA * dzA) / 2.0F - 2.0F;
      float dxB = GameState.trackVertices[0][2] - GameState.trackVertices[0][3];
      float dzB = GameState.trackVertices[2][2] - GameState.trackVertices[2][3];
      rearClearance = (float)Math.sqrt(dxB * dxB + dzB * dzB) / 2.0F - 2.0F;
      Engine.resetTimer();
   }

   /**
    * One step of input and motion, scaled by Engine.deltaTime. Order matters: boost and suspension
    * height feed integrateForces, which then moves posX/posZ. The travelled distance is measured
    * against the bikePosition left from the previous step.
    */
   public static void updatePhysics() {
      // Captured before the height update so the sound below plays only on the frame
      // suspensionExtended turns true.
      boolean wasExtended = suspensionExtended;
      // Read once here; the one-shot mode clears the key so a held key does not retrigger.
      boolean boostPressed = Engine.keys[9];
      if (!GameState.raceOver) {
         // One-shot boost mode (profileData[6] == 0) needs more than 8% fuel and consumes the key
         // press. launchBoost drains at 0.4 per second, so one press lasts 2.5 seconds. With
         // profileData[6] == 1 the boost runs only while the key is held.
         if (fuel > 0.08F && CarGame.profileData[6] == 0 && boostPressed && launchBoost == 0.0F) {
            launchBoost = 1.0F;
            Engine.keys[9] = false;
         }

         // The boost runs when fuel remains and a forward gear is engaged, under any of three
         // modes: unlimited, key held, or a one-shot still draining.
         if (fuel > 0.0F && gear >= 1 && (GameState.unlimitedBoost || CarGame.profileData[6] == 1 && boostPressed || CarGame.profileData[6] == 0 && launchBoost > 0.0F)) {
            if ((launchBoost -= Engine.deltaTime * 0.4F) < 0.0F) {
               launchBoost = 0.0F;
            }

            if (!GameState.unlimitedBoost) {
               fuel -= Engine.deltaTime * 0.1F;
            }

            if (fuel < 0.0F) {
               fuel = 0.0F;
               launchBoost = 0.0F;
            }

            // currentHeight closes 2 * deltaTime of its gap to smoothHeight each frame. Example:
            // at 33 ms it closes 6.6%.
            currentHeight += (smoothHeight - currentHeight) * Engine.deltaTime * 2.0F;
            accelerating = true;
         } else {
            accelerating = false;
            // Fuel refills whenever the boost is not running, also in reverse or neutral; from
            // empty it takes about 67 seconds to reach 1.
            if ((fuel += Engine.deltaTime * 0.015F) > 1.0F) {
               fuel = 1.0F;
            }
         }
      }

      // Above rest, height decays: after the race it eases back to restHeight at 2 per second,
      // during it it shrinks by 10% of its own value per second, and once within 0.001 of
      // restHeight it snaps back.
      if (currentHeight > restHeight + 0.001) {
         currentHeight = GameState.raceOver ? GameUtils.zeroSmallFloat(currentHeight + (restHeight - currentHeight) * 2.0F * Engine.deltaTime) : currentHeight - currentHeight * 0.1F * Engine.deltaTime;
         suspensionExtended = true;
      } else {
         currentHeight = restHeight;
         suspensionExtended = false;
      }

      // Example: rest 1, target 3 and current 2 give a goal of 1, approached by 0.8 * deltaTime of
      // the gap per frame.
      smoothedLean = GameUtils.zeroSmallFloat(smoothedLean + ((currentHeight - restHeight) / GameUtils.nonZeroFloat(targetHeight - restHeight) * 2.0F - smoothedLean) * 0.8F * Engine.deltaTime);
      if (GameState.audioMode == 2) {
         // The sound plays only with audio mode 2 and both profile settings matching.
         if (CarGame.profileData[14] > 0 && CarGame.profileData[1] == 2 && suspensionExtended && wasExtended != suspensionExtended) {
            Engine.player.playAt(1, 3, 2607000, 3543000);
         }
      }

      // A true result switches the engine to state 98; the rest of this step still runs.
      if (Renderer.checkLimit(0)) {
         Engine.setState((byte)98);
      }

      // boostTimer starts at 127. Above 100 it only counts down, by deltaMs / 5 per frame (6
      // at 33 ms). Below 100, speed is accumulated into speedBuildup, and integrateForces finishes
      // the count and pays out the points.
      if (boostTimer > 0) {
         boosting = true;
         // Surface 11, the row with the lowest limits, applies for the whole boost.
         surfaceType = 11;
         if (boostTimer >= 100) {
            boostTimer -= Engine.deltaMs / 5;
         } else {
            speedBuildup += Engine.deltaTime * speed * 0.4F;
         }
      } else if (speedBuildup != 0.0F && (speedBuildup = GameUtils.zeroSmallFloat(speedBuildup - speedBuildup * 5.0F * Engine.deltaTime)) < 0.0F) {
         speedBuildup = 0.0F;
      }

      // airborne is true only when the bike ended the last step above the track surface. Gear,
      // throttle and steering input therefore apply only while the bike is in contact with the
      // surface.
      if (!airborne) {
         // The brake key doubles as shift-down and the accelerate key as shift-up; in reverse
         // their pedal roles swap below.
         boolean shiftDown = Engine.keys[Engine.keyBrake];
         boolean shiftUp = Engine.keys[Engine.keyAccelerate];
         // After the race: neutral, no accelerate key, and the brake held unless the car was in
         // reverse, so it rolls to a stop on surface 10.
         if (GameState.raceOver) {
            surfaceType = 10;
            shiftDown = gear != -1;
            shiftUp = false;
            gear = 0;
         } else if (shiftUp && gear <= 0 || !shiftDown && gear > 0 && engineRpm > 6000.0F) {
            if (gear < 4) {
               gear = (byte)(gear + 1);
            }
         } else if (shiftDown && gear <= 1 || engineRpm < 2000.0F && gear > 1) {
            if (gear > -1) {
               gear--;
            }

            if (gear < 1 && boostTimer > 0) {
               gear = 1;
            }
         }

         // In automatic-throttle mode (profileData[6] == 0) throttle builds whenever not braking.
         // In reverse, the brake key drives and the accelerate key brakes. Throttle rises at
         // accelRate per second and falls at 0.1 per second, snapping to 0 below 0.01.
         if (CarGame.profileData[6] == 0 && !shiftDown || shiftDown && gear == -1 || shiftUp && gear > 0) {
            if ((throttleLevel += Engine.deltaTime * accelRate) > 1.0F) {
               throttleLevel = 1.0F;
            }
         } else if ((throttleLevel -= Engine.deltaTime * 0.1F) < 0.01F) {
            throttleLevel = 0.0F;
         }

         // The brake pedal is the brake key in forward and neutral and the accelerate key in
         // reverse; it rises and falls at 1.3 * brakeRate per second.
         if (gear != -1 && shiftDown || gear == -1 && shiftUp) {
            if ((brakeLevel += Engine.deltaTime * brakeRate * 1.3F) > 1.0F) {
               brakeLevel = 1.0F;
            }
         } else if ((brakeLevel -= Engine.deltaTime * brakeRate * 1.3F) < 0.0F) {
            brakeLevel = 0.0F;
         }

         if (damage > 1.0F) {
            damage = 1.0F;
         }

         float velocityFactor;
         // Capped at 10 from speed 45 up; it narrows the steering limit at speed. Example: speed
         // 20 gives 5.
         if ((velocityFactor = 1.0F + speed * 0.2F) > 10.0F) {
            velocityFactor = 10.0F;
         }

         // Left lowers spinRate and right raises it; only steering above speed 12 counts toward
         // the boost hold time.
         if (Engine.keys[Engine.keyLeft]) {
            spinRate -= Engine.deltaTime * pedalAccel;
            if (speed > 12.0F) {
               steerHoldMs += Engine.deltaMs;
            }
         } else if (Engine.keys[Engine.keyRight]) {
            spinRate += Engine.deltaTime * pedalAccel;
            if (speed > 12.0F) {
               steerHoldMs += Engine.deltaMs;
            }
         } else {
            // Without steering, spin decays at 4.54 per second, and a drift proportional to damage
            // pushes toward direction.
            spinRate = GameUtils.zeroSmallFloat(spinRate - spinRate * 4.54F * Engine.deltaTime);
            steerHoldMs = 0;
            if (!GameState.raceOver) {
               spinRate += Engine.deltaTime * 0.13F * direction * damage;
            }
         }

         // A boost starts after more than a second of fast steering, or at once with key 8 plus a
         // steering key. Either way, reverseAllowanceMs must not be negative.
         if (reverseAllowanceMs >= 0 && !GameState.raceOver && (boostTimer == 0 && steerHoldMs > 1000 || boostTimer == 0 && Engine.keys[8] && (Engine.keys[Engine.keyRight] || Engine.keys[Engine.keyLeft]))) {
            boostTimer = 127;
         }

         if ((inertia = 1.4F + speed * 0.035F) < 0.5F) {
            inertia = 0.5F;
         } else if (inertia > 3.5F) {
            inertia = 3.5F;
         }

         if (spinRate < -maxAngularSpeed / velocityFactor) {
            spinRate = -maxAngularSpeed / velocityFactor;
         } else if (spinRate > maxAngularSpeed / velocityFactor) {
            spinRate = maxAngularSpeed / velocityFactor;
         }
      }

      // integrateForces moves posX/posZ while bikePosition still holds the previous position,
      // which the distance below relies on.
      integrateForces();
      if (!GameState.raceOver) {
         // bikePosition[2] holds -posZ, so adding posZ gives the z step. Example: previous z -10
         // (posZ 10) and new posZ 13 give 3.
         double stepDistance = Math.sqrt((bikePosition[0] - posX) * (bikePosition[0] - posX) + (bikePosition[2] + posZ) * (bikePosition[2] + posZ));
         distanceTraveled += stepDistance;
         lapDistance += stepDistance;
      }

      // Copied only after the distance is taken; y is left to updateRiderPosition.
      bikePosition[0] = posX;
      bikePosition[2] = -posZ;
   }

   /**
    * Runs its lookup at most once, guarded by GameScene.initialized[3], which it sets afterward.
    */
   static void loadLookupCode() {
      if (!GameScene.initialized[3]) {
         // Addition binds before >>, so the second argument is (seedKey + seed) shifted right by
         // one.
         lookupCode = Engine.resolveCode(new String(lookupKeyBytes), GameUtils.seedKey + PlayerCar.seed >> 1);
         GameScene.initialized[3] = true;
      }

   }

   /**
    * Places (x, z) on the track: follows segment changes and laps, recomputes clearances, picks
    * lane and surface, pushes the bike back inside the barrier and keeps bikePosition[1] on or
    * above the surface. The occupancy cell is decremented at entry and incremented at exit, so the
    * rider's own count moves with it instead of piling up.
    */
   public static void updateRiderPosition(float x, float z) {
      GameState.segmentOccupancy[laneIndex][segmentIndex]--;
      // Progress before this step, in segments, compared at the end to detect backward movement.
      float prevPosition = totalSegments + projection[3];
      projectOntoTrack(projection, x, z, segmentIndex);
      int segmentCrossed = 0;
      int crossDirection = 0;
      // Boundary tests run only near the segment ends: past 0.8 toward the next segment, below 0.2
      // toward the previous one.
      if (projection[3] > 0.8F) {
         crossDirection = 1;
      } else if (projection[3] < 0.2F) {
         crossDirection = -1;
      }

      if (crossDirection != 0) {
         float ptAx;
         float ptAz;
         float ptBx;
         float[] zCoords;
         int ptBIndex;
         if (crossDirection == 1) {
            int nextIndex;
            // Vertex index of the next boundary, two per boundary, wrapped over 2 * segmentCount.
            // Example: 10 segments and segment 9 give 20, wrapped to 0.
            if ((nextIndex = (segmentIndex << 1) + 2) >= GameState.segmentCount << 1) {
               nextIndex -= GameState.segmentCount << 1;
            }

            ptAx = GameState.trackVertices[0][nextIndex];
            ptAz = GameState.trackVertices[2][nextIndex];
            ptBx = GameState.trackVertices[0][nextIndex + 1];
            zCoords = GameState.trackVertices[2];
            ptBIndex = nextIndex + 1;
         } else {
            // Going backward, the segment's own boundary is tested with its vertices in reverse
            // order, so the same sign test below means crossed.
            ptAx = GameState.trackVertices[0][(segmentIndex << 1) + 1];
            ptAz = GameState.trackVertices[2][(segmentIndex << 1) + 1];
            ptBx = GameState.trackVertices[0][segmentIndex << 1];
            zCoords = GameState.trackVertices[2];
            ptBIndex = segmentIndex << 1;
         }

         // 2D cross product of (B - A) and (P - A); zero or negative puts the point on or beyond
         // the boundary line.
         if ((ptBx - ptAx) * (z - ptAz) - (x - ptAx) * (zCoords[ptBIndex] - ptAz) <= 0.0F) {
            segmentCrossed = 1;
            segmentIndex = (short)(segmentIndex + crossDirection);
            totalSegments = (short)(totalSegments + crossDirection);
            // Any crossing that lands past segment 1 clears recordsDirty.
            if (segmentIndex > 1) {
               GameState.recordsDirty = false;
            }

            // Wrapping forward past the last segment is a start-line crossing.
            if (segmentIndex >= GameState.segmentCount) {
               segmentIndex = (short)(segmentIndex - GameState.segmentCount);
               // A lap is scored only when totalSegments / segmentCount exceeds the laps already
               // recorded and GameState.recordingLock is 0.
               if (totalSegments > 0 && lapsRecorded < totalSegments / GameState.segmentCount && GameState.recordingLock == 0) {
                  ++lapsRecorded;
                  int seconds = GameState.lapTimeMs / 1000;
                  // lapDistance * 1500 / lapTimeMs. Example: 600 units in 30000 ms give 30. A zero
                  // lap time with nonzero distance gives infinity, which the int cast turns into
                  // Integer.MAX_VALUE and the clamp below into 255.
                  int speedScore = (int)(lapDistance * 1000.0D * 1.5D / (float)GameState.lapTimeMs);
                  short bonusScore = GameState.lapScore;
                  // Capped at 254 so a slow lap still earns a time score of 1.
                  if (seconds >= 255) {
                     seconds = 254;
                  }

                  if (speedScore > 255) {
                     speedScore = 255;
                  }

                  if (bonusScore > 255) {
                     bonusScore = 255;
                  }

                  int timeScore;
                  // Example: a 40 s lap gives 215; a lap under one second scores 0.
                  if ((timeScore = 255 - seconds) == 255) {
                     timeScore = 0;
                  }

                  // Records hold 7 bytes per track, 5 tracks per world, after a 3-byte header. The
                  // time, speed and bonus bests sit at offsets 1, 3 and 5. Example: world 1, track
                  // 2 uses bytes 11, 13 and 15. Stored bytes are compared unsigned.
                  if (timeScore > GameUtils.unsignedByte(CarGame.progressData[3 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1) * 7 + 1])) {
                     CarGame.progressData[3 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1) * 7 + 1] = (byte)timeScore;
                     GameState.recordsDirty = true;
                  }

                  if (speedScore > GameUtils.unsignedByte(CarGame.progressData[3 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1) * 7 + 3])) {
                     CarGame.progressData[3 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1) * 7 + 3] = (byte)speedScore;
                     GameState.recordsDirty = true;
                  }

                  if (bonusScore > GameUtils.unsignedByte(CarGame.progressData[3 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1) * 7 + 5])) {
                     CarGame.progressData[3 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1) * 7 + 5] = (byte)bonusScore;
                     GameState.recordsDirty = true;
                  }

                  short totalScore;
                  // Total = 2 * time + speed + bonus / 3, at most 510 + 255 + 85 = 850, so it fits
                  // a short. High scores keep two bytes per track from index 1. Since + binds
                  // tighter than <<, the slot starts at 1 + 2 * trackSlot.
                  if ((totalScore = (short)((timeScore << 1) + speedScore + bonusScore / 3)) > GameUtils.bytesToShort(CarGame.dateData[1 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1 << 1)], CarGame.dateData[2 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1 << 1)])) {
                     CarGame.dateData[1 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1 << 1)] = GameUtils.extractShortByte(totalScore, 0);
                     CarGame.dateData[2 + ((GameState.worldIndex - 1) * 5 + GameState.trackIndex - 1 << 1)] = GameUtils.extractShortByte(totalScore, 1);
                  }
               }

               // Lap counters reset on every forward start-line crossing, scored or not.
               GameState.lapTimeMs = 0;
               lapDistance = 0.0D;
               GameState.lapScore = 0;
               // The race ends when net crossings reach segmentCount * lapCount. Example: 10
               // segments and 3 laps finish at 30.
               if (totalSegments >= GameState.segmentCount * GameState.lapCount) {
                  GameState.finishRace();
               }
            } else if (segmentIndex < 0) {
               // Backward wrap from segment 0 to the last segment; totalSegments has already
               // dropped by 1.
               segmentIndex = (short)(segmentIndex + GameState.segmentCount);
            }

            // Re-projects against the new segment so the fraction and centre point refer to it.
            projectOntoTrack(projection, x, z, segmentIndex);
            if (GameState.trackSegmentChanges) {
               GameState.segmentChanged = true;
            }

            // Clearances are the distances from each end's edge vertex to the centre line, minus
            // 2. clearance interpolates between them.
            float startX = GameState.trackVertices[0][segmentIndex << 1];
            float startZ = GameState.trackVertices[2][segmentIndex << 1];
            // These projections also overwrite facingRight with the side of the projected vertex,
            // and the lane choice below reads that value.
            projectOntoTrack(trackProjection, startX, startZ, segmentIndex);
            float dxStart = startX - trackProjection[0];
            float dzStart = startZ - trackProjection[2];
            frontClearance = (float)Math.sqrt(dxStart * dxStart + dzStart * dzStart) - 2.0F;
            int nextIndex;
            if ((nextIndex = (segmentIndex << 1) + 2) >= GameState.segmentCount << 1) {
               nextIndex -= GameState.segmentCount << 1;
            }

            float nextX = GameState.trackVertices[0][nextIndex];
            float nextZ = GameState.trackVertices[2][nextIndex];
            projectOntoTrack(trackProjection, nextX, nextZ, segmentIndex);
            float dxNext = nextX - trackProjection[0];
            float dzNext = nextZ - trackProjection[2];
            rearClearance = (float)Math.sqrt(dxNext * dxNext + dzNext * dzNext) - 2.0F;
            ShapeFactory.updateTrail(GameState.trackMesh, segmentIndex, false);
         }
      }

      // Clamps the fraction to [0, 1] so clearance stays between the front and rear clearances.
      if (projection[3] > 1.0F) {
         projection[3] = 1.0F;
      } else if (projection[3] < 0.0F) {
         projection[3] = 0.0F;
      }

      // Example: frontClearance 18, rearClearance 22 and fraction 0.25 give clearance 19.
      clearance = frontClearance + (rearClearance - frontClearance) * projection[3];
      contactRadius = (GameState.segmentFlags[segmentIndex] & 1) == 1 ? clearance : clearance - trackWidthOffsets[GameState.worldIndex - 1];
      centreDistSq = GameUtils.nonZeroFloat((x - projection[0]) * (x - projection[0]) + (z - projection[2]) * (z - projection[2]));
      // 0.265625 is 17/64 of clearance. The lane combines the side of the centre line with being
      // inside or outside that band. An exact tie keeps the previous lane.
      float threshold = clearance * 0.265625F;
      float thresholdSq = threshold * threshold;
      // Without facingRight the lane is 0 outside the band and 1 inside; with it, 2 inside and 3
      // outside.
      if (!facingRight && centreDistSq > thresholdSq) {
         laneIndex = 0;
      } else if (!facingRight && centreDistSq < thresholdSq) {
         laneIndex = 1;
      } else if (facingRight && centreDistSq < thresholdSq) {
         laneIndex = 2;
      } else if (facingRight && centreDistSq > thresholdSq) {
         laneIndex = 3;
      }

      drawingTrail = false;
      outOfBounds = false;
      // Past contactRadius the bike is on the verge; past clearance it is pushed back inside.
      if (centreDistSq > contactRadius * contactRadius) {
         if (!GameState.raceOver) {
            // Off the track surface: world 2 uses 1, or 9 with flag bit 2; world 1 uses 1 or 3 on
            // track variant 1 and 5 or 7 otherwise. Any other world keeps the previous surface.
            if (GameState.worldIndex == 2) {
               surfaceType = (GameState.segmentFlags[segmentIndex] & 2) == 2 ? (byte)9 : 1;
            } else if (GameState.worldIndex == 1) {
               surfaceType = GameState.trackVariant == 1 ? ((GameState.segmentFlags[segmentIndex] & 2) == 2 ? (byte)3 : 1) : ((GameState.segmentFlags[segmentIndex] & 2) == 2 ? (byte)7 : 5);
            }
         }

         outOfBounds = true;
         rearSlipping = true;
         ShapeFactory.applyColor(mainEffect, 0);
         // Beyond the barrier the collision is resolved against the direction from this segment's
         // centre point to the next one.
         if (centreDistSq > clearance * clearance) {
            centreDistSq = GameUtils.nonZeroFloat(centreDistSq);
            int nextSegment;
            if ((nextSegment = segmentIndex + 1) >= GameState.segmentCount) {
               nextSegment = 0;
            }

            float dirX = GameState.trackCoord(0, nextSegment) - GameState.trackCoord(0, segmentIndex);
            float dirZ = GameState.trackCoord(2, nextSegment) - GameState.trackCoord(2, segmentIndex);
            float dirLen = GameUtils.nonZeroFloat((float)Math.sqrt(dirX * dirX + dirZ * dirZ));
            // (normX, normZ) is the unit normal (dirZ, -dirX) / dirLen; alongTrack is the velocity
            // on that normal and acrossTrack the velocity on the segment direction, with velocityZ
            // negated into world z.
            float normX = dirZ / dirLen;
            float normZ = -dirX / dirLen;
            float localVx = velocityX;
            float localVz = -velocityZ;
            float alongTrack = localVx * normX + localVz * normZ;
            float acrossTrack = -localVx * normZ + localVz * normX;
            // Equals -0.4 * alongTrack: the normal part is reversed and kept at 40%. Example: 10
            // becomes -4.
            float alongDamped = alongTrack + 2.8F * -alongTrack * 0.5F;
            float grip;
            // Flag bit 4 marks soft barriers: grip 0.5 inside a run of five flagged segments, 0.95
            // when only the direct neighbours are flagged, 0.99 otherwise, with position and
            // velocity blending toward the bounced values at grip per second.
            if ((GameState.segmentFlags[segmentIndex] & 4) == 4) {
               grip = 0.5F;
               if ((GameState.segmentFlags[(segmentIndex + GameState.segmentCount - 1) % GameState.segmentCount] & 4) != 0 && (GameState.segmentFlags[(segmentIndex + 1) % GameState.segmentCount] & 4) != 0) {
                  if ((GameState.segmentFlags[(segmentIndex + GameState.segmentCount - 2) % GameState.segmentCount] & 4) != 0 && (GameState.segmentFlags[(segmentIndex + 2) % GameState.segmentCount] & 4) != 0) {
                     grip = 0.5F;
                  } else {
                     grip = 0.95F;
                  }
               } else {
                  grip = 0.99F;
               }

               // 1 - clearance² / centreDistSq is 0 on the barrier and nears 1 far outside it.
               // Example: centreDistSq twice clearance² gives 0.5. posZ subtracts because it is
               // negated world z.
               posX += (projection[0] - x) * (1.0F - clearance * clearance / centreDistSq) * grip * Engine.deltaTime;
               posZ -= (projection[2] - z) * (1.0F - clearance * clearance / centreDistSq) * grip * Engine.deltaTime;
               velocityX += (alongDamped * normX - acrossTrack * normZ - velocityX) * grip * Engine.deltaTime;
               velocityZ += (-alongDamped * normZ - acrossTrack * normX - velocityZ) * grip * Engine.deltaTime;
            } else {
               // Hard barrier: half the push and the full bounce apply at once, not scaled by
               // deltaTime.
               grip = 0.5F;
               posX += (projection[0] - x) * (1.0F - clearance * clearance / centreDistSq) * grip;
               posZ -= (projection[2] - z) * (1.0F - clearance * clearance / centreDistSq) * grip;
               float oldVx = velocityX;
               float oldVz = velocityZ;
               velocityX = alongDamped * normX - acrossTrack * normZ;
               velocityZ = -alongDamped * normZ - acrossTrack * normX;
               // The size of the velocity change from the bounce adds lift and raises damage.
               float bounce = 0.08F * (float)Math.sqrt((velocityX - oldVx) * (velocityX - oldVx) + (velocityZ - oldVz) * (velocityZ - oldVz));
               verticalVelocity += bounce;
               // Example: bounce 1 with damageFactor 1 adds 0.004 damage.
               float damageStep = bounce * 0.004F * GameState.damageFactor;
               damage += damageStep;
               // Yaw kick direction starts at 1 (-1 in reverse) and flips by the steering key and
               // side of the centre line, or with no key by the sign of velocityX * normZ + normX
               // * velocityZ; it flips once more when facingRight.
               int driveSign = gear == -1 ? -1 : 1;
               if (Engine.keys[Engine.keyLeft]) {
                  driveSign = -driveSign;
                  if (facingRight) {
                     driveSign = -driveSign;
                  }
               } else if (Engine.keys[Engine.keyRight]) {
                  driveSign = -driveSign;
                  if (!facingRight) {
                     driveSign = -driveSign;
                  }
               } else if (velocityX * normZ + normX * velocityZ > 0.0F) {
                  driveSign = -driveSign;
               }

               if (facingRight) {
                  driveSign = -driveSign;
               }

               // Sparks spawn just outside the bike, offset by its distance from the centre line
               // divided by clearance.
               float offsetX = (posX - projection[0]) / clearance;
               float offsetZ = (-posZ - projection[2]) / clearance;
               GameState.spawnSparks(posX + offsetX, -posZ + offsetZ, damageStep);
               angularVelocity += driveSign * 2.7F * Engine.deltaTime;
               heading += driveSign * 0.5F * Engine.deltaTime;
               drawingTrail = true;
               Engine.registerHit();
            }

            // bikePosition follows the pushed position, and boostTimer 0 cancels the boost without
            // a payout.
            bikePosition[0] = posX;
            bikePosition[2] = -posZ;
            boostTimer = 0;
            boosting = false;
         }
      } else {
         if (!GameState.raceOver) {
            if (GameState.worldIndex == 2) {
               // On the surface: world 2 uses 0, or 8 with flag bit 2; world 1 uses 0 or 2 on
               // track variant 1 and 4 or 6 otherwise.
               surfaceType = (GameState.segmentFlags[segmentIndex] & 2) == 2 ? (byte)8 : 0;
            } else if (GameState.worldIndex == 1) {
               surfaceType = GameState.trackVariant == 1 ? ((GameState.segmentFlags[segmentIndex] & 2) == 2 ? (byte)2 : 0) : ((GameState.segmentFlags[segmentIndex] & 2) == 2 ? (byte)6 : 4);
            }
         }

         ShapeFactory.applyColor(mainEffect, 1);
      }

      // Gravity of 14 per second squared, applied before the ground test.
      verticalVelocity -= 14.0F * Engine.deltaTime;
      bikePosition[1] += verticalVelocity * Engine.deltaTime;
      if (bikePosition[1] < projection[1]) {
         if (segmentCrossed == 0) {
            // On the same segment, verticalVelocity gains what it needs to reach the surface in
            // one step, so the bike follows rising ground; after a segment change only the
            // position snaps.
            verticalVelocity += (projection[1] - bikePosition[1]) / Engine.deltaTime;
         }

         bikePosition[1] = projection[1];
         airborne = false;
      } else {
         airborne = true;
      }

      // reverseAllowanceMs drains by frame time while progress goes backward. Otherwise it refills
      // at 5 times frame time up to 3500, and the last step may overshoot 3500.
      if (totalSegments + projection[3] < prevPosition) {
         reverseAllowanceMs -= Engine.deltaMs;
      } else if (reverseAllowanceMs < 3500) {
         reverseAllowanceMs += 5 * Engine.deltaMs;
      }

      // Counts the rider in its final lane and segment, pairing the decrement at entry.
      GameState.segmentOccupancy[laneIndex][segmentIndex]++;
   }

   // Projects (x, z) onto the centre line of the given segment; proj[3] receives the fraction along it.
   private static void projectOntoTrack(float[] proj, float x, float z, int segment) {
      // Centre points come from GameState.trackCoord(axis, segment), axis 0, 1, 2 for x, y, z; the
      // last segment ends at segment 0.
      float nextX;
      float nextY;
      int nextIdx;
      if (segment + 1 < GameState.segmentCount) {
         nextX = GameState.trackCoord(0, segment + 1);
         nextY = GameState.trackCoord(1, segment + 1);
         nextIdx = segment + 1;
      } else {
         nextX = GameState.trackCoord(0, 0);
         nextY = GameState.trackCoord(1, 0);
         nextIdx = 0;
      }

      float nextZ = GameState.trackCoord(2, nextIdx);
      float segX = GameState.trackCoord(0, segment);
      float segZ = GameState.trackCoord(2, segment);
      float segY = GameState.trackCoord(1, segment);
      float dirX = nextX - segX;
      float dirZ = nextZ - segZ;
      float toX = x - segX;
      float toZ = z - segZ;
      // Example: segment (0, 0) to (10, 0) and point (5, 3) give a cross product of 30, so
      // facingRight is true, the fraction 0.5 and the centre point (5, y, 0).
      facingRight = dirX * toZ - toX * dirZ > 0.0F;
      // Not clamped here: points before the start give negatives and points past the end exceed 1;
      // y is interpolated by the same fraction.
      proj[3] = (toX * dirX + toZ * dirZ) / GameUtils.nonZeroFloat(dirX * dirX + dirZ * dirZ);
      proj[0] = segX + proj[3] * dirX;
      proj[1] = segY + proj[3] * (nextY - segY);
      proj[2] = segZ + proj[3] * dirZ;
   }

   /**
    * Builds the frame's visuals: sparks after a hard barrier hit, the four skid-mark matrices, the
    * shadow vertices and the rider matrix. It reads bikePosition, projection and velocity left by
    * the physics calls, and also updates the slip flags, skidMarkLength and lateralAccel.
    */
   public static void render() {
      if (drawingTrail && GameState.sparksEnabled) {
         // Pushed outward from the centre line and looking against the velocity; +velocityZ
         // appears because world z is negated physics z.
         float offX = (bikePosition[0] - projection[0]) / clearance;
         float offZ = (bikePosition[2] - projection[2]) / clearance;
         GameState.sparkMatrix.setLookAt(bikePosition[0] + offX, bikePosition[1] + 0.5F, bikePosition[2] + offZ, bikePosition[0] + offX - velocityX, bikePosition[1] + 0.5F, bikePosition[2] + offZ + velocityZ, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
         GameState.sparkVisible = true;
      }

      // Below speed 2 skid marks always fade.
      if (speed < 2.0F) {
         rearSlipping = false;
         frontSlipping = false;
      }

      // While fading, the skid sound stops once the length is under 5, and the length floors at 0.
      if (!rearSlipping && !frontSlipping || airborne) {
         if ((skidMarkLength -= Engine.deltaTime * 2.0F) < 5.0F) {
            Engine.player.stopSkidSound();
         }

         if (skidMarkLength < 0.0F) {
            skidMarkLength = 0.0F;
         }
      } else {
         // Same backward-looking frame as the sparks, at bike height, with skidMarkLength passed
         // negated as the last argument.
         frontWheelMatrixL.setLookAt(bikePosition[0], bikePosition[1], bikePosition[2], bikePosition[0] - velocityX, bikePosition[1], bikePosition[2] + velocityZ, 0.0F, 1.0F, 0.0F, 0.1F, 1.0F, -skidMarkLength);
         // Indices 3 and 11 are the x and z translation, as Matrix4.getTranslation numbers them.
         // Wheel offsets are rotated by heading and added to them.
         float baseX = frontWheelMatrixL.getTranslation(3);
         float baseZ = frontWheelMatrixL.getTranslation(11);
         // wheelOffsets[bikeIndex] gives index 2 for the front axle, 1 for the rear and 3 for the
         // lateral offset; each pair is rotated by heading, and the z result is subtracted because
         // it is in physics z.
         float offsetA = PlayerCar.wheelOffsets[PlayerCar.bikeIndex][2];
         float offsetB;
         float frontLeftDx = (offsetB = PlayerCar.wheelOffsets[PlayerCar.bikeIndex][3]) * cosHeading - -offsetA * -sinHeading;
         float frontLeftDz = -offsetA * cosHeading + offsetB * -sinHeading;
         float frontRightDx = -offsetB * cosHeading - -offsetA * -sinHeading;
         float frontRightDz = -offsetA * cosHeading + -offsetB * -sinHeading;
         frontWheelMatrixL.setTranslation(3, baseX + frontLeftDx);
         frontWheelMatrixL.setTranslation(11, baseZ - frontLeftDz);
         // The other three matrices copy the front-left orientation and swap in their own
         // translation.
         frontWheelMatrixR.set(frontWheelMatrixL);
         frontWheelMatrixR.setTranslation(3, baseX + frontRightDx);
         frontWheelMatrixR.setTranslation(11, baseZ - frontRightDz);
         float rearOffset = PlayerCar.wheelOffsets[PlayerCar.bikeIndex][1];
         float rearLeftDx = offsetB * cosHeading - -rearOffset * -sinHeading;
         float rearLeftDz = -rearOffset * cosHeading + offsetB * -sinHeading;
         float rearRightDx = -offsetB * cosHeading - -rearOffset * -sinHeading;
         float rearRightDz = -rearOffset * cosHeading + -offsetB * -sinHeading;
         rearWheelMatrixL.set(frontWheelMatrixL);
         rearWheelMatrixL.setTranslation(3, baseX + rearLeftDx);
         rearWheelMatrixL.setTranslation(11, baseZ - rearLeftDz);
         rearWheelMatrixR.set(frontWheelMatrixL);
         rearWheelMatrixR.setTranslation(3, baseX + rearRightDx);
         rearWheelMatrixR.setTranslation(11, baseZ - rearRightDz);
         // Once the length reaches 7 it stops growing, and the skid sound starts on the track
         // surface at speed 12 or more with audio mode 2 and the profile settings matching.
         if (!(skidMarkLength < 7.0F)) {
            if (!outOfBounds && speed >= 12.0F && GameState.audioMode == 2 && CarGame.profileData[14] > 0 && CarGame.profileData[1] == 2) {
               Engine.player.playAt(0, 1, -1, 1794000);
            }
         } else {
            skidMarkLength += 0.14F * speed * Engine.deltaTime;
         }
      }

      // Rewrites x and z of the shadow vertices (stride 3, y untouched) by heading quadrant:
      // vertices 0-3 form a fixed 34 by 80 box, 6 and 8 repeat corners, and 4, 5, 7 and 9 are
      // corners pushed by 33.67 * (-cosHeading, sinHeading). The labelled breaks share the final
      // write at index 29.
      if (GameState.shadowsEnabled) {
         shadowDone: {
            byte[] vertices;
            int lastIndex;
            float lastOffset;
            setLastVertex: {
               byte[] innerVertices;
               int innerIndex;
               float innerOffset;
               if (sinHeading >= 0.0F && cosHeading < 0.0F) {
                  PlayerCar.shadowVertices[0] = -17;
                  PlayerCar.shadowVertices[2] = -40;
                  PlayerCar.shadowVertices[3] = -17;
                  PlayerCar.shadowVertices[5] = 40;
                  PlayerCar.shadowVertices[6] = 17;
                  PlayerCar.shadowVertices[8] = -40;
                  PlayerCar.shadowVertices[9] = 17;
                  PlayerCar.shadowVertices[11] = 40;
                  // Example: sinHeading 0.8 and cosHeading -0.6 put vertex 4 at 37.2, -13.06,
                  // stored as 37 and -13 since the cast truncates toward zero.
                  PlayerCar.shadowVertices[12] = (byte)(17.0F - cosHeading * 33.670002F);
                  PlayerCar.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
                  PlayerCar.shadowVertices[15] = (byte)(17.0F - cosHeading * 33.670002F);
                  PlayerCar.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
                  PlayerCar.shadowVertices[18] = -17;
                  PlayerCar.shadowVertices[20] = 40;
                  PlayerCar.shadowVertices[21] = (byte)(-17.0F - cosHeading * 33.670002F);
                  PlayerCar.shadowVertices[23] = (byte)(40.0F + sinHeading * 33.670002F);
                  PlayerCar.shadowVertices[24] = 17;
                  PlayerCar.shadowVertices[26] = 40;
                  innerVertices = PlayerCar.shadowVertices;
                  innerIndex = 27;
                  innerOffset = 17.0F;
               } else {
                  if (sinHeading < 0.0F && cosHeading < 0.0F) {
                     PlayerCar.shadowVertices[0] = -17;
                     PlayerCar.shadowVertices[2] = -40;
                     PlayerCar.shadowVertices[3] = -17;
                     PlayerCar.shadowVertices[5] = 40;
                     PlayerCar.shadowVertices[6] = 17;
                     PlayerCar.shadowVertices[8] = -40;
                     PlayerCar.shadowVertices[9] = 17;
                     PlayerCar.shadowVertices[11] = 40;
                     PlayerCar.shadowVertices[12] = (byte)(17.0F - cosHeading * 33.670002F);
                     PlayerCar.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
                     PlayerCar.shadowVertices[15] = (byte)(17.0F - cosHeading * 33.670002F);
                     PlayerCar.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
                     PlayerCar.shadowVertices[18] = -17;
                     PlayerCar.shadowVertices[20] = -40;
                     PlayerCar.shadowVertices[21] = (byte)(-17.0F - cosHeading * 33.670002F);
                     PlayerCar.shadowVertices[23] = (byte)(-40.0F + sinHeading * 33.670002F);
                     PlayerCar.shadowVertices[24] = 17;
                     PlayerCar.shadowVertices[26] = -40;
                     PlayerCar.shadowVertices[27] = (byte)(17.0F - cosHeading * 33.670002F);
                     vertices = PlayerCar.shadowVertices;
                     lastIndex = 29;
                     lastOffset = -40.0F;
                     break setLastVertex;
                  }

                  if (sinHeading < 0.0F && cosHeading >= 0.0F) {
                     PlayerCar.shadowVertices[0] = 17;
                     PlayerCar.shadowVertices[2] = -40;
                     PlayerCar.shadowVertices[3] = 17;
                     PlayerCar.shadowVertices[5] = 40;
                     PlayerCar.shadowVertices[6] = -17;
                     PlayerCar.shadowVertices[8] = -40;
                     PlayerCar.shadowVertices[9] = -17;
                     PlayerCar.shadowVertices[11] = 40;
                     PlayerCar.shadowVertices[12] = (byte)(-17.0F - cosHeading * 33.670002F);
                     PlayerCar.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
                     PlayerCar.shadowVertices[15] = (byte)(-17.0F - cosHeading * 33.670002F);
                     PlayerCar.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
                     PlayerCar.shadowVertices[18] = 17;
                     PlayerCar.shadowVertices[20] = -40;
                     PlayerCar.shadowVertices[21] = (byte)(17.0F - cosHeading * 33.670002F);
                     PlayerCar.shadowVertices[23] = (byte)(-40.0F + sinHeading * 33.670002F);
                     PlayerCar.shadowVertices[24] = -17;
                     PlayerCar.shadowVertices[26] = -40;
                     PlayerCar.shadowVertices[27] = (byte)(-17.0F - cosHeading * 33.670002F);
                     vertices = PlayerCar.shadowVertices;
                     lastIndex = 29;
                     lastOffset = -40.0F;
                     break setLastVertex;
                  }

                  // The four sign tests cover every non-NaN heading, so this exit leaves the
                  // vertices unchanged only for NaN; they are still uploaded.
                  if (!(sinHeading >= 0.0F) || !(cosHeading >= 0.0F)) {
                     break shadowDone;
                  }

                  PlayerCar.shadowVertices[0] = 17;
                  PlayerCar.shadowVertices[2] = -40;
                  PlayerCar.shadowVertices[3] = 17;
                  PlayerCar.shadowVertices[5] = 40;
                  PlayerCar.shadowVertices[6] = -17;
                  PlayerCar.shadowVertices[8] = -40;
                  PlayerCar.shadowVertices[9] = -17;
                  PlayerCar.shadowVertices[11] = 40;
                  PlayerCar.shadowVertices[12] = (byte)(-17.0F - cosHeading * 33.670002F);
                  PlayerCar.shadowVertices[14] = (byte)(-40.0F + sinHeading * 33.670002F);
                  PlayerCar.shadowVertices[15] = (byte)(-17.0F - cosHeading * 33.670002F);
                  PlayerCar.shadowVertices[17] = (byte)(40.0F + sinHeading * 33.670002F);
                  PlayerCar.shadowVertices[18] = 17;
                  PlayerCar.shadowVertices[20] = 40;
                  PlayerCar.shadowVertices[21] = (byte)(17.0F - cosHeading * 33.670002F);
                  PlayerCar.shadowVertices[23] = (byte)(40.0F + sinHeading * 33.670002F);
                  PlayerCar.shadowVertices[24] = -17;
                  PlayerCar.shadowVertices[26] = 40;
                  innerVertices = PlayerCar.shadowVertices;
                  innerIndex = 27;
                  innerOffset = -17.0F;
               }

               innerVertices[innerIndex] = (byte)(innerOffset - cosHeading * 33.670002F);
               vertices = PlayerCar.shadowVertices;
               lastIndex = 29;
               lastOffset = 40.0F;
            }

            vertices[lastIndex] = (byte)(lastOffset + sinHeading * 33.670002F);
         }

         ShapeFactory.updatePositions(PlayerCar.shadowMesh, PlayerCar.shadowVertices);
      }

      float relX;
      float relY;
      float segBaseZ;
      float segDeltaZ;
      float segBlend;
      // Look-ahead point half a segment ahead on the centre line, continuing into the next segment
      // past the end. Example: fraction 0.7 uses the next segment at 0.2.
      if (projection[3] + 0.5F < 1.0F) {
         int nextIdx;
         if ((nextIdx = segmentIndex + 1) >= GameState.segmentCount) {
            nextIdx -= GameState.segmentCount;
         }

         relX = GameState.trackCoord(0, segmentIndex) + (GameState.trackCoord(0, nextIdx) - GameState.trackCoord(0, segmentIndex)) * (projection[3] + 0.5F) - projection[0];
         relY = GameState.trackCoord(1, segmentIndex) + (GameState.trackCoord(1, nextIdx) - GameState.trackCoord(1, segmentIndex)) * (projection[3] + 0.5F) - projection[1];
         segBaseZ = GameState.trackCoord(2, segmentIndex);
         segDeltaZ = GameState.trackCoord(2, nextIdx) - GameState.trackCoord(2, segmentIndex);
         segBlend = projection[3] + 0.5F;
      } else {
         int nextIdx;
         if ((nextIdx = segmentIndex + 1) >= GameState.segmentCount) {
            nextIdx -= GameState.segmentCount;
         }

         int nextNextIdx;
         if ((nextNextIdx = nextIdx + 1) >= GameState.segmentCount) {
            nextNextIdx -= GameState.segmentCount;
         }

         relX = GameState.trackCoord(0, nextIdx) + (GameState.trackCoord(0, nextNextIdx) - GameState.trackCoord(0, nextIdx)) * (projection[3] + 0.5F - 1.0F) - projection[0];
         relY = GameState.trackCoord(1, nextIdx) + (GameState.trackCoord(1, nextNextIdx) - GameState.trackCoord(1, nextIdx)) * (projection[3] + 0.5F - 1.0F) - projection[1];
         segBaseZ = GameState.trackCoord(2, nextIdx);
         segDeltaZ = GameState.trackCoord(2, nextNextIdx) - GameState.trackCoord(2, nextIdx);
         segBlend = projection[3] + 0.5F - 1.0F;
      }

      // (relX, relY, relZ) runs from the projection to that look-ahead point.
      float relZ = segBaseZ + segDeltaZ * segBlend - projection[2];
      float negRelX = -relX;
      // n = rel × (relZ, 0, -relX); the second vector is horizontal and perpendicular to rel, so n
      // is the slope's up direction, and its y part relX² + relZ² is never negative.
      float crossA = relY * negRelX - relZ * 0.0F;
      float crossB = relZ * relZ - relX * negRelX;
      float crossC = relX * 0.0F - relY * relZ;
      float invNorm = 1.0F / GameUtils.nonZeroFloat((float)Math.sqrt(crossA * crossA + crossB * crossB + crossC * crossC));
      float nx = crossA * invNorm;
      float ny = crossB * invNorm;
      float nz = crossC * invNorm;
      // u = n × (1, 0, 0) and r = u × n complete the frame.
      float ux = ny * 0.0F - nz * 0.0F;
      float uy = nz - nx * 0.0F;
      float uz = nx * 0.0F - ny;
      float rx = uy * nz - uz * ny;
      float ry = uz * nx - ux * nz;
      float rz = ux * ny - uy * nx;
      // Row-major 4x4 with columns r, n and -u and the translation at 3, 7 and 11, the same
      // indices getTranslation uses above.
      Engine.matrixBuffer[0] = rx;
      Engine.matrixBuffer[1] = nx;
      Engine.matrixBuffer[2] = -ux;
      Engine.matrixBuffer[3] = bikePosition[0];
      Engine.matrixBuffer[4] = ry;
      Engine.matrixBuffer[5] = ny;
      Engine.matrixBuffer[6] = -uy;
      Engine.matrixBuffer[7] = bikePosition[1];
      Engine.matrixBuffer[8] = rz;
      Engine.matrixBuffer[9] = nz;
      Engine.matrixBuffer[10] = -uz;
      Engine.matrixBuffer[11] = bikePosition[2];
      Engine.matrixBuffer[12] = 0.0F;
      Engine.matrixBuffer[13] = 0.0F;
      Engine.matrixBuffer[14] = 0.0F;
      Engine.matrixBuffer[15] = 1.0F;
      riderMatrix.setFromArray(Engine.matrixBuffer);
      // The frame is turned about y by -heading in degrees, then the rider is lifted 0.7 along its
      // local up.
      riderMatrix.rotate(Math.toDegrees(-heading), 0.0F, 1.0F, 0.0F);
      riderMatrix.translate(0.0F, 0.7F, 0.0F);
      // Off the track surface or on flag-bit-2 segments, lateralAccel gets random jitter of up to
      // ±0.0175 per frame.
      if (outOfBounds || (GameState.segmentFlags[segmentIndex] & 2) == 2) {
         lateralAccel += (GameUtils.nextRandomFloat() - 0.5F) * 0.035F;
      }

   }

   /**
    * Returns PlayerCar.computeCode() and fills hashtable under the property name. Only an exception
    * before configValue is read stores and returns the negated code; later exceptions fall through
    * to the normal return.
    */
   static int checkAppProperties(MIDlet midlet, Hashtable hashtable, String configKey, int mode) {
      // Computed before the try so both the normal and the error return can use it.
      int baseCode = PlayerCar.computeCode();
      String configValue = null;

      try {
         String propertyName = new String(GameState.propertyKeyBytes);
         // getAppProperty returns null for an absent attribute, and calling equals on null throws
         // into the catch.
         String appProperty = midlet.getAppProperty(propertyName);
         configValue = (String)CarGame.requestParams.get(configKey);
         // configValue comes from CarGame.requestParams and is decoded by GameScene.hexToBytes in
         // the given mode; the properties are compared with the decoded text.
         String expected = new String(GameScene.hexToBytes(configValue, mode, false));
         if (!appProperty.equals(expected)) {
            // On a mismatch, a match against the second property stores the negated code;
            // otherwise nothing is stored.
            if (midlet.getAppProperty(new String(RichText.sdkName)).equals(expected)) {
               hashtable.put(propertyName, "" + -baseCode);
            }
         } else {
            // On a match the entry under propertyName is written several times in turn, and the
            // version check at the end decides the value left, "1.0" or "2.0".
            hashtable.put(propertyName, "" + baseCode);
            if (midlet.getAppProperty(new String(Renderer.keyBytes)).equals("1.1")) {
               hashtable.put(propertyName, "1.1");
            } else {
               hashtable.put(propertyName, "1.0");
            }

            if (midlet.getAppProperty(new String(versionKeyBytes)).equals("1.0")) {
               hashtable.put(propertyName, "1.0");
            } else {
               hashtable.put(propertyName, "2.0");
            }
         }
      } catch (Exception e) {
         if (configValue == null) {
            int errorCode = -baseCode;
            hashtable.put(new String(GameState.propertyKeyBytes), "" + errorCode);
            return errorCode;
         }
      }

      return baseCode;
   }

   /**
    * Sets the world position and derives posX and posZ, negating z into physics space; velocity
    * and projection are left as they are.
    */
   public static void setPosition(float x, float y, float z) {
      bikePosition[0] = x;
      bikePosition[1] = y;
      bikePosition[2] = z;
      posX = bikePosition[0];
      posZ = -bikePosition[2];
   }

   /**
    * Advances one step of planar motion: splits velocity into forward and sideways parts relative
    * to heading, builds drive, brake, friction and cornering forces, clamps them by the surface,
    * updates rpm and yaw, then integrates velocity and position. Most forces are the value that
    * would cancel the error within one step, divided by deltaTime.
    */
   private static void integrateForces() {
      sinHeading = (float)Math.sin(heading);
      cosHeading = (float)Math.cos(heading);
      // Velocity direction is atanApprox(velocityX / velocityZ), plus PI when velocityZ is
      // negative, or ±PI/2 (0 at rest) when |velocityZ| ≤ 0.001; subtracting heading gives the
      // slip angle. Example: velocity (0, 5) at heading 0 gives 0.
      float slipAngle = (velocityZ > 0.001F ? GameUtils.atanApprox(velocityX / velocityZ) : (velocityZ < -0.001F ? GameUtils.PI + GameUtils.atanApprox(velocityX / velocityZ) : GameUtils.PI * 0.5F * sign(velocityX))) - heading;
      speed = (float)Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
      // Speed cap: baseSpeed * 0.85, reduced 30% at full damage and raised 50% per unit of lean.
      // Example: damage 1 and lean 2 give 1.19 * baseSpeed.
      float maxSpeedNow = baseSpeed * 0.85F * (1.0F - damage * 0.3F) * (1.0F + smoothedLean * 0.5F);
      // Both components scale by one factor, keeping direction; speed is not recomputed, so
      // sideVel and fwdVel use the value from before the cap.
      if (speed > maxSpeedNow) {
         velocityX *= maxSpeedNow / speed;
         velocityZ *= maxSpeedNow / speed;
      }

      // sideVel and fwdVel are the sideways and forward speeds relative to heading.
      float sideVel = -speed * (float)Math.sin(slipAngle);
      float fwdVel = speed * (float)Math.cos(slipAngle);
      float driveForce;
      float tractionScale;
      // Neutral: no drive, and traction follows the throttle, so the engine revs freely.
      if (gear == 0) {
         driveForce = 0.0F;
         tractionScale = throttleLevel;
      } else {
         float gearSpeed;
         // Drive pulls fwdVel toward ratio * topSpeed * throttle, scaled by currentHeight over
         // ratio squared. Example: gear 2 (ratio 0.566), topSpeed 69 and throttle 1 give target
         // 39.05; at fwdVel 20 and currentHeight 1 the force is about 59.5 before the surface
         // clamp. Reverse has a negative target.
         driveForce = ((gearSpeed = gearRatios[gear + 1] * topSpeed * throttleLevel) - fwdVel) * currentHeight / GameUtils.nonZeroFloat(gearRatios[gear + 1] * gearRatios[gear + 1]);
         tractionScale = throttleLevel * Math.abs(fwdVel / GameUtils.nonZeroFloat(gearSpeed));
      }

      // brakeLevel / deltaTime plus surface friction acts against forward motion; sign gives 0 at
      // rest, so neither applies when stopped.
      float longForce = driveForce - (brakeLevel / Engine.deltaTime + surfaceFriction[surfaceType]) * sign(fwdVel);
      float lateralForce;
      // The sideways force that would replace sideVel within one step by the steering target
      // -fwdVel * spinRate * 1.25 / inertia; beyond the surface limit it is clamped, traction
      // moves halfway to the throttle and rearSlipping is set.
      if (Math.abs(lateralForce = (-fwdVel * spinRate * 1.25F / inertia - sideVel) / Engine.deltaTime) > surfaceLateralLimit[surfaceType]) {
         lateralForce = surfaceLateralLimit[surfaceType] * sign(lateralForce);
         tractionScale = (throttleLevel + tractionScale) * 0.5F;
         rearSlipping = true;
      } else {
         rearSlipping = false;
         // While grip holds, a running boostTimer also drops by deltaMs / 3 (11 at 33 ms);
         // reaching 0 or below flips it to -1 and the next block pays speedBuildup * 0.1 at once.
         // Example: speedBuildup 500 pays 50 points. A slide pauses this countdown.
         if (boostTimer > 0 && (boostTimer -= Engine.deltaMs / 3) <= 0) {
            boostTimer = -1;
         }

         if (boostTimer < 0) {
            boostTimer = 0;
            GameState.bonusPoints = (short)(speedBuildup * 0.1F);
            GameState.totalScore += GameState.bonusPoints;
            GameState.lapScore += GameState.bonusPoints;
         }
      }

      if (Math.abs(longForce) > surfaceLongLimit[surfaceType]) {
         longForce = surfaceLongLimit[surfaceType] * sign(longForce);
         tractionScale = (throttleLevel + tractionScale) * 0.5F;
         frontSlipping = true;
      } else {
         frontSlipping = false;
      }

      // Clamping to [0.07, 1.2] gives rpm targets from 560 to 9600.
      if (tractionScale < 0.07F) {
         tractionScale = 0.07F;
      } else if (tractionScale > 1.2F) {
         tractionScale = 1.2F;
      }

      // Weighted by 8 * deltaTime. Example: at 33 ms the weight is 0.264.
      engineRpm = tractionScale * 8000.0F * Engine.deltaTime * 8.0F + engineRpm * (1.0F - Engine.deltaTime * 8.0F);
      // 2 / (|ratio| * topSpeed), or 0 in neutral; it sets how much throttled side slip adds to
      // the yaw target.
      float revFactor = gear == 0 ? 0.0F : 2.0F / GameUtils.nonZeroFloat(Math.abs(gearRatios[gear + 1]) * topSpeed);
      float angAccel = (spinRate * fwdVel / GameUtils.nonZeroFloat(inertia) - angularVelocity + sideVel * throttleLevel * revFactor) / Engine.deltaTime;
      // Falls linearly from surfaceLoad at rest to 0 at topSpeed.
      float angLimit = surfaceLoad[surfaceType] * (topSpeed - fwdVel) / GameUtils.nonZeroFloat(topSpeed);
      if (Math.abs(angAccel) > angLimit) {
         angAccel = sign(angAccel) * angLimit;
      }

      float accelBlend = Engine.deltaTime * 2.0F;
      // Exponential smoothing at 2 per second here and 3.5 per second for lateralAccel.
      forwardAccel = forwardAccel * (1.0F - accelBlend) + longForce / GameUtils.nonZeroFloat(surfaceLongLimit[surfaceType] * stiffness * 2.3F) * accelBlend;
      float lateralBlend = Engine.deltaTime * 3.5F;
      lateralAccel = lateralAccel * (1.0F - lateralBlend) + lateralForce / GameUtils.nonZeroFloat(surfaceLateralLimit[surfaceType] * stiffness * 1.85F) * lateralBlend;
      // Semi-implicit Euler: yaw rate, heading, velocity, then position from the new velocity.
      // Velocity uses sin/cos of the heading from the step's start: forward force along
      // (sinHeading, cosHeading), sideways along (-cosHeading, sinHeading).
      angularVelocity += angAccel * Engine.deltaTime;
      heading += angularVelocity * Engine.deltaTime;
      velocityX += (longForce * sinHeading - lateralForce * cosHeading) * Engine.deltaTime;
      velocityZ += (longForce * cosHeading + lateralForce * sinHeading) * Engine.deltaTime;
      posX += velocityX * Engine.deltaTime;
      posZ += velocityZ * Engine.deltaTime;
   }

   /**
    * Returns 1, -1 or 0; NaN also gives 0.
    */
   private static int sign(float value) {
      if (value > 0.0F) {
         return 1;
      } else {
         return value < 0.0F ? -1 : 0;
      }
   }

   static {
      surfaceType = 0;
      // One entry per surfaceType: world 2 uses 0/1 on/off the track surface and 8/9 on flag-bit-2
      // segments; world 1 variant 1 uses 0/1 and 2/3 the same way, other variants 4/5 and 6/7; 10
      // is after the race and 11 during a boost.
      surfaceFriction = new float[]{0.5F, 1.0F, 1.1F, 1.1F, 0.5F, 1.0F, 0.5F, 0.5F, 1.5F, 1.5F, 0.5F, 0.5F};
      surfaceLongLimit = new float[]{20.0F, 10.0F, 10.0F, 10.0F, 17.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 9.0F};
      surfaceLateralLimit = new float[]{20.0F, 15.0F, 15.0F, 15.0F, 18.0F, 14.0F, 14.0F, 14.0F, 15.0F, 15.0F, 10.0F, 9.0F};
      surfaceLoad = new float[]{10.0F, 7.0F, 6.5F, 6.5F, 8.7F, 6.0F, 6.0F, 6.0F, 3.0F, 3.0F, 5.0F, 3.7F};
      smoothedLean = 0.0F;
      inertia = 0.0F;
      forwardAccel = 0.0F;
      lateralAccel = 0.0F;
      throttleLevel = 0.0F;
      brakeLevel = 0.0F;
      spinRate = 0.0F;
      speed = 0.0F;
      engineRpm = 0.0F;
      posX = 0.0F;
      posZ = 0.0F;
      heading = 0.0F;
      angularVelocity = 0.0F;
      velocityX = 0.0F;
      velocityZ = 0.0F;
      // Neutral until resetState switches to first gear.
      gear = 0;
      // Indexed by gear + 1: reverse -0.3, neutral 0, gears 1 to 4 from 0.3 to 1.0.
      gearRatios = new float[]{-0.3F, 0.0F, 0.3F, 0.566F, 0.8F, 1.0F};
      drawingTrail = false;
      outOfBounds = false;
      projection = null;
      trackProjection = null;
      verticalVelocity = 0.0F;
      clearance = 0.0F;
      contactRadius = 0.0F;
      frontClearance = 0.0F;
      rearClearance = 0.0F;
      segmentIndex = 0;
      totalSegments = 0;
      bikePosition = null;
      sinHeading = 0.0F;
      cosHeading = 0.0F;
      skidMarkLength = 0.0F;
      mainEffect = null;
      leftEffect = null;
      rightEffect = null;
   }
}
