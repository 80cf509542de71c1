/* Stands in for the obfuscated androidx.work.OneTimeWorkRequest.Builder. */
package r1;

public final class u_2 extends h1.x_2 {
    public u_2(Class workerClass) {
        super(workerClass);
    }

    @Override
    public Object b() {
        return new v_2(b, c);
    }
}
