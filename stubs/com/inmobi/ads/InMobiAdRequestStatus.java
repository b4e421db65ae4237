// Stand-in for InMobi's request status.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String mMessage;

    InMobiAdRequestStatus(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Placement 0 fails, any other loads. */
    static InMobiAdRequestStatus check(long placementId) {
        return placementId == 0 ? new InMobiAdRequestStatus("Invalid placement id: 0") : null;
    }
}
