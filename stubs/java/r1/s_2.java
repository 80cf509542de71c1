/* Stands in for the obfuscated androidx.work.ListenableWorker.Result: what a worker's doWork
 * returns (r_2 success, q_2 retry). */
package r1;

public abstract class s_2 {
    s_2() {
    }
}
