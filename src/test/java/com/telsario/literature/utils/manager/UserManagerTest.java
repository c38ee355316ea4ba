/*
 * Robolectric test that UserManager saves the signed-in user and the client id to a file that
 * holds neither in plain text, and that a new instance reads both back. The private constructor is
 * called through reflection so that each instance is new rather than the shared one.
 */
package com.telsario.literature.utils.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.data.local.UserSession;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.utils.constants.CachePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private static UserManager newInstance() throws Exception {
        Constructor<UserManager> constructor = UserManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void theSavedUserIsStoredEncryptedAndReadBackByANewInstance() throws Exception {
        UserManager manager = newInstance();
        manager.setCid("4711");
        UserInfo user = new UserInfo();
        user.userName = "reader42";
        user.userId = "42";
        manager.setUserInfo(user);
        // Saving a user also marks ReaderApplication as logged in, and setCid sets its clientId.
        assertTrue(ReaderApplication.isLogin);
        assertEquals("4711", ReaderApplication.clientId);

        // The saved user.xml must not contain the name or the client id in plain text.
        String file = new String(Files.readAllBytes(new File(CachePaths.INTERNAL_DIR + CachePaths.USER_DIR, "user.xml").toPath()), StandardCharsets.UTF_8);
        assertFalse("the name is stored encrypted", file.contains("reader42"));
        assertFalse("the client id is stored encrypted", file.contains("4711"));

        // The global clientId and UserSession are reset so the new instance can get the values
        // only from the saved file.
        ReaderApplication.clientId = "0";
        UserSession.getInstance().clear();
        UserManager again = newInstance();
        assertEquals("reader42", again.getUserName());
        assertEquals("4711", again.getCid());
        assertTrue(ReaderApplication.isLogin);
    }
}
