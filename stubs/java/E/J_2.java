/* Stands in for an obfuscated summary value of an achievements list: three summary values (a, b,
 * c, shown in the status line) and the list of entries d. */
package E;

import java.util.List;

public final class J_2 {
    public final Object a;
    public final Object b;
    public final Object c;
    public final List d;

    public J_2(Object a, Object b, Object c, List d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
