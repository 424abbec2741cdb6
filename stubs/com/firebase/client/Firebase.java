// Stand-in for the Firebase client: a reference to a location of the process's in-memory tree (see Repo).
package com.firebase.client;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Firebase extends Query {

    public interface CompletionListener {
        void onComplete(FirebaseError error, Firebase ref);
    }

    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError error);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(AuthData authData);
    }

    public Firebase(String url) {
        this(Repo.forUrl(url.substring(0, rootEnd(url))),
                Repo.path(Collections.<String>emptyList(), url.substring(rootEnd(url))));
    }

    Firebase(Repo repo, List<String> path) {
        super(repo, path, null, null, 0);
    }

    private static int rootEnd(String url) {
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? url.length() : slash;
    }

    public static void setAndroidContext(Context context) {
        Repo.setContext(context);
    }

    public Firebase child(String pathString) {
        return new Firebase(repo, Repo.path(path, pathString));
    }

    public Firebase push() {
        return child(Repo.pushKey());
    }

    public String getKey() {
        return key();
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        repo.write(path, Collections.singletonMap("", value));
        complete(listener);
    }

    public void updateChildren(Map<String, Object> children) {
        repo.write(path, children);
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    private void complete(final CompletionListener listener) {
        if (listener != null) {
            Repo.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, Firebase.this);
                }
            });
        }
    }

    /** Runs the handler on the current data later on the main looper, commits a success, then reports. */
    public void runTransaction(final Transaction.Handler handler) {
        Repo.post(new Runnable() {
            @Override
            public void run() {
                // doTransaction runs once, with no retry; the Firebase client may call it again
                // when the server's data changed before the commit.
                Transaction.Result result = handler.doTransaction(new MutableData(repo.read(path)));
                if (result.committed) {
                    repo.write(path, Collections.singletonMap("", result.data.value));
                }
                final boolean committed = result.committed;
                final DataSnapshot snapshot = readNow();
                Repo.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error passed here is always null in this stub, even when the handler
                        // aborts.
                        handler.onComplete(null, committed, snapshot);
                    }
                });
            }
        });
    }

    public AuthData getAuth() {
        return repo.getAuth();
    }

    public void unauth() {
        repo.setAuth(null);
    }

    /** Accepts the sign-in stand-ins' tokens ("<provider>-oauth:<account>") for accounts on the device. */
    public void authWithOAuthToken(final String provider, final String token, final AuthResultHandler handler) {
        Repo.post(new Runnable() {
            @Override
            public void run() {
                AuthData authData = AuthData.fromToken(Repo.context(), provider, token);
                if (authData == null) {
                    handler.onAuthenticationError(new FirebaseError("Invalid " + provider + " token"));
                } else {
                    repo.setAuth(authData);
                    handler.onAuthenticated(authData);
                }
            }
        });
    }

    public void addAuthStateListener(AuthStateListener listener) {
        repo.addAuthListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        repo.removeAuthListener(listener);
    }

    // Plumbing for the backend stand-in: the current data at this location, from any thread.
    public DataSnapshot readNow() {
        return new DataSnapshot(getKey(), repo.read(path));
    }
}
