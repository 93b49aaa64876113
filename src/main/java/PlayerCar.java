import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The bike catalogue and the player's bike, all static: names, classes and prices, per-bike
 * layout and handling, the body, part and shadow meshes, and the seed half and counter #0 of the
 * protection.
 *
 * Files: body meshes "/bike1.apt".."/bike3.apt" (one per class), body textures
 * "/bike1.cc".."/bike6.cc" (one per bike, RGB).
 */
final class PlayerCar {
   static int bikeIndex = 0;
   static String[] carNames = new String[]{"Ranger", "Hornet", "Falcon", "Viper", "Storm", "Thunder"};
   static String[] classNames = new String[]{"C", "B", "A"};
   /** Class 0..2 of each bike. */
   static byte[] carClasses = new byte[]{0, 0, 1, 1, 2, 2};
   /** Money (in thousands) a bike of each class costs. */
   static int[] classPrices = new int[]{5, 20, 60};
   /** Per bike: [0] part y, [1] rear z, [2] front z, [3] half-width / part x-scale, [4] second part x-scale. */
   static float[][] wheelOffsets = new float[][]{{0.35F, 0.75F, -0.7F, 0.3F, 0.27F}, {0.35F, 0.78F, -0.72F, 0.3F, 0.27F}, {0.36F, 0.8F, -0.75F, 0.32F, 0.28F}, {0.36F, 0.82F, -0.76F, 0.32F, 0.29F}, {0.38F, 0.85F, -0.8F, 0.34F, 0.3F}, {0.38F, 0.88F, -0.82F, 0.35F, 0.3F}};
   /**
    * Per bike handling for RiderPhysics: base speed, throttle rate, brake rate, steering limit,
    * steering rate, stiffness, rest height, boost height.
    */
   private static final float[][] handling = new float[][]{{48.0F, 1.4F, 1.5F, 0.8F, 2.0F, 1.0F, 1.0F, 1.4F}, {52.0F, 1.5F, 1.5F, 0.8F, 2.0F, 1.0F, 1.0F, 1.45F}, {56.0F, 1.6F, 1.6F, 0.75F, 2.1F, 1.1F, 1.0F, 1.5F}, {60.0F, 1.7F, 1.6F, 0.75F, 2.1F, 1.1F, 1.0F, 1.5F}, {65.0F, 1.8F, 1.7F, 0.7F, 2.2F, 1.2F, 1.0F, 1.55F}, {70.0F, 1.9F, 1.8F, 0.7F, 2.2F, 1.2F, 1.0F, 1.6F}};
   static byte[] shadowVertices = new byte[30];
   static MeshSprite shadowMesh;
   static MeshSprite bodyModel;
   static MeshSprite wheelModel;
   /** Quick race (true) or career and free ride. */
   static boolean quickRace = false;
   /** The menu bike is loaded. */
   static boolean loaded = false;
   /** Half of every counter seed: unsigned(settings[16]) * 4688. */
   static int seed = 0;
   /** Protection counter #0. */
   static int checkCounter = 0;
   // the decoded licence entry that needs no host check; empty here
   static byte[] expectedBytes = new byte[]{};
   private static int codeState = 0;

   /** Loads the body mesh and texture of bikeIndex, for the menu (true) or a race. */
   static void loadCar(boolean menu) {
      if (bikeIndex < 0 || bikeIndex >= carNames.length) {
         bikeIndex = 0;
      }

      if (bodyModel != null) {
         bodyModel.release(true);
      }

      bodyModel = new MeshSprite("/bike" + (carClasses[bikeIndex] + 1) + ".apt", menu ? 20 : 2, 4);
      bodyModel.setTexture(0, new TextureData((byte)99, (short)228, "/bike" + (bikeIndex + 1) + ".cc", false));
      loaded = menu;
   }

   /**
    * Gives RiderPhysics the handling of bikeIndex, 5% faster per upgrade level, and builds the
    * shadow mesh for a race (menu false); the menu needs no shadow.
    */
   static void prepareCar(boolean menu, int level) {
      if (bikeIndex < 0 || bikeIndex >= handling.length) {
         bikeIndex = 0;
      }

      float[] h = handling[bikeIndex];
      RiderPhysics.baseSpeed = h[0] * (1.0F + 0.05F * level);
      RiderPhysics.accelRate = h[1];
      RiderPhysics.brakeRate = h[2];
      RiderPhysics.maxAngularSpeed = h[3];
      RiderPhysics.pedalAccel = h[4];
      RiderPhysics.stiffness = h[5];
      RiderPhysics.restHeight = h[6];
      RiderPhysics.targetHeight = h[7];
      if (shadowMesh != null) {
         shadowMesh.release(true);
      }

      shadowMesh = menu ? null : ShapeFactory.createShadowMesh(shadowVertices);
   }

   /** Next base code of the licence checks, a sequence started from the seed. */
   static int computeCode() {
      if (codeState == 0) {
         codeState = seed | 1;
      }

      codeState = codeState * 1103515245 + 12345;
      return 1 + (codeState >>> 16) % 30000;
   }

   /**
    * Licence check "501": the base code when the property begins with the value the param table's
    * entry gives, its negative otherwise or when the entry is missing.
    */
   static int create(MIDlet midlet, Hashtable table, String key, int id) {
      int code = computeCode();
      String name = new String(RiderPhysics.versionKeyBytes);

      try {
         String entry = (String)CarGame.requestParams.get(key);
         if (entry == null) {
            code = -code;
         } else {
            String expected = new String(GameScene.hexToBytes(entry, id, false));
            String value = midlet.getAppProperty(name);
            if (value == null || !value.startsWith(expected)) {
               code = -code;
            }
         }

         table.put(name, "" + code);
      } catch (Exception e) {
      }

      return code;
   }
}
