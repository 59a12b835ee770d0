/*
 * Reads top-level values of the goods-van and cat-sill files through their Kt classes, checking
 * lists, colour tables, delay bounds and weighted randomisers once those classes have initialised.
 * The second test draws from the design randomiser to show that picks follow the weights even when
 * the weights do not sum to one.
 */
package yo.lib.gl.town

import org.junit.Assert.*
import org.junit.Test
import yo.lib.gl.town.house.window.CatSillScriptKt
import yo.lib.gl.town.train.GoodsVanKt

/** The goods-van and cat-sill constants as the classes initialise them. */
class TownConstantsTest {
    @Test
    fun goodsVanAndCatSillConstantsInitialiseInOrder() {
        assertEquals(listOf("empty", "coal", "sand"), GoodsVanKt.getOpenContainerTypes())
        assertEquals(GoodsVanKt.LOAD_EMPTY, GoodsVanKt.getOpenContainerTypes()[0])
        // Only indices 0, 2 and 3 of the container colours are compared; index 1 is not checked.
        assertEquals(listOf(GoodsVanKt.getCOLOR_BEIGE(), GoodsVanKt.getCOLOR_COLOMBO_RED(), GoodsVanKt.getCOLOR_PALE_LIGHT_BLUE()),
            GoodsVanKt.getCOLORS_CONTAINER().toList().filterIndexed { i, _ -> i == 0 || i == 2 || i == 3 })
        assertEquals(GoodsVanKt.getCOLOR_BEIGE(), GoodsVanKt.getCOLORS_DULL_CONTAINER()[2])
        val types = GoodsVanKt.getVanTypeRandomiser().items
        assertEquals(Pair(0.6f, GoodsVanKt.TYPE_OPEN_CONTAINER), types[0])
        // The van-type weights sum to 4.2, so they are relative weights rather than probabilities;
        // the first, 0.6, goes to the open container.
        assertEquals(4.2f, types.sumOf { it.first.toDouble() }.toFloat(), 1e-5f)
        assertEquals(GoodsVanKt.getCOLOR_COLOMBO_RED(), GoodsVanKt.getCOLORS_COLOMBOS_CONTAINER().items.single().second)
        assertEquals(8, GoodsVanKt.getContainerDesignRandomiser().items.size)
        assertEquals(2000f, CatSillScriptKt.getDELAY_RANGE().min, 0f)
        assertEquals(60000f, CatSillScriptKt.getDELAY_RANGE().max, 0f)
    }

    @Test
    fun picksFollowTheWeightsWhateverTheirSum() {
        val designs = GoodsVanKt.getContainerDesignRandomiser()  // eight of 0.1: sum 0.8
        val counts = List(4000) { designs.pick() }.groupingBy { it }.eachCount()
        assertEquals(8, counts.size)
        // With eight equal weights, 4000 picks expect 500 each. 380..620 allows for chance, and
        // all eight designs must appear.
        assertTrue(counts.values.all { it in 380..620 })
    }
}
