/*
 * Checks that FileUtils.isFileNameInListOrStorage treats a name as taken when a file of that name
 * already exists in the camera media folder, or when a pending DocumentFile carries it; any other
 * name is free.
 */
package com.evtetix.proshot2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.documentfile.provider.DocumentFile;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void aNameIsTakenWhenPendingOrAlreadySaved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The global user prefs get the activity as their context before getCameraMediaDir is
        // called.
        Globals.userPrefs = UserPrefs.getInstance();
        Globals.userPrefs.setContext(activity);
        File saveFolder = new File(FileUtils.getCameraMediaDir(activity).getUri().getPath());
        // Only the plain name exists on disk; createNewFile returning true shows it was not there
        // already.
        assertTrue(new File(saveFolder, "20240305_140709.jpg").createNewFile());

        ArrayList<DocumentFile> pending = new ArrayList<>();
        // The pending list holds a null entry, which the calls below must get past.
        pending.add(null);
        // The _1 name is pending only and is never written to disk.
        pending.add(DocumentFile.fromFile(new File(saveFolder, "20240305_140709_1.jpg")));

        assertTrue(FileUtils.isFileNameInListOrStorage(activity, pending, "20240305_140709.jpg"));
        assertTrue(FileUtils.isFileNameInListOrStorage(activity, pending, "20240305_140709_1.jpg"));
        // The _2 name is neither pending nor saved, so it is free.
        assertFalse(FileUtils.isFileNameInListOrStorage(activity, pending, "20240305_140709_2.jpg"));
    }
}
