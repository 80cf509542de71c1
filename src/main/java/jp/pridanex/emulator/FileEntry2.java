package jp.pridanex.emulator;
public class FileEntry2 {
}
