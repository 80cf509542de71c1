/*
 * Exposes one fixed UUID as serviceId, parsed once from a literal when the class is initialized.
 */
package app.remote.tls;

import internals.Intrinsics;

import java.util.UUID;

public abstract class RemoteServiceConstants {

    public static final UUID serviceId;

    static {
        UUID uuid = UUID.fromString("9d56f010-5ac6-4c31-9e12-7832f5c9e360");
        Intrinsics.checkNotNullExpressionValue(uuid, "fromString(...)");
        serviceId = uuid;
    }

}
