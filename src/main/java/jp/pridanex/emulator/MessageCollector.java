/*
 * Takes (message resource id, action) pairs and fills two lists in step. For each pair, the
 * resolved message string goes into messages and a matching DispatchRunnable4 goes into tasks, so
 * the same index refers to the same entry in both.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public final class MessageCollector implements BiConsumer {
    public final EmulatorActivity activity;
    public final ArrayList messages;
    public final ArrayList tasks;

    public MessageCollector(EmulatorActivity activity, ArrayList messages, ArrayList tasks) {
        this.activity = activity;
        this.messages = messages;
        this.tasks = tasks;
    }

    @Override
    public final void accept(Object messageRes, Object action) {
        // The casts throw ClassCastException unless the caller passes an Integer and a Runnable.
        Integer messageResId = (Integer) messageRes;
        var _action = (Runnable) action;
        activity.getClass();
        String message = activity.getString(messageResId);
        messages.add(message);
        DispatchRunnable4 toast = new DispatchRunnable4(activity, messageResId, _action, 10);
        tasks.add(toast);
    }
}
