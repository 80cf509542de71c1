package jp.pridanex.emulator;
public class ResultListener {
}
