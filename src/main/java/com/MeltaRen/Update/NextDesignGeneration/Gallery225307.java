/*
 * Shows the images listed in a string-array resource as a grid of square thumbnails, opens a
 * detail activity when a thumbnail is tapped, and offers a long-press menu to set the image as
 * wallpaper or share it. onCreate sizes the columns from the display and wires up GalleryAdapter,
 * whose ThumbnailHolder passes taps to onPositionChanged and builds a context menu whose item id
 * is the adapter position. onContextItemSelected checks the write-storage permission before
 * calling setAsWallpaper; when a request is needed, pendingPosition keeps the position until
 * onRequestPermissionsResult resumes the call. Setting a wallpaper either streams the asset to
 * WallpaperManager or copies it into Pictures, registers it with MediaStore and offers an
 * ACTION_ATTACH_DATA chooser. wallpaperPending is shared with WallpaperReceiver so that a success
 * toast follows only a wallpaper change made on this path.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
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

public class Gallery225307 extends AndromoActivity implements PositionListener {
   /**
    * -1 means the theme colour is not resolved yet; onCreate asks ThemeResolver only while it
    * still holds -1.
    */
   int colorTheme = -1;
   /**
    * Static switches read by both the activity and ThumbnailHolder: they decide which context-menu
    * entries exist, whether holders register for context menus at all, and whether the wallpaper
    * and share handlers act.
    */
   private static boolean shareEnabled = true;
   private static boolean wallpaperEnabled = false;

   GalleryAdapter adapter;
   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;
   /**
    * Request code that the rationale dialog's OK button passes to requestPermissions; it is set to
    * 2 before that dialog can appear, matching the case handled in onRequestPermissionsResult.
    */
   int permissionRequestCode;
   private int lastIndex = -1;
   /**
    * Adapter position saved before a permission request, so the result callback can resume
    * setAsWallpaper for the same image.
    */
   private int pendingPosition;

   /**
    * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
    * by WallpaperReceiver after its toast.
    */
   private boolean wallpaperPending = false;

   /**
    * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity's.
    */
   private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();


   private int columnWidth = 0;
   private int columnCount = 0;
   /**
    * 1 selects a grid with spacing decoration; 0 or any other value falls back to a plain list
    * with no decoration.
    */
   private int layoutType = 1;
/**
 * Static, so every instance of this activity shares one checker in isParentReachable.
 */
private static AndromoActivity.ReachabilityChecker themeChecker = new AndromoActivity.ReachabilityChecker();



   private Uri saveImageToPictures(int pagerPosition, boolean isWallpaper) {
      File storage;
      String assetPath = getAssetPath(pagerPosition);

      if (assetPath != "") {
         String photoFilename;
         String photoFileSuffix;
         Uri savedUri = null;
         Uri sourceUri = Uri.parse(assetPath);

         if (sourceUri != null) {
            photoFilename = sourceUri.getLastPathSegment();
            // The suffix runs from the last dot to the end, so "sunset.png" gives ".png".
            photoFileSuffix = photoFilename.substring(photoFilename.lastIndexOf("."));

            // A wallpaper copy drops the original name but keeps its extension, e.g. "sunset.png"
            // is saved as "wallpaper.png", or as "wallpaper1.png" if that file already exists.
            if (isWallpaper) {
               if ((photoFilename == null) || ("".equals(photoFilename))) {
                  photoFilename = "wallpaper";
                  photoFileSuffix = ".jpg";
               }
               else {
                  photoFileSuffix = photoFilename.substring(photoFilename.lastIndexOf("."));
                  photoFilename = "wallpaper";
               }
            }
            else {
               if ((photoFilename == null) || ("".equals(photoFilename))) {
                  photoFilename = "image";
                  photoFileSuffix = ".jpg";
               }
            }

            /* Use the public Pictures directory from API 8 on, build the Pictures path by hand before that */

            if (Build.VERSION.SDK_INT >= 8) {
               storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
            }
            else {
               storage = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
            }

            // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream fails
            // later and that IOException is caught around the copy.
            if (!storage.exists()) {
               //noinspection ResultOfMethodCallIgnored
               storage.mkdirs(); // Create directory if it does not already exist
            }

            String targetPath = uniqueFileName(storage.getAbsolutePath(), photoFilename, photoFileSuffix);

            if (targetPath != null) {
               savedUri = Uri.parse(targetPath); // Convert file name/path to Uri
            }

            File newFile = null;

            if (savedUri != null) {
               newFile = new File(savedUri.getPath());
            }

            if (newFile != null) {
               try {
                  // openFd only works for assets stored uncompressed; otherwise it throws an
                  // IOException, which lands in the catch below.
                  copyAssetToFile(getResources().getAssets().openFd(assetPath), newFile);
                  sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri)); // Ask the media scanner to index the new file
               }
               catch (IOException ex) {
                  ex.printStackTrace();
               }
            }

            return savedUri;
         }
      }

      return null;
   }


   /**
    * Returns a MediaStore content Uri for the file, found by matching its absolute path in the
    * DATA column, e.g. row id 42 gives the images content Uri with "/42" appended. With no row and
    * an existing file it inserts a row holding only DATA and returns the new Uri; with no file it
    * returns null. The cursor is closed in finally on every return path.
    */
   private static Uri findOrInsertMediaUri(Context context, File file) {
      String filename = file.getAbsolutePath();
      ContentResolver resolver = context.getContentResolver();

      Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "=? ",
         new String[] {filename}, null);

      try {
         if ((cursor != null) && (cursor.moveToFirst())) { // Image already indexed
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)); // Get current index
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // Get URI of external storage content

            return Uri.withAppendedPath(uri, String.valueOf(id));
         }

         if (file.exists()) { // Not indexed yet; add it to the index if the file exists
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filename);

            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         }
         else {
           return null;
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
   }


   private static String uniqueFileName(String directory, String filename, String fileSuffix) {
      String finalFilename = filename + fileSuffix;
      int index = 0;

      File f = new File(directory, finalFilename);

      while (f.exists()) {
         index++;
         finalFilename = filename + index + fileSuffix;
         f = new File(directory, finalFilename);
      }

      return "file://" + directory + File.separator + finalFilename;
   }


   /**
    * Streams the asset into dest through buffered streams and closes both in finally. Any
    * IOException from copying or closing is printed and then rethrown to the caller.
    */
   private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {
      InputStream in = null;
      OutputStream out = null;

      try {
         byte[] copyBuffer = new byte[8192]; // Use 8-KiB copy buffer
         int readCount;

         in = new BufferedInputStream(source.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(dest));

         // read returns -1 only at end of stream; each pass writes exactly readCount bytes, so a
         // short last chunk is copied without padding.
         while ((readCount = in.read(copyBuffer)) != -1) { // Copy file
            out.write(copyBuffer, 0, readCount);
         }
      }
      catch (IOException ex) {
         ex.printStackTrace();
         throw ex;
      }
      finally {
        try {
           if (in != null) {
              in.close();
           }

           if (out != null) {
              out.close();
           }
        }
        catch (IOException ex) {
           ex.printStackTrace();
           throw ex;
        }
      }
   }


   /**
    * Maps a position to an asset path through the photo_files array, which must share its order
    * with the photo_index_files array the adapter uses for thumbnails. An empty entry yields "",
    * which callers treat as "no image"; a position past the array end throws
    * ArrayIndexOutOfBoundsException.
    */
   private String getAssetPath(int position) {
      String[] photoFiles = getResources().getStringArray(R.array.Gallery225307_photo_files);
      if (!"".equals(photoFiles[position])) {
         return "Gallery225307/gallery_9/" + photoFiles[position];
      }
      else {
        return "";
      }
   }


   /**
    * Returns at once unless wallpaperEnabled is true. Below API 9, and only when no chooser is
    * supported, it streams the asset straight to WallpaperManager; in every other case it hands
    * off to attachImageIntent.
    */
   private void setAsWallpaper(int position) {
      InputStream is = null;
      String assetPath;

      if (!wallpaperEnabled) {
         return;
      }

      if ((android.os.Build.VERSION.SDK_INT < 9) && (!WallpaperSupport.isChooserSupported())) { // Old platforms without the system picker set the wallpaper directly
         assetPath = getAssetPath(position);

         if (assetPath != "") {
            try {
               // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast finds the
               // flag already true and WallpaperReceiver shows the success toast.
               wallpaperPending = true; // Track that the wallpaper was set
               is = getResources().getAssets().open(assetPath); // Open image as stream
               try {
                  WallpaperManager.getInstance(this).setStream(is);
               } finally {
                  is.close();
               }
               getActivityTitleForAnalytics();
            }
            catch (IOException ex) {
               wallpaperPending = false; // Clear flag pending success
               Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show(); // Notify error

            }
         }
      }
      else {
         attachImageIntent(position);
      }
   }


   /**
    * Saves the image to Pictures, finds or creates its MediaStore entry, and offers the content
    * Uri through an ACTION_ATTACH_DATA chooser with read and write grants. If nothing can handle
    * the chooser, it uses WallpaperSupport's fallback when there is one; otherwise it sets the
    * wallpaper directly, as setAsWallpaper does.
    */
   private void attachImageIntent(int position) {
      InputStream is = null;
      String assetPath;

      if (!wallpaperEnabled) {
         return;
      }

      assetPath = getAssetPath(position); // Asset path of the image at the selected position

      if (assetPath != "") {
         // wallpaperEnabled is always true at this point because of the early return, so the copy
         // is always named "wallpaper" plus the original suffix.
         Uri imageUri = saveImageToPictures(position, wallpaperEnabled);
         int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
         Uri mediaUri = findOrInsertMediaUri(Gallery225307.this, new File(imageUri.getPath()));

         if (mediaUri != null) {
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(grantFlags);

            final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // The chooser is started in a new task, so the picked app runs apart from this
            // activity's task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
               startActivity(chooser);
            }
            catch (ActivityNotFoundException ex) { // No activity can take the image
               if (WallpaperSupport.hasFallback()) {
                  WallpaperSupport.openFallback(this);
               }

               else {
                  try {
                     if (assetPath != "") {
                        wallpaperPending = true; // Track that the wallpaper was set
                        is = getResources().getAssets().open(assetPath); // Open image as stream
                        try {
                           WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                           is.close();
                        }
                        getActivityTitleForAnalytics();
                     }
                  }
                  catch (IOException ex2) {
                     wallpaperPending = false; // Clear flag pending success
                     Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show(); // Notify error
                  }
                  catch (NullPointerException ex2) {
                     return;
                  }
               }
            }
         }
      }
   }


   /**
    * Opens the detail activity for a tapped thumbnail. The detail class is looked up by name, and
    * if it cannot be found the tap does nothing. CLEAR_TOP reuses an existing instance above this
    * one in the stack, and "index_position" carries the adapter position.
    */
   @Override
   public final void onPositionChanged(int index) {
      Class<?> contentClass;

      try {
         contentClass = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225307_Content");
      }
      catch (ClassNotFoundException ex) {
         return;
      }

      final Intent intent = new Intent(this, contentClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", index);
      ActivityLauncher.launch(this, intent); // Launch activity
   }


   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery225307_activity_title);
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
      // Reachability is decided by the shared checker for the "material" key.
      if (themeChecker.isReachable(this, "material")) {
         return true;
      }
      else {
        return false;
      }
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
    * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
    * the action: 1 sets the wallpaper, 3 shares, and 2 is consumed with no action. Every known
    * group returns true even when its feature switch is off.
    */
   @SuppressWarnings("ResultOfMethodCallIgnored")
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      final int itemIndex = item.getItemId();

      if (itemIndex == -1) {
         return super.onContextItemSelected(item);
      }

      switch (item.getGroupId()) {
         case 1: // Set as wallpaper
            if (wallpaperEnabled) {
               permissionRequestCode = 2; // Use this permission request code
               pendingPosition = itemIndex;

               // Without the storage permission, the wallpaper call is deferred: either through
               // the rationale dialog, where only OK sends a request, or through a direct request.
               // The result then arrives in onRequestPermissionsResult, which reads
               // pendingPosition.
               if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // Notify of required permission
                     String dialogText = getString(R.string.file_save_permission_request);
                     DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                           switch (which) {
                              case DialogInterface.BUTTON_POSITIVE:
                                 ActivityCompat.requestPermissions(Gallery225307.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                 break;

                              case DialogInterface.BUTTON_NEGATIVE:
                                 break;

                              default:
                                 break;
                           }
                        }
                     };

                     android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                     builder.setMessage(dialogText)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener)
                        .create()
                        .show();
                  }
                  else { // no explanation required; request permission
                     ActivityCompat.requestPermissions(this,  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                  }
               }
               else {
                  // The permission is already held, so the wallpaper is set at once for the saved
                  // position.
                  setAsWallpaper(pendingPosition);
               }
            }

            return true;

         case 2:
            return true;

         case 3: // Share image

            if (shareEnabled) {
               Intent shareIntent = null;

               if (shareEnabled) {
                  shareIntent = new Intent(Intent.ACTION_SEND);
                  // The asset path is appended to this provider prefix, e.g. entry "a.jpg" becomes
                  // the prefix plus "Gallery225307/gallery_9/a.jpg". The type is fixed to
                  // image/jpeg whatever the file's extension.
                  final String PROVIDER_PATH = "content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/";

                  shareIntent.setType("image/jpeg");
                  String providerFile = getAssetPath(itemIndex);

                  if (providerFile != "") {
                     shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(PROVIDER_PATH + providerFile));
                     shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                  }
                  else {
                     // An empty asset path leaves shareIntent null, so nothing is started.
                     shareIntent = null;
                  }
               }

               if (shareIntent != null) {
                  startActivity(shareIntent);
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
      IntentFilter wallpaperFilters = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

      // The receiver is registered before any other setup; onDestroy must unregister it exactly
      // once.
      registerReceiver(wallpaperReceiver, wallpaperFilters);

      // The theme colour is resolved only once. A value set before onCreate is kept.
      if (colorTheme == -1) {
         colorTheme = ThemeResolver.getColorTheme(this);
      }

      setToolbarTitle(R.string.Gallery225307_activity_title);

      recyclerView = findViewById(R.id.recycler);
      
      if (recyclerView != null) {
         Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         
         // The column width starts at a third of the shorter screen side, the count is rounded up,
         // and the width is then spread evenly. For a 1000x1800 display: min(333, 600) = 333,
         // count 1000/333 = 3, 3 < 3.003 so 4 columns, width 1000/4 = 250. For a 1080x1920 display
         // the result stays at 3 columns of 360.
         columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
         columnCount = display.getWidth() / columnWidth;

         if (((double)columnCount) < (((double)display.getWidth())/((double)columnWidth))) {
            columnCount += 1;
         }

         columnWidth = display.getWidth() / columnCount;

         recyclerView.setHasFixedSize(true);

         switch (layoutType) {
            case 1: // Grid layout
               layoutManager = new GridLayoutManager(this, columnCount);
               break;

            case 0: // List layout
            default:
               layoutManager = new LinearLayoutManager(this);
               break;
         }

         recyclerView.setLayoutManager(layoutManager);

         // The activity serves as both the context and the PositionListener, so taps reach
         // onPositionChanged.
         adapter = new GalleryAdapter(this, columnWidth, this);
         
         if (layoutType == 1) {
            SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, 4.0F);
            recyclerView.addItemDecoration(itemDecoration);
         }

         recyclerView.setAdapter(adapter);
      }

      // An ad is loaded here and again in onDelayedAdLoad, each time into the contentAdLayout
      // view.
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
      // Pairs with the registerReceiver call in onCreate.
      unregisterReceiver(wallpaperReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
      switch (requestCode) {
         case 2: // Set as wallpaper
            // An empty grantResults array, which comes from a cancelled request, or a denial
            // leaves pendingPosition unused and does nothing.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
               setAsWallpaper(pendingPosition);
            }
            break;

         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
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

   /**
    * Supplies the layout; onCreate looks for the recycler and contentAdLayout views in it and
    * skips grid setup when the recycler is missing.
    */
   @Override
   protected void setContentView() {
      setContentView(R.layout.photo_index_main);
   }



   /**
    * Inner and non-static so it can read and clear wallpaperPending. A wallpaper change broadcast
    * that arrives while the flag is false, such as one from another app, is ignored.
    */
   final class WallpaperReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         if (wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show(); // Notify success
            wallpaperPending = false; // Clear flag pending success
         }
      }
   }



   /**
    * Binds one square thumbnail per entry of the photo_index_files array; the item count is that
    * array's length, and every holder uses the thumbnailSize chosen by onCreate.
    */
   public static final class GalleryAdapter extends RecyclerView.Adapter {
      private ImageLoader imageCache = null;

      @SuppressWarnings("FieldCanBeLocal")
      Resources resources;
      @SuppressWarnings("FieldCanBeLocal")
      String[] photoFiles;

      /**
       * A separate array from the photo_files array read by getAssetPath; both are indexed by the
       * same adapter position.
       */
      int photoFilesArrayId = R.array.Gallery225307_photo_index_files;

      private final LayoutInflater inflater;
      private PositionListener clickListener;

      private int thumbnailSize;

      public GalleryAdapter(Context context, int initialSize, PositionListener listener) {
         inflater = LayoutInflater.from(context);

         imageCache = ImageLoader.getInstance(context);
         resources = context.getResources();

         photoFiles = resources.getStringArray(photoFilesArrayId);
         thumbnailSize = initialSize;
         clickListener = listener;
      }


      @Override
      public final int getItemCount() {
         return photoFiles.length;
      }


      /**
       * The ImageView is tagged with its asset name before the cache is asked. On a hit the
       * drawable is set at once and the tag is cleared. On a miss the tag stays on the view and
       * the drawing is left to the ImageLoadTask passed into the cache.
       */
      @Override
      public final void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
         final ThumbnailHolder holder = (ThumbnailHolder)rawHolder; // Cast holder to correct type

         if ((holder != null) && (holder.thumbnail != null)) {
            String imageName = "Gallery225307/gallery_9/" + photoFiles[position];
            final ImageLoadTask loader = new ImageLoadTask(holder.thumbnail, imageName);
            holder.thumbnail.setTag(imageName);

            BitmapDrawable cacheImage = imageCache.loadBitmap(imageName, loader);

            if (cacheImage != null) {
               holder.thumbnail.setImageDrawable(cacheImage);
               holder.thumbnail.setTag(null);
            }
         }
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
         // Every row uses the same index_grid_entry layout; viewType is not consulted.
         View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
         return new ThumbnailHolder(view, thumbnailSize, clickListener);
      }

     /**
      * Passes clicks to the listener and builds the long-press menu. It registers for context
      * menus only while wallpaper or sharing is enabled, and forces the thumbnail to a size x size
      * square through LinearLayout parameters.
      */
     public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
         private PositionListener listener;

         ImageView thumbnail = null;

         public ThumbnailHolder(View view, int size, PositionListener listener) {
            super(view);

            this.listener = listener;

            view.setOnClickListener(this);

            if (Gallery225307.wallpaperEnabled || Gallery225307.shareEnabled) {
               view.setOnCreateContextMenuListener(this);
            }

            thumbnail = view.findViewById(R.id.thumbnail);

            if (thumbnail != null) {
               LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(size, size);
               thumbnail.setLayoutParams(layout);
            }
         }


         @Override
         public final void onClick(View view) {
            if (listener != null) {
               // The adapter position at the moment of the click is passed on, so it stays correct
               // if items have shifted since binding.
               int position = getAdapterPosition();
               listener.onPositionChanged(position);
            }
         }

         
         @Override
         public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The position becomes each menu item's id and the group id names the action;
            // onContextItemSelected reads both back.
            int position = getAdapterPosition();

            menu.setHeaderTitle(R.string.photo_context_menu_title);

            if (Gallery225307.wallpaperEnabled) {
               menu.add(1, position, 0, R.string.photo_context_menu_wallpaper); // Set as wallpaper with group id of 1
            }

            if (Gallery225307.shareEnabled) {
               menu.add(3, position, 0, R.string.photo_context_menu_share); // Share, position set with group id of 3
            }
         }
      }
   }
}
