package com.fy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fy.common.pictrue.PictureSelector;
import com.fy.common.titlebar.ActionBar;
import com.nornemex.shop.PressWebActivity;
import com.nornemex.shop.WebActivity;
import com.sytedex.webx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Sets the component by package and class name and adds the url and isEntry extras, the same
     * pair StartActivityTest expects on the Intent that opens WebActivity.
     */
    private static Intent page(Class<?> kind) {
        return new Intent(Intent.ACTION_VIEW).setClassName("com.dalbenor.osportsapp", kind.getName())
                .putExtra("url", "http://127.0.0.1:1/page").putExtra("isEntry", true);
    }

    @Test
    public void barBackAsksThePageAndAnActionReachesOnMenuCmd() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(WebActivity.class)).setup().get();
        ActionBar bar = web.findViewById(R.id.titlebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's first child is the back control. On WebActivity a tap does not close the
        // activity; it loads a javascript: url that calls appCall.trigger('pageBack..., which
        // leaves the decision to the page.
        bar.getChildAt(0).performClick();
        // The load is read only after idling the main looper, so the shadow's last loaded url is
        // the back call.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(((android.webkit.WebView) web.findViewById(R.id.wap_webview))).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("appCall.trigger('pageBack"));

        PressWebActivity press = Robolectric.buildActivity(PressWebActivity.class, page(PressWebActivity.class)).setup().get();
        bar = press.findViewById(R.id.titlebar);
        assertEquals("东体电子报", bar.getTitleTextView().getText().toString());
        // The bar's second child is the group of action views; on PressWebActivity its first
        // action finishes the activity.
        ViewGroup actions = (ViewGroup) bar.getChildAt(1);
        actions.getChildAt(0).performClick();
        assertTrue(press.isFinishing());
    }

    @Test
    public void pictureDialogListsItsTwoChoicesAndTheLibraryOneOpensThePicker() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(WebActivity.class)).setup().get();
        PictureSelector.createImage(web, web);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom area holds the ListView as its first child.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Measuring and laying out the list at 480 by 800 gives it a size before its rows are
        // built and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("拍照", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText());
        assertEquals("从图库中选择", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text)).getText());
        // Row 1 is the library choice: the click must dismiss the dialog and start an ACTION_PICK
        // for result.
        list.performItemClick(list, 1, 1);
        assertTrue(!dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An image the media store gives no file path for goes to the crop as its content Uri.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked content Uri must be passed on unchanged as the data of the next activity
        // started for result.
        assertEquals(picked, shadowOf(web).getNextStartedActivityForResult().intent.getData());
    }
}
