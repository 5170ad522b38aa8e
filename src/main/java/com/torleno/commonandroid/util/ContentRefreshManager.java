/*
 * Runs content refreshes on a two-thread pool, one task per content id through the subclass's
 * getContent, and tracks each id in two maps guarded by this object's lock. inProgressMap holds
 * the Future of a running refresh and completedMap the last RefreshStatus, and after every
 * synchronized method an id sits in at most one of them. Workers report through
 * notifyCompletionStatusChange, which stores the status and posts it to every registered Handler,
 * while getRefreshStatus also harvests finished Futures when polled. stopRefresh cancels and reset
 * clears both maps without stopping running tasks.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ContentRefreshManager<T extends ContentRefreshManager.ContentMeta> {

    //put 2 threads into executor
    static final int MAX_THREADS = 2;
    
    /**
     * At most MAX_THREADS getContent calls run at once; further submissions queue.
     */
    ExecutorService executor = Executors.newFixedThreadPool(MAX_THREADS); 
    /**
     * Each finished refresh posts one Message per Handler, with obj set to its RefreshStatus.
     */
    List<Handler> completionHandlers = new ArrayList<Handler>();
    
    Map<String, Future<ContentRefreshManager.RefreshStatus>> inProgressMap = new HashMap<String, Future<RefreshStatus>>();
    Map<String, ContentRefreshManager.RefreshStatus> completedMap = new HashMap<String, ContentRefreshManager.RefreshStatus>();
    
    
    public synchronized void addCompletionHandler(Handler h) {
        completionHandlers.add(h);
    }
    
    public synchronized void removeCompletionHandler(Handler h) {
        completionHandlers.remove(h);
    }
    

    /**
     * Only an id already in completedMap is changed; running or unknown ids are left alone, and
     * the stored object may be the same instance already posted to Handlers.
     */
    public synchronized void setErrorStatus(String meta, Throwable e) {
        RefreshStatus status = completedMap.get(meta);
        if ( status != null) {
            status.setSuccess(false);
            status.setRefreshing(false);
            status.setException(e);
        }
    }


    /**
     * Three cases: an id never started gets a new successful status that is not stored, a running
     * id gets a placeholder with refreshing true and no content id, and a finished Future is
     * harvested into completedMap.
     */
    public synchronized RefreshStatus getRefreshStatus(String metaId) {
        RefreshStatus status = completedMap.get(metaId);
        Future<RefreshStatus> fut = inProgressMap.get(metaId);
        
        if (fut == null) {
            //if future is null, and status is null, then assume we weren't even called yet
            //therefore set status and return it.
            if (status == null) {
                status = new RefreshStatus();
                status.setContentId(metaId);
                status.setSuccess(true);
            }
        }
        else {
            status = new RefreshStatus();
            status.setRefreshing(true);
            if (fut.isDone()) {
                try {
                    // On ExecutionException or CancellationException the placeholder is kept,
                    // marked failed and stored; a RuntimeException from getContent escapes call
                    // and is seen only here.
                    status = fut.get();
                } catch (ExecutionException e) {
                    Log.i(getClass().getSimpleName(), "execution exception", e);
                    status.setSuccess(false);
                    status.setRefreshing(false);
                    status.setException(e);
                } catch (CancellationException e) {
                    Log.i(getClass().getSimpleName(), "cancellation exception");
                    status.setSuccess(false);
                    status.setRefreshing(false);                    
                    status.setException(e);
                } catch (InterruptedException e) {
                    //should not get this exception because we already know we're done
                    Log.i(getClass().getSimpleName(), "got exception for done future", e);
                } 
                
                inProgressMap.remove(metaId);
                completedMap.put(metaId, status);
            }
        }
        return status;
    }
    
    /**
     * A second refresh for the same id replaces the earlier Future without cancelling it, and the
     * earlier task then leaves completedMap alone because its value-matched remove fails.
     */
    public synchronized void startRefresh(final T info, final Context context) {
        Log.i(getClass().getSimpleName(), "startRefresh()");

        // Submission happens under the lock, so the task's notify call blocks until this method
        // has put the Future in inProgressMap and in self. That keeps its remove from running
        // before the put.
        final AtomicReference<Future<ContentRefreshManager.RefreshStatus>> self = new AtomicReference<Future<ContentRefreshManager.RefreshStatus>>();
        Future<ContentRefreshManager.RefreshStatus> fut = executor.submit( 
                    new Callable<ContentRefreshManager.RefreshStatus>() {

                // Only IOException and InterruptedException become failed statuses; any other
                // exception skips the notify call, so no Handler hears of it.
                T contentMeta = info;
                
                @Override
                public RefreshStatus call() {
                    RefreshStatus status = new RefreshStatus();
                    status.setContentId(contentMeta.getId());
                    status.setRefreshing(true);
                    try {
                        Log.i("refresh callable","get content for id "+contentMeta.getId());
                        ContentRefreshManager.this.getContent(contentMeta, context);
                        Log.i("refresh callable","done content for id"+contentMeta.getId());
                        status.setSuccess(true);
                        status.setRefreshing(false);
                    } catch (InterruptedException e) {
                        Log.i("refresh callable","interrupted for id "+contentMeta.getId());
                        status.setSuccess(false);                        
                        status.setRefreshing(false);
                        status.setException(e);
                    } catch (IOException e) {
                        Log.i("refresh callable","io exception for id "+contentMeta.getId());
                        status.setSuccess(false);                        
                        status.setRefreshing(false);
                        status.setException(e);
                    }
                    ContentRefreshManager.this.notifyCompletionStatusChange(contentMeta.getId(), status, self);
                    return status;
                }
            }
        
        );

        Log.i(getClass().getSimpleName(), "created future for id "+info.getId());

        // self is set inside the lock, so notifyCompletionStatusChange reads this task's own
        // Future, never null.
        self.set(fut);
        inProgressMap.put(info.getId(), fut);
        // Removing the old status keeps the id in only one map.
        completedMap.remove(info.getId());
        Log.i(getClass().getSimpleName(), "EXIT startRefresh()");
    }
    
    
    /**
     * Called when a refresh completes, from a worker thread.
     * @param contentId
     * @param status
     * @param future the completed refresh's own Future; a later refresh of the same id stays in
     *               progress
     */
    void notifyCompletionStatusChange(String contentId, RefreshStatus status, AtomicReference<Future<RefreshStatus>> future) {
        synchronized(this) {
            //update map for background thread
            inProgressMap.remove(contentId, future.get());
            if (!inProgressMap.containsKey(contentId)) {
                completedMap.put(contentId, status);
            }

            //post a message to UI thread (via addCompletionHandler)
            for (Handler h : completionHandlers) {
                Message m = h.obtainMessage();
                m.obj = status;
                h.sendMessage(m);
            }
        }
    }
    
    /**
     * cancel(true) interrupts a running task, whose notify then clears the entry; a task cancelled
     * before it starts never runs, and only getRefreshStatus moves that id out.
     */
    public synchronized void stopRefresh(String id) {
        Future<ContentRefreshManager.RefreshStatus> fut = inProgressMap.get(id);
        if (fut != null) {
            Log.i("ContentRefreshService", "cancelling refresh");
            fut.cancel(true);
        }
    }
    


    /**
     * Only completedMap is checked, so a failed Future counts only after it is harvested.
     */
    public boolean getAnyError() {
        synchronized(this) {
        
            boolean anyError = false;
            Iterator<Entry<String, RefreshStatus>> iterator = completedMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, RefreshStatus> entry = iterator.next();
                if (!entry.getValue().isSuccessful() && !entry.getValue().isRefreshing() ) {
                    anyError = true;
                    break;
                }
                
            }
            return anyError;
        }
    }
    
    /**
     * Includes cancelled or finished Futures not yet harvested.
     */
    public synchronized int getRefreshingCount() {
        return inProgressMap.size();
    }
    
    /**
     * Running tasks continue, and their notify puts a status back once the id has no in-progress
     * entry.
     */
    public synchronized void reset() {
        inProgressMap.clear();
        completedMap.clear();
    }
    
    /**
     * Runs on a pool thread with the lock released; throwing IOException or InterruptedException
     * reports a failed refresh.
     */
    protected abstract void getContent(T content, Context context) throws IOException, InterruptedException;
    
    /**
     * Fields start false and null; getId returns the content id, letting a status serve as
     * ContentMeta.
     */
    public static class RefreshStatus implements ContentMeta, Serializable {

        boolean refreshing;
        boolean success;
        
        String metaId;

        Throwable exception;

        public void setRefreshing(boolean refreshing) {
            this.refreshing=refreshing;
        }

        public boolean isRefreshing() {
            return refreshing;
        }
        
        public boolean isSuccessful() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success=success;
        }
        
        public void setException(Throwable e) {
            this.exception=e;
        }
        
        public Throwable getException() {
            return exception;
        }
        
        public void setContentId(String contentId) {
            metaId=contentId;
        }
        public String getContentId() {
            return metaId;
        }

        @Override
        public String getId() {
            return getContentId();
        }

        
        
    }
    
    /**
     * getId is the key in both maps, so items sharing an id share one slot.
     */
    public interface ContentMeta {
        String getId();
        
        
    }
    
}
