/* Stand-in for the social SDK's error (com.garrobex.mobile.facebook): a message and a code. */
package com.garrobex.mobile.facebook;

public class FacebookError extends Throwable {

    private int mErrorCode = 0;

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, int code) {
        super(message);
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
