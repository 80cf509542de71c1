package jp.pridanex.emulator;
public class ComposableRestart {
}
