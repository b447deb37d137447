/*
 * Loads the category list from a raw JSON resource on the first getInstance and keeps it for the
 * life of the process. getInstance is synchronized, so concurrent first calls parse the file once.
 * On an IOException the cache holds an empty list, which then stays for the process. findById
 * scans that list in order.
 */
package com.altarel.im.chat.data.cache.category;

import com.alibaba.fastjson.JSON;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.category.Category;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's goods categories, read once from the category data file that ships with the app
 * (res/raw/mall_categories.json), in the file's order.
 */
public class CategoryCache {
    private static CategoryCache instance;

    private final List<Category> categories;

    private CategoryCache(List<Category> categories) {
        this.categories = categories;
    }

    public static synchronized CategoryCache getInstance() {
        if (instance == null) {
            try (InputStream in = MyApplication.getInstance().getResources().openRawResource(R.raw.mall_categories)) {
                // The buffer is sized from available(), then filled in a loop because a single
                // read may return fewer bytes than asked for.
                byte[] data = new byte[in.available()];
                int read = 0;
                while (read < data.length) {
                    read += in.read(data, read, data.length - read);
                }
                instance = new CategoryCache(JSON.parseArray(new String(data, StandardCharsets.UTF_8), Category.class));
            } catch (IOException e) {
                // With an empty list, getCategories returns nothing and findById returns null for
                // any id.
                instance = new CategoryCache(new ArrayList<>());
            }
        }
        return instance;
    }

    /** All categories, parents before their children. */
    public List<Category> getCategories() {
        return categories;
    }

    public Category findById(String categoryId) {
        for (Category category : categories) {
            // The first category with an equal id is returned; a null categoryId matches nothing
            // and gives null.
            if (category.getId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }
}
