package com.garrobex.adtechhelper.manifest;

import java.io.Serializable;

/**
 * Holds a single Identifiers <em>targetPlacement</em> objects in a
 * MANIFESTObject.
 */
public class IdentifierPlacement implements Serializable {

    /**
     * Kept fixed so serialized instances can still be read after recompiling; changing a field's
     * type or removing a field breaks reading data written before.
     */
    private static final long serialVersionUID = -5984507082894229830L;
    private String alias;
    private int autoHideTime;
    private int backgroundColor;
    /**
     * Set only by setBackgroundColor and never cleared. It lets a color value of 0 be told apart
     * from no color at all.
     */
    private boolean hasBackgroundColor = false;
    /**
     * This class is Serializable, so serializing an instance with a non-null closeButton needs
     * CloseButton to be Serializable as well.
     */
    private CloseButton closeButton;
    /**
     * In minutes; DisplayIntervalExpiredFilter multiplies it by 60 and by 1000 to get
     * milliseconds.
     */
    private int displayInterval;
    private String mobilePlacementId;
    private String mobilePlacementIdLandscape;
    private String mobilePlacementIdPortrait;
    private int networkId;
    /**
     * Both orientation flags default to false, so a placement that sets neither fails
     * OrientationFilter in every orientation.
     */
    private boolean orientationLandscapeEnabled;
    private boolean orientationPortraitEnabled;
    /**
     * A value of 0 or 1 turns the page view frequency check off.
     */
    private int pageViewFrequency;
    private Placement placement;
    private String service;
    private int subNetworkId;
    private int touchDelay;

    /**
     * Compares every field, hasBackgroundColor included. The getClass test means an instance of a
     * subclass is never equal to one of this class. A field added here must be added to hashCode
     * as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IdentifierPlacement other = (IdentifierPlacement) obj;
        // Each String and object field counts as equal when both sides are null.
        if (alias == null) {
            if (other.alias != null) {
                return false;
            }
        } else if (!alias.equals(other.alias)) {
            return false;
        }
        if (autoHideTime != other.autoHideTime) {
            return false;
        }
        if (backgroundColor != other.backgroundColor) {
            return false;
        }
        if (closeButton == null) {
            if (other.closeButton != null) {
                return false;
            }
        } else if (!closeButton.equals(other.closeButton)) {
            return false;
        }
        if (displayInterval != other.displayInterval) {
            return false;
        }
        if (hasBackgroundColor != other.hasBackgroundColor) {
            return false;
        }
        if (mobilePlacementId == null) {
            if (other.mobilePlacementId != null) {
                return false;
            }
        } else if (!mobilePlacementId.equals(other.mobilePlacementId)) {
            return false;
        }
        if (mobilePlacementIdLandscape == null) {
            if (other.mobilePlacementIdLandscape != null) {
                return false;
            }
        } else if (!mobilePlacementIdLandscape.equals(other.mobilePlacementIdLandscape)) {
            return false;
        }
        if (mobilePlacementIdPortrait == null) {
            if (other.mobilePlacementIdPortrait != null) {
                return false;
            }
        } else if (!mobilePlacementIdPortrait.equals(other.mobilePlacementIdPortrait)) {
            return false;
        }
        if (networkId != other.networkId) {
            return false;
        }
        if (orientationLandscapeEnabled != other.orientationLandscapeEnabled) {
            return false;
        }
        if (orientationPortraitEnabled != other.orientationPortraitEnabled) {
            return false;
        }
        if (pageViewFrequency != other.pageViewFrequency) {
            return false;
        }
        // An identity comparison is enough because Placement is an enum.
        if (placement != other.placement) {
            return false;
        }
        if (service == null) {
            if (other.service != null) {
                return false;
            }
        } else if (!service.equals(other.service)) {
            return false;
        }
        if (subNetworkId != other.subNetworkId) {
            return false;
        }
        if (touchDelay != other.touchDelay) {
            return false;
        }
        return true;
    }

    /**
     * Gets the <em>alias</em> tag in an <em>targetPlacement</em> object of the
     * MANIFESTObject.
     *
     * @return String - the <em>alias</em>.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Gets the <em>autoHideTime</em> tag in an <em>targetPlacement</em> object
     * of the MANIFESTObject.
     *
     * @return int - the <em>autoHideTime</em>.
     */
    public int getAutoHideTime() {
        return autoHideTime;
    }

    /**
     * Gets the <em>backgroundColor</em> tag in an <em>targetPlacement</em>
     * object of the MANIFESTObject.
     *
     * @return int - the <em>backgroundColor</em>.
     */
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Gets the <em>closeButton</em> object in an <em>targetPlacement</em>
     * object of the MANIFESTObject.
     *
     * @return CloseButton - the <em>closeButton</em> object.
     */
    public CloseButton getCloseButton() {
        return closeButton;
    }

    /**
     * Gets the <em>displayInterval</em> tag in an <em>targetPlacement</em>
     * object of the MANIFESTObject.
     *
     * @return int - the <em>displayInterval</em> in minutes.
     */
    public int getDisplayInterval() {
        return displayInterval;
    }

    /**
     * Gets the <em>mobilePlacementId</em> tag in an <em>targetPlacement</em>
     * object of the MANIFESTObject.
     *
     * @return String - the <em>mobilePlacementId</em>.
     */
    public String getMobilePlacementId() {
        return mobilePlacementId;
    }

    /**
     * Gets the <em>mobilePlacementIdLandscape</em> tag in an
     * <em>targetPlacement</em> object of the MANIFESTObject.
     *
     * @return <em>mobilePlacementIdLandscape</em>.
     */
    public String getMobilePlacementIdLandscape() {
        return mobilePlacementIdLandscape;
    }

    /**
     * Gets the <em>mobilePlacementIdPortrait</em> tag in an
     * <em>targetPlacement</em> object of the MANIFESTObject.
     *
     * @return <em>mobilePlacementIdPortrait</em>.
     */
    public String getMobilePlacementIdPortrait() {
        return mobilePlacementIdPortrait;
    }

    /**
     * Gets the <em>networkId</em> tag in an <em>targetPlacement</em> object of
     * the MANIFESTObject.
     *
     * @return int - the <em>networkId</em>.
     */
    public int getNetworkId() {
        return networkId;
    }

    /**
     * Gets the <em>pageViewFrequency</em> tag in an <em>targetPlacement</em>
     * object of the MANIFESTObject.
     *
     * @return int - the <em>pageViewFrequency</em>.
     */
    public int getPageViewFrequency() {
        return pageViewFrequency;
    }

    /**
     * Get identifierPlacement as an enum Position(top,bottom,interstitial). The Enum provides
     * the surrounding FrameLayout for the view and overlay parent.
     *
     * @return the placement
     */
    public Placement getPlacement() {
        return this.placement;
    }

    /**
     * Gets the <em>service</em> tag in an <em>targetPlacement</em> object of
     * the MANIFESTObject.
     *
     * @return String - the <em>service</em>.
     */
    public String getService() {
        return service;
    }

    /**
     * Gets the <em>subNetworkId</em> tag in an <em>targetPlacement</em> object
     * of the MANIFESTObject.
     *
     * @return int - the <em>subNetworkId</em>.
     */
    public int getSubNetworkId() {
        return subNetworkId;
    }

    /**
     * Gets the <em>touchDelay</em> tag in an <em>targetPlacement</em> object of
     * the MANIFESTObject.
     *
     * @return int - the <em>touchDelay</em>.
     */
    public int getTouchDelay() {
        return touchDelay;
    }

    /** Returns true if this identifier placement has a background color specified in the Manifest.
     * @return true if a background color was set
     */
    public boolean hasBackgroundColor() {
        return hasBackgroundColor;
    }

    /**
     * Uses the same fields as equals, so equal objects hash alike. All fields have setters, so
     * changing one while the object is a key in a hash map or set leaves it unreachable there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alias == null) ? 0 : alias.hashCode());
        result = prime * result + autoHideTime;
        result = prime * result + backgroundColor;
        result = prime * result + ((closeButton == null) ? 0 : closeButton.hashCode());
        result = prime * result + displayInterval;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (hasBackgroundColor ? 1231 : 1237);
        result = prime * result + ((mobilePlacementId == null) ? 0 : mobilePlacementId.hashCode());
        result = prime * result + ((mobilePlacementIdLandscape == null) ? 0 : mobilePlacementIdLandscape.hashCode());
        result = prime * result + ((mobilePlacementIdPortrait == null) ? 0 : mobilePlacementIdPortrait.hashCode());
        result = prime * result + networkId;
        result = prime * result + (orientationLandscapeEnabled ? 1231 : 1237);
        result = prime * result + (orientationPortraitEnabled ? 1231 : 1237);
        result = prime * result + pageViewFrequency;
        result = prime * result + ((placement == null) ? 0 : placement.hashCode());
        result = prime * result + ((service != null) ? service.hashCode() : 0);
        result = prime * result + subNetworkId;
        result = prime * result + touchDelay;
        return result;
    }

    /**
     * Checks orientationLandscapeEnabled.
     *
     * @return true if your targetplacement supports orientationLandscape and
     *         false if not
     */
    public boolean isOrientationLandscapeEnabled() {
        return this.orientationLandscapeEnabled;
    }

    /**
     * Checks orientationPortraitEnabled.
     *
     * @return true if your targetplacement supports orientationPortrait and
     *         false if not
     */
    public boolean isOrientationPortraitEnabled() {
        return this.orientationPortraitEnabled;
    }

    /**
     * Set the <em>alias</em> tag of an <em>targetPlacement</em> object of the
     * MANIFESTObject.</br>
     *
     * @param alias
     *            - the <em>alias</em> of the <em>targetPlacement</em> object.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Set the <em>autoHideTime</em> of an <em>targetPlacement</em> object of
     * the MANIFESTObject.</br>
     *
     * @param autoHideTime
     *            - the <em>autoHideTime</em> of the <em>targetPlacement</em>
     *            object.
     */
    public void setAutoHideTime(int autoHideTime) {
        this.autoHideTime = autoHideTime;
    }

    /**
     * Set the <em>backgroundColor</em> tag of an <em>targetPlacement</em> object
     * of the MANIFESTObject.</br>
     *
     * @param backgroundColor
     *            - the <em>backgroundColor</em> to set.
     */
    public void setBackgroundColor(final int backgroundColor) {
        // Marks the color as set before storing it, so even setBackgroundColor(0) counts as a
        // color.
        this.hasBackgroundColor = true;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Set the <em>closeButton</em> of an <em>targetPlacement</em> object of the
     * MANIFESTObject.</br>
     *
     * @param closeButton
     *            - the <em>closeButton</em> of the <em>targetPlacement</em>
     *            object.
     */
    public void setCloseButton(CloseButton closeButton) {
        this.closeButton = closeButton;
    }

    /**
     * Set the <em>displayInterval</em> tag of an <em>targetPlacement</em>
     * object of the MANIFESTObject.</br>
     *
     * @param displayInterval
     *            - the <em>displayInterval</em> of targetPlacement object in
     *            minutes.
     */
    public void setDisplayInterval(int displayInterval) {
        this.displayInterval = displayInterval;
    }

    /**
     * Set the <em>mobilePlacementId</em> tag of an <em>targetPlacement</em>
     * object of the MANIFESTObject.</br>
     *
     * @param mobilePlacementId
     *            - the <em>mobilePlacementId</em> of the <em>targetPlacement</em>
     *            object.
     */
    public void setMobilePlacementId(String mobilePlacementId) {
        this.mobilePlacementId = mobilePlacementId;
    }

    /**
     * Set the <em>mobilePlacementIdLandscape</em> tag of an targetPlacement
     * object of the MANIFESTObject.</br>
     *
     * @param mobilePlacementIdLandscape
     *            the <em>mobilePlacementIdLandscape</em>
     */
    public void setMobilePlacementIdLandscape(String mobilePlacementIdLandscape) {
        this.mobilePlacementIdLandscape = mobilePlacementIdLandscape;
    }

    /**
     * Set the <em>mobilePlacementIdPortrait</em> tag of an targetPlacement
     * object of the MANIFESTObject.</br>
     *
     * @param mobilePlacementIdPortrait
     *            the <em>mobilePlacementIdPortrait</em>
     */
    public void setMobilePlacementIdPortrait(String mobilePlacementIdPortrait) {
        this.mobilePlacementIdPortrait = mobilePlacementIdPortrait;
    }

    /**
     * Set the <em>networkId</em> of an <em>targetPlacement</em> object of the
     * MANIFESTObject.</br>
     *
     * @param networkId
     *            - the <em>networkId</em> of the <em>targetPlacement</em> object.
     */
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * Set the landscape orientation of an targetPlacement.</br>
     *
     * @param orientationLandscapeEnabled
     *            - the orientation of the targetPlacement object.
     */
    public void setOrientationLandscapeEnabled(boolean orientationLandscapeEnabled) {
        this.orientationLandscapeEnabled = orientationLandscapeEnabled;
    }

    /**
     * Set the portrait orientation of an targetPlacement.</br>
     *
     * @param orientationPortraitEnabled
     *            - the orientation of the targetPlacement object.
     */
    public void setOrientationPortraitEnabled(boolean orientationPortraitEnabled) {
        this.orientationPortraitEnabled = orientationPortraitEnabled;
    }

    /**
     * Set the PageViewFrequency of an targetPlacement object.</br>
     *
     * @param pageViewFrequency
     *            - the PageViewFrequency of targetPlacement object.
     */
    public void setPageViewFrequency(int pageViewFrequency) {
        this.pageViewFrequency = pageViewFrequency;
    }

    /**
     * Set the placement.
     *
     * @param placement
     *            the placement to set
     */
    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    /**
     * Set the <em>service</em> of an targetPlacement object of the
     * MANIFESTObject.</br>
     *
     * @param service
     *            - the <em>service</em> of the <em>targetPlacement</em> object.
     */
    public void setService(String service) {
        this.service = service;
    }

    /**
     * Set the <em>subNetworkId</em> of an <em>targetPlacement</em> object of the
     * MANIFESTObject.</br>
     *
     * @param subNetworkId
     *            - the <em>subNetworkId</em> of the <em>targetPlacement</em>
     *            object.
     */
    public void setSubNetworkId(int subNetworkId) {
        this.subNetworkId = subNetworkId;
    }

    /**
     * Set the touchDelay of an targetPlacement object.</br>
     *
     * @param touchDelay
     *            - the <em>touchDelay</em>.
     */
    public void setTouchDelay(int touchDelay) {
        this.touchDelay = touchDelay;
    }
}
