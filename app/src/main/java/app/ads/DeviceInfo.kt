package app.ads

import android.os.Build

/**
 * Each call reads Build, so release "13" gives "Android 13".
 */
object DeviceInfo {
    fun getDeviceModel(): String = Build.MODEL
    fun getSystemVersion(): String = "Android ${Build.VERSION.RELEASE}"
    fun getSystemBuild(): String = "Build/${Build.ID}"
}
