/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): what an ad
 * request asks for, whatever kind of placement it names.
 */
package com.garvevo.mobilesdk.publisher.configuration;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdConfiguration {

    private final String appName;
    private String domain;
    private final Map<String, String> keyValueParameters = new HashMap<String, String>();

    protected BaseAdConfiguration(String appName) {
        this.appName = appName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Map<String, String> getKeyValueParameters() {
        return keyValueParameters;
    }

    public void addKeyValueParameter(String key, String value) {
        keyValueParameters.put(key, value);
    }
}
