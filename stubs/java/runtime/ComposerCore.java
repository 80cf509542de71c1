/* Stands in for the Composer under its named type (as ControlSettings names its members); the
 * composer object is a D.q_2, which implements these. */
package runtime;

public abstract class ComposerCore {
    /** compoundKeyHash (D.q_2.P). */
    public int compositeKeyHash;
    /** inserting (D.q_2.O_3). */
    public boolean inserting;

    public abstract ComposerCore startRestartGroup(int key);

    public abstract RestartScope endRestartGroup();

    public abstract void startReplaceableGroup(int key);

    public abstract void end(boolean isNode);

    public abstract boolean changed(Object value);

    public abstract boolean changedInstance(Object value);

    public abstract boolean changedFlag(boolean value);

    public abstract boolean getSkipping();

    public abstract void skipToGroupEnd();

    public abstract Object consume(D.D_2 local);

    public abstract Object rememberedValue();

    public abstract void updateRememberedValue(Object value);

    public abstract D.p0 currentCompositionLocalMap();

    public abstract void startNode();

    public abstract void createNode(Object factory);

    public abstract void useNode();
}
