/*
 * Answers a yes-or-no liveness question about a stored target. kind chooses which class the target
 * is cast to and which fields are read. Most kinds report that an activity's busy (or closed)
 * flag is false, and a few combine several conditions.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class EnabledCheck implements BooleanSupplier {
    public final int kind;
    public final Object target;

    public EnabledCheck(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean getAsBoolean() {
        // A target that does not match its kind's expected class throws ClassCastException at the
        // cast.
        switch (this.kind) {
            case 0:
                return !((BackupActivity) this.target).closed;
            case 1:
                return !((CompatibilityActivity) this.target).busy;
            case 2:
                return !((ControllerShortcutsActivity) this.target).busy;
            case 3:
                return !((DriversActivity) this.target).busy;
            case 4:
                {
                    SurfaceCallback callback = (SurfaceCallback) this.target;
                    // True only while the SurfaceCallback's activity is neither closed, finishing
                    // nor destroyed.
                    return !callback.activity.closing && !callback.activity.isFinishing() && !callback.activity.isDestroyed();
                }
            case 5:
                return !((GameSettingsActivity) this.target).busy;
            case 6:
                return !((GameSourcesActivity) this.target).destroyed;
            case 7:
                return !((GpuCompatibilityActivity) this.target).busy;
            case 8:
                return !((LegacyMigrationActivity) this.target).migrating;
            case 9:
                {
                    StatusCheck controller = (StatusCheck) this.target;
                    // True only when no leave action is pending and either the native menu is
                    // closed or its page has an enabled back button.

                    if (controller.pendingAction == null) {
                        if (!controller.menuOpen || controller.pageState != null && controller.isButtonEnabled(1)) {

                            return true;
                        }
                    }
                    return false;
                }
            case 10:
                {
                    NetplayService service = ((NetplayActivity) this.target).service;
                    // An activity with no service yet counts as enabled.
                    return service == null || !service.readySent;
                }
            case 11:
                {
                    NetplayPortMapper mapper = (NetplayPortMapper) this.target;
                    // All three conditions must hold, including the mapper's own enabledCheck
                    // supplier. They are evaluated left to right and stop at the first false.
                    return mapper.gateA.getAsBoolean() && mapper.gateB.getAsBoolean() && mapper.host.isNetworkUsable();
                }
            case 12:
                return !((PatchesActivity) this.target).loading;
            case 13:
                return !((PipSettingsActivity) this.target).busy;
            case 14:
                return !((PlayerAccountActivity) this.target).busy;
            case 15:
                return !((QuickFavoritesActivity) this.target).busy;
            case 16:
                return ((SettingsNavigator) this.target).isActive();
            default:
                // Every kind outside 0 to 16 lands here and treats the target as a ToolsActivity.
                return !((ToolsActivity) this.target).closed;
        }
    }
}
