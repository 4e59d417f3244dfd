/*
 * Shows a grid of photo thumbnails stored as app assets and lets the user open one, share it, or
 * set it as wallpaper from a long-press menu. onCreate sizes square thumbnails from the display,
 * attaches a PhotoAdapter, and registers a WALLPAPER_CHANGED receiver that onDestroy unregisters.
 * Menu picks arrive in onContextItemSelected. The wallpaper action first needs write-storage
 * permission, and selectedPosition with request code 2 carries the choice through
 * onRequestPermissionsResult into setAsWallpaper. For a wallpaper, the asset is either copied to a
 * public pictures folder and offered to other apps, or streamed straight to WallpaperManager.
 * wallpaperPending ties these attempts to the receiver's success toast.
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

public class Gallery225296 extends AndromoActivity implements PositionListener {

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;

	/**
	 * Static switches read by both the activity and ThumbnailHolder's context menu; with these
	 * values the menu offers only Share, and every wallpaper method returns at its first check.
	 */
	private static boolean allowShare = true;
	private static boolean allowWallpaper = false;

	/**
	 * Shared by all instances; isParentReachable asks it whether the "material" parent can be
	 * reached.
	 */
	private static AndromoActivity.ReachabilityChecker themeChecker = new
			AndromoActivity.ReachabilityChecker();


	/**
	 * -1 means not resolved yet; onCreate fills it from ThemeResolver.
	 */
	int colorTheme = -1;

	private Uri saveImage(int position, boolean isWallpaper) {
		String assetPath = getAssetPath(position);
		if (assetPath == "" || Uri.parse(assetPath) == null)
			return null;

		String filename = Uri.parse(assetPath).getLastPathSegment(),
				extension = filename.substring(filename.lastIndexOf("."));
		// Every wallpaper copy shares the base name: an asset bus.png is saved as wallpaper.png,
		// then wallpaper1.png the next time.
		if (isWallpaper) {
			if (filename == null || "".equals(filename)) {
				filename = "wallpaper"; extension = ".jpg";
			} else {
				extension = filename.substring(filename.lastIndexOf("."));
				filename = "wallpaper";
			}
		} else {
			if (filename == null || "".equals(filename)) {
				filename = "image"; extension = ".jpg";
			}
		}

		File picturesDirectory;
		// getExternalStoragePublicDirectory exists from API 8; older devices build the same
		// Pictures subfolder path by hand.
		if (Build.VERSION.SDK_INT >= 8)
			picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES),
					File.separator + "Livery Buss ID");
		else
			picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Livery Buss ID");

		// mkdirs also creates missing parent folders; its result is not checked.
		if (!picturesDirectory.exists())
			picturesDirectory.mkdirs();

		String filenameUri = picturesDirectory.getAbsolutePath();
		if (filenameUri != null)
			filenameUri = uniqueFileUri(filenameUri, filename, extension);

		Uri imageUri = null;
		File imageFile = null;

		if (filenameUri != null) {
			imageUri = Uri.parse(filenameUri);
			if (imageUri != null)
				imageFile = new File(imageUri.getPath());
		}

		if (imageFile != null) {
			try {
				copyAsset(getResources().getAssets().openFd(assetPath), imageFile);
				// The media-scanner broadcast makes the new file visible to gallery apps and to
				// the media-store lookup in getMediaStoreUri.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return imageUri;
	}

	/**
	 * Finds the media-store content Uri for imageFile by matching its absolute path in the DATA
	 * column, and on a hit appends the row id to the images content Uri. If no row matches but the
	 * file exists, it inserts a row holding just the path and returns the Uri from the insert;
	 * otherwise it returns null. The cursor is closed in finally on every path.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {
		String fileName = imageFile.getAbsolutePath();

		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { fileName }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, fileName);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static String uniqueFileUri(String filePath, String filename, String extension) {
		String newName = filename + extension;
		File file = new File(filePath, newName);

		int counter = 0;
		while (file.exists()) {
			++counter;
			newName = filename + counter + extension;
			file = new File(filePath, newName);
		}

		return "file://" + filePath + File.separator + newName;
	}

	/**
	 * Streams the asset into targetFile in 8 KB chunks and closes both streams in finally.
	 * IOExceptions are logged and rethrown, so saveImage's catch still sees them.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File targetFile)
			throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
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
	 * Maps a grid position to a path under "Gallery225296/gallery_0/" using the photo_files array,
	 * and returns "" for an empty entry, which callers treat as no image. PhotoAdapter lists
	 * thumbnails from photo_index_files, so both arrays must keep the same order and length for a
	 * tapped position to pick the matching full photo.
	 */
	private String getAssetPath(int position) {
		String[] photoAssetFiles = getResources().getStringArray(R.array.Gallery225296_photo_files);
		if (!"".equals(photoAssetFiles[position]))
			return "Gallery225296/gallery_0/" + photoAssetFiles[position];
		else
			return "";
	}

	/**
	 * On API 9+, or when WallpaperSupport reports chooser support, this hands off to
	 * openSetAsChooser. Otherwise it streams the asset directly into WallpaperManager.
	 * wallpaperPending is raised before setStream so the resulting WALLPAPER_CHANGED broadcast
	 * shows the success toast; on IOException it is cleared and a failure toast is shown.
	 */
	private void setAsWallpaper(int position) {
		if (!allowWallpaper)
			return;

		if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.isChooserSupported()) {
			openSetAsChooser(position);
		} else {
			String assetPath = getAssetPath(position);
			if (assetPath != "") {
				try {
					wallpaperPending = true;
					InputStream assetStream = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager.getInstance(this).setStream(assetStream);
					} finally {
						assetStream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves a wallpaper copy, resolves its media-store Uri, and launches an ACTION_ATTACH_DATA
	 * ("Set as") chooser with read and write grants on that Uri. If no app can handle it,
	 * WallpaperSupport's fallback is used when one exists; otherwise the asset is streamed to
	 * WallpaperManager as in setAsWallpaper's direct path.
	 */
	private void openSetAsChooser(int position) {
		if (!allowWallpaper)
			return;

		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			// allowWallpaper is true whenever this line runs, because of the check above, so the
			// copy is always named "wallpaper".
			Uri imageUri = saveImage(position, allowWallpaper),
					wallpaperUri = getMediaStoreUri(this, new File(imageUri.getPath()));

			// The chooser is opened only when a media-store Uri was found or inserted; a null
			// result ends the method silently.
			if (wallpaperUri != null) {
				Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
				wallpaperIntent.putExtra("mimeType", "image/*");
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException anfe) {
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.openFallback(this);
					} else {
						try {
							if (assetPath != "") {
								try {
									wallpaperPending = true;
									InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
									try {
										WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
									} finally {
										wallpaperInputStream.close();
									}
									getActivityTitleForAnalytics();
								} catch (IOException ioe) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
						}
					}
				}
			}
		}
	}

	/**
	 * Set just before this activity changes the wallpaper and cleared by the receiver or on
	 * failure, so wallpaper changes made by other apps produce no toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * A non-static inner class, so it can read and clear the activity's wallpaperPending; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery225296_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * onCreate computes thumbnailSize and spanCount. layoutMode 1 gives a spaced grid; 0 and any
	 * other value give a single-column list.
	 */
	private int thumbnailSize = 0, spanCount = 0, layoutMode = 1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isReachable(this, "material");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (colorTheme == -1) {
			colorTheme = ThemeResolver.getColorTheme(this);
		}


		setToolbarTitle(R.string.Gallery225296_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The starting size is a third of the shorter screen side, so at least three
			// thumbnails fit across.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Columns are rounded up and the size is then recomputed so the grid fills the width
			// exactly. For a width of 1000 and height of 1920, the size starts at min(333, 640) =
			// 333. 1000/333 gives 3, but 3.003 > 3, so spanCount becomes 4 and the thumbnail size
			// becomes 250.
			spanCount = display.getWidth() / thumbnailSize;
			if (spanCount < display.getWidth() / (double) thumbnailSize)
				spanCount++;

			thumbnailSize = display.getWidth() / spanCount;

			// The item count comes from a fixed resource array, so adapter updates never need to
			// resize the view.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0: layoutManager = new LinearLayoutManager(this);
					break;
				case 1: layoutManager = new
						GridLayoutManager(this, spanCount);
					break;
				default: layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			// Passing this as the PositionListener routes thumbnail taps to onPositionChanged.
			photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutMode == 1)
				recyclerView.addItemDecoration(new SpacingItemDecoration(this,
						4.0F));
			recyclerView.setAdapter(photoAdapter);
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Retries the banner load when the base class signals a delayed ad load.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	/**
	 * Holds the wallpaper target across the asynchronous permission request, for use in
	 * onRequestPermissionsResult.
	 */
	private int selectedPosition;
	int requestCode;

	/**
	 * The item id carries the adapter position and the group id the action (1 wallpaper, 3 share),
	 * as set in ThumbnailHolder.onCreateContextMenu. An id of -1 is RecyclerView's NO_POSITION and
	 * goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();

		if (position == -1) return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			case 1:
				if (!allowWallpaper)
					break;

				requestCode = 2;
				selectedPosition = position;
				// When permission is missing, the user either sees a rationale dialog whose OK
				// button requests it or is asked directly. Both use code 2, so the grant reaches
				// onRequestPermissionsResult. Cancel does nothing, because the listener acts only
				// on BUTTON_POSITIVE.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String message = getString(R.string.file_save_permission_request);
						DialogInterface.OnClickListener requestPermissionListener = new
								DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE)
											ActivityCompat.requestPermissions(Gallery225296.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													requestCode);
									}
								};
						new AlertDialog.Builder(this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, requestPermissionListener)
								.setNegativeButton(android.R.string.cancel, requestPermissionListener).create().show();
					} else {
						ActivityCompat.requestPermissions(this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
				} else {
					setAsWallpaper(selectedPosition);
				}
				break;

			case 2:
				break;

			case 3:
				if (!allowShare)
					break;

				Intent sharingIntent = null;

				if (allowShare) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");

					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						// The content Uri is the provider authority followed by the asset path, so
						// receiving apps read the asset through that provider with no file copy
						// and no storage-permission request.
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://"
								+ "com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider" + "/" + assetPath));
						sharingIntent = Intent.createChooser(intent, getString(R.string.share_using));
					}
				}

				if (sharingIntent != null)
					startActivity(sharingIntent);
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
		// Only code 2, the wallpaper request, is handled here; other codes go to the base class.
		if (permissionRequestCode != 2) {
			super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
			return;
		}

		// An interrupted request returns an empty grantResults, which this check treats like a
		// denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			setAsWallpaper(selectedPosition);
	}

	/**
	 * Binds thumbnails listed in photo_index_files, loading each through the shared ImageLoader.
	 * Holders get the square size and the click listener passed to the constructor.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private int thumbnailSize;
		private PositionListener clickListener;

		Resources resources;
		int photoFilesRes = R.array.Gallery225296_photo_index_files;
		String[] photoFiles;

		private
		ImageLoader imageLoader = null;

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder == null || thumbnailHolder.thumbnail == null)
				return;

			String file = "Gallery225296/gallery_0/" + photoFiles[position];

			ImageLoadTask task = new
					ImageLoadTask(thumbnailHolder.thumbnail, file);
			thumbnailHolder.thumbnail.setTag(file);
			// A non-null result is a cached drawable, which is shown at once before the path tag
			// is cleared. A null result leaves the tag naming the file this view expects.
			BitmapDrawable cachedImage = imageLoader.loadBitmap(file, task);
			if (cachedImage != null) {
				thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
				thumbnailHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, thumbnailSize, clickListener);
		}

		/**
		 * Sizes its ImageView to a thumbnailSize square and reports taps by adapter position. The
		 * context menu is attached only when at least one of wallpaper or share is allowed.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PositionListener clickListener;

			public ThumbnailHolder(View itemView, int thumbnailSize, PositionListener clickListener) {
				super(itemView);

				this.clickListener = clickListener;

				itemView.setOnClickListener(this);

				if (allowWallpaper || allowShare)
					itemView.setOnCreateContextMenuListener(this);

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null)
					thumbnail.setLayoutParams(new
							LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}

			@Override
			public final void onClick(View view) {
				if (clickListener != null) {
					int position = getAdapterPosition();
					clickListener.onPositionChanged(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View view,
													ContextMenu.ContextMenuInfo contextMenuInfo) {
				// Each entry's item id is the position and its group id the action;
				// onContextItemSelected decodes both.
				int position = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

				if (allowWallpaper)
					contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (allowShare)
					contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}

		/**
		 * The file list is read once here, so getItemCount stays fixed for the adapter's lifetime.
		 */
		public PhotoAdapter(Context context, int thumbnailSize, PositionListener clickListener) {
			inflater = LayoutInflater.from(context);

			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);

			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
	}

	/**
	 * Opens the detail screen, loaded by class name, with the tapped index under "index_position".
	 * CLEAR_TOP returns to an existing instance in the task by clearing the activities above it.
	 * If the class cannot be loaded, the tap does nothing.
	 */
	@Override
	public final void onPositionChanged(int position) {
		try {
			Class<?> photoDetailActivity = Class.forName("com.MeltaRen.Update.NextDesignGeneration.Gallery225296_Content");
			Intent photoDetailIntent = new Intent(this, photoDetailActivity);
			photoDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			photoDetailIntent.putExtra("index_position", position);
			ActivityLauncher.launch(this, photoDetailIntent);
		} catch (ClassNotFoundException e) {
		}
	}
}
