package jp.pridanex.emulator;
public class SettingsReader {
}
