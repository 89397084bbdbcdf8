/*
 * Forwards to PackDao: a one-shot suspend read of all user packs, and a batch delete that spreads
 * the given list into one vararg call.
 */
package app.pack.repository

import app.pack.dao.PackDao
import com.dravevex.stickers.profile.database.entity.PackEntity
import com.dravevex.stickers.profile.database.entity.relationship.UserPackModel

class PackRepository(private val packDAO: PackDao) {

    suspend fun getUserPacks(): MutableList<UserPackModel> {
        return packDAO.getPacksWithStickers()
    }


    suspend fun delete(list: MutableList<PackEntity>) {
        packDAO.delete(*list.toTypedArray())
    }
}
