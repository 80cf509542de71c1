/*
 * The texts of the touch layout editor's screen (ArchiveUtils.ControllerBar): the row list
 * (ControlRowContent: section titles, value texts and on/off words) and the fine-tune screen
 * (FineTuneScreenContent: title, tab and slider labels, the default hint and the hint formatters
 * that fill in a control's name or the number of selected controls).
 */
package jp.pridanex.emulator;

public final class StateHolderLabels {
    public final String title;
    public final String layoutTitle;
    public final String paddingTitle;
    public final String spacingTitle;
    public final String selectedControlTitle;
    public final String groupSelectionValue;
    public final String scopeTitle;
    public final String selectionScopeValue;
    public final String allControlsScopeValue;
    public final String primaryToggleTitle;
    public final String secondaryToggleTitle;
    public final String onValue;
    public final String offValue;
    public final String countTitle;
    public final String scaleTitle;
    public final String opacityTitle;
    public final String primaryActionTitle;
    public final String secondaryActionTitle;
    public final String resetTitle;
    public final String positionLabel;
    public final String positionXLabel;
    public final String positionYLabel;
    public final String defaultHint;
    /** Handed to hintFormatter while the selection is being repositioned. */
    public final String positionHintKey;
    /** Formats the hint for one control from its label. */
    public final V1.c_2 hintFormatter;
    /** Formats the hint for several controls from their number. */
    public final V1.c_2 groupHintFormatter;

    /**
     * ComposeContentLambda builds it positionally, reading the texts from resources in this order;
     * the two formatters are the activity's PreferenceUpdateHandler kinds 4 and 5.
     */
    public StateHolderLabels(String title, V1.c_2 hintFormatter, String defaultHint,
            V1.c_2 groupHintFormatter, String primaryActionTitle, String secondaryActionTitle,
            String selectedControlTitle, String groupSelectionValue, String scopeTitle,
            String selectionScopeValue, String allControlsScopeValue, String resetTitle,
            String countTitle, String secondaryToggleTitle, String positionLabel, String onValue,
            String primaryToggleTitle, String offValue, String scaleTitle, String opacityTitle,
            String positionXLabel, String positionYLabel, String positionHintKey,
            String layoutTitle, String paddingTitle, String spacingTitle) {
        this.title = title;
        this.layoutTitle = layoutTitle;
        this.paddingTitle = paddingTitle;
        this.spacingTitle = spacingTitle;
        this.selectedControlTitle = selectedControlTitle;
        this.groupSelectionValue = groupSelectionValue;
        this.scopeTitle = scopeTitle;
        this.selectionScopeValue = selectionScopeValue;
        this.allControlsScopeValue = allControlsScopeValue;
        this.primaryToggleTitle = primaryToggleTitle;
        this.secondaryToggleTitle = secondaryToggleTitle;
        this.onValue = onValue;
        this.offValue = offValue;
        this.countTitle = countTitle;
        this.scaleTitle = scaleTitle;
        this.opacityTitle = opacityTitle;
        this.primaryActionTitle = primaryActionTitle;
        this.secondaryActionTitle = secondaryActionTitle;
        this.resetTitle = resetTitle;
        this.positionLabel = positionLabel;
        this.positionXLabel = positionXLabel;
        this.positionYLabel = positionYLabel;
        this.defaultHint = defaultHint;
        this.positionHintKey = positionHintKey;
        this.hintFormatter = hintFormatter;
        this.groupHintFormatter = groupHintFormatter;
    }
}
