/*
 * Builds and caches the one Retrofit instance used for every server call, with Gson turning JSON
 * replies into the model classes.
 */
package com.lanberel.official_matka.apiclient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    // The server's address is a setting: the system property matka.base.url, else this machine's port 8080.
    public static final String BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit;

    /**
     * Rebuilds only when no client exists yet or the base URL setting has changed since the last
     * build; otherwise every caller shares one instance.
     */
    public static Retrofit getClient() {
        String baseUrl = System.getProperty("matka.base.url", BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
