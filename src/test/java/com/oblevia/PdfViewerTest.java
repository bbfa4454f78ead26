/*
 * Opens the full-screen PDF viewer, with or without a file path, and checks the page counter, the
 * zoom buttons' bounds, the page kept across recreation, the close button and the hidden viewer
 * when no path is given. open writes a fresh three-page PDF into the app's files dir with PDFBox
 * and passes its path in the intent. A @Before hook empties FileProvider's static root cache
 * before each test.
 */
package com.oblevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.oblevia.activities.PdfFullScreenActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class PdfViewerTest extends AppFixture {

    /** FileProvider keeps the roots it read statically; each test has its own files dir. */
    @Before
    public void forgetProviderRoots() throws Exception {
        // sCache is a private static field, so reflection with setAccessible is the only way to
        // reach it; clearing it makes the roots be read again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private ActivityController<PdfFullScreenActivity> open(boolean withPath) throws Exception {
        Intent intent = new Intent(app, PdfFullScreenActivity.class);
        if (withPath) {
            File file = new File(app.getFilesDir(), "notes.pdf");
            try (PDDocument document = new PDDocument()) {
                // Three blank pages, which is why the page counter is expected to read 3.
                for (int i = 0; i < 3; i++)
                    document.addPage(new PDPage());
                document.save(file);
            }
            // The extra named "Uri" carries the plain file path string.
            intent.putExtra("Uri", file.getPath());
        }
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test reads its views.
        return Robolectric.buildActivity(PdfFullScreenActivity.class, intent).setup();
    }

    private static int image(PdfFullScreenActivity screen, int id) {
        // Returns the resource id the button's drawable was created from, which tells the on and
        // off icons apart.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadedDocumentShowsItsPageCount() throws Exception {
        PdfFullScreenActivity screen = open(true).get();

        assertEquals("3", ((TextView) screen.findViewById(R.id.txtPageNumber)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPage).getVisibility());
    }

    @Test
    public void zoomButtonsSwitchOffAtTheirBounds() throws Exception {
        PdfFullScreenActivity screen = open(true).get();

        // Plus taps one to three keep both icons on and the fourth turns plus off. Then minus taps
        // one to three keep both on, and the fourth turns minus off, four steps down from the top.
        for (int i = 0; i < 3; i++)
            click(screen, R.id.imgPlus);
        assertEquals(R.drawable.ic_plus_on, image(screen, R.id.imgPlus));
        assertEquals(R.drawable.ic_minus_on, image(screen, R.id.imgMinus));
        click(screen, R.id.imgPlus);
        assertEquals(R.drawable.ic_plus, image(screen, R.id.imgPlus));

        for (int i = 0; i < 3; i++)
            click(screen, R.id.imgMinus);
        assertEquals(R.drawable.ic_plus_on, image(screen, R.id.imgPlus));
        assertEquals(R.drawable.ic_minus_on, image(screen, R.id.imgMinus));
        click(screen, R.id.imgMinus);
        assertEquals(R.drawable.ic_minus, image(screen, R.id.imgMinus));
    }

    @Test
    public void pageSurvivesRecreation() throws Exception {
        ActivityController<PdfFullScreenActivity> controller = open(true);
        ((PDFView) controller.get().findViewById(R.id.pdfView)).jumpTo(2);

        // recreate() destroys the activity and builds a new one from its saved state, so the page
        // has to come through that state.
        controller.recreate();

        assertEquals(2, ((PDFView) controller.get().findViewById(R.id.pdfView)).getCurrentPage());
    }

    @Test
    public void fullScreenButtonClosesTheViewer() throws Exception {
        PdfFullScreenActivity screen = open(true).get();

        click(screen, R.id.imgFullScreen);

        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPathHidesTheViewer() throws Exception {
        PdfFullScreenActivity screen = open(false).get();

        assertEquals(View.GONE, screen.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llPage).getVisibility());
    }
}
