/*
 * Base for typed event callbacks; subclasses implement onEvent for one BaseEvent subtype.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.moviefone.events.BaseEvent;

public abstract class EventListener<T extends BaseEvent> {

    public T mT;

    public abstract boolean onEvent(T event);
}
