// Stand-in for the YY EVA video-animation player (com.yy.yyeva, not served): no decoding, plays by the clock.
package com.yy.yyeva

class EvaAnimConfig
