/*
 * Stand-in for the VDO SDK's ad model (com.elmelia.client.android.AdModel).
 */
package com.elmelia.client.android;

public class AdModel {

    public static class AdInfo {
        public String imagePath;
        public String linkUrl;
        public long remainingTime;
    }
}
