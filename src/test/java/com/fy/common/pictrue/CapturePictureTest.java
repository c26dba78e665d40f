/*
 * Exercises CapturePicture's camera and gallery flows end to end. A Host activity opens the choice
 * dialog, and the test plays the camera and the picker activities by writing images and feeding
 * their results back with receiveResult. Host records what CapturePicture hands its listener in
 * marked; that work finishes asynchronously, so waitFor polls while idling the main looper. Each
 * source image is one solid blue of a known value, so a returned file is tied to its source by its
 * blue channel.
 */
package com.fy.common.pictrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fy.common.BaseActivity;
import com.fy.common.config.FilePathConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class CapturePictureTest {

    /** A caller as the app would write one: it keeps the camera path and forwards results. */
    public static class Host extends Activity implements CapturePicture.OnCaptureListener {
        String captrue;
        List<String> marked;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            CapturePicture.onActivityResult(this, requestCode, resultCode, data, this);
        }

        /**
         * The single camera path is wrapped in a list so both flows are checked the same way; the
         * path itself may be null.
         */
        public void onCaptrue(String path) { marked = new ArrayList<>(); marked.add(path); }
        public void onSelectedImages(List<String> lists) { marked = lists; }
        public void setCaptrue(String path) { captrue = path; }
        public String getCaptrue() { return captrue; }
    }

    /**
     * Depth-first search that tests the root first and returns the first match, or null when no
     * view matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void writeJpeg(File file, int blue) throws Exception {
        file.getParentFile().mkdirs();
        // Fixed at 200 by 100 pixels so that assertMarked can check that the output keeps the size
        // of its source.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 0, blue));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colour close, but JPEG can still move it a few levels, hence
            // the tolerance of 8 in assertMarked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static Host chooseFromDialog(int position) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CapturePicture.createImage(host, host);
        AdapterView<?> list = (AdapterView<?>) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof AdapterView);
        // Position 0 starts the camera and position 1 the gallery picker, as the tests below use
        // them.
        list.performItemClick(null, position, position);
        return host;
    }

    /**
     * A new file in the small image folder, made from the photo of that blue. (The text itself is
     * not seen: Robolectric's default graphics draw no text, its native ones are not built for Arm.)
     */
    private static void assertMarked(String path, int blue) {
        // The output must be a new file under the small image folder, not the source photo.
        assertTrue(path.startsWith(FilePathConfig.getSmallImagePath()));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // Samples pixel (20, 20) and allows 8 levels of difference on the blue channel.
        assertEquals(blue, Color.blue(bitmap.getPixel(20, 20)), 8);
    }

    @Test
    public void cameraPhotoComesBackWatermarked() throws Exception {
        Host host = chooseFromDialog(0);
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path CapturePicture stored in Host equals the camera's EXTRA_OUTPUT, so the later
        // result can find the photo even with null data.
        assertEquals(output.getPath(), host.captrue);
        writeJpeg(new File(output.getPath()), 255);

        // The camera result carries no data; the photo is found only through the path Host kept.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> host.marked != null);
        assertMarked(host.marked.get(0), 255);
    }

    @Test
    public void cameraWithoutPhotoGivesNull() throws Exception {
        Host host = chooseFromDialog(0);
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        // With no file at the kept path, the listener must get a list holding null.
        new File(host.captrue).delete();  // Robolectric leaves an empty file where the camera would write
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> host.marked != null);
        assertNull(host.marked.get(0));
    }

    @Test
    public void galleryPicksAtMostNineAndReturnsThemWatermarked() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/shop");
        // Ten images with blue 0, 20, up to 180, plus a text file that must not count as an image
        // of the folder.
        for (int i = 0; i < 10; i++)
            writeJpeg(new File(dir, "p" + i + ".jpg"), 20 * i);
        new File(dir, "notes.txt").createNewFile();
        Host host = chooseFromDialog(1);

        Intent toDirs = shadowOf(host).getNextStartedActivityForResult().intent;
        SdCardImageDirActivity dirs = Robolectric.buildActivity(SdCardImageDirActivity.class, toDirs).setup().get();
        ListView folders = (ListView) find(dirs.getWindow().getDecorView(), v -> v instanceof ListView);
        // The folder list fills asynchronously; exactly one folder must be found, holding 10
        // images.
        waitFor(() -> folders.getCount() == 1);
        assertEquals(10, ((ImageFloder) folders.getItemAtPosition(0)).getCount());
        folders.performItemClick(null, 0, 0);

        Intent toGrid = shadowOf(dirs).getNextStartedActivityForResult().intent;
        SdcardImageGridActivirty grid = Robolectric.buildActivity(SdcardImageGridActivirty.class, toGrid).setup().get();
        AdapterView<?> cells = (AdapterView<?>) find(grid.getWindow().getDecorView(), v -> v instanceof AdapterView);
        assertEquals(10, cells.getCount());
        // Clicks all ten cells, but only nine can be selected, so the tenth click is refused.
        for (int i = 0; i < 10; i++)
            cells.performItemClick(null, i, i);
        // Clicking cell 0 again deselects it, and cell 9, refused before, is then accepted,
        // leaving cells 1 to 9.
        cells.performItemClick(null, 0, 0);  // frees a place; the tenth image, refused before, now fits
        cells.performItemClick(null, 9, 9);
        // The confirm control is found by its tag being a BaseActivity.TitleAction; its click must
        // finish the grid.
        find(grid.getWindow().getDecorView(), v -> v.getTag() instanceof BaseActivity.TitleAction).performClick();
        assertTrue(grid.isFinishing());
        // Results are carried up by hand, grid to dirs and dirs to host, since each activity here
        // was built alone.
        shadowOf(dirs).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertTrue(dirs.isFinishing());
        shadowOf(host).receiveResult(toDirs, shadowOf(dirs).getResultCode(), shadowOf(dirs).getResultIntent());

        waitFor(() -> host.marked != null);
        assertEquals(9, host.marked.size());
        for (int i = 0; i < 9; i++) {  // in grid order, without the first cell
            // Cell files are named p and a digit, and the digit times 20 is the expected blue,
            // e.g. p3.jpg gives 60.
            String name = new File(((ImageInfo) cells.getItemAtPosition(i + 1)).getRealPath()).getName();
            assertMarked(host.marked.get(i), 20 * (name.charAt(1) - '0'));
        }
    }
}
