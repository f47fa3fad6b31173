/*
 * Builds the demo MainActivity under Robolectric with native graphics. It checks that the pager
 * holds one image page and that the latest dialog is a showing AlertDialog with the expected
 * message. It then draws the activity and the dialog into one bitmap, which it writes out as a
 * PNG.
 */
package com.elravo.sdk.test.googleplay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the demo app: the pager shows the "loading" image and, on resume, the order tips dialog
 * shows the pay server's message. Prints what it shows and saves the screen to
 * target/demo-main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void showsThePagerAndTheOrderTipsOnResume() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp);
        assertEquals(1, pager.getAdapter().getCount());
        // The cast assumes the single page is an ImageView that is already attached as child 0
        // once setup() returns.
        ImageView page = (ImageView) pager.getChildAt(0);
        assertNotNull(page.getDrawable());

        // setup() has already run the activity through resume, so the dialog exists without
        // further steps; getLatestDialog only returns the most recent one, so any dialog shown
        // after the tips would be taken here instead.
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        TextView message = tips.findViewById(android.R.id.message);
        assertEquals("伺服器維護中", message.getText().toString());
        System.out.println("demo: pager pages=" + pager.getAdapter().getCount()
                + ", page image " + page.getDrawable().getIntrinsicWidth() + "x"
                + page.getDrawable().getIntrinsicHeight() + ", tips dialog: " + message.getText());

        View screen = activity.getWindow().getDecorView();
        View dialog = tips.getWindow().getDecorView();
        // The bitmap is sized to the activity's decor view, so any part of the dialog that lies
        // outside that area is cut off.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        // The dialog lives in its own window, so it is drawn separately and centred by hand; for
        // example, a 1080x1920 screen and a 960x400 dialog give a translation of (60, 760).
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // The path is relative, so the file lands in a target folder under the working directory,
        // and FileOutputStream throws if that folder does not exist.
        File out = new File("target/demo-main-activity.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            png.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("demo: screen saved to " + out.getAbsolutePath());
    }
}
