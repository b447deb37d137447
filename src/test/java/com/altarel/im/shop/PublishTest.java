/*
 * Drives the goods publishing screen under Robolectric against the shared test API server. One
 * test creates goods from My shop, uploading a picture, picking a category and a specification
 * block, and then reads the product row the server stored. The other opens existing goods, then
 * adds, edits and deletes specification blocks on the server through the edit screen before
 * publishing the changes. Sub-screens are started from the intent the parent recorded, and each
 * child's result is fed back by hand with returnResult. Both tests change server tables and put
 * them back at the end, so later tests see the seeded data.
 */
package com.altarel.im.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.data.cache.category.CategoryCache;
import com.altarel.im.mall.business.publish.EditSpecificationActivity;
import com.altarel.im.mall.business.publish.PublishGoodsActivity;
import com.altarel.im.mall.business.publish.SetSpecificationActivity;
import com.altarel.im.mall.business.shop.MyShop;
import com.altarel.im.mall.buyer.classification.ClassificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import server.ApiServer;

/** Publishing goods from My shop, and editing goods with their specifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {
    /**
     * Server handle taken from TestServers after sign-in, so assertions read the same tables the
     * app's requests reach.
     */
    private ApiServer api;

    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
    }

    /**
     * Replaces the whole text with setText, which fires the field's TextWatchers but sends no key
     * events; the character counter check below depends on the watcher running.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the specification row at the position and returns the row. */
    private static View fillBlock(Activity activity, int position, String title, String values) {
        // Lays the window out first, because a RecyclerView that has not been laid out has no
        // child views and getChildAt would return null.
        Screens.layout(activity);
        RecyclerView blocks = activity.findViewById(R.id.rvBlock);
        // position is a child index among on-screen rows, which equals the adapter position only
        // while the list is not scrolled.
        View row = blocks.getChildAt(position);
        ((EditText) row.findViewById(R.id.etBlockTitle)).setText(title);
        ((EditText) row.findViewById(R.id.etBlockValues)).setText(values);
        return row;
    }

    private static void returnResult(Activity to, Activity from) {
        // Delivers the child's result to the parent as onActivityResult would, using the child's
        // own intent as the request; the child must already have set its result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void publishNewGoodsFromMyShop() throws Exception {
        MyShop myShop = Screens.show(MyShop.class, new Intent());
        Screens.click(myShop, R.id.mall_publish_goods_ll);
        // follow checks that the click started PublishGoodsActivity and shows it with that same
        // intent.
        PublishGoodsActivity publish = Screens.follow(myShop, PublishGoodsActivity.class);

        RecyclerView images = publish.findViewById(R.id.rvImage);
        images.getChildAt(0).performClick();
        // The first image cell starts the picker; its request is kept so that later picks below
        // can answer the same request again.
        Intent picker = shadowOf(publish).getNextStartedActivity();
        File photo = Screens.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "teapot.jpg"));
        // The chosen files travel as a string list under select_result, one path here.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // The upload runs asynchronously, so the test waits for an uploads row named teapot.jpg
        // before filling the form.
        TestServers.waitFor(() -> api.table("uploads").stream().anyMatch(u -> "teapot.jpg".equals(((JSONObject) u).getString("name"))));

        type(publish, R.id.etTitle, "Cast Iron Teapot");
        // "Cast Iron Teapot" is 4 + 1 + 4 + 1 + 6 = 16 characters, shown against the limit of 40.
        assertEquals("16/40", ((TextView) publish.findViewById(R.id.tvCharLimit)).getText().toString());
        type(publish, R.id.etDetailTitle, "Brews four cups");
        type(publish, R.id.etDetailEnd, "Hand wash only");
        type(publish, R.id.tvPrice, "45.5");
        type(publish, R.id.tvFreight, "6");
        // A discount of 50 exceeds the price of 45.5, so the first publish attempt is refused.
        type(publish, R.id.tvDiscount, "50");

        Screens.click(publish, R.id.rlClassify);
        Intent classify = shadowOf(publish).getNextStartedActivity();
        // The classification screen is asked for in picker mode, which the flag marks.
        assertTrue(classify.getBooleanExtra("isPublisherIntent", false));
        // The result carries the cached category 312 as JSON; the stored product's categoryId is
        // checked against that id at the end.
        shadowOf(publish).receiveResult(classify, Activity.RESULT_OK, new Intent()
                .putExtra(ClassificationActivity.EXTRA_RESULT_CATEGORY, JSON.toJSONString(CategoryCache.getInstance().findById("312"))));

        Screens.click(publish, R.id.rlSpecifications);
        // A new product gets the set-specification screen, not the edit screen used for goods
        // already on the server.
        SetSpecificationActivity spec = Screens.follow(publish, SetSpecificationActivity.class);
        // No per-block save before the goods are on the server.
        assertEquals(View.GONE, fillBlock(spec, 0, "Colour", "Black, Red").findViewById(R.id.btnSaveBlock).getVisibility());
        Screens.screenshot(spec, "set_specification");
        Screens.click(spec, R.id.btnOk);
        returnResult(publish, spec);
        // The summary lists block titles, so the single block shows as Colour.
        assertEquals("Colour", ((TextView) publish.findViewById(R.id.tvSpecifications)).getText().toString());
        Screens.screenshot(publish, "publish_goods");

        // The discount must stay below the price.
        Screens.click(publish, R.id.btnPublish);
        // The toast text proves publishing stopped at the discount check.
        assertEquals(publish.getString(R.string.mall_publish_discount_too_much), ShadowToast.getTextOfLatestToast());
        // 5 is below 45.5, so the discount check passes from here on.
        type(publish, R.id.tvDiscount, "5");
        // A picture whose upload failed holds the goods back until it is picked again or removed.
        String gone = new File(photo.getParent(), "gone.jpg").getPath();
        // Answers the original picker request again, now with two paths, one good and one missing.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath(), gone))));
        assertEquals(publish.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion prove that publishing itself raised
        // upload_failed again, not the earlier pick.
        ShadowToast.reset();
        Screens.click(publish, R.id.btnPublish);
        assertEquals(publish.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        // Picking only the good photo again clears the failed entry, after which publishing goes
        // through.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Screens.click(publish, R.id.btnPublish);
        // The screen finishes once the server accepts the goods, so the reads below come after the
        // write.
        TestServers.waitFor(publish::isFinishing);

        JSONObject goods = api.find("products", "productName", "Cast Iron Teapot");
        assertEquals("s3", goods.getString("shopId"));
        assertEquals("45.5", goods.getString("price"));
        assertEquals("312", goods.getString("categoryId"));
        // The entered "Black, Red" is stored as "Black,Red", without the space after the comma.
        assertEquals("Black,Red", goods.getJSONArray("attributes").getJSONObject(0).getString("values"));
        assertTrue(goods.getJSONArray("images").getString(0).endsWith("/teapot.jpg"));
        // Removes the new product so other tests do not find an extra row.
        api.table("products").remove(goods);
    }

    @Test
    public void editGoodsAndTheirSpecificationsOnTheServer() throws Exception {
        // cup is the server's own row object, so the assertions below see the server's changes
        // through it without another request.
        JSONObject cup = api.find("products", "id", "p6");
        // Clone kept to be put back at the end, after the edits below change the live row.
        JSONObject saved = (JSONObject) cup.clone();
        // Starts from a single Size block with item id a61, so block positions on the edit screen
        // are known.
        cup.put("attributes", JSONArray.parseArray("[{\"itemId\":\"a61\",\"name\":\"Size\",\"values\":\"S,M\"}]"));
        // EXTRA_GOODS_ID makes the screen load the goods from the server; the title appearing
        // shows the load has finished.
        PublishGoodsActivity publish = Screens.show(PublishGoodsActivity.class, new Intent().putExtra(PublishGoodsActivity.EXTRA_GOODS_ID, "p6"));
        TestServers.waitFor(() -> "Enamel Cup".contentEquals(((TextView) publish.findViewById(R.id.etTitle)).getText()));
        assertEquals("19.50", ((TextView) publish.findViewById(R.id.tvPrice)).getText().toString());

        Screens.click(publish, R.id.rlSpecifications);
        // Goods that are already on the server open the edit screen, where each block can be saved
        // on its own.
        EditSpecificationActivity spec = Screens.follow(publish, EditSpecificationActivity.class);
        Screens.click(spec, R.id.btnAddBlock);
        // The added block sits at index 1, after Size; saving it alone posts it at once, so the
        // server holds two attributes.
        fillBlock(spec, 1, "Colour", "White").findViewById(R.id.btnSaveBlock).performClick();
        TestServers.waitFor(() -> spec.getString(R.string.mall_tip_specification_add_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, cup.getJSONArray("attributes").size());
        // Saving the existing block at index 0 reports modify success instead of add and changes
        // its values in place.
        fillBlock(spec, 0, "Size", "S,M,L").findViewById(R.id.btnSaveBlock).performClick();
        TestServers.waitFor(() -> spec.getString(R.string.mall_tip_specification_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("S,M,L", cup.getJSONArray("attributes").getJSONObject(0).getString("values"));

        // The title's right button enters delete mode, the checkbox marks the Size block, and
        // pressing the same button again deletes it.
        Screens.click(spec, R.id.tv_title_right);
        Screens.layout(spec);
        ((RecyclerView) spec.findViewById(R.id.rvBlock)).getChildAt(0).findViewById(R.id.cbBlock).performClick();
        Screens.click(spec, R.id.tv_title_right);
        // The app's list changes when the delete's reply is handled, after the server's table.
        TestServers.waitFor(() -> spec.getString(R.string.mall_tip_remove_specification_success).equals(ShadowToast.getTextOfLatestToast()));
        // Only Colour is left on the server, now at index 0.
        assertEquals(1, cup.getJSONArray("attributes").size());
        assertEquals("Colour", cup.getJSONArray("attributes").getJSONObject(0).getString("name"));
        Screens.click(spec, R.id.btnOk);
        // btnOk sets the result, and the parent's summary shows just the remaining block.
        returnResult(publish, spec);
        assertEquals("Colour", ((TextView) publish.findViewById(R.id.tvSpecifications)).getText().toString());

        // Leaving by the system back key also hands back the blocks the server took.
        Screens.click(publish, R.id.rlSpecifications);
        // A second edit screen is opened from the same parent, to leave it by the back key this
        // time.
        EditSpecificationActivity again = Screens.follow(publish, EditSpecificationActivity.class);
        Screens.click(again, R.id.btnAddBlock);
        // Reset, so the wait below cannot match the add-success toast left by the first edit
        // screen.
        ShadowToast.reset();
        fillBlock(again, 1, "Handle", "Round").findViewById(R.id.btnSaveBlock).performClick();
        TestServers.waitFor(() -> again.getString(R.string.mall_tip_specification_add_success).equals(ShadowToast.getTextOfLatestToast()));
        // A full down and up pair of the back key finishes the screen without btnOk.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        returnResult(publish, again);
        // Both blocks come back joined by a comma, the one kept before and the one just added.
        assertEquals("Colour,Handle", ((TextView) publish.findViewById(R.id.tvSpecifications)).getText().toString());

        type(publish, R.id.tvPrice, "21");
        type(publish, R.id.etDetailEnd, "Dishwasher safe");
        // Publishing edited goods sends the new price and end text, and the server row takes the
        // price as the string "21".
        Screens.click(publish, R.id.btnPublish);
        TestServers.waitFor(publish::isFinishing);
        assertEquals("21", cup.getString("price"));
        assertEquals(publish.getString(R.string.mall_edit_success), ShadowToast.getTextOfLatestToast());
        // Swaps the edited row for the clone, restoring p6 with its original attributes and price.
        api.table("products").remove(cup);
        api.table("products").add(saved);
    }
}
