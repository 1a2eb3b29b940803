/*
 * Builds a new Retrofit client on every call from the stored server address, so a changed
 * BaseUrlKey takes effect on the next call.
 */
package com.dalbenia.rkinternational.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * A client for the school server whose address sign-in stored under "BaseUrlKey". Plain string
     * answers are read as they are, everything else as JSON. Callbacks run on the main thread.
     */
    public static Retrofit getClient1(Context context) {
        // Retrofit needs a full URL whose path ends in "/". An empty or partial value makes
        // baseUrl throw.
        String baseUrl = context.getSharedPreferences("", Context.MODE_PRIVATE).getString("BaseUrlKey", "");
        Handler mainThread = new Handler(Looper.getMainLooper());
        // The order of the converters matters. Retrofit uses the first factory that accepts a
        // type, so String answers such as ReplyMessage's go to the scalars converter and lists go
        // to Gson. The callback executor posts each callback to the main looper, which lets
        // callers touch views directly.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
