/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): an ad request
 * for a placement alias in a network.
 */
package com.garvevo.mobilesdk.publisher.configuration;

public class GarvevoAdConfiguration extends BaseAdConfiguration {

    private String alias;
    private int networkId;
    private int subnetworkId;

    public GarvevoAdConfiguration(String appName) {
        super(appName);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }
}
