/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user share the current photo or set it as wallpaper. Photo file names, titles and
 * captions come from three parallel string-array resources indexed by pager position, and asset
 * paths are built by prefixing a fixed gallery folder. Caption visibility is one activity-wide
 * flag, pushed into live fragments when pages scroll, are selected or the menu toggles it, and
 * saved across recreation. Setting a wallpaper first checks storage write permission, then exports
 * the asset to the public Pictures folder, registers it with MediaStore and offers it through an
 * ATTACH_DATA chooser, with direct WallpaperManager fallbacks. A broadcast receiver confirms a
 * wallpaper change with a toast.
 */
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
 * Detail screen that owns the pager, its adapter and the feature flags below; it listens to its
 * own pager for page changes.
 */
public class Gallery225303_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Its fragmentRefs map is read by the captions toggle to reach pages that are already built.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;
    /**
     * When true, onCreate jumps to the page named by the "index_position" intent extra.
     */
    private boolean restoreIndex = true;
    /**
     * Gates the wallpaper menu item, the wallpaper context item and both wallpaper methods; while
     * false, none of them offer or do anything.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share menu item, the share context item and both share builders, which return null
     * while it is false.
     */
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the captions toggle. It is also the caption state
     * used when there is no saved state.
     */
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call so the receiver can tell this
     * activity's own change from others. It is cleared on failure or after the toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Field initialisers run in declaration order, so this copies captionsDefault, which is
     * declared above. onCreate and onRestoreInstanceState may overwrite it.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Created in onCreate before the adapter is attached, and handed to every fragment that
     * getItem builds.
     */
    private ImageLoader imageLoader = null;
    private static final String CAPTION_STATE_KEY = "CaptionState";
    /**
     * Holds 2, the same code that onRequestPermissionsResult matches to resume the wallpaper
     * action.
     */
    private int permissionRequestCode;

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about "material".
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy. It shows
     * a toast only while the pending flag is set, so changes made by other apps or through the
     * chooser path stay silent. It then clears the flag so a single change gives a single toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * If write permission is held, the wallpaper is set at once for the current page. Otherwise
     * the user is either shown a rationale dialog first or asked directly. The answer arrives in
     * onRequestPermissionsResult under code 2, which continues with setWallpaperFromAsset.
     * Cancelling the dialog ends the flow without a request.
     */
    private void applyWallpaperWithPermission() {
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and Cancel share this listener, so only the positive button
                                // goes on to request the permission.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery225303_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });

            }
            else {
                // No explanation needed, we can request the permission.
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

                // The callback method gets the
                // result of the request.
            }
        } else {
            // Permission has already been granted
            setWallpaperFromAsset(viewPager.getCurrentItem());
        }
    }

    /**
     * Builds fragments on demand from the parallel resource arrays. It keeps a weak reference per
     * position so the captions toggle can reach live pages without keeping destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are cleared on destroy rather than removed, so a lookup can return a reference
         * whose fragment is already gone.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                // The titles and captions arrays must be at least as long as the files array,
                // because getCount takes its size from the files array alone.
                String[] photoFiles = res.getStringArray(R.array.Gallery225303_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery225303_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery225303_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // For a file entry "a.jpg" this loads the asset
                    // "Gallery225303/gallery_5/a.jpg", the same path that getPhotoAssetPath
                    // builds.
                    return PhotoViewerFragment.newInstance("Gallery225303/gallery_5/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageLoader);
                }
            }
            return null;
        }


        @Override
        public final int getCount() {
            // The page count is the length of the files array, which is also the bound that
            // setCaptionsForFragment checks.
            String[] photoFiles = getResources().getStringArray(R.array.Gallery225303_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or builds
            // one through getItem. setCaptionsForFragment relies on this to fetch a page's
            // fragment.
            Object ret = super.instantiateItem(container, position);
            if (ret != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) ret;
                Fragment oldFragment = null;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    oldFragment = ref.get();
                    if (oldFragment != null) {
                        // Drops the reference to a previous instance before the map is pointed at
                        // the fragment returned now, so each position tracks only its latest
                        // fragment.
                        ref.clear();
                    }
                }
                fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return ret;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object obj) {
            super.destroyItem(container, position, obj);
            // Clears the stale reference after the superclass removes the fragment; the key stays
            // in the map with an empty reference.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * The range check drops positions with no page. For example, with 5 photos a drag on the last
     * page (4) asks for 5, which is ignored.
     */
    private void setCaptionsForFragment(int position, boolean captionsVisibility, boolean showImmediately) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisibility, showImmediately);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the left page and position + 1 is the page coming in. Both
        // are updated so the incoming page already matches the current caption state.
        setCaptionsForFragment(position, captionsVisible, false);
        setCaptionsForFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.panPosition = null;

        setCaptionsForFragment(position, captionsVisible, false);
    }

    private Uri exportPhotoToStorage(int position, boolean useAsWallpaper) {
        Uri uri = null;
        File file = null;


        // Copy the photo asset into the public pictures folder
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            uri = Uri.parse(assetPath);

            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot: "bus.png" gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                String savedFileName = fileName;
                // In wallpaper mode the copy is named "wallpaper" plus the original extension, so
                // repeated exports become wallpaper.png, wallpaper1.png and so on through
                // uniqueFileUri.
                if (useAsWallpaper) {
                    savedFileName = "wallpaper";
                    if ((fileName != null) && (!"".equals(fileName))) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileExtension = ".jpg";
                    }
                } else {
                    if ((fileName == null) || ("".equals(fileName))) {
                        savedFileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File imageFilesDirectory;

                // FROYO is API level 8. Older devices get the Pictures path built by hand under
                // the external storage root, so both branches give the same subfolder.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    imageFilesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Livery Buss ID");
                } else {
                    imageFilesDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Livery Buss ID");
                }

                // Creates the subfolder and any missing parents before a unique name is picked
                // inside it.
                if (!imageFilesDirectory.exists()) {
                    imageFilesDirectory.mkdirs();
                }

                String directoryPath = imageFilesDirectory.getAbsolutePath();
                String fileUri = null;
                if (directoryPath != null) {
                    fileUri = uniqueFileUri(directoryPath, savedFileName, fileExtension);
                }

                if (fileUri != null) {
                    uri = Uri.parse(fileUri);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file. findMediaStoreUri still
                        // inserts a row itself if it finds none.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        return uri;
    }

    /**
     * The chooser path is taken on API 9 and above whatever WallpaperSupport reports, so the
     * direct setStream branch here runs only below API 9 when no chooser is supported.
     */
    private void setWallpaperFromAsset(int position) {
        if (wallpaperEnabled == true) {
            if ((Build.VERSION.SDK_INT >= 9) || ((WallpaperSupport.isChooserSupported()) == true)) {
                setWallpaperViaChooser(position);
            } else {
                String localAssetPath = getPhotoAssetPath(position);
                if (localAssetPath != "") {
                    try {
                        // Set before setStream because setting the wallpaper raises the broadcast
                        // that the receiver waits for.
                        wallpaperSetPending = true;
                        InputStream stream = getResources().getAssets().open(localAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // Closing in finally releases the asset stream even when setStream
                            // throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo with the wallpaper naming, which holds because this method only proceeds
     * while wallpaperEnabled is true. It then swaps the file URI for a MediaStore content URI and
     * offers it to other apps for "set as". If no app handles that, it opens the WallpaperSupport
     * fallback when there is one, and otherwise sets the wallpaper directly from the asset.
     */
    private void setWallpaperViaChooser(int position) {
        if (wallpaperEnabled == true) {

            String localAssetPath = getPhotoAssetPath(position);
            if (localAssetPath != "") {
                Uri contentUri = exportPhotoToStorage(position, wallpaperEnabled);

                // Save the wallpaper image to the MediaStore and get the URI.
                contentUri = findMediaStoreUri(this, new File(contentUri.getPath()));
                if (contentUri != null) {
                    // Offer the image to other apps through an ATTACH_DATA chooser.
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(contentUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Lets the app the user picks read, and write, the content URI without holding
                    // storage permission itself.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent wallpaperChooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    wallpaperChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    // If the current system can handle this intent, start it.
                    try {
                        startActivity(wallpaperChooserIntent);
                    } catch (ActivityNotFoundException ignored) {
                        // No app handles ATTACH_DATA: use the fallback if there is one, else set the wallpaper directly.
                        if (WallpaperSupport.hasFallback() == true) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            // Same direct path as in setWallpaperFromAsset: set the pending flag,
                            // stream the asset into WallpaperManager, and reset the flag with a
                            // failure toast on IOException.
                            try {
                                if (localAssetPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream stream = getResources().getAssets().open(localAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignored2) {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path. If a row is found
     * it returns EXTERNAL_CONTENT_URI with the row id appended, so id 42 gives
     * ".../images/media/42". If no row is found but the file exists, it inserts a row holding only
     * the path and returns the URI from insert. Otherwise it returns null. The finally block
     * closes the cursor on every return.
     */
    private static Uri findMediaStoreUri(Context context, File file) {
        // get the path for the image on the SD card
        String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // We found the ID.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

            } else if (file.exists()) {
                // We didn't find the ID, but the file exists. Insert it.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* Copy source file asset to a destination file */
    private static void copyAssetToFile(AssetFileDescriptor srcAssetDescriptor, File destinationFile) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        IOException ex = null;

        try {
            inStream = new BufferedInputStream(srcAssetDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            byte[] buffer = new byte[8 * 1024];
            int c;
            while ((c = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ex = e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ex = e;
            }
            if (ex != null) {
                throw ex;
            }

        }
    }

    private static String uniqueFileUri(String imageFilesDirectory, String imageFileName, String imageFileExtension) {
        String finalFileName = imageFileName + imageFileExtension;

        File file = new File(imageFilesDirectory, finalFileName);

        int fileNumber = 0;
        // Get a unique file name by appending it with a number
        // if another file with the same name exists.
        while (file.exists()) {
            fileNumber++;
            finalFileName = imageFileName + fileNumber + imageFileExtension;
            file = new File(imageFilesDirectory, finalFileName);
        }

        return "file://" + imageFilesDirectory + File.separator + finalFileName;

    }

    /**
     * Returns null when sharing is off or the share intent could not be built; both callers check
     * for null before starting it.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled == true) {
            Intent shareChooser = null;
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            return shareChooser;
        } else {
            return null;
        }
    }

    private Intent createShareIntent(int position) {
        if (shareEnabled == true) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                int i = assetPath.lastIndexOf('.');
                String extension = assetPath.substring(i);
                String baseFileName = String.valueOf(System.currentTimeMillis());

                String fileName = baseFileName + extension;

                File localFile = new File(getFilesDir(), fileName);

                InputStream in = null;
                try {
                    in = getAssets().open(assetPath);

                    try {
                        byte[] buff = new byte[1024];
                        OutputStream out = new FileOutputStream(localFile);

                        try {
                            int read = 0;

                            // Copies in 1 KiB chunks until read returns no more bytes.
                            while ((read = in.read(buff, 0, buff.length)) > 0) {
                                out.write(buff, 0, read);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }

                    // The URI authority is the package name followed by ".provider".
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", localFile);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                    return shareIntent;

                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns "" for a position outside the files array or for a blank entry; callers test for ""
     * before using the path. With entries {"a.jpg", "b.jpg", "c.jpg"}, position 2 gives
     * "Gallery225303/gallery_5/c.jpg" and position 3 gives "".
     */
    private String getPhotoAssetPath(int position) {
        Resources r = getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery225303_photo_files);

        String assetPath = "";
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                assetPath = "Gallery225303/gallery_5/" + photoFiles[position];
            }
        }
        return assetPath;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225303_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery225303_activity_title);

        // Initialize our instance variables for when they're needed.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean(CAPTION_STATE_KEY, true) : captionsDefault;
        // Must come before the adapter is attached, because getItem passes this loader into every
        // fragment it builds.
        imageLoader = ImageLoader.getInstance(this);

        // Listen for wallpaper changes.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);

        //Set up the pager adapter and view to show images.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Set the image pager margin to 16dp.
        final int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pagerMargin);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Jump to the photo requested by the intent (if any)
        if (restoreIndex == true) {
            int requestedIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                requestedIndex = extras.getInt("index_position", -1);
            }
            if (requestedIndex != -1) {
                viewPager.setCurrentItem(requestedIndex, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Runs after onCreate and reads the same key with the same default, so the restored
        // caption state wins.
        if (bundle != null) {
            captionsVisible = bundle.getBoolean(CAPTION_STATE_KEY, true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // With captionsDefault false, the captions toggle is never offered, although
            // onOptionsItemSelected still handles it.
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled == true) {
            // The share item is added in code with the R.id.share id that onOptionsItemSelected
            // handles, and is always shown on the toolbar with the share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Items are told apart by group id (1 wallpaper, 3 share), since every item id is 0;
        // onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Only offer the wallpaper item when it is enabled.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent selectedIntent = null;
        int photoIndex = viewPager.getCurrentItem();
        if (photoIndex == -1) {
            // This shouldn't occur in normal use.
            return super.onContextItemSelected(item);
        }
        // Group 2 is never added by onCreateContextMenu; it falls through to return true with no
        // action.
        switch (item.getGroupId()) {
            case 1: // Set as Wallpaper...
                if (wallpaperEnabled) {
                    applyWallpaperWithPermission();
                }
                return true;
            case 2: //Captions
                break;
            case 3: //Share...
                if (shareEnabled) {
                    selectedIntent = createShareChooser(photoIndex);
                    if (selectedIntent != null) {
                        startActivity(selectedIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent selectedIntent = null;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                applyWallpaperWithPermission();
                return true;

            case R.id.share:
                selectedIntent = createShareChooser(viewPager.getCurrentItem());
                if (selectedIntent != null) {
                    startActivity(selectedIntent);
                }
                return true;


            case R.id.captions:
                // The current page is updated immediately. Other live pages are reached through
                // the adapter's weak references and updated without the immediate flag. Pages not
                // built yet pick the flag up from getItem.
                captionsVisible = !captionsVisible;
                int currentPosition = viewPager.getCurrentItem();
                setCaptionsForFragment(currentPosition, captionsVisible, true);
                int pageCount = pagerAdapter.getCount();
                for (int position = 0; position < pageCount; position++) {
                    Fragment fragment;
                    // A missing entry or an emptied reference yields null, and that position is
                    // skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(position);
                    if (ref != null) {
                        fragment = ref.get();
                    } else {
                        fragment = null;
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;

                    if ((position != currentPosition) && (photoViewerFragment != null)) {
                        photoViewerFragment.setCaptionsVisible(captionsVisible, false);
                    }

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
        // as the activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        if (outBundle != null) {
            // Read back in onCreate and onRestoreInstanceState under the same key.
            outBundle.putBoolean(CAPTION_STATE_KEY, captionsVisible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the request made in applyWallpaperWithPermission; any other code goes to
        // the superclass.
        switch (requestCode) {

            //Permission request for file write
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Uses the page current when the result arrives, which may differ from the one
                    // shown when the request started if the user swiped meanwhile.
                    setWallpaperFromAsset(viewPager.getCurrentItem());
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        return;
    }

    /**
     * OK and Cancel both go to the same listener, which tells them apart by the button argument.
     */
    private void showPermissionRationale(String requestPermissionMessage, DialogInterface.OnClickListener listener) {
        //Show the permission rationale to the user
        final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setMessage(requestPermissionMessage)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }
}
