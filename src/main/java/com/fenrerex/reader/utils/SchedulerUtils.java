package com.fenrerex.reader.utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Background work on RxJava's io scheduler, results on the main thread.
 */
public class SchedulerUtils {

    /** Single transformer: subscribe on io, observe on the main thread. */
    public static <T> SingleSource<T> applySchedulers(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Runs work on io; then hands Boolean.TRUE to onDone on the main thread. */
    public static void runInBackground(final Runnable work, final Consumer<Object> onDone) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                work.run();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (onDone != null) {
                            onDone.accept(Boolean.TRUE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /** Runs work on io, with no result. */
    public static void runInBackground(Runnable work) {
        execute(work);
    }

    /** Runs work on io, with no result. */
    public static void execute(Runnable work) {
        Schedulers.io().scheduleDirect(work);
    }
}
