/*
 * Immutable event with a single accept flag, compared by value.
 */
package com.yy.dual.event

data class QuestForegroundQuestEvent(val isAccept: Boolean)
