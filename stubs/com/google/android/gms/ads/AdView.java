// Stand-in for the mobile ads SDK's banner, which is not served: an empty view that "loads" at
// once and tells its listener on the UI thread, as a loaded ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** A destroyed ad reports nothing, not even a load still pending. */
    public void destroy() {
        listener = null;
    }

    /**
     * Ignores the request and checks nothing, whereas the real banner throws IllegalStateException
     * when its ad size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
