/*
 * Compose content function that emits a column with a themed background. The column holds a box
 * with the theme content and then, only when scrollable is false, a horizontally scrolling row
 * with one clickable icon and label per entry in items. Every layout node is emitted by the same
 * sequence on the composer: start a reusable node, create or reuse it, write measure policy,
 * locals, key hash and modifier, then end it. Groups and nodes must be closed in the exact reverse
 * order of opening, or the composer's slot table falls out of step on the next recomposition.
 * Clicking an entry runs an ActionTask that wraps onSelect and that item.
 */
package jp.pridanex.emulator;

import androidx.compose.foundation.ScrollingLayoutElement;
import androidx.compose.foundation.layout.FillElement;

import functions.ControllerFileCallback;
import functions.PairFunction;
import functions.Producer;
import gestures.Axis;
import graphics.ColorValues;
import graphics.ShapeDefaults;
import intrinsics.ContextChecks;
import lambdas.ProfileStore;
import layout.Arrangements;
import layout.Boxes;
import layout.ColumnPolicy;
import layout.Columns;
import layout.LinearArrangement;
import layout.RowPolicy;
import layout.Rows;
import layout.ScopeModifiers;
import layout.Spacing;
import measure.LayoutPolicy;
import node.NodeFactory;
import node.NodeSetter;
import node.NodeSetters;
import painter.FloatClamp;
import painter.ListUtil;
import results.DialogResult;
import runtime.EmptySlot;
import runtime.LocalValues;
import runtime.ProfileSession;
import runtime.Randomizer;
import runtime.SlotDefaults;
import runtime.StringUtils;
import saveable.SaveableState;
import saveable.StateSaver;
import scroll.ScrollPosition;
import scroll.ScrollStateFactory;
import text.TextRenderer;
import ui.Alignments;
import ui.EmptyModifier;
import ui.ModifierMaterializer;
import ui.UiModifier;
import ui.VerticalAlignment;

import java.util.List;

public final class SettingsContentLambda implements PairFunction {
    /**
     * When true, only the background column and the theme box are emitted, and the item row is
     * left out.
     */
    public final boolean scrollable;
    public final ProfileStore theme;
    /**
     * Cast to List<ModernHint> when iterated; each element supplies a drawable and a label.
     */
    public final List items;
    public final ControllerFileCallback onSelect;

    public SettingsContentLambda(boolean scrollable, ProfileStore theme, List items, ControllerFileCallback onSelect) {
        this.scrollable = scrollable;
        this.theme = theme;
        this.items = items;
        this.onSelect = onSelect;
    }

    @Override
    public final Object apply(Object a, Object b) {
        ProfileSession composer = (ProfileSession) a;
        // Skips re-emitting only when both conditions hold: the low two bits of b are 2 (for
        // example b = 6 gives 6 & 3 = 2) and the composer reports that it is skipping.
        if ((((Number) b).intValue() & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Column with a themed background holding the content box.
            EmptyModifier companion = EmptyModifier.instance;
            // The background colour comes from the TouchEditorPalette read from the
            // HintUi.hintShape composition value, drawn with a rectangle shape.
            UiModifier modifier = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.c,
                    ((TouchEditorPalette) composer.consume(HintUi.hintShape)).background, ShapeDefaults.rectangle);
            LinearArrangement normal = Arrangements.start;
            ColumnPolicy columnPolicy = Columns.measurePolicy(Alignments.columnStart, composer, 0);
            int i = composer.compoundKeyHash;
            LocalValues mapNotNull = composer.currentLocals();
            UiModifier mapToObjects = ModifierMaterializer.materialize(composer, modifier);
            NodeFactory contactInformation = NodeSetters.factory;
            // Column node: created when inserting and reused afterwards, so the setters below must
            // run on both paths.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(contactInformation);
            } else {
                composer.useNode();
            }
            NodeSetter console = NodeSetters.measurePolicySetter;
            Randomizer.set(composer, console, columnPolicy);
            NodeSetter descriptor = NodeSetters.localsSetter;
            Randomizer.set(composer, descriptor, mapNotNull);
            NodeSetter equality = NodeSetters.keyHashSetter;
            // The key hash is written only on insert or when the remembered value differs, so an
            // unchanged node is not rewritten.
            if (composer.inserting || !ContextChecks.equal(composer.rememberedValue(), i)) {
                StringUtils.updateKeyHash(i, composer, i, equality);
            }
            NodeSetter index = NodeSetters.modifierSetter;
            Randomizer.set(composer, index, mapToObjects);
            UiModifier startPath = ScopeModifiers.modify(companion);
            LayoutPolicy logical = Boxes.policyFor(Alignments.boxStart);
            int i2 = composer.compoundKeyHash;
            LocalValues identifier = composer.currentLocals();
            UiModifier it = ModifierMaterializer.materialize(composer, startPath);
            // Box node for the theme content, emitted with the same create-or-reuse sequence as
            // the column.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(contactInformation);
            } else {
                composer.useNode();
            }
            Randomizer.set(composer, console, logical);
            Randomizer.set(composer, descriptor, identifier);
            if (composer.inserting || !ContextChecks.equal(composer.rememberedValue(), i2)) {
                StringUtils.updateKeyHash(i2, composer, i2, equality);
            }
            Randomizer.set(composer, index, it);
            int i3 = 0;
            // The theme content is emitted inside the box with changed flags 0; the end(true) that
            // follows closes the box node.
            theme.apply(composer, i3);
            composer.end(true);
            // Replace group around the optional row, so switching scrollable swaps only this part
            // and leaves the box before it alone; it is closed by the end(false) near the end.
            composer.startReplaceGroup(1450684213);
            if (!this.scrollable) {
                // Horizontally scrolling row with one clickable icon and label per item.
                FillElement start = androidx.compose.foundation.layout.c_2.a;
                Object[] object3 = new Object[0];
                StateSaver scope = ScrollPosition.saver;
                boolean result = composer.changedInt(0);
                Object unit = composer.rememberedValue();
                EmptySlot f = SlotDefaults.empty;
                // A new ScrollStateFactory is made when changedInt(0) reports a change or the slot
                // is still empty on first composition; otherwise the remembered one is reused.
                if (result || unit == f) {
                    unit = new ScrollStateFactory(0, 2);
                    composer.updateRememberedValue(unit);
                }
                // Scroll state for the row, remembered through SaveableState with
                // ScrollPosition.saver; the same object drives both the horizontal scroll modifier
                // and the ScrollingLayoutElement below.
                ScrollPosition scrollState = (ScrollPosition) SaveableState.remember(object3, scope, (Producer) unit, composer, 0, 4);
                UiModifier obj8 = androidx.compose.foundation.layout.b_2.b(androidx.compose.foundation.a_2.g(start, scrollState,
                        Axis.Horizontal, true, null, scrollState.interactions, true, null)
                        .then(new ScrollingLayoutElement(scrollState)), 8);
                // Items in the row are spaced 20 apart and aligned to the top.
                RowPolicy measurePolicy = Rows.measurePolicy(new Spacing(20), Alignments.rowTop, composer, 6);
                int i8 = composer.compoundKeyHash;
                LocalValues cbrt2 = composer.currentLocals();
                UiModifier day = ModifierMaterializer.materialize(composer, obj8);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(contactInformation);
                } else {
                    composer.useNode();
                }
                Randomizer.set(composer, console, measurePolicy);
                Randomizer.set(composer, descriptor, cbrt2);
                if (composer.inserting || !ContextChecks.equal(composer.rememberedValue(), i8)) {
                    StringUtils.updateKeyHash(i8, composer, i8, equality);
                }
                Randomizer.set(composer, index, day);
                // Replace group that wraps the loop, so the number of items may change between
                // compositions; it is closed by the end(false) after the loop.
                composer.startReplaceGroup(-165590433);
                for (ModernHint item2 : (List<ModernHint>) this.items) {
                    UiModifier clickable = androidx.compose.foundation.layout.c_2.b(companion, 48);
                    composer.startReplaceGroup(-1633490746);
                    // Uses | rather than || so that both changed calls always run; each one
                    // records its argument in the slot table, and skipping one would shift the
                    // slots that follow.
                    boolean ok = composer.changed(this.onSelect) | composer.changed(item2);
                    Object localeTag = composer.rememberedValue();
                    if (ok || localeTag == f) {
                        // A new click action is built when onSelect or the item has changed or
                        // nothing is remembered yet; otherwise the stored one keeps its identity
                        // across recompositions.
                        localeTag = new ActionTask(1, this.onSelect, item2);
                        composer.updateRememberedValue(localeTag);
                    }
                    Producer onClick = (Producer) localeTag;
                    composer.end(false);
                    UiModifier clickableModifier = Clickables.clickable(clickable, null, null, onClick, 15);
                    float f2 = 6;
                    UiModifier rowModifier = androidx.compose.foundation.layout.b_2.b(clickableModifier, f2);
                    VerticalAlignment centeredVertical = Alignments.centerVertically;
                    // Each item row centres its icon and label vertically and is a node of its
                    // own, closed by the end(true) after the text.
                    RowPolicy rowPolicy = Rows.measurePolicy(Arrangements.start, centeredVertical, composer, 48);
                    int i12 = composer.compoundKeyHash;
                    LocalValues cbrt3 = composer.currentLocals();
                    UiModifier rowModifiers = ModifierMaterializer.materialize(composer, rowModifier);
                    NodeFactory rowFactory = NodeSetters.factory;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(rowFactory);
                    } else {
                        composer.useNode();
                    }
                    Randomizer.set(composer, NodeSetters.measurePolicySetter, rowPolicy);
                    Randomizer.set(composer, NodeSetters.localsSetter, cbrt3);
                    NodeSetter remove = NodeSetters.keyHashSetter;
                    if (composer.inserting || !ContextChecks.equal(composer.rememberedValue(), i12)) {
                        StringUtils.updateKeyHash(i12, composer, i12, remove);
                    }
                    Randomizer.set(composer, NodeSetters.modifierSetter, rowModifiers);
                    ListUtil.image(FloatClamp.painterFor(item2.drawable, composer), null,
                            androidx.compose.foundation.layout.c_2.d(companion, 24), null, null, 0.0F, composer, 432, 120);
                    long j = ColorValues.labelColor;
                    UiModifier padded = androidx.compose.foundation.layout.b_2.d(f2, 0.0F, 14);
                    // The label is drawn in ColorValues.labelColor with a modifier built from f2,
                    // the same 6 that is used for the row modifier.
                    TextRenderer.render(item2.label, padded, j, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 432, 0, 131064);
                    composer.end(true);
                }
                // Closing order: loop group, row node, outer replace group, column node, which
                // matches the opens in reverse.
                composer.end(false);
                composer.end(true);
            }
            composer.end(false);
            composer.end(true);
        }
        // Returns the shared DialogResult.instance whether the body ran or was skipped.
        return DialogResult.instance;
    }
}
