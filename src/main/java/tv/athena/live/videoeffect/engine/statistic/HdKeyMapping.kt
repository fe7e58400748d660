/*
 * Defines the short keys under which PerformanceHandler and the analyzers write metric values into
 * the shared field map, which is later reported as hiidoInfo, so writers and readers of each
 * metric agree on one key.
 */
package tv.athena.live.videoeffect.engine.statistic

/**
 * 字段key常量映射
 * 
 * 用于存储性能监控数据的字段key，为所有分析器提供统一的key定义。
 * 每个key对应一个具体的性能指标或配置参数。
 */
class HdKeyMapping {
    
    /**
     * The keys are compile-time constants in the companion object, read as HdKeyMapping.KEY_...
     * without an instance.
     */
    companion object {
        // ========== 基础信息 ==========
        /** 美颜id */
        const val KEY_ID = "b1"
        
        /** 当前所有已启用的美颜特效id列表 */
        const val KEY_EFFECT_LIST = "b2"
        
        /** 日志时间 */
        const val KEY_TIME = "b3"

        const val KEY_FIELD_4 = "b4"
        
        const val KEY_FIELD_5 = "b5"
        
        const val KEY_FIELD_6 = "b6"
        
        const val KEY_FIELD_7 = "b7"
        
        const val KEY_FIELD_8 = "b8"

        // ========== 帧间隔分析 ==========
        /** 异常帧间隔中的最小值（毫秒） */
        const val KEY_MIN_GAP = "b9"
        
        /** 异常帧间隔中的最大值（毫秒） */
        const val KEY_MAX_GAP = "b10"
        
        /** 平均帧间隔（毫秒） */
        const val KEY_AVERAGE_GAP = "b11"
        
        /** 异常帧间隔列表 */
        const val KEY_WARNING_GAPS = "b12"
        
        /** 帧间隔变异系数 */
        const val KEY_CV = "b13"

        /** dump时间间隔（毫秒） */
        const val KEY_FIELD_14 = "b14"

        /** 美颜创建耗时（毫秒） */
        const val KEY_CREATE_COST = "b15"
    }
}
