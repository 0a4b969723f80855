package com.garrobex.adtechhelper.manifest;

/**
 * The targetPlacement's position in the HostView. The position tells where the view will be
 * displayed.
 **/
public enum Placement {

    /**
     * Placement at the top of the host-view.
     */
    TOP {
        @Override
        public int getLayoutID() {
            return 100;
        }
    },
    /**
     * Placement at the bottom of the host-view.
     */
    BOTTOM {
        @Override
        public int getLayoutID() {
            return 101;
        }
    },
    /**
     * Placement at the middle of the screen and hide the hostview.
     */
    INTERSTITIAL {
        @Override
        public int getLayoutID() {
            return 102;
        }
    };

    /**
     * Abstract, so every constant must override it; a new constant without its own body fails to
     * compile.
     */
    public abstract int getLayoutID();
}
