/*
 * Simple XML root for a feed: unmatched elements are ignored, and channel is required.
 */
package com.garrobex.mobile.moviefone.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RSS {
    @Element(name = "channel")
    public Channel channel;
}
