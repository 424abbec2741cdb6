// Stand-in for Google Cloud Messaging: in-process registration ids; the backend stand-in delivers messages as RECEIVE broadcasts.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final Map<String, String> sIdsByPackage = new HashMap<>();
    private static final Map<String, Registration> sRegistrations = new HashMap<>();

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Each call makes a new object here, whereas the real getInstance hands back one shared
        // instance.
        return new GoogleCloudMessaging(context);
    }

    /** The same id for this app for the life of the process; the first sender id becomes the messages' "from". */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (sRegistrations) {
            String id = sIdsByPackage.get(mContext.getPackageName());
            if (id == null) {
                // The id is a random UUID made locally and kept per package while the process
                // lives; the real register gets its id from the server in a blocking network call.
                id = UUID.randomUUID().toString();
                sIdsByPackage.put(mContext.getPackageName(), id);
            }
            sRegistrations.put(id, new Registration(mContext, senderIds[0]));
            return id;
        }
    }

    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    // Plumbing for the backend stand-in: broadcasts data to the app registered under registrationId.
    public static boolean deliver(String registrationId, Bundle data) {
        final Registration r;
        synchronized (sRegistrations) {
            r = sRegistrations.get(registrationId);
        }
        if (r == null) {
            return false;
        }
        final Intent intent = new Intent(ACTION_RECEIVE).setPackage(r.context.getPackageName());
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra("from", r.senderId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                r.context.sendBroadcast(intent);
            }
        });
        return true;
    }

    private static final class Registration {
        final Context context;
        final String senderId;

        Registration(Context context, String senderId) {
            this.context = context;
            this.senderId = senderId;
        }
    }
}
