/*
 * Ordered steps of the setup flow, from language choice to the summary.
 */
package jp.pridanex.emulator;

public enum SetupStep { LANGUAGE, WELCOME, CONSOLE, PROFILE, LIBRARY, DRIVER, EXPERIENCE, SUMMARY }
