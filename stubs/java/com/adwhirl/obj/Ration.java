/*
 * Stand-in for AdWhirl's Ration (com.adwhirl.obj): one ad network entry of an AdWhirl
 * configuration, with the members that core.ads.AdView and ORMMAAdapter read.
 */
package com.adwhirl.obj;

public class Ration {
    public int width;
    public int height;
    public String html;
    public String baseURL;
}
