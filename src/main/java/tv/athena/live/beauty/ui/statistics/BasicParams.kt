/*
 * Holds an id, two names and a current float value, with a toString that lists all four fields.
 */
package tv.athena.live.beauty.ui.statistics

class BasicParams(val ovoId: Int,
                  val ovoName: String,
                  val ofName: String,
                  val curValue: Float) {
    override fun toString(): String {
        return "BasicParams(ovoId=$ovoId, ovoName=$ovoName, ofName=$ofName, curValue=$curValue)"
    }
}
