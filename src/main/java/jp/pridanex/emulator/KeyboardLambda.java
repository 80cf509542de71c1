/*
 * Small functions of the game keyboard's suggestion list. Kind 1: a key is a suggestion key (they
 * sit above the grid, on a negative row). Kind 3: a candidate word is not blank. Kind 4: the word
 * of a (word, match rank) pair.
 */
package jp.pridanex.emulator;

public final class KeyboardLambda implements V1.c_2 {
    public final int kind;

    public KeyboardLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object g(Object item) {
        switch (kind) {
            case 1:
                return ((FocusTarget) item).point.row < 0.0f;
            case 3:
                return item != null && !((String) item).trim().isEmpty();
            case 4:
                return ((I1.h_2) item).d;
            default:
                throw new IllegalStateException("Unknown keyboard function " + kind);
        }
    }
}
