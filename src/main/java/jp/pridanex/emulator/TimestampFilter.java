package jp.pridanex.emulator;
public class TimestampFilter {
}
