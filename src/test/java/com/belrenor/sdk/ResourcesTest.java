/*
 * Robolectric checks the resources that aapt packed for this package by reflecting over each
 * nested class of R to get every name and id, then reading each id back through the application's
 * Resources. Each test walks one resource type and checks a rule that follows from the entry's
 * name or kind. The ids helper feeds every test, and all of them share the single context and
 * Resources created with the test instance.
 */
package com.belrenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** Reads every resource through R's ids from the resources that aapt packed. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Matches a trailing underscore plus exactly eight or six lowercase hex digits at the end of a
     * name, so uppercase digits or other lengths are not treated as colour values.
     */
    private static final Pattern HEX_SUFFIX = Pattern.compile("_([0-9a-f]{8}|[0-9a-f]{6})$");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /** Name to id, for every field of one of R's types. */
    private static Map<String, Integer> ids(Class<?> type) throws IllegalAccessException {
        // LinkedHashMap keeps R's declaration order, so entries are checked in a stable order.
        Map<String, Integer> ids = new LinkedHashMap<>();
        for (Field field : type.getDeclaredFields()) {
            // R's fields are static, so no instance is passed.
            ids.put(field.getName(), field.getInt(null));
        }
        return ids;
    }

    @Test
    public void everyIdResolvesToItsTypeAndName() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Map.Entry<String, Integer> id : ids(type).entrySet()) {
                // Expected names take the form package:type/entry, with R's nested class name as
                // the type.
                assertEquals("com.belrenor.sdk:" + type.getSimpleName() + "/" + id.getKey(),
                        resources.getResourceName(id.getValue()));
            }
        }
    }

    @Test
    public void everyStringHasText() throws Exception {
        for (Map.Entry<String, Integer> id : ids(R.string.class).entrySet()) {
            // Trimming makes a string of only whitespace fail along with an empty one.
            assertFalse(id.getKey(), resources.getString(id.getValue()).trim().isEmpty());
        }
    }

    @Test
    public void coloursNamedByHexDigitsTakeThatValue() throws Exception {
        int named = 0;
        for (Map.Entry<String, Integer> id : ids(R.color.class).entrySet()) {
            int colour = resources.getColor(id.getValue(), null);
            Matcher hex = HEX_SUFFIX.matcher(id.getKey());
            if (hex.find()) {
                // Long.parseLong is used because eight digits can exceed int; six digits get an
                // opaque alpha, e.g. ff0000 gives 0xFFFF0000.
                long value = Long.parseLong(hex.group(1), 16) | (hex.group(1).length() == 6 ? 0xFF000000L : 0);
                assertEquals(id.getKey(), (int) value, colour);
                named++;
            }
        }
        // Fails if the number of hex-suffixed colours changes, even when each one matches.
        assertEquals(11, named);
    }

    @Test
    public void everyDimenIsAboveZero() throws Exception {
        for (Map.Entry<String, Integer> id : ids(R.dimen.class).entrySet()) {
            // The value is in pixels, so zero and negative sizes both fail.
            assertTrue(id.getKey(), resources.getDimension(id.getValue()) > 0);
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (Map.Entry<String, Integer> id : ids(R.drawable.class).entrySet()) {
            assertNotNull(id.getKey(), resources.getDrawable(id.getValue(), null));
        }
    }

    @Test
    public void everyLayoutInflatesIntoAParent() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Map.Entry<String, Integer> id : ids(R.layout.class).entrySet()) {
            // A new parent for each layout means child 0 is always the root of the layout just
            // inflated.
            FrameLayout parent = new FrameLayout(context);
            inflater.inflate(id.getValue(), parent, true);
            assertTrue(id.getKey(), parent.getChildAt(0) instanceof FrameLayout);
        }
    }

    @Test
    public void stylesApplyToAThemeAndDialogStylesOpenADialog() throws Exception {
        // The index of each attribute here is the index read from values below.
        int[] attrs = {android.R.attr.singleLine, android.R.attr.includeFontPadding,
                android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent};
        for (Map.Entry<String, Integer> id : ids(R.style.class).entrySet()) {
            String name = id.getKey();
            // A fresh theme per style keeps attributes from earlier styles from leaking in.
            Resources.Theme theme = resources.newTheme();
            theme.applyStyle(id.getValue(), true);
            TypedArray values = theme.obtainStyledAttributes(attrs);
            // The defaults match a style that leaves the attribute unset: singleLine off, font
            // padding on.
            assertEquals(name, name.contains("single_line"), values.getBoolean(0, false));
            assertEquals(name, !name.endsWith("nofontpadding"), values.getBoolean(1, true));
            boolean window = name.endsWith("dialog") || name.contains("half_screen");
            // Either floating or translucent counts as a window style.
            assertEquals(name, window, values.getBoolean(2, false) || values.getBoolean(3, false));
            // Recycled before the next theme's array is obtained.
            values.recycle();
            if (name.endsWith("dialog")) {
                Dialog dialog = new Dialog(context, id.getValue());
                dialog.show();
                assertTrue(name, dialog.isShowing());
                dialog.dismiss();
            }
        }
    }

    @Test
    public void filePathsParseToAPathsRootWithAnEntry() throws Exception {
        XmlResourceParser parser = resources.getXml(R.xml.sdm_file_paths);
        // Skips the document start to reach the root element.
        while (parser.next() != XmlPullParser.START_TAG) { }
        assertEquals("paths", parser.getName());
        assertEquals(XmlPullParser.START_TAG, parser.next());
        // Depth 2 shows the second start tag is a child of the root, not a sibling.
        assertEquals(2, parser.getDepth());
        assertNotNull(parser.getAttributeValue(null, "name"));
        assertNotNull(parser.getAttributeValue(null, "path"));
        parser.close();
    }
}
