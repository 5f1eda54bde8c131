// Stand-in for the ad library's id reader, which is not served here: no ad ids are configured.
package com.android.lib.ad;

import android.content.Context;

import com.android.lib.ad.id.BaseAdId;

import java.util.ArrayList;
import java.util.List;

public class AdIdReader {
    public static List<BaseAdId> getAdBannerIds(Context context, String name) {
        return new ArrayList<>();
    }
}
