/*
 * Checks that the first getAsecModel call copies the model files into the app's files folder but
 * refuses them while no checkFile marker exists, and that the same call returns the folder once
 * the marker is there.
 */
package com.up366.asecengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.up366.mobile.Up366Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class AsecFileUtilsTest {

    @Test
    public void modelIsInstalledOnFirstUseAndKeepsItsDigestCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File model = new File(context.getFilesDir(), "asecmodel");
        // With no checkFile in the copied folder, the call must fail with the expected message,
        // yet the copied files stay in place.
        try {
            AsecFileUtils.getAsecModel(context);
            fail("a model that fails the digest check must not be taken");
        } catch (IllegalStateException e) {
            assertEquals("评分引擎模型文件复制失败！", e.getMessage());
        }
        assertTrue(new File(model, "Asec_Mobile.bin").isFile());
        assertTrue(new File(model, "part_bc").isFile());
        assertFalse(new File(model, "checkFile").exists());

        // Creating the marker by hand makes the next call return the folder path with a trailing
        // separator, for example <files>/asecmodel/.
        assertTrue(new File(model, "checkFile").createNewFile());
        assertEquals(model.getPath() + File.separator, AsecFileUtils.getAsecModel(context));
    }
}
