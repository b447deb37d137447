package com.altarel.im.chat.data.db.dao;

import com.altarel.im.chat.bean.category.Category;
import com.altarel.im.chat.data.cache.category.CategoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the app's category tree: roots (level 1), their groups (level 2) and the groups'
 * entries (level 3).
 */
public class CategoryDao {
    private static final CategoryDao instance = new CategoryDao();

    public static CategoryDao getDefault() {
        return instance;
    }

    /**
     * Scans the whole cache on each call; results keep the file's order.
     */
    private List<Category> children(String parentId) {
        List<Category> result = new ArrayList<>();
        for (Category category : CategoryCache.getInstance().getCategories()) {
            if (category.getParentId().equals(parentId)) {
                result.add(category);
            }
        }
        return result;
    }

    public List<Category> getRootCategories() {
        // Parent id "0" marks the roots.
        return children("0");
    }

    /** The groups of a root, each followed by its entries. */
    public List<Category> getSubCategories(String id) {
        // E.g. groups A (a1, a2) and B (b1) give A, a1, a2, B, b1.
        List<Category> result = new ArrayList<>();
        for (Category group : children(id)) {
            result.add(group);
            result.addAll(children(group.getId()));
        }
        return result;
    }

    /** The entries of all groups of a root: the categories the mall home offers for it. */
    public List<Category> getCategories(String groupId) {
        // Same walk without the groups themselves: a1, a2, b1.
        List<Category> result = new ArrayList<>();
        for (Category group : children(groupId)) {
            result.addAll(children(group.getId()));
        }
        return result;
    }

    public String getIconName(String id) {
        Category category = CategoryCache.getInstance().findById(id);
        // Null for an unknown id.
        return category == null ? null : category.getIcon();
    }
}
