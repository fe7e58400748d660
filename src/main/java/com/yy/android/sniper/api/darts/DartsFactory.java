package com.yy.android.sniper.api.darts;

import java.util.Map;

/**
 * A module's generated table of services: interface to Darts.
 */
public interface DartsFactory {
    String getDartsFactoryName();

    Map<Class, Darts> getDartsMap();
}
