package cz.belralix.turistickeznamky.billing;

/**
 * Told whether the app is paid for once the purchases have been handled.
 */
public interface BillingUpdateListener {
    void onBillingUpdate(boolean paid);
}
