package jp.pridanex.emulator;
public class MenuHost {
}
