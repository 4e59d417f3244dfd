/*
 * Exposes files from the APK's assets as read-only content URIs: the URI path, minus its leading
 * slash, names the asset. query builds a one-row metadata cursor, and openAssetFile and
 * openTypedAssetFile hand back a descriptor from the same AssetManager that onCreate caches. Every
 * asset is reported as image/jpeg, whatever its contents.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link ContentProvider} implementation that exposes
 * the assets stored within the APK as {@link Uri}s.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate and used by query and both open methods, so it must be assigned before any
     * of them runs.
     */
    private AssetManager assetManager;

    /**
     * Formats the unable_to_open_file string resource with the URI, using the application context
     * rather than this provider's context.
     */
    private static String buildOpenErrorMessage(final Uri uri) {
        return AndromoApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final String file = uri.getPath().substring(1);
        long size = 0;

        if (file != null) {
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                assetFileDescriptor = assetManager.openFd(file);
                if (assetFileDescriptor != null) {
                    size = assetFileDescriptor.getLength();
                }
            } catch (final IOException e) {
                // size stays unknown
            } finally {
                // The descriptor is opened only to read its length, so it is closed here on both
                // the success path and the failure path.
                if (assetFileDescriptor != null) {
                    try {
                        assetFileDescriptor.close();
                    } catch (final IOException e) {
                        // ignored
                    }
                }
            }
        }

        // A size of 0 covers both an IOException from openFd and a zero-length asset; in either
        // case the SIZE column is left out rather than reported as 0.
        final String[] newProjection = size == 0 ?
                new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA};

        final MatrixCursor matrixCursor = new MatrixCursor(newProjection);
        // The values must line up with newProjection; for "img/a.jpg" of 2048 bytes the row is
        // ("a.jpg", 2048, "image/jpeg", "a.jpg").
        matrixCursor.addRow(size == 0 ?
                new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});

        return matrixCursor;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        final String file = uri.getPath().substring(1);
        if (file == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            // An IOException from openFd becomes a FileNotFoundException carrying the formatted
            // message, which is the exception type this method declares.
            return assetManager.openFd(file);
        } catch (final IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        final String file = uri.getPath().substring(1);
        if (file == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(file);
        } catch (final IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    /**
     * Insert and update are likewise no-ops, so the provider never changes its data.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return "image/jpeg";
    }
}
