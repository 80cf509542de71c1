/*
 * Applies one placement property on a controls layout controller when invoked. The mode picks the
 * property: 0 is Position, 1 is Scale, anything else is Opacity. The same number, or 2 for the
 * default, goes to ArchiveUtils.sendValue with the track before setPlacement runs. The method
 * always returns the same shared value from I1.o_2.
 */
package jp.pridanex.emulator;

public final class PropertyResetCallback implements V1.a_2 {
    public final int mode;
    public final ControlsLayoutController target;
    public final D.j0_2 track;

    public PropertyResetCallback(ControlsLayoutController controlsLayoutController, D.j0_2 track, int mode) {
        this.mode = mode;
        this.target = controlsLayoutController;
        this.track = track;
    }

    @Override
    public final Object a() {
        I1.o_2 result = I1.o_2.a;
        ControlsLayoutController controlsLayoutController = this.target;
        D.j0_2 track = this.track;
        switch (this.mode) {
            case 0:
                // The value sent always matches the mode, so sendValue and setPlacement stay in
                // step for each property.
                ArchiveUtils.sendValue(0, track);
                controlsLayoutController.setPlacement(ViewProperty.Position);
                return result;
            case 1:
                ArchiveUtils.sendValue(1, track);
                controlsLayoutController.setPlacement(ViewProperty.Scale);
                return result;
            default:
                ArchiveUtils.sendValue(2, track);
                controlsLayoutController.setPlacement(ViewProperty.Opacity);
                return result;
        }
    }
}
