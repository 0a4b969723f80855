package com.garrobex.adtechhelper.manifest;

import java.io.Serializable;

/**
 * The close button of a placement: whether it shows, after how many seconds, and on which side.
 */
public class CloseButton implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Position {
        LEFT,
        RIGHT
    }

    private boolean visible;
    /** In seconds. */
    private int showDelay;
    private Position position = Position.RIGHT;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getShowDelay() {
        return showDelay;
    }

    public void setShowDelay(int showDelay) {
        this.showDelay = showDelay;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CloseButton other = (CloseButton) obj;
        return visible == other.visible && showDelay == other.showDelay && position == other.position;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (visible ? 1231 : 1237);
        result = prime * result + showDelay;
        result = prime * result + ((position == null) ? 0 : position.hashCode());
        return result;
    }
}
