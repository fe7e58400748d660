/*
 * Routes posted messages to observer methods through per-class binder objects that it finds by
 * name via reflection. subscribe builds and records binders for each observer and registers each
 * message type they declare. sendMessage looks up handlers by the message's exact class and runs
 * them inline, on the main looper or on a background thread, according to their settings. A fair
 * read-write lock guards the registration table.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.annotation.MessageBinding

object SlyBridge : Handler.Callback {

    private const val TAG = "SlyBridge"

    private val mIoThread = HandlerThread("SlyBridgeIOThread")

    private val mMainHandler = Handler(Looper.getMainLooper(), this)
    private var mIoHandler: Handler


    /**
     * Maps a message class to its handlers, and each handler to its dispatch settings; the inner
     * HashMaps are changed only under the write lock.
     */
    private val mMessageCenter = ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, IMessage>>()

    /**
     * Maps an observer to the binders built for it, used to detect a repeat subscription and to
     * unregister later.
     */
    private val mSlyCenter = ConcurrentHashMap<Any, ArrayList<IMessageHandler>>()


    /**
     * Fair mode hands the lock out in arrival order, so a stream of sendMessage readers cannot
     * starve register and unregister.
     */
    private val mLock = ReentrantReadWriteLock(true)

    init {
        mIoThread.start()
        mIoHandler = Handler(mIoThread.looper, this)
    }


    class IMessage(
        var event: Class<*>,
        var mainThread: Boolean = true,
        var sync: Boolean = false,
        var delay: Long = 0
    )


    interface IMessageHandler {
        fun handlerMessage(message: Message)

        fun messages(): ArrayList<IMessage>
    }


    private fun existMessageBinding(observer: Any): Boolean {
        observer.javaClass.methods.forEach {
            if (it.getAnnotation(MessageBinding::class.java) != null) {
                return true
            }
        }
        return false
    }

    private fun register(messageHandler: IMessageHandler) {
        mLock.writeLock().lock()
        messageHandler.messages().forEach {
            // Entries are keyed by handler, so a handler that lists the same event class twice
            // keeps only its last settings.
            var map = mMessageCenter[it.event]
            if (map == null) {
                map = HashMap()
            }
            map[messageHandler] = it
            mMessageCenter[it.event] = map
        }
        mLock.writeLock().unlock()
    }

    private fun unregister(messageHandler: IMessageHandler) {
        mLock.writeLock().lock()
        messageHandler.messages().forEach {
            val map = mMessageCenter[it.event]
            map?.remove(messageHandler)
        }
        mLock.writeLock().unlock()
    }


    override fun handleMessage(msg: Message): Boolean {
        return true
    }

    fun sendMessage(message: SlyMessage) {
        mLock.readLock().lock()
        // The handler map is copied while the read lock is held and dispatched after the lock is
        // released, so handler code runs without the lock and later registrations do not change
        // this delivery.
        val handlers = try {
            mMessageCenter[message.javaClass]?.let { HashMap(it) }
        } finally {
            mLock.readLock().unlock()
        }
        handlers?.forEach { it ->
            val sync = it.value.sync
            val mainThread = it.value.mainThread
            val delay = it.value.delay
            val msg = Message()
            msg.obj = message
            // Sync delivery runs at once on the caller's thread, ignoring mainThread and delay.
            if (sync) {
                it.key.handlerMessage(msg)
            } else if (mainThread) {
                // The lambda becomes the Message callback, so the Handler runs it directly rather
                // than calling handleMessage.
                val iMessage = Message.obtain(mMainHandler) {
                    it.key.handlerMessage(msg)
                }
                if (delay > 0) {
                    mMainHandler.sendMessageDelayed(iMessage, delay)
                } else {
                    mMainHandler.sendMessage(iMessage)
                }
            } else {
                val iMessage = Message.obtain(mIoHandler) {
                    it.key.handlerMessage(msg)
                }
                if (delay > 0) {
                    mIoHandler.sendMessageDelayed(iMessage, delay)
                } else {
                    mIoHandler.sendMessage(iMessage)
                }
            }
        }
    }


    fun subscribe(observer: Any): Boolean {
        // Returns false without changes when the observer is already subscribed or has no public
        // annotated method; getMethods includes inherited public methods.
        if (mSlyCenter[observer] == null) {
            if (existMessageBinding(observer)) {
                val methods = observer.javaClass.methods
                val bindingMethods = ArrayList<Method>()
                for (method in methods) {
                    method.getAnnotation(MessageBinding::class.java)?.let {
                        bindingMethods.add(method)
                    }
                }
                val clazzs = bindingMethods.map { it.declaringClass.name }
                // One binder is built per distinct declaring class. For an observer of class B
                // extending A, with annotated methods in both, it loads B$$SlyBinder and
                // A$$SlyBinder, each built with the observer and this bridge.
                clazzs.distinct().forEach { className ->
                    try {
                        val sly = Class.forName("${className}\$\$SlyBinder")
                        val constructor = sly.getDeclaredConstructor(
                            Class.forName(className),
                            SlyBridge::class.java
                        )
                        constructor.isAccessible = true
                        val newInstance = constructor.newInstance(observer, SlyBridge)
                        // A binder that is not an IMessageHandler, or any reflection failure,
                        // makes the whole call return false.
                        if (newInstance is IMessageHandler) {
                            synchronized(observer) {
                                var list = mSlyCenter[observer]
                                if (list == null) {
                                    list = ArrayList<IMessageHandler>()
                                }
                                list.add(newInstance)
                                mSlyCenter[observer] = list
                            }
                            register(newInstance)
                        } else {
                            return false
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, StringBuilder().append(observer).append(" subscribe sly fail, the reason is ").append(e).toString())
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    fun unSubscribe(observer: Any): Boolean {
        // Clears this observer's binders from both tables; returns true only if the observer had
        // been subscribed.
        if (mSlyCenter[observer] != null) {
            val list = mSlyCenter.remove(observer)
            if (list != null) {
                synchronized(observer) {
                    list.forEach {
                        unregister(it)
                    }
                    list.clear()
                }
            }
            return true
        }
        return false
    }
}
