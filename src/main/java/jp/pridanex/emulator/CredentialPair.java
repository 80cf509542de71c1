/*
 * Immutable value pairing an xuid with a gamer tag; equality and hashing use both fields, so two
 * pairs with the same strings are interchangeable as map keys.
 */
package jp.pridanex.emulator;

import java.util.Objects;

public final class CredentialPair implements EmptyMarker2 {
	public final String xuid;
	public final String gamerTag;

	public CredentialPair(String xuid, String gamerTag) {
		this.xuid = xuid;
		this.gamerTag = gamerTag;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof CredentialPair)) {
			return false;
		}
		CredentialPair that = (CredentialPair) other;
		String thatXuid = that.xuid;
		if (!Objects.equals(xuid, thatXuid)) {
			return false;
		}
		if (!Objects.equals(gamerTag, that.gamerTag)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int hash = xuid.hashCode();
		// Example: hash = 31 × xuid.hashCode() + gamerTag.hashCode(), so equal pairs always hash
		// alike.
		hash = hash * 31 + gamerTag.hashCode();
		return hash;
	}

	@Override
	public final String toString() {
		return "Existing(xuid=" + xuid + ", gamerTag=" + gamerTag + ')';
	}
}
