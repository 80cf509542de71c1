/* Stands in for the obfuscated kotlin.Triple: three values d, e and f, compared by value. */
package I1;

import java.io.Serializable;
import java.util.Objects;

public final class m_2 implements Serializable {
    public final Object d;
    public final Object e;
    public final Object f;

    public m_2(Object first, Object second, Object third) {
        this.d = first;
        this.e = second;
        this.f = third;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof m_2)) {
            return false;
        }
        m_2 triple = (m_2) other;
        return Objects.equals(d, triple.d) && Objects.equals(e, triple.e) && Objects.equals(f, triple.f);
    }

    @Override
    public int hashCode() {
        return ((d == null ? 0 : d.hashCode()) * 31 + (e == null ? 0 : e.hashCode())) * 31 + (f == null ? 0 : f.hashCode());
    }

    @Override
    public String toString() {
        return "(" + d + ", " + e + ", " + f + ')';
    }
}
