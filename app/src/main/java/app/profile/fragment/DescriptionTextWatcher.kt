/*
 * Copies the field's text into the fragment's user pack description after every edit and sets
 * hasDescriptionChange so the fragment can see that an edit happened.
 */
package app.profile.fragment

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText

class DescriptionTextWatcher(private val textInput: TextInputEditText,private val fragment: UserPackFragment): TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Reads from textInput rather than s, so this watcher should be attached to that same
        // field.
        fragment.userPack.pack.description = textInput.text.toString()
        fragment.hasDescriptionChange = true
    }
}
