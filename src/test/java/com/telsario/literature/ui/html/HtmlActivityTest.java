/*
 * Robolectric tests of HtmlActivity, the screen that shows a web page in wvContent, using pages on
 * the test server. Through the shadow WebView they reach the JavaScript bridge registered as
 * PzRead and call the methods a page's script would call. They check which links the WebViewClient
 * loads itself and which requests carry the ClientType header, and that a launch with no address
 * closes the screen. The last test shows how AdManager.openAdvert opens this page, or the subject
 * list, from an advert.
 */
package com.telsario.literature.ui.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;
import com.telsario.literature.ui.subject.SubjectListActivity;
import com.telsario.literature.utils.manager.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
    }

    /**
     * Launches the page with the url and a fixed title in the extras the activity reads; setup()
     * has it load the url into wvContent.
     */
    private static HtmlActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(org.robolectric.RuntimeEnvironment.getApplication(), HtmlActivity.class);
        intent.putExtra("html_intent_launch_url_key", url);
        intent.putExtra("html_intent_launch_title_key", "专题");
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    @Test
    public void thePageScriptOpensTheBookDetailAndGoBackClosesThePage() throws Exception {
        String url = TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=2";
        HtmlActivity activity = open(url);
        // The bridge is whatever object the activity registered on wvContent under the name
        // PzRead.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.wvContent)).getJavascriptInterface("PzRead");

        String html;
        // Fetches the page over HTTP. Scanner with the \A delimiter returns the whole stream as
        // one token.
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // Finds the first PzRead.name('arg') call in the page. Group 1 is the method name and
        // group 2 is its single string argument.
        Matcher call = Pattern.compile("PzRead\\.(\\w+)\\('([^']*)'\\)").matcher(html);
        assertTrue(call.find());
        // The method must take one String and carry @JavascriptInterface, because a WebView
        // exposes only annotated methods to the page. Calling it with the page's argument must
        // open BookDetailActivity for book 1001.
        Method method = bridge.getClass().getMethod(call.group(1), String.class);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        method.invoke(bridge, call.group(2));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bookId"));

        bridge.getClass().getMethod("goBack").invoke(bridge);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aToastAskedForOnTheBridgeThreadShows() throws Exception {
        HtmlActivity activity = open(TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=2");
        JsBridge bridge = (JsBridge) shadowOf((WebView) activity.findViewById(R.id.wvContent)).getJavascriptInterface("PzRead");
        // bridge.test runs on a separate thread, as bridge calls from a page do. The toast is read
        // only after the thread is joined and the main looper idled, which runs whatever the
        // bridge handed to the main thread.
        Thread thread = new Thread(() -> bridge.test("1"));
        thread.start();
        thread.join();
        ShadowLooper.idleMainLooper();
        assertEquals("调用Android:1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheBookServerGetsTheAppHeaders() {
        String page = TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=2";
        HtmlActivity activity = open(page);
        WebView view = activity.findViewById(R.id.wvContent);
        // Loading a page on the test server's host sends ClientType 2 among the extra headers.
        assertEquals("2", shadowOf(view).getLastAdditionalHttpHeaders().get("ClientType"));
        WebViewClient client = shadowOf(view).getWebViewClient();

        String own = TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=1";
        // Returning true means the client loads a same-host link itself, again with the app's
        // headers.
        assertTrue(client.shouldOverrideUrlLoading(view, request(own)));
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        assertEquals("2", shadowOf(view).getLastAdditionalHttpHeaders().get("ClientType"));

        // a link to another host loads as the WebView loads it, without the app's headers
        assertFalse(client.shouldOverrideUrlLoading(view, request("http://other.example/page")));
        // The last loaded url is still own, so the client did not load the other host's link
        // itself.
        assertEquals(own, shadowOf(view).getLastLoadedUrl());

        // and so does a page opened on another host (an advert's link)
        WebView other = open("http://other.example/page").findViewById(R.id.wvContent);
        assertEquals("http://other.example/page", shadowOf(other).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(other).getLastAdditionalHttpHeaders();
        // Null and empty both pass; if the check fails, the message shows the headers that were
        // sent.
        assertTrue(String.valueOf(headers), headers == null || headers.isEmpty());
    }

    @Test
    public void secureAndOtherLinksOnThePageLoad() {
        WebView view = open(TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=2").findViewById(R.id.wvContent);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Neither an https link on another host nor about:blank is taken by the client; both are
        // left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://other.example/page")));
        assertFalse(client.shouldOverrideUrlLoading(view, request("about:blank")));
    }

    /**
     * Hand-built request in which only the url varies: a main-frame GET with a gesture, no
     * redirect and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void anEmptyUrlClosesThePage() {
        // With no url extra at all, the activity shows 地址错误 and finishes during setup.
        HtmlActivity activity = Robolectric.buildActivity(HtmlActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("地址错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdvertWithALinkOpensThePageAndOneWithASubjectTagTheSubjectList() {
        // A plain Activity serves as the context. An advert with funcType 2 and a linkUrl opens
        // HtmlActivity with that url, and one with funcType 5 and a tag opens SubjectListActivity
        // with the tag under EXTRA_TAG_NAME.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adverts link = new Adverts();
        link.funcType = "2";
        link.linkUrl = TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=1";
        AdManager.openAdvert(activity, link);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link.linkUrl, page.getStringExtra("html_intent_launch_url_key"));

        Adverts subject = new Adverts();
        subject.funcType = "5";
        subject.tag = "武侠";
        AdManager.openAdvert(activity, subject);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("武侠", list.getStringExtra(SubjectListActivity.EXTRA_TAG_NAME));
    }
}
