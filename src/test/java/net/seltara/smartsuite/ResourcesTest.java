/*
 * Checks by reflection that ResourceIds.DrawableIds declares as many fields as R.drawable, and
 * that each of its fields equals the R.drawable field of the same name.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void drawableIdsMatchResourceIds() throws Exception {
        Field[] listed = ResourceIds.DrawableIds.class.getDeclaredFields();
        assertEquals(listed.length, R.drawable.class.getDeclaredFields().length);
        for (Field field : listed) {
            assertEquals(field.getName(), field.getInt(null), R.drawable.class.getField(field.getName()).getInt(null));
        }
    }
}
