/*
 * Room access to the categories table: replacing inserts, deletes, the newest update timestamp and
 * a paged source of categories joined with their packs.
 */
package app.database.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi

@Dao
interface CategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg categories: CategoryApi)

    /**
     * MAX over an empty table yields NULL, which is why the result is a nullable Long.
     */
    @Transaction
    @Query("SELECT MAX(updatedAt) FROM categories")
    suspend fun getLastUpdateAt(): Long?

    @Delete
    suspend fun delete(category: CategoryApi)

    @Transaction
    @Query("SELECT * FROM categories")
    fun getCategoryPacks(): DataSource.Factory<Int, CategoryPacksApi>
}
