package draravex.running.buddies.backend.buddyApi.model;

/**
 * Model of the buddyApi replies: a single string in "data".
 */
public final class StringResponse extends com.google.api.client.json.GenericJson {

  @com.google.api.client.util.Key
  private java.lang.String data;

  public java.lang.String getData() {
    return data;
  }
}
