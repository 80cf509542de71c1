/*
 * Value pair of a rumble test target and its motor list. Equality is checked field by field
 * through W1.j_2.a, and the hash combines both fields' hashes with the usual multiplier of 31.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class Endpoint {
  public final RumbleTestTarget target;
  public final List motors;

  public Endpoint(RumbleTestTarget target, List motors) {
    this.target = target;
    this.motors = motors;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Endpoint)) {
      return false;
    }
    Endpoint that = (Endpoint) other;
    if (!W1.j_2.a(target, that.target)) {
      return false;
    }
    if (!W1.j_2.a(motors, that.motors)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = target.hashCode();
    result = 31 * result + motors.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Endpoint(target=" + target + ", motors=" + motors + ")";
  }
}
