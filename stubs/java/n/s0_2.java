/* Stands in for the obfuscated Compose gesture helper that runs a gesture block over the pointer
 * events of a pointer input scope. This stand-in drives no pointer stream (plain views take
 * clicks through their click listeners), so a handler that asks for it fails plainly. */
package n;

public final class s0_2 {
    private s0_2() {
    }

    public static Object c(h0.o_2 scope, Object block, M1.d_2 continuation) {
        throw new UnsupportedOperationException("pointer event streams are not part of the plain-view Compose stand-in");
    }
}
