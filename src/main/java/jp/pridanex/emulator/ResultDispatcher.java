package jp.pridanex.emulator;
public class ResultDispatcher {
}
