/*
 * Reads the advertising ID and whether ad tracking is allowed, returned as a Pair whose first
 * value is true only when limit-ad-tracking is off. getAdvertisingId tries the androidx provider
 * on Dispatchers.IO. It falls back to the Play services client when no provider exists or any step
 * throws. Every path logs an ADVERTISING_ID event tagged with the caller's from value.
 */
package app.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun getAdvertisingId(context: Context, from: String): Pair<Boolean, String?> {
    return withContext(Dispatchers.IO) {
        val params = mutableListOf<LogParam>()
        params.add(LogParam(PARAM_FROM, from))
        return@withContext try {
            if (androidx.ads.identifier.AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
                // await suspends instead of blocking the IO thread, and a failed future rethrows
                // its cause, which lands in the catch below.
                val advertisingId = androidx.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).await()
                // With tracking limited, the ID is still returned, only paired with false.
                if (advertisingId.isLimitAdTrackingEnabled) {
                    params.add(LogParam(PARAM_STATUS, "false"))
                    context.logEvent(ADVERTISING_ID, *params.toTypedArray())
                    Pair(
                        false, advertisingId.id
                    )
                } else {
                    params.add(LogParam(PARAM_STATUS, "true"))
                    context.logEvent(ADVERTISING_ID, *params.toTypedArray())
                    Pair(
                        true, advertisingId.id
                    )
                }
            } else {
                getAlternativeAdvertisingIdInfo(context, from)
            }
        } catch (e: Exception) {
            // The error event is logged here, and the fallback then logs a second event with its
            // own status.
            Log.d("getAdvertisingId", e.toString())
            params.add(LogParam(PARAM_ERROR, e.toString()))
            context.logEvent(ADVERTISING_ID, *params.toTypedArray())
            getAlternativeAdvertisingIdInfo(context, from)
        }
    }
}

/**
 * This Play services lookup blocks, and when called from getAdvertisingId it already runs on
 * Dispatchers.IO; any failure yields (false, null).
 */
fun getAlternativeAdvertisingIdInfo(context: Context, from: String): Pair<Boolean, String?> {
    val params = mutableListOf<LogParam>()
    params.add(LogParam(PARAM_FROM, from))
    return try {
        val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (advertisingId.isLimitAdTrackingEnabled) {
            params.add(LogParam(PARAM_STATUS, "false"))
            context.logEvent(ADVERTISING_ID, *params.toTypedArray())
            Pair(
                false, advertisingId.id
            )
        } else {
            params.add(LogParam(PARAM_STATUS, "true"))
            context.logEvent(ADVERTISING_ID, *params.toTypedArray())
            Pair(
                true, advertisingId.id
            )
        }
    } catch (e: Exception) {
        params.add(LogParam(PARAM_ERROR, e.toString()))
        context.logEvent(ADVERTISING_ID, *params.toTypedArray())
        Pair(
            false, null
        )
    }
}

// Suspends until the future completes, rethrowing the cause of a failed future
private suspend fun <T> ListenableFuture<T>.await(): T {
    // A completed future is read at once; otherwise the listener resumes the continuation on
    // whichever thread completes the future, through directExecutor.
    return if (isDone) {
        try {
            get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    } else {
        suspendCancellableCoroutine { cont ->
            addListener(FutureAwaitRunnable(cont, this), MoreExecutors.directExecutor())
        }
    }
}
