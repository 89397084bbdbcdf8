/*
 * Runs a TensorFlow semantic segmentation graph from the app assets on a bitmap and turns the
 * per-pixel classes into a mask bitmap. initialize must succeed before segment returns anything
 * but null. close releases the graph and puts the object back in the uninitialized state.
 */
package app.image.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import org.tensorflow.contrib.android.TensorFlowInferenceInterface

class ImageSegmenter {
    /**
     * Volatile so a close on one thread is seen by segment on another. Null means not initialized
     * or already closed.
     */
    @Volatile private var inferenceInterface: TensorFlowInferenceInterface? = null

    fun initialize(context: Context): Boolean {
        return try {
            inferenceInterface = TensorFlowInferenceInterface(context.assets.open(MODEL_FILE))
            inferenceInterface != null
        } catch (e: Exception) {
            false
        }
    }

    fun isInitialized(): Boolean = inferenceInterface !=null

    fun close(){
        try {
            inferenceInterface?.close()
        }catch (e: Exception){
            Log.d(ImageSegmenter::class.java.simpleName,e.toString())
        }
        // Cleared even when close throws, so isInitialized reports false afterwards.
        inferenceInterface = null
    }

    fun segment(bitmap: Bitmap): Bitmap? {
        if (inferenceInterface == null) {
            return null
        }

        try {
            val w: Int = bitmap.width
            val h: Int = bitmap.height
            // Images wider or taller than 513 pixels are rejected rather than scaled, so callers
            // must shrink them first.
            if (w > INPUT_SIZE || h > INPUT_SIZE) {
                return null
            }
            val intValues = IntArray(w * h)
            val byteValues = ByteArray(w * h * 3)
            val outputValues = IntArray(w * h)
            bitmap.getPixels(intValues, 0, w, 0, 0, w, h)

            for (i in intValues.indices) {
                // Alpha is dropped, and each pixel becomes three bytes in R, G, B order; for
                // example 0xFF336699 gives 0x33, 0x66, 0x99.
                byteValues[i * 3 + 0] = (intValues[i] shr 16 and 0xFF).toByte()
                byteValues[i * 3 + 1] = (intValues[i] shr 8 and 0xFF).toByte()
                byteValues[i * 3 + 2] = (intValues[i] and 0xFF).toByte()
            }

            // The shape is batch 1, height, width and 3 channels. The fetched output holds one
            // class per pixel in row-major order, read below as x + y * w.
            inferenceInterface?.feed(INPUT_NAME, byteValues, 1L, h.toLong(), w.toLong(), 3L)
            inferenceInterface?.run(arrayOf(OUTPUT_NAME),true)
            inferenceInterface?.fetch(OUTPUT_NAME, outputValues)
            val returnValue = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            // background class (0) becomes transparent, everything else black
            for (y in 0 until h) {
                for (x in 0 until w) {
                    returnValue.setPixel(x, y, if (outputValues[x + y * w] == 0) Color.TRANSPARENT else Color.BLACK)
                }
            }
            return returnValue
        } catch (e: Exception) {
            Log.e(ImageSegmenter::class.java.simpleName,e.toString())
        }
        return null
    }

    companion object {
        private const val INPUT_SIZE = 513
        private const val MODEL_FILE = "frozen_inference_graph.pb"
        private const val INPUT_NAME = "ImageTensor"
        private const val OUTPUT_NAME = "SemanticPredictions"
    }
}
