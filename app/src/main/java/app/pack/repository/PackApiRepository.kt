/*
 * Thin wrapper that forwards each call to PackApiDao unchanged; its only added work is spreading a
 * list into the DAO's vararg insert.
 */
package app.pack.repository

import androidx.lifecycle.LiveData
import app.pack.dao.PackApiDao
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel

class PackApiRepository(private val packDAO: PackApiDao) {

    /**
     * Fetched once at construction; Room's LiveData re-runs the query itself when the packs table
     * changes.
     */
    val userPacks: LiveData<MutableList<UserPackApiModel>> = packDAO.getPacksWithStickers()

    suspend fun delete(pack: PackApi) {
        packDAO.delete(pack)
    }

    suspend fun delete(pack_id: String) {
        packDAO.delete(pack_id)
    }

    suspend fun update(pack: PackApi) {
        packDAO.update(pack)
    }

    suspend fun insert(pack: PackApi) {
        packDAO.insert(pack)
    }

    suspend fun insert(list: MutableList<PackApi>) {
        packDAO.insert(*list.toTypedArray())
    }
}
