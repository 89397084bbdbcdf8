/*
 * Checks that the hand-written ViewIds and dimen classes give every name the same int as the
 * generated R.id and R.dimen, reading both by reflection, and that the app's resources resolve
 * those numbers back to the expected entry names.
 */
package app.resource

import app.res.dimen.dimen
import com.dravevex.stickers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PinnedIdsTest {
    /**
     * Maps each declared field's name to its value; getInt(null) reads them as static fields.
     */
    private fun values(c: Class<*>) = c.declaredFields.associate { it.name to it.getInt(null) }

    @Test
    fun generatedResourcesKeepTheNumbersTheCodeUses() {
        for ((pinned, generated) in listOf(ViewIds::class.java to R.id::class.java, dimen::class.java to R.dimen::class.java)) {
            val r = values(generated)
            val fixed = values(pinned)
            // A minimum count keeps a near-empty pinned class from passing the loop trivially.
            assertTrue(fixed.size > 290)
            fixed.forEach { (name, value) -> assertEquals(name, value, r[name]) }
        }
        val res = RuntimeEnvironment.getApplication().resources
        // Resolving the pinned number back to its entry name checks it against the packaged
        // resources, not only against R.
        assertEquals("design_appbar_elevation", res.getResourceEntryName(dimen.design_appbar_elevation))
        assertEquals("zoom", res.getResourceEntryName(ViewIds.zoom))
    }
}
