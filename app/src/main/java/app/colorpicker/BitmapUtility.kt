/*
 * Downloads sticker and pack cover images by URL and stores them as local files, and loads local
 * photos at a target size with their Exif rotation applied. Downloaded bitmaps are re-encoded by
 * getStickerByteArray (512x512 WebP) or getPackByteArray (96x96 PNG) before being written to paths
 * supplied by StickerFiles. Pack covers take two steps in a fixed order: recoverPackImage first
 * writes the cover file, then generateUserPackImageFile reads that cover back to build the small
 * PNG. Failures are logged and end as null, an empty string, an empty array or a silent return, so
 * callers must check results rather than catch exceptions.
 */
package app.colorpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.ads.StickerFiles
import app.ads.getTimeString
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A stateless singleton: calls share nothing but the files they write, and each method catches its
 * own exceptions.
 */
object BitmapUtility {

    /**
     * Returns the clockwise angle the image must turn to display upright. A missing file or
     * unreadable Exif data gives 0.
     */
    private fun getRotation(
        fileName: String
    ): Float {
        return try {
            // Read Exif data from the path
            val exif = ExifInterface(fileName)
            // A missing orientation tag reads as normal, which maps to no rotation.
            val rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            // Only the three plain rotations turn the image. Mirrored orientations and unknown
            // values fall through to 0.
            when (rotation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: Exception) {
            Log.d(this@BitmapUtility::class.java.simpleName,e.toString())
            0f
        }
    }

    /**
     * Stretches src to exactly width x height, then applies the Exif rotation to a copy. For 90 or
     * 270 degrees the output sides swap, so a 300x200 request gives a 200x300 bitmap. A null src
     * from a failed decode ends in the catch and returns null.
     */
    private fun rotate(
        src: Bitmap, fileName: String, width: Int, height: Int
    ): Bitmap? {
        return try {
            val matrix = Matrix()
            matrix.postRotate(getRotation(fileName))
            val bitmap = Bitmap.createScaledBitmap(src, width, height, true)
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            Log.d(this@BitmapUtility::class.java.simpleName,e.toString())
            null
        }
    }

    /**
     * Fire-and-forget: the call returns at once, so the caller cannot tell when the file is ready
     * or whether it failed. Unlike generateStickersImageFile, an existing file is downloaded and
     * overwritten again.
     */
    fun generateStickerImageFile(sticker: StickerApi) {
        GlobalScope.launch(Dispatchers.IO) {
            val file = File(StickerFiles.getRootPath(sticker.packUid), sticker.uid + ".webp")
            try {
                if (!file.exists()) {
                    // The file exists before the download starts, so a failure leaves an empty
                    // file that the catch can detect by its length.
                    file.createNewFile()
                }
                FirebasePerfUrlConnection.openStream(URL(sticker.fileURL)).use { fileInputStream ->
                    val bitmap = BitmapFactory.decodeStream(fileInputStream)
                    FileOutputStream(file).use { it.write(getStickerByteArray(bitmap)) }
                }
            } catch (e: Exception) {
                // An empty file goes (a good one from before stays), so that a later download
                // fetches the sticker again.
                if (file.length() == 0L) file.delete()
                Log.d(this.javaClass.simpleName,e.toString())
            }

        }
    }

    /**
     * Suspends until every sticker has been handled, one after another. The list built by map is
     * discarded; only the files matter.
     */
    suspend fun generateStickersImageFile(rootPath: File,stickers: List<StickerApi>) {
        withContext(
            Dispatchers.IO) {
            stickers.map {
                val stickerFile = File(rootPath, it.uid + ".webp")
                // Files that already exist are skipped. A failed sticker is logged and its empty
                // file removed, so a later call fetches it again, and the loop goes on.
                if (!stickerFile.exists()) {
                    try {
                        stickerFile.createNewFile()
                        FirebasePerfUrlConnection.openStream(URL(it.fileURL)).use { fileInputStream ->
                            val bitmap = BitmapFactory.decodeStream(fileInputStream)
                            FileOutputStream(stickerFile).use { out -> out.write(getStickerByteArray(bitmap)) }
                            // The decoded bitmap is not needed after encoding, so its pixel memory
                            // is released straight away.
                            bitmap.recycle()
                        }
                    } catch (e: Exception) {
                        stickerFile.delete()
                        Log.d(this.javaClass.simpleName,e.toString())
                    }
                }
            }
        }
    }

    /**
     * Returns the path of the 96x96 PNG cover, or "" on any failure. It reads from the pack cover
     * file, so that file must already exist, as recoverPackImage guarantees.
     */
    suspend fun generateUserPackImageFile(rootPath: File, pack: PackApi):String =
        withContext(
        Dispatchers.IO) {
        return@withContext try {
            val file = File(rootPath, pack.packId + ".png")
            if (file.exists()) {
                file.createNewFile()
            }
            FileInputStream(StickerFiles.getPackCoverFile(pack)).use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                FileOutputStream(file).use { it.write(getPackByteArray(bitmap)) }
                bitmap.recycle()
            }
            file.path
        } catch (e: Exception) {
            Log.d(this.javaClass.simpleName,e.toString())
            ""
        }
    }

    /**
     * Decodes only the bounds first, so no pixel memory is allocated while the sizes are measured.
     */
    fun getBitmapScaledRotated(
        targetWidth: Int, targetHeight: Int, path: String
    ): Bitmap? {
        return try {
            var height = targetHeight
            var width = targetWidth
            // Get the dimensions of the bitmap
            val bmOptions = BitmapFactory.Options()
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, bmOptions)
            val photoWidth = bmOptions.outWidth
            val photoHeight = bmOptions.outHeight

            // Determine how much to scale down the image
            var scale = 1
            // A failed bounds decode reports 0 or -1 sizes; then scale stays 1 and the target
            // sizes are used unchanged.
            if (photoHeight > 0 && photoWidth > 0) {
                // Example: a 4000x3000 photo with a 512x512 target keeps width 512, gets height
                // 3000*512/4000 = 384 and scale 1. A 1000x3000 photo with a 600x600 target gets
                // width 200 and scale 3.
                scale = if (photoWidth >= photoHeight) {
                    height = (photoHeight * (targetWidth.toFloat() / photoWidth)).toInt()
                    (photoWidth.toFloat() / photoHeight.toFloat()).toInt()
                } else {
                    width = (photoWidth * (targetHeight.toFloat() / photoHeight)).toInt()
                    (photoHeight.toFloat() / photoWidth.toFloat()).toInt()
                }
            }

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false
            // BitmapFactory rounds inSampleSize down to a power of two, so a scale of 3 decodes at
            // half size.
            bmOptions.inSampleSize = scale
            bmOptions.inPurgeable = true
            val src = BitmapFactory.decodeFile(
                path, bmOptions
            )
            // The exact final size comes from the stretch inside rotate, not from the sampled
            // decode.
            rotate(src, path, width, height)
        } catch (e: Exception) {
            Log.d(this@BitmapUtility::class.java.simpleName,e.toString())
            null
        }
    }

    /**
     * Copies the Uri's content into a new temp file in the app's external Pictures folder and
     * returns its path. The whole content is read into memory first. A null stream from the
     * resolver gives null.
     */
    suspend fun getFilePathFromContentUri(
        uri: Uri, context: Context
    ):String? = withContext(Dispatchers.IO) {
        return@withContext try {
            val file = File.createTempFile(
                getTimeString(), ".png", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            )
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
            inputStream?.use {
                FileOutputStream(file).use { out -> out.write(it.readBytes()) }
                file.path
            }
        } catch (e: Exception) {
            Log.d(this.javaClass.simpleName,e.toString())
            null
        }
    }

    /**
     * Stretches to 96x96 without filtering and re-encodes until the output is under 50 000 bytes.
     * The input bitmap is not recycled here; callers do that. Returns an empty array on failure.
     */
    fun getPackByteArray(bitmap: Bitmap): ByteArray {
        return try {
            var quality = 100
            val stream = ByteArrayOutputStream()
            var scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false)
            do {
                stream.reset()
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, quality, stream)
                quality -= 5
            } while (stream.toByteArray().size / 1000 >= 50 && quality > 10)
            val byteArray = stream.toByteArray()
            stream.close()
            scaledBitmap.recycle()
            byteArray
        } catch (e: Exception) {
            Log.d(BitmapUtility::class.java.simpleName,e.toString())
            ByteArray(0)
        }
    }

    /**
     * Returns the decoded bitmap, which the caller then owns. decodeStream yields null for data it
     * cannot decode, so null can also arrive without an exception.
     */
    suspend fun getStickerBitmap(
        sticker: StickerApi
    ): Bitmap? = withContext(Dispatchers.IO) {
        return@withContext try {
            val fileInputStream: InputStream = FirebasePerfUrlConnection.openStream(URL(sticker.fileURL))
            val bitmap = BitmapFactory.decodeStream(fileInputStream)
            fileInputStream.close()
            bitmap
        } catch (e: Exception) {
            Log.d(this.javaClass.simpleName,e.toString())
            null
        }
    }

    /**
     * Same loop as getPackByteArray, but at 512x512 with WebP and a 100 000-byte limit. The lowest
     * quality tried is again 15.
     */
    fun getStickerByteArray(bitmap: Bitmap): ByteArray {
        return try {
            val stream = ByteArrayOutputStream()
            var quality = 100
            // The aspect ratio is not kept; a 1024x512 source is squashed to a square.
            var scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, false)
            do {
                stream.reset()
                scaledBitmap.compress(Bitmap.CompressFormat.WEBP, quality, stream)
                quality -= 5
            } while (stream.toByteArray().size / 1000 >= 100 && quality > 10)
            val byteArray = stream.toByteArray()
            stream.close()
            scaledBitmap.recycle()
            byteArray
        } catch (e: Exception) {
            Log.d(BitmapUtility::class.java.simpleName,e.toString())
            ByteArray(0)
        }
    }

    /**
     * Writes the cover as 512x512 WebP bytes, then derives the PNG from that file. The order
     * matters, because generateUserPackImageFile reads the cover just written.
     */
    suspend fun recoverPackImage(pack: PackApi) {
        withContext(Dispatchers.IO) {
            try {
                FileOutputStream(
                    StickerFiles.createPackCoverFile(pack)
                ).use { fileOutputStream ->
                    val url = URL(pack.coverFileURL)
                    FirebasePerfUrlConnection.openStream(url).use { inputStream ->
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        fileOutputStream.write(getStickerByteArray(bitmap))
                        bitmap.recycle()
                    }
                }
                // The returned path is ignored here. A failure in this step shows only as a log
                // line.
                generateUserPackImageFile(
                    StickerFiles.getRootPath(pack.packId), pack
                )
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName,e.toString())
            }
        }
    }

    /**
     * Same download-and-encode path as the first step of recoverPackImage, writing to the file
     * from createStickerFile. Errors are logged and not passed on.
     */
    suspend fun recoverStickerImage(sticker: StickerApi) {
        withContext(Dispatchers.IO) {
            try {
                FileOutputStream(
                    StickerFiles.createStickerFile(sticker)
                ).use { fileOutputStream ->
                    val url = URL(sticker.fileURL)
                    FirebasePerfUrlConnection.openStream(url).use { inputStream ->
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        fileOutputStream.write(getStickerByteArray(bitmap))
                        bitmap.recycle()
                    }
                }
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName,e.toString())
            }
        }
    }
}
