package draravex.running.buddies.backend.buddyApi;

/**
 * BuddyApi request.
 */
public abstract class BuddyApiRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public BuddyApiRequest(BuddyApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
    // uriTemplate is resolved against the client's base URL. A relative template such as
    // "registerDevice/{regId}" ends up under buddyApi/v1/.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Format of the response. */
  @com.google.api.client.util.Key
  private String alt;

  /** Format of the response. */
  public String getAlt() {
    return alt;
  }

  /** Format of the response. */
  public BuddyApiRequest<T> setAlt(String alt) {
    // A null value leaves the parameter off the request entirely.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  @com.google.api.client.util.Key
  private String fields;

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public BuddyApiRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. */
  @com.google.api.client.util.Key
  private String key;

  /** API key. */
  public String getKey() {
    return key;
  }

  /** API key. */
  public BuddyApiRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public BuddyApiRequest<T> setOauthToken(String oauthToken) {
    // Sent on the wire under the name oauth_token, as given in the Key annotation, not as
    // oauthToken.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public BuddyApiRequest<T> setPrettyPrint(Boolean prettyPrint) {
    // Boxed Boolean: null omits the parameter, which differs from sending false.
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Arbitrary string identifying a user for quota purposes. */
  @com.google.api.client.util.Key
  private String quotaUser;

  /** Arbitrary string identifying a user for quota purposes. */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Arbitrary string identifying a user for quota purposes. */
  public BuddyApiRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. */
  @com.google.api.client.util.Key
  private String userIp;

  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public BuddyApiRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Final, so every request reports the BuddyApi client it was built with.
   */
  @Override
  public final BuddyApi getAbstractGoogleClient() {
    // The cast holds because the constructor accepts only a BuddyApi client.
    return (BuddyApi) super.getAbstractGoogleClient();
  }

  @Override
  public BuddyApiRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // Narrows the return type so chained calls stay on BuddyApiRequest.
    return (BuddyApiRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public BuddyApiRequest<T> setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
    return (BuddyApiRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public BuddyApiRequest<T> set(String parameterName, Object value) {
    // Names that are not template variables or known fields go out as extra query parameters.
    return (BuddyApiRequest<T>) super.set(parameterName, value);
  }
}
