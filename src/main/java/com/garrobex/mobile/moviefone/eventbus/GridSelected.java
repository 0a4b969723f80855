/*
 * Event holding a grid-selected flag that the setter can change after creation, so subscribers
 * sharing the instance see the change.
 */
package com.garrobex.mobile.moviefone.eventbus;

public class GridSelected {
    private boolean isGridSelected = false;

    public GridSelected(boolean isGridSelected){
        this.isGridSelected = isGridSelected;
    }

    public boolean isGridSelected(){
        return isGridSelected;
    }

    public void setGridSelected(boolean isGridSelected){
        this.isGridSelected = isGridSelected;
    }
}
