/*
 * Stands in for kotlin.coroutines.jvm.internal.ContinuationImpl (renamed): the state object of a
 * suspend function, resumed through invokeSuspend. The real class does the work.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationBase extends ContinuationImpl {
    public ContinuationBase(Continuation completion) {
        super(completion);
    }
}
