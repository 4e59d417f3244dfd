package com.MeltaRen.Update.NextDesignGeneration;

import android.Manifest;
import android.annotation.TargetApi;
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

public class Gallery225303 extends AndromoActivity implements PositionListener {
    protected static final int NBR_COLUMNS = 3;

    int colorTheme = -1;

    /** Share and set-as-wallpaper options offered in the context menu. **/
    private static boolean shareEnabled = true;
    /**
     * Left false unless assigned, which hides the wallpaper menu entry and turns both wallpaper
     * methods into no-ops. It is static so the static nested ThumbnailHolder can read it.
     */
    private static boolean wallpaperEnabled;
    private static AndromoActivity.ReachabilityChecker parentHelper = new AndromoActivity.ReachabilityChecker();

    private int selectedIndex = -1;

    // Intent extra holding the index position for the detail view.
    public static final String INDEX_POSITION_EXTRA = "index_position";
    // See comments at definition of WallpaperReceiver.
    private boolean wallpaperPending = false;
    /** See comments at definition of WallpaperReceiver. **/
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    // params for span calculation
    private int columnWidth = 0;

    // Number of grid columns.
    private int spanCount = 0;
    // 0: linear layout, 1: grid layout
    private int layoutType = 1;


    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter adapter;

    /**
     * Shows a confirmation once a wallpaper set by this activity has been applied.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, including ones by other
            // apps. The toast appears only while a request from this activity is pending, and
            // clearing the flag limits it to one toast per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending=false;
            }
        }
    }

    /**
     * Returns the path in the assets directory to the photo at position, or ""
     * if the entry for position is empty.
     *
     * @return path of photo at position or "" if the entry is empty
     */
    private String getPhotoPath(int position) {
        String [] photoFiles = getResources()
                .getStringArray(R.array.Gallery225303_photo_files);

        // An empty entry yields "", and callers test for that to skip the photo. Other entries are
        // prefixed with the asset folder shared with the thumbnails.
        if ("".equals(photoFiles[position]))
            return "";

        // If the get request is out of range, an ArrayIndexOutOfBoundsException
        // exception will be thrown
        return "Gallery225303/gallery_5/" + photoFiles[position];
    }

    /**
     * Copies the asset behind assetFd into outFile.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile)
            throws IOException {
        final int BUFFER_SIZE = 8192;
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            inStream = new BufferedInputStream(assetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int bytes = 0;
            // read returns -1 at end of stream. Only the bytes actually read are written, since
            // the last chunk is usually shorter than the buffer.
            while ((bytes = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so copyAssetToPictures skips the media scan for a failed
            // copy.
            throw e;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static Uri getMediaStoreUri(Context context, File file) {
        String imageFilePath = file.getAbsolutePath();
        // Determine if an image for the path already exists in the MediaStore.
        ContentResolver cr = context.getContentResolver();
        // Looks up the image by its absolute path in the DATA column. Reusing an existing row
        // avoids adding a duplicate MediaStore entry for the same file.
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imageFilePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // cursor has the file/image to be added.
                // Just get the uri of the existing file/image.
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int id = cursor.getInt(idColumnIndex);
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            // Insert the file/image into the MediaStore if it actually exists on the file system.
            else if (file.exists()){
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFilePath);
                return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Builds a non-existent file path in the specified mediaDir using baseName as a prefix and the
     * specified extension.
     *
     * @param mediaDir directory where the new file lives
     * @param baseName preferred file name
     * @param extension file extension with preceeding '.'
     * @return a unique path within mediaDir
     */
    private static String buildUniqueFilePath(String mediaDir, String baseName, String extension) {
        String fileName = baseName + extension;
        File f = new File(mediaDir, fileName);
        // Appends 1, 2, ... until the name is free. With wallpaper.jpg and wallpaper1.jpg present,
        // the result ends in wallpaper2.jpg. An existing file is never overwritten.
        for (int index = 0; f.exists(); index++) {
            fileName = baseName + (index + 1) + extension;
            f = new File(mediaDir, fileName);
        }
        return "file://" + mediaDir + File.separator + fileName;
    }

    /**
     * Copies the image specified at index to the pictures directory.
     * Returns the path of the copied image as a file URI in the form "file:///..." if
     * successful, otherwise returns null.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        String assetPath = getPhotoPath(index);
        if (assetPath == "") { return null; }
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) { return null; }
        String baseName = assetUri.getLastPathSegment(); // i.e. "coode.png"
        String ext = baseName
                .substring(baseName.lastIndexOf("."));
        // Wallpaper copies are always named "wallpaper" plus the asset's extension, so repeated
        // wallpaper picks become wallpaper.ext, wallpaper1.ext and so on. Shared or other copies
        // keep the asset's own name.
        if (isWallpaper) {
            if (baseName != null && !"".equals(baseName)) {
                ext = baseName.substring(baseName.lastIndexOf("."));
                baseName = "wallpaper";
            } else {
                baseName = "wallpaper";
                ext = ".jpg";
            }
        } else if ((baseName == null) || "".equals(baseName)) {
            baseName = "image";
            ext = ".jpg";
        }

        // First try to copy the image into external storage on the SD Card.
        File imageDir;
        // getExternalStoragePublicDirectory exists from API 8. Older versions build the same
        // Pictures/Livery Buss ID path by hand.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            imageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Livery Buss ID");
        } else {
            imageDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES
                    + File.separator + "Livery Buss ID");
        }
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        String fullImagePath = null;
        Uri uri = null;
        File f = null;
        String mediaDirPath = imageDir.getAbsolutePath();
        if (mediaDirPath != null) {
            // Build file name and path.
            fullImagePath = buildUniqueFilePath(mediaDirPath, baseName, ext);
        }

        if (fullImagePath != null) {
            uri = Uri.parse(fullImagePath);
            if (uri != null) {
                f = new File(uri.getPath());
            }
        }

        if (f != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(assetPath), f);
                // Asks the media scanner to index the new file so gallery apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Uses copyAssetToPictures to copy the image identified by index to external storage and then
     * launches an intent to set the copied asset as wallpaper.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private void launchSetAsChooser(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        String assetPath = getPhotoPath(index);
        if (assetPath == "") { return; }
        Uri imageUri = copyAssetToPictures(index, true);
        Uri mediaStoreUri = getMediaStoreUri(this, new File(imageUri.getPath()));

        if (mediaStoreUri != null) {
            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsIntent.setDataAndType(mediaStoreUri, "image/*");
            setAsIntent.putExtra("mimeType", "image/*");
            // Lets the app chosen by the user read and write the MediaStore image behind this URI.
            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent
                    .createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
            // Needed because the chooser's target may run in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                // no handler found for wallpaper operation
                // -> try to handle this event
                if (WallpaperSupport.hasFallback()) {
                    WallpaperSupport.openFallback(Gallery225303.this);
                } else {
                    try {
                        if (assetPath != "") {
                            try {
                                // Same pending-flag handling as the direct path in setAsWallpaper.
                                wallpaperPending = true;
                                InputStream inStream = getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(inStream);
                                } finally {
                                    inStream.close();
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e1) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e1) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Sets the wallpaper directly through WallpaperManager below API level 9, otherwise
     * launches the "set as" chooser. The WallpaperReceiver then displays the success message.
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled)
            // just return
            return;
        // Below API 9, and unless WallpaperSupport asks for the chooser, the asset stream goes straight
        // to WallpaperManager without copying to storage. All other cases go through the chooser,
        // which needs a copy on external storage.
        if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isChooserSupported()) {
            String assetString = getPhotoPath(index);
            if (assetString != "") {
                try {
                    // The flag is raised before setStream so the broadcast it triggers finds it
                    // set. It is lowered again on IOException so a later unrelated change shows no
                    // toast.
                    wallpaperPending = true;
                    InputStream inStream = getResources().getAssets().open(assetString);
                    try {
                        WallpaperManager.getInstance(this).setStream(inStream);
                    } finally {
                        inStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            launchSetAsChooser(index);
        }
    }

    /**
     * Item count and thumbnails come from the index_files array, but the adapter position is also
     * passed as the index into getPhotoPath, which reads photo_files. Both arrays must list the
     * same photos in the same order.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        /**
         * Cache for the (small sized) thumbnails shown in the grid view
         */
        private ImageLoader thumbnailCache = null;

        /**
         * Layout inflater, used to instantiate one View per photo
         */

        private final LayoutInflater inflater;

        /**
         * Width and height of a single thumbnail (square)
         */
        private int thumbnailSize;

        /**
         * Resource id of the array with the thumbnail file names relative to the
         * Gallery225303/gallery_5 directory.
         */
        int photoListResId = R.array.Gallery225303_photo_index_files;

        String[] photoFiles;

        Resources resources;

        /**
         * Initializes the ThumbnailCache and loads the files list
         *
         * @param context Activity to work on
         */
        public PhotoGridAdapter(Context context, int size, PositionListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.thumbnailCache = ImageLoader.getInstance(context);

            resources = context.getResources();
            photoFiles = resources
                    .getStringArray(photoListResId);
            thumbnailSize = size;
            this.clickListener = listener;
        }

        /** PositionListener to handle the click on a photo thumb. */
        private PositionListener clickListener;

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup viewGroup, int viewType) {

            View gridCell = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            return new ThumbnailHolder(gridCell, thumbnailSize, clickListener);
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder viewHolder = (ThumbnailHolder)holder;
            // First, check whether there's already a (low res/small sized) image in the cache.
            // If so, use it instead of loading it asynchronously.
            if (viewHolder != null && viewHolder.thumbnail != null) {

                String photoFilePath = "Gallery225303/gallery_5/" + photoFiles[position];
                // Pass imageView and imagePath to the task: They are required for asynchronously
                // loading the thumbnail.
                ImageLoadTask loadImageTask = new ImageLoadTask(viewHolder.thumbnail, photoFilePath);

                // The tag is set before the cache lookup and cleared right after only when a
                // cached drawable is applied. So a non-null tag marks a view still waiting on
                // loadImageTask.
                viewHolder.thumbnail.setTag(photoFilePath);

                BitmapDrawable cachedDrawable = thumbnailCache.loadBitmap(photoFilePath, loadImageTask);
                if (cachedDrawable != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedDrawable);
                    // cancel tag (asynch load) since no load is pending
                    viewHolder.thumbnail.setTag(null);
                }
            }

        }

        // This ViewHolder is used within the Adapter. findViewById gets only called on first creation
        // and information (Id's of view contents) is stored
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PositionListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View viewToHold, int thumbnailSize, PositionListener listener) {
                super(viewToHold);

                // handler for click and context menu
                this.clickListener = listener;
                viewToHold.setOnClickListener(this);

                // create the context menu if wallpaper or share are enabled
                if (wallpaperEnabled || shareEnabled) {
                    // Without a registered listener a long press opens no menu. The menu is
                    // therefore only wired when at least one option would appear in it.
                    viewToHold.setOnCreateContextMenuListener(this);
                }

                // Pick up thumbnail container
                this.thumbnail = viewToHold.findViewById(R.id.thumbnail);
                // set the size of the thumbnail (square)
                if (this.thumbnail != null) {
                    // Thumbnails are forced square at the column width computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id picks the action.
                // Group 1 is wallpaper and group 3 is share, matching the cases in
                // onContextItemSelected.
                int index = this.getAdapterPosition();
                // Create a context menu with options for each listed image.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0,
                            R.string.photo_context_menu_share);
                }
            }

            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    // The current adapter position is read at click time, not captured at bind
                    // time, so the index stays right after items move.
                    int clickedItemIndex = this.getAdapterPosition();
                    clickListener.onPositionChanged(clickedItemIndex);
                }


            }

        }

    }
    private void sharePhoto (int position) {
        // Shares the photo through a chooser for Intent.ACTION_SEND.
        String assetPath = getPhotoPath (position);
        Uri contentUri =  null;
        if (assetPath != "") {
            contentUri = Uri.parse("content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/"
                    + assetPath);
        }
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            if (contentUri != null) {
                shareIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        contentUri);
                shareIntent = Intent.createChooser(
                        shareIntent,
                        getResources().getString(
                                R.string.share_using));
            } else {
                // With an empty photo entry no intent is started at all.
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            startActivity(shareIntent);
        }
    }

    /**
     * Handles the wallpaper and share entries of a thumbnail's context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns when the holder is no
        // longer bound, so no photo index is available.
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {

                if (wallpaperEnabled) {
                    // The request code and item are stored before asking, so
                    // onRequestPermissionsResult can resume the same wallpaper request once access
                    // is granted.
                    this.permissionRequestCode=2;
                    this.pendingItemId=id;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int clicked) {
                                    // Only OK issues the permission request. Cancel dismisses the
                                    // dialog and drops the pending request.
                                    if (clicked == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery225303.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }

                    } else {
                        // permission is granted
                        setAsWallpaper(id);
                    }
                }
                // Group 1 is consumed even when wallpaper is disabled, so the menu event does not
                // reach the superclass.
                break;
            }
            case 2:
                break;
            case 3: {
                if (shareEnabled) {
                    this.sharePhoto(id);
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }



    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Resolved only while still at its initial -1, so a value already set is kept.
        if (colorTheme == -1) {
            colorTheme = ThemeResolver.getColorTheme(this);
        }

        setToolbarTitle(R.string.Gallery225303_activity_title);

        recyclerView =findViewById(R.id.recycler);

        if (recyclerView != null){


            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // We intend to use 3 custom columns
            columnWidth = Math.min( display.getWidth()/NBR_COLUMNS, display.getHeight()/NBR_COLUMNS);
            // Fit as many columns of that width as the screen holds and round up, so the cells
            // then shrink to fill the whole width. Portrait 1080x1920: min(360, 640) = 360,
            // 1080/360 = 3 exactly, so 3 columns of 360. Landscape 1920x1080: min(640, 360) = 360,
            // 1920/360 = 5 remainder 240, so 6 columns of 1920/6 = 320.
            spanCount = display.getWidth()/columnWidth;

            if((double) spanCount < ((double) display.getWidth() / (double) columnWidth)) {
                spanCount += 1;
            }
            // Recomputed so that spanCount cells of columnWidth fill the display width. The
            // adapter sizes its square thumbnails from this value.
            columnWidth = display.getWidth()/spanCount;

            // Item views keep a fixed size from the precomputed column width, so adapter changes
            // need no relayout of the RecyclerView itself.
            recyclerView.setHasFixedSize(true);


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

            adapter = new PhotoGridAdapter(this, columnWidth, this);

            if (layoutType == 1)
            {
                // Spacing applies only to the grid. The linear layout gets none.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }


        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister listener
        this.unregisterReceiver(wallpaperReceiver);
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
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225303_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {


            // Matches the request code 2 used in onContextItemSelected. An empty grantResults
            // array means the request was cancelled, and then nothing happens.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(this.pendingItemId);

                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private int pendingItemId;


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    int permissionRequestCode;

    @Override
    public void onPositionChanged(int position) {
        // Launch the detail view for the clicked position.
        Class<?> contentClass = null;
        try {
            // Loaded by name, so a missing detail class makes the click do nothing. CLEAR_TOP
            // reuses an existing detail activity in the stack instead of stacking another.
            contentClass = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225303_Content");
            Intent detailIntent = new Intent(Gallery225303.this, contentClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra(INDEX_POSITION_EXTRA, position);
            ActivityLauncher.launch(Gallery225303.this, detailIntent);
        } catch (ClassNotFoundException e) {
        }
    }
}
