package com.garrobex.mobile.moviefone.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The channel of the more-apps RSS feed: its item elements, one per app. strict = false skips the
 * channel's own title, link and description.
 */
@Root(strict = false)
public class Channel {
    @ElementList(inline = true, name = "item")
    public List<Item> items;
}
