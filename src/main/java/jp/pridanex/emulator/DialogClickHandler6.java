package jp.pridanex.emulator;
public class DialogClickHandler6 {
}
