package com.garrobex.adtechhelper.manifest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad manifest: whether ads are enabled, the manifest version, the identifiers (one per
 * screen, each with its placements) and the ad services by name. ManifestCache stores it with
 * Java serialization.
 */
public class Manifest implements Serializable {

    private static final long serialVersionUID = 3L;

    /**
     * The only manifest version this helper reads.
     */
    private static final int VALID_VERSION = 3;

    /**
     * Ads are on unless the manifest turns them off.
     */
    private boolean enabled = true;
    private int version;
    private ArrayList<Identifier> identifiers = new ArrayList<Identifier>();
    /**
     * Service name to its base URL; empty, never null, when the manifest names no services.
     */
    private HashMap<String, String> services = new HashMap<String, String>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return true if the manifest has the version this helper reads
     */
    public boolean isValidManifest() {
        return version == VALID_VERSION;
    }

    public void setIdentifiers(ArrayList<Identifier> identifiers) {
        this.identifiers = identifiers;
    }

    /**
     * @return the identifier with the given name, or null when the manifest has none
     */
    public Identifier getIdentifierByName(String name) {
        for (Identifier identifier : identifiers) {
            if (identifier.getName().equals(name)) {
                return identifier;
            }
        }
        return null;
    }

    public Map<String, String> getServices() {
        return services;
    }

    public void setServices(HashMap<String, String> services) {
        this.services = services;
    }
}
