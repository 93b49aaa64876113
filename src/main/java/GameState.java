import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Race and track state, all static: the race set-up, the track (segments, edges, centre and lane
 * points, flags and the data of the track strip), laps and scores, sparks, and the parameters the
 * AI riders read.
 *
 * Track files "/t" + world + track + ".trk", big-endian (DataInputStream):
 *   s16 n                                   segment count
 *   n x { s16 lx, ly, lz, rx, ry, rz ; s8 flags }
 * The six shorts are the left and right edge points of the line that starts segment i, in 1/16
 * units; the file runs the track in its own direction. Flags: 1 full width, 2 rough, 4 soft wall,
 * 8/16/32 scenery fade out/hidden/in. Segment i runs from edge pair i to edge pair i + 1 (the last
 * one back to pair 0).
 */
final class GameState {
   // property names held as bytes; empty here
   static byte[] propertyKeyBytes = new byte[]{};
   static byte[] firstPrefix = new byte[]{};
   static byte[] labelChars = new byte[]{};
   static byte[] encodedChars = new byte[]{};

   /** Start segments a race may use, per world and track (setup's sub argument). */
   static final byte[][][] variants = new byte[][][]{{{0, 20, 40}, {0, 30, 60}, {0, 25, 50, 75}, {0, 48}, {0, 36, 72}}, {{0, 35}, {0, 20, 40, 60}, {0, 45}, {0, 43}, {0, 25, 50, 75}}};
   /** 2 = free ride, started by start(int). */
   static int raceType = 0;
   /** 1 day, 2 night. */
   static byte timeOfDay = 1;
   /** Non-zero after a race set-up: the menu must load its bike again. */
   static int pending = 0;
   static boolean finished = false;

   static int worldIndex = 1;
   static int trackIndex = 1;
   static int trackVariant = 1;
   static boolean sceneryEnabled = false;
   static int sceneryType = 1;
   static int sceneryVariant = 1;
   static int tier = 1;
   static int mirrorMode = 1;
   /** 1 or 2 while a race is on (the chase camera runs); 0 otherwise. */
   static int raceState = 0;
   static boolean freeCamera = false;
   static float freeCameraX;
   static float freeCameraY;
   static float freeCameraZ;
   static float freeCameraSpeed = 0.5F;
   static boolean rearView = false;
   static int screenWidth = 176;
   static int screenHeight = 220;

   static int segmentCount = 0;
   static byte[] segmentFlags;
   /** Edge points, [axis][2 * segment] left and [axis][2 * segment + 1] right of travel. */
   static float[][] trackVertices;
   /** Riders per lane (0, 1 left half, 2, 3 right half) and segment. */
   static byte[][] segmentOccupancy;
   static MeshSprite trackMesh;
   static int pointCount;
   static float[][] vertexCoords;
   static short[] vertexIndices;
   static short[] texCoordSource;
   static boolean simpleLayout = false;
   /** Model matrix of the track strip, placed by ShapeFactory.updateTrail. */
   static Matrix4 trackMatrix = new Matrix4();

   static Matrix4 sparkMatrix = new Matrix4();
   static boolean sparksEnabled = false;
   static boolean sparkVisible = false;
   static boolean shadowsEnabled = false;
   static boolean crossEnabled = false;
   static boolean borderEnabled = false;

   static boolean raceOver = false;
   static int lapCount = 1;
   static int lapTimeMs = 0;
   static short lapScore = 0;
   static short bonusPoints = 0;
   static int totalScore = 0;
   static boolean recordsDirty = false;
   static int recordingLock = 0;
   static boolean trackSegmentChanges = false;
   static boolean segmentChanged = false;
   static boolean unlimitedBoost = false;
   static float damageFactor = 1.0F;
   static int audioMode = 0;

   /** The race's AI riders: racing riders (kind 1) first, then traffic (kind 0). */
   static Renderer[] riders;
   static float baseRaceSpeed = 50.0F;
   /** [0] racing riders, [variant + 1] traffic riders. */
   static final float[] enginePowers = new float[]{60.0F, 150.0F, 40.0F, 40.0F, 180.0F, 160.0F, 160.0F, 140.0F, 40.0F, 60.0F, 40.0F};
   static int powerPercent = 100;
   static int skillLevel = 1;
   static int condition = 1;
   static int startOffset = 0;
   static int trackDirection = 1;
   /** Traffic variant weights per world, index 0 unused. */
   static final byte[][] variantWeights = new byte[][]{{0, 1, 4, 3, 1, 1, 1, 1, 3, 1, 2}, {0, 2, 2, 1, 3, 2, 2, 2, 1, 2, 1}};
   static int variantWeightTotal = 0;
   static float[] tempVector = new float[3];
   private static int lastLapMs;
   private static int bestLapMs;
   private static int lapsTimed;
   private static int topSpeed;
   private static int overtakes;
   private static int lastPosition;

   /**
    * Configures a race and loads it. detail is profileData[3] + 1 (1 plain, 2 or more with scenery
    * and effects); track 1..5; direction 1 or -1; world 1..2; variant 1 day or 2 night; sub the
    * start segment (one of variants[world - 1][track - 1]); skill 0..3; traffic riders; racing
    * riders; reward class (not raced); AI base speed (0 or less: the player's bike); damage scale;
    * laps; AI power percent; rider colour (the rider meshes have no colour slot, so it is unused).
    */
   static void setup(int detail, int track, int direction, int world, int variant, byte sub, int skill, int traffic, int opponents, int rewardClass, float raceSpeed, float damageScale, int laps, int power, int colour) {
      raceType = 0;
      worldIndex = world < 1 ? 1 : (world > 2 ? 2 : world);
      trackIndex = track < 1 ? 1 : (track > 5 ? 5 : track);
      trackVariant = variant == 2 ? 2 : 1;
      condition = trackVariant;
      sceneryVariant = trackVariant;
      timeOfDay = (byte)trackVariant;
      sceneryType = worldIndex;
      tier = worldIndex;
      mirrorMode = sceneryType;
      trackDirection = direction == -1 ? -1 : 1;
      skillLevel = skill;
      powerPercent = power;
      damageFactor = damageScale;
      lapCount = laps < 1 ? 1 : laps;
      simpleLayout = detail <= 1;
      sceneryEnabled = detail >= 2;
      sparksEnabled = detail >= 2;
      crossEnabled = detail >= 2;
      borderEnabled = detail >= 2;
      shadowsEnabled = true;
      unlimitedBoost = false;
      recordingLock = 0;
      audioMode = 2;
      trackSegmentChanges = true;
      segmentChanged = false;
      raceOver = false;
      finished = false;
      freeCamera = false;
      rearView = false;
      sparkVisible = false;
      lapTimeMs = 0;
      lastLapMs = 0;
      bestLapMs = 0;
      lapsTimed = 0;
      topSpeed = 0;
      overtakes = 0;
      lastPosition = opponents + 1;
      lapScore = 0;
      bonusPoints = 0;
      totalScore = 0;
      recordsDirty = false;
      screenWidth = 176;
      screenHeight = CarGame.screenHeight;
      CarGame.playerStats = null;
      CarGame.raceWon = false;
      variantWeightTotal = 0;
      for (int i = 1; i < variantWeights[worldIndex - 1].length; i++) {
         variantWeightTotal += variantWeights[worldIndex - 1][i];
      }

      PlayerCar.loadCar(false);
      PlayerCar.prepareCar(false, CarGame.maxSpeedLevel);
      baseRaceSpeed = raceSpeed > 0.0F ? raceSpeed : RiderPhysics.baseSpeed;
      loadTrack("/t" + worldIndex + trackIndex + ".trk", sub);
      if (trackMesh != null) {
         trackMesh.release(true);
      }

      trackMesh = ShapeFactory.createArcMesh();
      trackMesh.setTexture(0, new TextureData((byte)99, (short)228, "/t" + worldIndex + "road.cc", false));
      ShapeFactory.updateTrail(trackMesh, segmentCount - 1, false);
      spawnRiders(opponents, traffic);
      raceState = 1;
      pending = 1;
   }

   /**
    * Free ride: a random world and track in the current time of day, no racing riders, some
    * traffic and no lap limit worth speaking of.
    */
   static void start(int detail) {
      byte type = timeOfDay;
      int world = GameUtils.nextRandomFloat() < 0.5F ? 1 : 2;
      int track = 1 + (int)(GameUtils.nextRandomFloat() * 5.0F) % 5;
      byte[] starts = variants[world - 1][track - 1];
      setup(detail, track, GameUtils.nextRandomFloat() < 0.5F ? 1 : -1, world, type, starts[(int)(GameUtils.nextRandomFloat() * starts.length) % starts.length], 1, 4, 0, 0, -1.0F, 1.0F, 99, 100, 0);
      raceType = 2;
      unlimitedBoost = true;
   }

   // Reads the track, turns it to the race's start segment and direction, and places it so that
   // the bike's start (the origin, heading -z) lies 70% along the last segment.
   private static void loadTrack(String path, int start) {
      InputStream stream = null;
      float[][] edges = null;
      byte[] flags = null;
      int n = 0;

      try {
         DataInputStream in = new DataInputStream(stream = GameUtils.openResource(path));
         n = in.readShort();
         edges = new float[3][n << 1];
         flags = new byte[n];

         for (int i = 0; i < n; i++) {
            for (int k = 0; k < 6; k++) {
               edges[k % 3][(i << 1) + k / 3] = in.readShort() / 16.0F;
            }

            flags[i] = in.readByte();
         }
      } catch (Exception e) {
         edges = null;
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (Exception e) {
         }

      }

      if (edges == null || n < 8) {
         Engine.reportError(true, "s9 " + path);
         return;
      }

      segmentCount = n;
      startOffset = start % n;
      trackVertices = new float[3][n << 1];
      segmentFlags = new byte[n];
      segmentOccupancy = new byte[4][n];

      for (int i = 0; i < n; i++) {
         int pair;
         int left;
         if (trackDirection == 1) {
            pair = (i + startOffset) % n;
            left = pair << 1;
            segmentFlags[i] = flags[pair];
         } else {
            // Run backwards: pair i is the file's pair n - 1 - i - offset with its sides swapped,
            // and segment i is the file's segment before that pair, its fades swapped.
            pair = ((n - 1 - i - startOffset) % n + n) % n;
            left = (pair << 1) + 1;
            byte f = flags[(pair + n - 1) % n];
            segmentFlags[i] = (byte)(f & ~40 | (f & 8) << 2 | (f & 32) >> 2);
         }

         for (int axis = 0; axis < 3; axis++) {
            trackVertices[axis][i << 1] = edges[axis][left];
            trackVertices[axis][(i << 1) + 1] = edges[axis][left ^ 1];
         }
      }

      float sx = trackCoord(0, n - 1) + (trackCoord(0, 0) - trackCoord(0, n - 1)) * 0.7F;
      float sy = trackCoord(1, n - 1) + (trackCoord(1, 0) - trackCoord(1, n - 1)) * 0.7F;
      float sz = trackCoord(2, n - 1) + (trackCoord(2, 0) - trackCoord(2, n - 1)) * 0.7F;
      float fx = trackCoord(0, 0) - trackCoord(0, n - 1);
      float fz = trackCoord(2, 0) - trackCoord(2, n - 1);
      float length = GameUtils.nonZeroFloat((float)Math.sqrt(fx * fx + fz * fz));
      fx /= length;
      fz /= length;

      for (int v = 0; v < n << 1; v++) {
         float dx = trackVertices[0][v] - sx;
         float dz = trackVertices[2][v] - sz;
         // forward (fx, fz) becomes -z and its right (-fz, fx) becomes +x
         trackVertices[0][v] = -dx * fz + dz * fx;
         trackVertices[1][v] -= sy;
         trackVertices[2][v] = -(dx * fx + dz * fz);
      }

      // The track strip: two triangles per segment over the edge points, UVs in 1/256 (u across,
      // v along one segment).
      pointCount = n;
      vertexCoords = trackVertices;
      vertexIndices = new short[n * 6];
      texCoordSource = new short[n * 12];

      for (int i = 0; i < n; i++) {
         short l0 = (short)(i << 1);
         short l1 = (short)((i + 1) % n << 1);
         vertexIndices[i * 6] = l1;
         vertexIndices[i * 6 + 1] = (short)(l0 + 1);
         vertexIndices[i * 6 + 2] = l0;
         vertexIndices[i * 6 + 3] = (short)(l1 + 1);
         vertexIndices[i * 6 + 4] = l1;
         vertexIndices[i * 6 + 5] = (short)(l0 + 1);
         short[] uv = new short[]{0, 256, 256, 0, 0, 0, 256, 256, 0, 256, 256, 0};

         for (int k = 0; k < 12; k++) {
            texCoordSource[i * 12 + k] = uv[k];
         }
      }

      // The player starts on the last segment, in lane 2.
      segmentOccupancy[2][n - 1] = 1;
   }

   // Racing riders on the grid just past the start line, traffic spread round the track.
   private static void spawnRiders(int opponents, int traffic) {
      if (opponents < 0) {
         opponents = 0;
      }

      if (traffic < 0) {
         traffic = 0;
      }

      riders = new Renderer[opponents + traffic];

      for (int i = 0; i < riders.length; i++) {
         riders[i] = new Renderer();
         int segment;
         byte lane;
         byte variant = 0;
         byte kind;
         if (i < opponents) {
            kind = 1;
            segment = i >> 1;
            lane = (byte)(2 + (i & 1));
         } else {
            kind = 0;
            segment = (i - opponents + 1) * segmentCount / (traffic + 1);
            lane = (byte)((int)(GameUtils.nextRandomFloat() * 4.0F) & 3);
            int pick = (int)(GameUtils.nextRandomFloat() * variantWeightTotal);
            int offset = 0;

            for (int k = 1; k < variantWeights[worldIndex - 1].length; k++) {
               if (pick >= offset && pick < offset + variantWeights[worldIndex - 1][k]) {
                  variant = (byte)(k - 1);
                  break;
               }

               offset += variantWeights[worldIndex - 1][k];
            }
         }

         segmentOccupancy[lane][segment]++;
         riders[i].spawn(variant, kind, segment, lane, (byte)(lane < 2 ? -1 : 1), lanePoint(0, segment, lane), lanePoint(1, segment, lane), lanePoint(2, segment, lane));
      }
   }

   /** Centre point of the line that starts segment i. */
   static float trackCoord(int axis, int i) {
      return (trackVertices[axis][i << 1] + trackVertices[axis][(i << 1) + 1]) * 0.5F;
   }

   /** Point of lane 0..3 (left to right) on the line that starts segment i. */
   static float lanePoint(int axis, int i, int lane) {
      return trackVertices[axis][i << 1] + (trackVertices[axis][(i << 1) + 1] - trackVertices[axis][i << 1]) * ((lane << 1) + 1) * 0.125F;
   }

   /** Wall contact at (x, z): the spark sits there, larger for a harder hit. */
   static void spawnSparks(float x, float z, float amount) {
      if (sparksEnabled && amount > 0.0F) {
         float size = 1.0F + amount * 100.0F;
         if (size > 3.0F) {
            size = 3.0F;
         }

         sparkMatrix.setIdentity();
         sparkMatrix.translate(x, RiderPhysics.bikePosition[1] + 0.5F, z);
         sparkMatrix.scale(size, size, size);
         sparkVisible = true;
      }
   }

   /**
    * One racing frame of ms milliseconds, called by the race loop while the race runs: counts the
    * lap and race clocks and keeps the best lap, top speed, position and overtakes for the result.
    */
   static void updateRace(int ms) {
      if (raceOver) {
         return;
      }

      // The lap clock was reset: a lap counts once the bike has gone a whole lap past the start
      // line (not the run-up to it, nor a crossing back and forth).
      if (lapTimeMs < lastLapMs && RiderPhysics.totalSegments / segmentCount > lapsTimed) {
         lapsTimed++;
         if (bestLapMs == 0 || lastLapMs < bestLapMs) {
            bestLapMs = lastLapMs;
         }
      }

      lapTimeMs += ms;
      lastLapMs = lapTimeMs;
      int speed = (int)(RiderPhysics.speed * 1.5F);
      if (speed > topSpeed) {
         topSpeed = speed;
      }

      int position = racePosition();
      if (position < lastPosition) {
         overtakes += lastPosition - position;
      }

      lastPosition = position;
   }

   // 1 + the racing riders ahead of the player
   private static int racePosition() {
      float progress = RiderPhysics.totalSegments + RiderPhysics.projection[3];
      int position = 1;

      for (int i = 0; riders != null && i < riders.length; i++) {
         if (riders[i].kind == 1 && riders[i].trackProgress + riders[i].trackPoint[3] > progress) {
            position++;
         }
      }

      return position;
   }

   /**
    * Ends the race once: the camera orbits, the result goes to the menu (CarGame.playerStats:
    * position, top speed, best lap s, damage %, fuel %, overtakes; CarGame.raceWon = all
    * targets met) and the track records (7) and monthly scores (22) that RiderPhysics updated lap
    * by lap are saved.
    */
   static void finishRace() {
      if (raceOver) {
         return;
      }

      raceOver = true;
      raceState = 2;
      freeCamera = true;
      freeCameraX = RiderPhysics.bikePosition[0] + RiderPhysics.cosHeading * 9.0F - RiderPhysics.sinHeading * 6.0F;
      freeCameraY = RiderPhysics.bikePosition[1] + 2.0F;
      freeCameraZ = RiderPhysics.bikePosition[2] + RiderPhysics.sinHeading * 9.0F - RiderPhysics.cosHeading * 6.0F;
      freeCameraSpeed = 0.5F;
      // the lap just ended was zeroed by RiderPhysics before this call
      if (lastLapMs > 0 && (bestLapMs == 0 || lastLapMs < bestLapMs)) {
         bestLapMs = lastLapMs;
      }

      if (raceType != 2) {
         int[] stats = new int[]{racePosition(), topSpeed, bestLapMs / 1000, (int)(RiderPhysics.damage * 100.0F), (int)(RiderPhysics.fuel * 100.0F), overtakes};
         boolean won;
         int[] target = CarGame.targetStats;
         if (target == null) {
            won = stats[0] == 1;
         } else {
            won = !(stats[0] > target[0] && target[0] != 255 || stats[1] < target[1] && target[1] != 255 || stats[2] > target[2] && target[2] != 255 || stats[3] > target[3] && target[3] != 255 || stats[4] < target[4] && target[4] != 255 || stats[5] < target[5] && target[5] != 255);
         }

         CarGame.playerStats = stats;
         CarGame.raceWon = won;
      }

      GameUtils.writeRecord(CarGame.progressData, 7);
      GameUtils.writeRecord(CarGame.dateData, 22);
   }

   /**
    * Licence check with the given param-table key: the base code, or its negative when the
    * property does not hold the value the table's entry gives.
    */
   static int create(MIDlet midlet, Hashtable table, String key, int id) {
      int code = PlayerCar.computeCode();
      String entry = null;

      try {
         String name = new String(GameScene.jarSizeKey);
         entry = (String)CarGame.requestParams.get(key);
         String expected = new String(GameScene.hexToBytes(entry, id, false));
         String value = midlet.getAppProperty(name);
         if (!value.equals(expected)) {
            code = -code;
         }

         table.put(name, "" + code);
      } catch (Exception e) {
         if (entry == null) {
            code = -code;
            table.put(new String(GameScene.jarSizeKey), "" + code);
         }
      }

      return code;
   }
}
