/*
 * Maps a numeric kind to one of three values and hands it, with the shared state, to
 * ArchiveUtils.sendValue.
 */
package jp.pridanex.emulator;

public final class ActionRunner2 implements V1.a_2 {
    public final int kind;

    public final D.j0_2 state;

    public ActionRunner2(int kind, D.j0_2 state) {
        this.kind = kind;
        this.state = state;
    }

    /**
     * Kinds 0 and 1 pass through unchanged; every other kind sends 2. Always returns I1.o_2.a.
     */
    @Override
    public final Object a() {
        I1.o_2 result = I1.o_2.a;
        int i = this.kind;
        D.j0_2 state = this.state;
        switch (i) {
            case 0:
                ArchiveUtils.sendValue(0, state);
                break;
            case 1:
                ArchiveUtils.sendValue(1, state);
                break;
            default:
                ArchiveUtils.sendValue(2, state);
                break;
        }
        return result;
    }
}
