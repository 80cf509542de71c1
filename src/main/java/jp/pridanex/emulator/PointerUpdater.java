package jp.pridanex.emulator;
public class PointerUpdater {
}
