package com.altarel.im.chat.sortlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Files items under the first letter of their name and sorts them A–Z ("#" last).
 */
public class FriendSorter {
    /** existMap gets the first item of each letter that occurs. */
    public static <T> List<SortItem<T>> sort(List<T> items, Map<String, SortItem<T>> existMap, Function<T, String> nameOf) {
        List<SortItem<T>> sorted = new ArrayList<>();
        for (T item : items) {
            String name = nameOf.apply(item);
            // A null or empty name, a digit or a non-Latin first letter all file under "#".
            char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
            sorted.add(new SortItem<>(item, first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#"));
        }
        // Items order by letter first, then by name ignoring case. The sort is stable, so equal
        // names keep their input order.
        Collections.sort(sorted, (a, b) -> {
            int byLetter = letterRank(a) - letterRank(b);
            return byLetter != 0 ? byLetter : nameKey(nameOf.apply(a.bean)).compareTo(nameKey(nameOf.apply(b.bean)));
        });
        for (SortItem<T> item : sorted) {
            // Only the first item of each letter is recorded, and letters already in the caller's
            // map keep their entry.
            if (!existMap.containsKey(item.getFirstLetter())) {
                existMap.put(item.getFirstLetter(), item);
            }
        }
        return sorted;
    }

    /** The item filed under the first letter of its name. */
    public static <T> SortItem<T> toSortItem(T item, Function<T, String> nameOf) {
        // A fresh map is used, so the caller's letter index is untouched.
        return sort(java.util.Collections.singletonList(item), new java.util.HashMap<>(), nameOf).get(0);
    }

    private static int letterRank(SortItem<?> item) {
        char c = item.getFirstLetter().charAt(0);
        // '#' ranks as the code right after 'Z', so it sorts last.
        return c == '#' ? 'Z' + 1 : c;
    }

    private static String nameKey(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }
}
