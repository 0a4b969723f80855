/*
 * Stand-in for the ORMMA rich-media ad view (org.ormma.view.OrmmaView): a WebView that shows an
 * ad's HTML. Without the ORMMA script nothing expands or resizes; once HTML is loaded the view
 * reports itself ready to its listener, as ORMMA does.
 */
package org.ormma.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class OrmmaView extends WebView {

    public interface OrmmaViewListener {
        boolean onReady();

        boolean onResize();

        boolean onExpand();

        boolean onExpandClose();

        boolean onResizeClose();

        boolean onEventFired();

        void handleRequest(String params);
    }

    private OrmmaViewListener listener;

    public OrmmaView(Context context) {
        super(context);
    }

    public void setListener(OrmmaViewListener listener) {
        this.listener = listener;
    }

    /** Loads the ad's HTML; once loaded, the view reports itself ready. */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    public boolean isExpanded() {
        return false;
    }

    public void shutdown() {
        stopLoading();
        listener = null;
    }
}
