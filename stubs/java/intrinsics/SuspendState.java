/* Stands in for the named CoroutineSingletons: COROUTINE_SUSPENDED is kotlin-stdlib's marker. */
package intrinsics;

public final class SuspendState {
    public static final Object COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private SuspendState() {
    }
}
