package vpn.turbovpn.vpnmaster.free.inapputils;

/**
 * The result of an in-app billing operation: the billing service's response code and a message.
 * A response of 0 (BILLING_RESPONSE_RESULT_OK) is a success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
