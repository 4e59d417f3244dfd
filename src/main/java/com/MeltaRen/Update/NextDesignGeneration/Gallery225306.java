/*
 * Shows a grid of photo thumbnails from a bundled asset folder, opens a detail screen when one is
 * tapped, and offers a long-press menu to share a photo or set it as wallpaper. onCreate sizes the
 * columns from the display and passes the width to ThumbnailAdapter, whose holders report taps
 * through onPositionChanged and build the context menu that onContextItemSelected handles by group
 * id. The wallpaper action first gets write-storage permission, keeping the position in
 * pendingPosition across the permission callback. It then either streams the asset to
 * WallpaperManager or copies it into the public Pictures folder, looks up its MediaStore uri and
 * offers it to a "set as" chooser. A receiver registered in onCreate and removed in onDestroy
 * shows a success toast when a wallpaper change arrives while wallpaperPending is set.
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
 * Adapter positions index both the photo-index array used for thumbnails and the photo-files array
 * read by getPhotoPath, so the two arrays must list the same photos in the same order for taps and
 * menu actions to act on the photo that was shown.
 */
public class Gallery225306 extends AndromoActivity implements PositionListener {

    /**
     * -1 means the theme color has not been resolved yet; onCreate fills it from ThemeResolver
     * only while it still holds -1.
     */
    int themeColor = -1;

    /**
     * Static so the static nested ThumbnailHolder can read them; they decide which context menu
     * entries exist and whether any wallpaper code runs.
     */
    private static boolean wallpaperEnabled = false;
    private static boolean shareEnabled = true;
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    private int lastPosition = -1;

    /**
     * Set to true just before a direct setStream and cleared on failure or once the receiver has
     * shown its toast, so wallpaper changes made elsewhere do not produce the toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both are computed from the display size in onCreate; columnWidth also becomes the square
     * thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutType = ARRANGE_IN_GRID;
    private static final int ARRANGE_IN_LIST = 0;
    private static final int ARRANGE_IN_GRID = 1;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
     * wallpaper action.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;

    final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag limits the toast to changes started by this activity and is reset so the
            // next broadcast is ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyToPictures(int filePosition, boolean forWallpaper) {
        Uri fileUri = null;
        String assetPath = getPhotoPath(filePosition);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);

            if (uri != null) {
                String sourceFileName = uri.getLastPathSegment();
                // The extension keeps its dot: "sunset.png" gives ".png".
                int extSepPos = sourceFileName.lastIndexOf(".");
                String destinationExtension = sourceFileName.substring(extSepPos);
                String destinationFilename = sourceFileName;
                // For wallpaper the base name becomes "wallpaper" while the source extension
                // stays, so "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that file
                // already exists; otherwise the source name is kept.
                if (forWallpaper) {
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        extSepPos = sourceFileName.lastIndexOf(".");
                        destinationExtension = sourceFileName.substring(extSepPos);
                        destinationFilename = "wallpaper";
                    } else {
                        destinationExtension = ".jpg";
                        destinationFilename = "wallpaper";
                    }
                } else {
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        extSepPos = sourceFileName.lastIndexOf(".");
                        destinationExtension = sourceFileName.substring(extSepPos);
                    } else {
                        destinationExtension = ".jpg";
                        destinationFilename = "image";
                    }
                }

                File directory;
                // getExternalStoragePublicDirectory exists from API 8; older builds assemble the
                // same Pictures path from the storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            "" + File.separator + "Livery Buss ID");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Livery Buss ID");
                }

                // mkdirs creates any missing parent folders, so the first save works on a fresh
                // device.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String destinationFileUri = null;
                String path = directory.getAbsolutePath();
                if (path != null) {
                    destinationFileUri = uniqueFileUri(path,
                            destinationFilename, destinationExtension);
                }

                File destinationFile = null;
                if (destinationFileUri != null) {
                    fileUri = Uri.parse(destinationFileUri);
                    if (fileUri != null) {
                        destinationFile = new File(fileUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which is logged below.
                        AssetFileDescriptor assetFileDescriptor = getResources()
                                .getAssets().openFd(assetPath);
                        copyAsset(assetFileDescriptor, destinationFile);

                        // The scan broadcast lets gallery apps see the new file and adds it to
                        // MediaStore, where findMediaUri looks it up.
                        Intent scanAndRefreshIntent
                                = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scanAndRefreshIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Finds the MediaStore content uri for a file by matching its absolute path in the DATA
     * column. If no row matches but the file exists, it inserts a row holding only that path and
     * returns the new uri; otherwise it returns null.
     */
    private static Uri findMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        String where = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{path};

        Uri mediaUri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, where,
                selectionArgs, null);
        // Only the first matching row is used; its _ID is appended to the images collection uri.
        if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idColumn);
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            mediaUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on every path, including the insert branch.
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    private static String uniqueFileUri(String path, String fileName, String extension) {
        String newFileName = fileName + extension;
        File file = new File(path, newFileName);
        for (int index = 1; file.exists(); ++index) {
            newFileName = fileName + index + extension;
            file = new File(path, newFileName);
        }
        return "file://" + path + File.separator + newFileName;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks until read returns -1. A read or write
     * IOException is logged and rethrown; both streams are closed in finally, input first, and a
     * failure while closing is also logged and rethrown.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int readBytes;
            while ((readBytes = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readBytes);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Builds the asset-relative path of the photo at filePosition under the gallery folder. An
     * empty array entry yields "", which every caller treats as no photo; filePosition must be
     * within the array bounds.
     */
    private String getPhotoPath(int filePosition) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery225306_photo_files);
        if (!"".equals(photoFiles[filePosition])) {
            path = "Gallery225306/gallery_8/" + photoFiles[filePosition];
        }
        return path;
    }

    /**
     * Kept in a field so the rationale dialog's listener, which runs later, requests permission
     * with the same code.
     */
    int pendingRequestCode;

    /**
     * Does nothing unless wallpaper is enabled. On API levels below 9 without chooser support it
     * writes the asset straight to WallpaperManager; otherwise it hands off to launchSetAsIntent.
     * The return keeps the direct path from also opening the chooser.
     */
    private void setAsWallpaper(int filePosition) {

        if (wallpaperEnabled) {

            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isChooserSupported()) {
                String path = getPhotoPath(filePosition);
                if (path != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it causes
                        // shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // The stream is closed even when setStream throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;

                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            launchSetAsIntent(filePosition);
        }
    }

    /**
     * Copies the photo into Pictures, resolves its MediaStore uri and offers it to apps through an
     * ACTION_ATTACH_DATA chooser. Because wallpaperEnabled is true whenever this body runs, the
     * copy is named after "wallpaper". Nothing is launched when no media uri is found.
     */
    private void launchSetAsIntent(int filePosition) {

        if (wallpaperEnabled) {

            String assetPath = getPhotoPath(filePosition);

            if (assetPath != "") {
                Uri imageUri = copyToPictures(filePosition, wallpaperEnabled);
                Uri mediaUri = findMediaUri(this, new File(imageUri.getPath()));

                if (mediaUri != null) {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(mediaUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the content uri without holding
                    // storage permissions itself.
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can handle the chooser, a fallback from WallpaperSupport is
                        // preferred; only without one does the code set the wallpaper directly
                        // from the asset.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            // No app handles the chooser, so set the wallpaper directly.
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex2) {
                                        wallpaperPending = false;

                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex2) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the detail activity by class name at runtime and opens it at the tapped position;
     * if that class is not present the tap does nothing. CLEAR_TOP reuses an existing instance in
     * the back stack instead of stacking another one.
     */
    @Override
    public final void onPositionChanged(int position) {
        try {
            Class<?> cls = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225306_Content");

            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Class doesn't exist. Not a problem.
        }
    }

    /**
     * Holds the photo position while the asynchronous permission request is in flight;
     * onRequestPermissionsResult reads it back.
     */
    private int pendingPosition;

    /**
     * Also called from the wallpaper paths, where the returned title is not used.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225306_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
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
     * The menu item id carries the adapter position set in onCreateContextMenu, and the group id
     * picks the action: 1 for wallpaper, 3 for share, while 2 is consumed without any action. An
     * id of -1, which is what getAdapterPosition gives for a holder no longer bound, is passed to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    pendingRequestCode = REQUEST_WRITE_STORAGE;
                    pendingPosition = itemId;

                    // With permission already granted the wallpaper is set now; otherwise a
                    // rationale dialog or a direct request is shown, and the action resumes in
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);
                            // One listener serves both dialog buttons; only the positive button
                            // goes on to request permission, so cancelling drops the action.
                            DialogInterface.OnClickListener okListener
                                    = new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery225306.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                            }
                                        }
                                    };

                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, okListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE);
                        }
                    } else {
                        setAsWallpaper(pendingPosition);
                    }
                }
                // The wallpaper item counts as handled even when wallpaper is disabled or
                // permission is still pending.
                handled = true;
                break;
            case 2:
                handled = true;
                break;
            case 3:
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    String path = getPhotoPath(itemId);
                    if (path != "") {
                        // The share uri points the app's FileAssetProvider authority at the asset
                        // path, so sharing writes no file and asks for no storage permission,
                        // unlike the wallpaper action.
                        String uriString = "content://" + "com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/" + path;
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
                        // Wrapping the send in a chooser shows the app list under the share_using
                        // title.
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                handled = true;
                break;
        }

        if (handled) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Registers the wallpaper receiver, resolves the theme color, then builds the thumbnail grid
     * sized from the display, and finally loads the ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration here is paired with unregisterReceiver in onDestroy; removing either side
        // leaks the receiver or fails on unregister.
        registerReceiver(wallpaperReceiver, filter);

        if (themeColor == -1) {
            themeColor = ThemeResolver.getColorTheme(this);
        }

        setToolbarTitle(R.string.Gallery225306_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Compute the column width to get the desired columns per row

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            float imagePaddingWidth = 4.0F;
            // Aims for about three columns on the shorter side. For a 1080x1920 display: min(360,
            // 640)=360, 1080/360 gives 3 columns and a width of 360. For 1920x1080: width 360,
            // 1920/360 truncates to 5, which is less than 5.33, so 6 columns of 1920/6=320.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / columnWidth;
            // Rounds the column count up so the columns cover the whole width; the width is then
            // shrunk to fit that count.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount++;
            }

            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType is fixed to grid; the list and default branches build a single-column
            // list.
            switch (layoutType) {
                case ARRANGE_IN_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case ARRANGE_IN_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new ThumbnailAdapter(this, columnWidth, this);
            if (layoutType == ARRANGE_IN_GRID) {
                // Spacing of 4.0F is added only in grid mode, between the cells.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, imagePaddingWidth));
            }
            recyclerView.setAdapter(adapter);
        }

        // Prepare ad view.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Runs the same ad load as onCreate again when the superclass defers ad loading.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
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
     * Only one permission is requested, so only the first result is checked; a denial or an empty
     * result leaves the wallpaper action undone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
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

    /**
     * Supplies one square thumbnail cell per entry of the photo-index array; each cell reports
     * taps and builds its context menu through ThumbnailHolder.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {

        Resources resources;
        String[] photoFiles;
        int resourceId = R.array.Gallery225306_photo_index_files;

        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PositionListener clickListener;

        public ThumbnailAdapter(Context context, int thumbnailSize, PositionListener clickListener) {

            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(resourceId);
            this.thumbnailSize = thumbnailSize;

            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolder;
            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
                // Uses the same asset folder as getPhotoPath but takes the file name from the
                // photo-index array.
                String url = "Gallery225306/gallery_8/" + photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, url);

                // The tag records which url the view was bound for. When loadBitmap returns a
                // drawable right away it is shown and the tag cleared; otherwise the view waits
                // for the task created above.
                thumbnailHolder.thumbnail.setTag(url);

                BitmapDrawable drawable = imageLoader.loadBitmap(url, task);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // attachToRoot is false because the RecyclerView attaches the view itself.
            final View view
                    = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Holds one thumbnail cell, forwarding taps to the activity by position and building the
         * per-photo context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PositionListener clickListener;

            public ThumbnailHolder(View view, int thumbnailSize, PositionListener clickListener) {

                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // A context menu is registered only when at least one of its actions is enabled,
                // so a long press on a menu with no entries is avoided.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square cells of the computed column width keep the grid even.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {

                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while the adapter updates;
                    // the value is passed on as it is.
                    int position = getAdapterPosition();
                    clickListener.onPositionChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                                                  ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the menu item id so onContextItemSelected knows which photo
                // was pressed; group 1 marks the wallpaper entry and group 3 the share entry.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
