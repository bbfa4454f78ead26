/*
 * Shows a PDF, named by a file path passed in the launching intent, full screen and with its
 * window marked secure, using the PDFView library. onCreate wires the zoom and close buttons,
 * takes the start page from saved state, then showPdf turns the path into a FileProvider content
 * URI and loads it with this activity as the load and page-change listener. onPageChanged keeps
 * pageNumber current so onSaveInstanceState can store it. The plus and minus buttons step a
 * tracked zoom level by 0.5 and swap their icons at the library's zoom limits.
 */
package com.oblevia.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.oblevia.R;

import java.io.File;

public class PdfFullScreenActivity extends AppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener, View.OnClickListener {

    private PDFView pdfView;
    private AppCompatTextView txtPageNumber;
    private ImageView imgMinus, imgPlus, imgFullscreen;
    private LinearLayout llPages;
    private Activity mActivity = this;
    private String pdfPath;
    /**
     * Zoom the buttons last asked for; it starts at 1 and moves only in steps of 0.5, kept in this
     * field rather than read back from the view.
     */
    private float zoomLevel = 1f;
    private ProgressBar progressBar;
    /**
     * Page last reported by onPageChanged, or -1 before any report; it is passed to defaultPage
     * when loading.
     */
    private int pageNumber = -1;
    private String KEY_CURRENT_PAGE = "current_page";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must be called before content is added; FLAG_SECURE keeps the
        // window out of screenshots and non-secure displays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pdfView = findViewById(R.id.pdfView);
        txtPageNumber = findViewById(R.id.txtPageNumber);
        imgMinus = findViewById(R.id.imgMinus);
        imgPlus = findViewById(R.id.imgPlus);
        imgFullscreen = findViewById(R.id.imgFullScreen);
        llPages = findViewById(R.id.llPage);

        imgPlus.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgFullscreen.setOnClickListener(this);

        // On recreation the saved page is restored so the reload starts there; getInt returns 0 if
        // the key is absent.
        if (savedInstanceState != null) {
            pageNumber = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        } else {
            pageNumber = -1;
        }
        // The path comes from the "Uri" string extra; a missing or empty extra makes showPdf hide
        // the viewer instead of loading.
        if (getIntent() != null) {
            pdfPath = getIntent().getStringExtra("Uri");
            showPdf();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pageNumber = savedInstanceState.getInt(KEY_CURRENT_PAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, pageNumber);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pins the requested orientation to whichever one the device just reported, so the
        // activity stays in it afterwards.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    @Override
    public void loadComplete(int nbPages) {
        // The page panel becomes visible only once loading completes, and its text is set to the
        // document's total page count, not the current page.
        llPages.setVisibility(View.VISIBLE);
        txtPageNumber.setText(String.valueOf(nbPages));
    }

    private void showPdf() {
        if (!TextUtils.isEmpty(pdfPath)) {
            File file = new File(pdfPath);
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this provider authority.
            Uri uri = FileProvider.getUriForFile(mActivity, "com.oblevia.provider", file);

            pdfView.useBestQuality(false);
            // Loads with pages fitted to both dimensions and annotations drawn, after best-quality
            // rendering is turned off.
            pdfView.fromUri(uri)
                    .defaultPage(pageNumber).onPageChange(this)
                    .pageFitPolicy(FitPolicy.BOTH)
                    .enableAnnotationRendering(true).onLoad(this)
                    .load();

        } else {
            pdfView.setVisibility(View.GONE);
            llPages.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == imgMinus.getId()) {
            if (pdfView != null && pdfView.isShown()) {

                // Example with a minimum zoom of 1: from 1.5 one tap gives 1, which equals the
                // minimum, so the minus icon switches to its off drawable.
                if (zoomLevel > pdfView.getMinZoom()) {
                    zoomLevel -= 0.5f;
                    // Zoom-out centres near the top-left point (1, 1); zoom-in centres on
                    // (width/2, height/2).
                    pdfView.zoomWithAnimation(1.0f, 1.0f, zoomLevel);
                    imgPlus.setImageResource(R.drawable.ic_plus_on);
                }
                if (zoomLevel == pdfView.getMinZoom()) {
                    imgMinus.setImageResource(R.drawable.ic_minus);
                    imgPlus.setImageResource(R.drawable.ic_plus_on);
                }
            }
        } else if (view.getId() == imgPlus.getId()) {
            if (pdfView != null && pdfView.isShown()) {
                // Example with a maximum zoom of 2: from 1.5 one tap gives 2, which equals the
                // maximum, so the plus icon switches off while minus stays on.
                if (zoomLevel < pdfView.getMaxZoom()) {
                    zoomLevel += 0.5f;
                    pdfView.zoomWithAnimation((pdfView.getWidth() / (float) 2), (pdfView.getHeight() / (float) 2), zoomLevel);
                    imgMinus.setImageResource(R.drawable.ic_minus_on);
                }
                if (zoomLevel == pdfView.getMaxZoom()) {
                    imgMinus.setImageResource(R.drawable.ic_minus_on);
                    imgPlus.setImageResource(R.drawable.ic_plus);
                }
            }
        } else if (view.getId() == imgFullscreen.getId()) {
            // The full-screen button closes this viewer by reusing the back action.
            onBackPressed();
        }
    }
}
