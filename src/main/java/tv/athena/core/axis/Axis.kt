/*
 * Static entry point for fetching a service implementation by its interface class and for dropping
 * it, both handed straight to AxisCenter's shared cache.
 */
package tv.athena.core.axis

class Axis {


    companion object {


        /**
         * 通过此接口获取一个 AxisPoint ，没有需要管理注册，同步调用马上返回
         *
         */
        fun <T> getService(serviceInterface: Class<T>): T? {
            return AxisCenter.getAxisPoint(serviceInterface)
        }


        /**
         * 销毁
         */
        fun <T> destroyService(serviceInterface: Class<T>) {
            AxisCenter.removeAxisPoint(serviceInterface)
        }
    }
}
