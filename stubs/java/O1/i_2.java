/* Stands in for the obfuscated kotlin.coroutines.jvm.internal.SuspendLambda, the base of compiled
 * suspend lambdas: i(completion, value) makes a fresh instance for one call (create) and l(result)
 * runs its body (invokeSuspend). Hands on to the real SuspendLambda. */
package O1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public abstract class i_2 extends SuspendLambda implements M1.d_2 {
    public i_2(int arity, Continuation completion) {
        super(arity, completion);
    }

    public abstract M1.d_2 i(M1.d_2 completion, Object value);

    public abstract Object l(Object result);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return i(asContinuation(completion), value);
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        return l(result);
    }

    /** A kotlin continuation as M1.d_2, wrapping one that is not. */
    private static M1.d_2 asContinuation(Continuation continuation) {
        if (continuation instanceof M1.d_2) {
            return (M1.d_2) continuation;
        }
        return new M1.d_2() {
            @Override
            public kotlin.coroutines.CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result);
            }
        };
    }
}
