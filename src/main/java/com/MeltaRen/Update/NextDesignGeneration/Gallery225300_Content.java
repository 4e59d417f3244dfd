/*
 * Displays a fixed set of photos, bundled as app assets and listed in string-array resources, in a
 * swipeable pager, and lets the user share the current photo or set it as wallpaper. onCreate
 * restores the caption setting, then builds PhotoPagerAdapter, which creates one
 * PhotoViewerFragment per position from the parallel file, title and caption arrays and keeps weak
 * references so caption changes can reach live pages. Sharing copies the asset into private
 * storage and offers it through a provider URI and a chooser. Setting a wallpaper goes through a
 * storage permission check, then either exports the photo to public Pictures and offers it with
 * ACTION_ATTACH_DATA, or streams the asset straight into WallpaperManager. Shared state includes
 * captionsShown, saved under "CaptionState", and wallpaperSetPending, which the wallpaper-change
 * receiver registered in onCreate and unregistered in onDestroy reads and clears.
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
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery225300_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * A single static checker shared by every instance; isParentReachable asks it about this
     * activity with the key "material".
     */
    private static AndromoActivity.ReachabilityChecker navigationHelper = new AndromoActivity.ReachabilityChecker();

    PhotoPagerAdapter pagerAdapter;
    int lastPosition = -1;
    /**
     * While true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean scrollToIntentIndex = true;
    /**
     * Set to 2 just before the rationale dialog reads it; onRequestPermissionsResult compares
     * against the literal 2, so the two must stay equal.
     */
    private int permissionRequestCode;
    /**
     * These flags gate both the menu entries and the actions themselves, so each action re-checks
     * its flag even when reached from a menu.
     */
    private boolean wallpaperEnabled = false, shareEnabled = true;
    /**
     * Starting caption state for a fresh launch; onCreateOptionsMenu also removes the captions
     * toggle when this is false.
     */
    private boolean captionsEnabledByDefault = false;
    PhotoViewPager viewPager;

    /**
     * One receiver object, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct setStream call and cleared on IOException or by the receiver after
     * its toast, so the success message is tied to a wallpaper set started here.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Read by getItem for each newly created page, so it must be restored before the adapter
     * builds fragments.
     */
    private boolean captionsShown = captionsEnabledByDefault;
    /**
     * Assigned in onCreate before the adapter is built, so every fragment receives the loaded
     * instance rather than null.
     */
    private ImageLoader imageLoader = null;

    private Uri exportPhoto(int position, boolean isWallpaper) {
        Uri uri = null;
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            Uri assetUri = Uri.parse(filePath);
            if (assetUri == null) {
                return null;
            }
            String filename = assetUri.getLastPathSegment();
            // The extension keeps its dot, e.g. "sea.png" gives ".png".
            String destExt = filename.substring(filename.lastIndexOf("."));
            String destFilename = filename;
            // A wallpaper export is renamed but keeps its extension, e.g. "sea.png" becomes
            // "wallpaper.png", or "wallpaper1.png" once uniqueFilePath finds the first taken;
            // other exports keep the asset's own name.
            if (isWallpaper) {
                if (filename == null || "".equals(filename)) {
                    destFilename = "wallpaper";
                    destExt = ".jpg";
                } else {
                    destFilename = "wallpaper";
                    destExt = filename.substring(filename.lastIndexOf("."));
                }
            } else {
                if (filename == null || "".equals(filename)) {
                    destFilename = "image";
                    destExt = ".jpg";
                }
            }
            File dirPath;
            // Both branches resolve to the same app folder inside the Pictures directory; before
            // API 8 the path is built by hand.
            if (android.os.Build.VERSION.SDK_INT >= 8) {
                dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
            } else {
                dirPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
            }
            // Creates the folder and any missing parents on the first export.
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            File dest = null;
            String destPath = dirPath.getAbsolutePath();
            if (destPath != null) {
                String uriPath = uniqueFilePath(destPath, destFilename, destExt);
                if (uriPath != null) {
                    uri = Uri.parse(uriPath);
                }
                if (uri != null) {
                    dest = new File(uri.getPath());
                }
            }
            if (dest != null) {
                try {
                    // openFd only works for assets stored uncompressed in the APK; otherwise it
                    // throws an IOException, which is caught here and leaves no copied file.
                    AssetFileDescriptor fd = getResources().getAssets().openFd(filePath);
                    copyStream(fd, dest);
                    // The scan broadcast adds the new file to the media store so gallery apps and
                    // findOrInsertMediaUri can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }

    /**
     * Looks up the media-store image row whose DATA column equals the file's absolute path and
     * returns its content URI; when there is no row but the file exists, it inserts one; otherwise
     * it returns null. The cursor is closed in finally on every return path.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (c != null && c.moveToFirst()) {
                // E.g. an _ID of 42 yields the external images URI with "/42" appended.
                int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String uniqueFilePath(String basePath, String basename, String ext) {
        File baseDir = new File(basePath);
        int n = 0;
        String filename;
        File f;

        do {
            filename = basename;
            if (n > 0) {
                filename += n;
            }
            filename += ext;
            f = new File(baseDir, filename);
            ++n;
        } while(f.exists());

        return "file://"+ basePath + File.separator + filename;
    }

    /**
     * When storage write permission is already granted, the current page is set as wallpaper at
     * once; otherwise permission is requested, after a rationale dialog if the system asks for
     * one, and onRequestPermissionsResult continues with whatever page is current when the result
     * arrives.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // showConfirmDialog gives the same listener to OK and Cancel, so
                                // this check keeps Cancel from requesting anything.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery225300_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, so callers may pass position + 1 on the last
     * page. Going through instantiateItem also refreshes the fragment cache entry.
     */
    private void updateFragment(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies the asset descriptor's stream into dest through an 8 KB buffer, replacing any
     * existing content; copy and close errors are logged and rethrown to the caller, and the input
     * is closed before the output.
     */
    private static void copyStream(AssetFileDescriptor fd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8*1024];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int nbread = 0;
            while((nbread = in.read(buffer)) != -1) {
                out.write(buffer, 0,  nbread);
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
     * A single listener handles both buttons; callers tell them apart by the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the asset's extension, then wraps it in a content URI from the
     * "<package>.provider" authority. It returns null when sharing is off, the path is empty, or
     * any step throws, so a failed share shows nothing.
     */
    private Intent buildShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                int extIndex = filePath.lastIndexOf(".");
                String ext = filePath.substring(extIndex);
                String fileName = System.currentTimeMillis() + ext;
                File newFile = new File(getFilesDir(), fileName);
                try {
                    InputStream is = getAssets().open(filePath);

                    try {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        FileOutputStream output = new FileOutputStream(newFile);
                        try {
                            // Reads up to 1024 bytes per pass and stops once read returns 0 or -1.
                            while ((bytesRead = is.read(buffer, 0, 1024)) > 0)
                            {
                                output.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            output.close();
                        }
                    } finally {
                        is.close();
                    }
                    Context context = getApplicationContext();
                    Uri contentUri = FileProviderWrapper.getUriForFile(context,
                            getPackageName() + ".provider",
                            newFile);
                    // The read grant lets the receiving app open the provider URI without any
                    // storage permission of its own.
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

    /**
     * Returns null when sharing is off or the intent could not be built; both callers check for
     * null before startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page position to its asset path under "Gallery225300/gallery_3/"; an out-of-range
     * position or a blank array entry gives "", which callers treat as no photo. getItem builds
     * the same prefix separately, so the two must stay in sync.
     */
    private String getPhotoAssetPath(int position) {
        String[] fileArray = getResources().getStringArray(R.array.Gallery225300_photo_files);
        if (position >= 0 && position < fileArray.length) {
            if (!"".equals(fileArray[position])) {
                return "Gallery225300/gallery_3/" + fileArray[position];
            }
        }
        return "";
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Applies the caption state to this page and the next without animation; a next page past the
     * end is ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, captionsShown, false);
        updateFragment(position+1, captionsShown, false);
    }

    @Override public void onPageSelected(int position) {
        viewPager.panPosition = null;
        // Re-applies the caption state without animation when a page settles, so a page created
        // earlier shows the current setting.
        updateFragment(position, captionsShown, false);
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225300_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style id is returned
     * unchanged.
     */
    @Override protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected boolean isDetailActivity() {
        return true;
    }

    @Override protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids given in onCreateContextMenu: 1 sets the wallpaper through the
     * permission check and 3 opens the share chooser; group 2 is consumed with no action, and
     * other groups go to the superclass.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent chooser = createShareChooser(position);
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery225300_activity_title);

        if (savedInstanceState != null) {
            // A restored bundle without the key defaults to captions shown, while a fresh launch
            // uses captionsEnabledByDefault.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabledByDefault;
        }

        // The app's image loader, handed to each page.
        imageLoader = ImageLoader.getInstance(this);

        // Register for intents that notify when the wallpaper changes.
        IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registering here pairs with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperChanged);

        pagerAdapter =
                new PhotoPagerAdapter(
                        getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        float density = getResources().getDisplayMetrics().density;
        // A 16 dp gap between pages converted to pixels, e.g. 32 px at density 2.0.
        viewPager.setPageMargin((int) (16 * density));
        viewPager.setAdapter(pagerAdapter);
        // The activity listens itself so onPageScrolled and onPageSelected keep the caption state
        // in step while swiping.
        viewPager.setOnPageChangeListener(this);

        if (scrollToIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }
            // Without the extra the pager stays on page 0; passing false jumps without a scroll
            // animation.
            if (pos != -1) {
                viewPager.setCurrentItem(pos, false);
            }
        }
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The ad slot is loaded here and loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.contentAdSlot);
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Both entries use item id 0, so the group id is what onContextItemSelected uses to
            // tell them apart.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is kept only when captions start shown.
            if (captionsEnabledByDefault == false) {
                menu.removeItem(R.id.captions);
            }
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share always stays in the toolbar.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The toggle animates only the current page. The loop reaches other pages only through the weak
     * cache, so pages whose fragments were dropped are skipped; they get the new state from
     * captionsShown when getItem re-creates them.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                captionsShown = !captionsShown;
                int currentPosition = viewPager.getCurrentItem();
                updateFragment(currentPosition, captionsShown, true);
                // Update caption state for other pages as well.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    PhotoViewerFragment fragment  = pagerAdapter.getFragment(i);
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Goes through the permission check, which then sets the current page as wallpaper
                // once permission is held.
                checkStoragePermission();
                return true;
            case R.id.share:
                // A null chooser means sharing is off or the copy failed, and nothing is shown.
                Intent chooser = createShareChooser(viewPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code used in checkStoragePermission; a grant sets the page current
        // at that moment, a denial does nothing, and other codes go to the superclass.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super with the same default as onCreate, so both paths agree on the
            // restored caption state.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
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
            // Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing unless wallpaperEnabled is set; the chosen route depends on the API level and
     * WallpaperSupport, as noted inside.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // From API 9 on, or when WallpaperSupport.isChooserSupported(), the photo goes through export
            // and ACTION_ATTACH_DATA. The direct setStream path runs only on older devices.
            if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
                attachAsImage(position);
            } else {
                String filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    // The wallpaper receiver shows the success message once
                    // the change is broadcast while wallpaperSetPending is set.
                    try {
                        wallpaperSetPending = true;
                        InputStream in = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports a copy, resolves its media-store URI and offers it through an ACTION_ATTACH_DATA
     * chooser. If nothing can handle the chooser, it uses the WallpaperSupport fallback when there is
     * one, and otherwise sets the wallpaper directly from the asset.
     */
    private void attachAsImage(int position) {
        if (wallpaperEnabled) {
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                // Save the photo so we can use the content URI.
                Uri uri = exportPhoto(position, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    // The type is given both as the intent's MIME type and as a "mimeType" extra
                    // for handlers that read the extra.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e1) {
                        // When nothing can take the chooser, the WallpaperSupport fallback is
                        // tried first and ends the method if present; only without one does the
                        // direct setStream path run.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                            return;
                        }
                        try {
                            if (filePath != "") {
                                // No chooser available: set the wallpaper directly.
                                try {
                                    wallpaperSetPending = true;
                                    InputStream in = getResources().getAssets().open(filePath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperSetPending = false;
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Fires on every system wallpaper change but shows the success toast only while
     * wallpaperSetPending is set, then clears it so later changes stay silent; as an inner class
     * it reads and writes that activity field directly.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that creates photo viewer fragments and keeps
     * weak references to the instantiated ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; the weak references keep the cache from holding fragments alive,
         * and entries are cleared but never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the weak reference while keeping the map entry, so getFragment returns null for
         * that position until instantiateItem caches a fragment again.
         */
        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override public final int getCount() {
            // The page count is the length of the photo files array, read on each call; the titles
            // and captions arrays must be at least as long because getItem indexes them with the
            // same position.
            return getResources().getStringArray(R.array.Gallery225300_photo_files).length;
        }

        /**
         * Builds a new fragment from the parallel arrays, passing the current captionsShown and
         * the shared image loader; it returns null only when resources or an array are null.
         */
        @Override public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery225300_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery225300_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery225300_photo_captions);
                if (photoFiles != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery225300/gallery_3/"+ photoFiles[position], titles[position], captions[position], captionsShown, imageLoader);
                }
            }
            return null;
        }

        @Override public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or creates
            // one through getItem; every result is cast to PhotoViewerFragment and re-cached on
            // each call.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // Drop any stale reference before caching the new fragment.
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        /**
         * Returns null when the position was never cached, its reference was cleared by
         * destroyItem, or the fragment has been garbage-collected.
         */
        private PhotoViewerFragment getFragment(int position) {
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref == null) {
                return null;
            }
            return (PhotoViewerFragment) ref.get();
        }
    }
}
