package billing;

/**
 * Stand-in for the app store's billing service (not rebuilt here): the pro purchase is unpaid
 * unless a test's own call sets it.
 */
public final class BillingStandIn {

    private static boolean proPurchased = false;

    private BillingStandIn() {
    }

    public static boolean isProPurchased() {
        return proPurchased;
    }

    /**
     * For tests only.
     */
    public static void setProPurchasedForTest(boolean purchased) {
        proPurchased = purchased;
    }
}
