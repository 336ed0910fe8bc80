/*
 * Runs requests on one fixed-size thread pool per request category. The pools are keyed by
 * category id and built once from the category handler during construction. addRequest submits a
 * request to its category's pool and keeps a weak reference to its Future under the request id.
 * cancelRequest and cancelAllRequests look those references up, and shutdown stops every pool.
 * Every public method other than the constructor is synchronized on the service, so the futures
 * map is touched by one thread at a time.
 */
package com.cytavex.tools.requests.threads;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestCategory;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestExecutorService {

    private RequestCategoryHandler categoryHandler = null;

    private HashMap<Integer, ThreadPoolExecutor> executors = null;
    /**
     * Weak references let a Future be collected once nothing else holds it; the cancel methods
     * treat a cleared reference as nothing to cancel.
     */
    private HashMap<Integer, WeakReference<Future<?>>> futures = null;


    public RequestExecutorService(RequestCategoryHandler categoryHandler) {
        this.categoryHandler = null;
        this.futures = new HashMap<Integer, WeakReference<Future<?>>>();
        this.executors = new HashMap<Integer, ThreadPoolExecutor>();
        this.categoryHandler = categoryHandler;

        initExecutors();
    }


    private void initExecutors() {
        LinkedBlockingQueue<Runnable> q = null;
        ThreadPoolExecutor executor = null;


        for (RequestCategory category : categoryHandler.getCategories()) {
            q = new LinkedBlockingQueue<Runnable>();
            // Core size equals maximum size, so each pool holds exactly getThreadNumber() threads.
            // The 25 s keep-alive applies only to threads beyond the core, so none here, and the
            // unbounded queue makes extra requests wait.
            executor = new ThreadPoolExecutor(category.getThreadNumber(), category.getThreadNumber(), 25, TimeUnit.SECONDS, q, new NamedThreadFactory(category.getName()));
            executors.put(category.getId(), executor);
        }
    }

    public synchronized void addRequest(Request r) {

        // A request id seen before is ignored, even if its task has finished; entries leave the
        // map only through the cancel methods.
        if (futures.containsKey(r.getId())) {
            return;
        }

        // A category id with no pool throws NullPointerException here. A pool that was shut down
        // rejects the task with the executor's default RejectedExecutionException.
        Future<?> f = executors.get(r.getCategory().getId()).submit(r);
        futures.put(r.getId(), new WeakReference<Future<?>>(f));
    }


    final class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private String threadNamePrefix = null;

        public NamedThreadFactory(String whatFor) {
            // For a category named "Images", threads are named "Thread for Images #1", "Thread for
            // Images #2" and so on.
            this.threadNamePrefix = "Thread for " + whatFor + " #";
        }

        @Override
        public final Thread newThread(Runnable r) {
            return new Thread(r, threadNamePrefix + threadCounter.getAndIncrement());
        }
    }

    public synchronized boolean cancelAllRequests(boolean cancelWhileRunning) {

        boolean ret = true;
        Future<?> f = null;

        for (WeakReference<Future<?>> wrf : futures.values()) {
            f = wrf.get();
            if (f == null)
                continue;
            // The result turns false if any live Future refuses to cancel, for example because it
            // already completed. Cleared references do not affect it, and the map is emptied
            // either way.
            if (!f.cancel(cancelWhileRunning)) {
                ret = false;
            }
        }

        futures.clear();

        return ret;
    }

    public synchronized boolean cancelRequest(int id, boolean cancelInvokeEvenIfRunning) {

        if (!futures.containsKey(id))
            return false;

        // A cleared reference returns false but leaves its entry in the map, so addRequest still
        // ignores that id.
        Future<?> f = futures.get(id).get();

        if (f == null)
            return false;

        // A finished task is dropped from the map and reported as not cancelled.
        if (f.isDone()) {
            futures.remove(id);
            return false;
        }

        boolean ret = f.cancel(cancelInvokeEvenIfRunning);
        // Only a successful cancel removes the entry; on failure the id stays tracked.
        if (ret) {
            futures.remove(id);
        }

        return ret;
    }

    public synchronized void shutdown() {
        for (ThreadPoolExecutor e : executors.values()) {
            // Each pool stops taking new tasks but still runs the ones already queued; the
            // executors stay in the map.
            e.shutdown();
        }
    }
}
