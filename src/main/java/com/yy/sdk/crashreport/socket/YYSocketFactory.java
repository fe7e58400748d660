/*
 * Wraps every new socket's platform implementation in a YYSocketImpl. The constructor reads the
 * private impl field of a throwaway Socket once to learn that implementation's class, and each
 * createSocketImpl call passes it on.
 */
package com.yy.sdk.crashreport.socket;

import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class YYSocketFactory implements SocketImplFactory {

    private Class implClass = null;
    private SocketImpl probeImpl;

    public YYSocketFactory() {


        try {
            Socket sock = new Socket();
            Field implField = Socket.class.getDeclaredField("impl");
            implField.setAccessible(true);
            probeImpl = (SocketImpl) implField.get(sock);
            // If reflection fails, implClass stays null and each YYSocketImpl is built without a
            // delegate.
            implClass = probeImpl.getClass();
        } catch (Exception e) {
            Log.d("YYSocket", "get SocketImpl failed ", e);
        }

    }

    @Override
    public SocketImpl createSocketImpl() {
        return new YYSocketImpl(implClass);
    }
}
