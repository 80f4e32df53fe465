/*
 * Client-side Binder binding for a remote music service offering keyed queries, a generic command
 * channel, a state getter and a mode setter. Stub.asInterface returns the in-process object when
 * the binder was attached under this descriptor, and otherwise a Proxy that marshals each call.
 * Every Proxy method writes the interface token and then its arguments in a fixed order, transacts
 * synchronously, rethrows any remote exception through readException and decodes the reply.
 * Bundles travel as an int flag followed by the Bundle only when the flag is non-zero, so null
 * survives the round trip in both directions.
 */
package com.android.bbkmusic.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMusicService extends IInterface {

    public abstract Bundle query(List<String> infoKeys, MusicApiEventListener listener)
            throws RemoteException;

    public abstract Bundle queryFiltered(List<String> infoKeys, MusicApiEventListener listener)
            throws RemoteException;

    public abstract Bundle sendCommand(String command, Bundle args)
            throws RemoteException;

    public abstract int getState()
            throws RemoteException;

    public abstract void setMode(int mode)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IMusicService {
        public static IMusicService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for an in-process implementation registered under this descriptor; any
            // other binder is wrapped in Proxy.
            IInterface iin = obj.queryLocalInterface("com.android.bbkmusic.service.IMusicService");
            if ((iin != null) && (iin instanceof IMusicService)) {
                return (IMusicService) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IMusicService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Bundle query(List<String> infoKeys, MusicApiEventListener listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Argument order must match the reading order on the service side: token, then
                    // key list, then listener binder.
                    _data.writeStringList(infoKeys);
                    // A null listener is sent as a null binder; otherwise the service receives a
                    // reference it can call back into through MusicApiEventListener.
                    IBinder _listener = listener != null ? listener.asBinder() : null;
                    _data.writeStrongBinder(_listener);
                    this.mRemote.transact(Stub.TRANSACTION_query, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = null;
                    // A zero flag means the service returned no Bundle, so the caller gets null;
                    // for example a reply flag of 0 yields null, while 1 is followed by the
                    // Bundle's data.
                    if (_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    // Recycled in finally so pooled parcels are returned even if the transaction
                    // or the decoding throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle queryFiltered(List<String> infoKeys, MusicApiEventListener listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    _data.writeStringList(infoKeys);
                    IBinder _listener = listener != null ? listener.asBinder() : null;
                    _data.writeStrongBinder(_listener);
                    // Same wire format as query, so only this transaction code distinguishes the
                    // two calls on the wire.
                    this.mRemote.transact(Stub.TRANSACTION_queryFiltered, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = null;
                    if (_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle sendCommand(String commandId, Bundle arguments)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    _data.writeString(commandId);
                    // Null arguments are sent as a lone 0 flag with no Bundle data after it,
                    // mirroring how the reply Bundle is decoded below.
                    if (arguments != null) {
                        _data.writeInt(1);
                        arguments.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = null;
                    if (_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    this.mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    // The state int is read only after readException confirms that no remote error
                    // was reported.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // No result is read back; the reply is only checked for a remote exception.
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_setMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match the service's numbering
         * exactly; they are not contiguous, so each has to be kept as listed.
         */
        private static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 20;
        private static final int TRANSACTION_setMode = IBinder.FIRST_CALL_TRANSACTION + 21;
        private static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 41;
        private static final int TRANSACTION_queryFiltered = IBinder.FIRST_CALL_TRANSACTION + 43;
        private static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 44;

    }

}
