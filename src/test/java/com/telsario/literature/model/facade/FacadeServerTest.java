/*
 * Robolectric tests that call each repository facade the way the app does and check what the test
 * server returns. setUp makes RxJava synchronous and logs in a new WeChat user for each test, with
 * System.nanoTime making the openId unique. That keeps balances, purchases and follows from
 * carrying over between tests that share one server. blockingFirst then reads each response
 * directly.
 */
package com.telsario.literature.model.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.CommentReply;
import com.telsario.literature.model.bean.Fans;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.model.data.repository.HomeRepository;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Each facade, called as the app calls it, gets its data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FacadeServerTest {

    private String user;

    @Before
    public void setUp() {
        TestSupport.syncRx();
        user = TestSupport.login("facade-" + System.nanoTime());
    }

    /**
     * Builds the signature the server checks: the user name, novel id and chapter code joined by
     * '|', with AppConfig.signSalt appended, passed through DownloadRecorder.sign. The plain name
     * goes into the signature and the encoded name into the request. Only the retCode is returned,
     * so it can be compared with the server's rule codes.
     */
    private String buyChapter(String novelId, String code) {
        String sign = DownloadRecorder.sign(user + '|' + novelId + '|' + code + '|' + AppConfig.signSalt);
        return BookRepository.getInstance().buyChapter(sign, code, novelId, AppConfig.encodeUserName(user))
                .blockingFirst().result.getRetCode();
    }

    @Test
    public void bookAndHomeFacades() {
        BookRepository books = BookRepository.getInstance();
        assertEquals("1002", books.getBookDetail(user, "1002").blockingFirst().bookId);
        // Page 1 with Integer.MAX_VALUE as the page size fetches book 1002's whole chapter list,
        // 15 chapters.
        assertEquals(15, books.getChapterList("1002", "", "asc", "", 1, Integer.MAX_VALUE).blockingFirst().list.size());
        assertTrue(books.getHotSearchWords().blockingFirst().list.size() > 10);

        HomeRepository home = HomeRepository.getInstance();
        // The keys from getKeys select the home blocks. The first block's type, class id and id
        // then select its book list.
        Keys keys = home.getKeys("1", null).blockingFirst();
        ModelClass block = home.getModelClasses(keys.key1, keys.key2, 1, Integer.MAX_VALUE).blockingFirst().list.get(0);
        assertFalse(home.loadBlockList(block.type, "" + block.classId, "" + block.id).blockingFirst().list.isEmpty());
    }

    @Test
    public void userVersionCommentRecommendAndRewardFacades() {
        UserInfo me = UserRepository.getInstance().fetchUser(user).blockingFirst();
        assertEquals(user, me.userName);
        assertEquals(2, UserRepository.getInstance().getPayTypes().blockingFirst().list.size());
        VersonData version = VersionRepository.getInstance().checkVersion(AppConfig.encodeUserName(user), "", "", "", "", "", "device-1", "xx1700000000").blockingFirst();
        assertTrue(version.clientid > 0);
        assertTrue(CommentRepository.getInstance().getBookComments(user, "1", 1, 3).blockingFirst().list.size() > 0);
        assertEquals(3, RecommendRepository.getInstance().getSubjects("", 1, 20).blockingFirst().list.size());
        assertEquals(3, RewardRepository.getInstance().getProps().blockingFirst().list.size());
    }

    @Test
    public void aReplyAndAFollowReadBackWithTheirData() {
        String commentId = CommentRepository.getInstance().getBookComments(user, "1", 1, 1).blockingFirst().list.get(0).commentId;
        // The reply text includes the user name, which is unique for each test, so the last reply
        // read back can be recognised as this one.
        assertTrue(CommentRepository.getInstance().replyComment(user, commentId, "", "回复" + user).blockingFirst());
        List<CommentReply> replies = CommentRepository.getInstance().getCommentReplies(commentId, "", 1, 100).blockingFirst().list;
        assertEquals("回复" + user, replies.get(replies.size() - 1).message);

        String followedId = UserRepository.getInstance().fetchUser(user).blockingFirst().userId;
        // Logging in as the fan makes the fan the app's user. The first entry in the followed
        // user's fans list must therefore carry the nickname of UserManager's current user, the
        // fan.
        String fan = TestSupport.login("facade-fan-" + System.nanoTime());
        assertTrue(UserRepository.getInstance().addFollower(fan, followedId).blockingFirst());
        Fans first = UserRepository.getInstance().getFans(followedId, user, 1, 20).blockingFirst().list.get(0);
        assertEquals(UserManager.getInstance().getUserInfo().nickName, first.nickName);
    }

    @Test
    public void purchasesAndBindingAreRefusedByTheServersRules() {
        TestSupport.server().setBalance(user, 0, 0);
        // With no balance the purchase is refused with 10242, and with 100 it succeeds. Buying the
        // same chapter again gives 11060. A balance of 85 afterwards means the one purchase cost
        // 100 - 85 = 15.
        assertEquals("10242", buyChapter("1002", "4"));
        TestSupport.server().setBalance(user, 100, 0);
        assertEquals("1", buyChapter("1002", "4"));
        assertEquals("11060", buyChapter("1002", "4"));
        assertEquals(85, UserRepository.getInstance().fetchUser(user).blockingFirst().userFee);

        assertTrue(UserRepository.getInstance().getValidateCode("changephone", "13800000001", "aliyun").blockingFirst());
        String code = TestSupport.server().smsCode("13800000001");
        // Picks a code that always differs from the one the server sent, so the bind must fail
        // with 10260.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("10260", UserRepository.getInstance().bindPhoneByLottery(AppConfig.encodeUserName(user), wrong, "13800000001").blockingFirst().result.getRetCode());
    }
}
