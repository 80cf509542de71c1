package jp.pridanex.emulator;
public class TvPromptClickListener {
}
