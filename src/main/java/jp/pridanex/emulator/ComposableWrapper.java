package jp.pridanex.emulator;
public class ComposableWrapper {
}
