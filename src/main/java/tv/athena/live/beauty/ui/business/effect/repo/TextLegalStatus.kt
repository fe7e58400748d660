/*
 * Models the result of a text check as a sealed hierarchy, so a `when` over it can be exhaustive.
 * Permitted groups Checking, Legal and the two Illegal kinds. Invalid and Forbidden sit outside
 * Permitted, and every illegal, invalid or forbidden status carries a msg. None are data classes,
 * so equality is by identity: two Checking objects with the same textId are not equal.
 */
package tv.athena.live.beauty.ui.business.effect.repo

/**
 * 文字检测状态
 *
 * @property textId 文字对应的ID
 */
sealed interface TextLegalStatus {
    /**
     * Every status carries the id of the text it describes.
     */
    val textId: String

    /**
     * 允许进入编辑（合法的机器检查中，不合法的机器检查, 不合法人工检查中，不合法人工检查完成)
     */
    sealed interface Permitted : TextLegalStatus {
        // 检查中
        class Checking(override val textId: String) : Permitted {
            override fun toString(): String {
                return "Checking($textId)"
            }
        }

        // 合法
        class Legal(override val textId: String) : Permitted {
            override fun toString(): String {
                return "Legal($textId)"
            }
        }

        // 不合法
        sealed class Illegal(override val textId: String) : Permitted {
            // 机器检测
            class CheckByMachine(
                override val textId: String, val msg: String
            ) : Illegal(
                textId
            ) {
                /**
                 * CheckByMachine, like CheckByHuman, overrides textId and also passes it to
                 * Illegal, so both properties hold the same value.
                 */
                override fun toString(): String {
                    return "CheckByMachine($textId, $msg)"
                }
            }

            // 人工检测
            class CheckByHuman(
                override val textId: String, val msg: String
            ) : Illegal(
                textId
            ) {
                override fun toString(): String {
                    return "CheckByHuman($textId, $msg)"
                }
            }
        }
    }

    // 禁止进入编辑...
    class Invalid(override val textId: String, val msg: String) : TextLegalStatus

    // 禁止进入编辑
    class Forbidden(override val textId: String, val msg: String) : TextLegalStatus
}
