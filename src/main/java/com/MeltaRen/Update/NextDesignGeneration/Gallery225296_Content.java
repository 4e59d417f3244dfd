/*
 * Shows a swipeable gallery of images bundled as app assets, one PhotoViewerFragment per page,
 * built from three parallel string arrays of files, titles and captions. The options and context
 * menus can toggle captions, share the current image or set it as wallpaper. Sharing copies the
 * asset into the app's files directory and hands it out through a file provider. Wallpaper first
 * checks storage permission, then copies the asset into a public Pictures subfolder, resolves a
 * MediaStore URI and offers an attach-data chooser, falling back to WallpaperManager when that is
 * not possible. Caption visibility lives in captionsShown, is saved across recreation and is
 * pushed to live fragments through the adapter's weak-reference cache, while a receiver registered
 * in onCreate and unregistered in onDestroy confirms wallpaper changes that this screen started.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Registers itself as the pager's page-change listener in onCreate, so caption state follows the
 * user while swiping.
 */
public class Gallery225296_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable queries
     * it with the "material" key.
     */
    private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" extra of the launching
     * intent.
     */
    private boolean restorePosition = true;
    /**
     * While false, the wallpaper context entry is not added, the options item is removed, and
     * setAsWallpaper and launchSetAsIntent return without doing anything.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to 2 by ensureStoragePermission; onRequestPermissionsResult matches that same value to
     * resume the wallpaper flow.
     */
    private int permissionRequestCode;
    /**
     * Set just before a direct WallpaperManager write and cleared either on failure or by
     * WallpaperReceiver, so the success toast appears only for changes made here.
     */
    private boolean wallpaperPending = false;
    /**
     * Initial value only; onCreate overwrites it from saved state or from captionsEnabled.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Stays null until onCreate, and is passed to every fragment that getItem creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * Looks the file up in MediaStore by an exact match on its absolute path; a hit yields the
     * row's content URI, a miss with an existing file inserts a new row and returns the URI of the
     * insert, and a missing file gives null.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } finally {
            // Runs on every return path, including the insert branch, so the query cursor never
            // outlives this call.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Uri saveToPictures(int index, boolean isWallpaperMode) {
        Uri uri = null;
        String photoFileUri = getPhotoPath(index);
        File outputFile = null;
        String uniqueFileUri;

        if (photoFileUri != "") {
            // An asset path such as "Gallery225296/gallery_0/sunset.png" is parsed as a URI only
            // so that its last path segment gives the file name.
            uri = Uri.parse(photoFileUri);

            if (uri != null) {
                String imageFilename = uri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String imageExtension = imageFilename.substring(imageFilename.lastIndexOf("."));

                // In wallpaper mode the base name is replaced but the extension is kept, so
                // "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that name is taken.
                if (isWallpaperMode) {
                    if (imageFilename == null || "".equals(imageFilename)) {
                        imageFilename = "wallpaper";
                        imageExtension = ".jpg";
                    } else {
                        imageExtension = imageFilename.substring(imageFilename.lastIndexOf("."));
                        imageFilename = "wallpaper";
                    }
                } else {
                    if (imageFilename == null || "".equals(imageFilename)) {
                        imageFilename = "image";
                        imageExtension = ".jpg";
                    }
                }

                File picturesDirectory = null;

                // From API 8 the platform's public Pictures directory is used; older devices build
                // the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= 8) {
                    picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
                } else {
                    picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
                }

                // The result of mkdirs is not checked; a directory that could not be created
                // surfaces later as an IOException from the copy.
                if (!picturesDirectory.exists()) {
                    picturesDirectory.mkdirs();
                }

                uniqueFileUri = picturesDirectory.getAbsolutePath();

                if (uniqueFileUri != null) {
                    uniqueFileUri = uniqueFileUri(uniqueFileUri, imageFilename, imageExtension);
                }

                if (uniqueFileUri != null) {
                    uri = Uri.parse(uniqueFileUri);

                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (outputFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; for a compressed asset it throws, and the catch below then
                        // leaves the output file unwritten.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoFileUri);
                        copyAssetToFile(afd, outputFile);
                        // The scan broadcast makes the new file visible in MediaStore and gallery
                        // apps.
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
     * Probes names in order until one is free. For "wallpaper" and ".jpg" with wallpaper.jpg and
     * wallpaper1.jpg already present, it tries wallpaper.jpg, wallpaper1.jpg, then wallpaper2.jpg
     * and returns that name. No file is created, so the name is only free at the moment it is
     * checked.
     */
    private static String uniqueFileUri(String basePath, String fileName, String extension) {
        String uniqueFileName = fileName + extension;

        File fileHandle = new File(basePath, uniqueFileName);

        int uniqueNumber = 0;

        while (fileHandle.exists()) {
            uniqueNumber++;
            uniqueFileName = fileName + uniqueNumber + extension;
            fileHandle = new File(basePath, uniqueFileName);
        }

        return "file://" + basePath + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks; any IOException is printed and rethrown to
     * the caller, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File f) throws IOException {
        byte[] buff = new byte[8192];

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(f));

            int read = 0;

            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * One listener serves both OK and Cancel, so the listener itself must check which button was
     * pressed.
     */
    private void showPermissionRationale(String msg, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * If write permission is already held, it sets the wallpaper at once. Otherwise it requests
     * the permission with code 2, after a rationale dialog when the system asks for one, and
     * onRequestPermissionsResult continues the flow once the user grants it.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only OK starts the request; Cancel just closes the dialog and the
                        // wallpaper is not set.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery225296_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indexes are ignored. instantiateItem hands back the adapter's fragment for that
     * position, creating it through getItem if needed, and also refreshes the adapter's
     * weak-reference cache entry.
     */
    private void refreshPhotoFragment(int index, boolean captionState, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);

            if (photoFragment != null) {
                photoFragment.setCaptionsVisible(captionState, animate);
            }
        }
    }

    /**
     * Copies the asset into the app's files directory under a millisecond-timestamp name with the
     * original extension, for example <millis>.png, and wraps it in a content URI from the
     * "<package>.provider" authority. It returns null when sharing is off, when the index has no
     * photo, or when any step throws.
     */
    private Intent createShareIntent(int photoIndex) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String fileToUseForSharing = getPhotoPath(photoIndex);

            if (fileToUseForSharing != "") {
                String imageFilenameExtension = fileToUseForSharing.substring(fileToUseForSharing.lastIndexOf("."));
                String imageFilename = System.currentTimeMillis() + imageFilenameExtension;

                File outFile = new File(getFilesDir(), imageFilename);

                try {
                    InputStream in = getAssets().open(fileToUseForSharing);

                    try {
                        int size = 0;

                        byte[] buffer = new byte[1024];

                        FileOutputStream fileout = new FileOutputStream(outFile);

                        try {
                            // The loop stops as soon as read returns zero or less; the nested
                            // finally blocks close the output stream before the input stream.
                            while ((size = in.read(buffer, 0, 1024)) > 0) {
                                fileout.write(buffer, 0, size);
                            }
                        } finally {
                            fileout.close();
                        }
                    } finally {
                        in.close();
                    }

                    Uri attachmentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);

                    // Without the read grant, the receiving app could not open the provider's
                    // content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                } catch (Exception ex) {
                    intent = null;
                }
            } else {
                intent = null;
            }

            return intent;
        }

        return null;
    }

    /**
     * Returns null whenever createShareIntent does, so callers must check before calling
     * startActivity.
     */
    private Intent createChooserIntent(int photoIndex) {
        if (shareEnabled) {
            Intent intent = createShareIntent(photoIndex);

            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Returns "" for an index out of range or a blank array entry, and otherwise the path relative
     * to the assets root; every caller treats "" as meaning no photo.
     */
    private String getPhotoPath(int photoIndex) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery225296_photo_files);
        String photoPath = "";

        if (photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
            photoPath = "Gallery225296/gallery_0/" + photoFiles[photoIndex];
        }

        return photoPath;
    }

    /**
     * On API 9 and up, or wherever WallpaperSupport reports that a chooser is available, it goes
     * through the system chooser; otherwise the asset stream is written straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
                launchSetAsIntent(photoIndex);
            } else {
                String photoFilePath = getPhotoPath(photoIndex);

                if (photoFilePath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast this write
                        // triggers shows the success toast.
                        wallpaperPending = true;

                        InputStream photoFileInputStream = getResources().getAssets().open(photoFilePath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);

                        try {
                            wm.setStream(photoFileInputStream);
                        } finally {
                            photoFileInputStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // The flag is reset on failure so that a later wallpaper change made
                        // outside this screen does not show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The path was already checked to be non-empty, so saveToPictures returns a parsed file URI
     * here. The saved copy is then mapped to a MediaStore content URI, and other apps are offered
     * an ACTION_ATTACH_DATA chooser that lets them use it as wallpaper.
     */
    private void launchSetAsIntent(int photoIndex) {
        if (wallpaperEnabled) {
            String fileToUseForWallpaper = getPhotoPath(photoIndex);

            if (fileToUseForWallpaper != "") {
                // wallpaperEnabled is always true at this point, so the copy is always saved under
                // the "wallpaper" base name.
                Uri imageUri = saveToPictures(photoIndex, wallpaperEnabled);

                File imageFile = new File(imageUri.getPath());
                Uri wallpaperUri = getMediaStoreUri(this, imageFile);

                if (wallpaperUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    attachIntent.setDataAndType(wallpaperUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // Grants read and write on the content URI to whichever app the user picks in
                    // the chooser.
                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Intent wallpaperIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(wallpaperIntent);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                String photoFilePath = getPhotoPath(photoIndex);

                                if (photoFilePath != "") {
                                    try {
                                        wallpaperPending = true;

                                        InputStream photoFileInputStream = getResources().getAssets().open(photoFilePath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);

                                        try {
                                            wm.setStream(photoFileInputStream);
                                        } finally {
                                            photoFileInputStream.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag the page at index and the page at index + 1 are both on screen, so both get
     * the current caption state without animation. An index + 1 past the end is dropped by the
     * bounds check in refreshPhotoFragment.
     */
    @Override
    public void onPageScrolled(int index, float offset, int positionOffsetPixels) {
        refreshPhotoFragment(index, captionsShown, false);
        refreshPhotoFragment(index + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int index) {
        viewPager.panPosition = null;
        refreshPhotoFragment(index, captionsShown, false);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225296_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style id from super
     * is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids that onCreateContextMenu uses: 1 for wallpaper and 3 for share.
     * Group 2 is consumed with no action, and any other group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex = this.viewPager.getCurrentItem();

        if (photoIndex != -1) {
            switch (item.getGroupId()) {
                case 1: // Set as wallpaper menu item
                    if (wallpaperEnabled) {
                        // Wallpaper goes through the permission check first, because saving the
                        // copy writes to external storage.
                        ensureStoragePermission();
                    }

                    break;
                case 2:
                    break;
                case 3: // Share menu option
                    if (shareEnabled) {
                        Intent shareIntent = createChooserIntent(photoIndex);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The order matters here: captionsShown and imageLoader must be set before the adapter is
     * attached, because getItem reads both when it builds the first fragments. The wallpaper
     * receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery225296_activity_title);

        if (savedInstanceState != null) {
            // A missing key defaults to captions shown, the same default that
            // onRestoreInstanceState uses.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; on a screen with density 2.0 that
        // gives 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int indexPosition = -1;

            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }

            if (indexPosition != -1) {
                // Jumps without animation, and only when the extra is present; -1 serves as the
                // marker for an absent extra.
                viewPager.setCurrentItem(indexPosition, false);
            }
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The group id given here (1 for wallpaper, 3 for share) is the value
            // onContextItemSelected dispatches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Removes inflated items for features that are switched off, then adds the share
            // action in code, shown always with its icon.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions item flips captionsShown with XOR. The current page is updated with animation,
     * and every other fragment still alive in the adapter's cache is updated without it. Fragments
     * created later pick up the new state from getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                captionsShown ^= true;

                int photoIndex = viewPager.getCurrentItem();

                refreshPhotoFragment(photoIndex, captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // Only touch fragments that are already alive in the adapter's cache
                    Fragment fragment = null;
                    // An entry may be missing, or may have been cleared in destroyItem or
                    // collected by the garbage collector; in each of those cases fragment stays
                    // null and the page is skipped.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);

                    if (reference != null) {
                        fragment = reference.get();
                    }

                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;

                    if (i != photoIndex && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsShown, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();

                return true;
            case R.id.share:
                Intent shareIntent = createChooserIntent(viewPager.getCurrentItem());

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the request made by ensureStoragePermission. Only the first result is checked,
     * since that request asks for one permission; if it is denied, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission Granted
                    setAsWallpaper(viewPager.getCurrentItem());
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
        }
    }

    /**
     * Uses the same "CaptionState" key and true default as onCreate, so both restore paths agree.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            captionsShown = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption toggle under "CaptionState" for onCreate and onRestoreInstanceState to
     * read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives every wallpaper-changed broadcast while this screen exists, but shows the success
     * toast only if wallpaperPending is set, then clears it so one change gives one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The adapter keeps a map from position to weak reference, so that the caption toggle can
     * reach live fragments without keeping them alive. A cleared reference stays in the map until
     * instantiateItem replaces it.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the weak reference but leaves the map key in place, so later lookups for this
            // position return an empty reference rather than null.
            WeakReference<Fragment> reference = fragmentCache.get(position);

            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-reads the files array on every call, so the page count always equals the number
            // of entries in that array.
            return getResources().getStringArray(R.array.Gallery225296_photo_files).length;
        }

        /**
         * The titles and captions arrays must be at least as long as the files array, since the
         * same index is used on all three. The asset path uses the same prefix as getPhotoPath,
         * and the current captionsShown is passed in so each new page starts in the current
         * caption state.
         */
        @Override
        public final Fragment getItem(int index) {
            Resources resources = getResources();

            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery225296_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery225296_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery225296_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    return PhotoViewerFragment.newInstance("Gallery225296/gallery_0/" + photoFiles[index], photoTitles[index], photoCaptions[index], captionsShown, imageLoader);
                }
            }

            return null;
        }

        /**
         * Each call replaces this position's cache entry with a reference to the fragment now in
         * use, after clearing any reference that was there before.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> reference = fragmentCache.get(position);

                if (reference != null) {
                    reference.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(photoFragment));
            }

            return fragment;
        }
    }
}
