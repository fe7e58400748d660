/*
 * Lets a view supply extra suffix text for its tracked content.
 */
package satellite.yy.com.lifecycle;

/**
 * 支持给View附加额外信息
 */
public interface ISatelliteContentSuffix {
    String getContentSuffix();
}
