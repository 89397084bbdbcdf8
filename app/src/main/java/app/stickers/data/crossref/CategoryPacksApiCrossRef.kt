/*
 * Room entity for the categories_packs link table, pairing a category id with a pack id so
 * categories and packs relate many-to-many.
 */
package app.stickers.data.crossref

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi

/**
 * The composite key forbids duplicate pairs and already indexes category_id first, so pack_id gets
 * its own index; cascades delete or re-key links when a parent row changes.
 */
@Entity(tableName = "categories_packs", primaryKeys = ["category_id", "pack_id"],
        indices = [Index("pack_id")],
        foreignKeys = [
            ForeignKey(entity = CategoryApi::class, parentColumns = ["id"], childColumns = ["category_id"],
                       onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE),
            ForeignKey(entity = PackApi::class, parentColumns = ["id"], childColumns = ["pack_id"],
                       onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE)
        ])
data class CategoryPacksApiCrossRef(
        @ColumnInfo(name = "category_id")
        var categoryId: String,
        @ColumnInfo(name = "pack_id")
        var packId: String
)
