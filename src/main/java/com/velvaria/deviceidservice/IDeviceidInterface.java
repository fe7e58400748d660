/*
 * A Binder IPC contract for reading device identifiers from another process, in the standard AIDL
 * layout. Stub is the server side: onTransact checks the interface token, calls the implementation
 * and writes a no-exception marker followed by the result. Proxy is the client side: it writes the
 * same token, transacts with a matching code and then reads the exception marker before the
 * result. asInterface decides which one a caller gets. Default is a no-IPC implementation
 * returning null or false.
 */
package com.velvaria.deviceidservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceidInterface extends IInterface {
    String getDeviceId() throws RemoteException;

    String getAltDeviceId() throws RemoteException;

    boolean isDeviceIdSupported() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceidInterface {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.velvaria.deviceidservice.IDeviceidInterface";
        /**
         * Proxy passes these codes as the literals 1, 2 and 3, and onTransact switches on the same
         * numbers, so renumbering must change all three places.
         */
        static final int TRANSACTION_getAltDeviceId = 2;
        static final int TRANSACTION_getDeviceId = 1;
        static final int TRANSACTION_isDeviceIdSupported = 3;

        public static class Proxy implements IDeviceidInterface {
            /**
             * Fallback used by every proxy when transact returns false. It is shared process-wide
             * and set at most once through setDefaultImpl.
             */
            public static IDeviceidInterface sDefaultImpl;
            /**
             * Set only by asInterface right after construction. A Proxy built any other way has a
             * null remote and fails on its first call.
             */
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A false return means the remote did not handle the code. The default
                    // implementation answers only if one is set; otherwise execution continues and
                    // reads the reply anyway.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getDeviceId();
                        }
                    }
                    // Rethrows any exception the server recorded. It must come before readString
                    // because the server writes the exception marker first.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Runs on every path, including the early return through the default
                    // implementation, so both pooled parcels always go back.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getAltDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getAltDeviceId();
                        }
                    }
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isDeviceIdSupported() throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().isDeviceIdSupported();
                        }
                    }
                    _reply.readException();
                    // The boolean travels as an int: 0 reads as false and any other value keeps
                    // true; for example, a reply of 1 yields true.
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static IDeviceidInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceidInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this finds the Stub itself, and calls then run directly without
            // parcels. A remote binder yields null, so the caller gets a Proxy wrapping it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDeviceidInterface)) {
                Proxy proxy = new Proxy();
                proxy.remote = obj;
                return proxy;
            }
            return (IDeviceidInterface) iin;
        }

        public static boolean setDefaultImpl(IDeviceidInterface impl) {
            // Once a fallback is set, a second call throws even if it passes null. Before that,
            // passing null returns false and leaves the slot empty.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            boolean _result2;
            switch (code) {
                case 1:
                    // Rejects a call whose token differs from DESCRIPTOR before any implementation
                    // method runs.
                    data.enforceInterface(DESCRIPTOR);
                    _result = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getAltDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    _result2 = isDeviceIdSupported();
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0 to match the readInt check in Proxy.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                // Answers a descriptor query without checking a token, since such a request
                // carries none.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Returns null for both ids, false for support and a null binder, with no IPC. setDefaultImpl
     * accepts it like any other implementation.
     */
    class Default implements IDeviceidInterface {
        @Override
        public String getDeviceId() throws RemoteException {
            return null;
        }

        @Override
        public String getAltDeviceId() throws RemoteException {
            return null;
        }

        @Override
        public boolean isDeviceIdSupported() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
