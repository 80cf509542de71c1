/*
 * Builds the settings editor for an on-screen touch control and moves values between a control's
 * properties and editable rows. buildSettingItems turns a TouchControlProperties into SettingItem
 * rows for one group, using the option lists in the static fields. copyWithValue writes an edited
 * string back by key, so both methods must use the same key strings. DialogContent, SettingRow,
 * SettingHeader and SettingDropdown are composable functions: each opens a restart group, packs
 * which arguments changed into flag words, then either skips or emits its UI, and finally
 * registers a block holding its arguments for a later rerun. formatFloat, wrapIndex and
 * parseClampedFloat are pure helpers for range text, index wrapping and numeric input.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;

import checks.Checks;
import collections.Lists;
import errors.UnmatchedBranchException;
import fonts.TextWeight;
import functions.ControllerFileCallback;
import functions.ControllerFileSource;
import functions.PairFunction;
import graphics.Colors;
import graphics.Shapes;
import interaction.InteractionTracker;
import lambdas.ComposableLambdas;
import layouts.Arrangements;
import layouts.BoxLayouts;
import layouts.ColumnLayouts;
import layouts.ColumnPolicy;
import layouts.RowLayouts;
import layouts.RowPolicy;
import layouts.RowWeights;
import material.MaximizeKt;
import measure.LayoutPolicy;
import nodes.NodeFactory;
import nodes.NodeSetter;
import nodes.UiNodeOps;
import platform.AndroidLocals;
import runtime.ComposeSupport;
import runtime.ComposerCore;
import runtime.ComposerDefaults;
import runtime.EmptyMarker;
import runtime.LocalValueMap;
import runtime.RestartScope;
import runtime.RuntimeFunctions;
import strings.FloatUtils;
import strings.StringTrim;
import support.ResultHelper;
import ui.Alignments;
import ui.ModifierMaterializer;
import ui.UiModifier;
import ui.UiModifierRoot;
import ui.VerticalAlignment;
import units.TextUnits;
import utils.ClampUtils;
import utils.SingletonLists;

import java.util.List;

/**
 * Abstract and made only of static members, so the type groups the editor's functions and option
 * lists and is never instantiated here.
 */
public abstract class ControlSettings {
	/**
	 * Choice options given by buildSettingItems to both the "action" and "secondary_action" items;
	 * the first entry is "none".
	 */
	public static final List buttonNames = Lists.listOf(new String[]{"none", "a", "b", "x", "y", "lb", "rb", "lt", "rt", "back", "start", "ls", "rs", "dpad_up", "dpad_down", "dpad_left", "dpad_right", "move", "look", "pause"});
	/**
	 * Choice options for the "secondary_output" item.
	 */
	public static final List lookOrMoveModes = Lists.listOf(new String[]{"none", "look", "move"});
	/**
	 * Choice options for the "secondary_trigger" item.
	 */
	public static final List touchModes = Lists.listOf(new String[]{"none", "hold", "hold_drag", "double_tap", "double_tap_forward"});
	/**
	 * Choice options for the "tint" item; the first entry is "auto".
	 */
	public static final List themeColors = Lists.listOf(new String[]{"auto", "amber", "sky", "mint", "rose", "lime", "coral", "slate"});
	/**
	 * Choice options for the "shape" item.
	 */
	public static final List shapeTypes = Lists.listOf(new String[]{"circle", "rounded_rect"});

	/**
	 * Emits the dialog body by handing a remembered DialogContentBody, which captures every
	 * argument except the composer, to EditorTheme.HintBanner. Sixteen arguments need change
	 * tracking, more than one int holds, so they are split across flags and flags2.
	 */
	public static final void DialogContent(final AlertDialog dialog, final TouchControl control, final D.j0_2 editMode, final D.j0_2 visibilityData, final D.l0_2 visibilityText, final D.l0_2 selectedControlId, final D.l0_2 controls, final V1.c_2 onSelect, final V1.c_2 onDelete, final V1.e_2 onMove, final V1.c_2 onUpdate, final SettingEditAction applyPortraitSetting, final CancelEditAction onRestorePortraitCancel, final V1.a_2 loadCapturedPortraitMode, final SettingEditAction savePortraitMode, final DialogDismisser dismissDialog, D.q_2 composer, final int changed) {
		composer.startRestartGroup(-1170628343);
		// Each argument owns a 3-bit slot, with the low value meaning unchanged and the doubled
		// value meaning changed: dialog adds 2 or 4, control 16 or 32, and so on up to onMove at
		// 268435456 or 536870912. With changed = 0 and all ten unchanged, flags is
		// 2+16+128+1024+8192+65536+524288+4194304+33554432+268435456 = 306783378, the value the
		// skip test expects.
		int flags = changed | (composer.changedInstance(dialog) ? 4 : 2) | (composer.changed(control) ? 32 : 16) | (composer.changed(editMode) ? 256 : 128)
				| (composer.changed(visibilityData) ? 2048 : 1024);
		flags |= (composer.changed(visibilityText) ? 16384 : 8192);
		flags |= (composer.changed(selectedControlId) ? 131072 : 65536);
		flags |= (composer.changed(controls) ? 1048576 : 524288);
		flags |= (composer.changedInstance(onSelect) ? 8388608 : 4194304);
		flags |= (composer.changedInstance(onDelete) ? 67108864 : 33554432);
		flags |= (composer.changedInstance(onMove) ? 536870912 : 268435456);
		// flags2 does not include the caller's changed bits, so its bit 0 is always clear. Six
		// unchanged slots sum to 2+16+128+1024+8192+65536 = 74898, the value compared in the skip
		// test.
		int flags2 = (composer.changedInstance(onUpdate) ? 4 : 2);
		flags2 |= (composer.changedInstance(applyPortraitSetting) ? 32 : 16);
		flags2 |= (composer.changedInstance(onRestorePortraitCancel) ? 256 : 128);
		// The condition is negated but keeps the same encoding as the other lines: 1024 when
		// loadCapturedPortraitMode is unchanged, 2048 when it changed.
		flags2 |= (!composer.changedInstance(loadCapturedPortraitMode) ? 1024 : 2048);
		flags2 |= (composer.changedInstance(savePortraitMode) ? 16384 : 8192);
		flags2 |= (composer.changedInstance(dismissDialog) ? 131072 : 65536);
		// Skip only when no argument changed and the composer allows skipping
		if ((flags & 0x12492493) == 306783378 && (0x12493 & flags2) == 74898 && composer.getSkipping()) {
			composer.skipToGroupEnd();
		} else {
			HintUi.HintBanner(ComposableLambdas.remember(144022341,
					new PickerDialogContent(editMode, visibilityText, visibilityData, selectedControlId, applyPortraitSetting, loadCapturedPortraitMode, onRestorePortraitCancel, dismissDialog, savePortraitMode, dialog, control, onSelect, onDelete, onMove, onUpdate, controls), composer), composer, 6);
		}
		// The returned scope is null-checked. When present, it receives an AlertDialogInvoker
		// holding every argument and the original changed value, not the flags computed here.
		RestartScope scopeUpdate = composer.endRestartGroup();
		if (scopeUpdate != null) {
			scopeUpdate.block = new AlertDialogInvoker(dialog, control, editMode, visibilityData, visibilityText, selectedControlId, controls, onSelect, onDelete, onMove, onUpdate, applyPortraitSetting, onRestorePortraitCancel, loadCapturedPortraitMode, savePortraitMode, dismissDialog, changed);
		}
	}

	/**
	 * Draws one tappable setting row with two children. On the left, a weighted column shows the
	 * label and, for Number items, the min–max range. On the right is the current value text.
	 * Selection switches the background from the theme card colour to green and adds a 2-unit
	 * foreground border. Taps go through ComposVeViewKt.selectableClickable with load and a
	 * remembered SettingRowAction built from load, item, delete and putItem.
	 */
	public static final void SettingRow(final SettingItem item, final boolean select, final String value, final V1.a_2 load, final V1.c_2 putItem, final V1.a_2 delete, ComposerCore composer, final int changed) {
		composer.startRestartGroup(549073671);
		int flags = changed | (composer.changedInstance(item) ? 4 : 2);
		flags |= (composer.changedFlag(select) ? 32 : 16);
		flags |= (composer.changed(value) ? 256 : 128);
		flags |= (composer.changedInstance(load) ? 2048 : 1024);
		flags |= (composer.changedInstance(putItem) ? 16384 : 8192);
		final int finalFlags = flags | (composer.changedInstance(delete) ? 131072 : 65536);
		// Skipping needs all six slots unchanged and bit 0 clear. With changed = 0 that means
		// finalFlags & 0x12493 equals 2+16+128+1024+8192+65536 = 74898; a changed value (256
		// instead of 128) breaks the match.
		if ((0x12493 & finalFlags) == 74898 && composer.getSkipping()) {
			composer.skipToGroupEnd();
		} else {
			long backgroundColor;
			if (select) {
				// Each branch opens a group with its own key so the composer can tell which branch
				// ran. The single end(false) after the if closes whichever group was opened.
				composer.startReplaceableGroup(-621170836);
				backgroundColor = ((TouchEditorPalette) composer.consume(HintUi.hintShape)).green;
			} else {
				composer.startReplaceableGroup(-621169461);
				backgroundColor = ((TouchEditorPalette) composer.consume(HintUi.hintShape)).card;
			}
			composer.end(false);
			UiModifierRoot baseModifier = UiModifierRoot.INSTANCE;
			UiModifier bordered = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.b(androidx.compose.foundation.layout.c_2.a, 50), backgroundColor, Shapes.rectangle).then(select ? ResultHelper.border(baseModifier, 2, Colors.foreground) : baseModifier);
			composer.startReplaceableGroup(1849434622);
			// The InteractionTracker is created only while the slot still holds the EMPTY marker,
			// then stored. Every later pass passes the same instance to selectableClickable.
			Object rememberedValue = composer.rememberedValue();
			EmptyMarker empty = ComposerDefaults.EMPTY;
			if (rememberedValue == empty) {
				rememberedValue = new InteractionTracker();
				composer.updateRememberedValue(rememberedValue);
			}
			InteractionTracker interactionSource = (InteractionTracker) rememberedValue;
			composer.end(false);
			composer.startReplaceableGroup(-1224400529);
			// The action is rebuilt when load's slot reads 2048, delete's reads 131072 or
			// putItem's reads 16384, each meaning changed, or when item is a new instance. The
			// non-short-circuit | makes changedInstance(item) run on every pass whatever the other
			// terms give.
			boolean keyFlags = (finalFlags & 0x1c00) == 2048 | composer.changedInstance(item) | (0x70000 & finalFlags) == 131072 | (0xe000 & finalFlags) == 16384;
			Object rememberedValue2 = composer.rememberedValue();
			if (keyFlags || rememberedValue2 == empty) {
				rememberedValue2 = new SettingRowAction(load, item, delete, putItem);
				composer.updateRememberedValue(rememberedValue2);
			}
			V1.a_2 onSelector = (V1.a_2) rememberedValue2;
			composer.end(false);
			UiModifier clickable = androidx.compose.foundation.layout.b_2.c(ComposeViewKt.selectableClickable(bordered, interactionSource, load, onSelector, 1), 12, 7);
			VerticalAlignment boxAlignment = Alignments.centerVertically;
			// The row places its children from the start edge and centres them vertically.
			RowPolicy boxPolicy = RowLayouts.rowPolicy(Arrangements.start, boxAlignment, composer, 48);
			int boxCompositeKey = composer.compositeKeyHash;
			LocalValueMap boxCompositionLocalMap = composer.currentCompositionLocalMap();
			UiModifier boxModifier = ModifierMaterializer.materialize(composer, clickable);
			NodeFactory boxConstructor = UiNodeOps.constructor;
			// Node emission must follow this order. First startNode, then createNode on first
			// insertion or useNode on recomposition. Next come the measure policy, composition
			// locals, composite key and modifier, all before any child. The matching end(true)
			// closes the node.
			composer.startNode();
			if (composer.inserting) {
				composer.createNode(boxConstructor);
			} else {
				composer.useNode();
			}
			NodeSetter updateMeasurePolicy = UiNodeOps.setMeasurePolicy;
			RuntimeFunctions.set(composer, updateMeasurePolicy, boxPolicy);
			NodeSetter updateLocals = UiNodeOps.setLocals;
			RuntimeFunctions.set(composer, updateLocals, boxCompositionLocalMap);
			NodeSetter updateCompositeKey = UiNodeOps.setCompositeKeyHash;
			// The composite key is written only on insertion or when the stored key differs, so an
			// unchanged row does not update its node again.
			if (composer.inserting || !Checks.areEqual(composer.rememberedValue(), boxCompositeKey)) {
				ComposeSupport.applyCompositeKey(boxCompositeKey, composer, boxCompositeKey, updateCompositeKey);
			}
			NodeSetter updateModifier = UiNodeOps.setModifier;
			RuntimeFunctions.set(composer, updateModifier, boxModifier);
			// Weight 1.0 gives the label column all width the value text leaves free in the row.
			UiModifier columnModifier = RowWeights.weight(baseModifier, 1.0F);
			ColumnPolicy columnPolicy = ColumnLayouts.columnPolicy(Alignments.start, composer, 0);
			int columnCompositeKey = composer.compositeKeyHash;
			LocalValueMap columnCompositionLocalMap = composer.currentCompositionLocalMap();
			UiModifier columnMaterialized = ModifierMaterializer.materialize(composer, columnModifier);
			composer.startNode();
			if (composer.inserting) {
				composer.createNode(boxConstructor);
			} else {
				composer.useNode();
			}
			RuntimeFunctions.set(composer, updateMeasurePolicy, columnPolicy);
			RuntimeFunctions.set(composer, updateLocals, columnCompositionLocalMap);
			if (composer.inserting || !Checks.areEqual(composer.rememberedValue(), columnCompositeKey)) {
				ComposeSupport.applyCompositeKey(columnCompositeKey, composer, columnCompositeKey, updateCompositeKey);
			}
			RuntimeFunctions.set(composer, updateModifier, columnMaterialized);

			String label = item.label;
			long textColor = Colors.foreground;
			MaximizeKt.text(label, null, textColor, TextUnits.sp(15), TextWeight.labelWeight, 0L, null, 0L, 0, false, 0, 0, null, composer, 200064, 0, 131026);
			composer.startReplaceableGroup(1989542386);
			SettingValueType numberType = SettingValueType.Number;
			// Only Number items get a range line. For example, an item with bounds 0.25 and 4.0
			// shows "0.25 - 4", because formatFloat prints whole numbers without a decimal point.
			if (item.type == numberType) {
				String range = formatFloat(item.minValue) + " - " + formatFloat(item.maxValue);
				composer.startReplaceableGroup(1989547145);
				// Selected rows draw the range in the foreground colour at 0.82 alpha; unselected
				// rows use the theme's mutedText colour. The colour lookup sits in its own group
				// because it reads the theme only on one side of the conditional.
				long rangeColor = select ? Colors.withAlpha(textColor, 0.82F) : ((TouchEditorPalette) composer.consume(HintUi.hintShape)).mutedText;
				composer.end(false);
				MaximizeKt.text(range, null, rangeColor, TextUnits.sp(10), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 3072, 0, 131058);
			}
			// Closes the Number-range group, then end(true) closes the column node so the value
			// text becomes the row's second child.
			composer.end(false);
			composer.end(true);

			long valueSize = TextUnits.sp(14);
			TextWeight valueWeight = TextWeight.valueWeight;
			// finalFlags >> 6 & 0xe moves value's slot from bits 7–9 down to bits 1–3, the text
			// call's first-argument slot. For example, an unchanged value contributes 128, which
			// becomes 2 here; a changed one contributes 256, which becomes 4.
			MaximizeKt.text(value, androidx.compose.foundation.layout.c_2.g(baseModifier, 260), textColor, valueSize, valueWeight, 0L, null, 0L, 2, false, 1, 0, null,
					composer, finalFlags >> 6 & 0xe | 0x30db0, 3120, 120784);
			// Closes the row node opened before the column.
			composer.end(true);
		}

		RestartScope scopeUpdate = composer.endRestartGroup();
		if (scopeUpdate != null) {
			// SettingRowBlock keeps the original arguments and changed value for a later rerun of
			// this row.
			scopeUpdate.block = new SettingRowBlock(item, select, value, load, putItem, delete, changed);
		}
	}

	/**
	 * Draws a tappable header with centred text. It uses the same green-or-card background and
	 * selected border as SettingRow. Unlike SettingRow, it has no remembered click wrapper, range
	 * line or value text, and load itself is the click action.
	 */
	public static final void SettingHeader(final String text, final boolean select, final V1.a_2 load, ComposerCore composer, final int changed) {
		composer.startRestartGroup(-698922357);
		int flags = changed | (composer.changed(text) ? 4 : 2);
		flags |= (composer.changedFlag(select) ? 32 : 16);
		flags |= (composer.changedInstance(load) ? 256 : 128);
		// With changed = 0 and nothing changed, flags is 2+16+128 = 146 and the header skips. If
		// only text changed, flags is 4+16+128 = 148, and 148 & 0x93 = 144, so it recomposes.
		if ((flags & 0x93) == 146 && composer.getSkipping()) {
			composer.skipToGroupEnd();
		} else {
			UiModifier baseModifier = UiModifierRoot.INSTANCE;
			UiModifier sized = androidx.compose.foundation.layout.c_2.b(androidx.compose.foundation.layout.c_2.a, 48);

			long backgroundColor;
			if (select) {
				// Branch-specific group keys, closed by the shared end(false) below, as in
				// SettingRow.
				composer.startReplaceableGroup(-1649479728);
				backgroundColor = ((TouchEditorPalette) composer.consume(HintUi.hintShape)).green;
			} else {
				composer.startReplaceableGroup(-1649478353);
				backgroundColor = ((TouchEditorPalette) composer.consume(HintUi.hintShape)).card;
			}
			composer.end(false);

			UiModifier updated = androidx.compose.foundation.a_2.b(sized, backgroundColor, Shapes.rectangle).then(select ? ResultHelper.border(baseModifier, 2, Colors.foreground) : baseModifier);

			composer.startReplaceableGroup(1849434622);
			Object rememberedValue = composer.rememberedValue();
			// Same one-time creation of the InteractionTracker as in SettingRow, keyed by the same
			// group key.
			if (rememberedValue == ComposerDefaults.EMPTY) {
				rememberedValue = new InteractionTracker();
				composer.updateRememberedValue(rememberedValue);
			}
			InteractionTracker interactionSource = (InteractionTracker) rememberedValue;
			composer.end(false);

			// The third argument is null here where SettingRow passes load, and load is passed as
			// the click action instead of a remembered wrapper.
			P.m_2 clickable = ComposeViewKt.selectableClickable(updated, interactionSource, null, load, 9);
			UiModifier paddingModifier = androidx.compose.foundation.layout.b_2.c(clickable, 12, 0);

			// A box policy that centres its single text child.
			LayoutPolicy boxPolicy = BoxLayouts.boxPolicy(Alignments.center);
			int compositeKey = composer.compositeKeyHash;
			LocalValueMap compositionLocalMap = composer.currentCompositionLocalMap();
			UiModifier boxModifier = ModifierMaterializer.materialize(composer, paddingModifier);

			NodeFactory constructor = UiNodeOps.constructor;
			// Same node emission order as SettingRow: create or reuse the node, then set policy,
			// locals, composite key and modifier before the child.
			composer.startNode();
			if (composer.inserting) {
				composer.createNode(constructor);
			} else {
				composer.useNode();
			}

			RuntimeFunctions.set(composer, UiNodeOps.setMeasurePolicy, boxPolicy);
			RuntimeFunctions.set(composer, UiNodeOps.setLocals, compositionLocalMap);
			NodeSetter updateCompositeKey = UiNodeOps.setCompositeKeyHash;
			if (composer.inserting || !Checks.areEqual(composer.rememberedValue(), compositeKey)) {
				ComposeSupport.applyCompositeKey(compositeKey, composer, compositeKey, updateCompositeKey);
			}
			RuntimeFunctions.set(composer, UiNodeOps.setModifier, boxModifier);

			// flags & 0xe forwards text's own slot as the change bits for the text call's first
			// argument.
			MaximizeKt.text(text, null, Colors.foreground, TextUnits.sp(15), TextWeight.labelWeight, 0L, null, 0L, 0, false, 0, 0, null, composer,
					flags & 0xe | 0x30d80, 0, 131026);
			// Closes the box node.
			composer.end(true);
		}

		RestartScope recomposeScope = composer.endRestartGroup();
		if (recomposeScope != null) {
			// SettingHeaderRunner keeps text, select, load and the original changed value for a
			// rerun.
			recomposeScope.block = new SettingHeaderRunner(text, select, load, changed);
		}
	}

	/**
	 * Emits no UI. It remembers a SettingChangeHandler built from the current Context, text, value
	 * and both edit actions, then passes text and that handler to RuntimeFunctions.runEffect.
	 */
	public static final void SettingDropdown(String text, D.l0_2 value, SettingEditAction settingEditAction, CancelEditAction cancelEditAction, ComposerCore composer, int changed) {
		composer.startRestartGroup(1278973443);
		int flags = changed | (composer.changed(text) ? 4 : 2);
		flags |= (composer.changed(value) ? 32 : 16);
		flags |= (composer.changedInstance(settingEditAction) ? 256 : 128);
		flags |= (composer.changedInstance(cancelEditAction) ? 2048 : 1024);
		if ((flags & 0x493) == 1170 && composer.getSkipping()) {
			composer.skipToGroupEnd();
		} else {
			// The Context comes from the composition local each pass; a different instance forces
			// a new handler below.
			Context context = (Context) composer.consume(AndroidLocals.localContext);
			composer.startReplaceableGroup(-1224400529);
			// The handler is rebuilt when text's slot reads 4, value's 32, settingEditAction's 256
			// or cancelEditAction's 2048, each meaning changed, or when the Context instance
			// differs. Otherwise the remembered handler is reused.
			boolean invalid = (flags & 0xe) == 4 | composer.changedInstance(context) | (flags & 0x70) == 32 | (flags & 0x1c00) == 2048
					| (flags & 0x380) == 256;
			Object rememberedValue = composer.rememberedValue();
			if (invalid || rememberedValue == ComposerDefaults.EMPTY) {
				SettingChangeHandler handler = new SettingChangeHandler(context, text, value, cancelEditAction, settingEditAction, 1);
				composer.updateRememberedValue(handler);
				rememberedValue = handler;
			}
			ControllerFileCallback effect = (ControllerFileCallback) rememberedValue;
			composer.end(false);
			RuntimeFunctions.runEffect(text, effect, composer);
		}
		RestartScope scopeUpdate = composer.endRestartGroup();
		if (scopeUpdate != null) {
			// ProfileCallback keeps all four arguments and the original changed value for a rerun.
			scopeUpdate.block = new ProfileCallback(text, value, settingEditAction, cancelEditAction, changed);
		}
	}

	/**
	 * Chooses the rows for one setting group by type.ordinal(), from 0 to 5; any other ordinal
	 * throws UnmatchedBranchException. Each SettingItem gets a key that copyWithValue recognises,
	 * a title from a string resource, a value kind, and the current value as a string. Choice
	 * items also get an option list, followed by three floats and a trailing int.
	 */
	public static final List buildSettingItems(final Context context, final LabelResource type, final TouchControlProperties controlProperties) {
		SettingValueType choiceType = SettingValueType.Choice;
		SettingValueType toggleType = SettingValueType.Toggle;
		SettingValueType numberType = SettingValueType.Number;

		switch (type.ordinal()) {
			case 0: {
				SettingItem[] items = new SettingItem[2];
				String labelTitle = context.getString(2131559908);
				// Text and Choice items pass the property string unchanged; only Choice items
				// carry an option list.
				items[0] = new SettingItem("label", labelTitle, SettingValueType.Text, controlProperties.label, null, 0.0F, 0.0F, 0.0F, 240);
				String shapeTitle = context.getString(2131559916);
				items[1] = new SettingItem("shape", shapeTitle, choiceType, controlProperties.shape, shapeTypes, 0.0F, 0.0F, 0.0F, 224);
				return Lists.listOf(items);
			}
			case 1: {
				String actionTitle = context.getString(2131559887);
				return SingletonLists.of(new SettingItem("action", actionTitle, choiceType, controlProperties.action, buttonNames, 0.0F, 0.0F, 0.0F, 224));
			}
			case 2: {
				SettingItem[] items = new SettingItem[6];
				String string = context.getString(2131559903);
				// Toggle values are stored as "true" or "false" via String.valueOf. copyWithValue
				// reads them back with Boolean.parseBoolean, so any other text becomes false.
				items[0] = new SettingItem("hold_captured", string, toggleType, String.valueOf(controlProperties.holdWhileCaptured), null, 0.0F, 0.0F, 0.0F, 240);
				String string1 = context.getString(2131559913);
				items[1] = new SettingItem("relative_look", string1, toggleType, String.valueOf(controlProperties.relativeLook), null, 0.0F, 0.0F, 0.0F, 240);
				String string2 = context.getString(2131559899);
				items[2] = new SettingItem("dpad_ring", string2, toggleType, String.valueOf(controlProperties.dpadRing), null, 0.0F, 0.0F, 0.0F, 240);
				String string3 = context.getString(2131559894);
				// Number values are passed as the property's stored string; they are neither
				// parsed nor clamped here.
				items[3] = new SettingItem("capture_priority", string3, numberType, controlProperties.capturePriority, null, 0.0F, 255.0F, 1.0F, 16);
				String string4 = context.getString(2131559901);
				items[4] = new SettingItem("held_look", string4, numberType, controlProperties.heldLookScale, null, 0.25F, 4.0F, 0.05F, 16);
				String string5 = context.getString(2131559902);
				items[5] = new SettingItem("held_move", string5, numberType, controlProperties.heldMoveScale, null, 0.25F, 4.0F, 0.05F, 16);
				return Lists.listOf(items);
			}
			case 3: {
				SettingItem[] items = new SettingItem[11];
				String string = context.getString(2131559897);
				items[0] = new SettingItem("deadzone", string, numberType, controlProperties.deadzone, null, 0.0F, 0.95F, 0.0F, 144);
				String string1 = context.getString(2131559888);
				items[1] = new SettingItem("activation", string1, numberType, controlProperties.activationRadius, null, 0.05F, 1.0F, 0.0F, 144);
				String string2 = context.getString(2131559905);
				items[2] = new SettingItem("horizontal", string2, numberType, controlProperties.horizontalScale, null, 0.1F, 4.0F, 0.0F, 144);
				String string3 = context.getString(2131559921);
				items[3] = new SettingItem("vertical", string3, numberType, controlProperties.verticalScale, null, 0.1F, 4.0F, 0.0F, 144);
				String string4 = context.getString(2131559898);
				items[4] = new SettingItem("diagonal", string4, numberType, controlProperties.diagonalScale, null, 0.1F, 4.0F, 0.0F, 144);
				String string5 = context.getString(2131559896);
				items[5] = new SettingItem("curve", string5, numberType, controlProperties.responseCurve, null, 0.1F, 4.0F, 0.0F, 144);
				String string6 = context.getString(2131559886);
				items[6] = new SettingItem("acceleration", string6, numberType, controlProperties.accelerationScale, null, 0.0F, 2.0F, 0.0F, 144);
				String string7 = context.getString(2131559917);
				items[7] = new SettingItem("smoothing", string7, numberType, controlProperties.smoothing, null, 0.0F, 0.95F, 0.0F, 144);
				String string8 = context.getString(2131559910);
				items[8] = new SettingItem("max_output", string8, numberType, controlProperties.maxOutput, null, 0.1F, 1.0F, 0.0F, 144);
				String string9 = context.getString(2131559906);
				items[9] = new SettingItem("invert_x", string9, toggleType, String.valueOf(controlProperties.invertX), null, 0.0F, 0.0F, 0.0F, 240);
				String string10 = context.getString(2131559907);
				items[10] = new SettingItem("invert_y", string10, toggleType, String.valueOf(controlProperties.invertY), null, 0.0F, 0.0F, 0.0F, 240);
				return Lists.listOf(items);
			}
			case 4: {
				SettingItem[] items = new SettingItem[5];
				String string = context.getString(2131559920);
				items[0] = new SettingItem("secondary_trigger", string, choiceType, controlProperties.secondaryTrigger, touchModes, 0.0F, 0.0F, 0.0F, 224);
				String string1 = context.getString(2131559887);
				// secondary_action reuses the same title resource as the action item in case 1.
				items[1] = new SettingItem("secondary_action", string1, choiceType, controlProperties.secondaryAction, buttonNames, 0.0F, 0.0F, 0.0F, 224);
				String string2 = context.getString(2131559890);
				items[2] = new SettingItem("secondary_output", string2, choiceType, controlProperties.secondaryOutput, lookOrMoveModes, 0.0F, 0.0F, 0.0F, 224);
				String string3 = context.getString(2131559904);
				items[3] = new SettingItem("hold_seconds", string3, numberType, controlProperties.holdSeconds, null, 0.05F, 1.0F, 0.0F, 144);
				String string4 = context.getString(2131559900);
				items[4] = new SettingItem("drag_threshold", string4, numberType, controlProperties.dragThreshold, null, 2.0F, 96.0F, 1.0F, 16);
				return Lists.listOf(items);
			}
			case 5: {
				SettingItem[] items = new SettingItem[2];
				String string = context.getString(2131559911);
				items[0] = new SettingItem("opacity", string, numberType, controlProperties.opacity, null, 0.0F, 1.0F, 0.0F, 144);
				String string1 = context.getString(2131559918);
				items[1] = new SettingItem("tint", string1, choiceType, controlProperties.tint, themeColors, 0.0F, 0.0F, 0.0F, 224);
				return Lists.listOf(items);
			}
			default:
				throw new UnmatchedBranchException();
		}
	}

	/**
	 * Builds a new TouchControlProperties through TouchControlProperties.copy, putting newValue in
	 * the argument position that belongs to key. Boolean keys go through Boolean.parseBoolean
	 * first. The keys match those produced by buildSettingItems, plus "portrait", which no item
	 * built here uses. An unknown key returns controlProperties itself.
	 */
	public static final TouchControlProperties copyWithValue(final TouchControlProperties controlProperties, final String key, final String newValue) {
		// The last argument has all 28 low bits set except the one at newValue's position. label
		// at position 0 uses 268435454 (bit 0 clear), shape at 1 uses 268435453, and tint at 27
		// uses 134217727 (bit 27 clear). A new case must place the value and clear the bit at the
		// same position.
		switch (key) {
			case "smoothing":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, newValue, null, false, false, null, null, null, null, null, null, null, 268304383);
			case "vertical":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, newValue,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268427263);
			case "drag_threshold":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, newValue, null, null, 234881023);
			case "hold_seconds":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, newValue, null, null, null, 251658239);
			case "action":
				return TouchControlProperties.copy(controlProperties, null, null, false, newValue, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268435447);
			case "opacity":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, newValue, null, 201326591);
			case "acceleration":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, newValue, null, null, false, false, null, null, null, null, null, null, null, 268369919);
			case "diagonal":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						newValue, null, null, null, null, false, false, null, null, null, null, null, null, null, 268419071);
			case "secondary_trigger":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, newValue, null, null, null, null, null, null, 266338303);
			case "secondary_action":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, newValue, null, null, null, null, null, 264241151);
			case "tint":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, newValue, 134217727);
			case "curve":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, newValue, null, null, null, false, false, null, null, null, null, null, null, null, 268402687);
			case "label":
				return TouchControlProperties.copy(controlProperties, newValue, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268435454);
			case "shape":
				return TouchControlProperties.copy(controlProperties, null, newValue, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268435453);
			case "dpad_ring":
				// Boolean.parseBoolean yields true only for "true" in any letter case and false
				// for anything else, including null.
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, Boolean.parseBoolean(newValue), null, null, null,
						null, null, null, null, null, null, null, null, null, false, false, null, null, null, null,
						null, null, null, 268435391);
			case "secondary_output":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, newValue, null, null, null, null, 260046847);
			case "deadzone":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, newValue, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268434431);
			case "capture_priority":
				// capture_priority sits at position 7, so its mask 268435327 has bit 7 clear.
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, newValue, null, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268435327);
			case "invert_x":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, Boolean.parseBoolean(newValue), false, null, null, null, null, null,
						null, null, 267911167);
			case "invert_y":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, null, false, Boolean.parseBoolean(newValue), null, null, null, null, null,
						null, null, 267386879);
			case "portrait":
				return TouchControlProperties.copy(controlProperties, null, null, Boolean.parseBoolean(newValue), null, false, false, false, null, null, null,
						null, null, null, null, null, null, null, null, null, false, false, null, null, null, null,
						null, null, null, 268435451);
			case "held_look":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, newValue, null, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268435199);
			case "held_move":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, newValue, null, null, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268434943);
			case "max_output":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, null, null,
						null, null, null, null, newValue, false, false, null, null, null, null, null, null, null, 268173311);
			case "horizontal":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, null, newValue, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268431359);
			case "activation":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, false, false, null, null, null, null, newValue, null, null,
						null, null, null, null, null, false, false, null, null, null, null, null, null, null, 268433407);
			case "hold_captured":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, Boolean.parseBoolean(newValue), false, false, null, null, null,
						null, null, null, null, null, null, null, null, null, false, false, null, null, null, null,
						null, null, null, 268435439);
			case "relative_look":
				return TouchControlProperties.copy(controlProperties, null, null, false, null, false, Boolean.parseBoolean(newValue), false, null, null, null,
						null, null, null, null, null, null, null, null, null, false, false, null, null, null, null,
						null, null, null, 268435423);
			default:
				break;
		}
		// Reached only for keys with no case above; the input object is returned as is rather than
		// copied.
		return controlProperties;
	}

	/**
	 * Rounds to three decimals, then prints whole numbers without a decimal point and other values
	 * without trailing zeros. For example, 4.0 gives "4", 255.0 gives "255" and 0.05 gives "0.05".
	 */
	public static final String formatFloat(float f) {
		// Scaling by 1000 before ResultHelper.round and dividing afterwards keeps three decimals.
		float rounded = ResultHelper.round(f * 1000.0F) / 1000.0F;
		// A zero remainder modulo 1 marks a whole number, which is printed through an int cast so
		// no ".0" appears.
		if (rounded % 1.0F == 0.0F) {
			return String.valueOf((int) rounded);
		} else {
			// Trailing '0' characters are removed first and then a trailing '.', so the dot goes
			// only when nothing but zeros followed it.
			String formatted = StringTrim.trimEnd(StringTrim.trimEnd(String.valueOf(rounded), '0'), '.');
			return formatted;
		}
	}

	/**
	 * Moves index by delta within size entries and wraps at both ends; a size of 0 or less returns
	 * 0. index is first clamped into [0, size-1], so an out-of-range start behaves as the nearest
	 * end.
	 */
	public static final int wrapIndex(int index, int size, int delta) {
		if (size <= 0)
			return 0;
		else {
			// Java's % keeps the dividend's sign. Index 0, delta -1, size 5 gives -1 here, which
			// the next line turns into 4. Index 7, delta 1, size 5 clamps to 4 and gives 5 % 5 =
			// 0.
			int normalizedIndex = (ClampUtils.clampInt(index, 0, size + (-1)) + delta) % size;
			// Shift a negative remainder back into [0, size)
			return normalizedIndex + (size & ((normalizedIndex ^ size) & (-normalizedIndex | normalizedIndex)) >> 31);
		}
	}

	/**
	 * Returns fallback when FloatUtils.parseFloatOrNull yields null or the number is NaN or
	 * infinite; otherwise clamps it into [min, max]. For example, "9" with min 0.1 and max 4 gives
	 * 4. fallback itself is returned as given, without clamping.
	 */
	public static final float parseClampedFloat(String str, float fallback, float min, float max) {
		Float parsedFloat = FloatUtils.parseFloatOrNull(str);
		if (parsedFloat != null) {
			// NaN and infinite values are treated as unparsable
			if (!(Math.abs(parsedFloat.floatValue()) <= Float.MAX_VALUE)) {
				parsedFloat = null;
			}

			if (parsedFloat != null) {
				// The boxed Float is unboxed for ClampUtils.clampFloat; it is non-null at this
				// point.
				return ClampUtils.clampFloat(parsedFloat, min, max);
			}
		}

		return fallback;
	}
}
