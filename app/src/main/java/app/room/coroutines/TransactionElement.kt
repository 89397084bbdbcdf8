package app.room.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Holds no data; its Key lets coroutineContext[TransactionElement] find it.
 */
class TransactionElement : CoroutineContext.Element {

  companion object Key : CoroutineContext.Key<TransactionElement>
  override val key: CoroutineContext.Key<TransactionElement>
    get() = Key
}
