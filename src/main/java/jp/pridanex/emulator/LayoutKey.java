/*
 * Immutable value holding a layout slot, a name, a controls number and TOML text, with equals,
 * hashCode and toString over all four fields, so it can serve as a map key or set element.
 */
package jp.pridanex.emulator;

import checks.ContextChecks;
import hashing.HashCombiner;

public final class LayoutKey {
  public final int slot;
  public final String name;
  public final int controls;
  public final String toml;

  public LayoutKey(String name, String toml, int layout, int emulation) {
    this.slot = layout;
    this.name = name;
    this.controls = emulation;
    this.toml = toml;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LayoutKey)) return false;
    LayoutKey key = (LayoutKey) o;
    if (slot != key.slot) return false;
    if (!ContextChecks.areEqual(name, key.name)) return false;
    if (controls != key.controls) return false;
    if (!ContextChecks.areEqual(toml, key.toml)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // The hash folds slot, name and controls through HashCombiner and then adds toml's own hash;
    // it covers the same four fields as equals, so equal keys hash alike.
    int result = HashCombiner.hashString(Integer.hashCode(slot) * 31, 31, name);
    result = HashCombiner.hashInt(controls, result, 31);
    return toml.hashCode() + result;
  }

  @Override
  public String toString() {
    return StringUtils.appendAndClose(new StringBuilder("Layout(slot=").append(slot)
        .append(", name=").append(name).append(", controls=").append(controls)
        .append(", toml="), toml, ')');
  }
}
