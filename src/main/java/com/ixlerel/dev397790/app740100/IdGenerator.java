package com.ixlerel.dev397790.app740100;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes that differ on every call, so that a new PendingIntent never matches an
 * earlier one.
 */
public class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1000);

    public static int next() {
        return counter.incrementAndGet();
    }
}
