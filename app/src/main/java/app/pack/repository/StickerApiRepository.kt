package app.pack.repository

import app.pack.dao.StickerApiDao
import com.dravevex.stickers.api.database.entity.StickerApi

class StickerApiRepository(private val stickerDAO: StickerApiDao) {

    suspend fun delete(api: StickerApi) {
        stickerDAO.delete(api)
    }

    /**
     * Deletes the sticker row whose id equals the given string.
     */
    suspend fun delete(id: String) {
        stickerDAO.delete(id)
    }

    suspend fun update(api: StickerApi) {
        stickerDAO.update(api)
    }

    suspend fun insert(api: StickerApi) {
        stickerDAO.insert(api)
    }

    /**
     * The whole list goes to one insert call; existing keys are replaced.
     */
    suspend fun insert(list: MutableList<StickerApi>) {
        stickerDAO.insert(*list.toTypedArray())
    }

}
