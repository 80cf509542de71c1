package jp.pridanex.emulator;
public class EmulatorUtils2 {
}
