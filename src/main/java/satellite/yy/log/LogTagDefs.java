/*
 * Defines one shared log tag constant for the Satellite logging code.
 */
package satellite.yy.log;

/**
 * SLog的Tag定义类。
 */
public class LogTagDefs {

    public static final String SATELLITE_TAG = "Satellite";

}
