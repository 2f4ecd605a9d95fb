/*
 * Loads the device's recent photos, videos and DNG files from MediaStore with a CursorLoader and
 * keeps the newest item's thumbnail ready for the camera UI. init must be called first, with an
 * activity that implements CameraRollListener; it builds the shared adapter and starts the load
 * through the activity's LoaderManager. onCreateLoader picks the save folder and builds the query,
 * and onLoadFinished hands the cursor to the adapter and updates the item count. It then builds
 * the thumbnail of the first row on an AsyncTask and notifies the listener. Almost all state is
 * static, so callers share it through the lazily created instance. If the folder can't be
 * resolved, a fallback flag clears the custom save preferences and the load is retried.
 */
package com.evtetix.proshot2;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Size;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.evtetix.proshot2.utils.FileUtils;
import com.evtetix.proshot2.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraRoll implements LoaderManager.LoaderCallbacks
{
    /**
     * Shared instance, created by the first getInstance call.
     */
    public static CameraRoll CameraRollObj;
    private Activity activity = null;
    /**
     * cameraRollExif is static, so each new instance replaces the shared map with an empty one.
     */
    public CameraRoll() {
        cameraRollExif = new HashMap<>();
    }

    /**
     * Shared list adapter: onLoadFinished swaps the query cursor in and onLoaderReset swaps it
     * out.
     */
    public static SimpleCursorAdapter mAdapter;

    /**
     * Below Android R this is appended as the query LIMIT, so only the newest row is fetched
     * there.
     */
    private static int MAX_CAPACITY = 1;

    /**
     * Integer division makes this 1 / 3 + 1 = 0 + 1 = 1 while MAX_CAPACITY is 1.
     */
    public static int lockScreenCapacity = CameraRoll.MAX_CAPACITY  / 3 + 1;
    /**
     * Caps the reset value at MAX_CAPACITY: min(2, 1) gives 1.
     */
    public static void resetLockScreenCapacity() { lockScreenCapacity = Math.min(2, MAX_CAPACITY); }
    /**
     * Grows by one per media item added under lock, but is clamped back to MAX_CAPACITY, so with
     * capacity 1 it stays at 1.
     */
    public static void underLockMediaAdded() {
        lockScreenCapacity++;
        if(lockScreenCapacity > MAX_CAPACITY)
            lockScreenCapacity = MAX_CAPACITY;
    }
    /**
     * Unlike the add path, no clamp is applied here.
     */
    public static void underLockMediaRemoved() { lockScreenCapacity--; }

    public static int getCapacity() { return MAX_CAPACITY; }
    public static boolean IsLoaded() { return isLoaded; }
    /**
     * True after onLoadFinished has swapped in a cursor; loadCameraRoll sets it true only around
     * restartLoader and leaves it false.
     */
    private static boolean isLoaded = false;

    public static int getNumItems() { return mNumItems; }
    private static int mNumItems = 0;

    /**
     * Set when the newest item is a DNG for which no thumbnail could be obtained, so the UI gets a
     * null bitmap.
     */
    private static boolean isMostRecentImageDNG = false;
    public static boolean getIsMostRecentImageDNG() { return isMostRecentImageDNG; }
    private static String mostRecentFilePath = "";
    private static boolean isMostRecentVideo = false;

    private static Bitmap mostRecentImageThumbnail;
    /**
     * -999999 marks that no item is cached; loadCameraRoll and onLoaderReset restore it, so the
     * next load rebuilds the thumbnail.
     */
    private static int mostRecentImageThumbnailID = -999999;
    public static Bitmap getMostRecentImageThumbnail()
    {
        return mostRecentImageThumbnail;
    }

    private CameraRollListener mListener;
    public interface CameraRollListener {
        void cameraRollUpdated();
        void latestThumbnailUpdated();
    }

    /**
     * Last thumbnail task; a running one is cancelled before a new one starts.
     */
    private static AsyncTask mProcessThumbnail;

    // Set when the media folder can't be used; the custom save folder is then disabled
    // and the save location is reset to the default camera folder.
    private static boolean tryDirFallback = false;
    public static CameraRoll getInstance() {
        if(CameraRollObj == null)
            CameraRollObj = new CameraRoll();
        return CameraRollObj;
    }

    /**
     * Throws a RuntimeException unless the activity implements CameraRollListener. The adapter
     * starts with no cursor and maps the MEDIA_TYPE and _ID columns onto the two text views of a
     * built-in two-line layout.
     */
    public void init(Activity act)
    {
        activity = act;

        // Make sure our activity implements the correct callback
        if (activity instanceof CameraRollListener) {
            mListener = (CameraRollListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mAdapter = new SimpleCursorAdapter(activity,
                android.R.layout.simple_list_item_2,
                null,
                new String[] { MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns._ID },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);

        // Must run after activity is set, because it uses the activity's LoaderManager.
        loadCameraRoll();
    }

    /**
     * Builds the MediaStore query. The media folder URI is resolved first; an empty path, an
     * exception or an earlier fallback clears the custom-folder preferences and resolves the
     * default folder again.
     */
    @Override
    public Loader onCreateLoader(final int id, Bundle args) {

        // With no activity yet, a reload through a new loader is scheduled 1000 ms later.
        if(activity == null)
        {
            new Handler().postDelayed(() -> {
                isLoaded = false;
                activity.getLoaderManager().destroyLoader(id);
                loadCameraRoll();
            }, 1000);
        }

        Uri uri;
        String path;
        try
        {
            uri = FileUtils.getCameraMediaDirAsUri(activity);
            path = uri.getPath();
            if("".equals(path))
                tryDirFallback = true;

            // Nothing here resets tryDirFallback, so once set, every later query clears the
            // custom-folder preferences again.
            if(tryDirFallback)
            {
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
                Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
                uri = FileUtils.getCameraMediaDirAsUri(activity);
                path = uri.getPath();
            }
        }
        catch(Exception ex)
        {
            tryDirFallback = true;
            Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
            Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
            uri = FileUtils.getCameraMediaDirAsUri(activity);
            path = uri.getPath();
        }

        String[] projection = {MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE  };
        // Three OR branches: images under the folder, videos under the folder larger than 1000
        // bytes, and any file under the folder whose path ends in .dng, whatever its media type.
        // Each branch has one LIKE placeholder, so three arguments follow.
        String selection = "( " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND "+
                "((" + MediaStore.Images.Media.DATA + " LIKE ?))" +
                ") OR (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND "+
                "((" + MediaStore.Video.Media.DATA + " LIKE ?) AND " + "(" + MediaStore.Video.Media.SIZE + " >  1000 ))" +
                ") OR (" + MediaStore.Files.FileColumns.DATA + " LIKE '%.dng'" + " AND" +
                " ( " + MediaStore.Files.FileColumns.DATA + " LIKE ?))";
        // For a folder path "/a/b" this gives "%/a/b/%", which matches files in that folder and in
        // any subfolder, but not a sibling folder such as "/a/bc".
        String pathPattern = "%" + path + "/%";
        String[] selectionArgs = { pathPattern, pathPattern, pathPattern };

        Uri queryUri = MediaStore.Files.getContentUri("external");
        // Newest first; below Android R, LIMIT is appended to the sort order, so at most
        // getCapacity() rows come back, while from R on the whole matching set is returned.
        String orderBy = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ? MediaStore.Files.FileColumns.DATE_ADDED + " DESC LIMIT " + getCapacity() :
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

        return new CursorLoader(activity, queryUri, projection, selection, selectionArgs, orderBy );
    }

    /**
     * Registers the folder's document URI as the cursor's notification URI, so changes there can
     * trigger a reload. If that fails, the cursor is dropped and the method returns. On the first
     * failure it also sets the fallback flag and schedules one reload after 1000 ms, so the next
     * query uses the default folder.
     */
    @Override
    public void onLoadFinished(final Loader loader, Object data)
    {
        try
        {
            ContentResolver testResolver = activity.getContentResolver();
            DocumentFile testFile = FileUtils.getCameraMediaDir(activity);
            ((Cursor)data).setNotificationUri(testResolver, testFile.getUri());
        }
        catch(Exception e)
        {
            if(!tryDirFallback)
            {
                tryDirFallback = true;
                new Handler().postDelayed(() -> {
                    isLoaded = false;
                    loadCameraRoll();
                }, 1000);
            }
            return;
        }

        // The count is taken from the same cursor, so getNumItems matches what the adapter shows.
        CameraRoll.mAdapter.swapCursor((Cursor)data);
        isLoaded = true;
        mNumItems = ((Cursor)data).getCount();

        try
        {
            // Thumbnail errors are only logged, so the listener still gets cameraRollUpdated.
            setMostRecentImageThumbnail((Cursor)data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Send notification of image loaded
        mListener.cameraRollUpdated();
    }

    /**
     * Clears every cached item field and detaches the cursor, so nothing refers to data from the
     * old loader.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {
        mNumItems = 0;
        mostRecentImageThumbnail = null;
        mostRecentImageThumbnailID = -999999;
        mostRecentFilePath = "";
        isMostRecentImageDNG = false;
        isMostRecentVideo = false;
        mAdapter.swapCursor(null);
    }

    /**
     * Clearing the cached id and path makes setMostRecentImageThumbnail rebuild the thumbnail even
     * if the newest item is unchanged. restartLoader with id 0 drops the old loader's data and
     * calls onCreateLoader again.
     */
    public void loadCameraRoll()
    {
        mNumItems = 0;
        mostRecentImageThumbnailID = -999999;
        mostRecentFilePath = "";
        isMostRecentImageDNG = false;
        isMostRecentVideo = false;

        isLoaded = true;
        activity.getLoaderManager().restartLoader(0, null, this);
        isLoaded = false;
    }

    /**
     * Keyed by file path; each lookup overwrites its entry and no entry is ever removed.
     */
    private static HashMap<String, ExifInterface> cameraRollExif;
    /**
     * Reads the EXIF data from the file again on every call and caches it. Any exception, such as
     * an unreadable path, makes it return null.
     */
    public static ExifInterface getCameraRollExif(String dataPath)
    {
        try
        {
            ExifInterface exif = new ExifInterface(dataPath);
            cameraRollExif.put(dataPath, exif);
            return cameraRollExif.get(dataPath);
        }
        catch(Exception e)
        {

        }

        return null;
    }


    /**
     * Reads the first row, the newest item given the DESC sort, and returns early when both its id
     * and its path match the cached ones. Otherwise it records them and starts a background task
     * that picks a thumbnail source by media type.
     */
    private void setMostRecentImageThumbnail(Cursor cursor) throws Exception {

        isMostRecentImageDNG = false;
        isMostRecentVideo = false;

        // An empty cursor or a missing activity clears the thumbnail and still notifies the
        // listener, so the UI can show an empty state.
        if(activity == null || cursor.moveToFirst() == false || cursor.isClosed())
        {
            isMostRecentImageDNG = false;
            isMostRecentVideo = false;
            mostRecentImageThumbnail = null;
            mListener.latestThumbnailUpdated();
            return;
        }

        final int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
        final int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
        final String currentPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

        // For example, a reload with the same newest row (same id, same path) keeps the current
        // bitmap and sends no notification.
        if(id == mostRecentImageThumbnailID && currentPath.equals(mostRecentFilePath))
            return; // No update needed

        mostRecentImageThumbnailID = id;
        mostRecentFilePath = currentPath;

        if(cursor == null || cursor.isClosed() || cursor.getCount() == 0)
        {
            isMostRecentImageDNG = false;
            isMostRecentVideo = false;
            mostRecentImageThumbnail = null;
            mListener.latestThumbnailUpdated();
            return;
        }

        // Only a task in RUNNING state is cancelled; cancel(true) also interrupts its thread.
        if(mProcessThumbnail != null && mProcessThumbnail.getStatus() == AsyncTask.Status.RUNNING)
            mProcessThumbnail.cancel(true);

        mProcessThumbnail = new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                try
                {
                    boolean isUIThread = false;

                    // For non-DNG images, Android Q and later ask the ContentResolver for a
                    // thumbnail of about 500 x 500 by row id. Earlier versions scale the file and
                    // pass the raw EXIF orientation tag number as is.
                    if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE && !currentPath.endsWith(".dng") && !currentPath.endsWith(".DNG"))
                    {
                        int imageAngle = 0;
                        ExifInterface exif = CameraRoll.getCameraRollExif(currentPath);
                        if(exif != null && exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null)
                        {
                            imageAngle = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            mostRecentImageThumbnail = activity.getContentResolver().loadThumbnail(uri, new Size(500, 500), null);
                        } else {
                            mostRecentImageThumbnail = Utils.grabScaledImageThumbnail(currentPath, false, imageAngle);
                        }
                    }
                    else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    {
                        // If no video frame comes back, the lookup is retried on the UI thread,
                        // which then notifies the listener from a one-shot executor. isUIThread
                        // stops this task from sending a second notification.
                        isMostRecentVideo = true;
                        mostRecentImageThumbnail = getVideoThumbnail(currentPath);
                        if(mostRecentImageThumbnail == null)
                        {
                            activity.runOnUiThread(() ->
                            {
                                mostRecentImageThumbnail = getVideoThumbnail(currentPath);
                                ExecutorService backgroundTasks = Executors.newSingleThreadExecutor();
                                backgroundTasks.execute(() -> mListener.latestThumbnailUpdated());
                                backgroundTasks.shutdown();
                            });
                            isUIThread = true; // The UI thread retry notifies the listener
                        }
                    }
                    else if(currentPath.endsWith(".dng") || currentPath.endsWith(".DNG"))
                    {
                        // From N_MR1 the platform thumbnail is requested; if there is none, the
                        // DNG flag is set and the bitmap stays null. Rotation is applied only when
                        // an orientation tag other than 0 is present. Below N_MR1 every DNG is
                        // flagged with no thumbnail.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                mostRecentImageThumbnail = activity.getContentResolver().loadThumbnail(uri, new Size(500, 500), null);
                            } else {
                                mostRecentImageThumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                            }
                            if (mostRecentImageThumbnail == null) {
                                isMostRecentImageDNG = true;
                                mostRecentImageThumbnail = null;
                            }
                            else
                            {
                                int imageAngle = 0;
                                ExifInterface exif = CameraRoll.getCameraRollExif(currentPath);
                                if (exif != null && exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
                                    imageAngle = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                                }
                                if (imageAngle != 0) {
                                    mostRecentImageThumbnail = Utils.updateImageFromExifRotation(mostRecentImageThumbnail, imageAngle);
                                }
                            }
                        }
                        else
                        {
                            isMostRecentImageDNG = true;
                            mostRecentImageThumbnail = null;
                        }
                    }

                    // Called on the AsyncTask's worker thread, not the UI thread.
                    if(!isUIThread)
                        mListener.latestThumbnailUpdated();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        };

        mProcessThumbnail.execute();
    }

    /**
     * Grabs the sync frame nearest time 0. Returns null if the source can't be read, and always
     * releases the retriever. It also sets isMostRecentVideo.
     */
    private static Bitmap getVideoThumbnail(String videoPath)
    {
        isMostRecentVideo = true;
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();

            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(retriever != null)
            {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
