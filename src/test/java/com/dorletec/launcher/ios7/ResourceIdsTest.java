/*
 * Checks that category names and AppStoreUtil's item, icon and spacing sizes, read through the
 * real application context at a fixed mdpi configuration, resolve to the values the project's
 * resources define.
 */
package com.dorletec.launcher.ios7;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.calvafen.launcher.common.CategoryManager;
import com.dorletec.appstore.AppStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The committed R constants reach the values the project's res/ defines. */
@RunWith(AppTestRunner.class)
public class ResourceIdsTest {

    @Test
    @Config(qualifiers = "w600dp-h800dp-mdpi")
    public void committedConstantsReadTheShippedValues() {
        Context context = RuntimeEnvironment.getApplication();
        // Category 102 maps to Games and 10523 to Life; 999 yields Other.
        assertEquals("Games", CategoryManager.getCategoryName(context, 102, false));
        assertEquals("Life", CategoryManager.getCategoryName(context, 10523, true));
        assertEquals("Other", CategoryManager.getCategoryName(context, 999, false));

        // 600 px wide: (600 - 15 * 5) / 4 = 131, capped at max_item_size (80dp at mdpi).
        AppStoreUtil util = AppStoreUtil.getInstance(context);
        // At mdpi 1dp is one pixel, so the 80dp cap is 80 px.
        assertEquals(80, util.itemSize);
        assertEquals(56, util.iconSize);
        assertEquals(15, util.hSpace);
    }
}
