/*
 * Base activity that gives subclasses a non-cancelable loading dialog built in onCreate.
 * showLoading and hideLoading work only after super.onCreate has run, since the lateinit dialog
 * does not exist before then.
 */
package app.colorpicker

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dravevex.stickers.R

abstract class LoadingActivity : AppCompatActivity() {

    lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressDialog = AlertDialog.Builder(this).apply {
            setView(R.layout.layout_loading)
            setCancelable(false)
        }.create()
    }

    open fun showLoading() {
        // The isShowing checks make repeated show or hide calls do nothing.
        if (!progressDialog.isShowing) {
            progressDialog.show()
            // A transparent window background leaves only the loading layout itself visible.
            progressDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)))
        }
    }

    open fun hideLoading() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
