/*
 * Creates one shared Tenjin SDK instance from the application context and an API key string
 * resource, and defines event name constants.
 */
package app.ads

import android.content.Context
import com.dravevex.stickers.R
import com.dravevex.stickers.utils.StickerApplication
import com.tenjin.android.TenjinSDK

const val FIRST_OPEN = "first_open"
const val FT_CONV = "ft_conv"
const val FREE_TRIAL = "free_trial"
private val context: Context = StickerApplication.instance.applicationContext
val tenjin: TenjinSDK = TenjinSDK.getInstance(context, context.getString(R.string.tenjin_api_key))
