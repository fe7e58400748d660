/*
 * Defines a binder IPC contract for reading an id string and two flags from another process and
 * for asking that process to shut down. Stub is the receiving side: onTransact unpacks each call
 * by its code and runs the local implementation. Stub.asInterface turns an IBinder into a
 * caller-side object. A caller in the same process gets the Stub itself; otherwise it gets a Proxy
 * that packs each call into Parcels and sends it with transact. A static default implementation,
 * set once, takes over a Proxy call whenever transact returns false. Default is a no-op
 * implementation that returns null or false.
 */
package com.cybefen.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MsaIdInterface extends IInterface {
    String getOaid() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isLimited() throws RemoteException;

    void shutdown() throws RemoteException;

    /**
     * Subclasses implement the four methods, and a client reaches them through asInterface or
     * Proxy. The Binder base delivers incoming calls to onTransact.
     */
    public static abstract class Stub extends Binder implements MsaIdInterface {
        /**
         * The Proxy writes this token first in every request, and onTransact checks it with
         * enforceInterface. Both sides must use the same string, or the check throws
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.cybefen.lib.MsaIdInterface";
        /**
         * The codes are not in declaration order: isEnabled is 1 and getOaid is 2. Proxy and
         * onTransact use the literals 1 to 4 rather than these constants, so editing a constant
         * alone does not change what goes over the wire.
         */
        static final int TRANSACTION_getOaid = 2;
        static final int TRANSACTION_isEnabled = 1;
        static final int TRANSACTION_isLimited = 3;
        static final int TRANSACTION_shutdown = 4;

        public static class Proxy implements MsaIdInterface {
            /**
             * Static, so every Proxy instance shares this one fallback. It is written only by
             * setDefaultImpl.
             */
            public static MsaIdInterface sDefaultImpl;
            public IBinder mRemote;

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.cybefen.lib.MsaIdInterface
            public final boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder remote = this.mRemote;
                    boolean result = false;
                    // A false result from transact means the call was not handled remotely. The
                    // default implementation answers only if one is set; otherwise the code goes
                    // on to parse the reply as usual.
                    if (!remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isEnabled();
                    }
                    // Rethrows an exception the Stub recorded in the reply, so no result is read
                    // after a remote failure.
                    reply.readException();
                    // Booleans travel as ints: the Stub writes 1 for true and 0 for false, and any
                    // nonzero value reads as true.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // The finally block returns both pooled Parcels on every path, including the
                    // early return through the default implementation and a rethrown exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.cybefen.lib.MsaIdInterface
            public final String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // This is the isEnabled condition inverted: the reply is parsed when the call
                    // was handled or no default exists, and only otherwise is the default used.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getOaid();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.cybefen.lib.MsaIdInterface
            public final boolean isLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder remote = this.mRemote;
                    boolean result = false;
                    if (!remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isLimited();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.cybefen.lib.MsaIdInterface
            public final void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No value is returned, but readException still runs so that a failure on the
                    // remote side reaches the caller.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().shutdown();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that already holds a local MsaIdInterface registered
         * under DESCRIPTOR is returned as is, so same-process calls skip Parcels entirely. Any
         * other binder is wrapped in a new Proxy.
         */
        public static MsaIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof MsaIdInterface)) {
                Proxy proxy = new Proxy();
                proxy.mRemote = iBinder;
                return proxy;
            }
            return (MsaIdInterface) localInterface;
        }

        public static MsaIdInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can be set at most once. A second call with any argument throws once a value is stored,
         * and a null argument returns false without storing anything.
         */
        public static boolean setDefaultImpl(MsaIdInterface msaIdInterface) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (msaIdInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = msaIdInterface;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // 1598968902 is the interface transaction code
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Replies to the interface query with the descriptor and no exception
                            // header.
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        shutdown();
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLimited = isLimited();
                    reply.writeNoException();
                    reply.writeInt(isLimited ? 1 : 0);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                String oaid = getOaid();
                reply.writeNoException();
                reply.writeString(oaid);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            boolean isEnabled = isEnabled();
            reply.writeNoException();
            reply.writeInt(isEnabled ? 1 : 0);
            return true;
        }
    }

    /**
     * Fallback implementation that needs no remote side: it returns null for getOaid and false for
     * both flags, and shutdown does nothing. Its asBinder returns null.
     */
    class Default implements MsaIdInterface {
        @Override
        public String getOaid() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isEnabled() throws RemoteException {
            return false;
        }

        @Override
        public boolean isLimited() throws RemoteException {
            return false;
        }

        @Override
        public void shutdown() throws RemoteException {
        }
    }
}
