/*
 * Turns key events from a dialog into actions on a GameKeyboardView: releases confirm, press or
 * cancel, while presses move the selection, send keyboard actions or type characters. Two flags on
 * the view latch codes 104 and 105, so holding one fires its action once until its release clears
 * the flag.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.view.KeyEvent;

// ダイアログのキーイベントを仮想キーボードの入力操作に変換するキーリスナー。
public final class OverlayKeyListener implements DialogInterface.OnKeyListener {
	public final GameKeyboardView view;

	public OverlayKeyListener(GameKeyboardView gameKeyboardView) {
		view = gameKeyboardView;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
		GameKeyboardView overlay = view;
		// A hidden view returns false so the dialog handles the key as usual.
		if (overlay.getVisibility() != 0) {
			return false;
		}
		// Releases do the confirm, press and cancel work; a canceled release does nothing.
		if (keyEvent.getAction() == 1) {
			int scancode = keyEvent.getKeyCode();
			switch (scancode) {
				case 108: {
						// 入力内容を確定する
						if (keyEvent.isCanceled()) {
							return true;
						}
						XboxKeyboardRequest request = overlay.textTarget;
						if (request == null) {
							return true;
						}
						TextInputBuffer state = overlay.state;
						// With no text state the submit still happens, with an empty string.
						String text = state != null ? state.text : null;
						if (text == null) {
							text = "";
						}
						overlay.callback.onSubmit(request, text);
						return true;
					}
				// Releasing 104 or 105 clears the latch so the next press fires again.
				case 104: {
						overlay.leftStickActive = false;
						return true;
					}
				case 105: {
						overlay.rightStickActive = false;
						return true;
					}
				case 23:
				case 66:
				case 96: {
						// 選択中のキーを押す
						if (!keyEvent.isCanceled()) {
							// Nothing happens when this lookup finds no key for the selected
							// index.
							FocusTarget terminal = (FocusTarget) J1.o_2.d0(overlay.selectedIndex,
									overlay.keys);
							if (terminal != null) {
								terminal.button.performClick();
							}
						}
						return true;
					}
				case 4:
				case 97:
				case 111: {
						// 入力を取り消す
						if (!keyEvent.isCanceled()) {
							XboxKeyboardRequest request = overlay.textTarget;
							if (request != null) {
								overlay.inputSink.g(request);
							}
						}
						return true;
					}
				default:
					return true;
			}
		} else if (keyEvent.getAction() == 0) {
			int scancode = keyEvent.getKeyCode();
			// Codes that act on release are consumed here but do nothing on press.
			switch (scancode) {
				case 4:
				case 108:
				case 111:
				case 66:
				case 96:
				case 97:
				case 23:
					return true;
				case 62:
				case 100:
					overlay.onKeyPressed(CancelAction.INSTANCE);
					return true;
				case 67:
				case 99:
					overlay.onKeyPressed(KeyAction.INSTANCE);
					return true;
				case 19:
					overlay.moveSelection(0, -1);
					return true;
				case 20:
					overlay.moveSelection(0, 1);
					return true;
				case 21:
					overlay.moveSelection(-1, 0);
					return true;
				case 22:
					overlay.moveSelection(1, 0);
					return true;
				case 102:
					overlay.onKeyPressed(DpadAction.INSTANCE);
					return true;
				case 103:
					overlay.onKeyPressed(ButtonAction.INSTANCE);
					return true;
				case 104:
					if (!overlay.leftStickActive) {
						overlay.leftStickActive = true;
						overlay.onKeyPressed(LeftTriggerAction.INSTANCE);
					}
					return true;
				case 105:
					if (!overlay.rightStickActive) {
						overlay.rightStickActive = true;
						overlay.onKeyPressed(RightTriggerAction.INSTANCE);
					}
					return true;
				case 106:
					// Repeats from a held key are ignored; only the first press sends the action.
					if (keyEvent.getRepeatCount() == 0) {
						overlay.onKeyPressed(RepeatAction.INSTANCE);
					}
					return true;
				default: {
						// 印字可能な文字はそのまま入力する
						int unicodeChar = keyEvent.getUnicodeChar();
						// Zero means the key has no character, and control characters are skipped;
						// refresh runs even when there is no text state.
						if (unicodeChar > 0 && !Character.isISOControl(unicodeChar)) {
							TextInputBuffer state = overlay.state;
							if (state != null) {
								state.insert(new String(Character.toChars(unicodeChar)));
							}
							overlay.refreshInput();
						}
						return true;
					}
			}
		}
		// Any other action is consumed without effect.
		return true;
	}
}
