package jp.pridanex.emulator;
public class KeyboardLambda {
}
