package app.repository

import com.dravevex.stickers.BuildConfig
import com.dravevex.stickers.pack.model.DownloadModel
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.profile.model.StickerModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

/** The app's StickersService against the backend stand-in that the test run starts on BuildConfig.BACKEND_URL. */
class BackendRoutesTest {
    private val api = Retrofit.Builder().baseUrl(BuildConfig.BACKEND_URL).addConverterFactory(GsonConverterFactory.create())
        .build().create(StickersService::class.java)
    private val id = UUID.randomUUID().toString()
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
}
