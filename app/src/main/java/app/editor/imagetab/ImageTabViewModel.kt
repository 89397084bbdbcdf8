/*
 * Holds the image tab's button list as LiveData; every loadButtons call sets the same two items,
 * library and take a picture, and returns the same LiveData object.
 */
package app.editor.imagetab

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.model.ButtonItem
import com.dravevex.stickers.R
import androidx.lifecycle.MutableLiveData

class ImageTabViewModel : ViewModel() {
    private val _buttons = MutableLiveData<List<ButtonItem>>()
    fun loadButtons() : LiveData<List<ButtonItem>>{
        _buttons.value = (
            listOf(
                ButtonItem(R.string.library, R.drawable.ic_library),
                ButtonItem(R.string.take_a_picture, R.drawable.ic_camera),
            )
        )
        return _buttons
    }

    companion object {
        /**
         * Request code the fragment uses for library picks.
         */
        const val RESULT_LOAD_IMAGE = 1
    }
}
