/*
 * Gives a view resource an alias name that can be read and replaced.
 */
package satellite.yy.com.lifecycle;

public interface ISatelliteViewResAlias {
    String getAlias();

    void setAlias(String newAlias);
}
