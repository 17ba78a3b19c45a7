/*
 * Covers small pieces under Robolectric: the empty iterators, the Checks null checks,
 * LibraryVersion values and their Firebase component wiring, data collection precedence,
 * ExtensionFileFilter, PortInputFilter and the data-binding mapper. File cases use the
 * TemporaryFolder rule; data collection cases write to the application's preferences and package
 * info.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannedString;

import com.dortadex.webserver.DataBinderMapperImpl;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import app.checks.Checks;
import app.datacollection.DataCollectionSettings;
import app.file.filter.ExtensionFileFilter;
import app.iter.empty.*;
import app.libraryversion.*;
import app.server.util.PortInputFilter;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private static final String KEY = "firebase_data_collection_default_enabled";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emptyIteratorsYieldNothing() {
        for (Iterator<?> it : Arrays.<Iterator<?>>asList(EmptyIterator.INSTANCE, EmptyElementIterator.INSTANCE,
                EmptyKeyValueIterator.INSTANCE, EmptyEntryIterator.INSTANCE)) {
            assertFalse(it.hasNext());
            assertThrows(NoSuchElementException.class, it::next);
        }
        // Only the two iterators that carry a value reject getValue, and they do so with
        // IllegalStateException rather than NoSuchElementException.
        assertThrows(IllegalStateException.class, EmptyKeyValueIterator.INSTANCE::getValue);
        assertThrows(IllegalStateException.class, EmptyEntryIterator.INSTANCE::getValue);
    }

    @Test
    public void checkNotNullThrowsFromCaller() {
        // An empty string counts as present and passes without throwing.
        Checks.checkNotNull("", "path");
        try {
            Checks.checkNotNull(null, "path");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("path must not be null", e.getMessage());
            // The top stack frame is the test method, so the frames inside Checks are removed from
            // the trace.
            assertEquals("checkNotNullThrowsFromCaller", e.getStackTrace()[0].getMethodName());
        }
    }

    private static void helper(String x) {
        if (x == null) Checks.throwParameterNotNull("x");
    }

    @Test
    public void throwParameterNotNullNamesFrameThree() {
        try {
            helper(null);
            fail();
        } catch (IllegalArgumentException e) {
            // Frame 3 is the helper's caller, not the helper.
            assertEquals("Parameter specified as non-null is null: method " + getClass().getName()
                    + ".throwParameterNotNullNamesFrameThree, parameter x", e.getMessage());
            assertEquals("helper", e.getStackTrace()[0].getMethodName());
        }
    }

    @Test
    public void libraryVersionValueAndComponents() {
        LibraryVersion v = new AutoValue_LibraryVersion("lib", "1.0");
        LibraryVersion same = new AutoValue_LibraryVersion("lib", "1.0");
        // Equality and hash code depend on both fields, so changing either the name or the version
        // breaks equality.
        assertTrue(v.equals(same) && v.hashCode() == same.hashCode());
        assertNotEquals(v, new AutoValue_LibraryVersion("lib", "2.0"));
        assertNotEquals(v, new AutoValue_LibraryVersion("other", "1.0"));
        assertEquals("LibraryVersion{libraryName=lib, version=1.0}", v.toString());

        var factory = new LibraryVersionComponent("lib", Context::getPackageName);
        Dependency ctx = Dependency.required(Context.class);
        // Component.of(app, Context.class) supplies the Context that both factory-built components
        // require; the collector depends on the whole LibraryVersion set.
        var runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(app, Context.class),
                Component.builder(LibraryVersion.class).add(ctx).factory(factory).build(),
                Component.intoSetBuilder(LibraryVersion.class).add(ctx).factory(factory).build(),
                Component.intoSet(v, LibraryVersion.class),
                Component.builder(LibraryVersionCollector.class).add(Dependency.setOf(LibraryVersion.class))
                        .factory(LibraryVersionRegistrar.INSTANCE).build());
        LibraryVersion own = new AutoValue_LibraryVersion("lib", app.getPackageName());
        assertEquals(own, runtime.get(LibraryVersion.class));
        var first = runtime.get(LibraryVersionCollector.class);
        // Calling the registrar directly builds a new collector, yet both point at the one static
        // registry.
        var second = LibraryVersionRegistrar.INSTANCE.create(runtime);
        assertNotSame(first, second);
        // The factory's own value and v are the only distinct entries, so the set holds exactly
        // two.
        assertEquals(Set.of(own, v), first.versions);
        assertSame(LibraryVersionRegistry.instance, first.registry);
        assertSame(first.registry, second.registry);
    }

    private boolean collectionEnabled(String key, Boolean pref, Boolean meta) {
        // Each case passes its own key, so a preference file written for one case never affects
        // the next; commit writes synchronously before the settings are read.
        if (pref != null) app.createDeviceProtectedStorageContext()
                .getSharedPreferences("com.google.firebase.common.prefs:" + key, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY, pref).commit();
        Bundle bundle = new Bundle();
        if (meta != null) bundle.putBoolean(KEY, meta);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = bundle;
        return new DataCollectionSettings(app, key, null).enabled;
    }

    @Test
    public void dataCollectionPrefersStoredThenManifestThenTrue() {
        // The stored preference wins over the manifest: false over true, then true over false;
        // with no preference the manifest's false holds, and with neither the result is true.
        assertFalse(collectionEnabled("a", false, true));
        assertTrue(collectionEnabled("b", true, false));
        assertFalse(collectionEnabled("c", null, false));
        assertTrue(collectionEnabled("d", null, null));
    }

    private static boolean accepts(boolean dirsOnly, boolean hidden, String ext, File f) {
        return new ExtensionFileFilter(dirsOnly, hidden, ext == null ? null : new String[] {ext}).accept(f);
    }

    @Test
    public void extensionFilterAcceptsAsDocumented() throws Exception {
        File dir = tmp.newFolder("dir"), hidden = tmp.newFile(".h.txt"), gz = tmp.newFile("a.tar.gz");
        File upper = tmp.newFile("B.TXT"), plain = tmp.newFile("plain");
        // B.TXT passes a "txt" filter, so matching ignores case, and a folder passes whatever the
        // extension.
        assertTrue(accepts(false, false, "txt", upper) && accepts(false, false, "txt", dir));
        // A hidden file is refused even with the right extension, and a file with no extension is
        // refused.
        assertFalse(accepts(false, false, "txt", hidden) || accepts(false, false, "txt", plain));
        assertTrue(accepts(false, true, "txt", hidden));
        // Only the last extension counts: a.tar.gz matches "gz" but not "tar".
        assertTrue(accepts(false, false, "gz", gz) && !accepts(false, false, "tar", gz));
        assertTrue(accepts(false, false, "", plain) && accepts(false, false, null, plain));
        assertTrue(accepts(true, false, null, dir) && !accepts(true, false, null, plain));
    }

    private static CharSequence port(String dest, int dstart, int dend, String source) {
        // Under the InputFilter contract null keeps the edit and an empty result drops it; dest
        // and the span from dstart to dend give the text being replaced.
        return new PortInputFilter(1, 65535).filter(source, 0, source.length(), new SpannedString(dest), dstart, dend);
    }

    @Test
    public void portFilterKeepsResultInRange() {
        // Typing 1 into an empty field gives 1; appending 5 to 6553 gives 65535, the maximum;
        // replacing the first 0 of 8080 with 4 gives 8480.
        assertNull(port("", 0, 0, "1"));
        assertNull(port("6553", 4, 4, "5"));
        assertNull(port("8080", 1, 2, "4"));
        // Refused: 0 is below the minimum, 65536 is above the maximum, 80a is not a number, and
        // deleting all of 80 leaves an empty field.
        for (CharSequence refused : Arrays.asList(port("", 0, 0, "0"), port("6553", 4, 4, "6"),
                port("80", 2, 2, "a"), port("80", 0, 2, ""))) assertEquals("", refused.toString());
    }

    @Test
    public void dataBinderMapperCollectsBaseAdaptersMapper() {
        // The app's generated mapper lists exactly one dependency, the base adapters mapper from
        // the data-binding library.
        var mappers = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, mappers.size());
        assertEquals(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, mappers.get(0).getClass());
    }
}
