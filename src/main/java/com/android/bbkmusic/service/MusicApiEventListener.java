/*
 * Callback interface through which the music service delivers named events with optional extras;
 * implementers subclass Stub and override onEvent, and Stub unmarshals incoming transactions into
 * that call.
 */
package com.android.bbkmusic.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MusicApiEventListener extends IInterface {

    public abstract void onEvent(String event, Bundle extras);

    public static abstract class Stub extends Binder implements MusicApiEventListener {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it
            // in-process and enforceInterface checks incoming tokens against it.
            attachInterface(this, "com.android.bbkmusic.service.IMusicApiEventListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.android.bbkmusic.service.IMusicApiEventListener");
                    return true;
                case TRANSACTION_onEvent:
                    // Throws SecurityException when the caller's interface token differs from this
                    // descriptor, before any argument is read.
                    data.enforceInterface("com.android.bbkmusic.service.IMusicApiEventListener");
                    String _arg0 = data.readString();
                    Bundle _arg1;
                    // Flag 0 means the sender passed no extras, so onEvent receives null.
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onEvent(_arg0, _arg1);
                    return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 0;
    }
}
