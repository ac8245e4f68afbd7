package com.tellelio.monitor.dubbo;

import com.dianping.cat.Cat;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the CAT message ids of a remote call between CatConsumerFilter and CatProviderFilter.
 */
public class CatContext implements Cat.Context {

    private Map<String, String> properties = new HashMap<String, String>();

    @Override
    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public String getProperty(String key) {
        return properties.get(key);
    }
}
