/*
 * Covers the main activity's launch paths: the fragment it opens with, the first-run tutorial, the
 * remove-ads purchase and the install-referrer query. start builds and resumes a new activity,
 * then advances the main looper one second so posted work and billing callbacks run. Purchases
 * come from the BillingClient test hook, and reset clears it after each test.
 */
package screen.capture.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.fragment.FragmentMenuOption;
import screen.capture.easy.screenshot.util.ForceCloseException;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityMain start(Intent intent) {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        // A full second of looper time lets delayed posts, such as the tutorial dialog, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @After
    public void reset() {
        BillingClient.setPurchasedForTest(null);
    }

    @Test
    public void opensOnHomeWithTutorialOrGalleryAndSwitchesToSettings() {
        // Asked before its views exist, the tutorial waits: the first-time flag stays unset.
        ActivityMain first = Robolectric.buildActivity(ActivityMain.class).create().get();
        FragmentMenuOption early = new FragmentMenuOption();
        // Added and detached in the same transaction, the fragment never gets a view, so
        // showTutorial runs with nothing to show on.
        first.getFragmentManager().beginTransaction().add(early, null).detach(early).commitNow();
        early.showTutorial();
        assertFalse(new SharedPreferencesManager(app).isPassFirstTime());

        ActivityMain home = start(null);
        assertNotNull(home.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTMENU));
        // A plain start opens the home menu, shows the tutorial and installs ForceCloseException
        // as the process-wide crash handler.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ForceCloseException);

        // The gallery extra opens the gallery fragment instead.
        ActivityMain gallery = start(new Intent(app, ActivityMain.class).putExtra(Const.GALLERY, true));
        assertNotNull(gallery.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTGALLERY));
        gallery.findViewById(R.id.btnSetting).performClick();
        // The settings tab's fragment transaction is pending after the click, so it is run before
        // the lookup.
        gallery.getFragmentManager().executePendingTransactions();
        assertNotNull(gallery.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTSETTING));
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchase() {
        ActivityMain activity = start(null);
        SharedPreferencesManager preferences = new SharedPreferencesManager(app);
        // Menu item 1 starts the remove-ads purchase; with no purchase set, the flag stays false.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.checkIsRemoveAds());

        // Once the hook reports the remove-ads key as bought, the same tap sets the flag.
        BillingClient.setPurchasedForTest(Const.REMOVE_ADS_KEY);
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.checkIsRemoveAds());

        // The purchase history, read at connection, keeps the flag on a new start.
        preferences.setRemoveAds(false);
        start(null);
        assertTrue(preferences.checkIsRemoveAds());
    }

    @Test
    public void asksTheReferrerOnlyOnTheFirstLaunch() {
        // Installs a package named as the Play Store, with a large version code, so the referrer
        // client finds a store to bind to.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(90000000);
        shadowOf(app.getPackageManager()).installPackage(store);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = store.packageName;
        service.serviceInfo.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        // The bind intent is resolved to the store's referrer service and bound to the stub below.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setComponent(new ComponentName(store.packageName, service.serviceInfo.name));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        int[] asked = {0};
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        asked[0]++;
                        Bundle referrer = new Bundle();
                        referrer.putString("install_referrer", "utm_source=test");
                        return referrer;
                    }
                });

        start(null);
        start(null);
        // Two launches but only one query: the second launch does not ask again.
        assertEquals(1, asked[0]);
    }
}
