/*
 * Builds the built-in touch layouts out of TouchControl values. The helpers fix the shape flags,
 * so each preset entry only states id, label, place, mask and size.
 */
package jp.pridanex.emulator;

import java.util.List;

// タッチレイアウトの既定プリセットを生成する。
public final class TouchLayouts {
	// 有効なレイアウトスロット ID の一覧
	public static final List slotIds = J1.p_2.L(new String[]{"primary", "secondary"});

	// Display names of the built-in presets.
	public static final List presets = J1.p_2.L(new String[]{
				"FPS Compact",
				"FPS Full",
				"Action Adventure",
				"Arcade D-Pad",
				"Driving",
				"Minimal Starter"
		});

	// 正方形のボタンを生成する。
	public static TouchControl button(
			String id,
			String label,
			float centerX,
			float centerY,
			int buttonMask,
			float size) {
		// -256 clears bit 0x80 and sets bit 0x100, so the mask is kept and the control is round,
		// with equal width and height.
		return new TouchControl(id, label, ButtonKind.Button, centerX, centerY, size, size, buttonMask,
				-256);
	}

	// 画面下部に置く横長のボタンを生成する。
	public static TouchControl smallButton(
			String id,
			String label,
			float centerX,
			int buttonMask) {
		// -512 clears both bits, so the mask is kept and the control is not round; y, width and
		// height are fixed for every such button.
		return new TouchControl(id, label, ButtonKind.Button, centerX, .88f, 0.15f, 0.075f, buttonMask,
				-512);
	}

	// 指定スロットの既定 TouchLayout を返す。未知のスロットは "primary" として扱う。
	public static TouchLayout layoutForSlot(String slotId) {
		// Any id missing from slotIds falls back to "primary". The control list is the same for
		// every slot, so only id and label differ.
		String id = slotIds.contains(slotId) ? slotId : "primary";
		String label = id.equals("secondary") ? "Secondary" : "Primary";
		ButtonKind buttonKind = ButtonKind.LeftStick;

		return new TouchLayout(id, label,
				J1.p_2.L(new TouchControl[]{
						new TouchControl("left_stick", "L", buttonKind, .115f, .62f, .23f, .23f, 0, -128),
						button("du", "\u2191", .32f, .74f, 0x1, .075f),
						button("dd", "\u2193", .32f, .90f, 0x2, .075f),
						button("dl", "\u2190", .275f, .82f, 0x4, .075f),
						button("dr", "\u2192", .36499998f, .82f, 0x8, .075f),
						new TouchControl("right_stick", "R", ButtonKind.RightStick, .72770685f,
								.8166105f,
								.24f, .24f, 0, -128),
						button("y", "Y", .8691809f, .49541667f, 0x8000, .11f),
						button("b", "B", .91980594f, .5854167f, 0x2000, .11f),
						button("a", "A", .8691809f, .6754167f, 0x1000, .11f),
						button("x", "X", .8185559f, .5854167f, 0x4000, .11f),
						new TouchControl("lb", "LB", ButtonKind.Button, .10f, .37f, 0.4f, 0.14f, 0x100,
								-512),
						new TouchControl("lt", "LT", ButtonKind.LeftTrigger, .11f, .216f, 0.48f, 0.224f,
								0, -384),
						new TouchControl("rt", "RT", ButtonKind.RightTrigger, .89f, .216f, 0.48f, 0.224f,
								0, -384),
						new TouchControl("rb", "RB", ButtonKind.Button, .90f, .37f, 0.4f, 0.14f, 0x200,
								-512),
						new TouchControl("back", "Back", ButtonKind.Button, .44f, .93f, 0.11f,
								0.11f, 0x20, -512),
						new TouchControl("start", "Start", ButtonKind.Button, .56f, .93f, 0.11f,
								0.11f, 0x10, -512),
						button("l3", "L3", .115f, .80f, 0x40, .095f),
						button("r3", "R3", .6500001f, .6500001f, 0x80, .095f),
						new TouchControl("pause", "\u2161", ButtonKind.Pause, .5f, .89f, 0.11f,
								0.11f, 0, -384)}),
				8);
	}
}
