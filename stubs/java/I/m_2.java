/* Stands in for an obfuscated small mutable holder of an int d and a value e (a status code and
 * its body, or a chosen index and the view showing it). */
package I;

public final class m_2 {
    public int d;
    public Object e;

    public m_2(int d, Object e) {
        this.d = d;
        this.e = e;
    }
}
