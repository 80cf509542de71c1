package jp.pridanex.emulator;
public class SamsungPresetTask {
}
