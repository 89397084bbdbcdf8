/*
 * Labels a bitmap with an on-device AutoML model loaded from the NSFW.json asset and reports a
 * label and a percentage through a callback. The model, its options and the labeler are built
 * once, when the object is first used, and every call shares them.
 */
package app.image.filter

import android.graphics.Bitmap
import android.util.Log
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.automl.FirebaseAutoMLLocalModel
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NsfwDetector {
    private const val LABEL_SFW = "nonnude"
    private const val LABEL_NSFW = "nude"

    private val localModel = FirebaseAutoMLLocalModel.Builder()
            .setAssetFilePath("NSFW.json")
            .build()

    private val options = FirebaseVisionOnDeviceAutoMLImageLabelerOptions.Builder(localModel)
            .build()

    private val labeler = FirebaseVision.getInstance().getOnDeviceAutoMLImageLabeler(options)

    /**
     * The callback comes from the task listeners, which run on the main thread, so it can fire
     * after this function has returned. withContext only covers starting the labeling. A failed
     * task or a thrown exception falls back to "none" with 0.
     */
    suspend fun isNSFW(bitmap: Bitmap,callback: (String,Float) -> Unit){
        try {
            withContext(Dispatchers.Default){
                labeler.processImage(FirebaseVisionImage.fromBitmap(bitmap))
                        .addOnSuccessListener {
                            // Only the top label is read, and an empty result gives "none".
                            val label = it.firstOrNull()
                            // the score is always reported as the likelihood of NSFW content
                            if(label != null && label.text == LABEL_SFW){
                                // A nonnude confidence of 0.8 becomes 20, while a nude confidence
                                // of 0.9 becomes 90.
                                val accuracy = ((1.0f - label.confidence) * 100.0f)
                                callback.invoke(LABEL_SFW, accuracy)
                            }else if (label != null && label.text == LABEL_NSFW){
                                val accuracy = (label.confidence * 100.0f)
                                callback.invoke(LABEL_NSFW, accuracy)
                            }else{
                                callback.invoke("none", 0f)
                            }
                        }.addOnFailureListener {
                            Log.d(this::class.java.simpleName,it.toString())
                            callback.invoke("none", 0f)
                        }
            }
        }catch (e: Exception){
            Log.d(this::class.java.simpleName,e.toString())
            callback.invoke("none", 0f)
        }
    }
}
