/*
 * Holds seven long values, each produced in the constructor by W.A_2.b from a fixed int, with no
 * constructor arguments to vary them. equals, hashCode and toString cover all seven fields in
 * declaration order, so two palettes compare as values rather than by identity.
 */
package jp.pridanex.emulator;

public final class TouchEditorPalette {
    public final long green;
    public final long mutedText;
    public final long card;
    public final long panel;
    public final long background;
    public final long input;
    public final long line;

    public TouchEditorPalette() {
        green = W.A_2.b(-15696880);
        mutedText = W.A_2.b(-4669252);
        card = W.A_2.b(-14396878);
        panel = W.A_2.b(-267247335);
        background = W.A_2.b(-16052723);
        input = W.A_2.b(-15123930);
        line = W.A_2.b(-12424114);
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TouchEditorPalette)) return false;
        TouchEditorPalette palette = (TouchEditorPalette) other;
        if (!W.n_2.c(green, palette.green)) return false;
        if (!W.n_2.c(mutedText, palette.mutedText)) return false;
        if (!W.n_2.c(card, palette.card)) return false;
        if (!W.n_2.c(panel, palette.panel)) return false;
        if (!W.n_2.c(background, palette.background)) return false;
        if (!W.n_2.c(input, palette.input)) return false;
        if (!W.n_2.c(line, palette.line)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int unused = W.n_2.h;
        int result = Long.hashCode(green) * 31;
        result = D.s_2.f(mutedText, result, 31);
        result = D.s_2.f(card, result, 31);
        result = D.s_2.f(panel, result, 31);
        result = D.s_2.f(background, result, 31);
        result = D.s_2.f(input, result, 31);
        return Long.hashCode(line) + result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TouchEditorPalette(green=");
        D.s_2.x(green, sb, ", mutedText=");
        D.s_2.x(mutedText, sb, ", card=");
        D.s_2.x(card, sb, ", panel=");
        D.s_2.x(panel, sb, ", background=");
        D.s_2.x(background, sb, ", input=");
        D.s_2.x(input, sb, ", line=");
        return sb.append(W.n_2.i(line)).append(')').toString();
    }
}
