/*
 * Pins down AppVersion.parse: which spellings of a release tag collapse to one normalized string,
 * how parsed versions order with compareTo, and which tags yield null instead of a version.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Release versions as the update check reads and orders them. */
public class AppVersionTest {
    @Test
    public void compactAndDottedFormsNormalizeAlike() {
        // The leading V, the upper case and the compact RC2 all end as the dotted lower-case rc.2.
        assertEquals("1.2.3-rc.2", AppVersion.parse("V1.2.3-RC2").normalized);
        assertEquals("1.2.3-rc.2", AppVersion.parse("1.2.3-rc.2").normalized);
        assertEquals("1.2.3", AppVersion.parse("v1.2.3+build.7").normalized);
        assertEquals("1.2.3-public.hotfix.1", AppVersion.parse("1.2.3-public.hotfix.1").normalized);
        // A channel with no number gets 0, and the hash after it is kept, lower-cased.
        assertEquals("1.2.3-rc.0-abc1234", AppVersion.parse("1.2.3-rc-ABC1234").normalized);
    }

    @Test
    public void channelsOrderBeforeTheRelease() {
        assertTrue(AppVersion.parse("1.2.3-alpha.9").compareTo(AppVersion.parse("1.2.3-preview.1")) < 0);
        assertTrue(AppVersion.parse("1.2.3-rc.2").compareTo(AppVersion.parse("1.2.3")) < 0);
        assertTrue(AppVersion.parse("1.2.3").compareTo(AppVersion.parse("1.2.3-public.revision.1")) < 0);
        // Parts compare as numbers, so 10 beats 9, although text order would put 1.10.0 first.
        assertTrue(AppVersion.parse("1.10.0").compareTo(AppVersion.parse("1.9.9")) > 0);
        assertEquals(0, AppVersion.parse("1.2.3-alpha.hotfix.1")
                .compareTo(AppVersion.parse("1.2.3-alpha.repack.1")));
    }

    @Test
    public void rejectsWhatItCannotRead() {
        assertNull(AppVersion.parse("1.2.3-public.2.hotfix.1"));
        assertNull(AppVersion.parse("1.2.3-public.0"));
        assertNull(AppVersion.parse("1.2.3-beta.1"));
        assertNull(AppVersion.parse("1.2.3-public-abc1234"));
        assertNull(AppVersion.parse("999999999999.0.0"));
        // A 160-digit channel number, like the oversized major part above, gives null rather than
        // an exception.
        assertNull(AppVersion.parse("1.2.3-rc." + "1".repeat(160)));
        assertNull(AppVersion.parse(null));
    }
}
