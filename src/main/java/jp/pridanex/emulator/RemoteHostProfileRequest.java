/*
 * Holds a remote client's profile request, with equality, hash and text form over all three
 * fields.
 */
package jp.pridanex.emulator;

import java.util.UUID;

public final class RemoteHostProfileRequest {

    public final UUID clientId;
    public final String displayName;
    public final int proposedSlot;

    public RemoteHostProfileRequest(UUID clientId, String displayName, int proposedSlot) {
        this.clientId = clientId;
        this.displayName = displayName;
        this.proposedSlot = proposedSlot;
    }

    public @Override boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteHostProfileRequest)) {
            return false;
        } else {
            // Fields are compared in the order clientId, displayName, proposedSlot through
            // W1.j_2.a, stopping at the first difference.
            boolean same = W1.j_2.a(clientId, ((RemoteHostProfileRequest) other).clientId);
            if (!same) {
                return false;
            } else {
                same = W1.j_2.a(displayName, ((RemoteHostProfileRequest) other).displayName);
                if (!same) {
                    return false;
                } else {
                    return proposedSlot == ((RemoteHostProfileRequest) other).proposedSlot;
                }
            }
        }
    }

    public @Override int hashCode() {
        // clientId must be non-null, since its hashCode is called directly; u2.b_2.b combines it
        // with displayName before proposedSlot's hash is added.
        int hash = u2.b_2.b(clientId.hashCode() * 31, 31, displayName);
        return Integer.hashCode(proposedSlot) + hash;
    }

    public @Override String toString() {
        // The slot and the closing ')' are passed to D.s_2.o to finish the text.
        return D.s_2.o(new StringBuilder("RemoteHostProfileRequest(clientId=").append(clientId).append(", displayName=")
                .append(displayName).append(", proposedSlot="), proposedSlot, ')');
    }
}
