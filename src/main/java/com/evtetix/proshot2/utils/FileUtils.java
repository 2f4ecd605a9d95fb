package com.evtetix.proshot2.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.UserPrefs;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder photos and videos are saved to. By default it is DCIM/Camera on the shared storage.
 * With USER_PREFS_SAVE_TO_CUSTOM_FOLDER on, it is the folder tree the user picked, kept as a URI
 * in USER_PREFS_CUSTOM_SAVE_LOCATION_URI.
 */
public class FileUtils {

    /**
     * The default folder comes as DocumentFile.fromFile, so getUri().getPath() is its filesystem
     * path. It is made when missing. A custom folder comes as a tree DocumentFile; a stored URI
     * that is no tree URI (e.g. "") throws IllegalArgumentException.
     */
    public static DocumentFile getCameraMediaDir(Activity activity) {
        if (Globals.userPrefs.getUserPrefsBoolean(UserPrefs.USER_PREFS_SAVE_TO_CUSTOM_FOLDER)) {
            Uri treeUri = Uri.parse(Globals.userPrefs.getUserPrefsString(UserPrefs.USER_PREFS_CUSTOM_SAVE_LOCATION_URI));
            return DocumentFile.fromTreeUri(activity, treeUri);
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return DocumentFile.fromFile(dir);
    }

    /**
     * The save folder as a file Uri whose getPath() is the folder's real filesystem path, e.g.
     * /storage/emulated/0/DCIM/Camera. A custom folder that is not on a shared storage volume has
     * no such path and gives an empty one.
     */
    public static Uri getCameraMediaDirAsUri(Activity activity) {
        if (Globals.userPrefs.getUserPrefsBoolean(UserPrefs.USER_PREFS_SAVE_TO_CUSTOM_FOLDER)) {
            Uri treeUri = Uri.parse(Globals.userPrefs.getUserPrefsString(UserPrefs.USER_PREFS_CUSTOM_SAVE_LOCATION_URI));
            String path = realPath(treeUri.getAuthority(), DocumentsContract.getTreeDocumentId(treeUri));
            return new Uri.Builder().scheme("file").path(path).build();
        }
        return getCameraMediaDir(activity).getUri();
    }

    /**
     * True when a file of the list (the names taken by captures still being saved) or a file
     * already in the save folder has this name.
     */
    public static boolean isFileNameInListOrStorage(Activity activity, ArrayList<DocumentFile> files, String fileName) {
        for (DocumentFile file : files) {
            // The list also holds the null of a file that could not be made.
            if (file != null && fileName.equals(file.getName())) {
                return true;
            }
        }
        return getCameraMediaDir(activity).findFile(fileName) != null;
    }

    /**
     * The filesystem path of a file in the custom (tree) save folder, for the media scanner.
     * Empty when the folder is not on a shared storage volume.
     */
    public static File getDocumentFileRealPath(Activity activity, DocumentFile file) {
        Uri uri = file.getUri();
        return new File(realPath(uri.getAuthority(), DocumentsContract.getDocumentId(uri)));
    }

    /**
     * The external storage provider's document ids read "volume:path in the volume", e.g.
     * "primary:DCIM/Trips" is /storage/emulated/0/DCIM/Trips and "1A2B-3C4D:Photos" is
     * /storage/1A2B-3C4D/Photos. Other providers give "".
     */
    private static String realPath(String authority, String documentId) {
        if (!"com.android.externalstorage.documents".equals(authority)) {
            return "";
        }
        String[] volumeAndPath = documentId.split(":", 2);
        String volume = "primary".equals(volumeAndPath[0])
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volumeAndPath[0];
        return new File(volume, volumeAndPath.length > 1 ? volumeAndPath[1] : "").getPath();
    }
}
