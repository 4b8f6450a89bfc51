/*
 * Exercises DropboxManager sign-in, folder listing, playback refusal and sign-out against the
 * shadowed native Dropbox library. Sign-in has two steps: getAuthorizeUrl issues a request token
 * inside the page address, then authorizeCallback receives the callback URL that the shadow
 * builds, and setRoot picks the root before any listing. tearDown logs out only while signed in,
 * because the singleton outlives each test.
 */
package com.solrovia.playfi.sdk.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDropboxSDKJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Dropbox SDK path as the screens use it (DropboxManager), against the native library's
 * stand-in and its data (stubs/data/dropbox.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxSdkTest {

    private DropboxManager dropbox;

    @Before
    public void setUp() {
        dropbox = DropboxManager.getInstance();
        dropbox.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (dropbox.isLoggedIn()) {
            dropbox.logout();
        }
    }

    /** As DropboxLoginFragment does: the authorization page, then its callback, then the root. */
    private void signIn() {
        // The authorization URL carries the request token that the callback later has to match.
        assertTrue(dropbox.getAuthorizeUrl("listener@example.com", "secret").contains("oauth_token=dbx-request-token"));
        assertTrue(dropbox.authorizeCallback(ShadowPlayFiDropboxSDKJNI.getCallbackUrl()));
        dropbox.setRoot("dropbox");
    }

    private static List<String> paths(Metadata metadata) {
        List<String> paths = new ArrayList<>();
        for (Content content : metadata.getContentsAsArray()) {
            // Folders get a trailing slash, so one list shows both path and kind, in the order the
            // listing returned.
            paths.add(content.getPath() + (content.getIsDir() ? "/" : ""));
        }
        return paths;
    }

    @Test
    public void signInAndBrowseAFolder() {
        signIn();

        assertTrue(dropbox.isLoggedIn());
        // The empty path lists the root, which holds the two folders.
        assertEquals(Arrays.asList("/Music/", "/Documents/"), paths(dropbox.getMetadata("")));
        assertEquals(Arrays.asList("/Music/Evening Walk.mp3", "/Music/Harbour Lights.mp3", "/Music/Live/"),
                paths(dropbox.getMetadata("/Music")));
    }

    @Test
    public void aForgedCallbackIsRefused() {
        dropbox.getAuthorizeUrl("listener@example.com", "secret");
        try {
            // This callback's token differs from the one just issued, so it is refused with
            // INVALID_CREDENTIAL and no session is left.
            dropbox.authorizeCallback("db-DROPBOX_APP_KEY://callback?oauth_token=forged&uid=4711");
            fail("a callback with a wrong token signed in");
        } catch (DropboxException e) {
            assertEquals(DropboxErrorCode.PLAYFI_DROPBOX_INVALID_CREDENTIAL, e.getErrorEnum());
        }
        assertFalse(dropbox.isLoggedIn());
    }

    @Test
    public void aMissingFolderIsReportedNotFound() {
        signIn();
        try {
            dropbox.getMetadata("/Videos");
            fail("a missing folder was listed");
        } catch (DropboxException e) {
            assertEquals(DropboxErrorCode.DROPBOX_NOT_FOUND, e.getErrorEnum());
        }
    }

    @Test
    public void playingWithoutASpeakerInTheZoneTakesNoList() throws Exception {
        signIn();
        Content[] tracks = dropbox.getMetadata("/Music").getContentsAsArray();
        // Only the two files are passed, leaving out the Live folder that comes third in the
        // listing.
        Content[] files = {tracks[0], tracks[1]};

        // No speaker is paired in this test, so the list is refused with UNSUPPORTED, no current
        // content is set and isInitialized stays false.
        FileCheckError result = dropbox.playTrackList(files[1].getPath(), files, 1, ZoneId.ZONE_0);

        assertEquals(FileCheckError.UNSUPPORTED, result);
        assertNull(dropbox.getCurrentContent());
        assertFalse(dropbox.isInitialized());
    }

    @Test
    public void signingOutEndsAccess() {
        signIn();

        assertTrue(dropbox.logout());

        assertFalse(dropbox.isLoggedIn());
        // Logout also ends the native session, not just the manager's own state.
        assertFalse(ShadowPlayFiDropboxSDKJNI.isSignedIn());
        try {
            dropbox.getMetadata("/Music");
            fail("a signed-out account was browsed");
        } catch (DropboxException e) {
            // Browsing after sign-out throws ACCESS_DENIED rather than returning an empty listing.
            assertEquals(DropboxErrorCode.PLAYFI_DROPBOX_ACCESS_DENIED, e.getErrorEnum());
        }
    }
}
