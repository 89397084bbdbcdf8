/*
 * Builds the app's dialogs as Context extension functions. Each one creates a non-cancelable
 * AlertDialog, inflates a layout and sets it as the dialog's view. Each button click runs the
 * caller's listener and then dismisses the dialog. colorFontPickerDialog returns its dialog
 * unshown and edits a copy of a text view's text, typeface and color, writing them back only on
 * apply. The other functions show their dialog straight away, and hideKeyboard is used by the
 * picker's apply path.
 */
package app.ads

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.ColorPickerAdapter
import app.colorpicker.RatingDialog
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.utils.view.StrokeEditText
import editor.tabs.extra.EditorFont
import editor.tabs.extra.adapter.ExtrasContentAdapter

/**
 * Returns the dialog without showing it, so the caller must call show(). The edit field starts as
 * a copy of textView's typeface, text and color. Taps in the color and font lists change only that
 * copy. textView is overwritten only when apply is pressed, so cancel leaves it as it was.
 */
fun Context.colorFontPickerDialog(
    textView: AppCompatTextView,
    fonts: List<EditorFont>,
    onApply: () -> Unit,
) : AlertDialog {
    val dialog = AlertDialog.Builder(this, R.style.FullScreenDialog)
        .setCancelable(false)
        .create()

    val dialogView =
        LayoutInflater.from(this).inflate(R.layout.layout_dialog_color_picker, null)
    val editText = dialogView.findViewById<StrokeEditText>(ViewIds.picker_edit_text).apply {

        typeface = textView.typeface
        setText(textView.text)
        setTextColor(textView.currentTextColor)
    }

    // Three watchers each call clearComposingText: this one before a text change, the next during
    // it and the last after it. Together they drop the input method's composing text at every
    // stage of an edit.
    editText.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            editText.clearComposingText()
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    editText.addTextChangedListener(object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editText.clearComposingText()
        }

    })
    editText.addTextChangedListener(object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            editText.clearComposingText()
        }

    })

    dialogView.findViewById<AppCompatButton>(ViewIds.picker_cancel_btn)
        .setOnClickListener { dialog.dismiss() }

    // Writes the text, typeface and color back to textView. It then hides the keyboard using the
    // focused window token, read from the dialog's window while the dialog is still open. After
    // that it runs onApply, and it dismisses the dialog last.
    dialogView.findViewById<AppCompatButton>(ViewIds.picker_apply_btn).setOnClickListener {
        textView.text = editText.text.toString()
        textView.typeface = editText.typeface
        textView.setTextColor(editText.currentTextColor)
        hideKeyboard(this, dialog.window?.currentFocus?.windowToken)
        onApply()
        dialog.dismiss()
    }

    // The color list is filled from a string array resource. The listener gets the picked color as
    // an int and applies it only to the edit field, not to textView.
    val colors = resources.getStringArray(R.array.picker_colors)
    dialogView.findViewById<RecyclerView>(ViewIds.color_picker_list).adapter =
        ColorPickerAdapter(colors, object : ColorPickerAdapter.OnColorPickedListener {
            override fun onColorPicked(color: Int, view: View) {
                editText.setTextColor(color)
            }
        })

    // Picked items arrive untyped. Only EditorFont items change the edit field's typeface, and any
    // other item is ignored.
    dialogView.findViewById<RecyclerView>(ViewIds.font_picker_list).adapter =
        ExtrasContentAdapter(fonts, null, 0) {
            if (it is EditorFont)
                editText.typeface = it.typeface
        }

    val tools = dialogView.findViewById<LinearLayoutCompat>(ViewIds.picker_tools)
    // An alpha of 230 out of 255 gives a white background about 90% opaque behind the tools row.
    tools.background = ColorDrawable(ColorUtils.setAlphaComponent(Color.WHITE, 230))
    dialog.setView(dialogView)
    // Focus is requested before returning, so the edit field already has focus when the caller
    // shows the dialog.
    editText.requestFocus()
    return dialog
}

/**
 * Hides the soft keyboard of the window identified by binder. The flags value of 0 asks for no
 * special hide mode.
 */
fun hideKeyboard(context: Context, binder: IBinder?) {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(binder, 0)
}

/**
 * Shows the dialog at once. Both buttons run the caller's listener first and dismiss afterwards,
 * so the listener runs while the dialog is still on screen. The button labels default to the
 * cancel and OK string resources.
 */
fun Context.showCustomDialog(
    titleRes: Int,
    messageRes: Int,
    cancelBtn: OnClickListener,
    okBtn: OnClickListener,
    cancelText: Int = R.string.cancel,
    okText: Int = R.string.dialog_ok,
) {
    val dialog = AlertDialog.Builder(this, R.style.CustomDialog)
        .setCancelable(false)
        .create()

    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_custom, null)

    dialogView.findViewById<AppCompatTextView>(ViewIds.dialog_title).text =
        getString(titleRes)
    dialogView.findViewById<AppCompatTextView>(ViewIds.dialog_message).text =
        getString(messageRes)

    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_cancel_btn).run {
        setText(cancelText)
        setOnClickListener {
            cancelBtn.onClick(it)
            dialog.dismiss()
        }
    }
    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_ok_btn).run {
        setText(okText)
        setOnClickListener {
            okBtn.onClick(it)
            dialog.dismiss()
        }
    }

    dialog.setView(dialogView)
    dialog.show()
}

/**
 * Uses the same layout as showCustomDialog but sets the cancel button to GONE. Since the dialog is
 * also not cancelable, OK is the only way to close it, and it runs okBtn before dismissing.
 */
fun Context.showNetworkDialog(
    okBtn: OnClickListener,
) {
    val dialog = AlertDialog.Builder(this, R.style.CustomDialog)
        .setCancelable(false)
        .create()

    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_custom, null)

    dialogView.findViewById<AppCompatTextView>(ViewIds.dialog_title).text =
        getString(R.string.dialog_warning_title)
    dialogView.findViewById<AppCompatTextView>(ViewIds.dialog_message).text =
        getString(R.string.dialog_network_message)

    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_cancel_btn).run {
        visibility = View.GONE
    }
    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_ok_btn).setOnClickListener {
        okBtn.onClick(it)
        dialog.dismiss()
    }

    dialog.setView(dialogView)
    dialog.show()
}

fun Context.showRatingDialog(from: String) {
    RatingDialog(this, from)
        .setForceMode(false)
        .setUpperBound(4)
        .showAfter(0)
}

/**
 * Shows a transparent dialog anchored to the bottom of the window. Gravity is set after create and
 * before show. It offers four actions, and each one runs its listener and then dismisses. The
 * dialog can't be cancelled, so the user must tap one of the buttons to leave it.
 */
fun Context.userStickerOptionDialog(
    editBtn: OnClickListener,
    deleteBtn: OnClickListener,
    setCoverBtn: OnClickListener,
    cancelBtn: OnClickListener,
) {
    val dialog: AlertDialog =
        AlertDialog.Builder(this, R.style.TransparentDialog)
            .setCancelable(false)
            .create()

    val dialogView =
        LayoutInflater.from(this).inflate(R.layout.layout_dialog_sticker_options, null)
    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_cancel_btn)
        .setOnClickListener {
            cancelBtn.onClick(it)
            dialog.dismiss()
        }
    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_edit_btn)
        .setOnClickListener {
            editBtn.onClick(it)
            dialog.dismiss()
        }
    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_delete_btn)
        .setOnClickListener {
            deleteBtn.onClick(it)
            dialog.dismiss()
        }
    dialogView.findViewById<AppCompatButton>(ViewIds.dialog_set_cover_btn)
        .setOnClickListener {
            setCoverBtn.onClick(it)
            dialog.dismiss()
        }

    dialog.setView(dialogView)
    dialog.window?.setGravity(Gravity.BOTTOM)
    dialog.show()
}
