package com.garrobex.mobile.moviefone.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One app of the more-apps feed. The description holds the icon as an img tag followed by the
 * text; appDesc and appIcon are not in the XML: MoreAolAppsActivity splits them out of it.
 */
@Root(name = "item", strict = false)
public class Item {
    @Element(name = "title")
    public String title;
    @Element(name = "link")
    public String link;
    @Element(name = "description")
    public String description;

    public String appDesc;
    public String appIcon;
}
