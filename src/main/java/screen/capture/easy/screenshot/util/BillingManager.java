/*
 * Wraps a Play Billing client for one in-app product. The constructor connects at once, and a
 * successful setup triggers a product-details query whose results fill listProduct and are passed
 * to OnUpdateBillingListener. startPayProduct can launch a purchase flow only for a product
 * already in that list. The result arrives in onPurchasesUpdated, which filters through
 * handlePurchase and reports to the OnPurchasesListener saved at launch. isConnected and
 * isConnecting are shared state written by the connection callbacks, and checkingPurchaseHistory
 * asks the purchase history directly without using the product list.
 */
package screen.capture.easy.screenshot.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private boolean isConnected = false;
    /**
     * Starts true because the constructor begins connecting straight away; each setup or
     * disconnect callback clears it.
     */
    private boolean isConnecting = true;
    /**
     * Appended to and never cleared on every successful setup, so a later reconnect adds the same
     * details again.
     */
    private List<SkuDetails> listProduct = new ArrayList<>();
    private OnUpdateBillingListener onUpdateBillingListener;
    private OnPurchasesListener onPurchasesListener;
    /**
     * Product whose purchase flow was last launched; handlePurchase ignores purchases of any other
     * product, and it stays empty until the first launch.
     */
    private String payingProductKey = "";

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public BillingManager(Activity activity, OnUpdateBillingListener onUpdateBillingListener) {
        this.onUpdateBillingListener = onUpdateBillingListener;
        startConnectBilling(activity);
    }

    private void startConnectBilling(Activity activity) {
        isConnecting = true;
        // A new client is built on every call, replacing the previous one; purchase updates from
        // it reach onPurchasesUpdated through setListener(this).
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    if (onUpdateBillingListener != null) {
                        onUpdateBillingListener.onConnected();
                    }
                    // Details are fetched only after a successful setup; a failed setup leaves
                    // listProduct as it was.
                    queryListProductDetail();
                } else {
                    isConnected = false;
                    if (onUpdateBillingListener != null) {
                        onUpdateBillingListener.onDisconnected();
                    }
                }

                // isConnecting is cleared only after the listener has been told, so a listener
                // that reads it during onConnected still sees true.
                isConnecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;
                isConnecting = false;
                if (onUpdateBillingListener != null) {
                    onUpdateBillingListener.onDisconnected();
                }
            }
        });
    }

    /**
     * Reports whether the in-app purchase history holds a record of productID with a non-empty
     * purchase token; a failed query or a null list reports false.
     */
    public void checkingPurchaseHistory(String productID, OnCheckingListener onCheckingListener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                if (list.size() == 0) {
                    //Chua mua
                    if (onCheckingListener != null) {
                        onCheckingListener.onCheckingPurchaseListener(false);
                    }
                } else {
                    // Records are checked in order, and each record with another SKU reports
                    // false, so the listener can fire false several times before a matching record
                    // reports and ends the scan; for a history of [otherSku, productID] the
                    // listener gets false, then true.
                    for (PurchaseHistoryRecord record : list) {
                        if (record.getSku().equals(productID)) {
                            if (record.getPurchaseToken().equals("")) {
                                if (onCheckingListener != null) {
                                    onCheckingListener.onCheckingPurchaseListener(false);
                                }
                                return;
                            } else {
                                //Da mua
                                if (onCheckingListener != null) {
                                    onCheckingListener.onCheckingPurchaseListener(true);
                                    return;
                                }
                            }
                        } else {
                            if (onCheckingListener != null) {
                                onCheckingListener.onCheckingPurchaseListener(false);
                            }
                        }
                    }
                }
            } else {
                if (onCheckingListener != null) {
                    onCheckingListener.onCheckingPurchaseListener(false);
                }
            }
        });
    }

    /**
     * Asks for details of the single SKU upgrade_premium; a non-OK response or a null list calls
     * no listener method, while an empty list hides the purchase option.
     */
    private void queryListProductDetail() {
        List<String> skuList = new ArrayList<>();
        //Truyen ma san pham vao
        skuList.add("upgrade_premium");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            if (skuDetailsList.size() > 0) {
                                //Add cac product len
                                listProduct.addAll(skuDetailsList);
                                if (onUpdateBillingListener != null) {
                                    // The whole accumulated list is passed, not just this
                                    // response.
                                    onUpdateBillingListener.showProduct(listProduct);
                                }
                            } else {
                                if (onUpdateBillingListener != null) {
                                    onUpdateBillingListener.hidePurchaseMethod();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing when productKey is not among the loaded details, including before the details
     * query has returned; in that case the listener is not stored and is never called.
     */
    public void startPayProduct(Activity activity, String productKey, OnPurchasesListener onPurchasesListener) {
        if (listProduct.size() > 0) {
            for (SkuDetails details : listProduct) {
                if (details.getSku().equals(productKey)) {
                    this.onPurchasesListener = onPurchasesListener;
                    payingProductKey = productKey;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                    billingClient.launchBillingFlow(activity, flowParams);
                    break;
                }
            }
        }
    }

    /**
     * Returns at once while connected; otherwise a new attempt starts even if one is still in
     * progress, since isConnecting is not checked here.
     */
    public void retryConnectBilling(Activity activity) {
        if (isConnected) return;
        startConnectBilling(activity);
    }

    /**
     * Only a PURCHASED purchase of payingProductKey with a non-empty token counts, and pending or
     * other-product purchases are dropped without a callback; success is reported right after the
     * acknowledgement request is sent, and its result is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSku().equals(payingProductKey)) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                return;
            }
            if (!purchase.getPurchaseToken().equals("")) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
                    });
                }
                if (onPurchasesListener != null) {
                    onPurchasesListener.onPayingSuccess();
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // An OK result with purchases reports only through handlePurchase, so purchases it filters
        // out produce no callback; an OK result with an empty list, a user cancel and every other
        // code all report failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            if (list.size() > 0) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else {
                if (onPurchasesListener != null) {
                    onPurchasesListener.onPayingFailed();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if (onPurchasesListener != null) {
                onPurchasesListener.onPayingFailed();
            }
        } else {
            // Handle any other error codes.
            if (onPurchasesListener != null) {
                onPurchasesListener.onPayingFailed();
            }
        }
    }

    /**
     * Connection and product-list events: showProduct receives listProduct itself, and
     * hidePurchaseMethod fires when the store returns no details.
     */
    public interface OnUpdateBillingListener {
        void onConnected();

        void onDisconnected();

        void showProduct(List<SkuDetails> list);

        void hidePurchaseMethod();
    }

    /**
     * Outcome of a purchase flow, delivered to the listener passed to startPayProduct.
     */
    public interface OnPurchasesListener {
        void onPayingSuccess();

        void onPayingFailed();
    }

    public interface OnCheckingListener {
        void onCheckingPurchaseListener(boolean purchased);
    }
}
