package com.garrobex.adtechhelper.manifest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One identifier of the manifest (a screen, named by its class's simple name) with its
 * placements.
 */
public class Identifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<IdentifierPlacement> placements = new ArrayList<IdentifierPlacement>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlacements(ArrayList<IdentifierPlacement> placements) {
        this.placements = placements;
    }

    /**
     * @return the identifier's placement at the given position, or null when it has none there
     */
    public IdentifierPlacement getPlacement(Placement placement) {
        for (IdentifierPlacement identifierPlacement : placements) {
            if (identifierPlacement.getPlacement() == placement) {
                return identifierPlacement;
            }
        }
        return null;
    }
}
