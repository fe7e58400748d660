/*
 * Lazily builds and caches one instance per service interface in a process-wide concurrent map,
 * finding a provider class by name through reflection. Removal calls unInit on any AxisLifecycle
 * instance, pairing with the init called when it was created.
 */
package tv.athena.core.axis

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

class AxisCenter {

    companion object {

        private const val TAG = "AxisCenter"


        private val mCenter = ConcurrentHashMap<Class<*>, Any?>()


        fun <T> getAxisPoint(clazz: Class<T>): T? {
            var point: Any? = mCenter[clazz]
            if (point == null) {
                // The map is checked again under a lock on the class object, so two threads asking
                // for the same interface build at most one instance while other interfaces are not
                // blocked.
                synchronized(clazz) {
                    try {
                        point = mCenter[clazz]
                        if (point == null) {
                            val axisBinder = Class.forName("${clazz.canonicalName}\$\$AxisBinder")
                            val axisProvider = axisBinder.newInstance() as? AxisProvider<T>
                            point = axisProvider?.buildAxisPoint(clazz)
                            (point as? AxisLifecycle)?.init()
                            mCenter[clazz] = point
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "newInstance Axis Service fail, $e")
                        return null
                    }
                }
                return point as T?
            } else {
                return point as T?
            }

        }

        fun <T> removeAxisPoint(clazz: Class<T>) {
            val point = mCenter.remove(clazz)
            (point as? AxisLifecycle)?.unInit()
        }

    }

}
