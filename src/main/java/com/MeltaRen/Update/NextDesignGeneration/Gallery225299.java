/*
 * Shows photos bundled as app assets as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and passes that size to PhotoAdapter, whose view holders report taps
 * back through PositionListener and build the context menu. The wallpaper choice first checks
 * storage write permission, keeping the position in pendingPosition so onRequestPermissionsResult
 * can resume it. It then copies the asset into the public Pictures folder and offers a "set as"
 * chooser, or falls back to WallpaperManager. wallpaperPending links that direct set to the
 * broadcast receiver, which shows the success toast.
 */
package com.MeltaRen.Update.NextDesignGeneration;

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
import android.os.Bundle;
import android.os.Environment;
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

@SuppressWarnings("deprecation")
public class Gallery225299 extends AndromoActivity implements PositionListener {

	/**
	 * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
	 */
	private static AndromoActivity.ReachabilityChecker navHelper = new ReachabilityChecker();

	/**
	 * Gates the wallpaper menu entry, the permission flow and both wallpaper methods; static so
	 * the nested static view holder can read it.
	 */
	private static boolean canSetWallpaper;
	/**
	 * Gates the share menu entry; static for the same reason as canSetWallpaper.
	 */
	private static boolean canShare = true;
	
	/**
	 * Receives every system wallpaper-change broadcast but toasts only when this activity set the
	 * wallpaper itself through WallpaperManager. It then clears the flag so that a later change by
	 * another app stays silent. It is an inner class so it can read and reset wallpaperPending.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;
	private int layoutMode = 1;	// Different layouts are implemented for this activity. index = 0: LinearLayout, 
					// index = 1 (default): GridLayout
	private int itemWidth = 0;
	private int columnCount = 0;

	/**
	 * -1 marks "not yet resolved", so the theme color is looked up only once.
	 */
	int themeColor = -1;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		if (themeColor == -1) {
			themeColor = ThemeResolver.getColorTheme(this);
		}

		setToolbarTitle(R.string.Gallery225299_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Getting the correct size of the photos we display
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);	// Set the photo width at 1/3 of smallest[width or height] device dimension 
			columnCount = display.getWidth() / itemWidth;		// Get the column number  
			// Rounds the column count up when the width is not an exact multiple, e.g. a 1000x1800
			// screen gives itemWidth min(333,600)=333, then 1000/333=3 columns, and 3 < 3.003
			// bumps it to 4.
			if (columnCount < ((double)display.getWidth()) / itemWidth) {
				columnCount++;
			}
			// Recomputed so the columns span the full width; in the example above each item
			// becomes 1000/4=250 pixels, never wider than a third of the shorter side.
			itemWidth = display.getWidth() / columnCount;		// Get the entry width for index_grid_entry layout

			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			
			recyclerView.setLayoutManager(layoutManager);

			// The activity itself is the click listener, so taps on thumbnails arrive in
			// onPositionChanged.
			photoAdapter = new PhotoAdapter(this, itemWidth, this);
			
			if (this.layoutMode == 1) {		// Add margin to grid recyclerView
				// Spacing is only added in grid mode; the linear layout gets none.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
			}
			
			recyclerView.setAdapter(photoAdapter);
		}

		// The ad is loaded here and again in onDelayedAdLoad, into the same container.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Used as the request code when the rationale dialog asks for permission; the value 2 set
	 * before that call must match the case in onRequestPermissionsResult.
	 */
	int pendingPermissionRequest;
	private int pendingIndex = -1;
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Keeps the menu's photo position across the asynchronous permission request so the wallpaper
	 * action can resume afterwards.
	 */
	private int pendingPosition;

 	private Uri saveImage(int position, boolean isWallpaperRelated) {
		File imageFile = null;
		Uri imageUri = null;
		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String name = assetUri.getLastPathSegment();
				String fileExtension = name.substring(name.lastIndexOf("."));
				String targetFilename = "";
				if (isWallpaperRelated) {
					if (name != null && !"".equals(name)) {
						fileExtension = name.substring(name
								.lastIndexOf("."));
						targetFilename = "wallpaper";

					} else {
						fileExtension = ".jpg";
						targetFilename = "wallpaper";
					}
				} else {
					if (name != null && !"".equals(name)) {
						targetFilename = name;

					} else {
						fileExtension = ".jpg";
						targetFilename = "image";
					}
				}

				File picturesDirectory;
				// API 8 and later ask the platform for the public Pictures directory; older builds
				// assemble the same path under external storage by hand.
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Livery Buss ID");
				} else {
					picturesDirectory = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator
							+ "Livery Buss ID");
				}
				if (!picturesDirectory.exists()) {
					// Creates the folder and any missing parents on the first save.
					picturesDirectory.mkdirs();
				}
				String dir = picturesDirectory.getAbsolutePath();
				String fileName = null;
				if (dir != null) {
					fileName = uniqueFileName(dir, targetFilename, fileExtension);
				}
				if (fileName != null) {
					imageUri = Uri.parse(fileName);
				} else {
					imageUri = null;
				}
				if (imageUri != null) {
					imageFile = new File(imageUri.getPath());
				}
				if (imageFile != null) {
					try {
						AssetFileDescriptor fd = getResources().getAssets()
								.openFd(assetPath);
						copyAsset(fd, imageFile);
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
						// The media scan puts the new file into MediaStore, where
						// getOrInsertMediaUri later looks for it.
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		}
		return imageUri;
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns
	 * EXTERNAL_CONTENT_URI with that _ID appended. If there is no row but the file exists, it
	 * inserts a row holding only DATA and returns the new Uri; otherwise it returns null. The
	 * cursor is closed in finally on every return path.
	 */
	private static Uri getOrInsertMediaUri(Context context, File file) {
		int photoId = -1;
		Cursor photos = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns._ID },
				MediaStore.MediaColumns.DATA + "=? ",
				new String[] { file.getAbsolutePath() }, null);
		try {
			if (photos != null && photos.moveToFirst()) {
				photoId = photos.getInt(photos
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri contentUri = Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(photoId));
				return contentUri;
			} else if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				return context
						.getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		} finally {
			if (photos != null) {
				photos.close();
			}
		}
	}

	private static String uniqueFileName(String dir, String filename,
			String ext) {
		String name = filename + ext;
		File file = new File(dir, name);
		int i = 0;
		while (file.exists()) {
			name = filename + (++i) + ext;
			file = new File(dir, name);
		}
		return "file://" + dir + File.separator + name;
	}

	/**
	 * Streams the asset into the target file in 8 KB chunks; an IOException is printed and
	 * rethrown to the caller, and the streams are closed in finally.
	 */
	private static void copyAsset(AssetFileDescriptor fd, File to)
			throws IOException {
		final int BUFFER_SIZE = 8192;
		InputStream fromStream = null;
		OutputStream toStream = null;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			fromStream = new BufferedInputStream(
					fd.createInputStream());
			toStream = new BufferedOutputStream(
					new FileOutputStream(to));
			int bytesRead;
			while ((bytesRead = fromStream.read(buffer)) != -1) {
				toStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fromStream != null) {
					fromStream.close();
				}
				if (toStream != null) {
					toStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * On API 9 and later, or when a chooser is supported, it delegates to launchSetAs. Otherwise
	 * it streams the asset straight into WallpaperManager. wallpaperPending is set before
	 * setStream so the change broadcast triggers the success toast, and it is reset on failure so
	 * no toast appears.
	 */
	private void setAsWallpaper(int index) {
		if (canSetWallpaper) {
			if (android.os.Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
				launchSetAs(index);
			} else {
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets()
								.open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(
								this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}
	}

	/**
	 * Saves a copy of the photo, resolves it to a MediaStore content Uri, and opens an
	 * ACTION_ATTACH_DATA chooser (the system "set as" picker) with read/write grants on that Uri.
	 * If no activity can handle the chooser, it opens WallpaperSupport's fallback when there is
	 * one, or else sets the wallpaper directly as setAsWallpaper does.
	 */
	private void launchSetAs(int index) {
		if (canSetWallpaper) {
			String assetPath = getPhotoAssetPath(index);
			if (assetPath != "") {
				Uri imageUri = saveImage(index, canSetWallpaper);
				Uri contentUri = getOrInsertMediaUri(this, new File(
						imageUri.getPath()));
				if (contentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");

					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the picked app start in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.openFallback(this);
						} else {

							try {
								if (assetPath != "") {
									try {
										wallpaperPending = true;
										InputStream is = getResources()
												.getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(this)
													.setStream(is);
										} finally {
											is.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ex) {
										wallpaperPending = false;
										Toast toast = Toast
												.makeText(
														this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG);
										toast.show();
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

	/**
	 * Opens the detail screen for the tapped position, passed as "index_position". CLEAR_TOP
	 * reuses an existing instance in the back stack rather than stacking another one. If the class
	 * cannot be loaded, the tap does nothing.
	 */
	@Override
	public void onPositionChanged(int position) {
		Class contentClass;
		try {
			contentClass = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225299_Content");
			Intent detailIntent = new Intent(this, contentClass);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			detailIntent.putExtra("index_position", position);
			ActivityLauncher.launch(Gallery225299.this, detailIntent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery225299_activity_title);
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
		// The "material" key is passed as is to the shared checker.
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

	/**
	 * onCreateContextMenu stores the adapter position as the item id and the action as the group
	 * id: 1 sets the wallpaper, 3 shares, and 2 is consumed with no action. An id of -1 and
	 * unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					pendingPermissionRequest = 2;
					pendingPosition = position;
					int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(
							this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

					// Without the permission, the system decides whether a rationale dialog is
					// shown first or the permission is requested directly; with it, the wallpaper
					// is set at once.
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat
								.shouldShowRequestPermissionRationale(
										this,
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							String message = getString(R.string.file_save_permission_request);

							// Both buttons share this listener, but only OK requests the
							// permission; Cancel drops the pending wallpaper request.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										ActivityCompat
												.requestPermissions(
														Gallery225299.this,
														new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
														pendingPermissionRequest);
									}
								}
							};

							new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
						} else {
							ActivityCompat
									.requestPermissions(
											this,
											new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
											2);
						}
					} else {
						setAsWallpaper(pendingPosition);
					}
				}

				result = true;
				break;

			case 2:				
				result = true;
				break;
				
			case 3:
				if (canShare) {
					if (canShare) {
						Intent intent = null;
						if (canShare) {
							// Shares through the app's FileAssetProvider authority, with the asset
							// path appended to the content Uri, wrapped in a chooser. An empty
							// asset path leaves the intent null, so nothing starts.
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							String assetPath = getPhotoAssetPath(position);
							if (assetPath != "") {
								intent.putExtra(
										Intent.EXTRA_STREAM,
										Uri.parse("content://com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider/"
												+ assetPath));
								intent = Intent.createChooser(intent,
										getString(R.string.share_using));
							} else {
								intent = null;
							}
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
				}
				
				result = true;
				break;

			default:
				return super.onContextItemSelected(item);
			}

		} else {
			return super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Request code 2 resumes the wallpaper action for pendingPosition only if the first result was
	 * granted. A denial, or an empty result array from a cancelled request, does nothing. Other
	 * codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingPosition);
				}
				return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Binds one thumbnail per entry of the index-files array, so the item count is that array's
	 * length; the full-size paths used by the actions come from a separate array in
	 * getPhotoAssetPath.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PositionListener listener;

			public ThumbnailViewHolder(View view, int thumbnailSize, PositionListener listener) {
				super(view);

				this.listener = listener;

				view.setOnClickListener(this);

				// The long-press menu listener is attached only when at least one menu action is
				// enabled.
				if (canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView
						.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbnail of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The position can be RecyclerView.NO_POSITION (-1) while the adapter is
					// updating; it is passed on unchanged.
					int position = getAdapterPosition();
					listener.onPositionChanged(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// The arguments are group, item id, order and title: the group encodes the
					// action and the item id the position, both read back in
					// onContextItemSelected.
					menu.add(1, position, 0,
							R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}

		}

		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		String[] photoFiles;
		int photoFilesRes;

		Resources resources;
		private int thumbnailSize;
		private PositionListener clickListener;

		public PhotoAdapter(Context context, int thumbnailSize, PositionListener clickListener) {
			photoFilesRes = R.array.Gallery225299_photo_index_files;

			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);

			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);

			this.thumbnailSize = thumbnailSize;
			
			this.clickListener = clickListener;
			
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailViewHolder itemHolder = (ThumbnailViewHolder) viewHolder;
			if (itemHolder != null) {
				if (itemHolder.thumbnail != null) {
					String assetPath = "Gallery225299/gallery_2/"
							+ photoFiles[position];

					BitmapDrawable result = null;
					ImageLoadTask loadTask = new ImageLoadTask(itemHolder.thumbnail,
							assetPath);

					// The tag records which asset this recycled view currently expects. It is
					// cleared when loadBitmap returns a drawable directly and the image is shown
					// at once.
					itemHolder.thumbnail.setTag(assetPath);
					result = imageLoader.loadBitmap(assetPath, loadTask);

					if (result != null) {
						itemHolder.thumbnail.setImageDrawable(result);
						itemHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			// Inflated without attaching; RecyclerView adds the view itself.
			View v = LayoutInflater.from(parent.getContext())
			        .inflate(R.layout.index_grid_entry,parent,false);
			ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(v, thumbnailSize, clickListener);
			
			return viewHolder;
		}
	}
	/**
	 * Maps a position to the full-size asset path from the photo-files array; an empty entry
	 * yields "", which the callers treat as "no photo". The position must be within that array's
	 * bounds.
	 */
	private String getPhotoAssetPath(int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery225299_photo_files);
		String assetPath = "";
		if (!"".equals(photoFiles[position])) {
			assetPath = "Gallery225299/gallery_2/" + photoFiles[position];
		}
		return assetPath;
	}
}
