/*
 * Shows photos stored in the app's assets as a grid (or list) of square thumbnails. Tapping a
 * thumbnail opens a detail screen, and a long press offers a context menu to share the photo or
 * set it as wallpaper. onCreate works out the column size from the display and wires up
 * ThumbnailAdapter, whose view holders report taps through PositionListener and encode the chosen
 * action as the menu group ID and the position as the item ID, for onContextItemSelected to
 * decode. When the storage permission must be requested first, the position is parked in
 * pendingItemId until onRequestPermissionsResult resumes the work. The wallpaper path copies the
 * asset into the public Pictures folder, finds or inserts its MediaStore row and opens a "set as"
 * chooser, handing the asset to WallpaperManager when no chooser exists. wallpaperPending, shared
 * with the receiver registered in onCreate, decides whether a wallpaper-change broadcast earns a
 * success toast.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo Section - Index
 */

public class Gallery225304 extends AndromoActivity implements PositionListener {


    /**
     * -1 means the theme is not resolved yet; onCreate asks ThemeResolver only while it still
     * holds -1.
     */
    int colorTheme = -1;

    /**
     * Static so the static nested view holder can read it; while true, each thumbnail's context
     * menu gets a share item in group 3.
     */
    private static boolean shareEnabled = true;
    /**
     * Defaults to false; while false, no wallpaper item is added to the context menu and every
     * wallpaper method returns without acting.
     */
    private static boolean wallpaperEnabled;
    private int selectedIndex = -1;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register a receiver for the wallpaper change messages
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy; the receiver only toasts when
        // wallpaperPending is set.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (colorTheme == -1) {
            colorTheme = ThemeResolver.getColorTheme(this);
        }

        // initialize the toolbar
        setToolbarTitle(R.string.Gallery225304_activity_title);

        recyclerView = findViewById(R.id.recycler);
        // With no recycler in the layout, no layout manager or adapter is created and the ads are
        // still loaded.
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Start from a third of the shorter side, then widen the columns so they fill the
            // width exactly. For 1000x1800: min(333, 600) = 333, 1000 / 333 = 3 columns, 3 < 3.003
            // so 4 columns, final width 1000 / 4 = 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // Rounds the integer column count up whenever the division left a remainder, so the
            // final width can only shrink, never exceed the first estimate. For 1080x1920: 1080 /
            // 360 = 3 exactly, so 3 columns of 360 remain.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount++;
            }
            // Recomputed so columnCount * columnWidth covers the display width, give or take
            // integer truncation.
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // 0 = list, 1 = grid
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Uses the rounded-up count, so each grid cell matches the square thumbnail
                    // size passed to the adapter.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // columnWidth becomes the square thumbnail size, and this activity is the
            // PositionListener that receives taps.
            adapter = new Gallery225304.ThumbnailAdapter(this, columnWidth, this);
            if(layoutType == 1) {
                // Spacing is only added for the grid layout; the list layout gets none.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Also loaded again from onDelayedAdLoad into the same layout.
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * Create the menu structure for the application. Used with the Android menu button.
     *
     * @param menu Common parameter used by Android
     * @return The result of the base activity's menu creation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the menu items through the base activity
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity is paused (i.e. if the device goes to sleep or enters another application)
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity is no longer visible
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the activity is destroyed; unregisters the wallpaper receiver
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must match the registerReceiver call in onCreate so the receiver is not left attached
        // after the activity goes away.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Called when the activity starts up (or resumes from a previously shutdown state)
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity becomes active and ready to start receiving input from the user
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when a menu item is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when a context menu item is selected
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The view holder put the adapter position in the item ID and the action in the group ID
        // (1 wallpaper, 3 share).
        int position = item.getItemId();
        // -1 is the position getAdapterPosition reports when the holder is not bound; such items
        // are handed to the base class.
        if (position != -1) {
            switch (item.getGroupId()) {
                // "set as" / wallpaper group
                case 1:
                    if (wallpaperEnabled) {
                        // this portion requires some special logic to check for permissions (Android 6+)
                        permissionRequestCode = 2;
                        // The permission request is asynchronous, so the position is kept here for
                        // onRequestPermissionsResult to pick up.
                        pendingItemId = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String permissionRationale = getString(R.string.file_save_permission_request);

                                // The same listener serves both buttons; only the positive button
                                // requests permission, so cancelling drops the wallpaper request.
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery225304.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }

                                    }
                                };

                                // inform user about importance of permission, then request
                                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(permissionRationale)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create();
                                alertDialog.show();
                                // Consumed now; the wallpaper is set later, from
                                // onRequestPermissionsResult, if the user grants access.
                                return true;
                            } else {
                                // no permission have been granted yet, request
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        } else {
                            // we already have permission to write to storage
                            setWallpaper(pendingItemId);
                        }
                    }
                    break;

                // social group
                case 2:
                    // No menu items are added to this group by the view holder; the method falls
                    // through to return true.
                    break;

                // share group
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        // Blank entries in the photo array give an empty path, and then no chooser
                        // is started.
                        String photoPath = getPhotoPath(position);
                        if (photoPath != "") {
                            // The stream URI is the provider authority followed by the
                            // asset-relative path, e.g. an entry "a.jpg" becomes
                            // .../FileAssetProvider/Gallery225304/gallery_6/a.jpg.
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/"
                                            + photoPath));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                        return true;
                    }
                    // Reached only when sharing is disabled; the item still counts as handled.
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * This is a base method called by the AndromoActivity base class
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * This is a base method called by the AndromoActivity base class
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * This is a base method called by the AndromoActivity base class. Just return the name of the class that would
     * be used to navigate upstream and let the base implementation handle the remainder
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * This is a base method called by the AndromoActivity base class
     */
    @Override
    protected boolean isParentReachable() {
        // Uses the static navigationHelper shared by every instance of this activity.
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * This is a base method called by the AndromoActivity base class
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225304_activity_title);
    }

    /**
     * This is a base method called by the AndromoActivity base class
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * This is a base method called by the AndromoActivity base class
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Loads the content ad once the delayed ad load is triggered
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads the content ad a second time once the base class triggers its delayed ad load.
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * Retrieve the path for the specified photo by accessing the preconfigured array
     *
     * @param position The index of the file requested
     * @return The path to the file or a blank string if a file is unavailable
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        // Indexed by the same position as the thumbnail array, so the two arrays must line up
        // entry for entry; an index past the end throws.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery225304_photo_files);
        if (!"".equals(photoFiles[position])) {
            // Same prefix that onBindViewHolder uses, so the shared file is the one shown at that
            // thumbnail.
            photoPath = "Gallery225304/gallery_6/" + photoFiles[position];
        }
        return photoPath;
    }

    /**
     * Set the image specified as the current wallpaper
     *
     * @param position The index of the file to use as the wallpaper
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // On API 9 and up, or when WallpaperSupport reports chooser support, the system "set
            // as" chooser is used; otherwise the asset stream is handed straight to
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
                openSetAsIntent(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast finds the flag
                        // and shows the success toast; reset below on failure.
                        wallpaperPending = true;
                        InputStream ins = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(Gallery225304.this).setStream(ins);
                        } finally {
                            // The finally block closes the asset stream even when setStream
                            // throws.
                            ins.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery225304.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void openSetAsIntent(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                Uri imageUri = copyAssetToPictures(position, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

                // Without a MediaStore content URI nothing is shown to the user.
                if (mediaUri != null) {
                    // ACTION_ATTACH_DATA with a content URI and read/write grants lets the chosen
                    // app use the image, e.g. as wallpaper or a contact photo.
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setAsIntent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent before it is started.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // When no app can handle the chooser, WallpaperSupport's fallback is tried
                    // first, then WallpaperManager directly.
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperSupport.hasFallback() == true) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            // no chooser available, set the wallpaper directly
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Same flag protocol as setWallpaper: set before the
                                        // change, cleared if the asset cannot be read.
                                        wallpaperPending = true;
                                        InputStream ins = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(Gallery225304.this).setStream(ins);
                                        } finally {
                                            ins.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery225304.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
    
    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        File destinationFile = null;
        String photoPath = getPhotoPath(position);
        Uri result = null;
        if (photoPath != "") {
            // The asset path is parsed only so its last segment yields the original file name and
            // extension.
            Uri assetFileUri = Uri.parse(photoPath);

            if (assetFileUri != null) {
                String origFilename = assetFileUri.getLastPathSegment();
                String fileExt = origFilename.substring(origFilename.lastIndexOf("."));
                String filename = "";

                // Wallpaper copies are named "wallpaper" plus the asset's extension, e.g.
                // sunset.png becomes wallpaper.png, or wallpaper1.png when that file already
                // exists.
                if (isWallpaper) {
                    // force a filename
                    filename = "wallpaper";

                    // keep the original extension, fall back to .jpg
                    if (origFilename != null && !"".equals(origFilename)) {
                        fileExt = origFilename.substring(origFilename.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                } else {
                    filename = "image";

                    // keep the original name, fall back to image.jpg
                    if (origFilename != null && !"".equals(origFilename)) {
                        filename = origFilename;
                    } else {
                        fileExt = ".jpg";
                    }
                }

                // From API 8 the public Pictures directory comes from the platform; older versions
                // build the same folder under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Livery Buss ID");
                    if (!pictures.exists()) {
                        pictures.mkdirs();
                    }
                    String picturesPath = pictures.getAbsolutePath();
                    if (picturesPath != null) {
                        filename = uniqueFileName(picturesPath, filename, fileExt);
                    }
                    if (filename != null) {
                        destinationFile = null;
                        result = Uri.parse(filename);
                        if (result != null) {
                            destinationFile = new File(result.getPath());
                        }
                    }
                } else {

                    File pictures = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Livery Buss ID");
                    if (!pictures.exists()) {
                        pictures.mkdirs();
                    }
                    String picturesPath = pictures.getAbsolutePath();
                    if (picturesPath != null) {
                        filename = uniqueFileName(picturesPath, filename, fileExt);
                    }
                    if (filename != null) {
                        destinationFile = null;
                        result = Uri.parse(filename);
                        if (result != null) {
                            destinationFile = new File(result.getPath());
                        }
                    }
                }

                if (destinationFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(photoPath), destinationFile);
                        // The media scanner broadcast lets gallery apps list the new copy.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));

                    } catch (IOException e) {
                        // Copy errors are only logged; the caller still gets the URI and finds no
                        // MediaStore row if the file was never created.
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks up an image row whose DATA column equals the file's absolute path and returns its
     * content URI. When there is none and the file exists, a new row is inserted; otherwise it
     * returns null.
     */
    private static Uri findOrInsertMediaUri(Context ctx, File file) {
        String path = file.getAbsolutePath();
        ContentResolver mediaResolver = ctx.getContentResolver();
        Cursor mediaCursor = mediaResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ",
                new String[]{path}, null);
        Uri result = null;
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            result = ctx.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both the found and the insert path.
        if (mediaCursor != null) {
            mediaCursor.close();
        }

        return result;
    }

    private static String uniqueFileName(String directory, String baseName, String extension) {
        String filename = baseName + extension;
        File file = new File(directory, filename);
        int suffix = 0;
        while (file.exists()) {
            suffix++;
            filename = baseName + suffix + extension;
            file = new File(directory, filename);
        }

        return "file://" + directory + File.separator + filename;
    }

    /**
     * Copies the asset bytes through an 8 KB buffer and rethrows any IOException after logging it.
     */
    private static void copyStream(AssetFileDescriptor afd, File destinationFile)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];

            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int i;
            // read returns -1 at the end of the stream; only i bytes are written because the last
            // read may fill the buffer partly.
            while ((i = is.read(buffer)) != -1) {
                os.write(buffer, 0, i);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The input is closed before the output; closing the buffered output writes its
            // remaining bytes to the file.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    @Override
    public final void onPositionChanged(int position) {
        // create an intent for the detail activity
        try {
            // The detail activity is looked up by name; if the class cannot be loaded the tap does
            // nothing.
            Class<?> galleryClass = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225304_Content");
            Intent intent = new Intent(Gallery225304.this, galleryClass);
            // CLEAR_TOP reuses an existing instance of the detail activity in the task rather than
            // stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The position may be -1 if the tap arrived while the holder was unbound; it is passed
            // on unchanged.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(Gallery225304.this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * A Thumbnail Adapter used to populate the Index RecyclerView
     */

    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        /**
         * The thumbnail array; its positions are assumed to match the photo files array read by
         * getPhotoPath.
         */
        int arrayResId = R.array.Gallery225304_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PositionListener clickListener;

        /**
         * Static, so it reads the activity's static share and wallpaper flags and reaches the
         * activity only through the PositionListener.
         */
        public final static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PositionListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View v, int thumbSize, PositionListener clickListener) {
                super(v);
                this.clickListener = clickListener;
                v.setOnClickListener(this);
                // No context menu listener is attached when both features are off, so a long press
                // shows nothing.
                boolean contextMenusEnabled = wallpaperEnabled || shareEnabled;
                if (contextMenusEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail becomes a thumbSize square, which equals the computed column
                    // width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onPositionChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int itemPosition = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action; the item ID carries the position back to
                    // onContextItemSelected.
                    menu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 is the share action, decoded by case 3 in onContextItemSelected.
                    menu.add(3, itemPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public ThumbnailAdapter(Context context, int thumbnailSize, PositionListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            // The loader comes from ImageLoader.getInstance, called with the adapter's context.
            imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The number of thumbnails is the length of the index array, not of the photo files
            // array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // - get element from dataset at this position
            // - replace the contents of the view with that element
            ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
            if (vh != null && vh.thumbnail != null) {
                String photoFile = "Gallery225304/gallery_6/" + photoFiles[position];
                // add image
                ImageLoadTask imageLoadTask = new ImageLoadTask(vh.thumbnail, photoFile);
                // The tag holds the path while a load is pending. It is cleared below when
                // loadBitmap returns a drawable at once.
                vh.thumbnail.setTag(photoFile);

                // A non-null result is shown at once; otherwise the view keeps any previous
                // drawable until imageLoadTask supplies one.
                BitmapDrawable bitmapDrawable = imageLoader.loadBitmap(photoFile, imageLoadTask);
                if (bitmapDrawable != null) {
                    vh.thumbnail.setImageDrawable(bitmapDrawable);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the cell layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView adds the view itself.
            View v = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, thumbnailSize, clickListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the one used by both permission request calls in onContextItemSelected.
        switch (requestCode) {
            case 2: {
                // If the request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, set the wallpaper
                    setWallpaper(pendingItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Set to 2 before the rationale dialog so its positive button requests with the same code.
     */
    int permissionRequestCode;

    /**
     * Position saved while the permission request is pending.
     */
    private int pendingItemId;
    /**
     * Set just before this activity changes the wallpaper and cleared once the change is confirmed
     * or fails.
     */
    private boolean wallpaperPending = false;

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made while the flag is false, such as by other apps, are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Both values are computed in onCreate from the display size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 1 selects the grid; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;
    ThumbnailAdapter adapter;
    /**
     * Static, so all instances share one checker.
     */
    private static ReachabilityChecker navigationHelper = new ReachabilityChecker();
}
