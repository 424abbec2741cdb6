// Stand-in for the Firebase client's AuthData: the device account that a sign-in stand-in's token names.
package com.firebase.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthData {
    private static final long SESSION_SECONDS = 30L * 24 * 60 * 60;

    private final String uid;
    private final String provider;
    private final long expires;
    private final Map<String, Object> providerData = new HashMap<>();

    private AuthData(String provider, String accountName) {
        // The id is a hash of the account name, so one account always gets the same uid; the
        // Firebase client takes it from the provider.
        String id = Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        String name = accountName.contains("@") ? accountName.substring(0, accountName.indexOf('@')) : accountName;
        this.uid = provider + ":" + id;
        this.provider = provider;
        // Every session here expires 30 days after creation, whatever the provider's token allows.
        this.expires = System.currentTimeMillis() / 1000 + SESSION_SECONDS;
        Map<String, Object> profile = new HashMap<>();
        profile.put("id", id);
        profile.put("name", name);
        profile.put("email", accountName);
        providerData.put("id", id);
        providerData.put("displayName", name);
        providerData.put("email", accountName);
        providerData.put("cachedUserProfile", profile);
    }

    /** Null unless token is provider + "-oauth:" + the name of an account of the provider's type. */
    static AuthData fromToken(Context context, String provider, String token) {
        String type = "google".equals(provider) ? "com.google"
                : "facebook".equals(provider) ? "com.facebook.auth.login" : null;
        String prefix = provider + "-oauth:";
        if (type == null || context == null || token == null || !token.startsWith(prefix)) {
            return null;
        }
        String name = token.substring(prefix.length());
        for (Account account : AccountManager.get(context).getAccountsByType(type)) {
            if (account.name.equals(name)) {
                return new AuthData(provider, name);
            }
        }
        return null;
    }

    public String getUid() {
        return uid;
    }

    public String getProvider() {
        return provider;
    }

    /** Seconds since the epoch. */
    public long getExpires() {
        return expires;
    }

    public Map<String, Object> getProviderData() {
        return providerData;
    }
}
