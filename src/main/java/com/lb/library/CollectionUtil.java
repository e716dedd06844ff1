/*
 * Collection helpers that take small callback interfaces for matching, mapping and removal. size
 * and isEmpty treat null as empty, and findFirst relies on size for that; the other methods expect
 * non-null arguments. appendTail delegates to appendRange, which does all the clamping.
 */
package com.lb.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtil {
    public static <T> List<T> singletonList(T object) {
        ArrayList<T> result = new ArrayList<>(1);
        result.add(object);
        return result;
    }

    public static <T> int size(Collection<T> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <A, B> List<B> transformList(List<A> list, Transformer<A, B> transformer) {
        final int initialCapacity = list.size();
        List<B> resultList = new ArrayList<>(initialCapacity);
        for (A a : list) {
            B b = transformer.transform(a);
            resultList.add(b);
        }
        return resultList;
    }

    /**
     * @param sourceList
     *            源列表。
     * @param targetList
     *            目标列表。
     * @param startInclude
     *            包含在内复制的开始位置。
     */
    public static <T> List<T> appendTail(List<T> sourceList, List<T> targetList, int startInclude) {
        // The count is whatever lies from startInclude to the end. A start past the end gives a
        // negative count, so nothing is appended.
        return appendRange(sourceList, targetList, startInclude, sourceList.size() - startInclude);
    }

    /**
     * 追加范围内的元素。
     * 
     * @param sourceList
     *            源列表。
     * @param targetList
     *            目标列表。如果为 null，会创建一个实例。
     * @param startInclude
     *            包含在内复制的开始位置。
     * @param count
     *            追加个数。
     */
    public static <T> List<T> appendRange(List<T> sourceList, List<T> targetList, int startInclude, int count) {
        if (targetList == null) {
            // A null target is created here and returned, so callers must use the return value. A
            // negative count gets capacity zero.
            targetList = new ArrayList<>(Math.max(count, 0));
        }
        if (startInclude < 0) {
            // Only the start is clamped; the count stays as given. With start -2 and count 3, the
            // loop copies indices 0 to 2.
            startInclude = 0;
        }
        // Example: size 5, start 3, count 10 gives end 13, clamped to 5, so indices 3 and 4 are
        // copied. If start plus count overflows, end turns negative, fails end > start, and
        // nothing is copied.
        int end = startInclude + count;
        if (end > startInclude) {
            if (end > sourceList.size()) {
                end = sourceList.size();
            }
            for (int i = startInclude; i < end; i++) {
                targetList.add(sourceList.get(i));
            }
        }
        return targetList;
    }

    /**
     * 指定条件移除。
     */
    public static <T> void removeIf(Collection<T> list, RemoveFilter<T> removeFilter) {
        for (Iterator<T> iter = list.iterator(); iter.hasNext(); ) {
            T item = iter.next();
            if (removeFilter.canRemove(item)) {
                // Removing through the iterator keeps the loop from hitting a
                // ConcurrentModificationException. The collection's iterator must support remove.
                iter.remove();
            }
        }
    }

    public static <E, T> void removeEntriesIf(Map<E, T> map, RemoveFilter<Map.Entry<E, T>> removeFilter) {
        for (Iterator<Map.Entry<E, T>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<E, T> item = iter.next();
            if (removeFilter.canRemove(item)) {
                iter.remove();
            }
        }
    }

    /**
     * null comes back for a null or empty collection, when nothing matches, or when the matching
     * element is itself null.
     */
    public static <T> T findFirst(Collection<T> collection, Matcher<T> matcher) {
        int size = CollectionUtil.size(collection);
        if (size == 0) {
            return null;
        }

        for (T element : collection) {
            if (matcher.test(element)) {
                return element;
            }
        }

        return null;
    }

    public static <T> boolean isIndexOutOfBounds(Collection<T> collection, int position) {
        // The collection must not be null.
        return position >= collection.size() || position < 0;
    }

    public static <T> boolean isEmpty(Collection<T> list) {
        return size(list) == 0;
    }

    public interface Matcher<T> {
        boolean test(T o);
    }

    public interface Transformer<A, B> {
        B transform(A input);
    }

    /**
     * 移除过滤器。
     * 
     */
    public interface RemoveFilter<T> {
        /**
         * 测试移除元素。
         */
        boolean canRemove(T item);
    }
}
