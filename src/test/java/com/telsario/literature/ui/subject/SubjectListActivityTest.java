/*
 * Robolectric test for the subject list: it checks that the seeded subjects are listed and that
 * tapping one opens HtmlActivity, which loads that subject's page from the test server with the
 * app's request headers attached.
 */
package com.telsario.literature.ui.subject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.ui.html.HtmlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubjectListActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
    }

    @Test
    public void showsTheSeedSubjectsAndATapOpensThePageWithTheAppHeaders() {
        SubjectListActivity activity = Robolectric.buildActivity(SubjectListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Three seeded subjects; the list is laid out first so that its first row exists to read
        // and click.
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals("星际远航", ((TextView) rv.getChildAt(0)).getText().toString());

        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.wvContent);
        // The page loads the server's base URL plus the subject path with Id=1 for the first
        // subject.
        assertEquals(TestSupport.server().baseUrl() + "Subject/Page.aspx?Id=1", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // ClientType must be 2; the other headers are only checked to be present, with each
        // header's name as the failure message.
        assertEquals("2", headers.get("ClientType"));
        for (String name : new String[]{"ClientId", "ChannelId", "TEL", "V", "UA", "TemplateChannelId", "UN"}) {
            assertEquals(name, true, headers.containsKey(name));
        }
    }
}
