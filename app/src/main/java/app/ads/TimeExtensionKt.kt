/*
 * Current Unix time in whole seconds, as a Long, Int or String.
 */
package app.ads

fun getTime() = System.currentTimeMillis() / 1000
fun getTimeInt() = (System.currentTimeMillis() / 1000).toInt()
fun getTimeString() = (System.currentTimeMillis() / 1000).toString()
