/*
 * Holds a touch-control layout as an immutable value and writes it as schema-version-5 TOML.
 * copy() builds variants whose fields come either from an existing layout or from new values,
 * chosen by bit mask. toToml() writes a header and then one [[controls]] table per control in list
 * order, filling in a blank type or a "none" action from the control's kind. equals and hashCode
 * use all six fields.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.List;

public final class TouchLayout {
    public final String layoutId;
    public final String displayName;
    public final List<TouchControl> controls;
    public final String author;
    public final String baseTemplate;
    /**
     * The only field hashCode treats as possibly null; copy() clears it unless bit 0x20 is set.
     */
    public final String sourceToml;

    public TouchLayout(String layoutId, String displayName,
                       List<TouchControl> controls, String author,
                       String baseTemplate, String sourceToml) {
        W1.j_2.e(baseTemplate, "baseTemplate");
        this.layoutId = layoutId;
        this.displayName = displayName;
        this.controls = controls;
        this.author = author;
        this.baseTemplate = baseTemplate;
        this.sourceToml = sourceToml;
    }

    public TouchLayout(String layoutId, String displayName,
                       List<TouchControl> controls, int defaultsMask) {
        // Bit 0x10 gives an empty base template, otherwise "xbox360_standard"; the author is the
        // fixed literal and there is no source text.
        this(layoutId, displayName, controls, "X360 Mobile",
                (defaultsMask & 0x10) != 0 ? "" : "xbox360_standard", null);
    }

    // Each set bit in the mask keeps the corresponding value of the given layout.
    public static TouchLayout copy(TouchLayout layout, String layoutId, String displayName,
                                   List controls, String author, int mask) {
        // For example, mask 3 keeps the old id and name, takes the given controls and author, and
        // clears the source text.
        String newId = (mask & 1) != 0 ? layout.layoutId : layoutId;
        String newDisplayName = (mask & 2) != 0 ? layout.displayName : displayName;
        List<TouchControl> newControls = (mask & 4) != 0 ? layout.controls : controls;
        String newAuthor = (mask & 8) != 0 ? layout.author : author;
        // The base template is always copied from the given layout; no mask bit replaces it.
        String baseTemplate = layout.baseTemplate;
        String newSourceToml = (mask & 0x20) != 0 ? layout.sourceToml : null;
        return new TouchLayout(newId, newDisplayName, newControls, newAuthor, baseTemplate, newSourceToml);
    }

    public final String toToml() {
        StringBuilder builder = new StringBuilder();
        // With an empty control list the output is only these header lines.
        builder.append("schema_version = 5").append("\nlayout_id = ")
                .append(ArchiveUtils.escapeQuoted(layoutId))
                .append("\ndisplay_name = ")
                .append(ArchiveUtils.escapeQuoted(displayName))
                .append("\nauthor = ")
                .append(ArchiveUtils.escapeQuoted(author))
                .append("\nbase_template = ")
                .append(ArchiveUtils.escapeQuoted(baseTemplate))
                .append('\n');
        for (TouchControl control : controls) {
            builder.append("\n[[controls]]")
                    .append("\nid = ").append(ArchiveUtils.escapeQuoted(control.id))
                    .append("\nlabel = ").append(ArchiveUtils.escapeQuoted(control.label))
                    .append("\nlabel_uses_default = ").append(control.labelUsesDefault)
                    .append("\nlabel_hidden = ").append(control.labelHidden)
                    .append("\nkind = ").append(ArchiveUtils.escapeQuoted(control.kind.tomlName()));
            // A blank type is derived from the control kind
            String type = control.controlType;
            if (c2.d_2.X(type)) {
                // These defaults follow the kind enum's declaration order, so reordering its
                // constants changes the written type.
                type = switch (control.kind.ordinal()) {
                    case 1, 2 -> "move_stick";
                    case 5 -> "pause_button";
                    default -> "action_button";
                };
            }
            // "none" is replaced by the kind's action, or by the button mask's action for buttons
            String action = control.action;
            if (W1.j_2.a(action, "none")) {
                action = switch (control.kind.ordinal()) {
                    // Only single-bit masks map to a name; a combined mask such as 3 (up and down)
                    // stays "none". For example, 4096 gives "a".
                    case 0 -> switch (control.buttonMask) {
                        case 1 -> "dpad_up";
                        case 2 -> "dpad_down";
                        case 4 -> "dpad_left";
                        case 8 -> "dpad_right";
                        case 16 -> "start";
                        case 32 -> "back";
                        case 64 -> "ls";
                        case 128 -> "rs";
                        case 256 -> "lb";
                        case 512 -> "rb";
                        case 4096 -> "a";
                        case 8192 -> "b";
                        case 16384 -> "x";
                        case 32768 -> "y";
                        default -> "none";
                    };
                    case 1 -> "move";
                    case 2 -> "look";
                    case 3 -> "lt";
                    case 4 -> "rt";
                    case 5 -> "pause";
                    // A kind ordinal above 5 throws here instead of writing an action.
                    default -> throw new H1.a_2();
                };
            }
            builder.append("\ntype = ").append(ArchiveUtils.escapeQuoted(type))
                    .append("\naction = ").append(ArchiveUtils.escapeQuoted(action))
                    .append("\nshape = ")
                    .append(ArchiveUtils.escapeQuoted(control.round ? "circle" : "rounded_rect"))
                    .append("\nx = ").append(control.centerX - control.width * 0.5f)
                    .append("\ny = ").append(control.centerY - control.height * 0.5f)
                    .append("\ncenter_x = ").append(control.centerX)
                    .append("\ncenter_y = ").append(control.centerY)
                    .append("\nwidth = ").append(control.width)
                    .append("\nheight = ").append(control.height)
                    .append("\nbutton_mask = ").append(control.buttonMask)
                    .append("\nround = ").append(control.round)
                    .append('\n');
            Float left = control.portraitCenterX;
            Float top = control.portraitCenterY;
            Float width = control.portraitWidth;
            Float height = control.portraitHeight;
            // The frame is written only when all four portrait values are set. The flag is always
            // written, so a partly set frame appears as false.
            boolean hasFrame = left != null && top != null && width != null && height != null;
            builder.append("has_portrait_frame = ").append(hasFrame).append('\n');
            if (hasFrame) {
                builder.append("portrait_frame = { x = ")
                        .append(left - width * 0.5f)
                        .append(", y = ")
                        .append(top - height * 0.5f)
                        .append(", width = ").append(width)
                        .append(", height = ").append(height)
                        .append(" }\n");
            }
            TouchSecondaryBehavior behavior = control.secondaryBehavior;
            builder.append("deadzone = ").append(control.deadzone)
                    .append("\nactivation_radius = ").append(control.activationRadius)
                    .append("\nvisual_opacity = ").append(control.visualOpacity)
                    .append("\ntint_style = ").append(ArchiveUtils.escapeQuoted(control.tintStyle))
                    .append("\nhold_while_captured = ").append(control.holdWhileCaptured)
                    .append("\nenables_relative_look = ").append(control.enablesRelativeLook)
                    .append("\ndrag_output = ").append(ArchiveUtils.escapeQuoted(control.dragOutput))
                    .append("\nanalog_tuning = ").append(ArchiveUtils.formatStickConfig(control.analogTuning))
                    .append("\nrelative_look_scale = ").append(control.relativeLookScale)
                    .append("\nheld_look_scale = ").append(control.heldLookScale)
                    .append("\nheld_move_scale = ").append(control.heldMoveScale)
                    .append("\nmove_with_dpad_ring = ").append(control.moveWithDpadRing)
                    .append("\nsecondary_behavior = ")
                    .append("{ trigger = " + ArchiveUtils.escapeQuoted(behavior.trigger)
                            + ", action = " + ArchiveUtils.escapeQuoted(behavior.action)
                            + ", analog_output = " + ArchiveUtils.escapeQuoted(behavior.analogOutput)
                            + ", analog_tuning = " + ArchiveUtils.formatStickConfig(behavior.analogTuning)
                            + ", enables_relative_look = " + behavior.enablesRelativeLook
                            + ", relative_look_scale = " + behavior.relativeLookScale
                            + ", hold_seconds = " + behavior.holdSeconds
                            + ", drag_threshold_points = " + behavior.dragThresholdPoints + " }")
                    .append("\ncapture_priority = ").append(v2.c_2.n(control.capturePriority, 0, 255))
                    .append("\nmapped_left_trigger = ").append(control.mappedLeftTrigger)
                    .append("\nmapped_right_trigger = ").append(control.mappedRightTrigger)
                    .append('\n');
        }
        String value = builder.toString();
        W1.j_2.d(value, "toString(...)");
        if (sourceToml != null) {
            c2.d_2.X(sourceToml);
        }
        // The returned text is always generated from the fields; a stored sourceToml is never
        // returned instead.
        return value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TouchLayout)) return false;
        TouchLayout that = (TouchLayout) obj;
        if (!W1.j_2.a(this.layoutId, that.layoutId)) return false;
        if (!W1.j_2.a(this.displayName, that.displayName)) return false;
        if (!W1.j_2.a(this.controls, that.controls)) return false;
        if (!W1.j_2.a(this.author, that.author)) return false;
        if (!W1.j_2.a(this.baseTemplate, that.baseTemplate)) return false;
        if (!W1.j_2.a(this.sourceToml, that.sourceToml)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme; a null sourceToml contributes
        // 0.
        int result = this.layoutId.hashCode();
        result = 31 * result + this.displayName.hashCode();
        result = 31 * result + this.controls.hashCode();
        result = 31 * result + this.author.hashCode();
        result = 31 * result + this.baseTemplate.hashCode();
        result = 31 * result + (this.sourceToml == null ? 0 : this.sourceToml.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Includes the full source TOML text, which can make the string long.
        return "TouchLayout(id=" + this.layoutId
                + ", displayName=" + this.displayName
                + ", controls=" + this.controls
                + ", author=" + this.author
                + ", baseTemplate=" + this.baseTemplate
                + ", sourceToml=" + this.sourceToml + ')';
    }
}
