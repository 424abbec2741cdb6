package draravex.running.buddies.backend.buddyApi;

/**
 * BuddyApi request initializer, the type that BuddyApi.Builder.setBuddyApiRequestInitializer takes.
 */
public class BuddyApiRequestInitializer extends com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer {
}
