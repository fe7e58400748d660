/*
 * Tracks how many retries remain and the delay between them; a count of -1 (INFINITE_RETRY) never
 * runs out, and the no-argument form allows none, 5000 ms apart.
 */
package tv.athena.live.streambase.services.retrystrategies;

public class RetryStrategy {
  public static final int INFINITE_RETRY = -1;
  protected int retryCount;
  private long intervalMills;

  public RetryStrategy() {
    this(0, 5000L);
  }

  /**
   * Example: from 1, this returns true and leaves 0; the next call returns false.
   */
  public boolean consumeRetry() {
    if (this.retryCount > 0) {
      this.retryCount--;
      return true;
    }
    return this.retryCount == -1;
  }

  public long getIntervalMills() {
    return this.intervalMills;
  }

  public boolean hasRetry() {
    return this.retryCount == -1 || this.retryCount > 0;
  }

  @Override
  public String toString() {
    return "RetryStrategy{intervalMills=" + this.intervalMills + ", retryCount=" + this.retryCount + '}';
  }

  public RetryStrategy(int retryCount, long intervalMills) {
    this.retryCount = retryCount;
    this.intervalMills = intervalMills;
  }
}
