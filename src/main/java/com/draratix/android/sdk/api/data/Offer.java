package com.draratix.android.sdk.api.data;

import java.io.Serializable;

/**
 * An offer as the host hands it to the offer viewer.
 */
public class Offer implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String catalogFrameUrl;
    public boolean showCloseButton = true;
    public CancellationDialog cancellationDialog;
    /**
     * Sampling probability for duration tracking, -1 when the offer gives none.
     */
    public float trackingProbability = -1.0F;
    private final String transactionId, rewardToken;

    public Offer(String transactionId, String rewardToken) {
        this.transactionId = transactionId;
        this.rewardToken = rewardToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    public static class CancellationDialog implements Serializable {
        private static final long serialVersionUID = 1L;

        public String messageText, exitText, continueText;
    }
}
