/* Stands in for the obfuscated androidx.work.ListenableWorker.Result.Success: the work is done and
 * is not retried. */
package r1;

public final class r_2 extends s_2 {
    public r_2() {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof r_2;
    }

    @Override
    public int hashCode() {
        return r_2.class.getName().hashCode();
    }

    @Override
    public String toString() {
        return "Success";
    }
}
