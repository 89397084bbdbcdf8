/*
 * Uploads sticker, pack-cover and profile images to Firebase Storage on the IO dispatcher and
 * hands back their download URLs. Each upload first picks a reference. When an earlier URL exists,
 * its last path segment is resolved from the bucket root so the same object is overwritten.
 * Otherwise a random UUID .webp name under userStickers or users is used. The file is then
 * uploaded and its download URL fetched, and the result is either written into the passed object
 * or returned.
 */
package app.ads

import android.content.Context
import android.util.Log
import androidx.core.content.FileProvider
import app.ads.StickerFiles.getPackCoverFileUri
import app.ads.StickerFiles.getStickerFileUri
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

private val storage: FirebaseStorage = FirebaseStorage.getInstance()

private val usersStorageRef: StorageReference = storage.getReference("users")

val usersStickersStorageRef: StorageReference = storage.getReference("userStickers")

/**
 * Returns true and replaces pack.coverFileURL on success; on any exception it returns false and
 * the pack keeps its old URL, because the assignment comes after both awaits.
 */
suspend fun insertPackCoverFileOnStorage(pack: PackApi): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            // Reuse the existing storage object when the pack already has a cover URL
            val storageRef = if (pack.coverFileURL.isNotBlank()) {
                val imageName = android.net.Uri.parse(pack.coverFileURL).lastPathSegment

                if (imageName != null) {
                    storage.reference.child(imageName)
                } else {
                    usersStickersStorageRef.child("${UUID.randomUUID()}.webp")
                }
            } else {
                usersStickersStorageRef.child("${UUID.randomUUID()}.webp")
            }

            val fileUri = getPackCoverFileUri(pack)
            storageRef.putFile(fileUri).await()
            // Requested only after putFile has completed, so the URL refers to the object just
            // uploaded.
            val downloadUri = storageRef.downloadUrl.await()

            pack.coverFileURL = downloadUri.toString()

            true
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }
}

/**
 * Same flow as the pack cover upload, for one sticker: success rewrites sticker.fileURL, and
 * failure returns false and leaves it unchanged.
 */
suspend fun insertStickerFileOnStorage(sticker: StickerApi): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            // Reuse the existing storage object when the sticker already has a file URL
            val storageRef = if (sticker.fileURL.isNotBlank()) {
                val imageName = android.net.Uri.parse(sticker.fileURL).lastPathSegment

                if (imageName != null) {
                    storage.reference.child(imageName)
                } else {
                    usersStickersStorageRef.child("${UUID.randomUUID()}.webp")
                }
            } else {
                usersStickersStorageRef.child("${UUID.randomUUID()}.webp")
            }

            val fileUri = getStickerFileUri(sticker)
            storageRef.putFile(fileUri).await()
            val downloadUri = storageRef.downloadUrl.await()

            sticker.fileURL = downloadUri.toString()

            true
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }
}

/**
 * Returns the new download URL, or null when the file doesn't exist or any step throws, including
 * getUriForFile when the file lies outside the paths that provider exposes.
 */
suspend fun Context.insertUserProfileImage(
    file: File,
    currentPicture: String? = null
): String? {
    return withContext(Dispatchers.IO) {
        try {
            if (file.exists()) {
                // Overwrite the current picture when there is one, else upload under a new name
                val storageRef = if (!currentPicture.isNullOrBlank()) {
                    val imageName = android.net.Uri.parse(currentPicture).lastPathSegment

                    if (imageName != null) {
                        storage.reference.child(imageName)
                    } else {
                        usersStorageRef.child("${UUID.randomUUID()}.webp")
                    }
                } else {
                    usersStorageRef.child("${UUID.randomUUID()}.webp")
                }

                storageRef.putFile(
                    FileProvider.getUriForFile(
                        this@insertUserProfileImage,
                        "com.dravevex.stickers.stickerfileprovider",
                        file
                    )
                ).await()

                storageRef.downloadUrl.await().toString()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            null
        }
    }
}
