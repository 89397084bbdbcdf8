package app.room.coroutines

import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext

object RoomCoroutineExecutor {
  /**
   * Returns null when the callable does, so a nullable query result passes through unchanged.
   */
  suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R?>): R? {

    // A Room transaction is bound to its thread, so switching dispatcher here would run the work
    // outside the open transaction.
    return if (db.isOpen && db.inTransaction()) {
      callable.call() // Already inside a transaction: run in the current context
    } else {
      // Inside a transaction block the work goes to that transaction's own dispatcher
      val dispatcher = coroutineContext[TransactionElement]?.transactionDispatcher ?: if (inTransaction) {
        // Each dispatcher is created once per database and cached in backingFieldMap, so later
        // calls reuse it.
        db.backingFieldMap.getOrPut("TransactionDispatcher") { db.transactionExecutor.asCoroutineDispatcher() } as CoroutineDispatcher
      } else {
        db.backingFieldMap.getOrPut("QueryDispatcher") { db.queryExecutor.asCoroutineDispatcher() } as CoroutineDispatcher
      }
      withContext(dispatcher) { callable.call() }
    }
  }
}
