/*
 * Value pair of a long route and a control input, compared and hashed using both.
 */
package jp.pridanex.emulator;

public final class ModernShellRoutedCommand {
    public final long route;
    public final ControlInput command;

    public ModernShellRoutedCommand(long route, ControlInput command) {
        this.route = route;
        this.command = command;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ModernShellRoutedCommand)) {
            return false;
        } else {
            ModernShellRoutedCommand that = (ModernShellRoutedCommand) other;

            long thisRoute = route;
            long thatRoute = that.route;
            if (thisRoute != thatRoute) {
                return false;
            } else {
                // Commands are compared by identity, so two pairs match only when they hold the
                // same input object.
                return command == that.command;
            }
        }
    }

    @Override
    public final int hashCode() {
        int routeHash = Long.hashCode(route);
        // Example: route 1 has Long.hashCode equal to 1, so the result is 31 plus the command's
        // hash.
        return 31 * routeHash + command.hashCode();
    }

    @Override
    public final String toString() {
        long thisRoute = route;
        return "ModernShellRoutedCommand(route=" + thisRoute + ", command=" + command + ")";
    }
}
