package jp.pridanex.emulator;
public class ProbeTask {
}
