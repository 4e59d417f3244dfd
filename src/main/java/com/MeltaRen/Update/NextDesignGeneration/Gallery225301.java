/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes square thumbnails from the screen and hands them to PhotoAdapter. Its
 * view holders send taps to onPositionChanged, which starts the detail screen. They also build the
 * context menu whose group ids (1 wallpaper, 3 share) onContextItemSelected dispatches on. The
 * wallpaper path checks storage permission first and stores the row in pendingPosition so
 * onRequestPermissionsResult can resume it. wallpaperPending is shared with WallpaperReceiver,
 * which is registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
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

public class Gallery225301 extends AndromoActivity implements PositionListener {

    /**
     * Static so the static nested PhotoViewHolder can read it when deciding whether to attach a
     * context menu and add the share entry.
     */
    private static boolean shareEnabled = true;
    /**
     * Starts false and gates every wallpaper step: the context menu entry, setWallpaper and
     * openSetAsChooser all return early or skip while it is false.
     */
    private static boolean wallpaperEnabled;
    private static ReachabilityChecker navHelper = new ReachabilityChecker();
    PhotoAdapter adapter;
    /**
     * Request code passed from the rationale dialog's listener; it is set to 2 before the dialog,
     * matching the code onRequestPermissionsResult accepts.
     */
    int permissionRequestCode;
    /**
     * Adapter position waiting on the asynchronous permission round trip, read again in
     * onRequestPermissionsResult.
     */
    private int pendingPosition;
    int colorTheme = -1;
    private int selectedIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set just before this activity writes a wallpaper directly, so WallpaperReceiver shows the
     * success toast only for changes started here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Side of each square thumbnail in pixels, computed in onCreate from the display size.
     */
    private int thumbWidth = 0;
    private int columnCount = 0;
    /**
     * 0 selects a vertical list and 1 a grid with spacing decoration; any other value falls back
     * to a list.
     */
    private int layoutMode = 1;

    private Uri saveImage(int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);
        Uri imageUri = null;
        File picturesDirectory;
        String imageName = "image";
        String imageExt = ".jpg";
        String uniqueUri;

        if (assetPath != "") {
            imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                String lastPathSegment = imageUri.getLastPathSegment();
                // Extension runs from the last dot onward, so "photo.jpg" gives ".jpg".
                imageExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (isWallpaper) {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        imageExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        imageName = "wallpaper";
                    } else {
                        imageName = "wallpaper";
                        imageExt = ".jpg";
                    }
                } else {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        imageName = lastPathSegment;
                    } else {
                        imageName = "image";
                        imageExt = ".jpg";
                    }
                }
                // API 8 added getExternalStoragePublicDirectory; older versions build the same
                // Pictures path from the storage root.
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator +
                            "Livery Buss ID");
                } else {
                    picturesDirectory = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Livery Buss ID");
                }
                // Creates the folder and any missing parents on first use.
                if (!picturesDirectory.exists()) picturesDirectory.mkdirs();
                uniqueUri = picturesDirectory.getAbsolutePath();
                // Adds a numeric suffix when needed so an earlier saved copy is not overwritten.
                if (uniqueUri != null) uniqueUri = buildUniqueUri(uniqueUri, imageName, imageExt);
                if (uniqueUri != null) {
                    imageUri = Uri.parse(uniqueUri);
                    File imageFile = null;
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }
                    if (imageFile != null) {
                        try {
                            // openFd works only for assets stored uncompressed in the package;
                            // otherwise it throws an IOException, which is caught below.
                            copyAsset(getResources().getAssets().openFd(assetPath), imageFile);
                            // The scan broadcast asks the media scanner to index the new file, so
                            // it can appear in MediaStore, which getMediaUri queries.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    imageUri = null;
                }
            }
        }
        return imageUri;
    }

    /**
     * Finds the MediaStore content Uri for a file by matching its absolute path against the DATA
     * column. For example, a matching row with _ID 42 yields EXTERNAL_CONTENT_URI/42. If no row
     * matches and the file exists, it inserts a row holding just that path and returns the Uri
     * from the insert; a missing file gives null.
     */
    private static Uri getMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID},
                Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            Uri uri;
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                if(imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
            return uri;
        } finally {
            // Runs on every return path, including the early returns in the else branch, so the
            // cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String buildUniqueUri(String directory, String imgName, String ext) {
        String fileName = imgName + ext;
        File file = new File(directory, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = imgName + counter + ext;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset's bytes into dstFile in 8 KB chunks, creating or truncating the file. Any
     * IOException is printed and rethrown to the caller. The streams are closed in finally, input
     * first, whether or not the copy succeeded.
     */
    private static void copyAsset(AssetFileDescriptor assetFile,
                                  File dstFile) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(assetFile.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dstFile));

            int read = 0;
            // read returns -1 at end of stream, and the last chunk may be partial, so only the
            // count actually read is written.
            while ((read = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inStream != null) inStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a row position to an asset path under the gallery folder using the photo_files array;
     * an empty entry yields "", which callers treat as no image. The adapter draws thumbnails from
     * the separate photo_index_files array, so both arrays need entries in the same order for a
     * position to name the same photo.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        String fileArray[] = getResources().getStringArray(
                R.array.Gallery225301_photo_files);
        if (!"".equals(fileArray[position])) {
            assetPath = "Gallery225301/gallery_4/" + fileArray[position];
        }
        return assetPath;
    }

    /**
     * Does nothing unless wallpaperEnabled. On API 9 and later, or when WallpaperSupport reports a
     * chooser, it hands off to openSetAsChooser. Otherwise it streams the asset straight into
     * WallpaperManager.
     */
    private void setWallpaper(int position) {

        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= 9)
                    || (WallpaperSupport.isChooserSupported())) {
                openSetAsChooser(position);
            } else {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast it triggers
                        // finds the flag; cleared on failure so a later unrelated change shows no
                        // success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // Closes the asset stream even if setStream throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy of the image, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA
     * chooser so another app can apply it. Nothing is shown when no MediaStore Uri is found. If no
     * activity can take the chooser, it uses WallpaperSupport's fallback when one exists, or
     * otherwise sets the wallpaper directly from the asset stream.
     */
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                // wallpaperEnabled is true at this point, so the copy is saved under the
                // "wallpaper" base name.
                Uri savedImage = saveImage(position, wallpaperEnabled);

                Uri mediaUri = getMediaUri(this, new File(savedImage.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the receiving app open the content Uri without holding
                    // storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Lets the chooser start its target in a separate task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);

                    } catch (ActivityNotFoundException ex) {
                        // Check for WallpaperSupport
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct path as in setWallpaper, including the flag
                                        // the receiver checks for the success toast.
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException nofile) {
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    * OnCreate
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; every wallpaper change the system
        // broadcasts while this activity exists reaches WallpaperReceiver.
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks the colour as not yet resolved from the theme.
        if (colorTheme == -1) {
            colorTheme = ThemeResolver.getColorTheme(this);
        }

        setToolbarTitle(R.string.Gallery225301_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            // Best screen dimension for buffer to best fit recycler
            Display display = ((WindowManager)
                    this.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Example: on a 1080×1920 display min(360, 640) gives 360 and 1080 / 360 gives 3
            // columns with no remainder.
            this.thumbWidth = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);
            this.columnCount = display.getWidth() / thumbWidth;
            // Adds a column when the integer division dropped a remainder. For width 1000 and
            // thumb 333, 1000/333 is 3 but 1000/333.0 is about 3.003, so 4 columns are used. The
            // line below then recomputes the thumb as 250.
            if (columnCount < ((double) display.getWidth()) / thumbWidth) {
                columnCount++;
            }

            // Recalculate for best number of columns
            thumbWidth = display.getWidth() / columnCount;

            // Item changes do not alter the RecyclerView's own size, which lets it skip a full
            // relayout when the adapter changes.
            recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbWidth, this);
            // Spacing is added only to the grid layout, not the list.
            if (layoutMode == 1)
                recyclerView.addItemDecoration(new SpacingItemDecoration(this,4));
            recyclerView.setAdapter(adapter);

        }
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout));
    }

    /**
     * Override onContextItemSelected.
     *
     * @param item the selected menu item.
     * @return true if handled, else the superclass onContextItemSelected
     * is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // itemId is the list item position
        if (itemId != -1) {
            int groupId = item.getGroupId();

            // Group ids match those added in onCreateContextMenu: 1 for wallpaper, 3 for share.
            // When wallpaperEnabled is false, case 1 falls through to case 2 and simply returns
            // true.
            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        // Code 2 is the one onRequestPermissionsResult accepts; the position is
                        // stored so it survives the permission round trip.
                        this.permissionRequestCode = 2;
                        this.pendingPosition = itemId;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // Both dialog buttons share the listener, but only the positive button
                            // requests the permission; cancelling leaves the wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String explanation = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(
                                                            Gallery225301.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                }
                                            }
                                        };
                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(
                                                this);
                                builder.setMessage(explanation)
                                        .setPositiveButton(android.R.string.ok, permListener)
                                        .setNegativeButton(android.R.string.cancel, permListener)
                                        .create().show();

                            } else {
                                // No explanation needed, request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already granted, so the wallpaper flow runs immediately.
                            setWallpaper(pendingPosition);
                        }
                        break;
                    }
                case 2:
                    break;
                case 3:
                    // Shares the bundled asset through a content Uri on the app's asset provider
                    // instead of saving a copy first. The declared MIME type is image/jpeg
                    // whatever the asset's extension. No chooser opens when sharing is off or the
                    // position has no asset.
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(itemId);
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/"
                                            + assetPath));
                            shareIntent = Intent.createChooser(sendIntent,
                                    getString(R.string.share_using));
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                default:
                    // Groups other than 1, 2 and 3 go to the superclass.
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        // Item id -1 means no list position, so the superclass handles it.
        return super.onContextItemSelected(item);
    }

    /**
     * Override onCreateOptionsMenu.
     *
     * @param menu the menu.
     * @return true if a menu is to be displayed, else false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Override onOptionsItemSelected.
     *
     * @param item id the selected menu item.
     * @return true if handled, else the superclass onOptionsItemSelected
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Override onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Override onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the receiver is not kept after the activity is
        // gone.
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Override onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Override onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Override onBackPressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the storage request for the wallpaper, is handled here; other codes go to
        // the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Storage permission granted: continue setting the wallpaper
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A denied or cancelled request falls through and does nothing.
            setWallpaper(pendingPosition);
        }
    }

    @Override
    public void onPositionChanged(int position) {

        // Looks up the detail activity by name at run time; if the class is absent, the tap does
        // nothing.
        Class cls;
        try {
            cls = Class
                    .forName(
                            "com.MeltaRen.Update.NextDesignGeneration.Gallery225301_Content");
            Intent intent = new Intent(this, cls);
            // If the detail activity is already in the back stack, the activities above it are
            // cleared so it is reused rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped position under "index_position".
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Sets the content view layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Override isParentReachable.
     *
     * @return boolean setting for Up navigation
     */
    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    /**
     * Override isDetailActivity.
     *
     * @return boolean setting for navigation layout
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Override getActivityTypeForAnalytics
     *
     * @return Page type for analytics
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Override getActivityTitleForAnalytics
     *
     * @return Activity title for analytics
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225301_activity_title);
    }

    /**
     * Override getParentClassNamesArray.
     *
     * @return a string array of class names in the parent hierarchy
     */
    @Override
    public String[] getParentClassNamesArray() {
        // Names of the parent activities, read from resources, for the navigation hierarchy.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * isToolbarEnabled
     *
     * @return true if the Toolbar is to be enabled
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * getHandleCustomWindowColor
     *
     * @return true if use custom window color option is to be handled
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same container that onCreate used.
        AdLoader.loadAd(
                this,
                findViewById(R.id.contentAdLayout));
    }

    /**
     * Supplies one square thumbnail cell per entry of photo_index_files. The cell size is the
     * thumbWidth computed in onCreate. The listener is passed to every view holder so taps and
     * menus reach the activity.
     */
    public static final class PhotoAdapter extends
            RecyclerView.Adapter {

        private String[] photoFiles;
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        private PositionListener listener;
        int filesArrayId = R.array.Gallery225301_photo_index_files;
        Resources resources;

        public PhotoAdapter(Context context, int imageSize, PositionListener listener) {

            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.filesArrayId);
            this.thumbSize = imageSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The asset path is both the load key and the view's tag. When loadBitmap returns
                // a drawable at once, the image is set and the tag cleared; a null result leaves
                // the tag and the view as they are here.
                String uri = "Gallery225301/gallery_4/" + this.photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, uri);
                viewHolder.thumbnail.setTag(uri);

                BitmapDrawable drawable = imageLoader.loadBitmap(uri, task);

                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbSize, listener);
        }

        /**
         * Static nested class, so it reads the outer class's static share and wallpaper flags
         * directly rather than through an activity instance.
         */
        public static final class PhotoViewHolder extends
                RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PositionListener listener;

            public PhotoViewHolder(View itemView, int thumbWidth, PositionListener listener) {

                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // A context menu is registered only when at least one of its entries can appear.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of thumbWidth on each side.
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbWidth, thumbWidth));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout update is pending;
                    // the value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPositionChanged(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The item id carries the adapter position, which onContextItemSelected reads
                // back. A position of -1 sends the selection to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        };
    }

    /**
     * This WallpaperReceiver is used to display a toast when set wallpaper is successful.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Displays a toast when set wallpaper is successful.
         *
         * @param context the context
         * @param intent  the intent
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any wallpaper change, so the toast depends on the flag.
            // Clearing the flag limits it to one toast per attempt started here.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
