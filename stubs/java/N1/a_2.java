/* Stands in for the obfuscated kotlin.coroutines.intrinsics.CoroutineSingletons:
 * COROUTINE_SUSPENDED is kotlin-stdlib's own marker, so suspend code on either side agrees. */
package N1;

public final class a_2 {
    public static final Object COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private a_2() {
    }
}
