/*
 * Carries one material's audit status, keyed by material id, and prints both in toString for logs.
 */
package tv.athena.live.beauty.core.tempdata

/**
 *   广播私信送过来的  素材审核结果
 */
class CoreMaterialAuditResultUnicast(
    val materialId: String,
    val status: Int
) {

    override fun toString(): String {
        return "CoreMaterialAuditResultUnicast(materialId='$materialId', status=$status)"
    }
}
