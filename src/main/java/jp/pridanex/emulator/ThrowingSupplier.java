/*
 * Supplies a value from run, throwing checked exceptions undeclared. As a ProgressCallback its
 * call is run, so a supplier can be handed to BackupActivity.runTransfer as the background job.
 */
package jp.pridanex.emulator;

public interface ThrowingSupplier extends ProgressCallback {
    Object run();

    @Override
    default Object call() {
        return run();
    }
}
