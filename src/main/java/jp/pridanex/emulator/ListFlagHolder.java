package jp.pridanex.emulator;
public class ListFlagHolder {
}
