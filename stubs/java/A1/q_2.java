/* Stands in for the obfuscated androidx.work.impl.model.WorkSpec: what one work request runs and
 * when: the worker class, its input e, its constraints j, the initial delay and, for periodic work,
 * the interval. */
package A1;

public final class q_2 {
    public final Class workerClass;
    public r1.f_2 e = new r1.f_2(java.util.Collections.emptyMap());
    public r1.d_2 j = new r1.d_2(B1.k_2.b, r1.d_2.NETWORK_NOT_REQUIRED, false, false, false, false, -1L, -1L, J1.z_2.d);
    public long initialDelayMillis;
    public long intervalMillis;

    public q_2(Class workerClass) {
        this.workerClass = workerClass;
    }
}
