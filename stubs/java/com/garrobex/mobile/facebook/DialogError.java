/* Stand-in for the social SDK's dialog error (com.garrobex.mobile.facebook). */
package com.garrobex.mobile.facebook;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
