/*
 * Launches AppActivity under Robolectric with different files placed in the app's files dir. It
 * reads the Android_XX log lines to see which library path loadCocos2dxLib chose and whether a
 * load failed. A real library built into target is copied in wherever a loadable downloaded
 * library is needed. The last test compares CQUtil's total memory with /proc/meminfo.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.calvevia.sdk.crash.CrashHandler;
import com.lorlevel.game.CQUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Copied into the files dir so that System.load of a downloaded path can succeed.
     */
    private static final File PACKAGED_LIB = new File("target/libcocos.so");

    private static String libLog() {
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Android_XX")) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    /**
     * Creates the parent folders so files can be written there, but not the file itself.
     */
    private static File filesDir(String path) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void launches() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // No downloaded library: the packaged one is loaded (a failed load would have thrown).
        assertTrue(libLog(), libLog().contains("/stab/libcocos.so]isexists = false"));
        assertSame(activity, SDKUtil.appActivity);
    }

    @Test
    public void downloadedLibraryReplacesOldOneAndIsLoaded() throws Exception {
        File newLib = filesDir("stab/libcocos.so.new");
        Files.copy(PACKAGED_LIB.toPath(), newLib.toPath());

        Robolectric.buildActivity(AppActivity.class).setup();

        assertFalse(newLib.exists());
        assertTrue(filesDir("stab/libcocos.so").exists());
        assertTrue(libLog(), libLog().contains("/stab/libcocos.so]isexists = true"));
        // No "failed!" line means System.load of the renamed file did not throw.
        assertFalse(libLog().contains("failed!"));
    }

    @Test
    public void verbetaLoadsBetaLibrary() throws Exception {
        // Only the existence of verbeta matters, so an empty file is enough.
        filesDir("verbeta").createNewFile();
        Files.copy(PACKAGED_LIB.toPath(), filesDir("beta/libcocos.so").toPath());

        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(libLog(), libLog().contains("/beta/libcocos.so]isexists = true"));
        assertFalse(libLog().contains("failed!"));
    }

    @Test
    public void brokenLibraryIsDeletedWithManifestAndPackagedOneLoaded() throws Exception {
        File lib = filesDir("stab/libcocos.so");
        // Text bytes make System.load throw UnsatisfiedLinkError, which takes the cleanup path.
        Files.write(lib.toPath(), "not a library".getBytes());
        File manifest = filesDir("stab/project.manifest");
        Files.write(manifest.toPath(), "{}".getBytes());

        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(libLog(), libLog().contains("failed! cleanup file and retry!"));
        assertFalse(lib.exists());
        assertFalse(manifest.exists());
    }

    @Test
    public void totalMemoryIsMemTotalOfProcMeminfo() throws Exception {
        String memTotal;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            memTotal = reader.readLine();
        }
        assertTrue(memTotal.startsWith("MemTotal:"));
        // The expected value is the raw second field of the first line, with no unit conversion:
        // "MemTotal:  16318480 kB" gives 16318480.
        assertEquals(Integer.parseInt(memTotal.split("\\s+")[1]), CQUtil.getTotalMemorySizeInByte());
    }
}
