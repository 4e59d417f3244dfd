/*
 * Checks that the manifest declares exactly one Glide module, of type GlideConfiguration, and that
 * Glide can then be built.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideStartsWithTheManifestModule() {
        Context context = RuntimeEnvironment.getApplication();
        // ManifestParser reads the GlideModule entries from the application's manifest metadata;
        // none, or more than one, fails the size check.
        List<GlideModule> modules = new ManifestParser(context).parse();

        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
        // Glide.get builds the singleton, so the test fails if setting it up from the module
        // throws.
        assertNotNull(Glide.get(context));
    }
}
