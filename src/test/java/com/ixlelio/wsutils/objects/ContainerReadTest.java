package com.ixlelio.wsutils.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlelio.wsutils.objects.factory.WSObjectAdapterFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.backend.BackendServer;

/**
 * The backend's answer for a container with posts and scopes, read through the app's adapter factory as
 * ApiClient.getContainer reads it, and the values the timeline and post screens take from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContainerReadTest {
    private static BackendServer backend;
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Container container(String query) throws Exception {
        try (InputStream in = new URL(backend.getUrl() + "/container/" + query).openStream()) {
            return GSON.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Container.class);
        }
    }

    @Test
    public void containerAnswerGivesWhatTheTimelineShows() throws Exception {
        Container container = container("1?includeposts=0");

        assertEquals("1", container.getId());
        assertEquals("News", container.getTitle());
        // the list rows: newest first, with type, text, image and counts
        List<String> texts = new ArrayList<>();
        for (Post post : container.getPosts()) texts.add(post.getType() + ":" + post.getDescription());
        assertEquals("[URL:Goal of the month, URL:Get the club app, PIC:Kick-off!, URL:Match report, PIC:Training this morning, "
                + "TXT:Welcome to the new season!]", texts.toString());
        Post kickOff = container.getPosts().get(2);
        assertEquals(5, kickOff.getId());
        assertTrue(kickOff.getContent(), kickOff.getContent().startsWith(backend.getUrl() + "/media/post-5.png"));
        assertEquals(1, kickOff.getNum_likes());
        assertEquals("Match report", container.getPosts().get(3).getContent_title());
        // the write button and the list's visibility
        assertTrue(container.getScopes().canWrite());
        assertTrue(container.getScopes().canRead());
        assertFalse(container.getScopes().canDelete());
        assertEquals(0, container.getObjects().size());
        // the producer's pages
        assertTrue(container.getRemoteSettings().getRemote().getPIC().isEnabled());
        // "load more" asks for the part after "com/" of paging.before, which must hold a query
        String older = container.getPaging().get("before").split("com/")[1];
        assertTrue(older, older.startsWith("container/1?"));
    }
}
