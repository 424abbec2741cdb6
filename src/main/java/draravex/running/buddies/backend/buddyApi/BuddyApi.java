/*
 * Builds typed HTTP requests against a remote JSON service. A client object, configured through
 * its nested builder with a transport, a JSON factory and a base URL, hands out one request object
 * per remote operation. Each factory method constructs the request with its required path values
 * and runs it through the client's initialize hook, so any registered request initializer can
 * adjust it. It then returns the request unsent; the caller sets optional parameters through
 * chained setters and calls execute. Every request class is an inner class, so each request stays
 * bound to the client that made it and shares its transport, base URL and initializer. All five
 * operations parse their reply into the same response type.
 */
package draravex.running.buddies.backend.buddyApi;

public class BuddyApi extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Fails fast when the google-api-client on the classpath is too old for this library.
  static {
    // The check demands a major version of exactly 1 and a minor version of at least 15: major 1
    // with minor 14 throws IllegalStateException, and so does any major version of 2 or higher. It
    // runs once, when the class is first loaded, before any client can be built.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.20.0 of the buddyApi library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://myApplicationId.appspot.com/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "buddyApi/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public BuddyApi(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
    // This routes through Builder so the default root URL and service path apply; to change them
    // or add an application name, build through Builder directly instead.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  BuddyApi(Builder builder) {
    // The library base class takes the transport, URLs, initializer and check flags from the
    // builder as they stand at the moment of this call.
    super(builder);
  }

  /**
   * Each factory method below calls this hook once on its new request before returning it. The
   * base implementation applies the request initializer registered on the builder, if there is
   * one.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * The "getSession" method.
   *
   * @param userId
   * @param sessId
   * @return the request
   */
  public GetSession getSession(java.lang.String userId, java.lang.String sessId) throws java.io.IOException {
    // The constructor rejects a null userId or sessId with a NullPointerException before
    // initialize runs, so no half-built request is ever handed out.
    GetSession result = new GetSession(userId, sessId);
    initialize(result);
    return result;
  }

  /**
   * The request type is GET with no body. Both identifiers travel only as path segments expanded
   * from the template.
   */
  public class GetSession extends BuddyApiRequest<draravex.running.buddies.backend.buddyApi.model.StringResponse> {

    private static final String REST_PATH = "stringresponse/{userId}/{sessId}";

    /**
     * Create a request for the method "getSession".
     *
     * This request holds the parameters needed by the buddyApi server.  After setting any
     * optional parameters, call the {@link GetSession#execute()} method to invoke the remote
     * operation.
     *
     * @param userId
     * @param sessId
     */
    protected GetSession(java.lang.String userId, java.lang.String sessId) {
      // Java requires the super call first. Passing BuddyApi.this ties the request to the
      // enclosing client, and the null content means no request body.
      super(BuddyApi.this, "GET", REST_PATH, null, draravex.running.buddies.backend.buddyApi.model.StringResponse.class);
      this.userId = com.google.api.client.util.Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.sessId = com.google.api.client.util.Preconditions.checkNotNull(sessId, "Required parameter sessId must be specified.");
    }

    /**
     * The base class keeps the HEAD variants protected; they are made public here only, because a
     * HEAD request mirrors a GET and this is the only GET operation.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    /**
     * Each setter override narrows the return type so chained calls keep the concrete request
     * type. The cast holds because the base setter returns this.
     */
    @Override
    public GetSession setAlt(java.lang.String alt) {
      return (GetSession) super.setAlt(alt);
    }

    @Override
    public GetSession setFields(java.lang.String fields) {
      return (GetSession) super.setFields(fields);
    }

    @Override
    public GetSession setKey(java.lang.String key) {
      return (GetSession) super.setKey(key);
    }

    @Override
    public GetSession setOauthToken(java.lang.String oauthToken) {
      return (GetSession) super.setOauthToken(oauthToken);
    }

    @Override
    public GetSession setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetSession) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetSession setQuotaUser(java.lang.String quotaUser) {
      return (GetSession) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetSession setUserIp(java.lang.String userIp) {
      return (GetSession) super.setUserIp(userIp);
    }

    /**
     * The field name must match the template variable exactly, because the library binds the two
     * by name.
     */
    @com.google.api.client.util.Key
    private java.lang.String userId;

    public java.lang.String getUserId() {
      return userId;
    }

    /**
     * This setter performs no null check, unlike the constructor. A later call can therefore
     * replace the value checked at construction.
     */
    public GetSession setUserId(java.lang.String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String sessId;

    public java.lang.String getSessId() {
      return sessId;
    }

    public GetSession setSessId(java.lang.String sessId) {
      this.sessId = sessId;
      return this;
    }

    @Override
    public GetSession set(String parameterName, Object value) {
      return (GetSession) super.set(parameterName, value);
    }
  }

  /**
   * The "registerDevice" method.
   *
   * @param regId
   * @return the request
   */
  public RegisterDevice registerDevice(java.lang.String regId) throws java.io.IOException {
    // Same pattern as getSession: a null regId fails in the constructor, then the initializer
    // runs.
    RegisterDevice result = new RegisterDevice(regId);
    initialize(result);
    return result;
  }

  /**
   * A POST with a null content object, so the only data sent is the regId in the path plus any
   * optional parameters.
   */
  public class RegisterDevice extends BuddyApiRequest<draravex.running.buddies.backend.buddyApi.model.StringResponse> {

    private static final String REST_PATH = "registerDevice/{regId}";

    /**
     * Create a request for the method "registerDevice".
     *
     * This request holds the parameters needed by the buddyApi server.  After setting any
     * optional parameters, call the {@link RegisterDevice#execute()} method to invoke the remote
     * operation.
     *
     * @param regId
     */
    protected RegisterDevice(java.lang.String regId) {
      super(BuddyApi.this, "POST", REST_PATH, null, draravex.running.buddies.backend.buddyApi.model.StringResponse.class);
      // The null check runs after the super call, so the base request already exists when a
      // missing regId throws.
      this.regId = com.google.api.client.util.Preconditions.checkNotNull(regId, "Required parameter regId must be specified.");
    }

    @Override
    public RegisterDevice setAlt(java.lang.String alt) {
      return (RegisterDevice) super.setAlt(alt);
    }

    @Override
    public RegisterDevice setFields(java.lang.String fields) {
      return (RegisterDevice) super.setFields(fields);
    }

    @Override
    public RegisterDevice setKey(java.lang.String key) {
      return (RegisterDevice) super.setKey(key);
    }

    @Override
    public RegisterDevice setOauthToken(java.lang.String oauthToken) {
      return (RegisterDevice) super.setOauthToken(oauthToken);
    }

    @Override
    public RegisterDevice setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (RegisterDevice) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RegisterDevice setQuotaUser(java.lang.String quotaUser) {
      return (RegisterDevice) super.setQuotaUser(quotaUser);
    }

    @Override
    public RegisterDevice setUserIp(java.lang.String userIp) {
      return (RegisterDevice) super.setUserIp(userIp);
    }

    /**
     * Must keep the name regId to fill the {regId} placeholder in REST_PATH.
     */
    @com.google.api.client.util.Key
    private java.lang.String regId;

    public java.lang.String getRegId() {
      return regId;
    }

    /**
     * Changing regId after construction changes the path of the next execute, because expansion
     * reads the field at build time.
     */
    public RegisterDevice setRegId(java.lang.String regId) {
      this.regId = regId;
      return this;
    }

    /**
     * Values set through this method under the name regId replace the field set by the
     * constructor.
     */
    @Override
    public RegisterDevice set(String parameterName, Object value) {
      return (RegisterDevice) super.set(parameterName, value);
    }
  }

  /**
   * The "sendBuddyRequest" method.
   *
   * @param buddyId
   * @param name
   * @return the request
   */
  public SendBuddyRequest sendBuddyRequest(java.lang.String buddyId, java.lang.String name) throws java.io.IOException {
    // A null buddyId or name throws in the constructor before initialize is reached.
    SendBuddyRequest result = new SendBuddyRequest(buddyId, name);
    initialize(result);
    return result;
  }

  public class SendBuddyRequest extends BuddyApiRequest<draravex.running.buddies.backend.buddyApi.model.StringResponse> {

    /**
     * Both values become path segments. A name containing characters that are special in a path is
     * escaped during template expansion rather than splitting the path.
     */
    private static final String REST_PATH = "sendBuddyRequest/{buddyId}/{name}";

    /**
     * Create a request for the method "sendBuddyRequest".
     *
     * This request holds the parameters needed by the buddyApi server.  After setting any
     * optional parameters, call the {@link SendBuddyRequest#execute()} method to invoke the remote
     * operation.
     *
     * @param buddyId
     * @param name
     */
    protected SendBuddyRequest(java.lang.String buddyId, java.lang.String name) {
      // POST without a body; the buddy id and name exist only as expanded path segments.
      super(BuddyApi.this, "POST", REST_PATH, null, draravex.running.buddies.backend.buddyApi.model.StringResponse.class);
      this.buddyId = com.google.api.client.util.Preconditions.checkNotNull(buddyId, "Required parameter buddyId must be specified.");
      // The checks run in declaration order, so when both arguments are null the buddyId message
      // is the one reported.
      this.name = com.google.api.client.util.Preconditions.checkNotNull(name, "Required parameter name must be specified.");
    }

    @Override
    public SendBuddyRequest setAlt(java.lang.String alt) {
      return (SendBuddyRequest) super.setAlt(alt);
    }

    @Override
    public SendBuddyRequest setFields(java.lang.String fields) {
      return (SendBuddyRequest) super.setFields(fields);
    }

    @Override
    public SendBuddyRequest setKey(java.lang.String key) {
      return (SendBuddyRequest) super.setKey(key);
    }

    @Override
    public SendBuddyRequest setOauthToken(java.lang.String oauthToken) {
      return (SendBuddyRequest) super.setOauthToken(oauthToken);
    }

    @Override
    public SendBuddyRequest setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (SendBuddyRequest) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public SendBuddyRequest setQuotaUser(java.lang.String quotaUser) {
      return (SendBuddyRequest) super.setQuotaUser(quotaUser);
    }

    @Override
    public SendBuddyRequest setUserIp(java.lang.String userIp) {
      return (SendBuddyRequest) super.setUserIp(userIp);
    }

    /**
     * The field names buddyId and name match the template variables; renaming either would leave
     * its placeholder unfilled.
     */
    @com.google.api.client.util.Key
    private java.lang.String buddyId;

    public java.lang.String getBuddyId() {
      return buddyId;
    }

    public SendBuddyRequest setBuddyId(java.lang.String buddyId) {
      this.buddyId = buddyId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String name;

    public java.lang.String getName() {
      return name;
    }

    public SendBuddyRequest setName(java.lang.String name) {
      this.name = name;
      return this;
    }

    /**
     * The generic set reaches the same two fields as setBuddyId and setName when given those exact
     * names.
     */
    @Override
    public SendBuddyRequest set(String parameterName, Object value) {
      return (SendBuddyRequest) super.set(parameterName, value);
    }
  }

  /**
   * The "sendMessageNotification" method.
   *
   * @param buddyId
   * @param senderName
   * @return the request
   */
  public SendMessageNotification sendMessageNotification(java.lang.String buddyId, java.lang.String senderName) throws java.io.IOException {
    // Same build, initialize and return sequence as the other factories; a null argument throws
    // before the initializer runs.
    SendMessageNotification result = new SendMessageNotification(buddyId, senderName);
    initialize(result);
    return result;
  }

  public class SendMessageNotification extends BuddyApiRequest<draravex.running.buddies.backend.buddyApi.model.StringResponse> {

    /**
     * This path shares the buddyId variable name with SendBuddyRequest, but the two classes hold
     * separate fields, so one request's value never leaks into the other.
     */
    private static final String REST_PATH = "sendMessageNotification/{buddyId}/{senderName}";

    /**
     * Create a request for the method "sendMessageNotification".
     *
     * This request holds the parameters needed by the buddyApi server.  After setting any
     * optional parameters, call the {@link SendMessageNotification#execute()} method to invoke the
     * remote operation.
     *
     * @param buddyId
     * @param senderName
     */
    protected SendMessageNotification(java.lang.String buddyId, java.lang.String senderName) {
      // POST with a null body; the sender name reaches the server only through the path.
      super(BuddyApi.this, "POST", REST_PATH, null, draravex.running.buddies.backend.buddyApi.model.StringResponse.class);
      this.buddyId = com.google.api.client.util.Preconditions.checkNotNull(buddyId, "Required parameter buddyId must be specified.");
      // The null check guards construction only; setSenderName below accepts null afterwards.
      this.senderName = com.google.api.client.util.Preconditions.checkNotNull(senderName, "Required parameter senderName must be specified.");
    }

    @Override
    public SendMessageNotification setAlt(java.lang.String alt) {
      return (SendMessageNotification) super.setAlt(alt);
    }

    @Override
    public SendMessageNotification setFields(java.lang.String fields) {
      return (SendMessageNotification) super.setFields(fields);
    }

    @Override
    public SendMessageNotification setKey(java.lang.String key) {
      return (SendMessageNotification) super.setKey(key);
    }

    @Override
    public SendMessageNotification setOauthToken(java.lang.String oauthToken) {
      return (SendMessageNotification) super.setOauthToken(oauthToken);
    }

    @Override
    public SendMessageNotification setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (SendMessageNotification) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public SendMessageNotification setQuotaUser(java.lang.String quotaUser) {
      return (SendMessageNotification) super.setQuotaUser(quotaUser);
    }

    @Override
    public SendMessageNotification setUserIp(java.lang.String userIp) {
      return (SendMessageNotification) super.setUserIp(userIp);
    }

    /**
     * The field names must stay in step with {buddyId} and {senderName} in REST_PATH.
     */
    @com.google.api.client.util.Key
    private java.lang.String buddyId;

    public java.lang.String getBuddyId() {
      return buddyId;
    }

    public SendMessageNotification setBuddyId(java.lang.String buddyId) {
      this.buddyId = buddyId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String senderName;

    public java.lang.String getSenderName() {
      return senderName;
    }

    public SendMessageNotification setSenderName(java.lang.String senderName) {
      this.senderName = senderName;
      return this;
    }

    /**
     * Calling set("senderName", v) overwrites the same field that setSenderName writes.
     */
    @Override
    public SendMessageNotification set(String parameterName, Object value) {
      return (SendMessageNotification) super.set(parameterName, value);
    }
  }

  /**
   * The "updateDeviceRegistration" method.
   *
   * @param oldId
   * @param newId
   * @return the request
   */
  public UpdateDeviceRegistration updateDeviceRegistration(java.lang.String oldId, java.lang.String newId) throws java.io.IOException {
    // Both identifiers are required; a null in either throws NullPointerException from the
    // constructor.
    UpdateDeviceRegistration result = new UpdateDeviceRegistration(oldId, newId);
    initialize(result);
    return result;
  }

  public class UpdateDeviceRegistration extends BuddyApiRequest<draravex.running.buddies.backend.buddyApi.model.StringResponse> {

    /**
     * This is the same path shape as GetSession. Only the PUT method distinguishes the two
     * requests on the wire, with oldId and newId filling the two segments in that order.
     */
    private static final String REST_PATH = "stringresponse/{oldId}/{newId}";

    /**
     * Create a request for the method "updateDeviceRegistration".
     *
     * This request holds the parameters needed by the buddyApi server.  After setting any
     * optional parameters, call the {@link UpdateDeviceRegistration#execute()} method to invoke the
     * remote operation.
     *
     * @param oldId
     * @param newId
     */
    protected UpdateDeviceRegistration(java.lang.String oldId, java.lang.String newId) {
      // A PUT with a null content object, so no request body is sent and both identifiers travel
      // in the path.
      super(BuddyApi.this, "PUT", REST_PATH, null, draravex.running.buddies.backend.buddyApi.model.StringResponse.class);
      this.oldId = com.google.api.client.util.Preconditions.checkNotNull(oldId, "Required parameter oldId must be specified.");
      // oldId is checked first, so a request with both values null reports the oldId message.
      this.newId = com.google.api.client.util.Preconditions.checkNotNull(newId, "Required parameter newId must be specified.");
    }

    @Override
    public UpdateDeviceRegistration setAlt(java.lang.String alt) {
      return (UpdateDeviceRegistration) super.setAlt(alt);
    }

    @Override
    public UpdateDeviceRegistration setFields(java.lang.String fields) {
      return (UpdateDeviceRegistration) super.setFields(fields);
    }

    @Override
    public UpdateDeviceRegistration setKey(java.lang.String key) {
      return (UpdateDeviceRegistration) super.setKey(key);
    }

    @Override
    public UpdateDeviceRegistration setOauthToken(java.lang.String oauthToken) {
      return (UpdateDeviceRegistration) super.setOauthToken(oauthToken);
    }

    @Override
    public UpdateDeviceRegistration setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (UpdateDeviceRegistration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public UpdateDeviceRegistration setQuotaUser(java.lang.String quotaUser) {
      return (UpdateDeviceRegistration) super.setQuotaUser(quotaUser);
    }

    @Override
    public UpdateDeviceRegistration setUserIp(java.lang.String userIp) {
      return (UpdateDeviceRegistration) super.setUserIp(userIp);
    }

    /**
     * The name oldId binds to the first template variable and newId to the second; swapping the
     * names would swap the segments.
     */
    @com.google.api.client.util.Key
    private java.lang.String oldId;

    public java.lang.String getOldId() {
      return oldId;
    }

    public UpdateDeviceRegistration setOldId(java.lang.String oldId) {
      this.oldId = oldId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String newId;

    public java.lang.String getNewId() {
      return newId;
    }

    /**
     * The template is expanded on each build, so updating newId between two executions sends two
     * different paths.
     */
    public UpdateDeviceRegistration setNewId(java.lang.String newId) {
      this.newId = newId;
      return this;
    }

    /**
     * The generic set writes the oldId or newId field when given that exact name.
     */
    @Override
    public UpdateDeviceRegistration set(String parameterName, Object value) {
      return (UpdateDeviceRegistration) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link BuddyApi}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The builder starts from the class's default root URL and service path. The final false
      // sets the library's legacy data wrapper flag off, so reply bodies are parsed straight into
      // the response class.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link BuddyApi}. */
    @Override
    public BuddyApi build() {
      // Each call creates a new client from the builder's settings at that moment. Later changes
      // to the builder do not affect clients already built.
      return new BuddyApi(this);
    }

    /**
     * Each override only narrows the return type to Builder, so chained configuration calls can
     * end in build without a cast.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    /**
     * These flags are stored on the builder and passed to the client by build. They control
     * whether the library skips its own parameter checks; the constructors' explicit null checks
     * in the request classes still run.
     */
    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link BuddyApiRequestInitializer}.
     */
    public Builder setBuddyApiRequestInitializer(
        BuddyApiRequestInitializer buddyapiRequestInitializer) {
      // The value goes into the same single slot as setGoogleClientRequestInitializer, so
      // whichever of the two is called last wins.
      return (Builder) super.setGoogleClientRequestInitializer(buddyapiRequestInitializer);
    }

    /**
     * The initializer stored here is what the client's initialize hook applies to every request
     * built by the factory methods.
     */
    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
