// Stand-in for the VdoCipher offline SDK's DownloadStatus (the SDK is not served here).
// A snapshot of one download; VdoDownloadManager makes a new one on every change.
package com.vdocipher.aegis.offline;

public final class DownloadStatus {
    public final MediaInfo mediaInfo;
    public int downloadPercent;
    public int status;

    DownloadStatus(MediaInfo mediaInfo, int status, int downloadPercent) {
        this.mediaInfo = mediaInfo;
        this.status = status;
        this.downloadPercent = downloadPercent;
    }

    public static final class MediaInfo {
        public final String mediaId;
        public final String title;
        /** Length of the media in milliseconds. */
        public final long duration;

        MediaInfo(String mediaId, String title, long duration) {
            this.mediaId = mediaId;
            this.title = title;
            this.duration = duration;
        }
    }
}
