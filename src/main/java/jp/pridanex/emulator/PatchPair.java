/*
 * Holder that keeps one PatchDefinition together with one PatchReference; neither can be replaced
 * later.
 */
package jp.pridanex.emulator;

public final class PatchPair {
    public final PatchDefinition first;
    public final PatchReference second;

    public PatchPair(PatchDefinition patchDefinition, PatchReference patchReference) {
        this.first = patchDefinition;
        this.second = patchReference;
    }
}
