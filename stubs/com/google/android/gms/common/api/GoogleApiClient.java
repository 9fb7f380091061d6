// Stand-in for Google Play services' GoogleApiClient (a Google service on the device that no
// reachable registry serves): it only logs connect and disconnect so the app can run.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Object> apis;

    private GoogleApiClient(List<Object> apis) {
        this.apis = apis;
    }

    public void connect() {
        Log.d("GoogleApiClient", "connect " + apis);
    }

    public void disconnect() {
        Log.d("GoogleApiClient", "disconnect");
    }

    public static class Builder {
        private final List<Object> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
