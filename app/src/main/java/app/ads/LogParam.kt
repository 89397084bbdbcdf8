package app.ads

/**
 * One event parameter for [logEvent]: stored in the event's Bundle as a string under [name].
 */
data class LogParam(val name: String, val value: String)
