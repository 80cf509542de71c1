package jp.pridanex.emulator;
public class DefaultProvider {
}
