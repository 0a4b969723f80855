/*
 * Tests that ManifestParser reads a version-3 manifest's services, screens and placement settings.
 * It checks the defaults of a bare manifest, which is invalid because its version is not 3. It
 * also checks that an unknown placement name is rejected. The cache test saves a valid manifest
 * and then an invalid one through separate ManifestCache instances, and expects the valid one to
 * be read back.
 */
package com.garrobex.adtechhelper;

import android.app.Application;
import android.graphics.Color;

import com.garrobex.adtechhelper.manifest.CloseButton;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.parser.ManifestParser;
import com.garrobex.adtechhelper.manifest.provider.ManifestCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestTest {

    /**
     * One screen, MainActivity, with a top placement that is portrait only, has a red background
     * and a close button on the left, in a manifest that is disabled.
     */
    private static final String MANIFEST = ("{'version':3,'enabled':false,'services':{'s':{'baseURL':'ads.example'}},"
            + "'identifiers':{'MainActivity':{'top':{'mobilePlacementId':'1','backgroundColor':'FF0000',"
            + "'orientations':['portrait'],'service':'s','closeButton':{'visible':true,'showDelay':2,'position':'left'}}}}}")
            .replace('\'', '"');

    @Test
    public void parsesAValidManifestAndRejectsOthers() throws Exception {
        Manifest manifest = new ManifestParser().fromJSON(MANIFEST);
        assertTrue(manifest.isValidManifest());
        assertFalse(manifest.isEnabled());
        // Services map each name to its baseURL.
        assertEquals("ads.example", manifest.getServices().get("s"));
        IdentifierPlacement top = manifest.getIdentifierByName("MainActivity").getPlacement(Placement.TOP);
        // The six-digit hex string FF0000 becomes opaque red, equal to Color.RED.
        assertEquals(Color.RED, top.getBackgroundColor());
        assertTrue(top.isOrientationPortraitEnabled() && !top.isOrientationLandscapeEnabled());
        assertEquals(CloseButton.Position.LEFT, top.getCloseButton().getPosition());
        // A placement missing from the JSON is null, not an empty placement.
        assertNull(manifest.getIdentifierByName("MainActivity").getPlacement(Placement.BOTTOM));
        // A screen missing from the JSON is null as well.
        assertNull(manifest.getIdentifierByName("TheatersActivity"));

        // defaults: enabled, no services, and another version is not valid
        Manifest bare = new ManifestParser().fromJSON("{\"version\":2}");
        assertTrue(bare.isEnabled() && bare.getServices().isEmpty());
        assertFalse(bare.isValidManifest());

        try {
            // The placement key side is not a known placement, so parsing throws
            // IllegalArgumentException.
            new ManifestParser().fromJSON("{\"version\":3,\"identifiers\":{\"MainActivity\":{\"side\":{}}}}");
            fail("unknown placement");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cacheKeepsTheLastValidManifestAcrossInstances() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Manifest manifest = new ManifestParser().fromJSON(MANIFEST);
        new ManifestCache(app).saveManifest(manifest);
        // Saving an invalid version-2 manifest must not replace the valid one saved before it.
        new ManifestCache(app).saveManifest(new ManifestParser().fromJSON("{\"version\":2}"));

        Manifest read = new ManifestCache(app).getManifest();
        // Compared with equals, so the cache round trip keeps every placement field the parser
        // read.
        assertEquals(manifest.getIdentifierByName("MainActivity").getPlacement(Placement.TOP),
                read.getIdentifierByName("MainActivity").getPlacement(Placement.TOP));
        assertEquals("ads.example", read.getServices().get("s"));
        // The enabled flag survives the cache as well.
        assertFalse(read.isEnabled());
    }
}
