/*
 * Value type for an on-screen keyboard request: id, title, description, default text, maximum
 * length and flags. equals, hashCode and toString all cover these six fields. hashCode and
 * toString also include a cancelable flag fixed at true.
 */
package jp.pridanex.emulator;

import hashing.Hashes;

import java.util.Objects;

public final class XboxKeyboardRequest {
    public final long requestId;
    public final String title;
    public final String description;
    public final String defaultText;
    public final int maxLength;
    public final int flags;

    public XboxKeyboardRequest(long requestId, String title, String description,
                               String defaultText, int maxLength, int flags) {
        this.requestId = requestId;
        this.title = title;
        this.description = description;
        this.defaultText = defaultText;
        this.maxLength = maxLength;
        this.flags = flags;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XboxKeyboardRequest that)) return false;
        // Two requests are equal only when all six fields match; null strings equal each other.
        return requestId == that.requestId &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(defaultText, that.defaultText) &&
                maxLength == that.maxLength &&
                flags == that.flags;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in a fixed order, starting from the id's hash times 31. It uses the
        // same fields as equals, so equal requests hash alike.
        int result = Hashes.addString(Hashes.addString(Hashes.addString(
                Long.hashCode(requestId) * 31, 31, title), 31, description), 31, defaultText);
        result = Hashes.addInt(maxLength, result, 31);
        result = Hashes.addInt(flags, result, 31);
        // The request is always cancelable, so that flag is hashed as a constant.
        return Boolean.hashCode(true) + result;
    }

    @Override
    public final String toString() {
        return "XboxKeyboardRequest(requestId=" + requestId + ", title=" + title + ", description=" + description
                + ", defaultText=" + defaultText + ", maxLength=" + maxLength + ", flags=" + flags
                + ", cancelable=true)";
    }
}
