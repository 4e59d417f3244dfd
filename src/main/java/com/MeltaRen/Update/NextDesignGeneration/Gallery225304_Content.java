package com.MeltaRen.Update.NextDesignGeneration;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery225304_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    private static ReachabilityChecker navHelper = new ReachabilityChecker();

    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;  //Set to true to enable App Share Menu Item
    private boolean captionsEnabledByDefault = false;    //Sets whether captions should be shown by default

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    private boolean wallpaperPending = false;

    private boolean captionsShown = captionsEnabledByDefault;
    int lastPosition = -1;

    private ImageLoader imageLoader = null;
    PhotoViewPager viewPager; 
    PhotoPagerAdapter pagerAdapter;
    
    private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaper) {
        String filePath = getPhotoPath(photoIndex);

        File imageDirectory = null;
        File imageFile = null;
        Uri imageFileUri = null;

        if (filePath != "") {
            Uri imageUri = Uri.parse(filePath);

            if (imageUri != null) {

                // Get the last bit of the filename
                String fName = imageUri.getLastPathSegment();

                // The extension keeps its leading dot. For example, "bus.png" gives ".png".
                String fileExtension = fName.substring(fName.lastIndexOf("."));
                String baseFilename = fName;

                // Wallpaper exports always use the base name "wallpaper" and keep the asset's
                // extension. For example, "bus.png" becomes wallpaper.png, then wallpaper1.png on
                // the next export.
                if (isWallpaper) {
                    baseFilename = "wallpaper";
                    if (fName == null || "".equals(fName)) {
                        baseFilename = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fName.substring(fName.lastIndexOf("."));
                        baseFilename = "wallpaper";
                    }
                } else {
                    if (baseFilename == null || "".equals(baseFilename)) {
                        baseFilename = "image";
                        fileExtension = ".jpg";
                    }
                }

                // From FROYO on, the shared Pictures directory comes from the platform. Older
                // releases build the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
                } else {
                    imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
                }

                // Make the directory if it doesn't already exist
                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs();
                }

                String outputPath = imageDirectory.getAbsolutePath();
                if (outputPath != null) {
                    outputPath = uniqueFilePath(outputPath, baseFilename, fileExtension);
                }
                if (outputPath != null) {
                    // This URI is assigned before the copy runs, so it is returned even when the
                    // copy below throws.
                    imageFileUri= Uri.parse(outputPath);
                    if (imageFileUri != null) {
                        imageFile = new File(imageFileUri.getPath());
                    }
                }

                if (null != imageFile) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(filePath), imageFile);

                        // The scan makes the new file show up in gallery apps and lets the
                        // MediaStore lookup in getMediaStoreUri find it by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageFileUri;
    }

    /**
     * Find or insert an entry in the MediaStore that corresponds to a particular photo file in external storage.
     *
     * @param context the context from which to access the ContentResolver, to look for the media entry
     * @param imageFile the image file in external storage for which we need a MediaStore entry
     * @return a URI to the entry in the MediaStore
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        // Set up some variables we are either going to query for, or insert
        String path = imageFile.getAbsolutePath();
        String[] columns = new String[] { MediaStore.Images.Media._ID };
        // Matches on the stored file path. The path comes from the export step, so it must be the
        // same absolute path the scanner indexed.
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { path };
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // First, we want to do a query...
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, columns, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int id = cursor.getInt(index);
                // For an existing entry, this builds a content URI of the form <images content
                // URI>/<id>.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
                // And now if there was no result and the file exists, add to the MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // Inserting only the path lets the entry be created before the scanner has indexed the
                // file.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // Returns null when the path is neither indexed nor on disk. setAsWallpaperViaIntent
                // then does nothing.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

     //Gets a path to a file that doesn't exist (by appending a number to the base name)
    private static String uniqueFilePath(String directory, String baseName, String extension) {

        final String separator = File.separator;
        // The suffix starts at 1 and counts up until a free name is found. For example, if
        // wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
        int counter = 0;
        String filename = baseName + extension;
        File imageFile = new File(directory, filename);
        String filePath;

        while (imageFile.exists()) {
            counter++;
            filename = baseName + counter + extension;
            imageFile = new File(directory, filename);
        }
        filePath = "file://"+directory + separator + filename;
        return filePath;
    }

    /*
     * Attempts to set the photo as device wallpaper using the canonical method
     * In Android 6.0+ this will only work if the proper permission is granted
     * at runtime
     */
    private int permissionRequestCode;

    private void setWallpaperWithPermission() {

        // This code must match case 2 in onRequestPermissionsResult, which resumes the wallpaper
        // flow once the permission is granted.
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //Explain why the permission is needed before asking for it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog hands the same listener to both buttons, so only the
                        // positive button goes on to request the permission. Any other button
                        // leaves the permission unrequested.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery225304_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            //Permission is already granted
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    //Sets the captions visibility for managed fragments
    private void setFragmentCaptions(int position, boolean showCaptions, boolean allowAnimation) {

        // Positions outside the adapter range are ignored. This lets the scroll callback pass
        // position+1 on the last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem also records the fragment in fragmentRefs, so setting captions here
            // keeps that map current.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager,position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, allowAnimation);
            }
        }
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File imageFile) throws IOException {

        final int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];

        InputStream is = null;
        OutputStream os = null;

        try {

            is = new BufferedInputStream(assetFileDescriptor.createInputStream());
            // The copy goes through an 8 KB buffer. Any IOException is logged and rethrown, so
            // exportPhotoToPictures can skip the media scan.
            os = new BufferedOutputStream(new FileOutputStream(imageFile));

            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here whether or not the copy succeeded.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showConfirmDialog(String confirmMessage, DialogInterface.OnClickListener buttonListener) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // One listener serves every button, so it must branch on the "which" value it receives.
        builder.setMessage(confirmMessage)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .create()
                .show();
    }

    private Intent buildShareIntent(int contentIndex) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String path = getPhotoPath(contentIndex);

            if (path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                // A millisecond timestamp name, such as <millis>.jpg, keeps repeated shares of the
                // same photo from overwriting each other in the app's files directory.
                String filename = System.currentTimeMillis() + extension;
                File fileToShare = new File(
                        this.getFilesDir(), filename);

                try {
                    // Assets cannot be handed to other apps directly. The photo is copied into
                    // app-private storage first and then exposed through the FileProvider.
                    InputStream inputStream = getAssets().open(path);
                    try {
                        int size = 0;
                        byte[] buffer = new byte[1024];

                        FileOutputStream fileOutputStream = new FileOutputStream(fileToShare);
                        try {
                            while ((size = inputStream.read(buffer, 0, 1024)) > 0) { fileOutputStream.write(buffer, 0, size); }
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }

                    // The authority is the package name plus ".provider". It must match the
                    // authority the FileProvider is registered under, or getUriForFile throws and
                    // this method returns null.
                    Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", fileToShare);

                    // Without the read grant, the receiving app cannot open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private Intent createShareChooser(int contentIndex) {
        if (shareEnabled) {
            // Returns null when sharing is disabled or the share intent could not be built.
            Intent shareIntent = buildShareIntent(contentIndex);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoPath(int index) {

        int photoIndexLimit;
        String assetPath = "";

        String[] filenames = getResources().getStringArray(R.array.Gallery225304_photo_files);

        photoIndexLimit = filenames.length;

        // Out-of-range indexes give an empty string. Callers use the empty value to mean there is
        // no photo.
        if (index >= 0 && index < photoIndexLimit) {
            String photoFile = filenames[index];
            if (!"".equals(photoFile)) {
                // The path is relative to the assets root. For example, entry "a.jpg" gives
                // "Gallery225304/gallery_6/a.jpg".
                assetPath = "Gallery225304/gallery_6/" + photoFile;
            }
        }
        return assetPath;
    }

    private void applyWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // From GINGERBREAD on, this branch is always taken, so the direct stream path below is
            // only reached on older releases without attach-intent support.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperSupport.isChooserSupported()) {
                setAsWallpaperViaIntent(photoIndex);
            } else {
                // Set the wallpaper directly from the asset stream
                String filePath = getPhotoPath(photoIndex);

                if (filePath != "") {
                    try {
                        // Set before the stream is applied so the wallpaper-changed broadcast
                        // shows the success toast. It is reset if opening the asset fails.
                        wallpaperPending = true;
                        InputStream assetStream = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setAsWallpaperViaIntent(int photoIndex) {
        if (wallpaperEnabled) {
            String filePath = getPhotoPath(photoIndex);

            if (filePath != "") {
                // wallpaperEnabled is always true here because of the guard above, so the export
                // is named "wallpaper".
                Uri imageFileUri = exportPhotoToPictures(photoIndex, wallpaperEnabled);
                File imageFile = new File(imageFileUri.getPath());

                Uri wallpaperFileUri = getMediaStoreUri(this, imageFile);

                if (wallpaperFileUri != null) {
                    Intent intent;

                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperFileUri, "image/*");

                    intent.putExtra("mimeType", "image/*");

                    // The chosen handler reads the MediaStore entry through these URI grants.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String chooserTitle = getString(R.string.set_as_chooser_title);

                    intent = Intent.createChooser(intent, chooserTitle);
                    // The chooser is started as a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app accepts the attach intent, the wallpaper is set through the
                        // fallback if one exists. Otherwise it is written straight from the asset
                        // stream.
                        if (WallpaperSupport.hasFallback())
                            WallpaperSupport.openFallback(this);
                        else {
                            try {
                                if (filePath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream assetStream = getResources().getAssets().open(filePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        } finally {
                                            assetStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                            }
                        }
                    }
                }
            }
        }
    }

    /* View Page change listener functions */
    @Override public final void onPageScrollStateChanged(int state) {
    }

    @Override public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // While scrolling, the current page and the next one are kept in the current caption state
        // without animation, so the page sliding in already matches.
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position+1, captionsShown, false);
    }

    @Override public final void onPageSelected(int position) {
        viewPager.panPosition = null;
        // The page at this position gets the current caption state without animation.
        setFragmentCaptions(position, captionsShown, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when a context menu for the {@code view} is about to be shown. Unlike
     * {@link #onCreateOptionsMenu(Menu)}, this will be called every
     * time the context menu is about to be shown and should be populated for
     * the view (or item inside the view for {@link AdapterView} subclasses,
     * this can be found in the {@code menuInfo})).
     * <p/>
     * Use {@link #onContextItemSelected(MenuItem)} to know when an
     * item has been selected.
     * <p/>
     * It is not safe to hold onto the context menu after this method returns.
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 and 3 are matched in onContextItemSelected. Every item uses id 0, so
            // only the group tells them apart.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * This hook is called whenever an item in a context menu is selected. The
     * default implementation simply returns false to have the normal processing
     * happen (calling the item's Runnable or sending a message to its Handler
     * as appropriate). You can use this method for any items for which you
     * would like to do processing without those other facilities.
     * <p>
     * Use {@link MenuItem#getMenuInfo()} to get extra information set by the
     * View that added this menu item.
     * <p>
     * Derived classes should call through to the base class for it to perform
     * the default menu handling.
     *
     * @param item The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex = viewPager.getCurrentItem();

        if (photoIndex != -1) {
            Intent shareIntent = null;

            // Dispatch is by group id because all context items share item id 0. Group 2 is
            // consumed but never added by onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        shareIntent = createShareChooser(photoIndex);
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    return true;
            }
            return super.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go: calling {@link #setContentView(int)} to inflate the
     * activity's UI, using {@link #findViewById} to programmatically interact
     * with widgets in the UI, calling
     * {@link #managedQuery(android.net.Uri, String[], String, String[], String)} to retrieve
     * cursors for data being displayed, etc.
     * <p/>
     * <p>You can call {@link #finish} from within this function, in
     * which case onDestroy() will be immediately called without any of the rest
     * of the activity lifecycle ({@link #onStart}, {@link #onResume},
     * {@link #onPause}, etc) executing.
     * <p/>
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery225304_activity_title);

        if (savedInstanceState != null) {
            // If the key is missing, captions default to shown, unlike the fresh-start default
            // below.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabledByDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This receiver is registered for the whole activity lifetime and unregistered in
        // onDestroy. Each registration must be paired with an unregister.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);

        // 16 dp is converted to pixels for the current density. For example, at density 2.0 this
        // gives 32 px.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(this);

        // Set the current item based on the extra passed into this activity
        if (useIntentIndex) {
            int pageIndex = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no starting page was passed. The pager is only moved when the extra is
                // present.
                pageIndex = extras.getInt("index_position", -1);
            }
            if (pageIndex != -1) {
                viewPager.setCurrentItem(pageIndex, false);
            }
        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The caption toggle is only offered when captions are on by default. With the default
            // off, the menu item is removed.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource, so it appears
            // only when sharing is enabled.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.captions) {
            // Toggle captions: animate the current page, update the other managed pages without animation
            captionsShown = !captionsShown;
            int currentItem = viewPager.getCurrentItem();
            setFragmentCaptions(currentItem, captionsShown, true);
            for (int position = 0; position < pagerAdapter.getCount(); position++) {
                Fragment fragment = null;
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(position);
                if (ref != null) {
                    fragment = ref.get();
                }
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                if (position != currentItem && photoFragment != null) {
                    photoFragment.setCaptionsVisible(captionsShown, false);
                }
            }
            return true;
        } else if (itemId == R.id.set_as_wallpaper) {
            setWallpaperWithPermission();
            return true;
        } else if (itemId == R.id.share) {
            // createShareChooser can return null, in which case nothing is built to share.
            Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.contentAdSlot);
    }

    /**
     * The final call you receive before your activity is destroyed.  This can
     * happen either because the activity is finishing (someone calling
     * {@link #finish} on it), or because the system is temporarily destroying
     * this instance of the activity to save space.  You can distinguish
     * between these two scenarios with the {@link #isFinishing} method.
     * <p/>
     * <p><em>Note: do not count on this method being called as a place for
     * saving data! For example, if an activity is editing data in a content
     * provider, those edits should be committed in either {@link #onPause} or
     * {@link #onSaveInstanceState}, not here.</em> This method is usually implemented to
     * free resources like threads that are associated with an activity, so
     * that a destroyed activity does not leave such things around while the
     * rest of its application is still running.  There are situations where
     * the system will simply kill the activity's hosting process without
     * calling this method (or any others) in it, so it should not be used to
     * do things that are intended to remain around after the process goes
     * away.
     * <p/>
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @see #onPause
     * @see #onStop
     * @see #finish
     * @see #isFinishing
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225304_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int selectedAppearance = super.getDetailOverridesResId();

        // Unpinned appearances are swapped for their pinned counterparts. Any other style is
        // returned unchanged.
        if (selectedAppearance
                == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            selectedAppearance = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (selectedAppearance
                == R.style.DetailOverrides_UnpinnedNoImage) {
            selectedAppearance = R.style.DetailOverrides_PinnedNoImage;
        }

        return selectedAppearance;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        String[] parentArray = res.getStringArray(R.array.activity_000_classes);

        return parentArray;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * This method is called after {@link #onStart} when the activity is
     * being re-initialized from a previously saved state, given here in
     * <var>savedInstanceState</var>.  Most implementations will simply use {@link #onCreate}
     * to restore their state, but it is sometimes convenient to do it here
     * after all of the initialization has been done or to allow subclasses to
     * decide whether to use your default implementation.  The default
     * implementation of this method performs a restore of any view state that
     * had previously been frozen by {@link #onSaveInstanceState}.
     * <p/>
     * <p>This method is called between {@link #onStart} and
     * {@link #onPostCreate}.
     *
     * @param savedInstanceState the data most recently supplied in {@link #onSaveInstanceState}.
     * @see #onCreate
     * @see #onPostCreate
     * @see #onResume
     * @see #onSaveInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // captionsShown is restored before the base class restores the view state, and it uses the
        // same key and default as onCreate.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The system calls this to perform work when the user delivers the permission 
     * request response.
     *
     * @param requestCode
     *    The code an application passes into its requestPermissions() method
     * @param permissions
     *    An array of one or more permission names that the application wants grants or denies
     * @param grantResults
     *    The array of user responses to the permissions listed in the permissions parameter
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If the request is canceled, the result arrays are empty. Handle the cases here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The wallpaper is applied to the page shown when the permission was granted,
                    // not necessarily the one shown when it was requested.
                    applyWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode,permissions, grantResults);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate} or
     * {@link #onRestoreInstanceState} (the {@link Bundle} populated by this method
     * will be passed to both).
     * <p/>
     * <p>This method is called before an activity may be killed so that when it
     * comes back some time in the future it can restore its state.  For example,
     * if activity B is launched in front of activity A, and at some point activity
     * A is killed to reclaim resources, activity A will have a chance to save the
     * current state of its user interface via this method so that when the user
     * returns to activity A, the state of the user interface can be restored
     * via {@link #onCreate} or {@link #onRestoreInstanceState}.
     * <p/>
     * <p>Do not confuse this method with activity lifecycle callbacks such as
     * {@link #onPause}, which is always called when an activity is being placed
     * in the background or on its way to destruction, or {@link #onStop} which
     * is called before destruction.  One example of when {@link #onPause} and
     * {@link #onStop} is called and not this method is when a user navigates back
     * from activity B to activity A: there is no need to call {@link #onSaveInstanceState}
     * on B because that particular instance will never be restored, so the
     * system avoids calling it.  An example when {@link #onPause} is called and
     * not {@link #onSaveInstanceState} is when activity B is launched in front of activity A:
     * the system may avoid calling {@link #onSaveInstanceState} on activity A if it isn't
     * killed during the lifetime of B since the state of the user interface of
     * A will stay intact.
     * <p/>
     * <p>The default implementation takes care of most of the UI per-instance
     * state for you by calling {@link android.view.View#onSaveInstanceState()} on each
     * view in the hierarchy that has an id, and by saving the id of the currently
     * focused view (all of which is restored by the default implementation of
     * {@link #onRestoreInstanceState}).  If you override this method to save additional
     * information not captured by each individual view, you will likely want to
     * call through to the default implementation, otherwise be prepared to save
     * all of the state of each view yourself.
     * <p/>
     * <p>If called, this method will occur before {@link #onStop}.  There are
     * no guarantees about whether it will occur before or after {@link #onPause}.
     *
     * @param outState Bundle in which to place your saved state.
     * @see #onCreate
     * @see #onRestoreInstanceState
     * @see #onPause
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // This key is read back in both onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when you are no longer visible to the user.  You will next
     * receive either {@link #onStart}, {@link #onDestroy}, or nothing,
     * depending on later user activity.
     * <p/>
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @see #onCreate
     * @see #onStart
     * @see #onDestroy
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only wallpaper changes started by this activity's direct stream path produce the
            // toast. Other wallpaper changes are ignored.
            if (wallpaperPending)  {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references let the caption toggle reach live pages without this map keeping
         * destroyed fragments in memory. Entries are keyed by page position.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The key stays in the map with a cleared reference, so readers must check both for a
            // null reference and a null referent.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null)
                ref.clear();
        }

        @Override
        public final int getCount() {
            // The count is re-read from resources on every call and always equals the length of
            // the photo file array.
            return getResources().getStringArray(R.array.Gallery225304_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery225304_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery225304_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery225304_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each new page starts in the current caption state, so pages recreated after
                    // a toggle match the visible ones.
                    fragment = PhotoViewerFragment.newInstance("Gallery225304/gallery_6/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position],
                            captionsShown, imageLoader);
                }
            }
            return fragment;
        }
        
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);

            if(obj != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)obj;

                // A page can be instantiated again after being destroyed, so any stale reference
                // for this position is cleared before the new one replaces it.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref != null)
                    ref.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
			return obj;
		}
    }
}
