package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and the aapt2-built resources as Robolectric loads them. */
@RunWith(RobolectricTestRunner.class)
public class ManifestResourcesTest {
    @Test
    public void launcherIsTheSplashAndNumericIdsKeepTheirTypes() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        assertEquals("jp.pridanex.emulator.SplashActivity",
                context.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        Resources resources = context.getResources();
        // Ids that the code writes out as numbers: a toast text, a drawable, an id, a list.
        assertEquals("string", resources.getResourceTypeName(2131559448));
        assertEquals("drawable", resources.getResourceTypeName(0x7f06000c));
        assertEquals("array", resources.getResourceTypeName(2130771972));
        assertEquals(3, resources.getStringArray(2130771972).length);
    }
}
