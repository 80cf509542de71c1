package jp.pridanex.emulator;
public class GestureConfig {
}
