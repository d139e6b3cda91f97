/*
 * Parses a hand-written remote-settings JSON with RemoteSettingsReader and checks the general flag
 * and per-page entries it yields. The input mixes named pages with a lower-case key and an
 * unrelated array, so the test also shows that keys which match no page are passed over.
 */
package com.ixlelio.wsutils.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.streamreader.remotesettings.RemoteSettingsReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;

/** A board's remote settings choose the producer's pages (job 93). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteSettingsReaderTest {

    @Test
    public void boardSettingsEnableTheProducerPagesTheyName() throws Exception {
        // The "extra" value is an array, not a page object, so the read must get past a value of
        // another shape.
        String json = "{\"general\":{\"votingenabled\":1,\"galleryenabled\":0},"
                + "\"remote\":{\"PIC\":{\"enabled\":true,\"position\":1,\"orientation\":\"portrait\",\"quality\":\"high\"},"
                + "\"VID\":{\"enabled\":false},\"txt\":{\"enabled\":true},\"extra\":[1,2]}}";
        RemoteSettings settings = RemoteSettingsReader.readRemoteSettings(new JsonReader(new StringReader(json)));

        // Pins the SDK level Robolectric runs at here.
        assertEquals(35, Build.VERSION.SDK_INT);
        // The flag comes back as the number from the JSON, not a boolean.
        assertEquals(1, settings.getGeneral().isVotingEnabled());
        RemoteSettings.Remote remote = settings.getRemote();
        assertTrue(remote.getPIC().isEnabled());
        assertEquals(1, remote.getPIC().getPosition());
        assertEquals("portrait", remote.getPIC().getOrientation());
        // VID is set to false explicitly, so this checks a read false rather than a default.
        assertFalse(remote.getVID().isEnabled());
        // keys are case-sensitive: "txt" is not the TXT page
        assertFalse(remote.getTXT().isEnabled());
    }
}
