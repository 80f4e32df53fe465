/*
 * Client-side Binder binding for a remote playback service that holds an integer state. Callers
 * hand a service IBinder to Stub.asInterface, which returns the in-process object when one is
 * attached and otherwise wraps the binder in Proxy. Each Proxy call fills a pooled Parcel with the
 * interface token and arguments, transacts synchronously under a fixed code, rethrows any remote
 * exception carried in the reply, then reads the result.
 */
package com.android.bbkmusic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaPlaybackService extends IInterface {

    public abstract void setState(int state)
            throws RemoteException;

    public abstract int getState()
            throws RemoteException;

    public static abstract class Stub extends Binder implements IMediaPlaybackService {

        public static IMediaPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder's implementation lives in this process under this
            // exact descriptor, which lets calls bypass marshalling.
            IInterface iin = obj.queryLocalInterface("com.android.bbkmusic.IMediaPlaybackService");
            if ((iin != null) && (iin instanceof IMediaPlaybackService)) {
                return (IMediaPlaybackService) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IMediaPlaybackService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void setState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.IMediaPlaybackService");
                    _data.writeInt(state);
                    this.mRemote.transact(Stub.TRANSACTION_setState, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; it has to be read
                    // before any result.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bbkmusic.IMediaPlaybackService");
                    this.mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * These codes must match the service's numbering; a mismatch reaches a different remote
         * method or none.
         */
        private static final int TRANSACTION_setState = IBinder.FIRST_CALL_TRANSACTION + 29;
        private static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 30;

    }

}
