/*
 * Robolectric tests of the list screen over a fake package manager. Alpha and Beta get launcher
 * activities and Hidden does not, and MainActivity is built only after all three are installed so
 * onCreate sees them. Rows are found by name because their order is not asserted. The tests cover
 * which apps are listed, row text, icon size, search, the Position extra a tap sends, the long
 * press with its store fallback, and AppsManager.getAppsIcon.
 */
package com.quariren.getoriginalapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity main;
    ListView list;

    /** Installs a package on Robolectric's package manager, with a launcher activity if asked. */
    static void install(String pkg, String label, String apkPath, boolean launchable, String... permissions) {
        // Every package gets version code 7 and fixed install and update times; GregorianCalendar
        // months count from 0, so months 0 and 4 are the first and fifth months.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 7;
        info.firstInstallTime = new GregorianCalendar(2019, 0, 2, 12, 0).getTimeInMillis();
        info.lastUpdateTime = new GregorianCalendar(2020, 4, 17, 12, 0).getTimeInMillis();
        // With no permissions, requestedPermissions is left null rather than empty, which is the
        // case the No Permission rows cover.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // This is the APK path that the size column and the save feature read; a path that doesn't
        // exist shows as 0.0 MB.
        info.applicationInfo.publicSourceDir = apkPath;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            // An ACTION_MAIN filter with CATEGORY_LAUNCHER is what makes a package count as
            // launchable.
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    @Before
    public void startMain() throws Exception {
        File alphaApk = tmp.newFile("alpha.apk");
        try (RandomAccessFile file = new RandomAccessFile(alphaApk, "rw")) {
            // Sets the length without writing data: 5767168 bytes is 5.5 times 1048576, so Alpha's
            // row reads 5.5 MB.
            file.setLength(5767168);
        }
        install("com.example.alpha", "Alpha", alphaApk.getPath(), true, "android.permission.CAMERA", "android.permission.INTERNET");
        install("com.example.beta", "Beta", "/missing/beta.apk", true);
        // Adaptive icon layers with no intrinsic size
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon("com.example.beta",
                new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)));
        install("com.example.hidden", "Hidden", "/missing/hidden.apk", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.listView_apps);
    }

    /**
     * Position of the named app among the shown rows, or -1 when it is not shown.
     */
    int rowOf(String name) {
        return shownNames().indexOf(name);
    }

    String rowText(int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.txt_apkName, R.id.txt_numPermission, R.id.txt_size, R.id.txt_lastUpdate}) {
            text.append(((TextView) row.findViewById(id)).getText()).append(" | ");
        }
        return text.toString();
    }

    ArrayList<String> shownNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((APKFile) list.getItemAtPosition(i)).Name);
        }
        return names;
    }

    void search(String text) {
        ((EditText) main.findViewById(R.id.txt_search)).setText(text);
    }

    @Test
    public void listsLaunchableAppsOnly() {
        // Sorted before comparing, since row order is not asserted; the app's own launcher entry,
        // labelled Get Original APK, is listed too, and Hidden is not.
        assertEquals(Arrays.asList("Alpha", "Beta", "Get Original APK"), shownNames().stream().sorted().toList());
        assertEquals("Alpha | 2 Permissions | 5.5 MB | Last Update Time: 2020-05-17 | ", rowText(rowOf("Alpha")));
        assertEquals("Beta | No Permission | 0.0 MB | Last Update Time: 2020-05-17 | ", rowText(rowOf("Beta")));
        View beta = list.getAdapter().getView(rowOf("Beta"), null, list);
        // Beta's adaptive icon layers have no intrinsic size, yet the row is expected to hold a
        // 200-pixel-wide bitmap.
        assertEquals(200, ((BitmapDrawable) ((ImageView) beta.findViewById(R.id.img_appsIcon)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void searchShowsMatchingRowsAgainstAllApps() {
        search("ALP");
        assertEquals(Arrays.asList("Alpha"), shownNames());
        search("zzz");
        assertEquals(0, list.getCount());
        // Matching ignores case, and an empty query after zzz emptied the list brings back all
        // three rows, so each search runs against every app rather than only the rows already
        // shown.
        search("");
        assertEquals(3, list.getCount());
    }

    @Test
    public void tapStartsDetailWithRowPosition() {
        int beta = rowOf("Beta");
        list.performItemClick(null, beta, beta);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityViewDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(beta, intent.getIntExtra("Position", -1));

        // After filtering, Beta is row 0 and arr_apk holds the filtered rows, so the detail
        // screen's lookup by Position finds Beta.
        search("beta");
        list.performItemClick(null, 0, 0);
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("Position", -1));
        assertEquals("Beta", MainActivity.arr_apk.get(0).Name);
    }

    @Test
    public void longPressLaunchesAppElseOpensStore() {
        // Calls the listener directly; the handler uses only the position, so a null view is fine.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf("Alpha"), 0);
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"),
                shadowOf(main).getNextStartedActivity().getComponent());

        // With Beta's package removed it can't be launched, and the long press is expected to open
        // its market page instead.
        shadowOf(main.getPackageManager()).removePackage("com.example.beta");
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf("Beta"), 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.beta", store.getDataString());
    }

    @Test
    public void getAppsIconCopiesIconsByPackage() {
        APKFile origin = new APKFile();
        origin.Package = "com.example.alpha";
        origin.icon = new ColorDrawable();
        APKFile same = new APKFile();
        same.Package = "com.example.alpha";
        APKFile other = new APKFile();
        other.Package = "com.example.other";
        // Icons are copied from the first list into the second by matching Package: the matching
        // entry gets the same Drawable object, and an entry with no match keeps a null icon.
        AppsManager.getAppsIcon(new ArrayList<APKFile>(Arrays.asList(origin)), new ArrayList<APKFile>(Arrays.asList(same, other)));
        assertSame(origin.icon, same.icon);
        assertNull(other.icon);
    }
}
