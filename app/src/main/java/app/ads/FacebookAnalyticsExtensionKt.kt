/*
 * Sends app analytics events through the Facebook AppEventsLogger, using Context extension
 * functions that share one lazily created file-level logger and a private SharedPreferences file.
 * Each log function first calls initFacebookLogger. It then packs its arguments into a Bundle
 * under the PARAM_* keys and logs them under one of the event-name constants or a name the caller
 * gives. logPurchase works differently: it runs on an IO coroutine, gets the region from
 * ApiRepository, reports the transaction through tenjin, and then logs an added-to-cart event
 * valued by that region. logPaywallClose is the only function that keeps state across calls, a
 * counter stored in the preferences.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import app.repository.ApiRepository
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bundle keys that become parameter names on logged events; the same key is reused by several
 * events with different meanings.
 */
const val PARAM_ERROR = "error"
const val PARAM_ID = "id"
const val PARAM_ITEM = "item"
const val PARAM_ITEMS = "items"
const val PARAM_NAME = "name"
const val PARAM_OPTION = "option"
const val PARAM_MO = "mo"
const val PARAM_PRODUCT = "productID"
const val PARAM_STATUS = "status"
const val PARAM_TEXT = "text"
const val PARAM_TYPE = "type"
const val PARAM_FROM = "from"
const val PARAM_TIME = "time"
const val PARAM_TIMES = "times"
const val PARAM_TIMESTAMP = "timestamp"
const val ADVERTISING_ID = "advertising_id"

/**
 * Shared by every function here and null until the first initFacebookLogger call; each call goes
 * through ?. so a null logger drops the event instead of throwing.
 */
private var logger: AppEventsLogger? = null
/**
 * Reading this before initFacebookLogger has run throws UninitializedPropertyAccessException; it
 * is set in the same branch as logger, so any function that calls initFacebookLogger first can
 * read it.
 */
private lateinit var sharedPref : SharedPreferences

/**
 * CONSTS
 */
const val RA_CONNECTION = "reachability_connection"
/**
 * Event names sent to the logger; the string value is what reaches the analytics reports, so
 * renaming a constant changes nothing there, but editing its string starts a new event name.
 */
const val PP_CL_PACK = "publicprofile_cl_pack"
const val PP_PR = "publicprofile_pr"

const val HM_PR = "home_pr"
const val HM_PR_PACKS = "home_pr_packs"
const val HM_CL_CATEGORY = "home_cl_ct"
const val HM_CL_SEARCH = "home_cl_search"
const val HM_CL_PACK = "home_cl_pack"

const val CT_PR = "ct_pr"
const val CT_CL_SORT = "ct_cl_sort"
const val CT_CL_SORT_OPTION = "ct_cl_sort_option"

const val PK_PR = "pk_pr"
const val PK_PR_STICKERS = "pk_pr_stickers"
const val PK_WHATS_ERROR = "pk_whats_error"
const val PK_CL_DOWNLOAD = "pk_cl_download"
const val PK_DL_PACK = "pk_downloaded_pack"
const val PK_DL_ERROR = "pk_download_error"
const val PK_DL_CANCELED = "pk_download_canceled"

const val MP_PR = "mypacks_pr"
const val MP_CL_NEW_PACK = "mypacks_cl_new_pack"
const val MP_CL_PACK = "mypacks_cl_pack"
const val MP_CL_EDIT_NAME = "mypacks_cl_edit_name"
const val MP_CL_EDIT_PHOTO = "mypacks_cl_edit_photo"

const val NP_PR = "newpack_pr"
const val NP_CL_STK = "newpack_cl_sticker"
const val NP_CL_NEW_STK = "newpack_cl_new_sticker"
const val NP_CL_STK_EDIT = "newpack_cl_sticker_edit"
const val NP_CL_STK_COVER = "newpack_cl_sticker_cover"
const val NP_CL_STK_DEL = "newpack_cl_sticker_delete"
const val NP_CL_DOWNLOAD = "newpack_cl_download"
const val NP_CREATED_PK = "newpack_created_pack"
const val NP_DL_PACK = "newpack_downloaded_pack"
const val NP_DL_ERROR = "newpack_download_error"
const val NP_DL_CANCELED = "newpack_download_canceled"
const val NP_CL_ADD_STK = "newpack_cl_add_sticker"
const val NP_ADDED_STK = "newpack_added_sticker"

const val EP_CL_ADD_STK = "existingpack_cl_add_sticker"

const val ED_DEL_ELEMENT = "editor_deleted_element"

const val PW_PR = "pw_pr"
const val PW_PR_PRICES = "pw_pr_showprice"
const val PW_PR_WAIT_X = "pw_pr_wait_x"
const val PW_CL_PRODUCT = "pw_cl_product"
const val PW_CL_START = "pw_cl_start"
const val PW_PURCHASE_STATUS = "pw_purchase_status"
const val PW_PURCHASE_CANCEL = "pw_purchase_cancel"
const val PW_PURCHASE_ERROR = "pw_purchase_er"
const val PW_CL_BACK = "pw_cl_back"
const val PW_CL_X = "pw_cl_x"
const val PW_CL_MORE = "pw_cl_mo"
const val PW_CL_LIMITED = "pw_cl_limited"

const val RW_PR = "review_pr"
const val RW_CL_YES = "review_cl_yes"
const val RW_CL_NO = "review_cl_no"

const val ED_CL_REDO = "editor_cl_redo"
const val ED_CL_UNDO = "editor_cl_undo"
const val ED_CL_APPLY = "editor_cl_apply"
const val ED_CL_CANCEL = "editor_cl_cancel"
const val ED_CL_BACK = "editor_cl_back"
const val ED_CL_FINISH = "editor_cl_finish"
const val ED_CL_TAB_TOOLS = "editor_cl_tab_tools"
const val ED_CL_TAB_TOOLS_ERASER = "editor_cl_tab_tools_eraser"
const val ED_CL_TAB_TOOLS_MAGIC = "editor_cl_tab_tools_magic"
const val ED_CL_TAB_TOOLS_RESTORE = "editor_cl_tab_tools_restore"
const val ED_CL_TAB_BORDER = "editor_cl_tab_border"
const val ED_CL_TAB_EXTRAS = "editor_cl_tab_extras"
const val ED_CL_TAB_EXTRAS_TXT = "editor_cl_tab_extras_text"
const val ED_CL_TAB_EXTRAS_TXT_FONT = "editor_cl_tab_extras_text_font"

const val ED_CL_TAB_EXTRAS_PACK = "editor_cl_tab_extras_pack"
const val ED_CL_TAB_EXTRAS_PACK_STK = "editor_cl_tab_extras_pack_sticker"
const val ED_CL_TAB_IMAGE = "editor_cl_tab_image"
const val ED_CL_TAB_IMAGE_LIB = "editor_cl_tab_image_library"
const val ED_CL_TAB_IMAGE_PIC = "editor_cl_tab_image_picture"
const val ED_CL_TAB_IMAGE_STK = "editor_cl_tab_image_stickers"

const val API_CATEGORIES_REQUEST = "api_sync_categories_request"
const val API_CATEGORIES_RESPONSE = "api_sync_categories_response"
const val API_CATEGORIES_ERROR = "api_sync_categories_error"
const val API_CATEGORIES_PARSED = "api_sync_categories_parsed"
const val API_STICKERS_REQUEST = "api_sync_stickers_request"
const val API_STICKERS_RESPONSE = "api_sync_stickers_response"
const val API_STICKERS_ERROR = "api_sync_stickers_error"
const val API_STICKERS_PARSED = "api_sync_stickers_parsed"
const val API_PACKS_REQUEST = "api_sync_packs_request"
const val API_PACKS_RESPONSE = "api_sync_packs_response"
const val API_PACKS_ERROR = "api_sync_packs_error"
const val API_PACKS_PARSED = "api_sync_packs_parsed"
const val API_SEARCH_REQUEST = "api_search_request"
const val API_SEARCH_RESPONSE = "api_search_response"

const val TAB_CL = "tab_cl"

/**
 * Only the first call creates the logger and opens the "LOGS" preferences; later calls stop at the
 * null check, which is why every helper can call it unconditionally.
 */
fun Context.initFacebookLogger() {
    if (logger == null) {
        logger = AppEventsLogger.newLogger(this);
        sharedPref = this.getSharedPreferences("LOGS", Context.MODE_PRIVATE);
    }
}

/**
 * Shares the PW_PR event name with logPaywallPrices; the two are told apart only by the type
 * parameter, here fixed to "simple_with_image" plus the given sku.
 */
fun Context.logPaywallStart(sku: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_PRODUCT, sku)
    params.putString(PARAM_TYPE, "simple_with_image")
    logger?.logEvent(PW_PR, params)
}

/**
 * Logs PW_PR with type "3_products" and mo stored as a Boolean rather than a String, unlike the
 * other parameters in this file.
 */
fun Context.logPaywallPrices() {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_TYPE, "3_products")
    params.putBoolean(PARAM_MO, true)
    logger?.logEvent(PW_PR, params)
}

fun Context.logPurchase(augmentedSkuDetails: AugmentedSkuDetails) {
    // Each call builds a new scope with its own Job, tied to no lifecycle, so the function returns
    // at once and the event is sent later on an IO thread; nothing from the coroutine reaches the
    // caller.
    CoroutineScope(Job() + Dispatchers.IO).launch {
        initFacebookLogger()
        val region = ApiRepository.getRegion()
        var price: String? = null
        val currencyCode = augmentedSkuDetails.currencyCode
        // price stays null when the sku has none; otherwise it is the currencyToDouble result for
        // the sku's own currency, rendered as text.
        if (augmentedSkuDetails.price != null) price = currencyToDouble(augmentedSkuDetails.price!!, augmentedSkuDetails.currencyCode).toString()
        val params = Bundle()
        params.putString("originalContentId", augmentedSkuDetails.sku)
        params.putString("originalCurrencyCode", currencyCode)
        params.putString("originalPrice", price.toString())
        params.putString("eventLoggedManually", "true")
        // The currency parameter is always "USD" whatever originalCurrencyCode holds, and the
        // value logged at the end is region.value, not the sku price.
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD")
        params.putString("region", region.code)
        // Any exception from the tenjin calls is caught and written to the debug log under tag
        // "TENJIN", so the Facebook event below is still logged.
        try {
            tenjin.connect()
            // Quantity is always 1; a sku with a null price is reported with 0.0.
            tenjin.transaction(augmentedSkuDetails.sku, augmentedSkuDetails.currencyCode, 1,  if (augmentedSkuDetails.price != null) currencyToDouble(augmentedSkuDetails.price!!, augmentedSkuDetails.currencyCode) else 0.0)
            // region.value is scaled by 100 and truncated by toInt, so 0.499 becomes 49.9 and is
            // sent as "49".
            tenjin.eventWithNameAndValue(FREE_TRIAL, (region.value * 100).toInt().toString())
        } catch (e: Exception) {
            Log.d("TENJIN", e.toString())
        }
        // region.value is passed as the event's numeric value, with params carrying the original
        // sku, currency and price.
        logger?.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, region.value, params)
    }
}

fun Context.logPurchaseStatus(status: String, productID: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_STATUS, status)
    params.putString(PARAM_PRODUCT, productID)
    logger?.logEvent(PW_PURCHASE_STATUS, params)
}

/**
 * The event name comes from the caller, so one helper serves every paywall event that only needs a
 * product id.
 */
fun Context.logPaywallProductEvent(event: String, productID: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_PRODUCT, productID)
    logger?.logEvent(event, params)
}

fun Context.logPaywallPurchaseCanceled(productID: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_PRODUCT, productID)
    logger?.logEvent(PW_PURCHASE_CANCEL, params)
}

fun Context.logPaywallPurchaseError(productID: String, error: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_PRODUCT, productID)
    params.putString(PARAM_ERROR, error)
    logger?.logEvent(PW_PURCHASE_ERROR, params)
}

/**
 * Counts paywall closes across app launches in the "LOGS" preferences and sends the running total
 * with each close event.
 */
fun Context.logPaywallClose() {
    initFacebookLogger()
    val params = Bundle()
    var times = 0
    // With no stored key the count starts at 0, so the first close sends "1"; a stored 2 becomes
    // 3, is saved and is sent as "3".
    if (sharedPref.contains(PARAM_TIMES)) times = sharedPref.getInt(
        PARAM_TIMES, times)
    ++times
    // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
    // quick second call already reads the new count.
    sharedPref.edit().putInt(PARAM_TIMES, times).apply()
    params.putString(PARAM_TIMES, times.toString())
    // The product id is the same fixed string on every close event, whatever paywall was shown.
    params.putString(PARAM_PRODUCT, "com.dravevex.stickers.weekly.ft.999")
    logger?.logEvent(PW_CL_X, params)
}

fun Context.logTabItem(item: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_ITEM, item)
    logger?.logEvent(TAB_CL, params)
}

/**
 * This and the helpers below each put one or two String parameters into a fresh Bundle and pass
 * the caller's event name through unchanged.
 */
fun Context.logFromEvent(event: String, from: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_FROM, from)
    logger?.logEvent(event, params)
}

fun Context.logNameEvent(event: String, name: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_NAME, name)
    logger?.logEvent(event, params)
}

fun Context.logNameIdEvent(event: String, name: String, id: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_NAME, name)
    params.putString(PARAM_ID, id)
    logger?.logEvent(event, params)
}

fun Context.logNameOptionEvent(event: String, name: String, option: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_NAME, name)
    params.putString(PARAM_OPTION, option)
    logger?.logEvent(event, params)
}

fun Context.logTypeEvent(event: String, type: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_TYPE, type)
    logger?.logEvent(event, params)
}

fun Context.logTypeTextEvent(event: String, type: String, text: String) {
    initFacebookLogger()
    val params = Bundle()
    params.putString(PARAM_TYPE, type)
    params.putString(PARAM_TEXT, text)
    logger?.logEvent(event, params)
}

/**
 * Logs the bare event name with no parameter Bundle.
 */
fun Context.logEvent(event: String) {
    initFacebookLogger()
    logger?.logEvent(event)
}

/**
 * With no params it falls back to the bare event; otherwise each LogParam becomes one String
 * entry, and a repeated name keeps only its last value because putString replaces earlier entries.
 */
fun Context.logEvent(event: String, vararg params: LogParam = arrayOf()) {
    initFacebookLogger()
    if (params.isEmpty()) logger?.logEvent(event) else {
        val bundle = Bundle()
        for (param in params) bundle.putString(param.name, param.value)
        logger?.logEvent(event, bundle)
    }
}
