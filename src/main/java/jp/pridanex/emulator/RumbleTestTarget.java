/*
 * Immutable value holding an id, a display name, a system flag, a motor count and an
 * amplitude-control flag. The constructor rejects a null id or name through ContextChecks, equals
 * compares all five fields, and toString lists every field.
 */
package jp.pridanex.emulator;

public final class RumbleTestTarget {
    public final String id;
    public final String name;
    public final boolean system;
    public final int motorCount;
    public final boolean amplitudeControl;

    public RumbleTestTarget(String id, String name, boolean system, int motorCount, boolean amplitudeControl) {
        checks.ContextChecks.checkNotNull(id, "id");
        checks.ContextChecks.checkNotNull(name, "name");
        this.id = id;
        this.name = name;
        this.system = system;
        this.motorCount = motorCount;
        this.amplitudeControl = amplitudeControl;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RumbleTestTarget)) {
            return false;
        }
        RumbleTestTarget rumbleTestTarget = (RumbleTestTarget) obj;
        return checks.ContextChecks.areEqual(this.id, rumbleTestTarget.id) && checks.ContextChecks.areEqual(this.name, rumbleTestTarget.name) && this.system == rumbleTestTarget.system && this.motorCount == rumbleTestTarget.motorCount && this.amplitudeControl == rumbleTestTarget.amplitudeControl;
    }

    public final int hashCode() {
        // Folds id, name, system and motorCount through the helpers with factor 31, then adds
        // amplitudeControl's hash last, so equal objects hash alike; any field added to equals
        // must also be folded in here.
        return Boolean.hashCode(this.amplitudeControl) + hashing.HashCombiner.addInt(this.motorCount, StringUtils.mixBoolean(hashing.HashCombiner.addString(this.id.hashCode() * 31, 31, this.name), 31, this.system), 31);
    }

    public final String toString() {
        return "RumbleTestTarget(id=" + this.id + ", name=" + this.name + ", system=" + this.system + ", motorCount=" + this.motorCount + ", amplitudeControl=" + this.amplitudeControl + ")";
    }
}
