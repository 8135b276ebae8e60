/*
 * Compares each int field of R's nested classes with the id the packaged resources resolve for the
 * same type and name. It skips styleable and names the resources lack. More than 250 matches are
 * required, so a lookup that finds nothing can't pass.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.garrovo.uuaid.germany.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each shipped resource has the id that the committed R.java holds (the alarm icons are named by number). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void shippedResourcesKeepTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				// styleable fields are attribute indexes, not resource ids.
				if (field.getType() != int.class || type.getSimpleName().equals("styleable"))
					continue;
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.garrovo.uuaid.germany");
				// getIdentifier gives 0 for an unknown name; such fields are skipped, not failed.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					checked++;
				}
			}
		}
		assertTrue(checked > 250);
	}
}
