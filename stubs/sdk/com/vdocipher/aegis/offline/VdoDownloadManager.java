// Stand-in for the VdoCipher offline SDK's VdoDownloadManager (the SDK is not served here).
// No real downloads: the host drives it through enqueue / setProgress / complete / fail / remove,
// as the SDK's download engine would; each call tells every listener on the calling thread.
package com.vdocipher.aegis.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VdoDownloadManager {
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_FAILED = 5;

    public interface EventListener {
        void onQueued(String mediaId, DownloadStatus downloadStatus);

        void onChanged(String mediaId, DownloadStatus downloadStatus);

        void onCompleted(String mediaId, DownloadStatus downloadStatus);

        void onFailed(String mediaId, DownloadStatus downloadStatus);

        void onDeleted(String mediaId);
    }

    public interface QueryResultListener {
        void onQueryResult(List<DownloadStatus> statusList);
    }

    public static final class Query {
        private int[] statuses;

        public Query setFilterByStatus(int... statuses) {
            this.statuses = statuses == null ? null : statuses.clone();
            return this;
        }

        boolean matches(int status) {
            if (statuses == null || statuses.length == 0) {
                return true;
            }
            for (int s : statuses) {
                if (s == status) {
                    return true;
                }
            }
            return false;
        }
    }

    private static VdoDownloadManager instance;

    private final Map<String, DownloadStatus> downloads = new LinkedHashMap<>();
    private final List<EventListener> listeners = new ArrayList<>();

    private VdoDownloadManager() {
    }

    public static synchronized VdoDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VdoDownloadManager();
        }
        return instance;
    }

    public synchronized void addEventListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Result (downloads in enqueue order) is posted to the main looper. */
    public void query(Query query, QueryResultListener resultListener) {
        final List<DownloadStatus> result = new ArrayList<>();
        synchronized (this) {
            for (DownloadStatus d : downloads.values()) {
                if (query == null || query.matches(d.status)) {
                    result.add(d);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> resultListener.onQueryResult(result));
    }

    // ---- The way in: what the real SDK's download engine would report. ----

    /** Queues (or re-queues) a download as PENDING at 0%; calls onQueued. */
    public void enqueue(String mediaId, String title, long durationMs) {
        DownloadStatus d = new DownloadStatus(
                new DownloadStatus.MediaInfo(mediaId, title, durationMs), STATUS_PENDING, 0);
        synchronized (this) {
            downloads.put(mediaId, d);
        }
        for (EventListener l : listenersCopy()) {
            l.onQueued(mediaId, d);
        }
    }

    /** Marks the download DOWNLOADING at percent (clamped to 0..100); calls onChanged. */
    public void setProgress(String mediaId, int percent) {
        DownloadStatus d = update(mediaId, STATUS_DOWNLOADING, Math.max(0, Math.min(100, percent)));
        for (EventListener l : listenersCopy()) {
            l.onChanged(mediaId, d);
        }
    }

    /** Marks the download COMPLETED at 100%; calls onCompleted. */
    public void complete(String mediaId) {
        DownloadStatus d = update(mediaId, STATUS_COMPLETED, 100);
        for (EventListener l : listenersCopy()) {
            l.onCompleted(mediaId, d);
        }
    }

    /** Marks the download FAILED (percent kept); calls onFailed. */
    public void fail(String mediaId) {
        DownloadStatus d = update(mediaId, STATUS_FAILED, -1);
        for (EventListener l : listenersCopy()) {
            l.onFailed(mediaId, d);
        }
    }

    /** Drops the download and calls onDeleted; does nothing for an unknown id. */
    public void remove(String mediaId) {
        synchronized (this) {
            if (downloads.remove(mediaId) == null) {
                return;
            }
        }
        for (EventListener l : listenersCopy()) {
            l.onDeleted(mediaId);
        }
    }

    private synchronized DownloadStatus update(String mediaId, int status, int percent) {
        DownloadStatus old = downloads.get(mediaId);
        if (old == null) {
            throw new IllegalArgumentException("No download queued for " + mediaId);
        }
        DownloadStatus d = new DownloadStatus(old.mediaInfo, status,
                percent < 0 ? old.downloadPercent : percent);
        downloads.put(mediaId, d);
        return d;
    }

    private synchronized List<EventListener> listenersCopy() {
        return new ArrayList<>(listeners);
    }
}
