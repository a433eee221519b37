/*
 * Checks under Robolectric that each raw id in the app's and a library's generated id classes
 * opens a stream whose bytes match a source file on disk. Each id must also resolve to its field
 * name and back to the same id.
 */
package zalvevik.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.res.Resources;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawResourcesTest {
    private static final String PACKAGE = "zalvevik.android.app";

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyAppIdNamesAndOpensItsRawFile() throws Exception {
        // The expected count is the number of public fields read; adding or removing raw files
        // changes it.
        assertEquals(493, assertOpensEveryField(R$raw.class));
    }

    @Test
    public void everyLibraryIdNamesAndOpensTheSameEntry() throws Exception {
        assertEquals(491, assertOpensEveryField(com.halilibo.bvpkotlin.R$raw.class));
    }

    @Test
    public void wrongIdThrowsAndUnknownNameGivesZero() {
        assertThrows(Resources.NotFoundException.class, () -> resources.openRawResource(0x7f1001ed));
        // An unknown name yields 0 from getIdentifier rather than an exception.
        assertEquals(0, resources.getIdentifier("intercom_missing", "raw", PACKAGE));
    }

    /** Checks each field's name, id and bytes against the packaged table; returns the count. */
    private int assertOpensEveryField(Class<?> ids) throws Exception {
        // The second directory wins when both hold the same base name, because put overwrites.
        Map<String, File> files = rawFiles("src/main/res/raw", "target/lib/res/raw");
        Field[] fields = ids.getFields();
        for (Field field : fields) {
            String name = field.getName();
            // Passing null works because the generated id fields are static.
            int id = field.getInt(null);
            assertEquals(name, resources.getResourceEntryName(id));
            assertEquals(name, id, resources.getIdentifier(name, "raw", PACKAGE));
            try (InputStream in = resources.openRawResource(id)) {
                // A field with no matching file makes get return null, and the test then fails
                // with a NullPointerException.
                assertArrayEquals(name, Files.readAllBytes(files.get(name).toPath()), in.readAllBytes());
            }
        }
        return fields.length;
    }

    private static Map<String, File> rawFiles(String... dirs) {
        Map<String, File> byName = new HashMap<>();
        for (String dir : dirs) {
            // If a directory is missing, listFiles returns null and the loop throws.
            for (File file : new File(dir).listFiles()) {
                // Everything from the first dot is removed, so "a.b.mp3" becomes "a".
                byName.put(file.getName().replaceFirst("\\..*$", ""), file);
            }
        }
        return byName;
    }
}
