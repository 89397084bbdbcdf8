/*
 * Room access to packs and to the categories_packs link table: replacing inserts for both, the
 * newest update timestamp, lookup by id, and deletes of packs or their links.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.stickers.data.crossref.CategoryPacksApiCrossRef
import com.dravevex.stickers.api.database.entity.PackApi

@Dao
interface PackDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg pack: PackApi)

    @Transaction
    @Query("SELECT * FROM packs WHERE id=:id")
    suspend fun getPack(id: String): PackApi?


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg crossRef: CategoryPacksApiCrossRef)

    /**
     * Returns null while the packs table is empty, since MAX of no rows is NULL.
     */
    @Transaction
    @Query("SELECT MAX(updatedAt) FROM packs")
    suspend fun getLastUpdateAt(): Long?

    @Delete
    suspend fun delete(pack: PackApi)

    @Query("DELETE FROM categories_packs WHERE pack_id = :packId")
    suspend fun deletePackRef(packId: String)

    /**
     * Matches its argument against category_id, so it removes every link of one category.
     */
    @Query("DELETE FROM categories_packs WHERE category_id = :packId")
    suspend fun deleteCategoryRef(packId: String)

    @Query("DELETE FROM packs WHERE id =:id")
    suspend fun deletePackById(id: String)
}
