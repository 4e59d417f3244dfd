/*
 * Checks under Robolectric that the app's content provider serves asset files by content URI.
 * AUTHORITY followed by an asset path forms the URI, and asset reads the same file straight from
 * AssetManager so that sizes and bytes can be compared. One test queries the metadata columns and
 * opens the file two ways; the other checks the exception for a path with no asset behind it.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    static final String AUTHORITY = "com.MeltaRen.Update.NextDesignGeneration.provider.FileAssetProvider";
    /**
     * Asset path used as the URI path; the tests expect it in the app's assets, while ViewerTest
     * also reads assets through the helpers below.
     */
    static final String ASSET = "Gallery225299/gallery_2/photo_1.jpg";

    /**
     * Reads a stream to its end in 4096-byte chunks and closes it; used for both provider streams
     * and asset streams.
     */
    static byte[] read(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end; a count of 0 only writes nothing.
        for (int count; (count = stream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        stream.close();
        return bytes.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    @Test
    public void servesAnAssetByItsUri() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + ASSET);
        byte[] expected = asset(ASSET);

        // With a null projection the row must carry DISPLAY_NAME, SIZE and mime_type;
        // getColumnIndex returns -1 for a missing column, which makes the get calls fail.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));

        assertEquals(expected.length, read(resolver.openInputStream(uri)).length);
        assertEquals(expected.length, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()).length);
    }

    @Test
    public void aMissingAssetIsNotFoundWithItsUri() throws Exception {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/Gallery225299/gallery_2/none.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The message is compared exactly, so any change to its wording or to the URI's form
            // fails the test.
            assertEquals("Unable to open file: " + uri, e.getMessage());
        }
    }
}
