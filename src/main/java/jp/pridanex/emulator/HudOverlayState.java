package jp.pridanex.emulator;
public class HudOverlayState {
}
