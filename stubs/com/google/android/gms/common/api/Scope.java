// Stand-in for Google Play services' Scope: an OAuth scope requested by a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope {

    private final String mUri;

    public Scope(String scopeUri) {
        mUri = scopeUri;
    }

    public String getScopeUri() {
        return mUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).mUri.equals(mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }

    @Override
    public String toString() {
        return mUri;
    }
}
