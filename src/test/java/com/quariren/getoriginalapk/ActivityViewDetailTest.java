/*
 * Robolectric tests of the detail screen, reached the way a user reaches it: each test launches
 * MainActivity, searches for an app by name, taps row 0 and builds ActivityViewDetail from the
 * intent that tap started. Alpha has a real APK file of seeded random bytes and a CAMERA
 * permission, while Beta points at a path that doesn't exist and has none. AsyncTask work runs
 * inline and the main looper is idled after each click, so once click returns, the save, its
 * dialog and any started activity can be checked.
 */
package com.quariren.getoriginalapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ActivityViewDetailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 70000 bytes is well under a megabyte, so the size field is expected to read 0.0 MB.
     */
    byte[] apkBytes = new byte[70000];

    @Before
    public void installApps() throws Exception {
        // Seed 1 gives the same bytes on every run, and the save tests compare the copy with this
        // array byte for byte.
        new Random(1).nextBytes(apkBytes);
        File apk = tmp.newFile("alpha.apk");
        Files.write(apk.toPath(), apkBytes);
        MainActivityTest.install("com.example.alpha", "Alpha", apk.getPath(), true, "android.permission.CAMERA");
        MainActivityTest.install("com.example.beta", "Beta", "/missing/beta.apk", true);
        // A 48-pixel icon for Alpha, which the detail screen is expected to show as a
        // 200-pixel-wide bitmap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon("com.example.alpha",
                new BitmapDrawable(null, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // Runs each AsyncTask's background work on the calling thread instead of a pool, so the
        // save has finished by the time click idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as a user does and taps the row of the app named name. */
    ActivityViewDetail openDetail(String name) {
        // The search narrows the list so the named app is row 0, and the detail activity is built
        // from the exact intent MainActivity started, Position extra included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.txt_search)).setText(name);
        ((ListView) main.findViewById(R.id.listView_apps)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ActivityViewDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(ActivityViewDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Clicks a button and runs what it posts; returns the activity it started, if any. */
    static Intent click(ActivityViewDetail detail, int button) {
        detail.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started, which saveOfMissingApkDismissesDialogAndStays relies on
        // for the share button.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** True while this process holds a file descriptor open on file. */
    static boolean isOpen(File file) throws IOException {
        String path = file.getCanonicalPath();
        // Each entry in /proc/self/fd is a link to a file this process has open; getCanonicalPath
        // follows it, and the target path is canonicalised too, so links in the temp path don't
        // cause a mismatch.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(path)) return true;
        }
        return false;
    }

    @Test
    public void showsDetailsAndHidesBanner() {
        ActivityViewDetail detail = openDetail("Alpha");
        assertEquals("Alpha", text(detail, R.id.txt_apkName));
        assertEquals("0.0 MB", text(detail, R.id.txt_size));
        assertEquals("com.example.alpha", text(detail, R.id.txt_apkPackage));
        // Dates come from the calendar times that install sets, shown as year-month-day.
        assertEquals("2019-01-02", text(detail, R.id.txt_firstInstall));
        assertEquals("2020-05-17", text(detail, R.id.txt_lastUpdate));
        assertEquals("7 ", text(detail, R.id.txt_versioncode));
        assertEquals("1 Permissions:", text(detail, R.id.txt_numPermission));
        assertEquals("android.permission.CAMERA", ((ListView) detail.findViewById(R.id.listView_Permission)).getItemAtPosition(0));
        assertEquals(200, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.img_appsIcon)).getDrawable()).getBitmap().getWidth());
        // The AdView in stubs reports onAdFailedToLoad as soon as a listener is set, so the banner
        // is expected to be gone.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.adView).getVisibility());

        assertEquals("No Permission", text(openDetail("Beta"), R.id.txt_numPermission));
    }

    @Test
    public void saveCopiesApkToExternalStorageWhenMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityViewDetail detail = openDetail("Alpha");
        click(detail, R.id.btn_getapk);
        File saved = new File(Environment.getExternalStorageDirectory(), "ApkBackup/Alpha.apk");
        assertArrayEquals(apkBytes, Files.readAllBytes(saved.toPath()));
        assertFalse(isOpen(saved));
        // Both the copy and the source APK must be closed once the save ends.
        assertFalse(isOpen(new File(MainActivity.arr_apk.get(0).publicSourceDir)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(detail, android.support.design.R.id.snackbar_text).endsWith("Alpha.apk is saved to /ApkBackup"));
    }

    @Test
    public void saveFallsBackToCacheDirWhenNotMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityViewDetail detail = openDetail("Alpha");
        click(detail, R.id.btn_getapk);
        assertArrayEquals(apkBytes, Files.readAllBytes(new File(detail.getCacheDir(), "Alpha.apk").toPath()));
    }

    @Test
    public void saveOfMissingApkDismissesDialogAndStays() {
        ActivityViewDetail detail = openDetail("Beta");
        click(detail, R.id.btn_getapk);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
        assertEquals("File Beta.apk could not be saved", text(detail, android.support.design.R.id.snackbar_text));
        // After a failed save, share starts no activity.
        assertNull(click(detail, R.id.btn_shareapk));
    }

    @Test
    public void shareSavesThenSendsFileUri() {
        ActivityViewDetail detail = openDetail("Alpha");
        // Share saves first, then starts a chooser that wraps the ACTION_SEND intent under
        // EXTRA_INTENT.
        Intent chooser = click(detail, R.id.btn_shareapk);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        File saved = new File(AppsManager.APK_SAVE_DIR, "Alpha.apk");
        // The stream is a file URI of the saved copy in AppsManager.APK_SAVE_DIR.
        assertEquals(Uri.parse("file://" + saved.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(saved.exists());
    }

    @Test
    public void storeButtonOpensMarketPage() {
        Intent store = click(openDetail("Alpha"), R.id.btn_openstore);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.alpha", store.getDataString());
    }

    @Test
    public void uninstallButtonAsksToUninstall() {
        Intent uninstall = click(openDetail("Alpha"), R.id.btn_uninstall);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.alpha", uninstall.getDataString());
    }
}
