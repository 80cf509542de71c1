/*
 * Allocates the four emulator controller slots to remote controllers, keyed by the remote's uid.
 * usedSlots is a bit mask of slots reserved for local controllers (the lowest reserve(count)
 * slots); slotMap maps each remote uid to its slot in connection order. RemoteInputBridge guards
 * every call with its lock.
 */
package input;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SlotTable {
    public static final int SLOTS = 4;
    public int usedSlots;
    public final LinkedHashMap<String, Integer> slotMap = new LinkedHashMap<>();

    /** The slot of this uid, or -1. */
    public int slotOf(String uid) {
        Integer slot = slotMap.get(uid);
        return slot == null ? -1 : slot;
    }

    public boolean isFree(int slot, String uid) {
        if (slot < 0 || slot >= SLOTS || (usedSlots & 1 << slot) != 0) return false;
        for (Map.Entry<String, Integer> entry : slotMap.entrySet()) {
            if (entry.getValue() == slot && !entry.getKey().equals(uid)) return false;
        }
        return true;
    }

    /**
     * Gives uid the requested slot when it is free, else keeps the slot it holds, else the lowest
     * free slot. Returns the slot, or -1 when every slot is taken.
     */
    public int allocate(int requested, String uid) {
        int slot = isFree(requested, uid) ? requested : slotOf(uid);
        if (slot < 0) {
            for (int candidate = 0; candidate < SLOTS && slot < 0; candidate++) {
                if (isFree(candidate, uid)) slot = candidate;
            }
        }
        if (slot >= 0) slotMap.put(uid, slot);
        return slot;
    }

    /**
     * Reserves the lowest count slots for local controllers. Remotes sitting on a reserved slot
     * move to a free one or lose their place; the result maps each of them to its new slot, or to
     * -1 when it was dropped from the table.
     */
    @SuppressWarnings("rawtypes")
    public Map reserve(int count) {

        usedSlots = (1 << Math.max(0, Math.min(SLOTS, count))) - 1;
        LinkedHashMap<String, Integer> moved = new LinkedHashMap<>();
        for (String uid : new java.util.ArrayList<>(slotMap.keySet())) {
            int slot = slotMap.get(uid);
            if ((usedSlots & 1 << slot) == 0) continue;
            slotMap.remove(uid);
            int next = -1;
            for (int candidate = 0; candidate < SLOTS && next < 0; candidate++) {
                if (isFree(candidate, uid)) next = candidate;
            }
            if (next >= 0) slotMap.put(uid, next);
            moved.put(uid, next);
        }
        return moved;
    }
}
