package app.repository

import app.ads.ApiClient
import app.ads.BillingClient
import app.search.repository.SearchRepository
import com.dravevex.stickers.billing.model.SubscriptionModel
import com.dravevex.stickers.pack.model.DownloadModel
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.profile.model.StickerModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

/** The app's API and search clients against the backend stand-in that the test run starts on BuildConfig.BACKEND_URL. */
class BackendRoutesTest {
    private val api = ApiClient.apiService
    private val id = "k" + UUID.randomUUID().toString().replace("-", "")
    private val me = ProfileModel(authId = "u-$id", tokenId = "t-$id", version = "0.8.6", loginCount = 1, name = "Tess")

    private fun pack(uid: String, status: String) = PackModel(uid, me.tokenId, "Pack $uid", "c", "OT", "en", status)

    @Test
    fun postedPackComesBackFromGetAndTheUsersPacks() = runBlocking {
        assertTrue(api.setProfile(me).success)
        assertTrue(api.setPack(pack("pub-$id", "public")).success)
        api.setPack(pack("priv-$id", "private"))
        api.setSticker(StickerModel("s-$id", me.tokenId, "pub-$id", "f", packOrder = 0))
        api.recordPackDownload("pub-$id", DownloadModel(me.authId, "OT", "en", "whatsapp"))

        val got = api.getPack("pub-$id").body!!
        assertEquals("Tess", got.userName)
        assertEquals(1, got.stickers)
        assertEquals(1, got.downloads)
        assertEquals(listOf("s-$id"), api.getStickersByPackId("pub-$id").body!!.stickers.map { it.uid })
        assertEquals(setOf("pub-$id", "priv-$id"), api.getUserPacks(me.authId).body!!.packs.map { it.packId }.toSet())
        assertEquals(listOf("pub-$id"), api.getPublicUserPacks(me.authId).body!!.packs.map { it.packId })
    }

    @Test
    fun syncReturnsOnlyWhatChangedAfterTheTime() = runBlocking {
        // sample catalogue: categories updated at 1700000000..300, packs at 1700001000..1900
        assertEquals(listOf("cat-animals", "cat-funny"), api.getCategories("1700000150").body.map { it.categoryId })
        assertEquals(listOf("pk-zoo", "pk-laughs", "pk-ana-blocks"), api.getPacksUpdated("1700001350").body.map { it.packId })
        assertTrue(api.syncPacks().any { it.packId == "pk-paws" && "OWDJAO93ohdb9rdRvCPV" in it.categories && it.stickers == 3 })

        val before = System.currentTimeMillis() / 1000 - 1
        api.setProfile(me)
        api.setPack(pack("gone-$id", "public"))
        assertTrue(api.deletePack("gone-$id", pack("gone-$id", "public")).success)
        assertTrue("gone-$id" in api.getPacksRemoved("$before").body)
        assertFalse("gone-$id" in api.getPacksRemoved("${before + 100}").body)
        assertEquals(listOf("gone-$id"), api.getInactiveUserPacks(me.authId).body)
    }

    @Test
    fun searchFindsPacksAndUsersByWordStartOnePageAtATime() = runBlocking {
        api.setProfile(me.copy(name = "$id Tess"))
        for (name in listOf("one", "two", "secret")) {
            api.setPack(pack("$name-$id", if (name == "secret") "private" else "public").apply { this.name = "$id $name" })
        }
        // as SearchActivity sends a query: URI-encoded, with a trailing *; the offset is a page index
        val pages = (0..2).map { page -> SearchRepository.searchPacks("$id%20*", "1", "$page").body.map { it.packId } }
        assertEquals(listOf(listOf("one-$id"), listOf("two-$id"), emptyList()), pages)
        assertEquals(listOf("$id Tess"), SearchRepository.searchUsers("${id.take(8)}*", "10", "0").body.map { it.name })
    }

    @Test
    fun subscriptionReportIsTaken() = runBlocking {
        val report = SubscriptionModel("OT", "US", me.authId, "0.8.6", "weekly", "purchase-token", 1L, 0.0,
            userSystemVersion = "Android 15", userSystemBuild = "Build/1", userDeviceModel = "robolectric")
        assertEquals(listOf(report), BillingClient.billingService.setSubscription(report).body)
    }
}
