/*
 * Stand-in for the AdMarvel SDK's network enum (com.admarvel.android.ads.SDKAdNetwork): the ad
 * networks whose adapters are in the tree.
 */
package com.admarvel.android.ads;

public enum SDKAdNetwork {
    IVDOPIA,
    MEDIALETS
}
