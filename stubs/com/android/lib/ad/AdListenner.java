// Stand-in for the ad library's listener, which is not served here: callers override onError.
package com.android.lib.ad;

import android.content.Context;
import android.util.Log;

import com.android.lib.ad.id.BaseAdId;

public class AdListenner {
    public void onError(Context context, String adType, BaseAdId adID) {
        Log.d("AdListenner", "onError: " + adType);
    }
}
