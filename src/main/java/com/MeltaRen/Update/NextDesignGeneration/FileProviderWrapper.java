package com.MeltaRen.Update.NextDesignGeneration;

import android.support.v4.content.FileProvider;

/**
 * Named sub class of the {@link FileProvider} from the
 * <b>Android Support Library</b>.
 */
public class FileProviderWrapper extends FileProvider {
}
