package jp.pridanex.emulator;
public class SessionCloser {
}
