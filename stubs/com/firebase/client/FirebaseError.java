// Stand-in for the Firebase client's FirebaseError.
package com.firebase.client;

public class FirebaseError {
    private final String message;

    public FirebaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the message; Firebase keeps details separately.
     */
    public String getDetails() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }

    @Override
    public String toString() {
        return "FirebaseError: " + message;
    }
}
