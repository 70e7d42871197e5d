/*
 * Uploads a profile bit string for a vehicle. setProfile stores the listener, then sends the
 * request; ProfileSetResponseListener later reads that field and reports the server result.
 */
package com.quariria.key.business.personalization;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.PersonalProfileSetRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.exception.QuaririaException;

public class ProfileSetter {
    private DisposeDataListener<SimpleResponse> responseListener;
    /**
     * Package-private so ProfileSetResponseListener can reach it; null until setProfile runs.
     */
    ProfileSetListener listener;

    public ProfileSetter() {
        // One response listener per setter, bound to this instance.
        responseListener = new ProfileSetResponseListener(this);
    }

    final void setProfile(String vin, String localBit, @NonNull ProfileSetListener listener) {
        this.listener = listener;
        RequestCenter.setUpPersonalProfile(new PersonalProfileSetRequest(vin, localBit), responseListener);
    }

    /**
     * Default no-op result handler; LocalSaveCallback overrides it.
     */
    public static class ProfileSetListener {
        public void onResult(boolean success, String data, QuaririaException e) {
        }
    }

}
