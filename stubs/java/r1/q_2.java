/* Stands in for the obfuscated androidx.work.ListenableWorker.Result.Retry: the work is run again
 * later, after the request's backoff delay. */
package r1;

public final class q_2 extends s_2 {
    public q_2() {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof q_2;
    }

    @Override
    public int hashCode() {
        return q_2.class.getName().hashCode();
    }

    @Override
    public String toString() {
        return "Retry";
    }
}
