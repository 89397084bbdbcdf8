package app.editor.imagetab

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.model.ButtonItem
import com.dravevex.stickers.R
import i.r.d0

class ImageTabViewModel : ViewModel() {
    private val _buttons = d0<List<ButtonItem>>()
    /**
     * Every call builds new ButtonItem objects, so selection flags set on earlier items are not
     * carried over.
     */
    fun loadButtons() : LiveData<List<ButtonItem>>?{
        _buttons.l(
            listOf(
                ButtonItem(R.string.library, R.drawable.ic_library),
                ButtonItem(R.string.take_a_picture, R.drawable.ic_camera),
            )
        )
        return _buttons
    }

    companion object {
        const val RESULT_LOAD_IMAGE = 1
    }
}
