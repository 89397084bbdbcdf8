/*
 * Reads the active network through ConnectivityManager's deprecated NetworkInfo API, both to gate
 * work on being online and to log the kind of connection.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager

/**
 * Runs [onConnected] when a network is connected; otherwise shows the network dialog and runs
 * nothing.
 */
fun Context.checkInternet(onConnected: () -> Unit) {
    // When offline, onConnected is dropped: the dialog gets an empty callback, so nothing runs it
    // later.
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    if (connectivityManager.activeNetworkInfo?.isConnected == true) onConnected()
    else showNetworkDialog {}
}

/**
 * Logs the kind of network the device is on: "wifi", "cellular", "other" or "none".
 */
fun Context.logNetworkType() {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    val network = connectivityManager.activeNetworkInfo
    @Suppress("DEPRECATION")
    val type = when {
        // A null activeNetworkInfo means there is no default network, so it counts as none.
        network == null || !network.isConnected -> "none"
        network.type == ConnectivityManager.TYPE_WIFI -> "wifi"
        network.type == ConnectivityManager.TYPE_MOBILE -> "cellular"
        else -> "other"
    }
    logTypeEvent(RA_CONNECTION, type)
}
