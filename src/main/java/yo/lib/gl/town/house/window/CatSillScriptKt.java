/*
 * Holds one shared Range from 2000 to 60000, built once at class load and read through a static
 * getter.
 */
package yo.lib.gl.town.house.window;

import math.Range;

public final class CatSillScriptKt {
   private static final Range DELAY_RANGE;

   static {
      DELAY_RANGE = new Range(2000.0F, 60000.0F);
   }

   public static final Range getDELAY_RANGE() {
      return DELAY_RANGE;
   }
}
