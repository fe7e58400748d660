package satellite.yy.com.data;

import java.util.Map;

/**
 * The device part of an event ("header" in TrackEvent.toParams), filled by TrackEvent.fillHeader;
 * Gson writes it as JSON. CPU and memory stay null unless Satellite collects them.
 */
class Header {
    Map<String, String> deviceInfo;
    String cpuInfo;
    String systemInfo;
    String memoryInfo;
}
