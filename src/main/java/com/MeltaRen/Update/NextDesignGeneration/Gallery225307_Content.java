/*
 * Shows the app's bundled asset photos in a swipeable pager, one fragment per page, with caption
 * toggling, sharing and set-as-wallpaper actions. The inner adapter builds each page from three
 * parallel string arrays and keeps weak references to live fragments, so a caption toggle or a
 * page-change callback can push the current caption state onto pages that already exist. Sharing
 * copies the asset into private storage and hands a provider URI to a chooser. The wallpaper
 * action first passes a storage permission check. It then either exports the asset to the public
 * pictures folder and offers an attach-data chooser, or streams the asset straight into
 * WallpaperManager. A wallpaper-changed receiver, registered in onCreate and removed in onDestroy,
 * shows a success toast only after a direct set.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery225307_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  int pendingIndex = -1;
  /**
   * Shared by every instance of the activity; isParentReachable asks it whether the parent screen
   * can be reached.
   */
  private static AndromoActivity.ReachabilityChecker navigationHelper =
      new AndromoActivity.ReachabilityChecker();

  /**
   * Held in a final field so the same receiver instance that onCreate registers is the one
   * onDestroy unregisters.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Serves as the starting caption state and also as the switch in onCreateOptionsMenu: with
   * false, the captions menu item is removed.
   */
  private boolean captionsDefault = false;
  private boolean captionsShown = captionsDefault;
  private ImageLoader imageLoader = null;
  /**
   * Set to 2 by ensureStoragePermission, the same code that onRequestPermissionsResult matches in
   * its case 2.
   */
  private int permissionRequestCode;

  /**
   * When true, onCreate opens the pager at the index passed in the launching intent.
   */
  private boolean useIntentIndex = true;
  private boolean shareEnabled = true;

  /**
   * Set to true just before a direct WallpaperManager.setStream call. It is cleared on
   * IOException, or by the receiver once it has shown the success toast.
   */
  private boolean wallpaperPending = false;
  /**
   * When false, the wallpaper menu item is removed, the context entry is not added, and both
   * setAsWallpaper and attachAsWallpaper return at once.
   */
  private boolean wallpaperEnabled = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setToolbarTitle(R.string.Gallery225307_activity_title);


    // A restored state defaults to showing captions if the key is absent, while a fresh start uses
    // captionsDefault.
    captionsShown =
        (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true)
            : captionsDefault;

    imageLoader = ImageLoader.getInstance(this);
    // Delivers Intent.ACTION_WALLPAPER_CHANGED to WallpaperSetReceiver for as long as the activity
    // exists.
    IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    viewPager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; on a display with density 2.0 this gives
    // 32 px.
    final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
        getResources().getDisplayMetrics());
    viewPager.setPageMargin(pageMargin);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      // An index of -1 means no extra was supplied, and the pager then stays on its first page.
      final int index = (extras != null) ? extras.getInt("index_position", -1) : -1;

      if (index != -1) {
        // Passing false jumps directly to the page with no smooth scroll animation.
        viewPager.setCurrentItem(index, false);
      }
    }
    AdLoader.loadAd(this,
        findViewById(R.id.contentAdLayout),
        AdConfig.AdPlacements.contentAdSlot);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Saved under the same key that onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionsShown);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the saved caption state again here; a missing key means captions are shown.
      captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Loads into the same layout slot and placement that onCreate uses.
    AdLoader.loadAd(this,
        findViewById(R.id.contentAdLayout),
        AdConfig.AdPlacements.contentAdSlot);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // The captions and wallpaper items are declared in the menu resource and removed when their
      // feature is off.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      // The share item is not in the resource; it is added in code and always shown as a toolbar
      // action with its icon.
      final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.captions) {
      captionsShown = !captionsShown;
      final int currentItem = viewPager.getCurrentItem();
      // Only the visible page is refreshed with animation. Other pages are updated without
      // animation.
      refreshFragment(currentItem, captionsShown, true);
      // Walks every page index. Entries whose fragment was cleared in destroyItem or reclaimed by
      // the garbage collector yield null and are skipped. Pages created later pick up
      // captionsShown through getItem.
      for (int i = 0; i < pagerAdapter.getCount(); ++i) {
        Fragment fragment = null;
        WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
        if (reference != null) {
          fragment = reference.get();
        }
        final PhotoViewerFragment pvFragment = (PhotoViewerFragment) fragment;
        if (i != currentItem && pvFragment != null) {
          pvFragment.setCaptionsVisible(captionsShown, false);
        }
      }
      return true;

    } else if (itemId == R.id.share) {
      // Does nothing when the chooser could not be built, for example when the asset copy fails.
      final Intent chooser = createShareChooser(viewPager.getCurrentItem());
      if (chooser != null) {
        startActivity(chooser);
      }
      return true;

    } else if (itemId == R.id.set_as_wallpaper) {
      // Starts the wallpaper flow through the permission check; the wallpaper is set later, either
      // here or in onRequestPermissionsResult.
      ensureStoragePermission();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // Group id 1 marks the wallpaper entry and group id 3 marks the share entry; every item id
      // is 0, so onContextItemSelected dispatches on the group id only.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean handled = true;
    final int currentItem = viewPager.getCurrentItem();
    // An index of -1 means no page is current, so the item is passed to the superclass unhandled.
    if (currentItem == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      // Group 2 is accepted as handled without any action.
      case 2:
        break;
      case 1:
        if (wallpaperEnabled) {
          ensureStoragePermission();
        }
        break;
      case 3:
        if (shareEnabled) {
          final Intent chooser = createShareChooser(currentItem);
          if (chooser != null) {
            startActivity(chooser);
          }
        }
        break;

      // Any other group id is left to the superclass, whose result becomes the return value.
      default:
        handled = super.onContextItemSelected(item);
        break;
    }

    return handled;
  }

  // Page scrolled: keep the caption state of the visible pages in sync.
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // During a scroll, both this page and the next can be on screen. A next page past the last
    // page is ignored by refreshFragment.
    refreshFragment(position, captionsShown, false);
    refreshFragment(position + 1, captionsShown, false);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  // Page selected.
  @Override
  public void onPageSelected(int position) {
    viewPager.panPosition = null;
    refreshFragment(position, captionsShown, false);
  }

  /**
   * Bounds-checks the index, then fetches that page's fragment through the adapter's
   * instantiateItem, which also records a weak reference to it in fragmentRefs.
   */
  private void refreshFragment(int index, boolean showCaptions,
      boolean animate) {
    // For a five-photo gallery, an index of -1 or 5 returns here without touching any fragment.
    if (index < 0 || index >= pagerAdapter.getCount()) {
      return;
    }
    final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
        .instantiateItem(viewPager, index);
    if (fragment != null) {
      fragment.setCaptionsVisible(showCaptions, animate);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Gallery225307_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return Gallery225307_Content.navigationHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }


  @Override
  protected int getDetailOverridesResId() {
    // Swaps each unpinned detail style for its pinned counterpart; every other style id is
    // returned unchanged.
    int detailOverridesResId = super.getDetailOverridesResId();

    if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return detailOverridesResId;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  private Uri exportPhoto(int pageNum, boolean isWallPaper) {
    String photoPath = getPhotoPath(pageNum);
    if(photoPath == "") return null;

    String fileName = photoPath;
    String extension = "";
    Uri tempUri = Uri.parse(photoPath);

    if(tempUri != null) {
      fileName = tempUri.getLastPathSegment();
    } else return null;

    // The extension keeps its dot. For the asset path "Gallery225307/gallery_9/a.jpg", the last
    // segment is "a.jpg" and the extension is ".jpg".
    extension = fileName.substring(fileName.lastIndexOf("."));

    if(isWallPaper) {
      if (fileName != null && !"".equals(fileName)) {
        extension = fileName.substring(fileName.lastIndexOf("."));
        // In wallpaper mode the base name becomes "wallpaper", so "a.jpg" is exported as
        // "wallpaper.jpg", or "wallpaper1.jpg" if that name is already taken.
        fileName = "wallpaper";
      } else {
        fileName = "wallpaper";
        extension = ".jpg";
      }
    } else {
      if (fileName == null || "".equals(fileName)) {
        fileName = "image";
        extension = ".jpg";
      }
    }

    File picturesDirectory;
    // On API 8 and later the platform's public pictures directory is used; older builds build the
    // same path by hand under external storage.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
    } else {
      String newPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID";
      picturesDirectory = new File(newPath);
    }
    // Creates the subfolder and any missing parents on first use.
    if (!picturesDirectory.exists()){
      picturesDirectory.mkdirs();
    }

    String directoryPath = picturesDirectory.getAbsolutePath();

    String uniqueFilePath = null;
    if (directoryPath != null) {
      uniqueFilePath = uniqueFileUri(directoryPath, fileName, extension);
    }

    Uri fileUri = null;
    File exportFile = null;
    if (uniqueFilePath != null) {
      fileUri = Uri.parse(uniqueFilePath);
      if (fileUri != null) {
        exportFile = new File(fileUri.getPath());
      }
    }

    if(exportFile != null) {
      try {
        // The same asset-relative path that getPhotoPath returns is opened as a file descriptor
        // from the app's assets.
        copyAssetToFile(getResources().getAssets().openFd(photoPath), exportFile);

        // The scan broadcast lets the MediaStore index the new file, which findOrInsertMediaUri
        // later looks up.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,fileUri));

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return fileUri;
  }

  /**
   * A FragmentStatePagerAdapter with one page per entry in the photo files array.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each page index to a weak reference to its fragment, so the activity can reach live
     * pages without keeping them alive after destroyItem.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs =
        new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }


      @Override
      public int getCount() {
        return getResources().getStringArray(R.array.Gallery225307_photo_files).length;
      }


    /**
     * Reads the same index from the files, titles and captions arrays, which must therefore be the
     * same length. The file name gets its asset folder prefix, and the current captionsShown is
     * passed so a new page matches the rest.
     */
    @Override
    public Fragment getItem(int pageIndex) {
      String[] photos = null;
      String[] photoTitles = null;
      String[] photoCaptions = null;

      final Resources res = getResources();
      if (res != null) {
        photos = res.getStringArray(R.array.Gallery225307_photo_files);
        photoTitles = res.getStringArray(R.array.Gallery225307_photo_titles);
        photoCaptions = res.getStringArray(R.array.Gallery225307_photo_captions);
      } else {
        return null;
      }

      if (photos == null || photoTitles == null || photoCaptions == null) return null;

      return PhotoViewerFragment.newInstance("Gallery225307/gallery_9/" + photos[pageIndex],
          photoTitles[pageIndex], photoCaptions[pageIndex], captionsShown,
          imageLoader);
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int pageIndex) {
      // Any previous reference stored for this index is cleared before the fragment just returned
      // is recorded.
      Object obj = super.instantiateItem(viewPager, pageIndex);
      if (obj != null) {
        PhotoViewerFragment pvFragment = (PhotoViewerFragment) obj;
        WeakReference<Fragment> fragRef = fragmentRefs.get(pageIndex);
        if (fragRef != null) fragRef.clear();
        fragmentRefs.put(pageIndex, new WeakReference<Fragment>(pvFragment));
      }
      return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // Only the reference is cleared and the map key stays, so later lookups for this page return
      // a reference whose get() is null.
      WeakReference<Fragment> fragRef = fragmentRefs.get(position);
      if (fragRef != null) fragRef.clear();
    }
  }

  /**
   * Returns the asset-relative path of a photo. The empty string means the index is out of range
   * or the entry is blank, and callers test for it.
   */
  private String getPhotoPath(int index) {
    final String[] photoFiles = Gallery225307_Content.this.getResources().getStringArray(
        R.array.Gallery225307_photo_files);

    if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
      return "Gallery225307/gallery_9/" + photoFiles[index];
    }
    return "";
  }

  /**
   * Copies the photo's asset into the app's private files directory under a millisecond-timestamp
   * name that keeps the extension, so "a.png" becomes "<millis>.png". It then wraps that file in a
   * provider URI for an ACTION_SEND intent.
   */
  private Intent buildShareIntent(int index) {
    if (!shareEnabled) return null;

    String photoPath = getPhotoPath(index);
    if (photoPath != "") {
      String extension = photoPath.substring(photoPath.lastIndexOf("."));
      String newFileName = System.currentTimeMillis() + extension;

      File sharedFile = new File(getFilesDir(), newFileName);
      try {
        InputStream inputStream = getAssets().open(photoPath);
        try {
          byte[] bytes = new byte[1024];
          OutputStream outputStream = new FileOutputStream(sharedFile);
          try {
            int num;
            // Copies in 1024-byte chunks until read returns 0 or -1.
            while ((num = inputStream.read(bytes, 0, bytes.length)) > 0) {
              outputStream.write(bytes, 0, num);
            }
          } finally {
            outputStream.close();
          }
        } finally {
          inputStream.close();
        }

        // The authority is the package name followed by ".provider". The read-permission flag
        // below lets the receiving app open the URI.
        Uri sharedUri =
            FileProviderWrapper.getUriForFile(Gallery225307_Content.this.getApplicationContext(),
                Gallery225307_Content.this.getPackageName() + ".provider", sharedFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        return intent;
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  private Intent createShareChooser(int photoIndex) {
    // Returns null when sharing is off or the share intent could not be built.
    if (!shareEnabled) return null;

    final Intent shareIntent = buildShareIntent(photoIndex);
    if (shareIntent == null) return null;
    return Intent.createChooser(shareIntent,
        getString(R.string.share_using));
  }

  private void setAsWallpaper(int photoIndex) {
    if (!wallpaperEnabled) return;

    // On GINGERBREAD and later, or when WallpaperSupport.isChooserSupported() is true, the path goes
    // through the ACTION_ATTACH_DATA chooser. Otherwise the asset is streamed straight into
    // WallpaperManager.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
      attachAsWallpaper(photoIndex);
    } else {
      String photoPath = getPhotoPath(photoIndex);
      if (photoPath == "") return;

      try {
        // Marks the set as pending so the wallpaper-changed broadcast produces the success toast.
        // An IOException clears the flag and shows the failure toast instead.
        wallpaperPending = true;
        InputStream inputStream = getResources().getAssets().open(photoPath);
        try {
          WallpaperManager.getInstance(this).setStream(inputStream);
        } finally {
          inputStream.close();
        }
        Gallery225307_Content.this.getActivityTitleForAnalytics();
      } catch (IOException ex) {
        wallpaperPending = false;
        Toast.makeText(Gallery225307_Content.this, R.string.failed_to_set_wallpaper,
            Toast.LENGTH_LONG).show();
      }
    }
  }

  private void attachAsWallpaper(int photoIndex) {
    if (!wallpaperEnabled) return;

    // Returns early when the page has no photo, before any file is exported.
    String photoPath = getPhotoPath(photoIndex);
    if (photoPath == "") return;

    // Past the guard above, wallpaperEnabled is true, so the export uses the "wallpaper" base
    // name.
    Uri uri = exportPhoto(photoIndex, wallpaperEnabled);

    // Converts the exported file into a MediaStore content URI. The attach-data chooser is offered
    // only when one is found or inserted.
    Uri result = findOrInsertMediaUri(this, new File(uri.getPath()));

    if (result != null) {
      final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(result, "image/*");
      intent.putExtra("mimeType", "image/*");
      intent.addFlags(
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      final Intent chooser = Intent.createChooser(intent,
          getString(R.string.set_as_chooser_title));
      // A new-task flag is added to the chooser before it is started.
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      Gallery225307_Content.this.getActivityTitleForAnalytics();

      try {
        startActivity(chooser);
      } catch (ActivityNotFoundException ex) {
        // When no activity can handle the chooser, the fallback screen is opened if one exists;
        // otherwise the asset is streamed straight into WallpaperManager.
        if (WallpaperSupport.hasFallback()) {
          WallpaperSupport.openFallback(Gallery225307_Content.this);
        } else {
          // No app can handle the chooser: set the wallpaper directly.
          try {
            if (photoPath == "") return;

            try {
              wallpaperPending = true;
              InputStream inputStream = getResources().getAssets().open(photoPath);
              try {
                WallpaperManager.getInstance(this).setStream(inputStream);
              } finally {
                inputStream.close();
              }
              Gallery225307_Content.this.getActivityTitleForAnalytics();
            } catch (IOException ex2) {
              wallpaperPending = false;
              Toast.makeText(Gallery225307_Content.this,
                  R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          } catch (NullPointerException ex2) {}
        }
      }
    }
  }

  /**
   * Reacts to every wallpaper change but only toasts when this activity started a direct set. The
   * flag is then cleared, so a second change in a row shows nothing.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Copies in 8192-byte chunks until read returns -1. Errors are printed and rethrown to the
   * caller, and both streams are closed in the finally block.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File newFile)
          throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
      byte[] buff = new byte[8192];
      int length = 0;
      while ((length = inputStream.read(buff)) != -1) {
        outputStream.write(buff, 0, length);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Both buttons share one listener, which must tell them apart by the which argument.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
  }

  /**
   * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns the
   * content URI with its id appended; id 42 gives EXTERNAL_CONTENT_URI/42. If no row exists but
   * the file does, a new row holding only that path is inserted. Otherwise it returns null.
   */
  private static Uri findOrInsertMediaUri(final Context context, final File file) {
    final String path = file.getAbsolutePath();
    ContentResolver contentResolver = context.getContentResolver();

    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    Cursor cursor = contentResolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
        MediaStore.MediaColumns.DATA + "=? ",
        new String[]{path},
        null
    );

    try {
      if ((cursor != null) && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        return Uri.withAppendedPath(contentUri, String.valueOf(id));

      } else if (file.exists()) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DATA, path);
        return contentResolver.insert(contentUri, contentValues);

      } else {
        return null;
      }
    } finally {
      if (cursor != null) {
        // The cursor is closed on every return path, including the insert and null branches.
        cursor.close();
      }
    }
  }

  // Builds a file:// URI for a name that does not exist yet, appending 1, 2, ... on clashes.
  private static String uniqueFileUri(
      String parentDirectory,
      String baseName,
      String extension) {
    String numberedName = baseName + extension;
    int fileNumber = 0;
    File file = new File(parentDirectory, numberedName);
    while (file.exists()) {
      fileNumber++;
      numberedName = baseName + fileNumber + extension;
      file = new File(parentDirectory, numberedName);
    }
    StringBuffer itemPath = new StringBuffer();
    itemPath.append("file://");
    itemPath.append(parentDirectory);
    itemPath.append(File.separator);
    itemPath.append(numberedName);
    return itemPath.toString();
  }

  /**
   * If write-storage permission is already granted, the wallpaper is set for the current page at
   * once. Otherwise a rationale dialog or a direct request is shown, and
   * onRequestPermissionsResult continues the flow.
   */
  private void ensureStoragePermission() {
    permissionRequestCode = 2;

    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                // Only the OK button requests the permission; Cancel closes the dialog with no
                // further action.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  ActivityCompat.requestPermissions(Gallery225307_Content.this,
                      new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      permissionRequestCode);
                }
              }
            });
      } else {
        ActivityCompat.requestPermissions(Gallery225307_Content.this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            2);
      }
    } else {
      setAsWallpaper(viewPager.getCurrentItem());
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // An empty result array or a denial leaves the wallpaper unset, and nothing is shown.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(viewPager.getCurrentItem());
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

}
