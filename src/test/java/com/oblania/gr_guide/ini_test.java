package com.oblania.gr_guide;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ini_test {
    @Test
    public void settings_keep_values_read_missing_keys_as_empty_and_clear() {
        Context context = RuntimeEnvironment.getApplication();
        ini.ini_set_string("name", "nurse", context);
        ini.ini_set_int("count", 7, context);
        assertEquals("nurse", ini.ini_get_string("name", context));
        assertEquals(7, ini.ini_get_int("count", context));
        assertEquals("nurse", context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("name", null));
        assertEquals("", ini.ini_get_string("missing", context));
        assertEquals(0, ini.ini_get_int("missing", context));

        ini.ini_clear(context);
        assertEquals(0, context.getSharedPreferences("setting", Context.MODE_PRIVATE).getAll().size());
    }
}
