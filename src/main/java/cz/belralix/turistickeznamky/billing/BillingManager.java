package cz.belralix.turistickeznamky.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app purchases through Google Play. Every request ends in exactly one
 * BillingUpdatesListener.onPurchasesUpdated call on the main thread, with an empty list when it
 * failed or was cancelled, so a progress dialog shown for it can always be closed.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The response code until the first connection attempt has finished.
     */
    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        /**
         * Only purchases in the PURCHASED state are passed on.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    // The library may answer on its own threads; the listener always runs on the main thread.
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected = false;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Purchases made earlier are read right after connecting, so a bought version survives a
        // restart. Without Google Play the answer is an empty list, i.e. not paid.
        executeServiceRequest(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mIsServiceConnected = false;
    }

    /**
     * The code of the last connection attempt, e.g. BILLING_UNAVAILABLE when Google Play is
     * missing; -1 before the first attempt has finished.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void initiatePurchaseFlow(final String productId, final String productType) {
        executeServiceRequest(() -> {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()))
                    .build();

            mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> mHandler.post(() -> {
                if (mBillingClient == null) return;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && !productDetailsList.isEmpty()) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0))
                                            .build()))
                            .build();
                    BillingResult result = mBillingClient.launchBillingFlow(mActivity, flowParams);
                    // On success the outcome arrives later in onPurchasesUpdated.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) return;
                }
                handlePurchases(null);
            }));
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Bought before, e.g. on another device: the stored purchases say so.
            mHandler.post(this::queryPurchasesHistory);
        } else {
            // Cancelled by the user or failed.
            handlePurchases(null);
        }
    }

    /**
     * Hands the purchases that Google Play keeps for this account to the listener.
     */
    public void queryPurchasesHistory() {
        executeServiceRequest(this::queryPurchases);
    }

    /**
     * Runs the request when connected, otherwise connects first. When the connection fails, the
     * listener gets an empty list instead.
     */
    private void executeServiceRequest(final Runnable request) {
        if (mBillingClient == null) return;

        if (mIsServiceConnected) {
            request.run();
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mHandler.post(() -> {
                    if (mBillingClient == null) return;

                    mBillingClientResponseCode = billingResult.getResponseCode();
                    if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                        mIsServiceConnected = true;
                        request.run();
                    } else {
                        handlePurchases(null);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request connects again.
                mHandler.post(() -> mIsServiceConnected = false);
            }
        });
    }

    /**
     * Passes on the bought purchases (null counts as none) and acknowledges those not yet
     * acknowledged, which Google Play would otherwise refund.
     */
    private void handlePurchases(List<Purchase> purchases) {
        final List<Purchase> zakoupene = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                zakoupene.add(purchase);
                if (!purchase.isAcknowledged() && mBillingClient != null) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    mBillingClient.acknowledgePurchase(params, billingResult -> {
                    });
                }
            }
        }

        mHandler.post(() -> {
            if (mBillingClient != null) {
                mBillingUpdatesListener.onPurchasesUpdated(zakoupene);
            }
        });
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) ->
                handlePurchases(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? purchases : null));
    }
}
