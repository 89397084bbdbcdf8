/*
 * Calls a step every 25 ms until it returns non-null and returns that value; after 60 seconds it
 * throws an AssertionError naming what.
 */
package app

import java.time.Duration

/** How long poll sleeps between tries. */
val pollStep: Duration = Duration.ofMillis(25)

/** Runs [step] until it gives a value, for up to a minute: the machines are shared and at times slow. */
fun <T> poll(what: String = "a result", step: () -> T?): T {
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        step()?.let { return it }
        Thread.sleep(pollStep.toMillis())
    }
    throw AssertionError("timed out waiting for $what")
}
