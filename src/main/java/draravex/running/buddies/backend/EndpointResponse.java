/*
 * Holds a backend call's payload together with the error, if any. success depends only on whether
 * a throwable was given, so a null payload with no error still counts as success.
 */
package draravex.running.buddies.backend;

public class EndpointResponse<T> {
  private Throwable throwable = null;
  private T payload = null;

  public EndpointResponse(T payload) {
    this.payload = payload;
  }

  public EndpointResponse(T payload, Throwable t) {
    this.payload = payload;
    throwable = t;
  }

  public T getPayload() {
    return payload;
  }

  public Throwable getThrowable() {
    return throwable;
  }

  public boolean success() {
    return throwable == null;
  }
}
