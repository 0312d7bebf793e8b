/*
 * Checks that AnimCheckBox takes its paint colour from the app's blue_color resource when built
 * with no attributes, and takes both colour and stroke width from an attribute set when given one.
 * The test first compares two entries of StyleableIds' arrays with the generated R.attr ids, then
 * reads each box's private paint by reflection.
 */
package com.taltetro.cloud.pos.customview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.taltetro.cloud.ids.StyleableIds;
import com.taltetro.cloud.rpos.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources: the app's colour from resources.ap_, and attrs read at their pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class AnimCheckBoxTest {

	/**
	 * Reads the private field named paint by reflection; if that field is renamed,
	 * getDeclaredField throws NoSuchFieldException and the test fails.
	 */
	private static Paint paintOf(AnimCheckBox box) throws Exception {
		Field f = AnimCheckBox.class.getDeclaredField("paint");
		f.setAccessible(true);
		return (Paint) f.get(box);
	}

	@Test
	public void readsAppColourAndPinnedStyleableAttrs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Index 1 of styleAttrs and index 12 of paddingAttrs must equal these generated ids, so
		// renumbered resources fail here before any view is built.
		assertEquals(StyleableIds.styleAttrs[1], R.attr.stroke_color);
		assertEquals(StyleableIds.paddingAttrs[12], R.attr.qv_quantityDialog);

		AnimCheckBox plain = new AnimCheckBox(app);
		assertEquals(app.getResources().getColor(R.color.blue_color), paintOf(plain).getColor());

		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.stroke_color, "#ff00ff00")
				.addAttribute(R.attr.stroke_width, "7px")
				.build();
		// The attribute set parses its strings: "7px" becomes a stroke width of 7 and "#ff00ff00"
		// the ARGB colour 0xff00ff00.
		AnimCheckBox styled = new AnimCheckBox(app, attrs);
		assertEquals(0xff00ff00, paintOf(styled).getColor());
		assertEquals(7f, paintOf(styled).getStrokeWidth(), 0f);
	}
}
