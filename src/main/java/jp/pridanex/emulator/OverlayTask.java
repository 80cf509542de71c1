package jp.pridanex.emulator;
public class OverlayTask {
}
