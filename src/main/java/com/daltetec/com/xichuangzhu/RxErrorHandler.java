/*
 * Installs two process-wide RxJava hooks once: an error handler that logs errors RxJava cannot
 * deliver, and a subscribe hook that wraps each Observable observer in SafeObserver.
 * installHandlers uses double-checked locking on the volatile flag, so concurrent or repeated
 * calls install the hooks a single time.
 */
package com.daltetec.com.xichuangzhu;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.observers.SafeObserver;
import io.reactivex.plugins.RxJavaPlugins;

final class RxErrorHandler {
    private static volatile boolean initialized;

    private RxErrorHandler() {
    }

    static void installHandlers() {
        if (initialized) {
            return;
        }
        synchronized (RxErrorHandler.class) {
            if (initialized) {
                return;
            }
            RxJavaPlugins.setErrorHandler(RxErrorHandler::logUndeliverable);
            RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> {
                // Observers that are already wrapped are passed through, so wrappers never nest.
                if (observer instanceof SafeObserver) {
                    return observer;
                }
                return new SafeObserver<>(observer);
            });
            initialized = true;
        }
    }

    private static void logUndeliverable(Throwable throwable) {
        // Any failure while logging is swallowed, so the global handler itself does not throw.
        try {
            LogUtils.error("rx undeliverable: " + unwrapThrowable(throwable));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Peels off at most five wrapper layers, and only of the types UndeliverableException,
     * OnErrorNotImplementedException and CompositeException. For example, an
     * UndeliverableException caused by an IOException logs the IOException. A missing or
     * self-referencing cause, or any other type, stops the walk.
     */
    private static Throwable unwrapThrowable(Throwable throwable) {
        Throwable current = throwable;
        for (int i = 0; i < 5; i++) {
            Throwable cause = current.getCause();
            if (cause == null || cause == current) {
                return current;
            }
            if (current instanceof UndeliverableException
                    || current instanceof OnErrorNotImplementedException
                    || current instanceof io.reactivex.exceptions.CompositeException) {
                current = cause;
                continue;
            }
            break;
        }
        return current;
    }
}
