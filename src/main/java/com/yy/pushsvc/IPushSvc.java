/*
 * Binder interface for a push service with three calls: appBind, appUnbind and onNewToken. Stub is
 * the receiving side: onTransact checks the interface token, reads the arguments in a fixed order
 * and dispatches to the abstract methods. Proxy is the calling side: it writes the same token and
 * arguments in the same order, sends them with transact and rethrows any exception the remote
 * reported. asInterface picks between the two, and Default is a no-op implementation that returns
 * a null binder.
 */
package com.yy.pushsvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushSvc extends IInterface {

    /**
     * The same literal is repeated in Stub and Proxy as the interface token; all copies must match
     * or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.yy.pushsvc.IPushSvc";

    void appBind(int appid, String tickerType, String ticker, int expiredraw, String thirdtoken) throws RemoteException;

    void appUnbind(int appid, String tickerType, byte[] pushId) throws RemoteException;

    void onNewToken(String token) throws RemoteException;

    public abstract static class Stub extends Binder implements IPushSvc {
        /**
         * Proxy sends the literal codes 1, 2 and 3, which must equal these constants; they fall
         * within the FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION range, so the token is checked.
         */
        static final int TRANSACTION_appBind = 1;
        static final int TRANSACTION_appUnbind = 2;
        static final int TRANSACTION_onNewToken = 3;

        public Stub() {
            // Registers this object so that queryLocalInterface returns it to callers in the same
            // process.
            this.attachInterface(this, "com.yy.pushsvc.IPushSvc");
        }

        /**
         * A null binder gives null; in the same process the Stub itself is returned and calls skip
         * parcels entirely, otherwise calls go through a new Proxy.
         */
        public static IPushSvc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.yy.pushsvc.IPushSvc");
                return (IPushSvc) (iin != null && iin instanceof IPushSvc ? (IPushSvc) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Throws if the token written by the Proxy's writeInterfaceToken does not match
                // the descriptor.
                data.enforceInterface("com.yy.pushsvc.IPushSvc");
            }

            switch (code) {
                case TRANSACTION_onNewToken:{
                    // Each case reads values in exactly the order its Proxy method wrote them; for
                    // appBind that is int, string, string, int, string, and swapping any two on
                    // one side breaks the call.
                    String _arg0 = data.readString();
                    this.onNewToken(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_appBind: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    String _arg4 = data.readString();
                    this.appBind(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_appUnbind: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // Pairs with writeByteArray in the Proxy; a null array is carried through as
                    // null.
                    byte[] _arg2 = data.createByteArray();
                    this.appUnbind(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the interface name and no other reply data.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.yy.pushsvc.IPushSvc");
                    return true;
                default:
                    // Unknown codes are left to the Binder base class.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IPushSvc {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onNewToken(String token) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.yy.pushsvc.IPushSvc");
                    _data.writeString(token);
                    // Flag 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns.
                    this.mRemote.transact(3, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; a
                    // writeNoException reply passes silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void appBind(int appid, String tickerType, String ticker, int expiredraw, String thirdtoken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.yy.pushsvc.IPushSvc");
                    _data.writeInt(appid);
                    _data.writeString(tickerType);
                    _data.writeString(ticker);
                    _data.writeInt(expiredraw);
                    _data.writeString(thirdtoken);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void appUnbind(int appid, String tickerType, byte[] pushId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.yy.pushsvc.IPushSvc");
                    _data.writeInt(appid);
                    _data.writeString(tickerType);
                    _data.writeByteArray(pushId);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.yy.pushsvc.IPushSvc";
            }
        }
    }

    /**
     * No-op implementation: every call returns without effect, and asBinder returns null.
     */
    class Default implements IPushSvc {

        @Override
        public void onNewToken(String token) throws RemoteException {

        }

        @Override
        public void appBind(int appid, String tickerType, String ticker, int expiredraw, String thirdtoken) throws RemoteException {

        }

        @Override
        public void appUnbind(int appid, String tickerType, byte[] pushId) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
