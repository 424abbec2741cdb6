// Stand-in for the Facebook SDK's FacebookSdk: the stand-in keeps no SDK state, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
