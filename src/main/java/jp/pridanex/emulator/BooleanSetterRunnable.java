/*
 * Runs the tunnel's relay loop on whichever thread executes it, passing true for mode 0 and false
 * for every other mode.
 */
package jp.pridanex.emulator;

public final class BooleanSetterRunnable implements Runnable {
    public final int mode;
    public final NetplayTunnel target;

    public BooleanSetterRunnable(NetplayTunnel target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.relayLoop(true);
                break;
            default:
                this.target.relayLoop(false);
                break;
        }
    }
}
