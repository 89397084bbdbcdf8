/*
 * Supplies the tools tab's fixed three-button list through LiveData.
 */
package editor.tabtools

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.ButtonItem
import com.dravevex.stickers.R

class ToolsViewModel : ViewModel() {

    private val _buttons = MutableLiveData<List<ButtonItem>>()

    /**
     * Each call sets a new list in the same LiveData, so active observers receive it again.
     */
    fun loadButtons(): LiveData<List<ButtonItem>> {
        _buttons.value = listOf(
            ButtonItem(R.string.ai_eraser, R.drawable.ic_ai_eraser), //AI Eraser
            ButtonItem(R.string.eraser, R.drawable.ic_erase), //Eraser
            ButtonItem(R.string.restore, R.drawable.ic_restore) //Restore
        )
        return _buttons
    }
}
