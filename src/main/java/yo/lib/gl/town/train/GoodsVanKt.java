/*
 * Gathers the fixed data for goods vans: string ids for van types, tank and container designs and
 * open-car loads, int colors, offset points, and weighted randomisers that pick among those ids,
 * colors and chemical icons. The static block builds every table once when the class loads, and
 * each getter returns that same instance rather than a copy, so all callers share one table. In
 * each Pair the float weight comes first and the value second. Some color sets are plain arrays
 * with no weights, left for the caller to pick from.
 */
package yo.lib.gl.town.train;

import java.util.List;

import kotlin.Pair;

import random.WeightedRandomiser;

import rs.lib.mp.pixi.Point;

import kotlin.collections.CollectionsKt;

public final class GoodsVanKt {
   /**
    * These are compile-time constants, so Java copies their values into calling code. Several
    * names share a value (COLOR_BLACK, COLOR_OIL and COLOR_OINK_BLACK; COLOR_BROWN and
    * COLOR_FLAT_CAR), yet changing one leaves the others unchanged.
    */
   public static final int COLOR_BARRELS = 9400647;
   public static final int COLOR_BLACK = 4604218;
   public static final int COLOR_BROWN = 7885888;
   public static final int COLOR_BROWN_CONTAINER = 6373435;
   public static final int COLOR_CHINESE_SKY_BLUE = 5213879;
   public static final int COLOR_COAL = 2236962;
   public static final int COLOR_CONTAINER_GREEN = 3841119;
   public static final int COLOR_FLAT_CAR = 7885888;
   public static final int COLOR_OIL = 4604218;
   public static final int COLOR_OINK_BLACK = 4604218;
   public static final int COLOR_OINK_PINK = 14121634;
   public static final int COLOR_OINK_WHITE = 16777215;
   public static final int COLOR_SAND = 10914876;
   public static final int COLOR_SOFT_BLACK = 89478485;
   public static final int COLOR_VEG_OIL = 7127808;
   public static final int COLOR_WATER = 203835;
   public static final int COLOR_WELL = 16768107;
   public static final int COLOR_WOOD = 14259783;
   /**
    * Ids are unique only within a group: containers, loads and tanks all use "empty", so a bare
    * value does not tell which group it came from.
    */
   public static final String CONTAINER_BANANAS = "bananas";
   public static final String CONTAINER_CHINESE = "chinese";
   public static final String CONTAINER_COLOMBOS = "colombos";
   public static final String CONTAINER_EMPTY = "empty";
   public static final String CONTAINER_GREEN = "green";
   public static final String CONTAINER_HORIZON = "horizon";
   public static final String CONTAINER_SUNRISE = "sunrise";
   public static final String CONTAINER_WHEAT = "wheat";
   public static final String LOAD_COAL = "coal";
   public static final String LOAD_EMPTY = "empty";
   public static final String LOAD_SAND = "sand";
   public static final String NTV_POST = "post";
   public static final String TANK_ALCOHOL = "alcohol";
   public static final String TANK_CHEM = "chem";
   public static final String TANK_EMPTY = "empty";
   public static final String TANK_MILK = "milk";
   public static final String TANK_OIL = "oil";
   public static final String TANK_OINK = "oink";
   public static final String TANK_PROPANE = "propane";
   public static final String TANK_SULFURIC = "sulfuric";
   public static final String TANK_VEG_OIL = "vegOil";
   public static final String TANK_WATER = "water";
   public static final String TANK_WELL = "well";
   public static final String TYPE_BARRELS = "barrels";
   public static final String TYPE_CONTAINER = "container";
   public static final String TYPE_NTV = "ntv";
   public static final String TYPE_OPEN_CONTAINER = "openContainer";
   /**
    * TYPE_RANDOM is not one of the entries in vanTypeRandomiser, so a pick from that randomiser
    * never yields it.
    */
   public static final String TYPE_RANDOM = "random";
   public static final String TYPE_TANK = "tank";
   public static final String TYPE_WOOD = "wood";
   /**
    * Fixed coordinates visible only within this package; all but TANK_CENTER_POINT have a negative
    * y.
    */
   static final Point COAL_POINT = new Point(23.75F, -99.9F);
   static final Point SAND_POINT = new Point(23.7F, -97.55F);
   static final Point OPEN_CONTAINER_POINT = new Point(10.55F, -86.05F);
   static final Point CONTAINER_POINT = new Point(45.0F, -107.0F);
   static final Point TANK_POINT = new Point(11.65F, -116.25F);
   static final Point TANK_CENTER_POINT = new Point(116.0F, 39.0F);
   static final Point FLAT_CAR_POINT = new Point(11.65F, -47.4F);
   static final Point FLAT_CAR_POLES_POINT = new Point(11.65F, -99.05F);
   static final Point WOOD_POINT = new Point(49.65F, -86.1F);
   static final Point BARRELS_POINT = new Point(21.55F, -73.45F);
   static final Point NTV_POINT = new Point(11.65F, -98.9F);
   private static final WeightedRandomiser<String> vanTypeRandomiser;
   private static final WeightedRandomiser<String> tankDesignRandomiser;
   private static final WeightedRandomiser<String> containerDesignRandomiser;
   private static final List<String> openContainerTypes;
   private static final WeightedRandomiser<Integer> COLORS_MILK;
   private static final WeightedRandomiser<Integer> COLORS_CHEM;
   private static final WeightedRandomiser<String> ICONS_CHEM;
   private static final WeightedRandomiser<Integer> COLORS_CHINESE_CONTAINER;
   private static final WeightedRandomiser<Integer> COLORS_SUNRISE_CONTAINER;
   /**
    * These are not compile-time constants, since they get their values in the static block below
    * rather than where declared.
    */
   private static final int COLOR_COLOMBO_RED;
   private static final WeightedRandomiser<Integer> COLORS_COLOMBOS_CONTAINER;
   private static final int COLOR_WHEAT_CONTAINER;
   private static final WeightedRandomiser<Integer> COLORS_WHEAT_CONTAINER;
   private static final WeightedRandomiser<Integer> COLORS_BANANAS_CONTAINER;
   private static final Integer[] COLORS_NTV;
   private static final int COLOR_BEIGE;
   private static final int COLOR_PALE_LIGHT_BLUE;
   private static final Integer[] COLORS_CONTAINER;
   private static final Integer[] COLORS_DULL_CONTAINER;

   static {
      // Weights sum to 0.6 + 0.4 + 1 + 1 + 1 + 0.2 = 4.2. If picks are proportional to weight, a
      // tank comes up about 1 / 4.2, or 24%, of the time, and barrels about 5%.
      vanTypeRandomiser = new WeightedRandomiser(new Pair[]{new Pair(0.6F, TYPE_OPEN_CONTAINER), new Pair(0.4F, TYPE_WOOD), new Pair(1.0F, TYPE_TANK), new Pair(1.0F, TYPE_NTV), new Pair(1.0F, TYPE_CONTAINER), new Pair(0.2F, TYPE_BARRELS)});
      // Weights sum to 6.8, so under the same proportional reading oil has about 1 / 6.8, or 15%,
      // and well about 1.5%.
      tankDesignRandomiser = new WeightedRandomiser(new Pair[]{new Pair(0.4F, TANK_EMPTY), new Pair(0.1F, TANK_WELL), new Pair(1.0F, TANK_OIL), new Pair(1.0F, TANK_OINK), new Pair(1.0F, TANK_MILK), new Pair(0.5F, TANK_WATER), new Pair(1.0F, TANK_CHEM), new Pair(0.5F, TANK_ALCOHOL), new Pair(0.5F, TANK_SULFURIC), new Pair(0.5F, TANK_PROPANE), new Pair(0.3F, TANK_VEG_OIL)});
      // All eight designs weigh 0.1, so they are equally likely.
      containerDesignRandomiser = new WeightedRandomiser(new Pair[]{new Pair(0.1F, CONTAINER_EMPTY), new Pair(0.1F, CONTAINER_HORIZON), new Pair(0.1F, CONTAINER_CHINESE), new Pair(0.1F, CONTAINER_GREEN), new Pair(0.1F, CONTAINER_SUNRISE), new Pair(0.1F, CONTAINER_COLOMBOS), new Pair(0.1F, CONTAINER_WHEAT), new Pair(0.1F, CONTAINER_BANANAS)});
      // A plain list with no weights.
      openContainerTypes = CollectionsKt.listOf(new String[]{LOAD_EMPTY, LOAD_COAL, LOAD_SAND});
      // The first color weighs twice the second, 1.0 against 0.5.
      COLORS_MILK = new WeightedRandomiser(new Pair[]{new Pair(1.0F, 14341365), new Pair(0.5F, 16777215)});
      COLORS_CHEM = new WeightedRandomiser(new Pair[]{new Pair(1.0F, 6974058), new Pair(0.5F, 13854611), new Pair(0.2F, 15632944), new Pair(0.2F, 2785476), new Pair(0.1F, 5289836)});
      // atom weighs as much as the other two icons together.
      ICONS_CHEM = new WeightedRandomiser(new Pair[]{new Pair(1.0F, "atom"), new Pair(0.5F, "biohazard"), new Pair(0.5F, "scull")});
      COLORS_CHINESE_CONTAINER = new WeightedRandomiser(new Pair[]{new Pair(1.0F, COLOR_CHINESE_SKY_BLUE), new Pair(0.2F, 3953788), new Pair(0.2F, 5407310)});
      // This and the colombos, wheat and bananas randomisers each hold a single entry, so each
      // always yields that one color.
      COLORS_SUNRISE_CONTAINER = new WeightedRandomiser(new Pair[]{new Pair(1.0F, 12299169)});
      // COLOR_COLOMBO_RED, and below it COLOR_WHEAT_CONTAINER, COLOR_BEIGE and
      // COLOR_PALE_LIGHT_BLUE, must be assigned before the lines that read them. Java rejects
      // reading a blank static final in this block before its assignment.
      COLOR_COLOMBO_RED = 11681866;
      COLORS_COLOMBOS_CONTAINER = new WeightedRandomiser(new Pair[]{new Pair(1.0F, COLOR_COLOMBO_RED)});
      COLOR_WHEAT_CONTAINER = 5931355;
      COLORS_WHEAT_CONTAINER = new WeightedRandomiser(new Pair[]{new Pair(1.0F, COLOR_WHEAT_CONTAINER)});
      COLORS_BANANAS_CONTAINER = new WeightedRandomiser(new Pair[]{new Pair(1.0F, 4625508)});
      // Plain arrays without weights; the caller chooses an entry itself.
      COLORS_NTV = new Integer[]{7816756, 5399106};
      COLOR_BEIGE = 10915693;
      COLOR_PALE_LIGHT_BLUE = 6789014;
      // Shares COLOR_BEIGE and COLOR_COLOMBO_RED with other tables, and COLORS_DULL_CONTAINER also
      // holds COLOR_BEIGE, so the same color can appear in either set.
      COLORS_CONTAINER = new Integer[]{COLOR_BEIGE, 3564691, COLOR_COLOMBO_RED, COLOR_PALE_LIGHT_BLUE, 12991812, 1535340, 13593915};
      COLORS_DULL_CONTAINER = new Integer[]{4023431, 5404238, COLOR_BEIGE, 10388050, 6568748};
   }

   public static final WeightedRandomiser<Integer> getCOLORS_BANANAS_CONTAINER() {
      return COLORS_BANANAS_CONTAINER;
   }

   public static final WeightedRandomiser<Integer> getCOLORS_CHEM() {
      return COLORS_CHEM;
   }

   public static final WeightedRandomiser<Integer> getCOLORS_CHINESE_CONTAINER() {
      return COLORS_CHINESE_CONTAINER;
   }

   public static final WeightedRandomiser<Integer> getCOLORS_COLOMBOS_CONTAINER() {
      return COLORS_COLOMBOS_CONTAINER;
   }

   /**
    * Returns the shared array itself, so writing into it changes the colors every later caller
    * sees; the same holds for the other array getters.
    */
   public static final Integer[] getCOLORS_CONTAINER() {
      return COLORS_CONTAINER;
   }

   public static final Integer[] getCOLORS_DULL_CONTAINER() {
      return COLORS_DULL_CONTAINER;
   }

   public static final WeightedRandomiser<Integer> getCOLORS_MILK() {
      return COLORS_MILK;
   }

   public static final Integer[] getCOLORS_NTV() {
      return COLORS_NTV;
   }

   public static final WeightedRandomiser<Integer> getCOLORS_SUNRISE_CONTAINER() {
      return COLORS_SUNRISE_CONTAINER;
   }

   public static final WeightedRandomiser<Integer> getCOLORS_WHEAT_CONTAINER() {
      return COLORS_WHEAT_CONTAINER;
   }

   public static final int getCOLOR_BEIGE() {
      return COLOR_BEIGE;
   }

   public static final int getCOLOR_COLOMBO_RED() {
      return COLOR_COLOMBO_RED;
   }

   public static final int getCOLOR_PALE_LIGHT_BLUE() {
      return COLOR_PALE_LIGHT_BLUE;
   }

   public static final int getCOLOR_WHEAT_CONTAINER() {
      return COLOR_WHEAT_CONTAINER;
   }

   public static final WeightedRandomiser<String> getContainerDesignRandomiser() {
      return containerDesignRandomiser;
   }

   public static final WeightedRandomiser<String> getICONS_CHEM() {
      return ICONS_CHEM;
   }

   /**
    * Returns the list built by listOf, which holds the three loads in the order empty, coal, sand.
    */
   public static final List<String> getOpenContainerTypes() {
      return openContainerTypes;
   }

   public static final WeightedRandomiser<String> getTankDesignRandomiser() {
      return tankDesignRandomiser;
   }

   public static final WeightedRandomiser<String> getVanTypeRandomiser() {
      return vanTypeRandomiser;
   }
}
