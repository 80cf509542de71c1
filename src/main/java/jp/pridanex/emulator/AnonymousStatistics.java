package jp.pridanex.emulator;
public class AnonymousStatistics {
}
