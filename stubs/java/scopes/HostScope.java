/*
 * Stands in for a renamed coroutine scope (kotlinx.coroutines' ContextScope): the scope the remote
 * host runs its loops in, defined by its coroutine context.
 */
package scopes;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class HostScope implements CoroutineScope {
    public final CoroutineContext context;

    public HostScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }

    @Override
    public String toString() {
        return "HostScope(coroutineContext=" + context + ")";
    }
}
