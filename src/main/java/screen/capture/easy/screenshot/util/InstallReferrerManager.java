/*
 * Records the install referrer only when SharedPreferencesManager reports a first log. In that
 * case it connects to the Play install referrer service, and on success it logs the referrer
 * string and stores it as a Firebase Analytics user property. All of this starts in the
 * constructor, and the result arrives asynchronously in the setup callback. Other response codes
 * record nothing, and the connection is ended after any response.
 */
package screen.capture.easy.screenshot.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

public class InstallReferrerManager {

    /**
     * User-property name under which the referrer string is stored in Analytics.
     */
    private final String KEY_INSTALL_REFERRER = "installReferrer";
    private InstallReferrerClient referrerClient;

    public InstallReferrerManager(Context context) {
        init(context);
    }

    private void init(final Context context) {
        //Check if new Install
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(context);
        // Nothing here clears this flag, so while SharedPreferencesManager keeps reporting true,
        // every construction repeats the query.
        if (preferencesManager.isFirstLog()) {

            referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                // A RemoteException from this call is only printed, and the
                                // connection is still ended afterwards.
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                if (response != null) {
                                    //Send to Analytics
                                    Log.d("_ICT_", response.getInstallReferrer());
                                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                                    analytics.setUserProperty(KEY_INSTALL_REFERRER, response.getInstallReferrer());
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            break;
                        case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            break;
                        case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            break;
                    }
                    // Asked once: the service binding is released whatever the answer.
                    referrerClient.endConnection();
                }

                // A service disconnect is ignored, and no reconnection is attempted.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }
}
