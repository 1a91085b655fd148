/*
 * Builds the heartbeat-information component and answers, for a given string, which of four
 * heartbeat codes applies at the current moment. The registration returned by b() declares Context
 * and the e_2 set as dependencies through q and uses b.b() as its factory. newInstance reads both
 * values from the container and calls the Context constructor, which wraps
 * com.google.firebase.m.a.a(context) in w and supplies the executor. Within this class, storage is
 * reached only through storageProvider.get() inside a().
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
    private static final ThreadFactory threadFactory = c_2.a();
    private com.google.firebase.n.b<g_2> storageProvider;
    private final Executor backgroundExecutor;

    d_2(Context context, Set<e_2> set) {
        // Core size 0, maximum 1 and an unbounded queue mean at most one worker thread exists.
        // Queued tasks run one after another, and the worker exits after 30 idle seconds.
        this(new w(com.google.firebase.m.a.a(context)), set, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory));
    }

    public static com.google.firebase.components.d_2<f_2> b() {
        com.google.firebase.components.d_2.b builder = com.google.firebase.components.d_2.a(f_2.class);
        builder.b(q.i(Context.class));
        builder.b(q.j(e_2.class));
        builder.e(b.b());
        return builder.c();
    }

    static f_2 newInstance(com.google.firebase.components.e_2 container) {
        return new d_2(container.a(Context.class), container.b(e_2.class));
    }

    static g_2 openStorage(Context context) {
        return g_2.a(context);
    }

    static Thread newThread(Runnable runnable) {
        // A fixed thread name lets this executor's worker be picked out in thread dumps.
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public f_2.a a(String str) {
        // One timestamp feeds both checks, so they judge the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        boolean sdkHeartBeat = this.storageProvider.get().d(str, currentTimeMillis);
        boolean globalHeartBeat = this.storageProvider.get().c(currentTimeMillis);
        // Both true gives COMBINED, only the global flag gives GLOBAL, only the per-string flag
        // gives SDK, and neither gives NONE.
        return (sdkHeartBeat && globalHeartBeat) ? f_2.a.COMBINED : globalHeartBeat ? f_2.a.GLOBAL : sdkHeartBeat ? f_2.a.SDK : f_2.a.NONE;
    }

    d_2(com.google.firebase.n.b<g_2> storageProvider, Set<e_2> set, Executor executor) {
        this.storageProvider = storageProvider;
        this.backgroundExecutor = executor;
    }
}
