/*
 * Performs the driver screen's background work and returns the runnable that shows the outcome on
 * screen. Modes 0 and 1 persist the title's driver choice as "system" or "global". Any other mode
 * first completes an interrupted package removal, then scans the package directory under a driver
 * lock, totalling each package's size and reading its name. The sorted package list, the title's
 * effective driver and a map of installed drivers are handed to a TaskRunnable2 of mode 3.
 * IOExceptions are not caught here and reach the caller.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/// Runs driver-menu background tasks.
///
/// Each task returns the runnable that publishes its result on the driver
/// screen.
public final class DriverScanTask implements RunnableSupplier {
    public final int mode;
    public final DriversActivity activity;

    /// Creates the task for one driver-menu action.
    public DriverScanTask(DriversActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /// Runs the driver-menu task selected by the mode.
    @Override
    public Runnable run() throws IOException {
        return switch (this.mode) {
            case 0 -> {
                DriversActivity activity = this.activity;
                activity.driverMenu.setOnClickListener(activity.titleId, "system");
                yield new DriversRunnable(activity, 1);
            }
            case 1 -> {
                DriversActivity activity = this.activity;
                activity.driverMenu.setOnClickListener(activity.titleId, "global");
                yield new DriversRunnable(activity, 2);
            }
            default -> {
                DriversActivity activity = this.activity;
                Context context = (Context) activity.driverMenu.first;
                // This instance only detects and completes a pending removal. A second GameLibrary
                // is built for the scan below.
                GameLibrary pending = new GameLibrary(context, 2);
                // Finish a pending removal under the driver lock before scanning.
                if (pending.isRemovalPending()) {
                    // Both resources are held just while commitRemoval runs. They close in reverse
                    // order, DriverLock before ResourceLock, even if it throws.
                    try (ResourceLock natives = new ResourceLock(context.getFilesDir());
                         DriverLock recovery = new DriverLock(context)) {
                        pending.commitRemoval();
                    }
                }
                ArrayList<DriverEntry> drivers = activity.driverMenu.listDrivers();
                ArrayList<TimestampedPair> packages = new ArrayList<>();
                Context scanContext = (Context) activity.driverMenu.first;
                GameLibrary library = new GameLibrary(scanContext, 2);
                try (DriverLock scan = new DriverLock(scanContext)) {
                    // The flag is checked again while the scan lock is held. A removal still
                    // pending here aborts the scan with the driver_install_failed message instead
                    // of listing a half-removed package.
                    if (library.isRemovalPending()) {
                        throw new UiIoException(R.string.driver_install_failed);
                    }
                    Path packageRoot = GameLibrary.resolveSafePath((Path) library.root, "vulkan_drivers", "packages");
                    // A missing package root is not an error and leaves the list empty. A path
                    // that exists but is not a directory is rejected, and that includes a symbolic
                    // link, since links are not followed.
                    if (Files.exists(packageRoot, LinkOption.NOFOLLOW_LINKS)) {
                        if (!Files.isDirectory(packageRoot, LinkOption.NOFOLLOW_LINKS)) {
                            throw GameLibrary.invalidPathError();
                        }
                        try {
                            try (DirectoryStream<Path> children = Files.newDirectoryStream(packageRoot)) {
                                for (Path child : children) {
                                    // Only entries named by exactly 64 lowercase hex characters
                                    // count as packages; any other name is skipped without error.
                                    if (child.getFileName().toString().matches("[a-f0-9]{64}")) {
                                        String packageId = child.getFileName().toString();
                                        long size = 0L;
                                        // A package's size is the sum of the digest sizes of its
                                        // package, settings and cache directories. addExact turns
                                        // an overflowing sum into an ArithmeticException, which is
                                        // caught below.
                                        for (String component : new String[]{"package", "settings", "cache"}) {
                                            size = Math.addExact(size, GameLibrary.directoryDigest(
                                                    library.resolveDriverPath(component, packageId), false).totalBytes);
                                        }
                                        packages.add(new TimestampedPair(size, packageId, library.readDriverName(packageId)));
                                    }
                                }
                            }
                        } catch (ArithmeticException e) {
                            // A size total that overflows is reported as an invalid path.
                            throw GameLibrary.invalidPathError();
                        }
                        packages.sort(Comparator.comparing(new ValueExtractor(15)));
                    }
                }
                // Installed drivers are indexed by id; if two share an id, the later entry in the
                // list replaces the earlier one.
                HashMap<String, DriverEntry> installed = new HashMap<>();
                for (DriverEntry driver : drivers) {
                    installed.put(driver.id, driver);
                }
                String effective = activity.driverMenu.resolveGameDriver(activity.titleId);
                yield new TaskRunnable2(activity, packages, effective, installed, 3);
            }
        };
    }
}
