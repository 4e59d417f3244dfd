/*
 * Shows a grid of photo thumbnails from bundled assets and lets the user open, share or set a
 * photo as wallpaper. onCreate sizes the cells from the display and wires PhotoAdapter, whose view
 * holders report taps to onPositionChanged and build a long-press menu whose item id is the
 * adapter position. onContextItemSelected turns a menu choice into a share intent or, after a
 * storage permission check, applyWallpaper. applyWallpaper either exports the asset and offers a
 * set-as chooser or streams it straight to WallpaperManager. pendingPosition and wallpaperPending
 * carry state across the permission callback and the wallpaper-changed broadcast.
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
 * Implements PositionListener itself so the adapter can pass this activity as the tap callback.
 */
public class Gallery225298 extends AndromoActivity implements PositionListener {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * -1 marks the theme as not yet resolved; onCreate fills it from ThemeResolver only while it
     * still holds that value.
     */
    int colorTheme = -1;

    /**
     * Static so both the activity and the static nested PhotoViewHolder can read it. While false,
     * no wallpaper menu item is added and applyWallpaper and setAsImage return without acting.
     */
    private static boolean wallpaperEnabled;

    private static boolean shareEnabled = true;
    /**
     * Request code reused by the rationale dialog's OK button; it is set to 2 to match the case
     * handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;

    private int lastIndex = -1;

    /**
     * Adapter position chosen from the context menu, kept so the wallpaper can be applied when the
     * asynchronous permission result arrives.
     */
    private int pendingPosition;

    /**
     * Set just before a stream is handed to WallpaperManager, so only wallpaper changes started
     * here produce the success toast; cleared on failure or once the toast shows.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Receives the system wallpaper-changed broadcast registered in onCreate. The pending flag
     * keeps changes made by other apps from triggering the toast, and resetting it limits the
     * toast to one per request.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Square cell edge in pixels; with spanCount it is computed once in onCreate from the default
     * display.
     */
    private int itemSize = 0;
    private int spanCount = 0;

    /**
     * 1 selects the spaced grid; 0 or any other value gives a plain vertical list.
     */
    private int layoutType = 1;

    /**
     * Parent reachability support
     */
    private static AndromoActivity.ReachabilityChecker navHelper = new AndromoActivity.ReachabilityChecker();

    @Override
    public void onPositionChanged(final int position) {
        // The detail activity is looked up by name at run time, and if that class is absent the
        // tap is dropped. CLEAR_TOP brings an existing detail instance forward instead of stacking
        // another, and the tapped position travels as the index_position extra.
        Class<?> contentClass;
            try {
                contentClass = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225298_Content");
                Intent intent = new Intent(Gallery225298.this, contentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", position);
                ActivityLauncher.launch(Gallery225298.this, intent);
            } catch (ClassNotFoundException e) {
                // Detail activity not available; ignore the click
            }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery225298_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return("Photo Index");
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
        return navHelper.isReachable(this, "material");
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
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the adapter position set in PhotoViewHolder.onCreateContextMenu, and
        // the group id carries the action (1 wallpaper, 3 share). -1 is RecyclerView's no-position
        // value, so such items go to the superclass.
        int id = item.getItemId();
        if (id != -1) {
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    permissionRequestCode = 2;
                    pendingPosition = id;
                    // Writing the exported copy to public storage needs WRITE_EXTERNAL_STORAGE.
                    // Without it the permission is requested first, and applyWallpaper runs later
                    // from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When Android reports that a rationale is due, the explanation dialog is
                        // shown and only its OK button triggers the request; Cancel leaves the
                        // wallpaper unapplied.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery225298.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onClickListener)
                                    .setNegativeButton(android.R.string.cancel, onClickListener)
                                    .create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new
                                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        applyWallpaper(pendingPosition);
                    }
                }
                break;
            // Group 2 is consumed without action; the holder only ever adds items to groups 1 and
            // 3.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // Share sends a content URI for the full-size asset under the app's file
                        // asset provider authority, wrapped in a chooser. An empty path comes from
                        // a blank array entry, and then nothing is started.
                        String assetPath = getAssetPath(id);
                        if (assetPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    } else {
                        shareIntent = null;
                    }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (colorTheme == -1) {
            colorTheme = ThemeResolver.getColorTheme(this);
        }

        setToolbarTitle(R.string.Gallery225298_activity_title);

        recyclerView = findViewById(R.id.recycler);
        
        if (recyclerView != null) {
            // Cells start at about a third of the shorter screen side, then columns are rounded up
            // and cells widened to fill the width. On 1000x1920: min(333, 640) = 333, and 1000/333
            // = 3, but 3 < 3.003, so there are 4 columns of 1000/4 = 250. On 1080x1920 the
            // division is exact: 3 columns of 360.
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            if (spanCount < display.getWidth() * 1d / itemSize) {
                spanCount += 1;
            }
            itemSize = display.getWidth() / spanCount;

            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // remeasuring itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(Gallery225298.this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(Gallery225298.this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the PositionListener so holder taps come back to
            // onPositionChanged.
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // Only the grid gets the spacing decoration; the linear list is left without gaps.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

                // The ad is loaded into contentAdLayout whether or not the recycler was found;
                // onDelayedAdLoad repeats the same call.
                AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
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
        // Pairs with the registerReceiver in onCreate; a receiver left registered would outlive
        // the destroyed activity.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 2, from the wallpaper flow, is handled here. A grant applies the
        // wallpaper for pendingPosition, while a denial or an empty result array (cancelled
        // request) does nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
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
     * Copies the full-size asset at position into a fixed subfolder of public Pictures and returns
     * that file's Uri, or null when the array entry is blank. Wallpaper exports are renamed to
     * wallpaper plus the original extension, so beach.png becomes wallpaper.png, or wallpaper1.png
     * if that exists; other exports keep their name. An IOException during the copy is only
     * logged, and the Uri is still returned.
     */
    private Uri exportPhoto(int position, boolean isWallpaper) {
        File publicPictureFile = null;
        Uri savedImageUri = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File publicImagesDirectory;
                // getExternalStoragePublicDirectory exists from API 8; older releases build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    publicImagesDirectory = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
                } else {
                    publicImagesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Livery Buss ID");
                }
                // mkdirs also creates missing parent folders. Its result is not checked, so a
                // failure surfaces later as an IOException when the output file is opened.
                if (!publicImagesDirectory.exists()) {
                    publicImagesDirectory.mkdirs();
                }
                String destPath = publicImagesDirectory.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFileUri(destPath, filename, extension);
                }
                if (destPath != null) {
                    savedImageUri = Uri.parse(destPath);
                    if (savedImageUri != null) {
                        publicPictureFile = new File(savedImageUri.getPath());
                    }
                }
                if (publicPictureFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(assetPath), publicPictureFile);
                        // The media-scan broadcast lets MediaStore index the new file, which
                        // findOrInsertMediaUri then queries by path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return savedImageUri;
    }

        /**
         * On API 9 and up, or where WallpaperSupport reports a chooser, setAsImage exports the
         * file and lets another app set it. Otherwise the asset stream goes straight to
         * WallpaperManager, and the receiver's toast confirms success through wallpaperPending.
         */
        private void applyWallpaper(final int position) {
        if (!wallpaperEnabled) {
        } else if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
            setAsImage(position);
        } else {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetPath);
                    try {
                        // The stream is closed in finally whether or not setStream throws. An
                        // IOException from open or setStream resets the pending flag and shows a
                        // failure toast.
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

        /**
         * Exports the photo, resolves a MediaStore content URI for the copy, and starts an
         * ACTION_ATTACH_DATA chooser so the user picks which app receives the image. If no
         * activity handles it, WallpaperSupport's fallback opens when available; otherwise the
         * asset is streamed to WallpaperManager as in applyWallpaper.
         */
        private void setAsImage(final int position) {
        if (!wallpaperEnabled) {
        } else {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                Uri exportedUri = exportPhoto(position, wallpaperEnabled);
                Uri contentUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));
                if (contentUri != null) {
                    Intent targetIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    targetIntent.setDataAndType(contentUri, "image/*");
                    targetIntent.putExtra("mimeType", "image/*");
                    targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intent = Intent.createChooser(targetIntent, getString(R.string.set_as_chooser_title));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                            return;
                        }
                        try {
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ex) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                            return;
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a list position to the full-size asset path from the photo_files array. A blank entry
     * yields an empty string, which callers treat as no photo. The array must line up index for
     * index with photo_index_files, used for thumbnails, and a position past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery225298_photo_files);
        if (!"".equals(photoFiles[position])) {
            assetPath = "Gallery225298/gallery_1/" + photoFiles[position];
        }
        return assetPath;
    }
    


    /**
     * A static nested class has no implicit reference to the outer activity, so everything it
     * needs arrives through the constructor. The item count is the length of the thumbnail file
     * array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        String[] photoFiles;
        private final LayoutInflater inflater;
        private int thumbSize;
        private ImageLoader imageLoader = null;
        private PositionListener listener;
        int fileArrayId = R.array.Gallery225298_photo_index_files;
        Resources resources;

        public PhotoAdapter(Context context, int thumbSize, PositionListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Thumbnail names are read once here; getItemCount and onBindViewHolder index this
            // copy.
            photoFiles = resources.getStringArray(fileArrayId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

                @Override
        public final int getItemCount() {
            return photoFiles.length;
        }



        /**
         * One per grid cell; the holder itself is the cell's click listener and long-press menu
         * builder. The static flags decide at creation whether a context menu is installed, so
         * with both false a long-press shows nothing.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PositionListener clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, PositionListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a thumbSize square so every cell matches the column
                    // width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View itemView) {
                if (clickListener != null) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder is being
                    // rebound or removed, and that value is passed on as is.
                    final int position = getAdapterPosition();
                    clickListener.onPositionChanged(position);
                }
            }



            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each item's id and the group id encodes the action;
                // together they tell onContextItemSelected both which photo and what to do.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Thumbnails share the folder prefix with the full-size files but take their names
                // from photo_index_files.
                final String assetPath = "Gallery225298/gallery_1/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
                                // The tag records which asset this view is waiting for. It is
                                // cleared when loadBitmap returns the drawable immediately.
                                viewHolder.thumbnail.setTag(assetPath);

                // loadBitmap returns a drawable when the image is available at once; otherwise it
                // returns null and the view is not touched here.
                BitmapDrawable bitmapDrawable = imageLoader.loadBitmap(assetPath, task);
                if (bitmapDrawable != null) {
                    viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                                        viewHolder.thumbnail.setTag(null);
                }

            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
              // Each cell is inflated from index_grid_entry with attachToRoot false, because
              // RecyclerView attaches the view itself.
              return new PhotoViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.index_grid_entry,
                                      viewGroup, false), thumbSize, listener);
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds its
     * content URI from _ID. If no row matches and the file exists, a row holding only that path is
     * inserted and its URI returned. Otherwise the result is null, and setAsImage then skips the
     * chooser.
     */
    private static Uri findOrInsertMediaUri(Context ctx, File imageFile) {
        Uri photoUri = null;
        String path = imageFile.getAbsolutePath();
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                photoUri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer
                                .toString(imageID));
            }
            cursor.close();
        }
        if (photoUri == null && imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            photoUri = ctx.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return photoUri;
    }

    private static String uniqueFileUri(String path, String filename, String extension) {
        String postfix = "";
        String destPath = "file://" + path + File.separator + filename + postfix + extension;
        File destFile = new File(path, filename + postfix + extension);
        int counter = 0;
        while (destFile.exists()) {
            postfix = Integer.toString(++counter);
            destPath = "file://" + path + File.separator + filename + postfix + extension;
            destFile = new File(path, filename + postfix + extension);
        }
        return destPath;
    }

    /**
     * Copies the asset's bytes to targetFile in 8 KB chunks through buffered streams;
     * FileOutputStream creates the file or truncates an existing one. Any IOException is logged
     * and rethrown to exportPhoto, and the finally block closes both streams.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File targetFile)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
}
