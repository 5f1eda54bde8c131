// Stand-in for the ad library's ad id, which is not served here: no ids exist without an ad network.
package com.android.lib.ad.id;

public class BaseAdId {
}
