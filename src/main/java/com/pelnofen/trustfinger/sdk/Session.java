package com.pelnofen.trustfinger.sdk;

/**
 * Mutable record of a session id, timestamp and retry count.
 */
public final class Session
{
    private int sessionId;
    private long timestamp;
    private int retryCount;

    /**
     * The constructor is private, so instances come only from code in this class; every field
     * stays settable afterwards.
     */
    private Session(int SessionId, long Timestamp, int retryCount)
    {
        this.sessionId = SessionId;
        this.timestamp = Timestamp;
        this.retryCount = retryCount;
    }

    /**
     *
     * @param SessionId session id
     */
    public final void setSessionId(int SessionId)
    {
        this.sessionId = SessionId;
    }

    /**
     *
     * @return session id
     */
    public final int getSessionId()
    {
        return this.sessionId;
    }

    /**
     *
     * @param Timestamp the timestamp
     */
    public final void setTimestamp(long Timestamp)
    {
        this.timestamp = Timestamp;
    }

    /**
     *
     * @return the timestamp
     */
    public final long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     *
     * @param retryCount the retry count
     */
    public final void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    /**
     *
     * @return the retry count
     */
    public final int getRetryCount()
    {
        return this.retryCount;
    }
}
