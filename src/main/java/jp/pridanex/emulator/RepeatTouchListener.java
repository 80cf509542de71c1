package jp.pridanex.emulator;
public class RepeatTouchListener {
}
