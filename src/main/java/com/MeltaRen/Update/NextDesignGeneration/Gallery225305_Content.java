/*
 * Shows a fixed set of asset images in a swipeable pager and lets the user toggle captions, share
 * the current image, or set it as wallpaper. The images come from three parallel string arrays
 * read from resources: file names, titles and captions. Each page index selects the same entry in
 * all three arrays, and the asset path is the file name with a fixed folder prefix. The caption
 * flag is shared state: it is restored from the saved bundle, passed to each new page fragment,
 * and pushed to live fragments on scroll, selection and toggle. Sharing copies the asset into
 * private storage and hands it out through a file provider; wallpaper either streams the asset
 * straight to the wallpaper manager or exports it to public pictures storage and offers a "set as"
 * chooser, with a broadcast receiver reporting a successful direct change.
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
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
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

public class Gallery225305_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
    /**
     * Shared by all instances; used only to decide whether the parent screen is reachable under
     * the "material" key.
     */
    private static ReachabilityChecker themeHelper = new ReachabilityChecker();
	int	selectedIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Gates the wallpaper context-menu entry, the wallpaper options item and the bodies of
	 * setWallpaper and launchSetAsChooser.
	 */
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Caption state used when there is no saved state, and the switch that keeps the captions
	 * toggle in the options menu.
	 */
	private boolean captionsDefault = false;
	/**
	 * Request code read by the rationale dialog's listener when it requests the permission later;
	 * onRequestPermissionsResult handles only code 2.
	 */
	private int permissionRequestCode;
	/**
	 * Registered in onCreate for wallpaper-changed broadcasts and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct wallpaper stream is written, so the next wallpaper-changed
	 * broadcast shows a success toast; cleared by the receiver or on an IOException.
	 */
	private boolean wallpaperSetPending = false;
	private boolean captionsVisible = captionsDefault;
	
	/**
	 * ImageLoader instance used by descendant fragments.
	 */
	private ImageLoader imageLoader =  null;
	
	/**
	 * Created in onCreate; the adapter must be set on it before setCurrentItem or any caption
	 * update runs.
	 */
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	
    @Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}
	
    /**
     * The adapter that manages the fragments.
     *
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	
    	/**
    	 * Map of implementation instances mapped to each page.
    	 */
    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
    	public PhotoPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}
    	
    	/**
    	 * Overridden to hold reference to created (instantiated) instances of page fragments.
    	 */
    	@Override
    	public Object instantiateItem(ViewGroup container, int position) {
    		// get the implementation instance for position as instantiated by superclass.
    		Object obj = super.instantiateItem(container, position);
    		// Keeps a weak reference per position so the captions toggle can reach live fragments
    		// without holding destroyed ones in memory; the cast assumes every page is a
    		// PhotoViewerFragment, as getItem creates.
    		if (obj != null) {
	    		// get concrete type (this should always work)
	    		PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
	    		if (fragment != null) {
	    			// add to list of instances
	    			WeakReference<Fragment> ref = this.fragmentRefs.get(position);
	    			// An older reference for the same position is cleared before being replaced by
	    			// the new fragment.
	    			if (ref != null) ref.clear();
	    			this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
	    		}
    		}
    		return obj;
    	}
    	
    	@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays but its reference is cleared, so later lookups for this position
            // get null from get() until the page is instantiated again.
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if(ref != null) {
            	ref.clear();
            }
        }
    	
    	@Override
    	public int getCount() {
    		// The page count is the length of the file-name array, re-read on each call; the
    		// titles and captions arrays need at least as many entries for getItem to index them.
    		Resources res = getResources();
    		String[] photoFiles;
    		photoFiles = res.getStringArray(R.array.Gallery225305_photo_files);
    		return photoFiles.length;
    	}

		/**
		 * Return the main image to display.
		 */
		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			String[] fileNames;
			String[] titles;
			String[] captions;
			PhotoViewerFragment fragment = null;
			if (res != null) {
				fileNames = res.getStringArray(R.array.Gallery225305_photo_files);
				titles = res.getStringArray(R.array.Gallery225305_photo_titles);
				captions = res.getStringArray(R.array.Gallery225305_photo_captions);
				if (fileNames != null && titles != null && captions != null) {
					// The asset path is the file name under the gallery folder; the current
					// caption flag and the shared loader go to each new fragment, so pages created
					// after a toggle start in the right state.
					fragment = PhotoViewerFragment.newInstance("Gallery225305/gallery_7/" + fileNames[position], titles[position], captions[position], captionsVisible, imageLoader);
				}
			}
			return fragment;
		}
		
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery225305_activity_title);

		// Saved state takes precedence over the default; a bundle without the "CaptionState" key
		// yields true (captions shown).
		this.captionsVisible = (savedInstanceState != null ?
				savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault);

		// Must exist before the adapter builds fragments, since getItem passes it to every new
		// page.
		imageLoader =  ImageLoader.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws, so the two calls must stay matched.
		registerReceiver(wallpaperReceiver, filter);
				
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(R.id.pager);
		// A 16 dp gap between pages, converted to pixels for the screen density; at density 2.0
		// this is 32 px.
		viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

		viewPager.setAdapter(pagerAdapter);
		
		// The activity receives scroll and selection events itself so it can keep captions in
		// sync.
		viewPager.setOnPageChangeListener(this);
		
		if (useIntentIndex) {
			// Local value; -1 means no index was supplied and the pager stays on its first page.
			int selectedIndex = -1;
			// Get the image index from the Intent that invoked this activity, if present
			Bundle data = getIntent().getExtras();
			if (data != null) selectedIndex = data.getInt("index_position", -1);
			// Passing false jumps straight to the page without a scroll animation; this relies on
			// the adapter being set above.
			if (selectedIndex != -1) viewPager.setCurrentItem(selectedIndex, false);
		}
		
		// Load the detail ad
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
	}
	
	@Override
	public void onDelayedAdLoad() {
		// Loads the detail ad into the same layout and slot used in onCreate.
		super.onDelayedAdLoad();
		
		// Load the detail ad
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.contentAdSlot);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
		if (savedInstanceState != null) {
			// Read before the superclass restores the view hierarchy, using the same default of
			// true as onCreate.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
        super.onRestoreInstanceState(savedInstanceState);
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        if (outState != null) {
        	// Written under the same key that onCreate and onRestoreInstanceState read.
        	outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Group ids pick the action in onContextItemSelected: 1 is wallpaper and 3 is share, while
		// every item id is 0.
		if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		
		if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retval = true; 
		// Acts on the page currently shown; group 2 is accepted but does nothing.
		int selectedIndex = viewPager.getCurrentItem();
		if (selectedIndex != -1) {
			switch(item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) requestWallpaperPermission();
				break;
				
			case 2:
				break;
				
			case 3:
				if (shareEnabled) {
					Intent shareChooser = createShareChooser(selectedIndex);
					if (shareChooser != null) startActivity(shareChooser);
				}
				break;
				
			default:
				retval = super.onContextItemSelected(item);
				break;
			}
		} else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int detailOverridesResId = super.getDetailOverridesResId();
		// Swaps each unpinned detail style for its pinned counterpart; any other style passes
		// through unchanged.
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesResId;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery225305_activity_title);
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
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = this.getResources();
		String[] parentClasses = resources.getStringArray(R.array.activity_000_classes);
		return parentClasses;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle stays only when captionsDefault is true, and the wallpaper item
			// only when wallpaperEnabled is true.
			if (!captionsDefault) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}
		
		if (shareEnabled) {
			// Added in code with the R.id.share id that onOptionsItemSelected matches, shown in
			// the toolbar at all times with a share icon.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.set_as_wallpaper:
	        	requestWallpaperPermission();
	            return true;
	            
	        case R.id.share:
	        	// A null chooser means the asset copy failed, and nothing is started.
	        	Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
	        	if (shareChooser != null) startActivity(shareChooser);
	        	return true;
	        	
	        case R.id.captions:
	        	// The shared flag is flipped first so the current page, other live pages and pages
	        	// created later all use the new value.
	        	this.captionsVisible = !this.captionsVisible;
	        	// set currently viewed fragment (animate)
	        	int currentItem = viewPager.getCurrentItem();
	        	// Only the visible page animates; the loop updates the others silently and skips
	        	// positions with no reference or a collected fragment, which take the flag from
	        	// getItem when rebuilt.
	        	updateFragmentCaption(currentItem, this.captionsVisible, true);
	        	// update all other instantiated fragments without animation
	        	for (int i = 0; i < pagerAdapter.getCount(); i++) {
	        		Fragment otherFragment = null;
	        		WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
	        		if (ref != null) {
	        			otherFragment = ref.get();
	        		}
	        		PhotoViewerFragment otherPhotoFragment = (PhotoViewerFragment)otherFragment;
	        		if (i != currentItem && otherPhotoFragment != null) {
	        			otherPhotoFragment.setCaptionsVisible(this.captionsVisible, false);
	        		}
	        	}
	        	return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Page scroll state change listener (does nothing)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Page scroll listener: updates the captions of the visible pages.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	// During a swipe both the page at position and the next one are partly visible, so both
    	// get the flag; position + 1 past the last page is dropped by the range check in
    	// updateFragmentCaption.
    	updateFragmentCaption(position, this.captionsVisible, false);
    	updateFragmentCaption(position + 1, this.captionsVisible, false);
	}

	/**
	 * Page selection listener: updates the caption of the selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		// Clears the pager's panPosition before the new page's caption is updated.
		viewPager.panPosition = null;
    	updateFragmentCaption(position, this.captionsVisible, false);
	}

	private void requestWallpaperPermission() {
		// Stored in the field because the rationale dialog's listener reads it after this method
		// has returned.
		this.permissionRequestCode = 2;
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without write permission, either a rationale dialog is shown first or the permission is
		// requested directly; with it, the wallpaper is set at once for the current page.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// First check if we should show an explanation
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String explanationStr =  getString(R.string.file_save_permission_request);
				showPermissionDialog(explanationStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only request the permission when the user confirms
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery225305_Content.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								permissionRequestCode);
						}
					}
				});
			} else {
				// Uses the same code 2 as the field, so onRequestPermissionsResult handles both
				// request paths.
				ActivityCompat.requestPermissions(Gallery225305_Content.this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					2);
			}
		} else {
			setWallpaper(viewPager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the wallpaper request; an empty result array means the request was cancelled,
		// and nothing happens.
		switch (requestCode) {
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the page current when the result arrives, not when the request was made.
				setWallpaper(viewPager.getCurrentItem());
			}
			break;
			
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	private void updateFragmentCaption(int position, boolean visible, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// FragmentStatePagerAdapter.instantiateItem returns the fragment already held for the
			// position or creates and adds one, so this can build a page just to set its caption;
			// out-of-range positions are ignored.
			Object fragment = pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				PhotoViewerFragment concreteFragment = (PhotoViewerFragment)fragment;
				concreteFragment.setCaptionsVisible(visible, animate);
			}
		}
	}
	
	private Uri exportImage(int photoIndex, boolean forWallpaper) {
		Uri source = null;
		Uri dest = null;
		
		String imagePath = getImagePath(photoIndex);
		if (imagePath != "") {
			source = Uri.parse(imagePath);
			if (source != null) {
				String title = source.getLastPathSegment();
				// The suffix keeps the dot, so a last segment "pic.png" gives ".png".
				String suffix = title.substring(title.lastIndexOf("."));

				// Wallpaper exports are renamed "wallpaper" and keep the source suffix; an empty
				// name falls back to "wallpaper" or "image" with ".jpg".
				if (forWallpaper) {
					if (title != null && !"".equals(title)) {
						suffix = title.substring(title.lastIndexOf("."));
						title = "wallpaper";
					} else {
						title = "wallpaper";
						suffix = ".jpg";
					}
				} else {
					if (title != null && !"".equals(title)) {
						suffix = title.substring(title.lastIndexOf("."));
					} else {
						title = "image";
						suffix = ".jpg";
					}
				}

				File dir = null;
				// API 8 and later ask for the public pictures folder; older versions build the
				// same Pictures path under the external storage root.
				if (Build.VERSION.SDK_INT >= 8) {
					dir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + 
							File.separator + "Pictures" + 
							File.separator + "Livery Buss ID");
				}
				
				// Creates the folder and any missing parents on the first export.
				if (!dir.exists())
					dir.mkdirs();
				
				String fileUri = dir.getAbsolutePath();
				// Picks a name not yet taken, so an existing file with the same name is not
				// overwritten.
				if (fileUri != null)
					fileUri = uniqueFileName(fileUri, title, suffix);
				
				if (fileUri != null) {
					dest = Uri.parse(fileUri);
				}
				File destFile = null;
				if (dest != null) {
					destFile = new File(dest.getPath());
				}
				if (destFile != null) {
					AssetFileDescriptor fd = null;
					
					try {
						// openFd reads the asset straight from the package; it works only for
						// assets stored uncompressed and throws an IOException otherwise.
						fd = getResources().getAssets().openFd(imagePath);
						copyStream(fd, destFile);
						// The media scan broadcast lets gallery apps index the new file.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Null when the index has no image path.
		return dest;
	}
	
	private String getImagePath(int photoIndex) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery225305_photo_files);
		// Returns the empty string for an index out of range or an empty file name; callers check
		// for it before opening assets.
		if (photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
			String fileName = photoFiles[photoIndex];
			return "Gallery225305/gallery_7/" + fileName;
		} else {
			return "";
		}
	}
	
	private void setWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			// The direct stream path is used only below API 9 when the chooser is unsupported;
			// every other case goes through the chooser.
			if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isChooserSupported()) {
				String path = getImagePath(photoIndex);
	    		if (path != "") {
		    		try {
		        		wallpaperSetPending = true;
		        		InputStream wallpaperStream = getResources().getAssets().open(path);
						
						// The pending flag lets the receiver report the change as successful
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							// The stream is closed in finally even if setStream throws; an
							// IOException from either resets the pending flag and shows the
							// failure toast.
							manager.setStream(wallpaperStream);
						} finally {
							wallpaperStream.close();
						}
		        		getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
	        	}
			} else {
				launchSetAsChooser(photoIndex);
			}
		}
	}
	
	private void launchSetAsChooser(int photoIndex) {
		if (wallpaperEnabled) {
			String path = getImagePath(photoIndex);
	    	if (path != "") {
	    		// Exports the asset to a real file, then turns its path into a media store content
	    		// URI for the receiving app.
	    		Uri exportedFileUri = exportImage(photoIndex, wallpaperEnabled);
				File exportedFile = new File(exportedFileUri.getPath());
				
				// Look up or register the exported file in the media store
				exportedFileUri = findOrInsertMediaUri(this, exportedFile);
				if (exportedFileUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(exportedFileUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Grants the chosen app read and write access to the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK starts the chooser outside this activity's task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();
					
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// alternate implementation if no activity can handle the intent
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.openFallback(this);
						} else {
						    try {
					    		if (path != "") {
						    		try {
						        		wallpaperSetPending = true;
						        		InputStream wallpaperStream = getResources().getAssets().open(path);
										
										// The pending flag lets the receiver report the change as successful
										WallpaperManager manager = WallpaperManager.getInstance(this);
										try {
											manager.setStream(wallpaperStream);
										} finally {
											wallpaperStream.close();
										}
						        		getActivityTitleForAnalytics();
									} catch (IOException ex) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
					        	}
							} catch (NullPointerException ex) {
							}
						}
					}
				}	
			}
		}
	}
	
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The toast appears only for a change started by the direct stream path; broadcasts
			// arriving while the flag is false are ignored.
			if (wallpaperSetPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    			wallpaperSetPending = false;
			}
		}
	}
	
	private Intent createShareIntent(int photoIndex) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			
			String fileName;
			String path = getImagePath(photoIndex);
			if (path != "") {
				// The copy is named with the current time in milliseconds plus the asset's
				// extension, for example "<millis>.png", in app-private storage.
				String ext = path.substring(path.lastIndexOf("."));
				fileName = System.currentTimeMillis() + ext;
		        File f = new File(getFilesDir(), fileName);
		        try {
			        InputStream in = getAssets().open(path);
			        try {
				        byte[] buffer = new byte[1024];
				        FileOutputStream fos = new FileOutputStream(f);
			        	try {
					        int count;
					        // Copies in 1 KB chunks until read returns 0 or -1.
					        while ((count = in.read(buffer, 0, 1024)) > 0) {
					            fos.write(buffer, 0, count);
					        }
			        	} finally {
			        		fos.close();
			        	}
			        } finally {
			        	in.close();
			        }
			        // The URI authority is the package name followed by ".provider"; the read
			        // grant lets the receiving app open the copied file.
			        Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
			        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        intent.putExtra(Intent.EXTRA_STREAM, uri);
			        
					// Any exception during the copy or URI creation skips this return, and the
					// method yields null, so no share chooser is shown.
					return intent;
		        } catch (Exception e) {
		        	// no intent when the copy fails
		        }
			}
		}
		return null;
	}
	
	private Intent createShareChooser(int photoIndex) {
		if (shareEnabled) {
			Intent intent = createShareIntent(photoIndex);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}
	
	private void showPermissionDialog(String title, DialogInterface.OnClickListener onClickListener) {
		android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Gallery225305_Content.this);
		dialogBuilder.setMessage(title);
		// Both buttons share one listener, which checks the button id before requesting the
		// permission.
		dialogBuilder.setPositiveButton(android.R.string.ok, onClickListener);
		dialogBuilder.setNegativeButton(android.R.string.cancel, onClickListener);
		dialogBuilder.create().show();
	}

	/**********************
	 * Static boilerplate *
	 **********************/

	private static final int BUFFER_SIZE = 1024 * 8;
	
	/**
	 * Copies the whole asset into destFile through 8 KB buffered streams; both streams are closed
	 * in finally, and any IOException is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor assetFd, File destFile) throws IOException {
		InputStream in = null;
	    OutputStream out = null;
	    
	    try {

	        in = new BufferedInputStream(assetFd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(destFile));

	        // Transfer bytes from in to out
	        byte[] buf = new byte[BUFFER_SIZE];
	        int len;
	        while ((len = in.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }

	    } catch (IOException e) {
			e.printStackTrace();
			throw e;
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
	    	catch (IOException e) {
	    		e.printStackTrace();
				throw e;
		    }
	    }
	}

	/**
	 * Returns the media store URI of the file, registering the file if it is not yet known
	 * and it exists.
	 */
	private static Uri findOrInsertMediaUri(Context context, File outputFile) {                
	    Uri newUri = null;
	    String mediaPathString = outputFile.getAbsolutePath();

        // Determine if file with the same data path already exists in media table
        String columns[] = new String[] {BaseColumns._ID};
        // Matches the media row whose data path equals the exported file's absolute path.
        String selection = MediaColumns.DATA + "=? ";
        String selectionArgs[] = new String[] {mediaPathString};
        Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);
        if (c != null && c.moveToFirst()) {
        	// If it exists, re-use its URI
            int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
            // An existing row is reused by appending its id to the external images URI, so id 42
            // gives a URI ending in "/42".
            newUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
        	// Only register files that really exist
        	if (outputFile.exists()) {
				// Register the file path in the media table
	            ContentValues values = new ContentValues();
	            values.put(MediaColumns.DATA, mediaPathString);
	            // A file that does not exist is not registered, and the method then returns null.
	            newUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
	        }
        }
        if (c != null) {
            // Closed on every branch, after the id has been read.
            c.close();
        }
	    return newUri;                                                                                      
	}

	/**
	 * Returns a file URI string for a name in the given folder that is not taken yet.
	 */
	private static String uniqueFileName(String parentPath, String title, String suffix) {
	    String filename = title + suffix;
	    File file = new File(parentPath, filename);

	    // Tries title plus suffix first, then inserts 1, 2 and so on before the suffix: with
	    // "wallpaper.jpg" and "wallpaper1.jpg" present, the result ends in "wallpaper2.jpg".
	    for (int i = 0; file.exists(); i++) {
	        filename = title + (i + 1) + suffix;
	        file = new File(parentPath, filename);
	    }
	    
	    return "file://" + parentPath + File.separator + filename;
	}
	
}
