/*
 * Defines a Binder IPC contract with three calls that take no arguments and return nothing. On the
 * service side, Stub receives each incoming transaction and dispatches it by its code to the
 * matching abstract method. On the caller side, asInterface returns the Stub directly when it
 * lives in the same process, or wraps a remote binder in Proxy. Proxy marshals each call into a
 * Parcel carrying the interface token and waits for the reply. Default is a no-op implementation
 * of the same contract.
 */
package com.belretix.mobile.services.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkService extends IInterface {

    /**
     * Proxy writes this as the interface token and onTransact enforces it, so both sides must use
     * the identical string or every call is rejected.
     */
    String DESCRIPTOR = "com.belretix.mobile.services.network.INetworkService";

    void shutdown() throws RemoteException;

    void allStopsLoaded() throws RemoteException;

    void loggingIn() throws RemoteException;

    abstract class Stub extends Binder implements INetworkService {

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so shutdown, allStopsLoaded and loggingIn
         * are 1, 2 and 3; reordering them breaks compatibility between the two sides.
         */
        static final int TRANSACTION_shutdown = (Binder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_allStopsLoaded = (Binder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_loggingIn = (Binder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INetworkService asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A non-null result means the binder is local, so calls go straight to the Stub with
            // no parceling.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof INetworkService))) {
                return ((INetworkService) iInterface);
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION do not, so enforcing it on them would fail.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_shutdown: {
                    shutdown();
                    // Writing no exception lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_allStopsLoaded: {
                    allStopsLoaded();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loggingIn: {
                    loggingIn();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements INetworkService {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make the call synchronous: transact blocks until the remote fills
                    // reply, and readException rethrows any exception the remote reported.
                    mRemote.transact(TRANSACTION_shutdown, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void allStopsLoaded() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_allStopsLoaded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void loggingIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_loggingIn, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements INetworkService {

        @Override
        public void shutdown() throws RemoteException {
        }

        @Override
        public void allStopsLoaded() throws RemoteException {
        }

        @Override
        public void loggingIn() throws RemoteException {
        }

        /**
         * Default has no binder behind it, so asBinder yields null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
