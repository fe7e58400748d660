/*
 * Wraps a platform SocketImpl, the delegate, and forwards each socket operation to it through
 * reflection, finding the delegate's methods by name and parameter types with findMethod. Connect
 * calls record the remote host and port, then updateIdentity rebuilds socketId, the label that
 * starts every log line. The streams are handed out wrapped in YYSocketInputStream and
 * YYSocketOutputStream, and create and close log the current call stack. Most failures are
 * rethrown as IOException carrying the text of the underlying exception, while a few getters print
 * or drop the error and return 0 or null.
 */
package com.yy.sdk.crashreport.socket;

import com.yy.sdk.crashreport.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;

public class YYSocketImpl extends SocketImpl {

    /**
     * Does the real socket work; it stays null if construction failed, and every forwarding method
     * then fails inside its own catch block.
     */
    private SocketImpl delegate;
    /**
     * Starts empty, so a socketId built before any connect ends in "[:0]".
     */
    public String remoteHost = "";
    public int remotePort;
    private Class delegateClass;
    private String socketId = "";

    private void updateIdentity() {
        try {
            Method getFileDescriptorMethod = Socket.class.getClassLoader().loadClass("java.net.SocketImpl")
                    .getDeclaredMethod("getFileDescriptor");
            getFileDescriptorMethod.setAccessible(true);
            fd = (FileDescriptor) getFileDescriptorMethod.invoke(delegate);
            // Built last, so any earlier failure leaves the previous socketId in place.
            socketId = hashCode() + "--" + fd.hashCode() + "[" + remoteHost + ":" + remotePort + "]";
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public YYSocketImpl(Class cls) {
        try {
            // The class needs a no-argument constructor, made accessible because it may not be
            // public.
            Constructor c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            delegate = (SocketImpl) c.newInstance();
            delegateClass = cls;
            updateIdentity();

        } catch (Exception e) {
            e.printStackTrace();
         }

        try {
            findMethod(delegateClass, "wait");
        } catch (Exception e) {
            e.printStackTrace();
         }
    }

    /**
     * Looks in c and then in each superclass for a method with exactly this name and these
     * parameter types, so protected or private methods declared higher up are found too. For
     * example, asking a subclass for "close" climbs until the class that declares it is reached.
     * It returns null when nothing matches, and the callers' setAccessible call then throws inside
     * their catch blocks.
     */
    public static Method findMethod(Class c, String sig, Class... argsType) {
        try {
            return c.getDeclaredMethod(sig, argsType);
        } catch (Exception e) {
            Class supercls = c.getSuperclass();
            if (supercls != null) {
                return findMethod(supercls, sig, argsType);
            }
            return null;
        }

    }


    @Override
    public void accept(SocketImpl s) throws IOException {

        try {
            // Any failure here, including one thrown by the delegate, is printed and not passed to
            // the caller.
            Method accept = findMethod(delegateClass, "accept", SocketImpl.class);
            accept.setAccessible(true);
            accept.invoke(delegate, s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int available() throws IOException {

        try {
            Method available = findMethod(delegateClass, "available");
            available.setAccessible(true);
            // The reflective result is an Integer, unboxed by the cast.
            return (int) available.invoke(delegate);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }


    }

    @Override
    public void bind(InetAddress host, int port) throws IOException {
        try {
            Method bind = findMethod(delegateClass, "bind", InetAddress.class, int.class);
            bind.setAccessible(true);
            bind.invoke(delegate, host, port);

        } catch (Exception e) {
            e.printStackTrace();
            // Unwrapping gives the delegate's own exception text instead of the reflection
            // wrapper's.
            if (e instanceof InvocationTargetException) {
                throw new IOException(((InvocationTargetException) e).getTargetException().toString());
            } else {
                throw new IOException(e.toString());
            }
        }

    }

    public void logTrace(String event) {
        // The Throwable is never thrown; it only captures the current call stack for the log.
        Throwable stack = new Throwable("socket:");
        logMessage(event, stack);
    }

    @Override
    public void close() throws IOException {

        try {
            Method close = findMethod(delegateClass, "close");
            close.setAccessible(true);
            close.invoke(delegate);
            // Logged only after the delegate closed without error.
            logTrace("close");
        } catch (Exception e) {
            Log.c("YYSocket", "close YYSocket failed.");
            // Not unwrapped, so the message is the text of the reflection exception.
            throw new IOException(e.toString());

        }


    }

    @Override
    public void connect(String host, int port) throws IOException {

        // Stored before the attempt, so the public fields name the target even if connect fails.
        this.remoteHost = host;
        this.remotePort = port;
        try {
            Method connect = findMethod(delegateClass, "connect", String.class, int.class);
            connect.setAccessible(true);
            connect.invoke(delegate, host, port);
            // Refreshed only on success, once the descriptor and endpoint are known.
            updateIdentity();
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                throw new IOException(((InvocationTargetException) e).getTargetException().toString());
            } else {
                throw new IOException(e.toString());
            }

        }

    }

    @Override
    public void create(boolean stream) throws IOException {
        try {
            Method create = findMethod(delegateClass, "create", boolean.class);
            create.setAccessible(true);
            create.invoke(delegate, stream);
            // Logged with the stack, so debug logs show where each socket was created.
            logTrace("create isStreaming ");
        } catch (Exception e) {
            Log.c("YYSocket", "create YYSocket failed.");
            throw new IOException(e.toString());
        }

    }

    /**
     * Without a trace the message goes to the error level. With one, it goes to the debug level
     * together with the stack.
     */
    public void logMessage(String message, Throwable trace) {
        if (trace == null) {
            Log.e("YYSocket", socketId + " " + message);
        } else {
            Log.d("YYSocket", socketId + " " + message, trace);
        }
    }


    @Override
    public InetAddress getInetAddress() {
        try {
            Method getInetAddress = findMethod(delegateClass, "getInetAddress");
            getInetAddress.setAccessible(true);
            return (InetAddress) getInetAddress.invoke(delegate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            Method getInputStream = findMethod(delegateClass, "getInputStream");
            getInputStream.setAccessible(true);
            InputStream stream = (InputStream) getInputStream.invoke(delegate);
            // Callers get the delegate's stream only through this wrapper.
            return new YYSocketInputStream(stream);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }

    }

    @Override
    public Object getOption(int optID) throws SocketException {
       // SocketOptions methods are public interface methods, so they are called directly without
       // reflection.
       SocketOptions options = delegate;
       if (options != null) {
           return options.getOption(optID);
       }
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            Method getOutputStream = findMethod(delegateClass, "getOutputStream");
            getOutputStream.setAccessible(true);
            OutputStream ouputStream = (OutputStream) getOutputStream.invoke(delegate);
            return new YYSocketOutputStream(ouputStream);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }

    }

    @Override
    public int getPort() {
        try {
            Method getPort = findMethod(delegateClass, "getPort");
            getPort.setAccessible(true);
            return (int) getPort.invoke(delegate);
        } catch (Exception e) {
            // Any failure, including a missing delegate, reads as port 0.
            return 0;
        }
    }

    @Override
    public void listen(int backlog) throws IOException {

    }

    @Override
    public void sendUrgentData(int data) throws IOException {
        try {
            Method sendUrgentData = findMethod(delegateClass, "sendUrgentData", int.class);
            sendUrgentData.setAccessible(true);
            sendUrgentData.invoke(delegate, data);
        } catch (Exception e) {
            // The exception is not unwrapped, unlike in connect and bind.
            throw new IOException(e.toString());
        }
    }

    @Override
    public void setOption(int optID, Object value)
            throws SocketException {
        SocketOptions options = delegate;
        if (options != null) {
            // With no delegate, the option is dropped without an error.
            options.setOption(optID, value);
        }

    }

    @Override
    public void connect(InetAddress address, int port) throws IOException {
        try {
            // getHostName may do a reverse lookup for an address given as a literal; a null
            // address fails here and becomes an IOException.
            this.remoteHost = address.getHostName();
            this.remotePort = port;
            Method connect = findMethod(delegateClass, "connect", InetAddress.class, int.class);
            connect.setAccessible(true);
            connect.invoke(delegate, address, port);
            updateIdentity();
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                throw new IOException(((InvocationTargetException) e).getTargetException().toString());
            } else {
                throw new IOException(e.toString());
            }
        }
    }
    @Override
    public void connect(SocketAddress address, int timeout) throws IOException{
         long startTime = 0;
        try {
            InetAddress model = ((InetSocketAddress) address).getAddress();
            if (model == null) {
                this.remoteHost = ((InetSocketAddress) address).getHostName();
                this.remotePort = ((InetSocketAddress) address).getPort();
            } else {
                this.remoteHost = model.getHostAddress();
                this.remotePort = ((InetSocketAddress) address).getPort();
            }
            Method connect = findMethod(delegateClass, "connect", SocketAddress.class, int.class);
            connect.setAccessible(true);
            // Set just before the delegate call, so the elapsed time covers only the connect
            // itself.
            startTime = System.currentTimeMillis();
            connect.invoke(delegate, address, timeout);
            updateIdentity();
        } catch (Exception e) {
            // a timeout of 0 means no timeout; startTime stays 0 if the connect attempt never began
            if(timeout > 0 && startTime > 0 && System.currentTimeMillis() - startTime >= timeout){
                // With timeout 3000, a failure after 3005 ms is reported as
                // SocketTimeoutException, while one after 100 ms falls through to IOException.
                throw new SocketTimeoutException("timeoutexception " + e.toString());
            }
            if (e instanceof InvocationTargetException) {
                throw new IOException(((InvocationTargetException) e).getTargetException().toString());
            } else {
                throw new IOException(e.toString());
            }
        }
    }

}
