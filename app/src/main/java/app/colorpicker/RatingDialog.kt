package app.colorpicker

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.LayoutInflater
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import app.ads.RW_CL_NO
import app.ads.RW_CL_YES
import app.ads.RW_PR
import app.ads.logEvent
import app.ads.logFromEvent
import app.resource.ViewIds
import com.dravevex.stickers.R

/**
 * RatingDialog is helper class designed to hide complexity of creating
 * rating dialog process. Just call showAfter(accessNumber) to show rating
 * dialog which will be appeared after given access to the function.
 */

class RatingDialog(private val context: Context, private val from : String) {

    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(
        "Rating",
        Context.MODE_PRIVATE
    )

    private var alertDialog: AlertDialog? = null
    private var isForceMode = false
    private var upperBound: Int = 4

    /**
     * Called before display rating dialog
     * It mainly makes definition of GUI elements of rating dialog
     */
    private fun build() {

        //get view of custom rating dialog
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_rating, null)

        val builder = AlertDialog.Builder(context, R.style.CustomDialog)

        //UI elements of rating dialog are initialized now
        builder.setView(view)
        // Not cancelable, so the dialog closes only through its buttons or a force-mode rating.
        builder.setCancelable(false)
        alertDialog = builder.create()

        //we will fetch rating bar to get rates user done
        val stars = view.findViewById<RatingBar>(ViewIds.ratingBar)

        //listen
        stars.setOnRatingBarChangeListener { _, rating, _ ->
            if (isForceMode && rating >= upperBound) {
                // In force mode the store opens as soon as the rating reaches upperBound, with no
                // OK press, and the dialog is not shown again.
                openMarket()
                disable()
                alertDialog?.dismiss()
            }
        }

        //cancel for rating, resets the access count and sets a wait time before the next appearance
        val cancelBtn = view.findViewById<AppCompatButton>(ViewIds.dialog_cancel_btn)
        cancelBtn.setOnClickListener{
            // Resetting to 0 restarts both thresholds from this cancel.
            sharedPrefs.edit().putInt(SP_NUM_OF_ACCESS, 0).apply()
            setWaitTime()

            alertDialog?.dismiss()

            context.logEvent(RW_CL_NO)
        }

        //user rated as expected, returning to store and feel free mark never show it again
        val okBtn = view.findViewById<AppCompatButton>(ViewIds.dialog_ok_btn)
        okBtn.setOnClickListener {
            val ratingBar = view.findViewById<AppCompatRatingBar>(ViewIds.ratingBar)

            // OK disables the dialog whatever the rating. Only ratings at or above upperBound open
            // the store.
            if (ratingBar.rating >= upperBound) openMarket()

            disable()
            alertDialog?.dismiss()

            context.logEvent(RW_CL_YES)
        }
    }

    /**
     * mark as user done rating, will never show dialog again
     */
    private fun disable(){
        sharedPrefs.edit().putBoolean(SP_DISABLED, true).apply()
    }

    /**
     * Starts activity to google play page of application
     */
    private fun openMarket() {
        val appPackageName = context.packageName
        try {
            // The market: scheme needs a store app. When starting it throws, the web page is
            // opened instead, and that second start is not guarded.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: Exception) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Sets the access count needed before the dialog appears again
     */
    private fun setWaitTime() {
        sharedPrefs.edit().putInt(SP_WAIT_TIME, 3).apply()
    }

    /**
     * show dialog if wasn't disabled
     */
    private fun show() {
        // Once set, the disabled flag blocks showing for good; nothing in this class clears it.
        if (!sharedPrefs.getBoolean(SP_DISABLED, false)) {
            build()
            alertDialog?.show()

            context.logFromEvent(RW_PR, from)
        }
    }

    /**
     * Optional method to define forced mode. If force mode enabled, choosing a rating at or above
     * the upper bound opens the store right away.
     */
    fun setForceMode(isForceMode: Boolean): RatingDialog {
        this.isForceMode = isForceMode
        return this
    }

    /**
     * Method to define the rating from which the store is opened.
     */
    fun setUpperBound(upperBound: Int): RatingDialog {
        this.upperBound = upperBound
        return this
    }

    /**
     * Shows rating dialog after given count of access.
     */
    fun showAfter(minRequiredNumberOfAccess: Int) {

        build()
        val editor = sharedPrefs.edit()

        val numOfAccess: Int = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0)
        val waitTime: Int = sharedPrefs.getInt(SP_WAIT_TIME, 0)

        // This call is counted every time, even once the dialog is disabled.
        editor.putInt(SP_NUM_OF_ACCESS, numOfAccess + 1).apply()

        // Both thresholds use the count including this call. waitTime stays 0 until a cancel sets
        // it to 3, so after a cancel the dialog waits at least three more calls.
        if (numOfAccess + 1 >= minRequiredNumberOfAccess && numOfAccess + 1 >= waitTime) {
            show()
        }

    }

    companion object {
        const val SP_NUM_OF_ACCESS = "numOfAccess"
        const val SP_WAIT_TIME = "waitTime"
        const val SP_NOT_NOW_COUNT = "nowNowCount"
        const val SP_DISABLED = "disabled"

    }
}
