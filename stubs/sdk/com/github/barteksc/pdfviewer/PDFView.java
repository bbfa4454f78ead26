// Stand-in for the PDF viewer library's PDFView (the served fork needs Android-only native libraries).
// It draws nothing: load() only counts the document's pages with Apache PDFBox and reports them.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's PDFView, which decodes pages with native code and renders them, this view
 * only stores a page count, current page and zoom value; quality, fit policy and annotation
 * settings are kept but never read, so only the listeners and getters show any effect.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private boolean bestQuality;
    private float zoom = MIN_ZOOM;
    private int pageCount;
    private int currentPage;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * The centre point is ignored and nothing animates or redraws; the library zooms around that
     * point.
     */
    public void zoomWithAnimation(float centerX, float centerY, float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page, as a person's swipe would; the page listener hears of it. */
    public void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
        private boolean annotationRendering;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            this.pageFitPolicy = policy;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** Synchronous: reads the document on the calling thread, then calls the listeners. */
        public void load() {
            int pages;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("No stream for " + uri);
                }
                try (PDDocument document = PDDocument.load(in)) {
                    pages = document.getNumberOfPages();
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot load PDF " + uri, e);
                return;
            }
            pageCount = pages;
            pageChangeListener = onPageChangeListener;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pages);
            }
            jumpTo(defaultPage);
        }
    }
}
