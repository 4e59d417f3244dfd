package com.MeltaRen.Update.NextDesignGeneration;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class Gallery225301_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    private int permissionRequestCode;
    private boolean restorePosition = true;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this copies captionsEnabled's value of false
     * at construction.
     */
    private boolean captionState = captionsEnabled;
    private ImageLoader settings = null;
    private static ReachabilityChecker navigationHelper = new ReachabilityChecker();

    /**
     * Shows the success toast only while this activity has a wallpaper request pending, then
     * clears the flag, so each request toasts at most once.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keyed by position let the caption toggle reach live pages without
         * keeping destroyed fragments alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            Resources resources = getResources();
            if (resources != null) {
                String[] stringArray = resources.getStringArray(R.array.Gallery225301_photo_files);
                String[] stringArray2 = resources.getStringArray(R.array.Gallery225301_photo_titles);
                String[] stringArray3 = resources.getStringArray(R.array.Gallery225301_photo_captions);
                // The titles and captions arrays must be at least as long as the files array,
                // since all three are indexed with the same position.
                if (!(stringArray == null || stringArray2 == null || stringArray3 == null)) {
                    // This path prefix must match the one built in getAssetPath.
                    return PhotoViewerFragment.newInstance("Gallery225301/gallery_4/" + stringArray[i], stringArray2[i], stringArray3[i], captionState, settings);
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery225301_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            Object instantiateItem = super.instantiateItem(viewGroup, i);
            if (instantiateItem != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) instantiateItem;
                // Any older reference for this position is cleared before being replaced.
                WeakReference weakReference = (WeakReference) this.fragmentRefs.get(Integer.valueOf(i));
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(i), new WeakReference(photoViewerFragment));
            }
            return instantiateItem;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            // The map key stays after destroy. Its reference is cleared, so get() returns null and
            // the caption loop skips that page.
            WeakReference weakReference = (WeakReference) this.fragmentRefs.get(Integer.valueOf(i));
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    // Copies the photo into the public pictures folder and returns the file URI of the copy.
    private Uri saveImage(int i, boolean asWallpaper) {
        String assetPath = getAssetPath(i);
        File file = null;
        if (assetPath == "") {
            return null;
        }
        Uri uri = Uri.parse(assetPath);
        if (uri == null) {
            return null;
        }
        String dot;
        String extension;
        String lastPathSegment = uri.getLastPathSegment();
        dot = ".";
        // Every listed file name must contain a dot. With none, lastIndexOf gives -1 and substring
        // throws. For "bus.png" the extension is ".png".
        String substring = lastPathSegment.substring(lastPathSegment.lastIndexOf(dot));
        if (asWallpaper) {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                substring = lastPathSegment.substring(lastPathSegment.lastIndexOf(dot));
                lastPathSegment = "wallpaper";
                extension = substring;
            } else {
                lastPathSegment = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                extension = substring;
            } else {
                lastPathSegment = "image";
                extension = ".jpg";
            }
        }
        File directory = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        substring = directory.getAbsolutePath();
        if (substring != null) {
            substring = buildUniqueUri(substring, lastPathSegment, extension);
        }
        if (substring != null) {
            uri = Uri.parse(substring);
            if (uri != null) {
                file = new File(uri.getPath());
            }
        } else {
            uri = null;
        }
        if (file != null) {
            try {
                copyAsset(getResources().getAssets().openFd(assetPath), file);
                // Asks the media scanner to index the new copy so gallery apps can see it.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } catch (IOException e) {
                // An I/O failure is only logged, and the URI of the intended copy is still
                // returned.
                e.printStackTrace();
            }
        }
        return uri;
    }

    // Looks the image up in the media store and adds it there when it is missing.
    private static Uri getMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        // Looks up the row whose _data column equals the file's absolute path. A match becomes a
        // content URI built from its _id. A file with no row is inserted. A missing file with no
        // row yields null.
        Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        try {
            if (query == null || !query.moveToFirst()) {
                if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", absolutePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            } else {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex("_id"))));
            }
            return null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    // Numbers the file name until no file of that name exists in the directory.
    private static String buildUniqueUri(String directory, String baseName, String extension) {
        int i = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        // The counter starts at 1 on the first clash. With a.jpg and a1.jpg present, the result is
        // a2.jpg.
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    private void ensureStoragePermission() {
        // The request code 2 here and below must match the check in onRequestPermissionsResult.
        // That check then calls setWallpaper once the permission is granted.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button requests the permission. Any other button drops
                        // the wallpaper request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery225301_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                        }
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                return;
            }
        }
        // With the permission already held, the wallpaper is set for the page shown now.
        setWallpaper(pager.getCurrentItem());
    }

    private void setFragmentCaptions(int i, boolean visible, boolean animate) {
        // The range check lets callers pass i + 1 past the last page. The cast assumes every page
        // is a PhotoViewerFragment.
        if (i >= 0 && i < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, i);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the whole asset into the file with an 8 KB buffer. Failures are logged and rethrown.
     * Both streams are closed in finally, and the output is only complete once its buffered stream
     * is closed.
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
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    // Copies the photo into private storage and shares it through the file provider.
    private Intent createShareIntent(int i) {
        if (!shareEnabled) {
            return null;
        }
        String dot;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        String assetPath = getAssetPath(i);
        if (assetPath == "") {
            return null;
        }
        dot = ".";
        String extension = assetPath.substring(assetPath.lastIndexOf(dot));
        // A millisecond timestamp name keeps repeated shares from writing over one another. The
        // extension is kept from the asset, e.g. 1700000000000.jpg.
        String fileName = System.currentTimeMillis() + extension;
        File file = new File(getFilesDir(), fileName);
        try {
            InputStream open = getAssets().open(assetPath);
            try {
                byte[] buffer = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    while (true) {
                        int read = open.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                } finally {
                    fileOutputStream.close();
                }
            } finally {
                open.close();
            }
            // The authority must match the provider declared for this package. Flag 1 is
            // FLAG_GRANT_READ_URI_PERMISSION, so the receiving app can read the shared URI.
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    private Intent createShareChooser(int i) {
        if (shareEnabled) {
            Intent createShareIntent = createShareIntent(i);
            if (createShareIntent != null) {
                return Intent.createChooser(createShareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getAssetPath(int i) {
        String[] stringArray = getResources().getStringArray(R.array.Gallery225301_photo_files);
        // Returns an empty string for a position outside the array, and callers skip their work on
        // that value.
        return (i < 0 || i >= stringArray.length || "".equals(stringArray[i])) ? "" : "Gallery225301/gallery_4/" + stringArray[i];
    }

    // Old devices set the wallpaper directly, all others go through the "set as" chooser.
    private void setWallpaper(int i) {
        InputStream open;
        if (wallpaperEnabled) {
            // Only below SDK 9, and only without chooser support, is the wallpaper set directly.
            // Every other case goes through the chooser.
            if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
                openSetAsChooser(i);
                return;
            }
            String assetPath = getAssetPath(i);
            if (assetPath != "") {
                try {
                    // The flag is set before setStream so that the WALLPAPER_CHANGED broadcast
                    // finds it set. It is cleared on failure so that a later unrelated wallpaper
                    // change does not show the success toast.
                    wallpaperPending = true;
                    open = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(open);
                    } finally {
                        open.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                }
            }
        }
    }

    private void openSetAsChooser(int i) {
        InputStream open;
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(i);
            if (assetPath != "") {
                // wallpaperEnabled is true on this path, so the copy is always named as a
                // wallpaper. The media store URI is needed because the ATTACH_DATA intent carries
                // a content URI.
                Uri saveImage = saveImage(i, wallpaperEnabled);
                Uri mediaUri = getMediaUri(this, new File(saveImage.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // 3 combines the read and write URI grant flags. 268435456 below is
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(3);
                    Intent createChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    createChooser.addFlags(268435456);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(createChooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        open = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(open);
                                        } finally {
                                            open.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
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
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // Applies the current caption state to page i and the one after it. setFragmentCaptions
        // ignores a position past the end.
        setFragmentCaptions(i, captionState, false);
        setFragmentCaptions(i + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int i) {
        pager.panPosition = null;
        setFragmentCaptions(i, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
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
        int detailOverridesResId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned versions, and any other style passes
        // through unchanged.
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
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
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids 1 and 3 must match those added in onCreateContextMenu. Group 2 is consumed
            // without any action.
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
                        Intent createShareChooser = createShareChooser(currentItem);
                        if (createShareChooser != null) {
                            startActivity(createShareChooser);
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery225301_activity_title);
        // The saved state defaults to visible captions. A fresh start uses captionsEnabled
        // instead.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.settings = ImageLoader.getInstance(this);
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // Unit 1 is dip, so the margin is 16 dp, e.g. 32 px at a density of 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(1, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            int i = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            // -1 means the extra is absent, and the pager then stays on page 0. The jump happens
            // without smooth scrolling.
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.MeltaRen.Update.NextDesignGeneration.AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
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
            // Share is added here rather than inflated, under the id that onOptionsItemSelected
            // handles.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // 2 is SHOW_AS_ACTION_ALWAYS, so share always sits on the toolbar.
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.MeltaRen.Update.NextDesignGeneration.AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates the change.
                this.captionState = !this.captionState;
                int currentItem = this.pager.getCurrentItem();
                setFragmentCaptions(currentItem, this.captionState, true);
                // Pages other than the current one switch without animation. Pages already
                // collected are skipped, and pages created later pick up captionState through
                // getItem.
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    Fragment fragment;
                    PhotoPagerAdapter photoPagerAdapter = this.adapter;
                    WeakReference weakReference = (WeakReference) photoPagerAdapter.fragmentRefs.get(Integer.valueOf(i));
                    if (weakReference != null) {
                        fragment = (Fragment) weakReference.get();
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
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent createShareChooser = createShareChooser(this.pager.getCurrentItem());
                if (createShareChooser != null) {
                    startActivity(createShareChooser);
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
        if (requestCode == 2) {
            // 0 is PERMISSION_GRANTED. A denial does nothing further.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                setWallpaper(this.pager.getCurrentItem());
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // The key and default must match onCreate and onSaveInstanceState.
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // This key is read back in onCreate and onRestoreInstanceState.
            bundle.putBoolean("CaptionState", this.captionState);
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
        setContentView(R.layout.photo_main);
    }
}
