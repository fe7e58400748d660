/*
 * The sealed root of the cellular status cases, so a when over them can be checked exhaustively.
 */
package com.yy.fastnet.persist.cellular

sealed class CellularStatus
