/*
 * Callback that receives a key, its value and the preference file name.
 */
package tv.athena.util.pref

interface IPrefMonitor {

    fun onValueTooLong(key: String, value: String, pref: String)
}
