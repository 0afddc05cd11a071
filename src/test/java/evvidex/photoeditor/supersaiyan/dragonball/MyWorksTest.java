/*
 * Drives the My Works grid and the image viewer it opens, using real PNG files written to a
 * Pictures subfolder. saveImages fills the shared files and colours arrays. Each test then starts
 * MyWorksActivity and moves by clicks, and idle drains the main looper after each click so posted
 * work has run. Viewer tests capture the intent My Works started, build ImageViewsActivity from it
 * and identify the shown image by its pixel colour. After a delete, the viewer's result is handed
 * back to myWorks, and the arrays are shifted to match the images that remain.
 */
package evvidex.photoeditor.supersaiyan.dragonball;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.ImageViewsActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.MagicActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.MyWorksActivity;
import evvidex.photoeditor.supersaiyan.dragonball.Activity.TextActivity;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model.FrameItem;
import evvidex.photoeditor.supersaiyan.dragonball.Idea.IdeaWall;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Works (9 saved images a page) and the image viewer it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorksTest {

    /**
     * Slot ids in display order. Slot k of page p is index 9*(p-1)+k, so on page 2, image03 (k=2)
     * is index 11.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04,
            R.id.image05, R.id.image06, R.id.image07, R.id.image08, R.id.image09};

    /** The saved images, newest first: files[i] is filled with colours[i] = colour(i). */
    private final File[] files = new File[20];
    /**
     * Deletion tests shift this array together with files, so index i keeps meaning the i-th
     * remaining image and its expected colour.
     */
    private final int[] colours = new int[20];
    /**
     * Set by startMyWorks; assertPage reads it, and the deletion tests deliver the viewer's result
     * to it.
     */
    private MyWorksActivity myWorks;

    @Before
    public void setUp() throws Exception {
        TestSupport.alignExternalStorage();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so neither activity stops to ask for storage or camera access.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void saveImages(int count) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Goku Super Saiyan Photo Editor");
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            colours[i] = colour(i);
            // Names count down (_100, _99, ...) while modification times step back one minute
            // each, so name order and time order agree and files[i] is the i-th newest.
            files[i] = TestSupport.writePng(new File(folder, folder.getName() + "_" + (100 - i) + ".png"), 16, 16, colours[i]);
            files[i].setLastModified(now - i * 60000L);
        }
    }

    private static int colour(int i) {
        // Each index gets a distinct colour: i=0 is rgb(0,120,250), i=11 is rgb(110,120,140), i=19
        // is rgb(190,120,60). All channels stay within 0..255 for 20 images.
        return Color.rgb(10 * i, 120, 250 - 10 * i);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posts from click handlers, before the
        // test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int shownColour(ImageView view) {
        Drawable d = view.getDrawable();
        // Any drawable other than a bitmap, or no drawable, counts as 0. No colour(i) can produce
        // 0 because its green is always 120, so 0 always means "not loaded yet".
        Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(2, 2);
    }

    private MyWorksActivity startMyWorks() {
        // setup() runs the create, start and resume steps, so the first page is built when the
        // activity is returned.
        myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        idle();
        return myWorks;
    }

    /** The page label, and slot k holding files[start + k] for k below count, empty after. */
    private void assertPage(String label, int start, int count) throws Exception {
        assertEquals(label, ((TextView) myWorks.findViewById(R.id.txt_page)).getText().toString());
        for (int k = 0; k < SLOTS.length; k++) {
            // A slot's tag is the FrameItem it shows, or null when the slot is empty, so paths are
            // checked by tag rather than by pixels.
            FrameItem item = (FrameItem) myWorks.findViewById(SLOTS[k]).getTag();
            if (k < count) {
                assertEquals(files[start + k].getAbsolutePath(), item.filePath);
            } else {
                assertNull(item);
            }
        }
        final ImageView first = myWorks.findViewById(SLOTS[0]);
        // Images load asynchronously, so the first slot's colour is polled for up to 10 seconds
        // instead of being read once.
        TestSupport.idleUntil(() -> shownColour(first) == colours[start], 10000);
    }

    /** My Works on page 2, a tap on the 12th image: the viewer's intent. */
    private Intent tapTwelfth() throws Exception {
        // Twenty images make three pages. One Next reaches page 2, whose third slot, image03, is
        // index 9 + 2 = 11.
        saveImages(20);
        startMyWorks();
        click(myWorks, R.id.frm_next);
        click(myWorks, R.id.image03);
        return shadowOf(myWorks).getNextStartedActivity();
    }

    private ImageViewsActivity startViewer(Intent intent, int index) throws Exception {
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        idle();
        assertShows(viewer, index);
        return viewer;
    }

    private void assertShows(ImageViewsActivity viewer, int index) throws Exception {
        final ImageView full = viewer.findViewById(R.id.imgFullPhoto);
        TestSupport.idleUntil(() -> shownColour(full) == colour(index), 10000);
    }

    @Test
    public void pagesNineImagesAtATime() throws Exception {
        saveImages(20);
        startMyWorks();
        // With images present, the empty-state text must be hidden.
        assertEquals(View.GONE, myWorks.findViewById(R.id.imgNoMedia).getVisibility());
        // The 20 images split into pages of 9, 9 and 2. Page 3 starts at index 18 with slots 2..8
        // empty, and a further Next leaves it on page 3.
        assertPage("1", 0, 9);
        click(myWorks, R.id.frm_next);
        assertPage("2", 9, 9);
        click(myWorks, R.id.frm_next);
        assertPage("3", 18, 2);
        click(myWorks, R.id.frm_next);
        assertPage("3", 18, 2);
        click(myWorks, R.id.frm_previous);
        assertPage("2", 9, 9);
    }

    @Test
    public void noImagesShowsNoDownloadText() {
        startMyWorks();
        TextView empty = myWorks.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(myWorks.getString(R.string.no_download), empty.getText().toString());
        // With no files, even the first slot holds no FrameItem.
        assertNull(myWorks.findViewById(R.id.image01).getTag());
    }

    @Test
    public void tapOpensViewerOnThatImage() throws Exception {
        Intent intent = tapTwelfth();
        assertEquals(ImageViewsActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer receives the start index and total count as strings, plus the tapped item
        // serialised by Gson under FrameCategory.
        assertEquals("11", intent.getStringExtra("start"));
        assertEquals("20", intent.getStringExtra("total"));
        FrameItem item = new Gson().fromJson(intent.getStringExtra("FrameCategory"), FrameItem.class);
        assertEquals(files[11].getAbsolutePath(), item.filePath);
        startViewer(intent, 11);
        // Without the image itself, the viewer shows the one at "start" once it has read the list.
        intent.removeExtra("FrameCategory");
        startViewer(intent, 11);
    }

    @Test
    public void viewerStepsThroughListAndStopsAtEnds() throws Exception {
        ImageViewsActivity viewer = startViewer(tapTwelfth(), 11);
        click(viewer, R.id.frm_next);
        assertShows(viewer, 12);
        // Seven of these clicks reach 19, the last index. The eighth has no image past the end, so
        // 19 stays shown.
        for (int i = 0; i < 8; i++) {
            click(viewer, R.id.frm_next);
        }
        assertShows(viewer, 19);
        click(viewer, R.id.frm_previous);
        assertShows(viewer, 18);
        // Eighteen clicks from 18 reach 0. The nineteenth would go below 0 and leaves 0 shown.
        for (int i = 0; i < 19; i++) {
            click(viewer, R.id.frm_previous);
        }
        assertShows(viewer, 0);
        click(viewer, R.id.frm_next);
        assertShows(viewer, 1);
    }

    @Test
    public void viewerShareDialogSendsToInstalledApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Only the package behind the share_whatup row is installed, so the facebook row stays
        // GONE and the whatup row can be tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ImageViewsActivity viewer = startViewer(tapTwelfth(), 11);
        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        dialog.findViewById(R.id.share_whatup).performClick();
        idle();
        // The send is started for a result, which is what later lets the viewer close its progress
        // dialog.
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        Intent sent = started.intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the trailing file name is compared, because the Uri path is mapped through a
        // provider.
        assertTrue(stream.getPath().endsWith("/" + files[11].getName()));
        assertFalse(dialog.isShowing());

        // Back from the app (Android hands a result back only to a request code of 0 or more): the
        // progress goes and Next works.
        assertTrue(started.requestCode >= 0);
        // The newest dialog is now the progress dialog, shown while the other app is in front.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Delivering a cancelled result is what dismisses the progress dialog and re-enables
        // navigation.
        shadowOf(viewer).receiveResult(sent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(progress.isShowing());
        click(viewer, R.id.frm_next);
        assertShows(viewer, 12);
    }

    @Test
    public void myWorksListsTheSavedPictureAndTheDownloadedIdeaOnly() throws Exception {
        // Adds a text through TextActivity, feeding its result back to the editor by hand, then
        // saves. The saved path arrives as image_uri on the next intent started and becomes
        // files[0].
        MagicActivity magic = (MagicActivity) TestSupport.openMagicEditor(Color.BLUE)[1];
        click(magic, R.id.img_textplus);
        ShadowActivity.IntentForResult toText = shadowOf(magic).getNextStartedActivityForResult();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, toText.intent).setup().get();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hi");
        click(text, R.id.btn_done);
        shadowOf(magic).receiveResult(toText.intent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        idle();
        // Empties the queue of intents started so far, so the next one read is the intent launched
        // by save.
        shadowOf(magic).clearNextStartedActivities();
        click(magic, R.id.img_save);
        files[0] = new File(TestSupport.nextStarted(magic).getStringExtra("image_uri"));
        startMyWorks();
        assertEquals(files[0].getPath(), ((FrameItem) myWorks.findViewById(R.id.image01).getTag()).filePath);
        assertNull(myWorks.findViewById(R.id.image02).getTag());

        // The stub server serves idea images from the stubs folder. The test expects the
        // downloaded file's name to end with _03.jpg, matching imgposition 3.
        StubServer server = StubServer.start(new File("stubs/server-data"));
        try {
            final IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, new Intent(magic, IdeaWall.class)
                    .putExtra("imgposition", 3).putExtra("imgurl_name", server.baseUrl() + "idea/love/1%20(")).setup().get();
            click(wall, R.id.frmDownload);
            // The delete control becoming visible marks the download as finished; up to 20 seconds
            // are allowed.
            TestSupport.idleUntil(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE, 20000);
        } finally {
            // Stopped in finally, so a timeout does not leave the server running.
            server.stop();
        }
        startMyWorks();
        String[] shown = {((FrameItem) myWorks.findViewById(R.id.image01).getTag()).filePath,
                ((FrameItem) myWorks.findViewById(R.id.image02).getTag()).filePath};
        // The two files were saved moments apart, so either order is accepted: whichever slot
        // holds the saved picture, the other must hold the idea.
        assertTrue(shown[0].equals(files[0].getPath()) ? shown[1].endsWith("_03.jpg") : shown[0].endsWith("_03.jpg"));
        // An empty third slot shows that only these two files are listed.
        assertNull(myWorks.findViewById(R.id.image03).getTag());
    }

    @Test
    public void viewerSetsAsWallpaperThroughChooser() throws Exception {
        ImageViewsActivity viewer = startViewer(tapTwelfth(), 11);
        click(viewer, R.id.frmSetAsWallpaper);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(files[11]), attach.getData());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void deleteRemovesFileMovesToNeighbourAndMyWorksShowsRest() throws Exception {
        Intent intent = tapTwelfth();
        ImageViewsActivity viewer = startViewer(intent, 11);
        // In the viewer, frmDownload deletes the shown file.
        click(viewer, R.id.frmDownload);
        assertFalse(files[11].exists());
        boolean dropped = false;
        // Scans every broadcast sent so far for MEDIA_MOUNTED with the deleted file's Uri. The |=
        // keeps the result true once any broadcast matches.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            dropped |= Intent.ACTION_MEDIA_MOUNTED.equals(broadcast.getAction())
                    && Uri.fromFile(files[11]).equals(broadcast.getData());
        }
        assertTrue(dropped);
        // After index 11 is deleted, the viewer moves back to the previous image, index 10.
        assertShows(viewer, 10);

        // Delivering the viewer's result to My Works is what makes the grid reload.
        shadowOf(myWorks).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        // Mirrors the deletion: indices 12..19 move down to 11..18. That leaves 19 images, so page
        // 3 holds index 18 only.
        System.arraycopy(files, 12, files, 11, 8);
        System.arraycopy(colours, 12, colours, 11, 8);
        assertPage("2", 9, 9);
        click(myWorks, R.id.frm_next);
        assertPage("3", 18, 1);
    }

    @Test
    public void deletingTheOnlyImageOfTheLastPageStepsBackAPage() throws Exception {
        saveImages(19);
        startMyWorks();
        click(myWorks, R.id.frm_next);
        click(myWorks, R.id.frm_next);
        click(myWorks, R.id.image01);
        Intent intent = shadowOf(myWorks).getNextStartedActivity();
        // With 19 images, page 3 holds only index 18, and its slot image01 carries start 18.
        assertEquals("18", intent.getStringExtra("start"));
        ImageViewsActivity viewer = startViewer(intent, 18);
        click(viewer, R.id.frmDownload);
        // Deleting the only image on page 3 moves the viewer to 17. On return the grid steps back
        // to page 2, which still shows indices 9..17.
        assertShows(viewer, 17);
        shadowOf(myWorks).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertPage("2", 9, 9);
    }

    @Test
    public void deletingTheLastImageClosesViewerAndMyWorksShowsNoDownload() throws Exception {
        saveImages(1);
        startMyWorks();
        click(myWorks, R.id.image01);
        Intent intent = shadowOf(myWorks).getNextStartedActivity();
        ImageViewsActivity viewer = startViewer(intent, 0);
        click(viewer, R.id.frmDownload);
        // With no image left to show, deleting closes the viewer itself.
        assertTrue(viewer.isFinishing());
        shadowOf(myWorks).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, myWorks.findViewById(R.id.imgNoMedia).getVisibility());
    }
}
