package com.MeltaRen.Update.NextDesignGeneration;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays a swipe view gallery of photos.
 */
public class Gallery225306_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Receiver that is notified when the wallpaper has changed.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        /**
         * If a wallpaper change operation is in progress, display a toast to
         * inform the user that it was successful.
         *
         * @param context Context
         * @param intent  The intent that was triggered by the OS
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only wallpaper changes started by this activity produce a toast; changes made
            // elsewhere are ignored.
            if (wallpaperPending) {

                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                // Cleared so a single operation produces at most one toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * A custom PagerAdapter that is responsible for providing views to be
     * displayed in the ViewPager instances.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {



        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return the number of views available.
         *
         * @return The number of views available
         */
        @Override
        public int getCount() {
            // The page count comes from the filenames array alone. The titles and captions arrays
            // must have at least as many entries, or getItem indexes past their end.
            Resources resources = getResources();
            String[] filenames = resources.getStringArray(R.array.Gallery225306_photo_files);

            return filenames.length;
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @return The view
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            String filename;
            String title;
            String caption;
            String resourceName;

            Resources resources = getResources();

            if (resources != null) {
                String[] filenames = resources.getStringArray(R.array.Gallery225306_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery225306_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery225306_photo_captions);


                if (filenames != null && titles != null && captions != null) {
                    // The asset path has the same form as getPhotoPath builds, e.g.
                    // "Gallery225306/gallery_8/" plus the file name. getItem returns null if any
                    // of the three arrays is missing.
                    resourceName = "Gallery225306/gallery_8/" + filenames[position];
                    title = titles[position];
                    caption = captions[position];
                    fragment = PhotoViewerFragment.newInstance(resourceName, title,
                            caption, captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        /**
         * Destroy the item at the given position and release its saved reference.
         *
         * @param container The containing view
         * @param position  The page position
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);

            if (fragments != null) {

                // The reference is cleared but the key stays in the map; toggleCaptions treats a
                // cleared reference like an absent one.
                WeakReference<Fragment> fragmentRef = fragments.get(position);

                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
            }
        }

        /**
         * Instantiate the item at the specified position and keep a weak
         * reference to it.
         *
         * @param container The containing view
         * @param position  The page position
         * @return The instantiated item
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);

            if (object != null) {

                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                // Save a reference
                WeakReference<Fragment> fragmentRef = fragments.get(position);

                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                // The map is keyed by page position, so the newest fragment for a position
                // replaces the older reference, which is cleared first.
                fragments.put(position, new WeakReference<>(fragment));
            }

            return object;
        }

        /**
         * Values are weak references, so keeping an entry never holds a destroyed fragment in
         * memory. Readers must handle get() returning null.
         */
        Map<Integer, WeakReference<Fragment>> fragments =
                new HashMap<>();

    }

    int lastPosition = -1;
    PhotoViewPager viewPager;
    /**
     * Adapter providing the photo fragments.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * Whether the start index passed in the launching intent is applied.
     */
    private boolean applyIntentIndex = true;
    /**
     * Whether the wallpaper option is enabled.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Whether the share option is enabled.
     */
    private boolean shareEnabled = true;
    /**
     * Whether the captions option is enabled.
     */
    private boolean captionsEnabled = false;
    /**
     * Wallpaper change broadcaster that listens for wallpaper changes.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Flag whether a wallpaper change operation is in progress.
     */
    private boolean wallpaperPending = false;


    /**
     * Copies captionsEnabled's value at construction; restoreState reassigns it in onCreate.
     */
    private boolean captionsVisible = captionsEnabled;


    private ImageLoader imageLoader = null;

    private Uri copyToPictures(int position, boolean isWallpaper) {

        String assetFilename = getPhotoPath(position);
        File outfile = null;
        Uri uri = null;

        if (assetFilename != "") {

            Uri fileUri = Uri.parse(assetFilename);

            if (fileUri != null) {

                String filename = fileUri.getLastPathSegment();
                String ext = filename.substring(filename.lastIndexOf("."));
                File picturesDirectory = null;

                // Wallpaper copies drop the asset's name but keep its extension, e.g. "bus.png"
                // becomes "wallpaper" + ".png". Other copies keep the asset's own name.
                if (isWallpaper) {

                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {

                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        ext = ".jpg";
                    }
                }

                // Get the external folder
                if (Build.VERSION.SDK_INT >= 8) {

                    // getExternalStoragePublicDirectory exists only from API level 8. Older
                    // devices get the same Pictures subfolder by building the path by hand.
                    picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Livery Buss ID");
                } else {

                    picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Livery Buss ID");
                }

                // Create directory, if necessary
                if (!picturesDirectory.exists()) {
                    picturesDirectory.mkdirs();
                }

                String fileUriString = picturesDirectory.getAbsolutePath();

                // Generate a unique file name
                if (fileUriString != null) {
                    fileUriString = uniqueFileUri(fileUriString, filename, ext);
                }

                if (fileUriString != null) {

                    uri = Uri.parse(fileUriString);

                    File file = uri != null ? new File(uri.getPath()) : null;

                    if (file != null) {

                        // The media scanner broadcast after the copy is what lets findMediaUri
                        // later find the file in MediaStore. A failed open or copy is only logged,
                        // and the file URI is still returned.
                        try {
                            // Open the input asset descriptor
                            AssetFileDescriptor afd = getResources().getAssets().openFd(
                                    assetFilename);

                            // Copy source to destination
                            copyAsset(afd, file);

                            // Notify the media scanner
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Looks the file up by its DATA path. The scan requested after copying may not have finished
     * yet, so a file that exists but has no row gets a row inserted holding only its path. Returns
     * null when the file is neither indexed nor present.
     */
    private static Uri findMediaUri(Context context, File mediaFile) {

        Uri mediaUri = null;

        // Path to search for
        String path = mediaFile.getAbsolutePath();

        // ID of the media in the system table
        long id = -1;

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {

            int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            id = cursor.getInt(idColumnIndex);

            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

        } else if (mediaFile.exists()) {

            // Inserting yields a content URI the chooser can use even before the media scanner has
            // processed the file.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);

            mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (cursor != null) {
            cursor.close();
        }

        return mediaUri;
    }

    private static String uniqueFileUri(String directory, String name, String extension) {

        // Generate the unique id and file
        String filename = name + extension;
        int i = 0;

        File file = new File(directory, filename);

        // The counter goes before the extension, e.g. "wallpaper.jpg" is followed by
        // "wallpaper1.jpg" and then "wallpaper2.jpg"; the first free name is used.
        while (file.exists()) {
            filename = name + ++i + extension;
            file = new File(directory, filename);
        }

        return "file://" + directory + File.separator + filename;
    }

    /**
     * Copies the asset through an 8 KB buffer until read returns -1. Errors are logged and
     * rethrown so copyToPictures's catch handles them.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outFile)
            throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            // Both streams are closed here whether or not the copy succeeded. A close failure is
            // rethrown like a copy failure.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Position of the photo view that should be displayed. This constant
     * can be used as an intent's extra string data value.
     */
    public static final String PHOTO_INDEX_KEY = "index_position";

    private static final String BUNDLE_CAPTION_STATE_KEY = "CaptionState";

    private static AndromoActivity.ReachabilityChecker navigationHelper = new AndromoActivity.ReachabilityChecker();

    private int storagePermissionRequestCode;

    /**
     * If storage access is already granted, the wallpaper is applied at once. Otherwise it is
     * applied only from onRequestPermissionsResult after a grant; a refusal does nothing.
     */
    private void ensureStoragePermission() {

        // Both request paths (with or without the rationale dialog) use REQUEST_WRITE_EXTERNAL,
        // so the result lands in that case of onRequestPermissionsResult, which runs
        // applyWallpaper after the user grants access.
        storagePermissionRequestCode = REQUEST_WRITE_EXTERNAL;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission; the other button
                        // leaves it unrequested.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery225306_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequestCode);
                        }
                    }
                });

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Gallery225306_Content.REQUEST_WRITE_EXTERNAL);
            }

        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Toggle the fragment caption state.
     *
     * @param position    View position
     * @param showCaption Caption state to apply
     * @param fadeIn      Flag determining whether fade-in animation should be
     *                    displayed when updating the caption state
     */
    private void updateFragment(int position, boolean showCaption, boolean fadeIn) {
        // Out-of-range positions are ignored. This matters during scrolling, where position + 1
        // equals getCount() on the last page, and when no page is selected.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Calling through the adapter returns the page's fragment and also refreshes its weak
            // reference in fragments via the instantiateItem override.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);

            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, fadeIn);
            }
        }
    }

    /**
     * The request code of both permission request paths in ensureStoragePermission, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 2;

    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    /**
     * Create the Intent for sharing the photo.
     */
    private Intent createShareIntent(int index) {

        Intent intent = null;

        if (shareEnabled) {

            // Create the new Intent using the 'Send' action.
            intent = new Intent(Intent.ACTION_SEND);

            // Set the MIME type
            intent.setType("image/*");

            String assetFilename = getPhotoPath(index);

            if (assetFilename != "") {

                String ext = assetFilename.substring(assetFilename.lastIndexOf("."));

                // Create a temporary file
                String filename = String.valueOf(System.currentTimeMillis()) + ext;
                // The temporary copy is named by the current time in milliseconds plus the asset's
                // extension, e.g. "<millis>.jpg", in the app's private files folder.
                File file = new File(getFilesDir(), filename);

                // Copy the asset to the file
                try {

                    InputStream is = getAssets().open(assetFilename);

                    try {
                        int size = 1024;
                        int read = 0;
                        byte[] buffer = new byte[size];
                        FileOutputStream fos = new FileOutputStream(file);

                        try {
                            // Stops at end of stream (-1) and also on a zero-length read.
                            while ((read = is.read(buffer, 0, size)) > 0) {
                                fos.write(buffer, 0, read);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }

                    // Add a URI to the temp file
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // The read grant lets the receiving app open the content URI of the private
                    // file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);

                } catch (Exception e) {
                    // Any failure (missing asset, write error, URI creation) yields null, and
                    // callers then launch nothing.
                    intent = null;
                }
            } else {
                intent = null;
            }
        }

        return intent;
    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built; callers check
     * before startActivity.
     */
    private Intent createShareChooser(int index) {

        Intent intent = null;

        if (shareEnabled) {

            intent = createShareIntent(index);

            if (intent != null) {

                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Returns "" for an out-of-range position or an empty entry; every caller tests for "" before
     * opening the asset.
     */
    private String getPhotoPath(int position) {
        String path = "";

        String[] files = getResources().getStringArray(R.array.Gallery225306_photo_files);

        if (position >= 0 && position < files.length) {

            if (!"".equals(files[position])) {
                path = "Gallery225306/gallery_8/" + files[position];
            }
        }

        return path;
    }

    private void applyWallpaper(int position) {

        if (wallpaperEnabled) {

            // Below API 9, and only when WallpaperSupport does not offer a chooser, the asset is
            // streamed straight into WallpaperManager. In every other case setAsWallpaper is used.
            boolean setViaStream = Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isChooserSupported();

            if (setViaStream) {
                String assetFilename = getPhotoPath(position);

                // Set the image as the wallpaper
                if (assetFilename != "") {

                    try {
                        // Set before setStream so the wallpaper-change broadcast finds it true and
                        // shows the success toast.
                        wallpaperPending = true;

                        InputStream is = getResources().getAssets().open(assetFilename);

                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(is);
                        } finally {
                            is.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {

                        // Reset on failure so a later wallpaper change made elsewhere does not
                        // produce a success toast.
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsWallpaper(position);
            }
        }
    }

    private void setAsWallpaper(int position) {

        if (wallpaperEnabled) {

            Intent intent = null;
            String assetFilename = getPhotoPath(position);

            if (assetFilename != "") {

                // wallpaperEnabled is always true here because of the check above, so the copy is
                // named "wallpaper" plus the asset's extension.
                Uri imageUri = copyToPictures(position, wallpaperEnabled);
                Uri mediaUri = findMediaUri(this, new File(imageUri.getPath()));

                // Without a media URI no chooser is shown and nothing else happens.
                if (mediaUri != null) {

                    // Invoke the set as wallpaper Intent.
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooseIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {

                        startActivity(chooseIntent);

                    } catch (ActivityNotFoundException e) {

                        // Used when no activity can handle the chooser intent: first the custom
                        // setter if there is one, otherwise the asset is streamed directly, with
                        // the same pending-flag handling as applyWallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            // No chooser available, set the wallpaper directly
                            try {
                                try {
                                    wallpaperPending = true;

                                    InputStream is = getResources().getAssets().open(assetFilename);

                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }

                                    getActivityTitleForAnalytics();

                                } catch (IOException e2) {

                                    wallpaperPending = false;

                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException e2) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Invoked when the scroll state is changed.
     *
     * @param state The updated scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Invoked when the current page is scrolled.
     *
     * @param position       Position index of the first page currently being displayed. Page
     *                       position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset Value from [0, 1.0) indicating the offset from the page at position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Set the caption states
        updateFragment(position, captionsVisible, false);
        // While a scroll is in progress the following page can be partly visible, so it gets the
        // same caption state as the page at position.
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * Invoked when a new page becomes selected.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {

        viewPager.panPosition = null; // Reset the pan position

        // Toggle the caption state
        updateFragment(position, captionsVisible, false);
    }

    /**
     * Return the activity's title. Used for analytics logging.
     *
     * @return The activity's title for analytics
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225306_activity_title);
    }

    /**
     * Return the activity's type. Used for analytics logging.
     *
     * @return The activity's type for analytics
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * @return Resource ID of the detail overrides style
     */
    @Override
    protected int getDetailOverridesResId() {

        int resId = super.getDetailOverridesResId();

        // Unpinned styles from the base class are swapped for their pinned counterparts; any other
        // style is returned unchanged.
        switch (resId) {

            // Pinned page overrides
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;

            case R.style.DetailOverrides_UnpinnedNoImage:
                resId = R.style.DetailOverrides_PinnedNoImage;
                break;
        }

        return resId;
    }

    /**
     * Return the flag indicating whether the custom window color should be
     * handled by this activity.
     *
     * @return The flag indicating whether the custom window color should be
     * handled by this activity.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Return the String array of parent activity class names.
     *
     * @return An array of class names
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Determine if an Up navigation button is needed in the Toolbar, and if we
     * should launch the parent activity, if so.
     *
     * @return {@code true} if the Up button should be enabled and the parent
     * activity can be launched; {@code false} otherwise
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * Return the flag indicating whether a toolbar should be enabled for the
     * specified activity.
     *
     * @return The flag indicating whether a toolbar should be enabled for the
     * specified activity.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = viewPager.getCurrentItem();
        boolean handled = false;

        if (index != -1) {

            // Group ids match those used in onCreateContextMenu: 1 for wallpaper and 3 for share.
            // Group 2 is consumed without any action.
            switch (item.getGroupId()) {

                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        // Create a share Intent
                        Intent intent = createShareChooser(index);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups return the base class result directly and skip setting
                    // handled below.
                    return super.onContextItemSelected(item);
            }

            handled = true;

        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery225306_activity_title);

        // Runs before the adapter is created because getItem passes captionsVisible into each new
        // fragment; restoring later would build the first pages with the wrong caption state.
        restoreState(savedInstanceState);

        // Initialize the viewers
        imageLoader = ImageLoader.getInstance(this);

        // Register for wallpaper change broadcasts
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two must stay paired across the
        // activity's lifetime.
        registerReceiver(wallpaperChangeReceiver, filter);

        // Create the adapter that will return a fragment for each of the photos
        // in the ViewPager.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the pager adapter.
        viewPager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the page gap, e.g. 32 px at a display density of 2.0.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        viewPager.setPageMargin(px);

        // Attach the adapter to the ViewPager
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (applyIntentIndex) {

            int startIndex = -1;
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            if (extras != null) {
                startIndex = extras.getInt(PHOTO_INDEX_KEY, -1);
            }

            // -1 means the launching intent gave no index, in which case the pager keeps its
            // default page.
            if (startIndex != -1) {
                viewPager.setCurrentItem(startIndex, false);
            }
        }

        // Load the content ad
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Apply the option to the context menu based
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Apply the enabled options
        if (menu != null) {

            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code rather than inflated. Its id, R.id.share, is the one
        // onOptionsItemSelected handles.
        if (shareEnabled) {
            // Create a new menu item
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            // Show it as an action button
            if (menuItem != null) {

                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ad
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the wallpaper change receiver
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        int itemId = item.getItemId();

        if (itemId == R.id.captions) {
            toggleCaptions();
            handled = true;
        } else {
            switch (itemId) {
                // Handle item selection
                case R.id.set_as_wallpaper:
                    ensureStoragePermission();
                    handled = true;
                    break;

                case R.id.share:

                    // Create a share Intent from the current displayed photo view
                    Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    handled = true;
                    break;

                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Toggle the photo caption visibility state.
     */
    private void toggleCaptions() {

        // Toggle the caption state
        captionsVisible = !captionsVisible;

        // Apply caption state
        int viewCount = pagerAdapter.getCount();
        int position = viewPager.getCurrentItem();

        // The current page is updated first and is the only one that fades; the loop below skips
        // it so it is not reset without the animation.
        updateFragment(position, captionsVisible, true);

        for (int i = 0; i < viewCount; i++) {

            // Use the already instantiated fragment, if any
            Fragment fragment = null;
            // Entries are only cleared in destroyItem, never removed, so a key can be present
            // while get() returns null; such pages pick up captionsVisible from getItem when they
            // are next created.
            WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);

            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }

            PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;

            if (i != position && viewerFragment != null) {
                viewerFragment.setCaptionsVisible(captionsVisible, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission WRITE_EXTERNAL_STORAGE is granted
                    applyWallpaper(viewPager.getCurrentItem());

                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // A missing key defaults to true, not to captionsEnabled. This mirrors restoreState in
        // onCreate.
        if (savedInstanceState != null) {
            // Restore the caption visibility state
            captionsVisible = savedInstanceState.getBoolean(BUNDLE_CAPTION_STATE_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes the key that restoreState and onRestoreInstanceState read back.
        if (savedInstanceState != null) {
            // Persist the view caption visibility
            savedInstanceState.putBoolean(BUNDLE_CAPTION_STATE_KEY, captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Restores the caption state, falling back to the configured default.
     *
     * @param savedInstanceState The saved state, or null
     */
    private void restoreState(Bundle savedInstanceState) {

        // With no saved state, captions start at the configured captionsEnabled value; saved state
        // defaults to visible when the key is absent.
        if (savedInstanceState != null) {
            // Restore the caption visibility state
            captionsVisible = savedInstanceState.getBoolean(BUNDLE_CAPTION_STATE_KEY, true);
        } else {
            captionsVisible = captionsEnabled;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
