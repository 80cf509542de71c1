/* Stands in for the Composer under its second named type (as SettingsContentLambda names its
 * members); the composer object is a D.q_2, which implements these. */
package runtime;

public abstract class ProfileSession extends ComposerCore {
    /** compoundKeyHash (D.q_2.P). */
    public int compoundKeyHash;

    public abstract boolean isSkipping();

    public abstract D.p0 currentLocals();

    public abstract void startReusableNode();

    public abstract void startReplaceGroup(int key);

    public abstract boolean changedInt(int value);
}
