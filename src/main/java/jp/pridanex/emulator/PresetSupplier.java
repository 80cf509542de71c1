package jp.pridanex.emulator;
public class PresetSupplier {
}
