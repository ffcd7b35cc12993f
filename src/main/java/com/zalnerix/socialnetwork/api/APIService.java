/*
 * Both factories go through builder, which fixes the endpoint; the token variant adds an
 * interceptor, and Retrofit then generates the implementation of the annotated interface.
 */
package com.zalnerix.socialnetwork.api;

import java.net.URI;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit services. The system property "backend.url" (e.g. http://127.0.0.1:8080),
 * when set, takes the place of the scheme, host and port of the given URL; its path is kept.
 */
public class APIService {

    /** A service whose requests carry no token (login, password reset). */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return builder(baseUrl).build().create(serviceClass);
    }

    /** A service that sends the user's token in the "token" header of every request. */
    public static <S> S createService(Class<S> serviceClass, final String token, String baseUrl) {
        // token is captured when the service is built, so a service made before a new login keeps
        // sending the old token.
        return builder(baseUrl).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("token", token);
            }
        }).build().create(serviceClass);
    }

    private static RestAdapter.Builder builder(String baseUrl) {
        String backend = System.getProperty("backend.url");
        if (backend != null) {
            // Only the raw path of baseUrl survives: a baseUrl whose path is /api ends up as the
            // property's scheme, host and port followed by /api, and any query in baseUrl is
            // dropped.
            baseUrl = URI.create(backend).resolve(URI.create(baseUrl).getRawPath()).toString();
        }
        return new RestAdapter.Builder().setEndpoint(baseUrl);
    }
}
