/* Stands in for the obfuscated okhttp3.internal.concurrent.TaskQueue of a connection pool: a()
 * cancels its scheduled clean-up. The pool of this stand-in schedules no clean-up task (idle
 * connections are pooled by the platform's HTTP stack), so there is nothing to cancel. */
package q2;

public final class c_2 {
    /** cancelAll(). */
    public void a() {
    }
}
