package jp.pridanex.emulator;
public class ControllerOverlayView {
}
