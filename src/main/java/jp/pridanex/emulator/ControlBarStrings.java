/*
 * The texts of the touch layout editor's control bar (ArchiveUtils.ControllerBar), read from
 * resources by ComposeContentLambda in this order: the editor title, the value formatter
 * (fills in a value, PreferenceUpdateHandler kind 4), the add label, the set-to formatter (kind 5)
 * and the labels of the bar's actions.
 */
package jp.pridanex.emulator;

public final class ControlBarStrings {
    public final String title;
    public final V1.c_2 valueText;
    public final String add;
    public final V1.c_2 valueSetText;
    public final String undo;
    public final String redo;
    public final String delete;
    public final String properties;
    public final String bringToFront;
    public final String layers;
    public final String duplicate;
    public final String reset;
    public final String selectPrevious;
    public final String selectNext;
    public final String move;
    public final String save;
    public final String snapToGrid;
    public final String hide;
    public final String resize;
    public final String preview;
    public final String zoomReset;
    public final String zoomOut;
    public final String zoomIn;
    public final String menu;
    public final String exit;
    public final String help;

    public ControlBarStrings(String title, V1.c_2 valueText, String add, V1.c_2 valueSetText, String undo,
            String redo, String delete, String properties, String bringToFront, String layers,
            String duplicate, String reset, String selectPrevious, String selectNext, String move,
            String save, String snapToGrid, String hide, String resize, String preview,
            String zoomReset, String zoomOut, String zoomIn, String menu, String exit, String help) {
        this.title = title;
        this.valueText = valueText;
        this.add = add;
        this.valueSetText = valueSetText;
        this.undo = undo;
        this.redo = redo;
        this.delete = delete;
        this.properties = properties;
        this.bringToFront = bringToFront;
        this.layers = layers;
        this.duplicate = duplicate;
        this.reset = reset;
        this.selectPrevious = selectPrevious;
        this.selectNext = selectNext;
        this.move = move;
        this.save = save;
        this.snapToGrid = snapToGrid;
        this.hide = hide;
        this.resize = resize;
        this.preview = preview;
        this.zoomReset = zoomReset;
        this.zoomOut = zoomOut;
        this.zoomIn = zoomIn;
        this.menu = menu;
        this.exit = exit;
        this.help = help;
    }
}
