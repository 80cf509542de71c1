/*
 * Runs the emulator activity's periodic upkeep through its handler. In mode 0 a tick runs every 50
 * ms. When the surface is ready and the activity is neither paused nor finishing, the tick sends a
 * one-time statistics report. It then reads a bitmask of UI flags from native code and uses it to
 * sync the hint overlay, touch overlay, controls hint, soft keyboard, keyboard dialog and document
 * picker. Next it reads one packed int per controller slot and routes it to remote input sessions,
 * SDL rumble, Android controller vibrators and the device's own vibrator. Any other mode posts a
 * netplay keep-alive every 5 seconds while a session exists. All state kept between ticks lives on
 * the activity and its rumble manager.
 */
package jp.pridanex.emulator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each instance reposts itself, so one posted instance forms one loop; a second posted instance
 * with the same mode would run a second loop over the same shared state.
 */
public final class EmulatorPollTask implements Runnable {
    /**
     * 0 selects the UI and rumble tick; any other value selects the netplay keep-alive.
     */
    public final int mode;
    public final jp.pridanex.emulator.EmulatorActivity emulator;

    public EmulatorPollTask(jp.pridanex.emulator.EmulatorActivity emulator, int mode) {
        this.mode = mode;
        this.emulator = emulator;
    }

    @Override
    public final void run() {
        String[] keyboardRequest;
        switch (this.mode) {
            case 0:
                jp.pridanex.emulator.EmulatorActivity emulatorActivity = this.emulator;
                if (emulatorActivity.statsReporter != null && !emulatorActivity.paused) {
                    emulatorActivity.statsReporter.getClass();
                }
                jp.pridanex.emulator.EmulatorActivity emulatorActivity2 = this.emulator;
                // When the surface isn't ready, or the activity is paused or finishing, the tick's
                // body is skipped, but the repost at the end still runs, so polling resumes on its
                // own.
                if (emulatorActivity2.surfaceReady && !emulatorActivity2.paused && !emulatorActivity2.finishing) {
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity3 = this.emulator;
                    if (!emulatorActivity3.statisticsSent && !emulatorActivity3.statisticsDisabled && emulatorActivity3.currentGame != null) {
                        long now = android.os.SystemClock.elapsedRealtime();
                        jp.pridanex.emulator.EmulatorActivity emulatorActivity4 = this.emulator;
                        // Checks at most once per second. statisticsSent is set before
                        // sendStatistics, so the report goes out once, and only after consent and
                        // a positive count from swapsNative.
                        if (now >= emulatorActivity4.nextStatisticsCheckAt) {
                            emulatorActivity4.nextStatisticsCheckAt = android.os.SystemClock.elapsedRealtime() + 1000;
                            if (jp.pridanex.emulator.AnonymousStatistics.hasConsent(this.emulator) && jp.pridanex.emulator.PerformanceHud.swapsNative(this.emulator.nativeHandle) > 0) {
                                jp.pridanex.emulator.EmulatorActivity emulatorActivity5 = this.emulator;
                                emulatorActivity5.statisticsSent = true;
                                emulatorActivity5.sendStatistics();
                            }
                        }
                    }
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity6 = this.emulator;
                    // bit 0: menu open, bit 1: soft keyboard requested, bit 2: file picker requested
                    int snapshot = jp.pridanex.emulator.EmulatorActivity.pollUiFlags(emulatorActivity6, emulatorActivity6.nativeHandle);
                    jp.pridanex.emulator.StatusCheck hintOverlayController = this.emulator.hintOverlay;
                    if (hintOverlayController != null) {
                        // Bit 0 is pushed to the hint overlay on every tick, even when it hasn't
                        // changed.
                        hintOverlayController.setMenuOpen((snapshot & 1) != 0);
                    }
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity7 = this.emulator;
                    // Not polled while a keyboard dialog or any DialogStack dialog is up, so only
                    // one keyboard dialog exists at a time.
                    if (emulatorActivity7.keyboardDialog == null && !jp.pridanex.emulator.DialogStack.hasDialogs(emulatorActivity7)) {
                        keyboardRequest = jp.pridanex.emulator.EmulatorActivity.pollKeyboardRequest(this.emulator);
                    } else {
                        keyboardRequest = null;
                    }
                    if (keyboardRequest != null) {
                        jp.pridanex.emulator.EmulatorActivity emulatorActivity8 = this.emulator;
                        // Entry 0 is parsed as a long and passed to both the request and
                        // EmulatorFilter. Entry 1 is a long clamped to Integer.MAX_VALUE, e.g.
                        // 3000000000 becomes 2147483647. Entry 2 is parsed unsigned, so 4294967295
                        // becomes -1 as an int. Entries 3 to 5 pass through as text. A non-numeric
                        // entry throws NumberFormatException out of run.
                        long length = java.lang.Long.parseLong(keyboardRequest[0]);
                        jp.pridanex.emulator.XboxKeyboardRequest request = new jp.pridanex.emulator.XboxKeyboardRequest(length, keyboardRequest[3], keyboardRequest[4], keyboardRequest[5], (int) Math.min(2147483647L, java.lang.Long.parseLong(keyboardRequest[1])), java.lang.Integer.parseUnsignedInt(keyboardRequest[2]));
                        // The dialog is kept in keyboardDialog, which both blocks further requests
                        // and keeps the soft keyboard hidden further down.
                        emulatorActivity8.keyboardDialog = jp.pridanex.emulator.SettingsTransfer.showKeyboardDialog(emulatorActivity8, request, Collections.EMPTY_LIST, new jp.pridanex.emulator.MultiConsumer(0), new jp.pridanex.emulator.EmulatorFilter(this, length), new jp.pridanex.emulator.DispatchRunnable3(13, this));
                    }
                    if ((snapshot & 4) != 0) {
                        jp.pridanex.emulator.EmulatorActivity emulatorActivity9 = this.emulator;
                        // Bit 2 can stay set across many 50 ms ticks; documentPickerOpen makes
                        // sure only one picker Intent is launched until the flag is cleared.
                        if (!emulatorActivity9.documentPickerOpen) {
                            emulatorActivity9.documentPickerOpen = true;
                            emulatorActivity9.startActivityForResult(new android.content.Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*").addCategory("android.intent.category.OPENABLE").addFlags(1), 20);
                        }
                    }
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity10 = this.emulator;
                    boolean keyboardVisible = false;
                    // Despite its name, keyboardVisible decides touchOverlay visibility. It is
                    // true only when slot0's preference is neither "disconnected" nor "keyboard",
                    // touch controls are on, the menu bit is clear and game input is active. A
                    // missing slot0 value reads as "" and so counts as a controller.
                    if (!"disconnected".equals(emulatorActivity10.controllerPrefs.getString("slot0", "")) && !"keyboard".equals(this.emulator.controllerPrefs.getString("slot0", "")) && this.emulator.touchControlsEnabled && (snapshot & 1) == 0 && emulatorActivity10.isGameInputActive()) {
                        keyboardVisible = true;
                    }
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity11 = this.emulator;
                    // setOverlayVisible is called only when the current visibility differs from
                    // the wanted state, not on every 50 ms tick.
                    if ((emulatorActivity11.touchOverlay.getVisibility() == 0) != keyboardVisible) {
                        emulatorActivity11.touchOverlay.setOverlayVisible(keyboardVisible);
                    }
                    // The controls hint gets visibility 8 when the menu is open or the touch
                    // overlay is wanted, otherwise 0, so the hint and the overlay are not shown
                    // together.
                    emulatorActivity11.controlsHint.setVisibility((snapshot & 1) != 0 || keyboardVisible ? 8 : 0);
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity12 = this.emulator;
                    // The native keyboard request in bit 1 is ignored while a keyboard dialog is
                    // up, so the IME and the dialog don't compete for text input.
                    boolean showTouchInput = (snapshot & 2) != 0 && emulatorActivity12.keyboardDialog == null;
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity13 = this.emulator;
                    // softKeyboardVisible holds the last applied state. The IME is shown or hidden
                    // only on a change, with focus moved onto or off keyboardInputView to match.
                    if (showTouchInput != emulatorActivity13.softKeyboardVisible) {
                        emulatorActivity13.softKeyboardVisible = showTouchInput;
                        android.view.View targetView = emulatorActivity13.keyboardInputView;
                        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) targetView.getContext().getSystemService(android.view.inputmethod.InputMethodManager.class);
                        if (showTouchInput) {
                            targetView.requestFocus();
                            imm.showSoftInput(targetView, 1);
                        } else {
                            imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
                            targetView.clearFocus();
                        }
                    }
                    // Copies the device id of each of the 4 slots; the rumble manager compares
                    // these with its own slotIds to detect a reassigned slot.
                    for (int index = 0; index < 4; index++) {
                        jp.pridanex.emulator.EmulatorActivity emulatorActivity14 = this.emulator;
                        emulatorActivity14.slotDeviceIds[index] = emulatorActivity14.slotStates[index].pointerId;
                    }
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity15 = this.emulator;
                    // One packed int per slot; the same values feed the remote bridge and every
                    // rumble path below.
                    int[] pollValues = jp.pridanex.emulator.EmulatorActivity.pollRumbleValues(emulatorActivity15, emulatorActivity15.nativeHandle);
                    jp.pridanex.emulator.RemoteInputBridge bridge = jp.pridanex.emulator.RemoteInputBridge.INSTANCE;
                    // Iterates the sessions while holding RemoteInputBridge.lock.
                    synchronized(jp.pridanex.emulator.RemoteInputBridge.sLock) {
                        for (java.util.Map.Entry entry2 : jp.pridanex.emulator.RemoteInputBridge.sSessions.entrySet()) {
                            String deviceDescriptor = (String) entry2.getKey();
                            jp.pridanex.emulator.LeaseRecord lease = (jp.pridanex.emulator.LeaseRecord) entry2.getValue();
                            int currentSlot;
                            int buttonsPacked;
                            // A session gets 0 when the bridge is inactive or its descriptor maps
                            // to no valid slot. This still sends one update when the value drops
                            // to zero.
                            if (jp.pridanex.emulator.RemoteInputBridge.sActive && (currentSlot = jp.pridanex.emulator.RemoteInputBridge.sSlots.slotOf(deviceDescriptor)) >= 0 && currentSlot < pollValues.length) {
                                buttonsPacked = pollValues[currentSlot];
                            } else {
                                buttonsPacked = 0;
                            }
                            // The value is split into its low and high 16 bits, e.g. 0x00030005
                            // gives buttons 5 and token 3.
                            int buttons = buttonsPacked & 0xFFFF;
                            int inputMethodToken = buttonsPacked >>> 16;
                            // Writes only when the pair differs from the lease's last sent pair,
                            // so an unchanged value triggers no write on later ticks.
                            if (buttons == lease.left && inputMethodToken == lease.right) {
                            } else {
                                lease.left = buttons;
                                lease.right = inputMethodToken;
                                jp.pridanex.emulator.BleWriteHandler writeHandler = jp.pridanex.emulator.RemoteInputBridge.sStateCallback;
                                if (writeHandler != null) {
                                    writeHandler.e(deviceDescriptor, buttons, inputMethodToken);
                                }
                            }
                        }
                    }
                    jp.pridanex.emulator.EmulatorActivity emulatorActivity16 = this.emulator;
                    jp.pridanex.emulator.ControllerRumbleManager controllerRumbleManager = emulatorActivity16.rumbleManager;
                    int[] deviceIds = emulatorActivity16.slotDeviceIds;
                    boolean inputActive = emulatorActivity16.isGameInputActive();
                    controllerRumbleManager.getClass();
                    // All outputs go through stopAll when game input is inactive or the manager is
                    // closed.
                    if (!inputActive || controllerRumbleManager.closed) {
                        controllerRumbleManager.stopAll();
                    } else {
                        long nowMs = android.os.SystemClock.uptimeMillis();
                        // seenDeviceKeys lets a physical controller assigned to several slots
                        // rumble only from its first slot. evaluatedNativeSlots lets each SDL
                        // target serve only one slot per tick.
                        java.util.HashSet seenDeviceKeys = new java.util.HashSet();
                        java.util.HashSet evaluatedNativeSlots = new java.util.HashSet();
                        boolean anyHostInput = false;
                        for (int slot = 0; slot < 4; slot++) {
                            // Slots past the end of deviceIds use the id -1.
                            int newId = -1;
                            if (slot >= 0) {
                                if (slot < deviceIds.length) {
                                    newId = deviceIds[slot];
                                }
                            }
                            android.view.InputDevice device = android.view.InputDevice.getDevice(newId);
                            // When a slot's device id changes, the old Android vibrators are
                            // cancelled and the old SDL target in lastLevels is stopped and reset
                            // to 0. A new VibrationController is then built for the new device, or
                            // null if there is none.
                            if (newId != controllerRumbleManager.slotIds[slot]) {
                                jp.pridanex.emulator.VibrationController rumbleController = controllerRumbleManager.slotVibrators[slot];
                                if (rumbleController != null) {
                                    rumbleController.cancelAll();
                                }
                                jp.pridanex.emulator.SdlRumble sdlRumble = controllerRumbleManager.sdlRumble;
                                if (sdlRumble != null) {
                                    sdlRumble.stop(controllerRumbleManager.lastLevels[slot]);
                                }
                                controllerRumbleManager.lastLevels[slot] = 0;
                                controllerRumbleManager.slotVibrators[slot] = device != null ? new jp.pridanex.emulator.VibrationController(jp.pridanex.emulator.EmulatorUtils.getInputVibrators(device)) : null;
                                controllerRumbleManager.slotIds[slot] = newId;
                            }
                            boolean firstOccurrence = false;
                            if (device != null) {
                                String deviceKey = device.getDescriptor();
                                // A blank descriptor falls back to an id-based key, e.g. "id:7",
                                // so such devices are still deduplicated by id.
                                if (kotlin.text.StringsKt.isBlank(deviceKey)) {
                                    deviceKey = "id:" + newId;
                                }
                                firstOccurrence = seenDeviceKeys.add(deviceKey);
                            }
                            boolean anyControllerRumble = false;
                            jp.pridanex.emulator.VibrationController rumbleController = controllerRumbleManager.slotVibrators[slot];
                            // SDL is skipped for this slot in these cases: it repeats an earlier
                            // slot's device, feedback mode is 0, intensity is not positive, or SDL
                            // is not open and the slot's value is 0 or out of range. Otherwise
                            // mode 2 always tries SDL, while other modes try it only when the
                            // device has no Android vibrators.
                            if (!firstOccurrence || controllerRumbleManager.feedback.getRumbleTransport() == 0 || controllerRumbleManager.feedback.getControllerStrength() <= 0 || (controllerRumbleManager.sdlRumble == null && (slot < 0 || slot >= pollValues.length || pollValues[slot] == 0))) {
                                anyControllerRumble = false;
                            } else {
                                if (controllerRumbleManager.feedback.getRumbleTransport() != 2) {
                                    java.util.Collection vibrators = rumbleController != null ? rumbleController.vibrators : null;
                                    if (vibrators == null || vibrators.isEmpty()) {
                                        anyControllerRumble = true;
                                    }
                                } else {
                                    anyControllerRumble = true;
                                }
                            }
                            boolean sdlRouted = false;
                            if (anyControllerRumble) {
                                // Opening SDL is retried at most every 5000 ms. A failure is
                                // logged and sdlRumble stays null, leaving the Android vibrators
                                // in use.
                                if (controllerRumbleManager.sdlRumble == null && nowMs >= controllerRumbleManager.nextSdlRetryAt) {
                                    controllerRumbleManager.nextSdlRetryAt = nowMs + 5000;
                                    try {
                                        controllerRumbleManager.sdlRumble = new jp.pridanex.emulator.SdlRumble(controllerRumbleManager.host);
                                    } catch (Throwable openFailure) {
                                        android.util.Log.w("X360Rumble", "SDL/HID output unavailable; retaining Android", openFailure);
                                    }
                                }
                                jp.pridanex.emulator.SdlRumble sdlRumble = controllerRumbleManager.sdlRumble;
                                int targetEffect = 0;
                                if (sdlRumble != null) {
                                    // An optional path hint per descriptor comes from the feedback
                                    // settings' sdlRumblePaths object; without one the hint stays
                                    // empty.
                                    String devicePathHint = "";
                                    String devicePathKey = device != null ? device.getDescriptor() : null;
                                    if (devicePathKey != null) {
                                        JSONObject sdlRumblePaths = controllerRumbleManager.feedback.settings.optJSONObject("sdlRumblePaths");
                                        devicePathHint = "";
                                        if (sdlRumblePaths != null) {
                                            String stringOpt = sdlRumblePaths.optString(devicePathKey, "");
                                            if (stringOpt != null) {
                                                devicePathHint = stringOpt;
                                            }
                                        }
                                    }
                                    // sdlRumble is locked while its device list is read and its
                                    // index cache is updated.
                                    synchronized(sdlRumble) {
                                        java.util.ArrayList devices = sdlRumble.listDevices();
                                        // Devices with a zero vendor or product id can't be
                                        // matched, so they get target 0, meaning no SDL output.
                                        if (device == null || device.getVendorId() == 0 || device.getProductId() == 0) {
                                            targetEffect = 0;
                                        } else {
                                            // The key joins Android id, descriptor and hint, e.g.
                                            // "5:abc:" for device 5 with no hint. A change in any
                                            // of the three forces a new lookup, and a cached 0 is
                                            // reused like any other result.
                                            String cacheKey = device.getId() + ":" + device.getDescriptor() + ":" + devicePathHint;
                                            Integer cachedEffectId = (Integer) sdlRumble.deviceIndexCache.get(cacheKey);
                                            if (cachedEffectId != null) {
                                                targetEffect = cachedEffectId;
                                            } else {
                                                // Counts Android input devices that share this
                                                // vendor and product id and support one of the two
                                                // sources tested. The count goes to
                                                // findSdlDeviceIndex with the path hint.
                                                int[] allInputDeviceIds = android.view.InputDevice.getDeviceIds();
                                                int totalVendorsProducts = 0;
                                                for (int allInputDeviceId : allInputDeviceIds) {
                                                    android.view.InputDevice candidateId = android.view.InputDevice.getDevice(allInputDeviceId);
                                                    if (candidateId != null && (candidateId.supportsSource(1025) || candidateId.supportsSource(16777232)) && candidateId.getVendorId() == device.getVendorId() && candidateId.getProductId() == device.getProductId()) {
                                                        totalVendorsProducts++;
                                                    }
                                                }
                                                // Flattens the SDL device list into parallel arrays
                                                // that share one index, as findSdlDeviceIndex
                                                // expects.
                                                int[] availableIds = new int[devices.size()];
                                                int[] availableVendors = new int[devices.size()];
                                                int[] availableProducts = new int[devices.size()];
                                                String[] availablePaths = new String[devices.size()];
                                                for (int availableIndex = 0; availableIndex < devices.size(); availableIndex++) {
                                                    jp.pridanex.emulator.InputDeviceInfo info = (jp.pridanex.emulator.InputDeviceInfo) devices.get(availableIndex);
                                                    availableIds[availableIndex] = info.id;
                                                    availableVendors[availableIndex] = info.vendorId;
                                                    availableProducts[availableIndex] = info.productId;
                                                    availablePaths[availableIndex] = info.path;
                                                }
                                                int javaVendorProduct = jp.pridanex.emulator.EmulatorUtils.findSdlDeviceIndex(device.getVendorId(), device.getProductId(), totalVendorsProducts, devicePathHint, availableIds, availableVendors, availableProducts, availablePaths);
                                                // The result is cached even when it is 0, so
                                                // matching runs once per key.
                                                sdlRumble.deviceIndexCache.put(cacheKey, javaVendorProduct);
                                                targetEffect = javaVendorProduct;
                                            }
                                        }
                                    }
                                }
                                // 0 means no target. If an earlier slot already claimed the same
                                // target this tick, this slot gets 0 too.
                                if (targetEffect == 0 || !evaluatedNativeSlots.add(targetEffect)) {
                                    targetEffect = 0;
                                }
                                int previousLevel = controllerRumbleManager.lastLevels[slot];
                                // The previous target is stopped before the new one is recorded,
                                // so a slot never leaves an old target rumbling.
                                if (targetEffect != previousLevel) {
                                    jp.pridanex.emulator.SdlRumble sdlRumbleOffRef = controllerRumbleManager.sdlRumble;
                                    if (sdlRumbleOffRef != null) {
                                        sdlRumbleOffRef.stop(previousLevel);
                                    }
                                    controllerRumbleManager.lastLevels[slot] = targetEffect;
                                }
                                // Targets land in activeSlots when their rumble call returned -1.
                                // They are skipped while they stay there, leaving sdlRouted false
                                // so the Android vibrators take over.
                                if (targetEffect != 0 && !controllerRumbleManager.activeSlots.contains(targetEffect)) {
                                    if (rumbleController != null) {
                                        // The Android vibrators are cancelled first, so the slot
                                        // doesn't vibrate through both paths at once.
                                        rumbleController.cancelAll();
                                    }
                                    jp.pridanex.emulator.SdlRumble sdlRumbleOnRef = controllerRumbleManager.sdlRumble;
                                    // rumble returns -1 on failure. It gets the slot's packed
                                    // value, or 0 if the slot is out of range, plus the feedback
                                    // intensity.
                                    boolean failed = sdlRumbleOnRef != null ? (slot >= 0 && slot < pollValues.length) ? sdlRumbleOnRef.rumble(targetEffect, pollValues[slot], controllerRumbleManager.feedback.getControllerStrength()) == -1 : sdlRumbleOnRef.rumble(targetEffect, 0, controllerRumbleManager.feedback.getControllerStrength()) == -1 : false;
                                    sdlRouted = failed ^ true;
                                    if (failed) {
                                        controllerRumbleManager.activeSlots.add(targetEffect);
                                    }
                                } else {
                                    sdlRouted = false;
                                }
                            } else {
                                // The slot isn't using SDL, so the target it held is stopped and
                                // recorded as none.
                                jp.pridanex.emulator.SdlRumble sdlRumbleClear = controllerRumbleManager.sdlRumble;
                                if (sdlRumbleClear != null) {
                                    sdlRumbleClear.stop(controllerRumbleManager.lastLevels[slot]);
                                }
                                controllerRumbleManager.lastLevels[slot] = 0;
                            }
                            jp.pridanex.emulator.VibrationController androidRumbleTarget = controllerRumbleManager.slotVibrators[slot];
                            if (androidRumbleTarget != null) {
                                // The Android levels use the slot's value only for a device's
                                // first slot and only when SDL didn't take it; otherwise every
                                // level is zero. The array is indexed per vibrator below, so it
                                // must hold at least vibrators.size() entries.
                                int[] targetLevelTint = jp.pridanex.emulator.EmulatorUtils2.generateTintPalette((firstOccurrence && !sdlRouted && (slot >= 0 && slot < pollValues.length)) ? pollValues[slot] : 0, controllerRumbleManager.feedback.getControllerStrength(), androidRumbleTarget.vibrators.size());
                                boolean hasActiveRumble = false;
                                int tintLength2 = targetLevelTint.length;
                                int tintIdx = 0;
                                while (true) {
                                    if (tintIdx >= tintLength2) {
                                        break;
                                    } else if (targetLevelTint[tintIdx] != 0) {
                                        hasActiveRumble = true;
                                        break;
                                    } else {
                                        tintIdx++;
                                    }
                                }
                                // All-zero levels cancel. Otherwise output is resent only when the
                                // levels change or 100 ms have passed; since each one-shot lasts
                                // 200 ms, this refresh keeps the vibration continuous.
                                if (!hasActiveRumble) {
                                    androidRumbleTarget.cancelAll();
                                } else if (!java.util.Arrays.equals(targetLevelTint, androidRumbleTarget.lastLevels) || nowMs >= androidRumbleTarget.nextRefreshAt) {
                                    int outputIdx = 0;
                                    for (java.lang.Object vibratorObj : androidRumbleTarget.vibrators) {
                                        int vibratorIdx = outputIdx + 1;
                                        if (outputIdx < 0) {
                                            kotlin.collections.CollectionsKt.throwIndexOverflow();
                                            throw null;
                                        }
                                        android.os.Vibrator vibrator = (android.os.Vibrator) vibratorObj;
                                        int tint = targetLevelTint[outputIdx];
                                        try {
                                            if (tint == 0) {
                                                vibrator.cancel();
                                            } else {
                                                // Vibrators without amplitude control get -1, the
                                                // platform's default amplitude, so any nonzero level
                                                // still vibrates.
                                                if (!vibrator.hasAmplitudeControl()) {
                                                    tint = -1;
                                                }
                                                vibrator.vibrate(android.os.VibrationEffect.createOneShot(200L, tint), jp.pridanex.emulator.ControllerRumbleManager.VIBRATION_ATTRIBUTES);
                                            }
                                        } catch (Throwable prevFailure) {
                                            // Only the first failure per controller is logged,
                                            // since this code runs every 50 ms.
                                            if (!androidRumbleTarget.failureLogged) {
                                                android.util.Log.w("X360Rumble", "Controller output unavailable", prevFailure);
                                            }
                                            androidRumbleTarget.failureLogged = true;
                                        }
                                        outputIdx = vibratorIdx;
                                    }
                                    androidRumbleTarget.lastLevels = targetLevelTint;
                                    androidRumbleTarget.nextRefreshAt = nowMs + 100;
                                } else {
                                }
                            }
                            // Slot 0's outcome decides whether the device's own vibrator also
                            // plays slot 0. It does only when slot 0 reached neither SDL nor a
                            // first-occurrence controller with vibrators.
                            if (slot == 0) {
                                anyHostInput = sdlRouted || (firstOccurrence && (androidRumbleTarget != null && !androidRumbleTarget.vibrators.isEmpty()));
                            }
                        }
                        // The device vibrator takes slot 0's value, with deviceStrength clamped to
                        // 0..100 as its intensity; only the first generated level is used.
                        int[] leftLevels = jp.pridanex.emulator.EmulatorUtils2.generateTintPalette(!anyHostInput && pollValues.length > 0 ? pollValues[0] : 0, Math.min(Math.max(controllerRumbleManager.feedback.settings.optInt("deviceStrength", 0), 0), 100), 1);
                        if (leftLevels.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        int leftLevel = leftLevels[0];
                        // Levels below 16 mean off. From 16 upward the profile is (level - 15) *
                        // 65 / 240 clamped to 1..65, e.g. 16 gives 0, clamped to 1; 135 gives 32;
                        // 255 gives 65.
                        int leftProfile = leftLevel < 16 ? 0 : Math.min(Math.max((leftLevel - 15) * 65 / 240, 1), 65);
                        jp.pridanex.emulator.VibrationController controller = controllerRumbleManager.primaryEffect;
                        if (leftProfile == 0) {
                            // Resetting the smoothed strength makes the next ramp start from 0.
                            controller.cancelAll();
                            controllerRumbleManager.strength = 0.0f;
                        } else {
                            // Each tick moves 40% of the way toward the target: from 0 toward 65
                            // it goes 26, then 41.6, then 50.96.
                            float dampedStrength = controllerRumbleManager.strength + (((float) leftProfile) - controllerRumbleManager.strength) * 0.4f;
                            controllerRumbleManager.strength = dampedStrength;
                            int requestedStrength = (int) dampedStrength;
                            // Sends at most every 180 ms. Amplitude-capable vibrators get a 30 ms
                            // pulse at that amplitude. Others get a pulse of (strength * 12 / 65)
                            // + 8 ms at default amplitude, e.g. 20 ms for 65 and 8 ms for 1.
                            if (nowMs >= controller.nextRefreshAt) {
                                int clampedStrength = Math.min(Math.max(requestedStrength, 1), 65);
                                for (android.os.Vibrator vibrator2 : (List<android.os.Vibrator>) controller.vibrators) {
                                    try {
                                        android.os.VibrationEffect vibrationEffect2 = vibrator2.hasAmplitudeControl() ? android.os.VibrationEffect.createOneShot(30, clampedStrength) : android.os.VibrationEffect.createOneShot((clampedStrength * 12 / 65) + 8, -1);
                                        android.os.Vibrator vibrationTarget = vibrator2;
                                        android.media.AudioAttributes vibrationAttributes = jp.pridanex.emulator.ControllerRumbleManager.VIBRATION_ATTRIBUTES;
                                        vibrationTarget.vibrate(vibrationEffect2, vibrationAttributes);
                                    } catch (Throwable writeFailure) {
                                        if (!controller.failureLogged) {
                                            android.util.Log.w("X360Rumble", "Device output unavailable", writeFailure);
                                        }
                                        controller.failureLogged = true;
                                    }
                                }
                                controller.lastLevels = new int[]{clampedStrength};
                                controller.nextRefreshAt = nowMs + 180;
                            }
                        }
                    }
                }
                // Every mode-0 tick reposts after 50 ms, including skipped ticks; this branch has
                // no stop condition of its own.
                this.emulator.handler.postDelayed(this, 50L);
                return;
            // Sends "netplay-game-alive" and reposts every 5000 ms. Once netplaySession is null,
            // the task returns without reposting, which ends the loop.
            default:
                jp.pridanex.emulator.EmulatorActivity emulatorActivity17 = this.emulator;
                if (emulatorActivity17.netplaySession != null) {
                    emulatorActivity17.sendNetplayMessage("netplay-game-alive");
                    emulatorActivity17.handler.postDelayed(this, 5000L);
                    return;
                }
                return;
        }
    }
}
