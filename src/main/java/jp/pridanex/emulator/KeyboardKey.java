package jp.pridanex.emulator;
public class KeyboardKey {
}
