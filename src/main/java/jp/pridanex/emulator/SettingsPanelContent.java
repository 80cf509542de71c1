/*
 * Draws a full-screen overlay for editing the settings of one touch control. The overlay is a box
 * holding, unless compact, a bordered panel: a header row with the control's title and label, then
 * a row with a side list built from the font size and click callback, and a scrollable settings
 * list built from the setting items and their callbacks. After the panel, if the edit-key state
 * names a setting item, a dropdown editor for that item is drawn in the same box. Content builders
 * are cached in composer slots and rebuilt only when an input they capture changes, and every S/V
 * group start must be matched by a p call in this same order.
 */
package jp.pridanex.emulator;

import android.content.Context;

import androidx.compose.foundation.layout.FillElement;

import java.util.Iterator;
import java.util.List;

public final class SettingsPanelContent implements V1.e_2 {
    /**
     * When true, the whole panel is skipped and only the scrim box and any open dropdown are
     * drawn.
     */
    public final boolean $compact;
    /**
     * Holds the key of the setting being edited, or null when no dropdown is open; it is read
     * after the panel on every pass.
     */
    public final D.l0_2 $editKey$delegate;
    public final TouchControl $element;
    public final LabelResource $elementLabelRes;
    public final D.j0_2 $fontSize;
    public final V1.c_2 $onClick;
    public final s.t_2 $scrollState;
    /**
     * Feeds the settings list and is also searched by key for the dropdown, which happens in
     * compact mode too.
     */
    public final List<SettingItem> $settingItems;
    public final D.j0_2 $stroke;
    public final Context $context;
    public final V1.c_2 $onItemClick;
    public final V1.e_2 $onItemChange;
    public final V1.c_2 $onItemReset;
    public final D.l0_2 $dropdownState;
    public final SettingEditAction $onEdit;
    public final CancelEditAction $onCancel;

    public SettingsPanelContent(boolean compact, D.l0_2 editKey, TouchControl element, LabelResource elementLabelRes, D.j0_2 fontSize, V1.c_2 onClick, s.t_2 scrollState, List<SettingItem> settingItems, D.j0_2 stroke, Context context, V1.c_2 onItemClick, V1.e_2 onItemChange, V1.c_2 onItemReset, D.l0_2 dropdownState, SettingEditAction onEdit, CancelEditAction onCancel) {
        this.$compact = compact;
        this.$editKey$delegate = editKey;
        this.$element = element;
        this.$elementLabelRes = elementLabelRes;
        this.$fontSize = fontSize;
        this.$onClick = onClick;
        this.$scrollState = scrollState;
        this.$settingItems = settingItems;
        this.$stroke = stroke;
        this.$context = context;
        this.$onItemClick = onItemClick;
        this.$onItemChange = onItemChange;
        this.$onItemReset = onItemReset;
        this.$dropdownState = dropdownState;
        this.$onEdit = onEdit;
        this.$onCancel = onCancel;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        D.q_2 composer = (D.q_2) obj;
        // When the low two bits of the second argument equal 2 and composer.x() is true, the whole
        // body is skipped with N() and the previous output is kept.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            P.j_2 modifierCompanion = P.j_2.a;
            FillElement fillMaxSize = androidx.compose.foundation.layout.c_2.c;
            // The outer box fills the screen with a rectangle background whose color is derived
            // from W.n_2.b with 0.82F; the panel and the dropdown are both its children.
            long scrimColor = W.n_2.b(W.n_2.b, 0.82F);
            A0.a_2 rectangleShape = W.A_2.a;
            P.m_2 overlayModifier = androidx.compose.foundation.a_2.b(fillMaxSize, scrimColor, rectangleShape);
            l0.y_2 boxPolicy = q.j_2.c(P.b_2.h);
            // Each layout node is emitted in a fixed order: capture the key hash and locals, start
            // with V(), create the node through the factory when inserting (O_3) or reuse it with
            // f0(), then set measure policy, locals, key hash and modifier. The nested column and
            // rows below repeat this sequence and must stay in the same order.
            int keyHash = composer.P;
            D.p0 localMap = composer.m();
            P.m_2 boxModifier = P.o_2.b(composer, overlayModifier);
            n0.v_2 nodeFactory = n0.e_2.b;
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            n0.d_2 setMeasurePolicy = n0.e_2.e;
            D.b_2.q(composer, setMeasurePolicy, boxPolicy);
            n0.d_2 setLocalMap = n0.e_2.d;
            D.b_2.q(composer, setLocalMap, localMap);
            n0.d_2 setKeyHash = n0.e_2.f;
            // The key hash is written only when inserting or when the value in the slot differs,
            // which avoids a redundant write on recomposition.
            if (composer.O_3 || !W1.j_2.a(composer.H(), keyHash)) {
                D.s_2.v(keyHash, composer, keyHash, setKeyHash);
            }
            n0.d_2 setModifier = n0.e_2.c;
            D.b_2.q(composer, setModifier, boxModifier);
            // This group wraps the optional panel and is closed by the p(false) after the
            // if-block, so the group count matches whether compact is true or false.
            composer.S(-1356361088);
            final List<SettingItem> list = this.$settingItems;
            if (!this.$compact) {
                P.m_2 fillHeight = androidx.compose.foundation.layout.c_2.a;
                FillElement fillMaxWidth = androidx.compose.foundation.layout.c_2.b;
                // The panel fills the height and width, limited through c_2.g with 1160, and is
                // then given a 1-wide border in the palette's line color and 16 padding.
                P.m_2 panelModifier = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.g(fillHeight.c(fillMaxWidth), 1160),
                        W.A_2.b(-15522790), rectangleShape);
                // Palette colors (line, secondaryText, surface) all come from this composition
                // local; it is read anew at each use.
                D.W0_2 paletteLocal = HintUi.hintShape;
                P.m_2 borderedModifier = Y1.a_2.h(panelModifier, 1, ((TouchEditorPalette) composer.k(paletteLocal)).line);
                float f = 16;
                P.m_2 paddedModifier = androidx.compose.foundation.layout.b_2.b(borderedModifier, f);
                q.e_2 topArrangement = q.h_2.a;
                q.q_2 columnPolicy = q.p_2.a(P.b_2.p, composer, 0);
                int columnKeyHash = composer.P;
                D.p0 columnLocals = composer.m();
                P.m_2 columnModifier = P.o_2.b(composer, paddedModifier);
                composer.V();
                if (composer.O_3) {
                    composer.l(nodeFactory);
                } else {
                    composer.f0();
                }
                D.b_2.q(composer, setMeasurePolicy, columnPolicy);
                D.b_2.q(composer, setLocalMap, columnLocals);
                if (composer.O_3 || !W1.j_2.a(composer.H(), columnKeyHash)) {
                    D.s_2.v(columnKeyHash, composer, columnKeyHash, setKeyHash);
                }
                D.b_2.q(composer, setModifier, columnModifier);
                P.d_2 centerVertically = P.b_2.o;
                q.B_2 headerPolicy = q.A_2.a(q.h_2.a, centerVertically, composer, 48);
                int headerKeyHash = composer.P;
                D.p0 headerLocals = composer.m();
                P.m_2 headerModifier = P.o_2.b(composer, modifierCompanion);
                composer.V();
                if (composer.O_3) {
                    composer.l(nodeFactory);
                } else {
                    composer.f0();
                }
                D.b_2.q(composer, setMeasurePolicy, headerPolicy);
                D.b_2.q(composer, setLocalMap, headerLocals);
                if (composer.O_3 || !W1.j_2.a(composer.H(), headerKeyHash)) {
                    D.s_2.v(headerKeyHash, composer, headerKeyHash, setKeyHash);
                }
                D.b_2.q(composer, setModifier, headerModifier);
                D.W0_2 contextLocal = o0.P_2.b;
                // The title is the formatted resource string with the element's name substituted,
                // taking weight 1 so it uses the width left beside the label.
                String string = ((Context) composer.k(contextLocal)).getString(2131559919, this.$element.label);
                W1.j_2.d(string, "getString(...)");
                long titleColor = W.n_2.c;
                long titleSize = s1.u_2.w(27);
                A0.n_2 titleWeight = A0.n_2.f;
                A.Z_2.b(string, q.C_2.a(modifierCompanion, 1.0F), titleColor, titleSize, titleWeight, 0L, null, 0L, 2, false, 2, 0, null, composer, 200064, 3120, 120784);
                // The 16-wide spacer separates the title from the label, which is limited through
                // c_2.g with 180.
                s1.u_2.a(composer, androidx.compose.foundation.layout.c_2.f(f));
                String string2 = ((Context) composer.k(contextLocal)).getString(this.$elementLabelRes.labelRes);
                W1.j_2.d(string2, "getString(...)");
                long labelColor = ((TouchEditorPalette) composer.k(paletteLocal)).mutedText;
                long labelSize = s1.u_2.w(15);
                A.Z_2.b(string2, androidx.compose.foundation.layout.c_2.g(modifierCompanion, 180), labelColor, labelSize, null, 0L, null, 0L, 2, false, 1, 0, null, composer, 3120, 3120, 120816);
                // Closes the header row; the next spacer of height 10 separates it from the
                // content row.
                composer.p(true);
                s1.u_2.a(composer, androidx.compose.foundation.layout.c_2.a(modifierCompanion, 10));
                // The content row takes the remaining weight of the column and places its two
                // lists with 8 spacing between them.
                P.m_2 contentWeight = q.r_2.a(modifierCompanion);
                q.B_2 contentPolicy = q.A_2.a(new q.d_2(8), P.b_2.m, composer, 6);
                int contentKeyHash = composer.P;
                D.p0 contentLocals = composer.m();
                P.m_2 contentModifier = P.o_2.b(composer, contentWeight);
                composer.V();
                if (composer.O_3) {
                    composer.l(nodeFactory);
                } else {
                    composer.f0();
                }
                D.b_2.q(composer, setMeasurePolicy, contentPolicy);
                D.b_2.q(composer, setLocalMap, contentLocals);
                if (composer.O_3 || !W1.j_2.a(composer.H(), contentKeyHash)) {
                    D.s_2.v(contentKeyHash, composer, contentKeyHash, setKeyHash);
                }
                D.b_2.q(composer, setModifier, contentModifier);
                // The side list is 210 wide, fills the height, and has the palette surface color
                // with 6 padding.
                P.m_2 sideListModifier = androidx.compose.foundation.layout.b_2.b(androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.f(210)
                        .c(fillMaxWidth), ((TouchEditorPalette) composer.k(paletteLocal)).card, rectangleShape), 6);
                float itemSpacing = 5;
                q.d_2 sideSpacing = new q.d_2(itemSpacing);
                // The ListContentBuilder is rebuilt only when fontSize or onClick changes, or on
                // first composition when the slot still holds the empty marker; otherwise the
                // cached one is reused.
                composer.S(-1633490746);
                D.j0_2 fontSize = this.$fontSize;
                boolean fontSizeChanged = composer.g(fontSize);
                V1.c_2 onClick = this.$onClick;
                boolean z = fontSizeChanged | composer.g(onClick);
                Object sideContent = composer.H();
                D.Z_2 empty = D.k_2.a;
                if (z || sideContent == empty) {
                    sideContent = new ListContentBuilder(4, fontSize, onClick);
                    composer.c0(sideContent);
                }
                V1.c_2 sideItems = (V1.c_2) sideContent;
                composer.p(false);
                Y1.a_2.e(24576, 494, composer, null, sideListModifier, sideItems, null, null, sideSpacing, null, null, false);
                // The settings list takes the rest of the row's width with weight 1, the surface
                // color and 7 padding.
                P.m_2 settingsListModifier = androidx.compose.foundation.layout.b_2.b(androidx.compose.foundation.a_2.b(q.C_2.a(modifierCompanion,
                        1.0F).c(fillMaxWidth), ((TouchEditorPalette) composer.k(paletteLocal)).card, rectangleShape), 7);
                q.d_2 settingsSpacing = new q.d_2(itemSpacing);
                composer.S(-1224400529);
                // The list and the context are checked with i while the state and callbacks are
                // checked with g; a change in any of the six rebuilds the SettingListBuilder.
                boolean listChanged = composer.i(list);
                D.j0_2 stroke = this.$stroke;
                boolean z1 = listChanged | composer.g(stroke);
                Context context = this.$context;
                boolean z2 = z1 | composer.i(context);
                V1.c_2 onItemClick = this.$onItemClick;
                boolean z3 = z2 | composer.g(onItemClick);
                V1.e_2 onItemChange = this.$onItemChange;
                boolean z4 = z3 | composer.g(onItemChange);
                V1.c_2 onItemReset = this.$onItemReset;
                boolean z5 = z4 | composer.g(onItemReset);
                Object settingsContent = composer.H();
                if (z5 || settingsContent == empty) {
                    settingsContent = new SettingListBuilder(list, stroke, context, onItemClick, onItemChange, onItemReset);
                    composer.c0(settingsContent);
                }
                V1.c_2 settingsItems = (V1.c_2) settingsContent;
                composer.p(false);
                // Only this list gets the caller's scroll state, so its scroll position survives
                // the panel being recomposed.
                Y1.a_2.e(24576, 492, composer, null, settingsListModifier, settingsItems, null, null, settingsSpacing, null, this.$scrollState, false);
                // Closes the content row and then the column opened inside the panel.
                composer.p(true);
                composer.p(true);
            }
            composer.p(false);
            // Reading the key after the panel places the dropdown later in the box, so it is drawn
            // above the panel.
            String str = (String) this.$editKey$delegate.getValue();
            composer.S(-1356278704);
            if (str != null) {
                // Linear search where the first item with an equal key wins; for example, with
                // keys "a", "b", "b" and an edit key of "b", the second item is chosen.
                Iterator<SettingItem> it = list.iterator();
                SettingItem found;
                while (true) {
                    if (!it.hasNext()) {
                        found = null;
                        break;
                    }
                    found = it.next();
                    if (found.key.equals(str)) {
                        break;
                    }
                }
                composer.S(-1356275955);
                // An edit key with no matching item draws nothing, but the inner group is still
                // closed below.
                if (found != null) {
                    ControlSettings.SettingDropdown(found.label, this.$dropdownState, this.$onEdit, this.$onCancel, composer, 0);
                }
                composer.p(false);
            }
            composer.p(false);
            // Closes the outer box node opened at the start of this branch.
            composer.p(true);
        }
        return I1.o_2.a;
    }
}
