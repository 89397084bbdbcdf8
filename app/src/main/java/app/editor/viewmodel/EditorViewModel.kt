package app.editor.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.image.filter.ImageSegmenter
import com.dravevex.stickers.R
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class EditorViewModel : ViewModel() {

    private val _resultingBitmap = MutableLiveData<Bitmap?>()
    val resultingBitmap: LiveData<Bitmap?>
        get() = _resultingBitmap

    private val viewModelJob = Job()
    private val segmentationScope = CoroutineScope(viewModelJob)

    /**
     * Each call builds a new single-thread dispatcher, closed when its run ends; the job is the
     * parent, so cancelling viewModelJob cancels any segmentation still running.
     */
    fun onApplyModel(bitmap: Bitmap, deeplabMobile: ImageSegmenter) {
        // Segmentation runs on its own background thread; the result is posted to the LiveData
        val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        segmentationScope.launch(dispatcher) {
            val segmentedBitmap = deeplabMobile.segment(bitmap)
            _resultingBitmap.postValue(segmentedBitmap)
        }.invokeOnCompletion { dispatcher.close() }
    }

    fun resetResult() {
        // postValue lets this be called from any thread; observers then receive null, meaning no
        // result.
        _resultingBitmap.postValue(null)
    }

    /**
     * Icons follow tab position: 0 library, 1 erase, 2 text, 3 border. Tabs past index 3 keep no
     * icon.
     */
    fun setupTabIcons(tabs: TabLayout) {
        for (i in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(i)
            when (i) {
                0 -> tab?.setIcon(R.drawable.ic_library)
                1 -> tab?.setIcon(R.drawable.ic_erase)
                2 -> tab?.setIcon(R.drawable.ic_text)
                3 -> tab?.setIcon(R.drawable.ic_border)
            }
        }
    }
}
