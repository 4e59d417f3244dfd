/*
 * Shows a swipeable gallery of photos bundled as assets, one page per entry in the photo file
 * string array, and lets the user share the current photo, set it as wallpaper or toggle captions.
 * The pager adapter builds each page from three parallel string arrays (files, titles, captions)
 * and keeps weak references to the fragments it creates, so a caption toggle can reach pages that
 * already exist. Sharing copies the asset into internal storage and hands it out through a file
 * provider URI. Setting a wallpaper first checks storage permission, then copies the asset into
 * the public Pictures folder, registers it with the media store and launches an attach-data
 * chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while a direct wallpaper write is pending.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.MeltaRen.Update.NextDesignGeneration.AdConfig.AdPlacements;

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

public class Gallery225299_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it with the "material" key.
	 */
	private static AndromoActivity.ReachabilityChecker parentChecker;
	
	static {
		parentChecker = new AndromoActivity.ReachabilityChecker();
	}
	
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int selectedIndex = -1;
	/**
	 * While true, onCreate reads the starting page from the intent's index extra.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Set to 2 in checkStoragePermission and used as the request code from the rationale dialog;
	 * onRequestPermissionsResult only acts on code 2.
	 */
	private int storagePermissionRequest;
	/**
	 * With wallpaperEnabled false, the wallpaper menu item is removed, no wallpaper context item
	 * is added, and both wallpaper methods return at once.
	 */
	private boolean wallpaperEnabled = false, shareEnabled = true, captionsAvailable = false;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set true just before a direct WallpaperManager write; cleared by the receiver when the
	 * wallpaper-changed broadcast arrives, or on IOException.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Field initializers run in declaration order, so this copies the already-set
	 * captionsAvailable value; onCreate overwrites it.
	 */
	private boolean captionsVisible = captionsAvailable;
	
	private static final String EXTRA_INDEX_POSITION = "index_position";
	
	private ImageLoader imageLoader = null;
	
	private static final String EXTRA_CAPTIONS_VISIBLE = "CaptionState";
	
	
	/**
	 * Maps a pager position to an asset-relative path, or to an empty string when the position is
	 * out of range or the array entry is empty. Example: position 0 with entry "a.jpg" gives
	 * "Gallery225299/gallery_2/a.jpg"; position -1 gives "". Callers treat the empty result as
	 * "nothing to act on".
	 */
	private String getPhotoPath(int position) {
		String result = "";
		Resources res = this.getResources();
		String[] paths = res.getStringArray(R.array.Gallery225299_photo_files);
		if (position >= 0 && position < paths.length) {
			if (!"".equals(paths[position])) {
				result = "Gallery225299/gallery_2/" + paths[position];
			}
		}
		return result;
	}
	
	/**
	 * Returns null when sharing is off, the position has no photo, or any step of the copy fails,
	 * so the share action then does nothing.
	 */
	private Intent buildShareIntent(int position) {
		if (!shareEnabled) {
			return null;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		
		String photoPath = this.getPhotoPath(position);
		if (photoPath == "") {
			return null;
		}
		
		// Extension including its dot, e.g. "a.jpg" gives ".jpg".
		String ext = photoPath.substring(photoPath.lastIndexOf("."));
		// Naming the copy by the millisecond clock keeps a later share from overwriting an earlier
		// copy that a receiving app may still be reading.
		String photoFileName = new StringBuilder().append(System.currentTimeMillis()).append(ext).toString();
		File photoFile = new File(getFilesDir(), photoFileName);
		
		try {
			final InputStream iStream = this.getAssets().open(photoPath); 
			try {
				// Copies in 1 KB chunks until read returns 0 or -1.
				byte[] buffer = new byte[1024];
				FileOutputStream oStream = new FileOutputStream(photoFile);
			
				try {
					int read = 0;
			
					while ((read = iStream.read(buffer, 0, 1024)) > 0) {
						oStream.write(buffer, 0, read);
					}
				} finally {
					// Output is closed before input; the nested finally blocks close both even
					// when the copy throws.
					oStream.close();
				}
			} finally {
				iStream.close();
			}
			// The authority is the package name plus ".provider", which must match the provider
			// declared for this app and that provider must expose the internal files directory.
			Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", photoFile);
			// Without this grant the receiving app could not open the content URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		} catch (Exception e) {
			return null;
		}
		
		return shareIntent;
	}
	
	private Intent createShareChooser(int position) {
		if (!shareEnabled) {
			return null;
		}
		Intent shareIntent = buildShareIntent(position);
		
		
		
		// Wraps the share intent in a chooser titled from resources, or passes null through.
		return (shareIntent == null)?null: Intent.createChooser(shareIntent, this.getString(R.string.share_using));
	}
	
	/**
	 * Checks storage permission before any wallpaper work, since the chooser path writes a copy
	 * into public external storage. When permission is granted it goes straight to setAsWallpaper;
	 * otherwise the result arrives later in onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		this.storagePermissionRequest = 2;
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(this.pager.getCurrentItem());
		}
		else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Only the positive button requests permission; cancel reaches the same listener
				// but matches no case, so nothing happens.
				showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery225299_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest); 
							break;
						}
					}
				});
			}
			else {
				// The literal 2 is the same request code stored in the field above.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}	
	}
	
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }
	
	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}
		// On SDK 9 and up, the chooser path is always taken. The direct WallpaperManager write
		// below runs only on older devices where WallpaperSupport does not ask for the chooser.
		if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
			setWallpaperViaChooser(position);
			return;
		}
		
		
		// Direct path: streams the asset straight into WallpaperManager and relies on the
		// wallpaper-changed broadcast to confirm success.
		String photoPath = this.getPhotoPath(position);
		if (photoPath != "") {
			try {
				wallpaperPending = true;
				final InputStream iStream = this.getResources().getAssets().open(photoPath);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				try {
					wallpaperManager.setStream(iStream);
				} finally {
					iStream.close();
				}
				this.getActivityTitleForAnalytics();
				
			} catch (IOException e) {
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			} 
		}
	}
	
	/**
	 * Looks the file up in the external images table by absolute path in the DATA column and
	 * returns a content URI ending in its row id. If no row matches and the file exists, it
	 * inserts a new row and returns that URI; otherwise it returns null. The cursor is closed in
	 * finally on every path.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		// Find the file in the media database.
        final String filename = file.getAbsolutePath();
        final Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{filename}, null);
        try {
            if (c != null && c.moveToFirst()) {
                final int idIndex = c.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                final int id = c.getInt(idIndex);
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }

            // The file isn't registered in the media database, so insert it.
            if (file.exists()) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filename);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
	}
	
	private Uri copyToPictures(int adapterPosition, boolean isForWallpaper) {
		String assetFileName = getPhotoPath(adapterPosition);
		File imageFile = null;
		Uri imageUri = null;
		if (assetFileName != "") {
			imageUri = Uri.parse(assetFileName);
			if (imageUri != null) {
				// Parsing the relative asset path as a URI lets getLastPathSegment pull out the
				// bare file name.
				String imageFileName = imageUri.getLastPathSegment();
				String imageExtension = imageFileName.substring(imageFileName.lastIndexOf("."));
				
				if (isForWallpaper) {
					if (imageFileName != null && !"".equals(imageFileName)) {
						imageExtension = imageFileName.substring(imageFileName.lastIndexOf("."));
						imageFileName = "wallpaper";
						
					}
					else {
						imageExtension = ".jpg";
						imageFileName = "wallpaper";
					}
				}
				else {
					if (imageFileName == null || "".equals(imageFileName)) {
						imageExtension = ".jpg";
						imageFileName = "image";
					}
				}
				
				
				
				File rootFolder;
				// API 8 and up asks the platform for the public Pictures directory; older builds
				// the same path by hand.
				if (Build.VERSION.SDK_INT >= 8) {
					rootFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
				}
				else {
					rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");
				}
				
				// Created when missing so the copy below has a parent directory.
				if (!rootFolder.exists())
					rootFolder.mkdirs();
				
				String uniqueFile = rootFolder.getAbsolutePath();
				if (uniqueFile != null) {
					uniqueFile = uniqueFileName(uniqueFile, imageFileName, imageExtension);
					
				}
				if (uniqueFile != null) {
					imageUri = Uri.parse(uniqueFile);
					if (imageUri != null)
					imageFile = new File(imageUri.getPath());
				}
				else {
					imageUri = null;
				}
				if (imageFile != null)
				try {
					// openFd works only for assets stored uncompressed in the package; otherwise
					// it throws IOException, which is printed here while the URI is still
					// returned.
					copyAsset(this.getResources().getAssets().openFd(assetFileName), imageFile);
					// Asks the media scanner to index the new file so gallery apps can see it.
					Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
					sendBroadcast(localIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}		
			}
		}
		return imageUri;
	}
	
	/**
	 * Copies the photo to Pictures, resolves a media store URI for it and offers it to any app
	 * that accepts ATTACH_DATA, such as a wallpaper setter. When no such app exists,
	 * WallpaperSupport's fallback is used if present, otherwise the asset is written directly
	 * through WallpaperManager.
	 */
	private void setWallpaperViaChooser(int position) {
		if (!wallpaperEnabled) {
			return;
		}
		
		String photoPath = this.getPhotoPath(position);
		if (photoPath != "") {
			// wallpaperEnabled is always true here, since the method returned earlier otherwise,
			// so the copy is named "wallpaper".
			Uri photoUri = copyToPictures(position, wallpaperEnabled);
			// Receivers of ATTACH_DATA get a media store content URI rather than the raw file URI.
			Uri mediaUri = findOrInsertMediaUri(this, new File(photoUri.getPath()));
			if (mediaUri != null) {
				Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				wallpaperIntent.setDataAndType(mediaUri, "image/*");
				wallpaperIntent.putExtra("mimeType", "image/*");
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				wallpaperIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
				// The flag is set on the chooser intent itself, not the wrapped one.
				wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getActivityTitleForAnalytics();
				
				try {
					startActivity(wallpaperIntent);
				} 
				catch(ActivityNotFoundException e) {
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.openFallback(this);
					}
					else {
						try {
							if (photoPath != "") {
								try {
									// Same direct write as in setAsWallpaper, reached only when no
									// activity handled the chooser and no fallback exists.
									wallpaperPending = true;
									final InputStream iStream = this.getResources().getAssets().open(photoPath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									try {
										wallpaperManager.setStream(iStream);
									} finally {
										iStream.close();
									}
									this.getActivityTitleForAnalytics();
									
								} catch (IOException iOE) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								} 
							}
						}
						catch (NullPointerException n) {}
					}
				}
			}
		}
	}
	
	/**
	 * Buffered 8 KB copy from the asset descriptor's stream into outputFile. Errors are printed
	 * and rethrown; both streams are closed in finally, input first.
	 */
	private static void copyAsset(AssetFileDescriptor enclosedAssetFile, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(enclosedAssetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
        	e.printStackTrace();
        	throw e;
        }
        finally {
            try {
            	if (input != null) {
            		input.close();
            	}
            	if (output != null) {
            		output.close();
            	}
            }
            catch (IOException e) {
            	e.printStackTrace();
            	throw e;
            }
        }
    }
	
	private static String uniqueFileName(String parentPath, String fileName, String extension) {
		int uniquenessInt = 0;
		String uniqueness = "";
		File uniqueFile = new File(parentPath, fileName + uniqueness + extension);
		while (uniqueFile.exists()) {
			uniquenessInt++;
			uniqueness = Integer.toString(uniquenessInt);
			uniqueFile = new File(parentPath, fileName + uniqueness + extension);
		}

		return "file://" + parentPath + File.separator + fileName + uniqueness + extension;
	}
	
	/**
	 * instantiateItem returns the fragment the adapter already holds for that position or creates
	 * one; the bounds check lets callers pass position + 1 at the last page without effect.
	 */
	private void updateFragmentCaptions(int adapterPosition, boolean captionVisibility, boolean animateImmediately) {
		if (adapterPosition >= 0 && adapterPosition < this.adapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) this.adapter.instantiateItem(pager, adapterPosition);
			if (photoFragment != null) {
				photoFragment.setCaptionsVisible(captionVisibility, animateImmediately);
			}
		}
	}
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery225299_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * Swaps each unpinned detail style for its pinned counterpart; any other style passes through
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int detailStyleId = super.getDetailOverridesResId();
		
		if (detailStyleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailStyleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (detailStyleId == R.style.DetailOverrides_UnpinnedNoImage) {
			detailStyleId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return detailStyleId;
	}
	
	
	/**
	 * Inflates the shared photo menu, drops the caption and wallpaper items this gallery does not
	 * offer, and adds a share item that always shows as a toolbar action with an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;
			case R.id.captions:
				// The current page animates its caption change; every other held page switches at
				// once below.
				this.captionsVisible = !this.captionsVisible;
				int adapterPosition = this.pager.getCurrentItem();
				updateFragmentCaptions(adapterPosition, this.captionsVisible, true);
				// Update the other fragments that are still held by the adapter.
				PhotoViewerFragment photoFragment;
				for (int i = 0; i < this.adapter.getCount(); i++) {
					Fragment fragment = null;
					// Entries whose fragment was destroyed or collected yield null and are
					// skipped.
					WeakReference<Fragment> fragmentRef = this.adapter.fragmentRefs.get(i);
					if (fragmentRef != null) {
						fragment = fragmentRef.get();
					}
					photoFragment = (PhotoViewerFragment) fragment;
					if (i != adapterPosition && photoFragment != null) {
						photoFragment.setCaptionsVisible(this.captionsVisible, false);
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share; group 2 is
	 * consumed without action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int adapterPosition = this.pager.getCurrentItem();
		if (adapterPosition == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 3:
				if (shareEnabled) {
					Intent shareChooser = createShareChooser(adapterPosition);
					if (shareChooser != null) {
						startActivity(shareChooser);
					}
				}
				return true;
			case 2:
				return true;
			case 1:
				if (wallpaperEnabled) {
					checkStoragePermission();
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		
		if (shareEnabled) {
			menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
		}
	}
	
	/**
	 * Restores caption visibility (defaulting to true when the key is absent), registers the
	 * wallpaper receiver, sets up the pager with a 16dp page margin, jumps to the index from the
	 * intent if one was given, and loads the content ad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(R.string.Gallery225299_activity_title);
		if (savedInstanceState != null) {
			this.captionsVisible = savedInstanceState.getBoolean(EXTRA_CAPTIONS_VISIBLE, true);
		}
		else {
			this.captionsVisible = captionsAvailable;
		}
		
		this.imageLoader = ImageLoader.getInstance(this);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(this.wallpaperReceiver, intentFilter);
		
		this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // Page margin of 16dp.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        int indexPosition = -1;
        if (useIntentIndex) {
        	Bundle bundle = this.getIntent().getExtras();
            indexPosition = (bundle != null)?bundle.getInt(EXTRA_INDEX_POSITION, -1) :-1;
            if (indexPosition != -1) {
            	// Jumps without animation so the pager opens directly on the requested photo.
            	this.pager.setCurrentItem(indexPosition, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacements.contentAdSlot);
	}
	
	/**
	 * Supplies one PhotoViewerFragment per photo entry and records each created fragment in
	 * fragmentRefs, keyed by position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Weak references let the activity reach live fragments without keeping destroyed ones in
		 * memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// The reference is cleared but the map entry stays, so later lookups get a null
			// fragment.
			WeakReference<Fragment> reference = fragmentRefs.get(position);
			if (reference != null) {
				reference.clear();
			}
		}
		
		@Override
		public final int getCount() {
			// Re-read from resources on every call; the photo file array length is the page count.
			return Gallery225299_Content.this.getResources().getStringArray(R.array.Gallery225299_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			
			final Resources res = Gallery225299_Content.this.getResources();
			if (res == null) {
				return null;
			}
			final String[] paths = res.getStringArray(R.array.Gallery225299_photo_files);
			final String[] titles = res.getStringArray(R.array.Gallery225299_photo_titles);
			final String[] captions = res.getStringArray(R.array.Gallery225299_photo_captions);
			
			if (paths == null || titles == null || captions == null) {
				return null;
			}
			
			// The three arrays are indexed in parallel, so titles and captions need at least as
			// many entries as paths. The current captionsVisible is passed so newly built pages
			// match the latest toggle.
			return PhotoViewerFragment.newInstance("Gallery225299/gallery_2/" + paths[position], titles[position], captions[position], captionsVisible, imageLoader);
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				// Any previous reference for this position is cleared and replaced by one to the
				// fragment now returned.
				WeakReference<Fragment> reference = this.fragmentRefs.get(position);
				if (reference != null) {
					reference.clear();
				}
				this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
		
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, both the page being left and the one coming in get the current caption
		// state.
		this.updateFragmentCaptions(position, this.captionsVisible, false);
		this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public final void onPageSelected(int position) {
		// Resets the pager's pan position when a new page settles.
		this.pager.panPosition = null;
		this.updateFragmentCaptions(position, this.captionsVisible, false);
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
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
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacements.contentAdSlot);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Shows the success toast only for wallpaper changes this activity started, then clears the
	 * pending flag so later broadcasts stay silent.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the same key read back in onCreate and onRestoreInstanceState.
			outState.putBoolean(EXTRA_CAPTIONS_VISIBLE, this.captionsVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Read before super so fragments restored by the superclass see the saved caption
			// state in this field.
			this.captionsVisible = savedInstanceState.getBoolean(EXTRA_CAPTIONS_VISIBLE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Only the first result is checked because a single permission was requested; a
				// denial does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(this.pager.getCurrentItem());
				}
				
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
	}

}
