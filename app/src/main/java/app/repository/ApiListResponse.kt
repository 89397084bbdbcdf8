/*
 * Generic API reply wrapper with a success flag, message, code and optional body.
 */
package app.repository

data class ApiListResponse<out T>(
    val success: Boolean = false,
    val message: String = "",
    val code: Int = 0,
    val body: T?
)
