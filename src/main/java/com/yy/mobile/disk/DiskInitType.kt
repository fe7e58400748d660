/*
 * A runtime-retained annotation whose companion holds the two init type codes, 1 and 2.
 */
package com.yy.mobile.disk

@Retention(AnnotationRetention.RUNTIME)
annotation class DiskInitType {

    companion object{

        const val INIT_TYPE_ONE = 1

        const val INIT_TYPE_TWO = 2

    }
}
