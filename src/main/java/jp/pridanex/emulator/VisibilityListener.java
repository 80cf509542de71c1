package jp.pridanex.emulator;
public class VisibilityListener {
}
