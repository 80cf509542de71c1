/* Stands in for the obfuscated kotlin.coroutines.jvm.internal.ContinuationImpl, the state object of
 * a compiled suspend function: l(result) re-enters the function when it resumes. Hands on to the
 * real ContinuationImpl, whose resumeWith drives l. */
package O1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class c_2 extends ContinuationImpl implements M1.d_2 {
    public c_2(Continuation completion) {
        super(completion);
    }

    /** Runs the suspend function again with the resumed result (invokeSuspend). */
    public abstract Object l(Object result);

    @Override
    protected final Object invokeSuspend(Object result) {
        return l(result);
    }
}
