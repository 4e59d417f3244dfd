/*
 * Shows a swipeable gallery of photos bundled as app assets, with menus to toggle captions, share
 * the current photo or set it as wallpaper. Photo file names, titles and captions come from
 * parallel string arrays, and the nested pager adapter builds one viewer fragment per index and
 * keeps weak references to them. Those references let caption visibility be pushed to live pages,
 * and the caption flag survives activity recreation through the saved-state bundle. Setting a
 * wallpaper goes through a storage permission check, then either streams the asset to the
 * wallpaper manager or exports it to public Pictures storage and offers an ATTACH_DATA chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast when the system
 * reports the change, and sharing copies the asset to a timestamped internal file exposed through
 * a file provider URI.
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
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * Detail activity that hosts the photo pager and listens to its page events itself, so caption
 * state can be applied as pages scroll or are selected.
 */
public class Gallery225298_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int pendingPosition = -1;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" key.
     */
    private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate opens the pager on the index passed in the starting intent instead of
     * the first photo.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsAvailable = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct wallpaper write and cleared by the receiver or by a failed
     * write, so only wallpaper changes made here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value; onCreate replaces it from saved state or captionsAvailable before any
     * fragment is built.
     */
    private boolean captionsVisible = captionsAvailable;
    private ImageLoader imageLoader = null;
    /**
     * Set to 2 by requestStoragePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the same literal 2.
     */
    private int permissionRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery225298_activity_title);

        // On recreation the saved flag wins and defaults to true if the key is absent; on a fresh
        // start captions follow captionsAvailable.
        captionsVisible =
                savedInstanceState != null ?
                        savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

        imageLoader = ImageLoader.getInstance(this);

        // Listen for wallpaper changes to confirm that the wallpaper has been set
        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Stays registered for the whole activity lifetime; onDestroy unregisters it, and both
        // calls must stay paired.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 16dp gap between pages into pixels for the current screen, e.g. 32 px at a
        // density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Show the image requested by the intent that started this activity
        if (useIntentIndex)
        {
            // -1 marks "no index supplied", so a missing bundle or a missing extra leaves the
            // pager on page 0; the jump is not animated so the requested photo shows at once.
            int initialIndex = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                initialIndex = bundle.getInt("index_position", -1);
            if (initialIndex != -1)
                pager.setCurrentItem(initialIndex, false);
        }

        // Set up the content ad
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same ad placement is loaded again in onDelayedAdLoad when the base activity triggers
        // a delayed load.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.contentAdSlot);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Repeats the load into the same contentAdLayout used in onCreate.
        super.onDelayedAdLoad();

        // Set up the content ad
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.contentAdSlot);
    }
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery225298_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Switch unpinned detail styles to their pinned counterparts
        int superResId = super.getDetailOverridesResId();
        // Maps the two unpinned detail styles to their pinned forms, e.g. UnpinnedNoImage becomes
        // PinnedNoImage; any other style id is returned unchanged.
        switch (superResId)
        {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
            {
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            }
            case R.style.DetailOverrides_UnpinnedNoImage:
            {
                return R.style.DetailOverrides_PinnedNoImage;
            }
        }
        return superResId;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Removes inflated items for features that are turned off so they never appear, leaving
        // onOptionsItemSelected unreachable for them.
        if (menu != null)
        {
            if (!captionsAvailable)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code with id R.id.share, which is the id
        // onOptionsItemSelected dispatches on, and is forced onto the toolbar with a share icon.
        if (shareEnabled)
        {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are told apart by group id (1 for wallpaper, 3 for share), since every item uses
        // id 0; onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final int position = pager.getCurrentItem();
        // Every context action works on the page currently shown; unmatched groups fall through to
        // the superclass.
        if (position != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                {
                    if (wallpaperEnabled)
                        requestStoragePermission();
                    return true;
                }
                // Group 2 is consumed without any action; no item in this group is added by
                // onCreateContextMenu.
                case 2:
                {
                    return true;
                }
                case 3:
                {
                    if (shareEnabled)
                    {
                        // createShareChooser returns null when sharing is off or the asset copy
                        // fails, in which case nothing is started.
                        Intent intent = createShareChooser(position);
                        if (intent != null)
                            startActivity(intent);
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        switch (id)
        {
            case R.id.set_as_wallpaper:
            {
                // Wallpaper goes through the permission flow first; setAsWallpaper runs now if
                // permission is already held, or later from onRequestPermissionsResult.
                requestStoragePermission();
                return true;
            }

            case R.id.share:
            {
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            }

            case R.id.captions:
            {
                // Flips the flag and animates only the visible page; the loop below updates the
                // other pages without animation.
                captionsVisible = !captionsVisible;
                final int currentPosition = pager.getCurrentItem();
                updateFragmentCaptions(currentPosition, captionsVisible,true);

                // Apply the caption state to all other photo fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    // Pages never created or already destroyed have no live fragment, so their
                    // references are missing or cleared and they are skipped; they pick up the
                    // flag when getItem builds them.
                    final WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                        fragment = fragmentRef.get();
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentPosition && photoViewerFragment != null)
                        photoViewerFragment.setCaptionsVisible(captionsVisible, false);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    @Override
    public void onDestroy()
    {
        // Unregisters the receiver registered in onCreate; the activity must not be destroyed
        // without this call.
        super.onDestroy();

        // Unregister the wallpaper broadcast receiver
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the caption state
        if (outState != null)
        {
            // Key "CaptionState" is the same one read by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restore Caption state
        if (savedInstanceState != null)
        {
            // Read before calling super, with the same default of true used by onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void requestStoragePermission()
    {
        // Checks WRITE_EXTERNAL_STORAGE because attachAsWallpaper exports the photo to external
        // storage.
        permissionRequestCode = 2;
        int hasStoragePermission = ContextCompat.checkSelfPermission(Gallery225298_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            // When the system says a rationale is due, the request is made only after the user
            // presses OK in the dialog; Cancel closes it and nothing else happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery225298_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Gallery225298_Content.this, new String[]
                                        {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, permissionRequestCode);
                            }
                        }
                    }
                };
                showPermissionRationale(rationale, onClickListener);
            }
            else
            {
                // Requests directly with code 2, the value onRequestPermissionsResult looks for.
                ActivityCompat.requestPermissions(Gallery225298_Content.this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 2);
            }
        }
        else
        {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only code 2 is handled here; an empty grant array (cancelled request) or a denial leaves
        // the wallpaper unset with no message.
        if (requestCode == 2)
        {
            // If request is cancelled, the result arrays are empty
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission granted by the user
                setAsWallpaper(pager.getCurrentItem());
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * position is the page on the left of the swipe and position + 1 the page coming in, e.g.
     * moving between pages 3 and 4 updates both; updateFragmentCaptions ignores indices past the
     * last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Update visibility of captions when paging
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Fragment pager adapter for the photo set
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps page index to a weak reference of its fragment, so the map never keeps a fragment
         * alive after the pager's fragment manager lets it go.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public int getCount()
        {
            // Page count is the length of the photo file array, read from resources on each call.
            return getResources().getStringArray(R.array.Gallery225298_photo_files).length;
        }

        @Override
        public Fragment getItem(final int position)
        {
            final Resources resources = getResources();
            if (resources != null)
            {
                // The three arrays are read as parallel lists, so position must be valid in each;
                // the photo path is the file name under the gallery_1 asset folder.
                final String[] photoNames = resources.getStringArray(R.array.Gallery225298_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery225298_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery225298_photo_captions);
                if (photoNames != null && photoTitles != null && photoCaptions != null)
                    return PhotoViewerFragment.newInstance("Gallery225298/gallery_1/" + photoNames[position], photoTitles[position],
                            photoCaptions[position], captionsVisible, imageLoader);
            }
            // Returned only when resources or an array is unavailable.
            return null;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            // Clears the reference but keeps its map entry, so the caption loop sees a null
            // fragment for this index.
            super.destroyItem(container, position, object);

            final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
                fragmentRef.clear();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            // FragmentStatePagerAdapter returns the fragment already created for this position
            // when there is one and otherwise builds one through getItem; any older reference for
            // the position is cleared and replaced.
            final Object obj = super.instantiateItem(container, position);
            if (obj != null)
            {
                final PhotoViewerFragment photoFragment = (PhotoViewerFragment) obj;
                final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                    fragmentRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }

            return obj;
        }
    }

    /**
     * Convenience function to update a photo's caption visibility
     *
     * @param position    The position of the photo
     * @param visible     The caption visibility state
     * @param useAnimation Set to true to animate the caption visibility
     */
    private void updateFragmentCaptions(final int position, final boolean visible, final boolean useAnimation) {
        // Out-of-range positions are ignored, which covers position + 1 from onPageScrolled on the
        // last page and a -1 position.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Goes through instantiateItem so it receives the fragment the pager already holds for
            // the position, or a newly created one.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
                fragment.setCaptionsVisible(visible, useAnimation);
        }
    }

    /**
     * Broadcast receiver for wallpaper change notifications
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The system sends ACTION_WALLPAPER_CHANGED for any wallpaper change, so the pending
            // flag limits the toast to changes requested here and is reset after one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's panPosition on every page change, before the caption state is applied
        // to the new page.
        pager.panPosition = null;

        // Apply the caption state to the selected page
        updateFragmentCaptions(position, captionsVisible, false);
    }

    private Uri exportPhoto(int index, final boolean asWallpaper)
    {
        // getPhotoAssetPath returns an empty string for an out-of-range index or an empty array
        // entry, and then no export happens and null is returned.
        final String assetName = getPhotoAssetPath(index);
        if (assetName != "")
        {
            final Uri uri = Uri.parse(assetName);
            if (uri != null)
            {
                // Construct file name and extension to export photo to
                String fileName = uri.getLastPathSegment();
                // The extension runs from the last dot of the last path segment, e.g.
                // "gallery_1/bus.png" gives ".png".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the extension is kept, e.g.
                // "wallpaper.png"; otherwise the original file name is kept, with "image.jpg" used
                // when the name is empty.
                if (asWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    ext = ".jpg";
                }
                File exportFolder;
                // From FROYO on, the folder sits under the public Pictures directory; older
                // versions build the same Pictures path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
                }
                else
                {
                    exportFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
                }

                // Create export folder
                if (!exportFolder.exists())
                {
                    // Creates the folder and any missing parents on first export.
                    exportFolder.mkdirs();
                }

                // Default to export folder
                String folder = exportFolder.getAbsolutePath();

                // Determine unique name for exported file
                if (folder != null)
                    folder = uniqueFilePath(folder, fileName, ext);

                final Uri exportUri = folder != null ? Uri.parse(folder) : null;
                final File exportFile = exportUri != null ? new File(exportUri.getPath()) : null;

                if (exportFile != null)
                {
                    try
                    {
                        // Copies the asset through a file descriptor; copyAssetToFile closes its
                        // own streams.
                        final AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetName);

                        // Export photo from asset
                        copyAssetToFile(assetFD, exportFile);

                        // Media scan the generated photo
                        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
                        // Asks the media scanner to index the new file so it can appear in the
                        // media store.
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (final IOException e)
                    {
                        // On a copy failure the error is printed and the export URI is still
                        // returned to the caller.
                        e.printStackTrace();
                    }
                }
                return exportUri;
            }
        }
        return null;
    }

    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onClickListener)
    {
        // One listener serves both buttons and tells them apart by the which value it receives.
        new AlertDialog.Builder(Gallery225298_Content.this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }
    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and returns
     * its content URI built from the _ID; if none is found and the file exists, inserts a new row
     * for that path, otherwise returns null.
     */
    private static Uri findOrInsertMediaUri(final Context context,
                                            final File file)
    {
        final String path = file.getAbsolutePath();
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { BaseColumns._ID }, Images.Media.DATA + "=? ",
                new String[] { path }, null);

        Uri mediaUri = null;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // Only the first matching row is used when several rows share the path.
                final int idIndex = cursor.getColumnIndex(Images.Media._ID);
                final int id = cursor.getInt(idIndex);
                mediaUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            }
            cursor.close();
        }

        if (mediaUri == null && file.exists())
        {
            ContentValues values = new ContentValues();
            values.put(Images.Media.DATA, path);
            mediaUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return mediaUri;
    }

    private static String uniqueFilePath(final String path, final String name, final String ext)
    {
        // Tries the plain name first, then appends an increasing counter, e.g. with wallpaper.png
        // and wallpaper1.png present the result ends in wallpaper2.png.
        String fileName = name + ext;
        File f = new File(path, fileName);
        int i = 0;
        while (f.exists())
        {
            i++;
            fileName = name + String.valueOf(i) + ext;
            f = new File(path, fileName);
        }
        final String root = "file://";
        return root + path + File.separator + fileName;
    }

    /*
 * Copies the contents of an asset to outFile
 */
    private static void copyAssetToFile(final AssetFileDescriptor assetFD, final File outFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFD.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // Prints and rethrows, so exportPhoto's catch sees the failure after the finally block
            // has closed the streams.
            throw ioe;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int index)
    {
        if (shareEnabled)
        {
            // Share the image via another app
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // Uses a wildcard image MIME type, so receiving apps are not told the exact image
            // format.
            intent.setType("image/*");

            final String assetName = getPhotoAssetPath(index);
            if (assetName != "")
            {
                Uri attachmentUri = null;
                final String attachmentFileExt = assetName.substring(assetName.lastIndexOf("."));
                // The copy is named after the current time in milliseconds plus the asset's
                // extension, so every share writes a new file into internal storage.
                final String attachmentFileName = System.currentTimeMillis() + attachmentFileExt;
                final File attachmentFile = new File(getFilesDir(), attachmentFileName);

                try
                {
                    // Generate a temporary file
                    final InputStream in = getAssets().open(assetName);
                    try
                    {
                        final byte[] buffer = new byte[1024];
                        int length;
                        final FileOutputStream out = new FileOutputStream(attachmentFile);
                        try
                        {
                            // Copies in 1 KB chunks, stopping when read returns zero or -1; the
                            // nested finally blocks close the output, then the input.
                            while ((length = in.read(buffer, 0, buffer.length)) > 0)
                            {
                                out.write(buffer, 0, length);
                            }
                        }
                        finally
                        {
                            out.close();
                        }
                    }
                    finally
                    {
                        in.close();
                    }

                    // Provide access to the temporary file
                    attachmentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", attachmentFile);

                    // Grants the receiving app read access to the content URI for this intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);

                }
                catch (final Exception e)
                {
                    // Any failure during the copy or URI creation yields null, and the callers
                    // then start no activity.
                    return null;
                }
                return intent;
            }

        }
        return null;
    }

    private Intent createShareChooser(int index)
    {
        if (shareEnabled)
        {
            // Wraps the send intent in a system chooser titled with share_using, so the user picks
            // the target app.
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    private String getPhotoAssetPath(int index)
    {
        final Resources resources = getResources();
        final String[] photoPaths = resources.getStringArray(R.array.Gallery225298_photo_files);
        // Bounds-checks against the same file array the adapter uses and returns "" for bad
        // indices or empty entries, which callers check for.
        if (index >= 0 && index < photoPaths.length)
        {
            if (!"".equals(photoPaths[index]))
            {
                return "Gallery225298/gallery_1/" + photoPaths[index];
            }
        }
        return "";
    }

    private void setAsWallpaper(final int index)
    {
        if (wallpaperEnabled)
        {
            // The direct write is used only below GINGERBREAD when WallpaperSupport reports no
            // chooser support; all other cases go through attachAsWallpaper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
            {
                // Set the wallpaper directly from the asset
                final String photoAsset = getPhotoAssetPath(index);
                if (photoAsset != "")
                {
                    try
                    {
                        // Raised before setStream so the change broadcast that follows is answered
                        // with the success toast; the catch lowers it again.
                        wallpaperPending = true;
                        final InputStream stream = getResources().getAssets().open(photoAsset);
                        try
                        {
                            // The stream is closed in finally whether or not setStream succeeds.
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        finally
                        {
                            stream.close();
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (final IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            attachAsWallpaper(index);
        }
    }

    private void attachAsWallpaper(final int index)
    {
        if (wallpaperEnabled)
        {
            final String photoAsset = getPhotoAssetPath(index);
            if (photoAsset != "")
            {
                // wallpaperEnabled is true on this path, so the export is saved under a
                // "wallpaper" base name.
                final Uri photoUri = exportPhoto(index, wallpaperEnabled);

                // Pass a Media Provider content Uri of the exported photo with ATTACH_DATA
                final File mediaFile = new File(photoUri.getPath());
                final Uri mediaProviderUri = findOrInsertMediaUri(this, mediaFile);

                // Without a media store URI no chooser is offered and the method returns silently.
                if (mediaProviderUri != null)
                {
                    final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaProviderUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Grants read and write on the media URI to whichever app handles the
                    // ATTACH_DATA intent.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added so the chosen app can start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try
                    {
                        // A successful start ends here; the rest only runs when no activity can
                        // handle the chooser.
                        startActivity(chooserIntent);
                        return;
                    }
                    catch (final ActivityNotFoundException e)
                    {
                        // Fallback order when no handler exists: the device wallpaper picker from
                        // WallpaperSupport if it has one, otherwise writing the asset straight to
                        // the wallpaper manager.
                        if (WallpaperSupport.hasFallback())
                        {
                            // Open the device's own wallpaper picker instead
                            WallpaperSupport.openFallback(this);
                            return;
                        }

                        // Fall back to setting the wallpaper directly from the asset
                        try
                        {
                            if (photoAsset != "")
                            {
                                try
                                {
                                    // Same direct write as in setAsWallpaper, with the pending
                                    // flag raised first so the broadcast produces the success
                                    // toast.
                                    wallpaperPending = true;
                                    final InputStream stream = getResources().getAssets().open(photoAsset);
                                    try
                                    {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    }
                                    finally
                                    {
                                        stream.close();
                                    }

                                    getActivityTitleForAnalytics();
                                    return;
                                }
                                catch (final IOException ioe)
                                {
                                    wallpaperPending = false;
                                    // On a read or write failure the flag is lowered and a failure
                                    // toast replaces the success toast.
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        }
                        catch (NullPointerException npe)
                        {
                            return;
                        }
                    }
                }
            }
        }
    }
}
