/*
 * Shows a fixed set of bundled photos one per page in a swipeable pager and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Resource string arrays supply file
 * names, titles and captions, and the adapter builds a viewer fragment per page from them, passing
 * the shared caption state and image loader. The caption toggle flips one activity-wide flag and
 * pushes it to live pages through weak references, while page scrolls reapply it to neighbouring
 * pages. Wallpaper requests pass a storage permission check, then either copy the photo to public
 * storage and offer a "set as" chooser, or write the asset straight to the wallpaper manager.
 * Sharing copies the photo into private storage and hands out a file provider URI.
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
 * Acts as the pager's page change listener, so caption state is reapplied on every scroll and
 * selection.
 */
public class Gallery225301_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Also read by the caption toggle, which walks the adapter's weak fragment references.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * Set to 2 in ensureStoragePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult compares against the literal 2, so the two must stay equal.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * With wallpaperEnabled false the wallpaper menu items are removed and setWallpaper and
     * openSetAsChooser return without doing anything; captionsEnabled false removes the captions
     * menu item.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct setStream call and cleared on failure or by the receiver once the
     * success toast is shown.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts as captionsEnabled, is replaced in onCreate and onRestoreInstanceState, and is handed
     * to every fragment the adapter creates.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Stays null until onCreate, which assigns it before the adapter is attached.
     */
    private ImageLoader imageLoader = null;
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static ReachabilityChecker navigationHelper = new ReachabilityChecker();

    /**
     * Registered in onCreate for wallpaper-changed broadcasts and unregistered in onDestroy.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started itself shows the toast; wallpaper changes made
            // by other apps leave the flag false and are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The state adapter creates and destroys fragments as pages move, so fragmentRefs records the
     * live fragment per position without keeping it in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to a weak reference; an entry can outlive its fragment, in which case
         * get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            // Re-reads the three parallel arrays on every call; titles and captions must have at
            // least as many entries as the file array, since all are indexed by the same position.
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery225301_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery225301_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery225301_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    // The file name gets the asset folder prefix, e.g. a file entry "x.jpg"
                    // becomes "Gallery225301/gallery_4/x.jpg"; captionState and imageLoader are
                    // captured at creation time.
                    return PhotoViewerFragment.newInstance("Gallery225301/gallery_4/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, imageLoader);
                }
            }
            // Reached only when resources are unavailable or an array lookup returned null.
            return null;
        }

        @Override
        public final int getCount() {
            // Page count is the length of the file array, so an empty array gives a pager with no
            // pages.
            return getResources().getStringArray(R.array.Gallery225301_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass returns the fragment the manager already holds for this position, or
            // calls getItem to make one; the cast assumes every page is a PhotoViewerFragment.
            Object fragment = super.instantiateItem(viewGroup, position);
            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                // Any older reference for the same position is cleared before being replaced, so
                // the map holds at most one reference per page.
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // The map entry is cleared but not removed, so later lookups for this position yield a
            // reference whose get() is null.
            super.destroyItem(viewGroup, position, object);
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    // Copies the photo into the public pictures folder and returns the file URI of the copy.
    private Uri saveImage(int position, boolean asWallpaper) {
        // Yields "" for a position outside the array or a blank entry.
        String assetPath = getAssetPath(position);
        File file = null;
        if (assetPath == "") {
            return null;
        }
        // Parsing the relative asset path lets getLastPathSegment pick out the bare file name.
        Uri uri = Uri.parse(assetPath);
        if (uri == null) {
            return null;
        }
        String extension;
        String lastPathSegment = uri.getLastPathSegment();
        // The extension keeps its dot, e.g. a last segment of "x.png" gives ".png".
        String assetExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        // A wallpaper copy is renamed to "wallpaper" plus the original extension; a plain save
        // keeps the original file name.
        if (asWallpaper) {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                assetExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                lastPathSegment = "wallpaper";
                extension = assetExtension;
            } else {
                lastPathSegment = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                extension = assetExtension;
            } else {
                lastPathSegment = "image";
                extension = ".jpg";
            }
        }
        // API 8 and newer use the public Pictures directory; older builds assemble the same path
        // from the external storage root. Either way the copy goes into one app-named sub-folder.
        File directory = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
        if (!directory.exists()) {
            // Creates the whole missing directory chain in one call.
            directory.mkdirs();
        }
        String fileUri = directory.getAbsolutePath();
        if (fileUri != null) {
            fileUri = buildUniqueUri(fileUri, lastPathSegment, extension);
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
                // openFd throws FileNotFoundException for assets stored compressed, which lands in
                // the catch below; on success the scan broadcast asks the media scanner to index
                // the new file.
                copyAsset(getResources().getAssets().openFd(assetPath), file);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                // A failed copy is only logged, and the computed URI is still returned to the
                // caller.
                e.printStackTrace();
            }
        }
        return uri;
    }

    // Looks the image up in the media store and adds it there when it is missing.
    private static Uri getMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        // Selects only the row id, matching rows whose stored data path equals the file's absolute
        // path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                // Inserts a row only when the file really exists on disk; otherwise the method
                // falls through to return null.
                if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            } else {
                // The content URI is the media collection URI with the row id appended, e.g. id 42
                // gives the collection URI followed by "/42".
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
            }
            return null;
        } finally {
            // Runs on every return path, including the insert branch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Numbers the file name until no file of that name exists in the directory.
    private static String buildUniqueUri(String directory, String baseName, String extension) {
        // The counter is appended directly to the base name: if "wallpaper.jpg" and
        // "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
        int counter = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        // Returns a URI string rather than a File; the check-then-use leaves the name free only at
        // the moment of the check.
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Entry point for both wallpaper menus; when permission is already held it goes straight on,
     * otherwise the chain resumes in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale case shows an explanation first, and only its positive button triggers
            // the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery225301_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return;
            }
        }
        // Uses whichever page is current at this moment, not the page where the menu was opened.
        setWallpaper(pager.getCurrentItem());
    }

    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        // The range check lets callers pass position + 1 past the last page. The cast assumes
        // every page is a PhotoViewerFragment.
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks; IOExceptions are logged and rethrown so saveImage's catch
     * still sees them.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the copy.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last partial buffer, so the file is
            // complete only after this block.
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

    private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which tells them apart by the button code passed as
        // "which".
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    // Copies the photo into private storage and shares it through the file provider.
    private Intent createShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return null;
        }
        // The copy is named from the millisecond clock plus the asset's extension, so repeated
        // shares write separate files.
        String extension = assetPath.substring(assetPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File file = new File(getFilesDir(), fileName);
        try {
            // AssetManager.open streams the asset whether or not it is stored compressed.
            InputStream assetStream = getAssets().open(assetPath);
            try {
                byte[] buffer = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    while (true) {
                        int read = assetStream.read(buffer, 0, 1024);
                        // Any non-positive read count stops the loop.
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                } finally {
                    // The nested finally blocks close the output and then the asset stream even
                    // when the copy throws.
                    fileOutputStream.close();
                }
            } finally {
                assetStream.close();
            }
            // The authority must match the provider declared for this package. The read grant
            // lets the receiving app read the shared URI.
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        } catch (Exception e) {
            // Any failure, including a provider lookup error, yields null, and callers then start
            // nothing.
            return null;
        }
    }

    /**
     * Wraps the share intent in a titled chooser; a null from createShareIntent propagates as
     * null.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery225301_photo_files);
        // Example: with three entries, position 3 or -1 gives "", and a blank entry also gives "".
        return (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) ? "" : "Gallery225301/gallery_4/" + photoFiles[position];
    }

    // Old devices set the wallpaper directly, all others go through the "set as" chooser.
    private void setWallpaper(int position) {
        InputStream assetStream;
        if (wallpaperEnabled) {
            // API 9 and newer, or a helper that reports chooser support, go through the chooser;
            // only older builds without it write the stream directly.
            if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
                openSetAsChooser(position);
                return;
            }
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                try {
                    // The flag is raised before setStream so the wallpaper-changed broadcast that
                    // follows finds it set.
                    wallpaperPending = true;
                    assetStream = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(assetStream);
                    } finally {
                        assetStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Clearing the flag keeps a later wallpaper change by another app from showing
                    // the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Publishes a copy of the photo, finds its media store content URI and offers it to "set as"
     * handlers; if none exist it falls back to a helper screen or to a direct setStream.
     */
    private void openSetAsChooser(int position) {
        InputStream assetStream;
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                // Passes wallpaperEnabled, which is true on this path, so the public copy is named
                // "wallpaper".
                Uri imageUri = saveImage(position, wallpaperEnabled);
                Uri mediaUri = getMediaUri(this, new File(imageUri.getPath()));
                if (mediaUri != null) {
                    // The attach-data action with an image MIME type and a content URI is what
                    // "set as" handlers receive; the grant flags let the chosen app access that
                    // URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Without any handler, the helper's fallback is preferred; otherwise the
                        // asset is written straight to the wallpaper manager as in setWallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        assetStream = getResources().getAssets().open(assetPath);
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

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Applies the current caption state to this page and the one after it.
        // setFragmentCaptions ignores a position past the end.
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Reset on every page change, before the selected page gets the current caption state
        // without animation.
        pager.panPosition = null;
        setFragmentCaptions(position, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225301_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps either unpinned detail style for its pinned variant, e.g. the unpinned no-image
        // style becomes the pinned no-image style; any other style passes through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Acts on the current page.
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; 2
            // is consumed with no action, and groups 1 to 3 report handled even when nothing
            // started.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(currentItem);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery225301_activity_title);
        // A restored bundle without the key defaults to showing captions, while a fresh start uses
        // captionsEnabled.
        this.captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        // Must be assigned before setAdapter, because getItem passes the loader to every fragment
        // it builds.
        this.imageLoader = ImageLoader.getInstance(this);
        // Pairs with unregisterReceiver in onDestroy, which throws IllegalArgumentException for a
        // receiver that was never registered.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The pager is looked up after super.onCreate, so the layout must be in place by then.
        this.pager = findViewById(R.id.pager);
        // The margin is 16 dp, e.g. 32 px at a density of 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        // An "index_position" extra of -1 or a missing extra leaves the pager on its first page;
        // e.g. 4 opens the fifth photo with no slide animation.
        if (this.restorePosition) {
            int indexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }
            if (indexPosition != -1) {
                this.pager.setCurrentItem(indexPosition, false);
            }
        }
        // The same ad slot is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids are the keys onContextItemSelected switches on; the item id is always 0.
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        // Items for disabled features are removed from the inflated menu.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code under R.id.share so onOptionsItemSelected can match it.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Share always sits on the toolbar.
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
        // Balances the registration made in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates the change; other live pages update without animation,
                // and pages created later read captionState in getItem.
                this.captionState = !this.captionState;
                int currentItem = this.pager.getCurrentItem();
                setFragmentCaptions(currentItem, this.captionState, true);
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    Fragment fragment;
                    // A position never instantiated has no entry and a destroyed one has a cleared
                    // reference; both yield null and are skipped.
                    WeakReference<Fragment> weakReference = this.adapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    } else {
                        fragment = null;
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Same permission-first path as the wallpaper context menu item.
                ensureStoragePermission();
                return true;
            case R.id.share:
                // A null chooser starts nothing, but the item still counts as handled.
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 belongs to this activity; other codes go to the superclass.
        if (requestCode == 2) {
            // A denial does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(this.pager.getCurrentItem());
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under "CaptionState", the key both restore paths read.
            outState.putBoolean("CaptionState", this.captionState);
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

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout views that onCreate and the ad
        // loader look up.
        setContentView(R.layout.photo_main);
    }
}
