package jp.pridanex.emulator;
public class KeyboardSubmitListener {
}
