/*
 * Forwards sticker deletes, updates and inserts to StickerApiDao one to one.
 */
package app.pack.repository

import app.pack.dao.StickerApiDao
import com.dravevex.stickers.api.database.entity.StickerApi

class StickerApiRepository(private val stickerDAO: StickerApiDao) {

    suspend fun delete(sticker: StickerApi) {
        stickerDAO.delete(sticker)
    }

    suspend fun delete(id: String) {
        stickerDAO.delete(id)
    }

    suspend fun update(sticker: StickerApi) {
        stickerDAO.update(sticker)
    }

    suspend fun insert(sticker: StickerApi) {
        stickerDAO.insert(sticker)
    }

    /**
     * The list is turned into an array and spread, so all its stickers go in one insert call.
     */
    suspend fun insert(list: MutableList<StickerApi>) {
        stickerDAO.insert(*list.toTypedArray())
    }

}
