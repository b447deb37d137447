/*
 * Runs the favourites screen against the fake server, opened from the Me tab's row: the first page
 * of ten, the next page loaded when a scroll stops, switching type tabs, multi-select delete, and
 * the long-press menu's report and delete. After each tab switch the test looks the list up again
 * and waits for its expected item count before it acts. row lays the list out tall enough that the
 * asked-for position has a bound view holder.
 */
package com.altarel.im.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.ui.me.collection.MyCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Favourites: the list by type, paging by 10, select and delete, the long-press menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionTest {
    @Test
    public void browsesPagesTypesAndDeletesFavourites() throws Exception {
        TestServers.signIn();
        // From the launcher: the Me tab's "my collection" row.
        MyCollection activity = Screens.fromMeTab(R.id.my_collection_rl, MyCollection.class);
        RecyclerView list = activity.findViewById(R.id.srvCollection);
        // The first page holds 10 favourites; the scroll step below expects 2 more, 12 in all.
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Recipe: lentil soup", text(list, 0, R.id.collection_content_text));
        Screens.shot(activity, "my_collection");

        // The last row shows and the scroll stops: the next page (the last two) is added.
        row(list, 9);
        // dispatchOnScrollStateChanged is not public, so reflection calls it to tell the scroll
        // listeners the list has come to rest, which should load the next page.
        ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrollStateChanged", ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // The links tab asks for type 6, sent as 7 (the images tab, left before its reply, is gone quietly).
        activity.findViewById(R.id.collection_image).performClick();
        activity.findViewById(R.id.collection_link).performClick();
        RecyclerView links = activity.findViewById(R.id.srvCollection);
        TestServers.waitFor(() -> links.getAdapter().getItemCount() == 1);
        assertEquals("[Link] Town news", text(links, 0, R.id.collection_content_text));

        // Select two texts and delete them on the server.
        activity.findViewById(R.id.collection_text).performClick();
        RecyclerView texts = activity.findViewById(R.id.srvCollection);
        TestServers.waitFor(() -> texts.getAdapter().getItemCount() == 7);
        // The title's right button turns on selection mode; the delete label then counts the
        // selected rows, here 2.
        activity.findViewById(R.id.tv_title_right).performClick();
        row(texts, 0).performClick();
        row(texts, 1).performClick();
        TextView delete = activity.findViewById(R.id.collection_delete);
        assertEquals("Delete (2)", delete.getText().toString());
        delete.performClick();
        TestServers.waitFor(() -> texts.getAdapter().getItemCount() == 5);
        // The two first text rows, c12 and c11, must be gone from the server, not just from the
        // list.
        assertNull(TestServers.api.find("collections", "emojiId", "c12"));
        assertNull(TestServers.api.find("collections", "emojiId", "c11"));

        // A long press opens the menu: report, then delete that favourite.
        row(texts, 0).performLongClick();
        // Report sends a report row keyed by the favourite's emojiId, c10 for the row now on top.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llReport).performClick();
        TestServers.waitFor(() -> TestServers.api.find("reports", "emojiId", "c10") != null);
        row(texts, 0).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.llDelete).performClick();
        TestServers.waitFor(() -> texts.getAdapter().getItemCount() == 4);
        assertNull(TestServers.api.find("collections", "emojiId", "c10"));
        // A favourite owned by user 10002 stays on the server after this user's deletions.
        JSONObject bobs = TestServers.api.find("collections", "emojiId", "c20");
        assertEquals("10002", bobs.getString("userId"));
    }

    private static View row(RecyclerView list, int position) {
        // A 4000-pixel-tall layout binds enough rows for the positions used;
        // findViewHolderForAdapterPosition gives null for an unbound position, and the itemView
        // access would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
