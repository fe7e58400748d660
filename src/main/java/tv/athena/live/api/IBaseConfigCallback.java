package tv.athena.live.api;

import java.util.Map;

/**
 * Receives the live SDK's remote configs once they are loaded: key to value.
 */
public interface IBaseConfigCallback {
    void onConfigLoaded(Map<String, String> configs);
}
