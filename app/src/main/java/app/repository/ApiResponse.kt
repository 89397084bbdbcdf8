/*
 * Wraps an API result with a success flag, message, code and list body, each defaulted.
 */
package app.repository

data class ApiResponse<T>(
        val success: Boolean = false,
        val message: String = "",
        val code: Int = 0,
        val body: List<T> = emptyList(),
)
