// Stand-in for the Firebase client's ServerValue: a placeholder the tree replaces with the write time in ms.
package com.firebase.client;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
