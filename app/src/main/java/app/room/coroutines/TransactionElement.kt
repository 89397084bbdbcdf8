package app.room.coroutines

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Holds the dispatcher of the open transaction; its Key lets coroutineContext[TransactionElement]
 * find it.
 */
class TransactionElement(val transactionDispatcher: ContinuationInterceptor) : CoroutineContext.Element {

  companion object Key : CoroutineContext.Key<TransactionElement>
  override val key: CoroutineContext.Key<TransactionElement>
    get() = Key
}
