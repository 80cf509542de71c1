/*
 * One patch definition of a .patch.toml file, paired with the reference that records whether it
 * is enabled (PatchPair). Nothing is read from it yet beyond its identity.
 */
package jp.pridanex.emulator;

public final class PatchDefinition {
}
