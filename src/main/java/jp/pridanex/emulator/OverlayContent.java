package jp.pridanex.emulator;
public class OverlayContent {
}
