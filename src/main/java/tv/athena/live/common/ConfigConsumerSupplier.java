/*
 * Keeps one consumer instance per implementation class and feeds each one only the config values
 * it asks for. initConsumers creates consumers by reflection from each BaseConfig's consumer class
 * and hands them their config. collectConfigKeys then gathers the keys those consumers request,
 * and dispatchConfig stores the fetched map and passes each consumer a map built from its own
 * keys. initConsumers must run first, because until then the consumer map is empty and the other
 * calls do nothing or return nothing.
 */
package tv.athena.live.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.athena.live.utils.ALog;

/**
 * Config消费者提供方
 *
 */
public class ConfigConsumerSupplier {
    private static final String LOG_TAG = "ConfigConsumerSupplier";

    /**
     * Keyed by implementation class, so a class has at most one instance; getConsumer and
     * collectConfigKeys look consumers up by the same key.
     */
    private HashMap<Class<? extends IConfigConsumer>, IConfigConsumer> consumers = new HashMap<>();
    /**
     * Snapshot of the last map passed to dispatchConfig, replaced wholesale each time.
     */
    private Map<String, String> configMap = new HashMap<>();

    private ConfigConsumerSupplier(){
    }

    private Class<? extends IConfigConsumer> loadConsumerClass(String replaceClassName) {
        try {
            // On any failure, such as an unknown class name, the error is logged and null is
            // returned instead of throwing.
            return (Class<? extends IConfigConsumer>) Class.forName(replaceClassName);
        } catch (Exception e) {
            ALog.errorFormat(LOG_TAG, "createClassFromName: " + e.getMessage());
            return null;
        }
    }

    private static ConfigConsumerSupplier sInstance;

    public static ConfigConsumerSupplier getInstance() {
        if (null == sInstance) {
            // Created lazily on the first call and reused afterwards.
            sInstance = new ConfigConsumerSupplier();
        }

        return sInstance;
    }

    private  IConfigConsumer createConsumer(Class<? extends IConfigConsumer> consumerImplCls) {
        if (consumerImplCls != null) {
            try {
                // Needs an accessible no-argument constructor; any exception is logged and null is
                // returned, so initConsumers skips that config.
                return consumerImplCls.newInstance();
            } catch (Exception e) {
                ALog.errorFormat(LOG_TAG, "newConsumerInstance: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 分发拿到的config
     *
     * 只分发该consumer指定的config keys
     */
    public void dispatchConfig(Map<String, String> configMap) {
        // Clearing before putAll drops keys that were in an earlier dispatch but are absent now.
        this.configMap.clear();
        this.configMap.putAll(configMap);

        for (Map.Entry<Class<? extends IConfigConsumer>, IConfigConsumer> entry : consumers.entrySet()) {
            Map configForConsumer = new HashMap<>();
            IConfigConsumer configConsumer = entry.getValue();
            for (String configKey : (List<String>) configConsumer.getConfigKeys()) {
                // Keys missing from the incoming map are still put with null, e.g. keys [a, b] and
                // incoming {a=1} give {a=1, b=null}.
                configForConsumer.put(configKey, configMap.get(configKey));
            }

            configConsumer.applyConfigMap(configForConsumer);
        }
    }

    /**
     * 获取consumer
     */
    public <T extends  IConfigConsumer> T getConsumer(Class<T> clazz) {
        return (T) consumers.get(clazz);
    }

    public ArrayList<String> collectConfigKeys(List<BaseConfig> configList) {
        ArrayList configKeyArr = new ArrayList();
        for (BaseConfig config : configList) {
            Class<? extends IConfigConsumer> consumerCls = config.getConsumerImplCls();
            if (null != consumerCls) {
                IConfigConsumer consumer = consumers.get(consumerCls);
                if (null != consumer) {
                    // Keys are appended in configList order, and a key requested by two consumers
                    // appears twice.
                    configKeyArr.addAll(consumer.getConfigKeys());
                }
            }
        }
        return configKeyArr;
    }

    public void initConsumers(List<BaseConfig> configList) {
        for (BaseConfig config : configList) {
            Class<? extends IConfigConsumer> consumerCls = config.getConsumerImplCls();
            // A repeated class does not create a second instance; the existing one is given the
            // later config instead.
            if (!consumers.containsKey(consumerCls)) {

                // 创建Config Consumer
                IConfigConsumer consumer = createConsumer(consumerCls);
                if (null == consumer) {
                    ALog.warn(LOG_TAG,"initConfigConsumer: newConsumerInstance null: " + config.getConsumerImplCls());
                    // Skipping here keeps null values out of the map.
                    continue;
                }
                consumers.put(consumerCls, consumer);
                consumer.setConfig(config);

            } else {
                IConfigConsumer consumer = consumers.get(consumerCls);
                ALog.warn(LOG_TAG,"initConfigConsumer: Duplicate init consumer:" + consumer);
                if (null != consumer) {
                    consumer.setConfig(config);
                }
            }
        }
    }
}
