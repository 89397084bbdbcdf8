package app.ads

import android.os.Build

/**
 * Getters read Build on every access, so release "13" gives "Android 13".
 */
object DeviceInfo {
    val deviceModel: String get() = Build.MODEL
    val systemVersion: String get() = "Android ${Build.VERSION.RELEASE}"
    val systemBuild: String get() = "Build/${Build.ID}"
}
