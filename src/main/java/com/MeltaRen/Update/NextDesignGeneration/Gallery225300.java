/*
 * Shows a grid of photo thumbnails read from the app's assets, opens a detail activity when one is
 * tapped, and offers a long-press menu to share a photo or set it as wallpaper. onCreate sizes
 * square cells from the display and builds the RecyclerView with PhotoAdapter, whose view holders
 * report taps to onPositionChanged and build context menus whose item id is the position and whose
 * group id is the action. onContextItemSelected sends group 1 through a storage permission check
 * to applyWallpaper, which either copies the asset into the public Pictures folder and offers an
 * ACTION_ATTACH_DATA chooser or streams the asset to WallpaperManager; group 3 shares a content
 * URI. wallpaperPending is shared with a receiver that lives from onCreate to onDestroy and shows
 * a success message when the system reports a wallpaper change.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
 * Displays an index of photos in a RecyclerView. Selecting a photo launches the
 * content view to display the selected photo.
 */
public class Gallery225300 extends AndromoActivity implements
        PositionListener {

    /**
     * Static switches read by both the view holders and the activity: with wallpaperEnabled false
     * as set here, the context menu carries only the share entry and every wallpaper method
     * returns at its first check. The holder is a static nested class, so these must be static for
     * it to read them.
     */
    private static boolean wallpaperEnabled = false;
    private static boolean shareEnabled = true;

    /**
     * Shared checker used only by isParentReachable, which asks it about the "material" style.
     */
    private static ReachabilityChecker styleHelper = new ReachabilityChecker();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Starts at white so onCreate knows to replace it with the colour from ThemeResolver.
     */
    int themeColor = Color.WHITE;
    /**
     * Position chosen in the context menu, kept across the asynchronous permission request so
     * applyWallpaper can use it once the result arrives.
     */
    private int selectedPosition;

    /**
     * Request code passed to requestPermissions; it is set to 2 before asking, which is the case
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * True from just before a WallpaperManager.setStream call until either an IOException or the
     * wallpaper-changed broadcast, so the receiver shows its success message only for wallpapers
     * this activity set.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired,
     * since unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    // Layout type: 0 for a single-column vertical list, 1 for a multi-column grid (auto-calculated)
    private int columnWidth = 0;
    /**
     * Number of grid columns, computed in onCreate from the display width; columnWidth is then the
     * width divided by it so the cells fill the row.
     */
    private int spanCount = 0;
    private int layoutType = 1;

    private int savedPosition = -1;



    /**
     * Binds each name in the index string array to a square thumbnail cell; positions in this
     * adapter are the same positions the activity later uses to look up the full photo.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        Resources resources;
        private int thumbnailSize;

        private PositionListener clickListener;

        int arrayResId = R.array.Gallery225300_photo_index_files;
        String[] photoFiles;

        /**
         * thumbnailSize is the pixel width and height given to every thumbnail view, and
         * clickListener receives taps. The file list is read once here, so getItemCount reflects
         * the array as it was at construction.
         */
        public PhotoAdapter(Context context, int thumbnailSize, PositionListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Thumbnails live under a fixed asset folder; each index entry is a file name
                // within it.
                String assetPath = "Gallery225300/gallery_3/" + photoFiles[position];
                // The task gets both the view and the path so it can fill the view later if the
                // bitmap is not ready now.
                ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, assetPath);
                // The tag marks the view as waiting for assetPath. It is cleared when loadBitmap
                // returns the image at once, so a tag is left only while a load is still
                // outstanding.
                photoViewHolder.thumbnail.setTag(assetPath);
                BitmapDrawable loadedThumb = imageLoader.loadBitmap(assetPath, task);
                if (loadedThumb != null) {
                    photoViewHolder.thumbnail.setImageDrawable(loadedThumb);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Holds one cell's thumbnail and turns taps and long-presses into callbacks keyed by
         * adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PositionListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, PositionListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // A long-press menu is attached only when it would have at least one entry.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square cell: the thumbnail takes the column width computed in onCreate as
                    // both its width and height.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time rather than stored at bind time, so it
                    // stays correct after items move.
                    final int position = getAdapterPosition();
                    clickListener.onPositionChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The item id carries the adapter position and the group id the action, 1 for
                    // wallpaper and 3 for share; onContextItemSelected decodes both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private Uri copyPhotoToPictures(int positionIndex, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(positionIndex);
        if (assetPath == "") {
            return null;
        }
        // Parsing the relative asset path as a URI lets getLastPathSegment pull out the bare file
        // name, e.g. p1.png from Gallery225300/gallery_3/p1.png.
        final Uri uri = Uri.parse(assetPath);
        if (uri == null) {
            return null;
        }

        final String lastSegment = uri.getLastPathSegment();
        String imageName = lastSegment;
        // The extension keeps its leading dot, so it can be appended straight to a base name.
        String extension = imageName.substring(lastSegment.lastIndexOf("."));
        if (isWallpaper) {
            if (lastSegment != null && !"".equals(lastSegment)) {
                extension = imageName.substring(lastSegment.lastIndexOf("."));
                imageName = "wallpaper";
            } else {
                imageName = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (imageName == null || "".equals(imageName)) {
                imageName = "image";
                extension = ".jpg";
            }
        }

        File picturesDir = null;
        File appDir = null;
        // getExternalStoragePublicDirectory exists only from Froyo on; older versions build the
        // same Pictures subfolder from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            appDir = new File(picturesDir, File.separator + "Livery Buss ID");
        } else {
            picturesDir = Environment.getExternalStorageDirectory();
            appDir = new File(picturesDir + File.separator + "Pictures" + File.separator + "Livery Buss ID");
        }
        if (!appDir.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so a failure shows
            // up later as an IOException from the copy.
            appDir.mkdirs();
        }

        String path = appDir.getAbsolutePath();
        if (path != null) {
            path = buildUniqueFileUri(path, imageName, extension);
        }
        final Uri outputUri = path != null ? Uri.parse(path) : null;
        File outputFile = null;
        if (outputUri != null) {
            outputFile = new File(outputUri.getPath());
        }

        if (outputFile != null) {
            try {
                // openFd gives a descriptor over the asset's bytes; copyAssetToFile opens and
                // closes its own streams over it.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);

                // Ask the media scanner to index the saved file
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                // A failed copy is only logged; the URI of the intended file is still returned to
                // the caller.
                e.printStackTrace();
            }
        }
        return outputUri;
    }

    /**
     * Finds the MediaStore content URI for a file by matching its absolute path against the DATA
     * column. When no row matches but the file exists, a new row holding only that path is
     * inserted and its URI returned; null means the file does not exist.
     */
    private static Uri getMediaStoreUri(Context context, File fileToScan) {
        final String absPath = fileToScan.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media. EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absPath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row id appended to the images collection URI forms the item's content URI.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            if (fileToScan.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null; // File not found
        } finally {
            // Reached on every return path, including the insert branch, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String buildUniqueFileUri(String destPath, String imageName, String extension) {
        String name = imageName + extension;
        File destFile = new File(destPath, name);
        int counter = 0;
        while (destFile.exists()) {
            counter += 1;
            name = imageName + counter + extension;
            destFile = new File(destPath, name);
        }
        return "file://" + destPath +  File.separator + name;
    }

    /**
     * Copies the image from the app's assets folder to the given file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        IOException ioException = null;

        try {
            // Copies in 8 KB chunks; read returns -1 at the end of the asset, and only bytesRead
            // bytes of the last chunk are written.
            byte[] buffer = new byte[8192];

            int bytesRead = 0;
            input = new BufferedInputStream(assetFD.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            ioException = e;
            ioException.printStackTrace();
            throw ioException; // Re-throw so the caller can smoothly fail
        }
        finally {
            // Closing the buffered output flushes it, so the last buffered bytes reach the file
            // only here.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                ioException = e;
                ioException.printStackTrace();
                throw ioException; // Re-throw so the caller can smoothly fail
            }
        }
    }

    /**
     * Maps a position to the full photo's asset path using a different string array from the
     * adapter's thumbnail list, read at the same index. An empty entry yields an empty string,
     * which each caller treats as no photo.
     */
    private String getPhotoAssetPath(int positionIndex) {
        String[] filenames = getResources().getStringArray(R.array.Gallery225300_photo_files);
        String assetPath = "";
        if (!"".equals(filenames[positionIndex])) {
           assetPath = "Gallery225300/gallery_3/" + filenames[positionIndex];
        }
        return assetPath;
    }

    /**
     * Attempts to set the photo as the device wallpaper. Below API 9, unless
     * WallpaperSupport asks for ACTION_ATTACH_DATA, WallpaperManager.setStream()
     * is used directly; otherwise an ACTION_ATTACH_DATA chooser is shown.
     */

    private void applyWallpaper(int positionIndex) {
        if (!wallpaperEnabled) {
            return;
        }

        // From Gingerbread on this branch is always taken, so the direct setStream path below
        // serves only older versions without chooser support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
            // Use ACTION_ATTACH_DATA
            launchSetAsPhoto(positionIndex);
            return;
        }
        String assetPath = getPhotoAssetPath(positionIndex);
        if (assetPath == "") {
            return;
        }
        try {
            // Set before setStream so the broadcast that setStream triggers finds it true.
            wallpaperPending = true;

            InputStream input = getResources().getAssets().open(assetPath);
            WallpaperManager wm = WallpaperManager.getInstance(Gallery225300.this);
            try {
                wm.setStream(input);
            } finally {
                input.close();
            }

            getActivityTitleForAnalytics();
        } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(
                    this,
                    R.string.failed_to_set_wallpaper,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the photo to the Pictures folder and shows an ACTION_ATTACH_DATA chooser so
     * the user can set it as wallpaper with their preferred application. If no activity
     * can handle the chooser, falls back to WallpaperSupport or WallpaperManager.setStream(),
     * showing a Toast message on failure.
     */
    private void launchSetAsPhoto(int positionIndex) {
        if (!wallpaperEnabled) {
            return;
        }

        // An empty path means no photo at this position, so nothing is copied.
        String assetPath = getPhotoAssetPath(positionIndex);
        if (assetPath == "") {
            return;
        }

        // wallpaperEnabled is true past the check above, so the copy is written as wallpaper plus
        // the original extension.
        final Uri outputUri = copyPhotoToPictures(positionIndex, wallpaperEnabled);
        final Uri mediaUri = getMediaStoreUri(this, new File(outputUri.getPath()));
        if (mediaUri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The grant flags let the receiving app read and write the MediaStore item through this
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        // NEW_TASK starts the chosen app in its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // Revert to WallpaperManager
            if (WallpaperSupport.hasFallback()) {
                // A WallpaperSupport fallback, when present, takes precedence over setting the
                // wallpaper directly.
                WallpaperSupport.openFallback(this);
                return;
            }
            try {
                if (assetPath != "") {
                    try {
                        // Same direct path as in applyWallpaper, including the pending flag the
                        // receiver checks.
                        wallpaperPending = true;

                        InputStream input = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(input);
                        } finally {
                            input.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e2) {
                        wallpaperPending = false;
                        Toast.makeText(
                                this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (NullPointerException npe) {
                return;
            }
        }
    }

    // PositionListener implementation.
    @Override
    public final void onPositionChanged(int positionIndex) {
        try {
            // The detail activity is found by name, this class's name with _Content appended; if
            // no such class exists the tap does nothing.
            Class<?> contentClass = Class.forName(Gallery225300.class.getName() + "_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP closes activities above an existing instance of the detail activity
            // instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail activity reads the chosen position from the index_position extra.
            intent.putExtra("index_position", positionIndex);
            ActivityLauncher.launch(Gallery225300.this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225300_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics(){
        return "Photo Index";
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
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isParentReachable() {
        return styleHelper.isReachable(Gallery225300.this, "material");
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu; -1 is passed on to the
        // parent class instead of being used as a position.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        boolean result = true;
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code 2 ties the later permission result back to this case in
                    // onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    selectedPosition = position;

                    // Check permission
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // One listener serves both dialog buttons; only OK goes on to request
                            // the permission, while Cancel just dismisses.
                            final String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener clickListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery225300.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                            }
                                        }
                                    };
                            AlertDialog.Builder builder = new AlertDialog.Builder(Gallery225300.this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener);
                            builder.create().show();
                        } else {
                            // Request the permission
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        // Permission has already been granted
                        applyWallpaper(selectedPosition);
                    }
                }
                break;
            case 2:
                // Group 2 is never added to the menu above, so it is handled as a no-op.
                break;
            case 3:
                if (shareEnabled) {
                    Intent chooser;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(position);
                        if (assetPath != "") {
                            // The photo is shared through a content URI naming the app's asset
                            // provider followed by the asset path, so unlike wallpaper, sharing
                            // writes no file and asks for no permission.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/"
                                            + assetPath));
                            chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            chooser = null;
                        }
                    } else {
                        chooser = null;
                    }
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Listens for wallpaper changes for the activity's whole life so a setStream call made
        // here can be confirmed.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeColor == Color.WHITE) {
            themeColor = ThemeResolver.getColorTheme(this);
        }
        setToolbarTitle(R.string.Gallery225300_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // --- CalculateColumnWidth ---
            final Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells are a third of the shorter screen side. On 1920x1080: min(640, 360) = 360,
            // 1920/360 = 5 with a remainder, so spanCount rounds up to 6 and columnWidth becomes
            // 1920/6 = 320. On 1080x1920: 360, giving exactly 3 columns of 360.
            columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3); // get minimum

            spanCount = defaultDisplay.getWidth() / columnWidth;
            if ((double) spanCount < (double) defaultDisplay.getWidth() / columnWidth) { // round up when the width doesn't divide evenly
                spanCount += 1;
            }
            columnWidth = defaultDisplay.getWidth() / spanCount;

            // --- SetUpRv ---
            recyclerView.setHasFixedSize(true);

            // Declared as LinearLayoutManager because GridLayoutManager extends it, so either
            // layout fits the same variable.
            LinearLayoutManager layoutManager = null;

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            this.layoutManager = layoutManager;

            // columnWidth becomes each thumbnail's width and height, and this activity receives
            // taps as the PositionListener.
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F)); // spacing between grid cells
            }

            recyclerView.setAdapter(adapter);
        }

        // Ads load into the same container here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));

        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the result of the storage permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Case 2 matches permissionRequestCode set for the wallpaper action; a denial or
            // cancelled request does nothing further.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // selectedPosition was saved before the request, since the callback carries no
                    // position.
                    applyWallpaper(selectedPosition);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        setContentView(R.layout.photo_index_main);
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // As an inner class the receiver reads and clears the activity's flag directly, so
            // only changes that follow this activity's own setStream calls show the message, once
            // each.
            if (wallpaperPending) {
                Toast.makeText(
                        context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
