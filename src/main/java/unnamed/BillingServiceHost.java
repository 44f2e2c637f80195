package unnamed;

import com.adobe.creativesdk.aviary.AdobeImageBillingService;

import rx.Observable;

/**
 * An activity that holds the billing and sign-in service for its dialogs.
 */
public interface BillingServiceHost {

    /**
     * Returns the host's service whether or not it has connected yet.
     */
    AdobeImageBillingService getBillingService();

    /**
     * Lets a dialog use the service directly instead of waiting on observeBillingService.
     */
    boolean isBillingServiceConnected();

    /**
     * Emits the service once it is connected.
     */
    Observable<AdobeImageBillingService> observeBillingService();
}
