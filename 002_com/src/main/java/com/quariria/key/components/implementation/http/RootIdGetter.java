/*
 * Builds the X-Quariria-RootId header value from the clock, the user ID and a random suffix.
 */
package com.quariria.key.components.implementation.http;

import java.util.Random;

public class RootIdGetter {

    public static String ROOT_ID = "X-Quariria-RootId";
    private static final long HOUR = 1000 * 60 * 60;
    /**
     * Example: at 7,200,000 ms for "u1" this gives "default7200000-u1-2-NN", with an hour count of
     * 2 followed by a value from 0 to 99.
     */
    public static String getRootId(final String userId) {
        StringBuilder builder = new StringBuilder();
        long timestamp = System.currentTimeMillis();

        builder.append("default").append(timestamp)
                .append('-').append(userId)
                .append('-').append(timestamp / HOUR)
                .append('-').append(new Random().nextInt(100));
        return builder.toString();

    }

}
