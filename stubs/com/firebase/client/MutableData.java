// Stand-in for the Firebase client's MutableData: the data a transaction handler may replace.
package com.firebase.client;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
