// Stand-in for the YY EVA player's mix resources (com.yy.yyeva, not served).
package com.yy.yyeva.mix

class EvaResource(val tag: String) {
    var text: String? = null
    var textAlign: String = "center"
    var textColor: Int = 0
    var fontSize: Int = 0
}

class EvaSrc {
    enum class FitType { FIT_XY, CENTER_FULL }
}
