/*
 * Defines a Binder IPC contract with one call, getOaid, which returns a string. Stub is the
 * service side: onTransact checks the interface token, calls the subclass's getOaid and writes the
 * result into the reply. asInterface gives callers either the in-process object or a Proxy that
 * marshals the call through the binder. A process-wide default implementation, set at most once
 * through setDefaultImpl, is what the Proxy calls when the remote side does not handle the
 * transaction.
 */
package com.torvetec.msa.SupplementaryDID;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDidAidlInterface extends IInterface {
    public static abstract class Stub extends Binder implements IDidAidlInterface {
        private static final String DESCRIPTOR = "com.torvetec.msa.SupplementaryDID.IDidAidlInterface";
        /**
         * Both Proxy and onTransact key on this code, so it must be the same on the calling and
         * serving sides.
         */
        static final int TRANSACTION_getOaid = 1;

        public static class Proxy implements IDidAidlInterface {
            public static IDidAidlInterface sDefaultImpl;
            public IBinder mRemote;

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String oaid;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A false return means the remote did not handle the code; the default
                    // implementation is used only if one is set, otherwise the reply is read as
                    // usual.
                    if (this.mRemote.transact(TRANSACTION_getOaid, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the service side wrote in place of
                        // writeNoException.
                        reply.readException();
                        oaid = reply.readString();
                    } else {
                        oaid = Stub.getDefaultImpl().getOaid();
                    }
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return oaid;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDidAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static IDidAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // An object living in this process is returned directly, with no marshalling; any
            // other binder is wrapped in a new Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDidAidlInterface)) {
                Proxy proxy = new Proxy();
                proxy.mRemote = iBinder;
                return proxy;
            }
            return (IDidAidlInterface) queryLocalInterface;
        }

        public static boolean setDefaultImpl(IDidAidlInterface iDidAidlInterface) {
            // The check comes before the null check, so a second call throws even with a null
            // argument.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iDidAidlInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iDidAidlInterface;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getOaid) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Rejects a parcel whose token differs from the descriptor the Proxy writes.
            data.enforceInterface(DESCRIPTOR);
            String oaid = getOaid();
            reply.writeNoException();
            reply.writeString(oaid);
            return true;
        }
    }

    String getOaid() throws RemoteException;

    class Default implements IDidAidlInterface {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getOaid() throws RemoteException {
            return null;
        }
    }
}
