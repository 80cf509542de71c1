/* Stands in for the obfuscated androidx.compose.ui.input.pointer.PointerInputChange: one pointer
 * as an event reports it; b is its id, c its position (a packed offset), i its type (2 is a
 * mouse) and a() consumes the change. */
package h0;

public final class l_2 {
    public final long b;
    public final long c;
    public final int i;
    public boolean consumed;

    public l_2(long id, long position, int type) {
        this.b = id;
        this.c = position;
        this.i = type;
    }

    /** consume(). */
    public void a() {
        consumed = true;
    }
}
