package app.ads

import android.app.AlertDialog
import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tenjin.android.TenjinSDK
import editor.tabs.extra.EditorFont
import java.io.File

/*
 * The forms in which the rest of the app calls the helpers of this package: with the receiver as
 * first argument, as an extension, or as a property. Each one hands on to the helper.
 */

fun logEvent(context: Context, event: String, vararg params: LogParam) = context.logEvent(event, *params)

fun logNameEvent(context: Context, event: String, name: String) = context.logNameEvent(event, name)

fun logFromEvent(context: Context, event: String, from: String) = context.logFromEvent(event, from)

fun checkInternet(context: Context, onConnected: () -> Unit) = context.checkInternet(onConnected)

fun showRatingDialog(context: Context, from: String) = context.showRatingDialog(from)

fun colorFontPickerDialog(
    context: Context,
    textView: AppCompatTextView,
    fonts: List<EditorFont>,
    onApply: () -> Unit,
): AlertDialog = context.colorFontPickerDialog(textView, fonts, onApply)

suspend fun setGridSpan(recyclerView: RecyclerView, size: Int, margin: Int) =
    recyclerView.setGridSpan(size, margin)

suspend fun insertUserProfileImage(context: Context, file: File, currentPicture: String? = null) =
    context.insertUserProfileImage(file, currentPicture)

suspend fun Context.getAdvertisingId(from: String) = getAdvertisingId(this, from)

fun String.currencyToDouble(currencyCode: String?) = currencyToDouble(this, currencyCode)

fun Double.toCurrency(currencyCode: String?) = toCurrency(this, currencyCode)

val defaultCountry: String get() = getDefaultCountry()

val firstInstallTime: Long get() = getFirstInstallTime()

fun getTenjin(): TenjinSDK = tenjin
