package jp.pridanex.emulator;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ResultReceiver.send calls the receiver's own onReceiveResult, so a receiver copied
 * through a Parcel (as DriversActivity hands one to the driver probe) drops every result, where
 * Android sends it on through the copy's binder to the original. This one sends as Android does.
 */
@Implements(ResultReceiver.class)
public class ResultReceiverShadow extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Override
    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        reflector(Real.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface Real {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
