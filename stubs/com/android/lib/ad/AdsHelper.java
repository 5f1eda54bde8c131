// Stand-in for the ad library, which is not served here: loads no ad and reports the failure.
package com.android.lib.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.android.lib.ad.id.BaseAdId;

import java.util.List;

public class AdsHelper {
    private static final String TAG = "AdsHelper";
    private static AdsHelper instance;

    private AdsHelper() {
    }

    public static synchronized AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public void loadBanner(ViewGroup container, String name) {
        Log.d(TAG, "loadBanner: no ad for " + name);
    }

    public void loadBanner(ViewGroup container, String name, AdListenner listener, List<BaseAdId> adIds) {
        Log.d(TAG, "loadBanner: no ad for " + name);
        // No ad network answers here, so every load fails, after the call returns as a real one would.
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(container.getContext(), "banner", null));
    }
}
