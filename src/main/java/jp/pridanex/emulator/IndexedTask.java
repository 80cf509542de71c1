package jp.pridanex.emulator;
public class IndexedTask {
}
