package jp.pridanex.emulator;
public class PipSettings {
}
