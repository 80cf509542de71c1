package jp.pridanex.emulator;
public class PresetResultTask {
}
