package com.sohu.netlib;

/**
 * Allows maxRetries retries after the first attempt. Defaults: 25000 ms initial timeout, one
 * retry, timeout doubling each retry.
 */
public class RetryPolicy2 implements RetryPolicy {
    /** The current timeout in milliseconds. */
    private int currentTimeoutMs;

    /** The current retry count. */
    private int currentRetryCount;

    /** The maximum number of attempts. */
    private final int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    /** The default socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT_MS = 2500 * 10;

    /** The default number of retries */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /** The default backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;

    public RetryPolicy2() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER);
    }

    /**
     * Constructs a new retry policy.
     * 
     * @param initialTimeoutMs
     *            The initial timeout for the policy.
     * @param maxNumRetries
     *            The maximum number of retries.
     * @param backoffMultiplier
     *            Backoff multiplier for the policy.
     */
    public RetryPolicy2(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        currentTimeoutMs = initialTimeoutMs;
        maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * 
     * @param error
     *            The error of the last attempt.
     */
    @Override
    public void retry(NetworkException error) throws NetworkException {
        currentRetryCount++;
        // Grows by the multiplier and truncates to int; with 1f, 25000 becomes 50000 ms. It grows
        // even on the attempt that throws.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // With maxRetries 1, the first retry is allowed and the second throws, so two attempts in
        // all.
        return currentRetryCount <= maxRetries;
    }

}
