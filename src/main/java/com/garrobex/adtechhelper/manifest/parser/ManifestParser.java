package com.garrobex.adtechhelper.manifest.parser;

import android.graphics.Color;

import com.garrobex.adtechhelper.manifest.CloseButton;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ManifestParser instance gets a string with a JSON structured manifest and returns a new Manifest instance.
 */
public class ManifestParser {

    // JSON keys

    private static final String KEY_VERSION = "version";
    /**
     * Missing keys leave the Manifest's own defaults untouched; a present value that cannot be
     * read as the requested type throws JSONException, so one bad field rejects the whole
     * manifest.
     */
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_BASE_URL = "baseURL";
    private static final String KEY_IDENTIFIERS = "identifiers";
    private static final String KEY_SERVICES = "services";

    private static final String KEY_ALIAS = "alias";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_NETWORK_ID = "networkId";
    private static final String KEY_SUB_NETWORK_ID = "subNetworkId";
    private static final String KEY_MOBILE_PLACEMENT_ID_PORTRAIT = "mobilePlacementIdPortrait";
    private static final String KEY_MOBILE_PLACEMENT_ID_LANDSCAPE = "mobilePlacementIdLandscape";
    private static final String KEY_MOBILE_PLACEMENT_ID = "mobilePlacementId";
    private static final String KEY_PAGE_VIEW_FREQUENCY = "pageViewFrequency";
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    private static final String KEY_TOUCH_DELAY = "touchDelay";
    private static final String KEY_ORIENTATIONS = "orientations";
    private static final String KEY_CLOSE_BUTTON = "closeButton";
    private static final String KEY_DISPLAY_INTERVAL = "displayInterval";
    private static final String KEY_SERVICE = "service";

    private static final String KEY_CLOSE_BUTTON_VISIBLE = "visible";
    private static final String KEY_CLOSE_BUTTON_SHOW_DELAY = "showDelay";
    private static final String KEY_CLOSE_BUTTON_POSITION = "position";

    /**
     * Orientation values are matched case-sensitively; any other string in the array is ignored.
     */
    private static final String ORIENTATION_PORTRAIT = "portrait";
    private static final String ORIENTATION_LANDSCAPE = "landscape";

    /**
     * Returns a new Manifest instance from the received JSON string.
     * @param jsonStr String with a JSON structured manifest.
     * @throws JSONException An error ocurred processing the JSON string.
     */
    public Manifest fromJSON(String jsonStr) throws JSONException {
        // The received JSON String.
        JSONObject jsonObject = new JSONObject(jsonStr);

        // The parsed manifest instance.
        Manifest manifest = new Manifest();

        // Basic manifest properties.
        if (jsonObject.has(KEY_ENABLED)) {
            manifest.setEnabled(jsonObject.getBoolean(KEY_ENABLED));
        }

        if (jsonObject.has(KEY_VERSION)) {
            manifest.setVersion(jsonObject.getInt(KEY_VERSION));
        }


        // Parse the identifiers.
        if (jsonObject.has(KEY_IDENTIFIERS)) {
            JSONObject jsonIdentifiers = jsonObject.getJSONObject(KEY_IDENTIFIERS);

            manifest.setIdentifiers(getIdentifiersFromJSON(jsonIdentifiers));
        }

        // Parse the available services.
        if(jsonObject.has(KEY_SERVICES)){
            // Every service entry must be an object with a baseURL string; only that URL is kept,
            // keyed by the service name, e.g. {"a":{"baseURL":"u"}} maps "a" to "u".
            JSONObject jsonServices = jsonObject.getJSONObject(KEY_SERVICES);

            Iterator<String> it = jsonServices.keys();
            HashMap<String, String> services = new HashMap<String, String>();
            while(it.hasNext()) {
                String serviceName = it.next();
                JSONObject jsonService = jsonServices.getJSONObject(serviceName);
                services.put(serviceName, jsonService.getString(KEY_BASE_URL));
            }

            // Services are set only when the key is present; an empty object yields an empty map.
            manifest.setServices(services);
        }

        return manifest;
    }

    /**
     * Retrieves a list of Identifiers from the JSON object for the "identifiers" json object.
     * @param jsonIdentifiers json object for the identifiers object. All the identifier placements for a given identifier are retrieved also.
     */
    private ArrayList<Identifier> getIdentifiersFromJSON(final JSONObject jsonIdentifiers) throws JSONException {
        // The list of parsed identifiers.
        ArrayList<Identifier> identifiers = new ArrayList<Identifier>();

        // Iterate over the sub objects.
        Iterator<String> it = jsonIdentifiers.keys();
        // One Identifier per key of the identifiers object; an empty object yields an empty list.
        while (it.hasNext()) {
            // Create the Identifier object.
            Identifier identifier = new Identifier();

            // Identifier name.
            String key = it.next();
            identifier.setName(key);

            // Retrieve the list of IdentifierPlacements for the identifier.
            JSONObject jsonIdentifierPlacement = jsonIdentifiers.getJSONObject(identifier.getName());

            // Each identifier value must itself be an object whose keys are placement names.
            ArrayList<IdentifierPlacement> placements = getIdentifierPlacementsFromJSON(jsonIdentifierPlacement);
            identifier.setPlacements(placements);

            // Include the new parsed identifier.
            identifiers.add(identifier);
        }

        return identifiers;
    }

    /**
     * Parse the identifier placement attributes.
     * @param jsonIdentifierPlacement Corresponds to an "identifier placement" to be processed.
     */
    private ArrayList<IdentifierPlacement> getIdentifierPlacementsFromJSON(JSONObject jsonIdentifierPlacement) throws JSONException {
        // List for placements.
        ArrayList<IdentifierPlacement> placements = new ArrayList<IdentifierPlacement>();

        // Process each placement for a given identifier.
        Iterator<String> it = jsonIdentifierPlacement.keys();
        // Each key is upper-cased and must name a Placement constant, so "x" is looked up as X; an
        // unknown name throws IllegalArgumentException, which is not a JSONException and escapes
        // fromJSON.
        while (it.hasNext()) {
            // The parsed IdentifierPlacement.
            IdentifierPlacement placement = new IdentifierPlacement();

            // Placement name. Get the placement as well.
            String key = it.next();

            // Set the placement.
            placement.setPlacement(Placement.valueOf(key.toUpperCase(Locale.ROOT)));

            // Reaching the placement attributes.
            JSONObject jsonSubObject = jsonIdentifierPlacement.getJSONObject(key);

            // Alias.
            if(jsonSubObject.has(KEY_ALIAS)){
                placement.setAlias(jsonSubObject.getString(KEY_ALIAS));
            }

            // Network ID.
            if(jsonSubObject.has(KEY_NETWORK_ID)) {
                placement.setNetworkId(jsonSubObject.getInt(KEY_NETWORK_ID));
            }

            // Sub network ID.
            if(jsonSubObject.has(KEY_SUB_NETWORK_ID)) {
                placement.setSubNetworkId(jsonSubObject.getInt(KEY_SUB_NETWORK_ID));
            }

            // Duration.
            if(jsonSubObject.has(KEY_DURATION)) {
                // The duration value is stored as the auto-hide time unchanged, in whatever unit
                // the JSON supplies.
                placement.setAutoHideTime(jsonSubObject.getInt(KEY_DURATION));
            }

            // Mobile placement ID: Portrait.
            if(jsonSubObject.has(KEY_MOBILE_PLACEMENT_ID_PORTRAIT)) {
                placement.setMobilePlacementIdPortrait(jsonSubObject.getString(KEY_MOBILE_PLACEMENT_ID_PORTRAIT));
            }

            // Mobile placement ID: Landscape.
            if(jsonSubObject.has(KEY_MOBILE_PLACEMENT_ID_LANDSCAPE)) {
                placement.setMobilePlacementIdLandscape(jsonSubObject.getString(KEY_MOBILE_PLACEMENT_ID_LANDSCAPE));
            }

            // Mobile placement ID.
            if(jsonSubObject.has(KEY_MOBILE_PLACEMENT_ID)) {
                placement.setMobilePlacementId(jsonSubObject.getString(KEY_MOBILE_PLACEMENT_ID));
            }

            // Background color.
            if(jsonSubObject.has(KEY_BACKGROUND_COLOR)) {
                // A leading '#' is added when absent, so "FF0000" and "#FF0000" give the same
                // color; a value Color.parseColor cannot read throws IllegalArgumentException out
                // of fromJSON.
                String colorStr = jsonSubObject.getString(KEY_BACKGROUND_COLOR);
                if(!colorStr.startsWith("#")){
                    colorStr = "#" + colorStr;
                }
                placement.setBackgroundColor(Color.parseColor(colorStr));
            }

            // Page view frequency.
            if(jsonSubObject.has(KEY_PAGE_VIEW_FREQUENCY)){
                placement.setPageViewFrequency(jsonSubObject.getInt(KEY_PAGE_VIEW_FREQUENCY));
            }

            // Touch delay.
            if(jsonSubObject.has(KEY_TOUCH_DELAY)){
                placement.setTouchDelay(jsonSubObject.getInt(KEY_TOUCH_DELAY));
            }

            // Orientations.
            if(jsonSubObject.has(KEY_ORIENTATIONS)){
                // Orientation flags are only ever set to true here, never cleared; duplicates are
                // harmless and an empty array enables neither.
                JSONArray jsonOrientations = jsonSubObject.getJSONArray(KEY_ORIENTATIONS);

                for (int i = 0; i < jsonOrientations.length(); i++) {
                    if (jsonOrientations.getString(i).equals(ORIENTATION_PORTRAIT)) {
                        placement.setOrientationPortraitEnabled(true);
                    } else if (jsonOrientations.getString(i).equals(ORIENTATION_LANDSCAPE)) {
                        placement.setOrientationLandscapeEnabled(true);
                    }
                }
            }

            // Service.
            if(jsonSubObject.has(KEY_SERVICE)) {
                placement.setService(jsonSubObject.getString(KEY_SERVICE));
            }

            // Close button.
            if(jsonSubObject.has(KEY_CLOSE_BUTTON)){
                // A close button is attached whenever the key exists, even for an empty object, in
                // which case only CloseButton's defaults apply.
                CloseButton closeButton = new CloseButton();
                JSONObject jsonCloseButton = jsonSubObject.getJSONObject(KEY_CLOSE_BUTTON);

                if(jsonCloseButton.has(KEY_CLOSE_BUTTON_VISIBLE)){
                    closeButton.setVisible(jsonCloseButton.getBoolean(KEY_CLOSE_BUTTON_VISIBLE));
                }

                if(jsonCloseButton.has(KEY_CLOSE_BUTTON_SHOW_DELAY)){
                    closeButton.setShowDelay(jsonCloseButton.getInt(KEY_CLOSE_BUTTON_SHOW_DELAY));
                }

                if(jsonCloseButton.has(KEY_CLOSE_BUTTON_POSITION)){
                    String position = jsonCloseButton.getString(KEY_CLOSE_BUTTON_POSITION);
                    // Position is upper-cased to match the enum constant name; an unknown value
                    // throws IllegalArgumentException.
                    closeButton.setPosition(CloseButton.Position.valueOf(position.toUpperCase(Locale.ROOT)));
                }

                placement.setCloseButton(closeButton);
            }

            // Placements's display interval.
            if(jsonSubObject.has(KEY_DISPLAY_INTERVAL)){
                placement.setDisplayInterval(jsonSubObject.getInt(KEY_DISPLAY_INTERVAL));
            }

            // Include the placement to the list to be included into the parsed Identifier instance.
            placements.add(placement);
        }

        return placements;
    }

}
