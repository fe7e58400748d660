/*
 * Null-tolerant static helpers for lists, arrays, Android sparse arrays, maps and strings, written
 * in a functional style. Most helpers treat null as empty through a small chain of size, length
 * and isEmpty checks, and the sizeOf and empty overloads only forward to those checks. Predicates
 * and equality tests are passed in as Pred and Eq objects. The "With" variants take a caller's Eq,
 * while their plain twins wrap equalsNullSafe. Some helpers change and return the list they are
 * given (insertSorted, list concat, unionWith, removeWith, prepend, append), whereas take, drop,
 * filter and map build new lists, so callers must know which kind they call.
 */
package com.yy.mobile.util;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FP {

    /**
     * Inserts the item at its sorted position, the list must already be sorted by the comparator.
     */
    public static <E> List<E> insertSorted(Comparator<E> comparator, E item, List<E> list) {
        // binarySearch returns the match index, or -(insertion point) - 1 when there is no match,
        // so negating and subtracting one gives the insertion point: for [1,3,5] and item 4 it
        // returns -3, which becomes 2. When equal items exist, the new item goes at whichever
        // equal index the search found.
        int index = Collections.binarySearch(list, item, comparator);
        if (index < 0) {
            index = -index - 1;
        }
        // The list is changed in place and returned, so it must be modifiable.
        list.add(index, item);
        return list;

    }
    /**
     * list[index1] <=> list[index2]
     */
    public static <T> void swap(List<T> list, int index1, int index2) {
        T t = list.get(index1);
        list.set(index1, list.get(index2));
        list.set(index2, t);
    }

    public static <T> void swapItems(T[] list, int index1, int index2) {
        T t = list[index1];
        list[index1] = list[index2];
        list[index2] = t;
    }


    @Nullable
    public static String trimToNull(@Nullable String text) {
        if (FP.isEmptyText(text)) {
            return text;
        } else {
            return text.trim();
        }
    }

    /**
     * Int范围确保，a和c之间
     */
    public static int clamp(int e, int a, int c) {
        // Max then min pins the value: clamp(15, 0, 10) takes max(0,15)=15, then min(15,10)=10. If
        // a is greater than c, the result is always c.
        return Math.min(Math.max(a, e), c);
    }

    /**
     * Tuple of 3 items: first, second and third
     */
    public static class Tuple<A, B, C> {
        public A first;
        public B second;
        public C third;

        public Tuple(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Tuple of 3 items: first, second and third
     */
    public static <A, B, C> Tuple<A, B, C> tuple(A a, B b, C c) {
        return new Tuple<A, B, C>(a, b, c);
    }

    /**
     *
     * 等同于zip
     *
     */
    public static <A, B> List<Pair<A, B>> zip(List<A> aList, List<B> bList) {
        // Pairs are made only while both iterators have items, so the shorter list sets the
        // length: inputs of 3 and 2 items give 2 pairs. A null or empty input gives an empty list.
        ArrayList<Pair<A, B>> list = new ArrayList<Pair<A, B>>();
        if (!isEmpty(aList) && !isEmpty(bList)) {
            Iterator<A> aIter = aList.iterator();
            Iterator<B> bIter = bList.iterator();
            while (aIter.hasNext() && bIter.hasNext()) {
                list.add(Pair.create(aIter.next(), bIter.next()));
            }
        }

        return list;
    }

    public static <E> List<E> sortSafely(Comparator<E> comparator, List<E> list) {
        // A non-null list comes back as the same object, so the sort happens in place. If the
        // comparator throws, or the list cannot be sorted in place, the exception is logged and
        // the list is returned in whatever order it reached.
        list = orEmptyList(list);
        try {
            Collections.sort(list, comparator);
        } catch (Exception e) {
            MLog.logExceptionError("FP", e);
        }
        return list;
    }



    /**
     * Keys are compared by identity.
     */
    public static <K, V> V lookup(K key, List<Pair<K, V>> pairs) {
        if (!isEmpty(pairs)) {
            for (Pair<K, V> pair : pairs) {
                // Because == is used, an equal but distinct key (such as a second String with the
                // same text) does not match. The first matching pair wins, and a null key matches
                // the first pair whose first is null.
                if (key == pair.first) {
                    return pair.second;
                }
            }
        }

        return null;
    }

    /**
     * Checks if 2 objects are equal, priority on null checks.
     * NULL safe.
     * equalsNullSafe(null, null) = true
     * equalsNullSafe(null, new Object()) = false
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null) {
            return false;
        } else {
            // With a non-null a, the answer is entirely up to a.equals, including when b is null.
            return a.equals(b);
        }
    }

    public static <A, B> List<B> map(UnaryFunc<B, A> func, List<A> list) {
        // A new list is always returned, with func applied in list order. UnaryFunc takes its
        // result type first, so func maps A to B.
        ArrayList<B> result = new ArrayList<B>();
        list = orEmptyList(list);
        for (A a : list) {
            result.add(func.apply(a));
        }
        return result;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOfSparse(SparseArray<?> array) {
        return array == null ? 0 : array.size();
    }

    public static int sizeOfSparseInt(SparseIntArray array) {
        return array == null ? 0 : array.size();
    }

    /**
     * Each sizeOf overload only forwards to a type-specific helper, so each returns 0 for null.
     */
    public static int sizeOf(SparseArray<?> array) {
        return sizeOfSparse(array);
    }

    public static int sizeOf(SparseIntArray array) {
        return sizeOfSparseInt(array);
    }

    public static int sizeOf(CharSequence charSequence) {
        return length(charSequence);
    }

    public static int sizeOf(Collection<?> collection) {
        return size(collection);
    }

    public static int sizeOf(Map<?, ?> map) {
        return sizeOfMapValue(map);
    }

    public static int sizeOf(int[] array) {
        return length(array);
    }

    public static int sizeOf(long[] array) {
        return length(array);
    }

    public static <T> int sizeOf(T[] array) {
        return length(array);
    }

    public static boolean empty(CharSequence text) {
        return isEmptyText(text);
    }

    public static boolean empty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static <T> boolean empty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptySparse(SparseArray<?> array) {
        return sizeOfSparse(array) == 0;
    }

    public static boolean isEmptySparseInt(SparseIntArray array) {
        return sizeOfSparseInt(array) == 0;
    }

    public static int length(CharSequence charSequence) {
        return charSequence == null ? 0 : charSequence.length();
    }

    public static boolean isEmptyText(CharSequence charSequence) {
        return length(charSequence) == 0;
    }

    /**
     * True when the prefix is empty or the text starts with it.
     */
    public static boolean isPrefix(String prefix, String text) {
        // An empty or null prefix counts as a prefix of anything, even of null text.
        if (isEmptyText(prefix)) {
            return true;
        }
        if (isEmptyText(text)) {
            return false;
        }
        return text.startsWith(prefix);
    }

    public static <E> boolean isPrefix(List<E> prefix, List<E> list) {
        if (isEmpty(prefix)) {
            return true;
        }
        if (isEmpty(list)) {
            return false;
        }
        // take copies the first size(prefix) items of list, and List.equals compares them: prefix
        // [1,2] against [1,2,3] compares [1,2] with [1,2] and is true. A list shorter than the
        // prefix yields a shorter copy, which is unequal.
        return equalsNullSafe(prefix, take(size(prefix), list));
    }

    /**
     * Unlike most helpers here, the list must be non-null with no null items, because unboxing
     * null throws. Int addition wraps on overflow.
     */
    public static int sum(List<Integer> list) {
        int sum = 0;
        for (Integer i : list) {
            sum += i;
        }
        return sum;
    }

    public static int sum(Integer[] list) {
        int sum = 0;
        for (Integer i : list) {
            sum += i;
        }
        return sum;
    }

    public static long sum(Long[] list) {
        long sum = 0;
        for (Long i : list) {
            sum += i;
        }
        return sum;
    }

    public static int[] toIntArray(List<Integer> list) {
        // A null list gives a zero-length array. A null item throws while being unboxed.
        int size = size(list);
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = list.get(i);
        }

        return result;
    }

    /**
     * A null list stays null. intValue keeps only the low 32 bits, so 4294967297L becomes 1.
     */
    public static List<Integer> toInts(List<Long> list) {
        if (list == null) {
            return null;
        } else {
            List<Integer> integerList = new ArrayList<Integer>();
            for (Long l : list) {
                integerList.add(l.intValue());
            }

            return integerList;
        }
    }

    public static List<Long> toLongs(List<Integer> list) {
        if (list == null) {
            return null;
        } else {
            List<Long> integerList = new ArrayList<Long>();
            for (Integer i : list) {
                integerList.add(i.longValue());
            }

            return integerList;
        }
    }


    /**
     * SparseIntArray keeps keys sorted, so the pairs come out in ascending key order.
     */
    public static List<Pair<Integer, Integer>> toList(SparseIntArray array) {
        ArrayList<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
        if (!isEmptySparseInt(array)) {
            for (int a = 0; a < array.size(); a++) {
                list.add(Pair.create(array.keyAt(a), array.valueAt(a)));
            }
        }
        return list;
    }

    public static <E> List<Pair<Integer, E>> toList(SparseArray<E> array) {
        ArrayList<Pair<Integer, E>> list = new ArrayList<Pair<Integer, E>>();
        if (!isEmptySparse(array)) {
            for (int a = 0; a < array.size(); a++) {
                list.add(Pair.create(array.keyAt(a), array.valueAt(a)));
            }
        }
        return list;
    }

    public static class MapUtils {
        public static <V> Map<Integer, V> sparseToMap(SparseArray<V> array) {
            // A TreeMap holds the entries sorted by key, matching the sparse array's own key
            // order.
            Map<Integer, V> map = new TreeMap<Integer, V>();
            if (!FP.isEmptySparse(array)) {
                for (int i = 0; i < array.size(); i++) {
                    map.put(array.keyAt(i), array.valueAt(i));
                }
            }
            return map;
        }

        /**
         * Only values are collected, by position, in ascending key order. A null array gives an
         * empty list.
         */
        public static <V> List<V> sparseValues(SparseArray<V> array) {
            List<V> list = new ArrayList<V>();
            int size = sizeOfSparse(array);
            for (int i = 0; i < size; i++) {
                list.add(array.valueAt(i));
            }

            return list;
        }

        /**
         * A TreeMap orders entries by the keys' natural order, and a later pair with an equal key
         * overwrites an earlier one.
         */
        public static <K extends Comparable<K>, V> Map<K, V> pairsToMap(List<Pair<K, V>> pairList) {
            Map<K, V> result = new TreeMap<K, V>();
            if (!isEmpty(pairList)) {
                for (Pair<K, V> pair : pairList) {
                    result.put(pair.first, pair.second);
                }
            }
            return result;
        }

        /**
         * Pair order follows the iteration order of the given map's entrySet.
         */
        public static <K, V> List<Pair<K, V>> mapToPairs(Map<K, V> map) {
            List<Pair<K, V>> result = new ArrayList<Pair<K, V>>();
            if (!isEmptyMap(map)) {
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    result.add(Pair.<K, V>create(entry.getKey(), entry.getValue()));
                }
            }

            return result;
        }


    }

    public static int sizeOfMapValue(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static int length(int[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmptyIntArray(int[] array) {
        return length(array) == 0;
    }

    public static int length(long[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmptyLongArray(long[] array) {
        return length(array) == 0;
    }

    public static <T> int length(T[] array) {
        return array == null ? 0 : array.length;
    }

    public static <T> boolean isEmptyArray(T[] array) {
        return length(array) == 0;
    }

    public static <E> E getSparse(int index, SparseArray<E> array) {
        // SparseArray.get looks up by key, not by position, and yields null when the key is
        // absent.
        return isEmptySparse(array) ? null : array.get(index);
    }

    public static <T> T first(Collection<T> col) {
        // The first item is taken from the iterator, so for unordered collections it is whatever
        // comes first in iteration.
        return isEmpty(col) ? null : col.iterator().next();
    }

    public static <E> E second(List<E> list) {
        return size(list) < 2 ? null : list.get(1);
    }



    public static <E> E last(List<E> list) {
        return isEmpty(list) ? null : list.get(lastIndex(list));
    }

    public static int lastIndex(List<?> list) {
        // Returns -1 for null or empty, which lets last check emptiness before indexing.
        return isEmpty(list) ? -1 : list.size() - 1;
    }

    public static <E> List<E> copyList(Collection<? extends E> source) {
        // Always returns a new modifiable ArrayList, a shallow copy, so changes to it do not reach
        // source.
        return isEmpty(source) ? new ArrayList<E>() : new ArrayList<E>(source);
    }

    public static <E> List<E> singleton(E e) {
        // The returned list is immutable: add or remove on it throws
        // UnsupportedOperationException.
        return Collections.singletonList(e);
    }


    /**
     * A left fold: fold(+, 0, [1,2,3]) computes ((0+1)+2)+3 = 6. Null or empty input returns z
     * unchanged.
     */
    public static <S, E> S fold(BinaryFunc<S, S, E> func, S z, Collection<E> list) {
        S result = z;
        if (!isEmpty(list)) {
            for (E e : list) {
                result = func.apply(result, e);
            }
        }
        return result;
    }

    public static int max(int... ints) {
        // Starting at Integer.MIN_VALUE means a call with no arguments returns Integer.MIN_VALUE.
        int result = Integer.MIN_VALUE;
        for (int i : ints) {
            result = Math.max(result, i);
        }

        return result;
    }

    public static List<Integer> toList(int[] ints) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (!isEmptyIntArray(ints)) {
            for (int i : ints) {
                list.add(i);
            }
        }
        return list;
    }

    public static List<Long> toList(long[] longs) {
        ArrayList<Long> list = new ArrayList<Long>();
        if (!isEmptyLongArray(longs)) {
            for (long l : longs) {
                list.add(l);
            }
        }
        return list;
    }

    public static <T> List<T> toList(T[] array) {
        ArrayList<T> list = new ArrayList<T>();
        if (!isEmptyArray(array)) {
            for (T t : array) {
                list.add(t);
            }
        }
        return list;
    }

    public static <T> boolean containsInArray(T t, T[] list) {
        // Arrays.asList(...).contains compares with equals and also finds a null t.
        return isEmptyArray(list) ? false : Arrays.asList(list).contains(t);
    }

    public static <T> boolean containsIntList(T t, Collection<T> list) {
        return isEmpty(list) ? false : list.contains(t);
    }

    public static <T> List<T> concat(List<T> a, List<T> b) {
        // When a is non-null, b's items are appended to a itself, so a must be modifiable. b is
        // left unchanged.
        a = orEmptyList(a);
        a.addAll(orEmptyList(b));
        return a;
    }

    public static int[] concat(int[] a, int[] b) {
        // The result length comes from the null-safe sizeOf, and a's values go first, then b's:
        // [1,2] and [3] give [1,2,3].
        int[] result = new int[sizeOf(a) + sizeOf(b)];
        int index = 0;
        for (int value : a) {
            result[index++] = value;
        }
        for (int value : b) {
            result[index++] = value;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] concat(T[] a, T[] b) {
        // Arrays.copyOf keeps a's runtime component type, so the result has the same array type.
        // The first loop rewrites values already copied, and the second fills the tail with b.
        T[] result = Arrays.copyOf(a, sizeOf(a) + sizeOf(b));
        int index = 0;
        for (T value : a) {
            result[index++] = value;
        }
        for (T value : b) {
            result[index++] = value;
        }
        return (T[]) result;
    }

    public static <T> List<T> union(List<T> a, List<T> b) {
        return unionWith(new Eq<T>() {
            @Override
            public boolean matches(T a, T b) {
                return equalsNullSafe(a, b);
            }

        }, a, b);
    }

    /**
     * When a is null or empty, b itself (or a fresh empty list) is returned, not a copy.
     */
    public static <T> List<T> unionWith(Eq<T> eq, List<T> a, List<T> b) {
        b = orEmptyList(b);
        if (isEmpty(a)) {
            return b;
        } else {
            // Each item of b is appended to a unless some item already in a matches it. Since a
            // grows as the loop runs, repeats within b are dropped too: a=[1,2], b=[2,3,3] gives
            // [1,2,3]. Repeats already in a are kept, and the cost is about size(a)*size(b)
            // comparisons.
            outer:
            for (T elem : b) {
                for (T elem2 : a) {
                    if (eq.matches(elem2, elem)) {
                        continue outer;
                    }
                }

                a.add(elem);
            }

            return a;
        }
    }

    public static <T> List<T> difference(List<T> a, List<T> b) {
        return differenceWith(new Eq<T>() {
            @Override
            public boolean matches(T a, T b) {
                return equalsNullSafe(a, b);
            }

        }, a, b);
    }

    public static <T> List<T> differenceWith(Eq<T> eq, List<T> a, List<T> b) {
        // a is copied first, so the caller's list is not touched. Each item of b removes just one
        // matching occurrence: a=[1,1,2], b=[1] gives [1,2].
        a = copyList(a);
        for (T bb : b) {
            a = removeWith(eq, a, bb);
        }

        return a;
    }

    public static <E> List<E> remove(List<E> a, E b) {
        return removeWith(new Eq<E>() {
            @Override
            public boolean matches(E a, E b) {
                return equalsNullSafe(a, b);
            }

        }, a, b);
    }

    public static <E> List<E> removeWith(Eq<E> eq, List<E> list, E e) {
        // Only the first match is removed, in place, and the same list is returned. A null list
        // has size 0, so it comes back as null.
        int size = size(list);
        int i = 0;
        for (; i < size; i++) {
            if (eq.matches(list.get(i), e)) {
                break;
            }
        }

        if (i < size) {
            list.remove(i);
        }

        return list;
    }




    public static <E> List<E> distinct(List<E> list) {
        return distinctWith(new Eq<E>() {
            @Override
            public boolean matches(E a, E b) {
                // distinctWith passes the already-kept item as b, so equality is decided by the
                // kept item's equals.
                return b.equals(a);
            }
        }, list);
    }

    /**
     * Keeps the first occurrence of each item in its original order, checking every new item
     * against all kept ones, which takes quadratic time.
     */
    public static <E> List<E> distinctWith(final Eq<E> eq, List<E> list) {
        List<E> result = new ArrayList<E>();
        if (!isEmpty(list)) {
            for (final E e : list) {
                E ee = find(new Pred<E>() {
                    @Override
                    public boolean test(E other) {
                        return eq.matches(e, other);
                    }
                }, result);

                if (ee == null) {
                    result.add(e);
                }

            }
        }

        return result;
    }

    public static <E> List<E> orEmptyList(List<E> list) {
        // A null input gives a new list on each call, so items added to it are seen only through
        // the returned reference.
        return list == null ? new ArrayList<E>() : list;
    }

    public static int[] orEmptyIntArray(int[] array) {
        return array == null ? new int[0] : array;
    }

    @SafeVarargs
    public static <E> E[] orEmptyArray(E[] array, E... empty) {
        // Callers leave empty out, so it is an empty array of their own element type.
        return array == null ? empty : array;
    }

    public static <E> List<E> repeat(int times, E e) {
        // The same reference is added times times. Zero or a negative count gives an empty list.
        ArrayList<E> list = new ArrayList<E>();
        for (; times > 0; times--) {
            list.add(e);
        }
        return list;
    }

    public static <E> List<E> repeatedly(int times, Callable<E> callable) {
        ArrayList<E> list = new ArrayList<E>();
        for (; times > 0; times--) {
            // The first exception stops the loop, and the items gathered so far are returned: with
            // times 5, a throw on the third call returns 2 items.
            try {
                E e = callable.call();
                list.add(e);
            } catch (Exception e) {
                Log.e("FP", "Empty Catch on replicate", e);
                break;
            }
        }
        return list;
    }

    public static <E> E peekFirst(LinkedList<E> list) {
        return FP.isEmpty(list) ? null : list.element();
    }

    public static <E> E head(List<E> list) {
        return FP.isEmpty(list) ? null : list.get(0);
    }

    public static <E> LinkedList<E> tail(LinkedList<E> list) {
        if (isEmpty(list)) {
            return list;
        }

        // Works on a copy with its head removed, so the caller's list is unchanged. Null or empty
        // input is returned as it is.
        LinkedList<E> result = new LinkedList<E>(list);
        result.remove();
        return result;
    }

    public static <E> LinkedList<E> prepend(E e, LinkedList<E> l) {
        // A null or empty list is replaced by a new one, so only a non-empty list is changed in
        // place.
        if (isEmpty(l)) {
            l = new LinkedList<E>();
        }
        l.addFirst(e);
        return l;
    }

    public static <E> List<E> append(List<E> l, E e) {
        // A null list is replaced by a new ArrayList. Otherwise e is added to the caller's list
        // itself.
        if (l == null) {
            l = new ArrayList<E>();
        }

        l.add(e);
        return l;
    }

    public static <E> List<E> take(int number, List<E> list) {
        ArrayList<E> result = new ArrayList<E>();
        if (!isEmpty(list) && number > 0) {
            // subList is a view, so its items are copied into the new list. Math.min caps the
            // count: take(5, [a,b]) gives [a,b].
            result.addAll(list.subList(0, Math.min(number, size(list))));
        }

        return result;
    }

    /**
     * Copies the first entries in the map's iteration order.
     */
    public static <K, V> Map<K, V> take(int number, Map<K, V> map) {
        HashMap<K, V> result = new HashMap<K, V>();
        // The whole map is walked even after the count is used up, and number is decremented for
        // each entry. The HashMap result does not keep the source order.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (number-- > 0) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public static <E> List<E> drop(int number, List<E> list) {
        List<E> result = new ArrayList<E>();
        // A count larger than the size gives an empty list, and a negative count is treated as 0:
        // drop(1, [a,b,c]) gives [b,c], while drop(4, [a,b,c]) gives [].
        if (list != null && number <= size(list)) {
            result.addAll(list.subList(Math.max(0, number), size(list)));
        }

        return result;
    }

    public static String truncate(int ind, String string) {
        // The end index is clamped to 0..length, so truncate(10, "abc") gives "abc" and
        // truncate(-1, "abc") gives "".
        return string.substring(0, clamp(ind, 0, length(string)));
    }

    public static String drop(int ind, String string) {
        // Like the list drop: an index past the end gives "", and a negative index keeps the whole
        // string.
        return string == null || ind > length(string) ? "" : string.substring(Math.max(0, ind));
    }

    public static <E> Pair<List<E>, List<E>> partition(Pred<E> pred, List<E> list) {
        // Splits at the first item that fails pred rather than sorting items by pred: isEven over
        // [2,4,5,6] gives ([2,4], [5,6]). pred runs over the leading run twice, once in each half.
        return Pair.create(takeWhile(pred, list), dropWhile(pred, list));
    }

    public static <E> List<E> takeWhile(Pred<E> pred, List<E> list) {

        int i = 0;
        // Counts the leading items that pass, stopping at the first failure, then copies that many
        // with take.
        int size = size(list);

        for (; i < size; i++) {
            if (!pred.test(list.get(i))) {
                break;
            }
        }
        return take(i, list);
    }

    public static <E> List<E> dropWhile(Pred<E> pred, List<E> list) {
        // Counts the leading passing items exactly as takeWhile does, so the two halves always
        // join back into the input.
        int i = 0;
        int size = size(list);

        for (; i < size; i++) {
            if (!pred.test(list.get(i))) {
                break;
            }
        }
        return drop(i, list);
    }

    public static <E> List<E> filter(Pred<E> pred, List<E> list) {
        // Always returns a new list. The input list must be non-null.
        ArrayList<E> result = new ArrayList<E>();
        for (E e : list) {
            if (pred.test(e)) {
                result.add(e);
            }
        }

        return result;
    }

    public static <E> E find(Pred<E> pred, List<E> list) {
        // Returns the first passing item. A null return means that no item passed, or that the
        // item that passed was itself null.
        if (!isEmpty(list)) {
            for (E e : list) {
                if (pred.test(e)) {
                    return e;
                }
            }
        }
        return null;
    }

    public static <E> E findEqual(final E t, List<E> list) {
        return find(new Pred<E>() {
            @Override
            public boolean test(E other) {
                // Equality is decided by each list item's equals, called with t as its argument.
                return other.equals(t);
            }
        }, list);
    }

    public static <E> int indexWhere(Pred<E> pred, List<E> list) {
        int size = size(list);
        int i = 0;
        for (; i < size; i++) {
            if (pred.test(list.get(i))) {
                break;
            }
        }

        // Reaching size means no item passed, which is reported as -1.
        if (i != size) {
            return i;
        } else {
            return -1;
        }
    }

    public static <E> Pred<E> negate(final Pred<E> aa) {
        return new Pred<E>() {
            @Override
            public boolean test(E a) {
                return !aa.test(a);
            }
        };
    }

    /**
     * Moves the item at "from" to "to", shifting the items in between by one.
     */
    public static <T> void moveItem(List<T> ls, int from, int to) {
        // Each step copies the neighbour toward "to" into place, then the saved item goes in at
        // "to", so the size never changes. For [a,b,c,d] a move from 0 to 2 gives [b,c,a,d], and a
        // move from 3 to 1 gives [a,d,b,c].
        T t = ls.get(from);
        int step = from < to ? 1 : -1;
        for (; from != to; from += step) {
            ls.set(from, ls.get(from + step));
        }
        ls.set(to, t);
    }


    public static <T> void moveArrayItem(T[] ls, int from, int to) {
        // The same shifting as moveItem, applied to an array.
        T t = ls[from];
        int step = from < to ? 1 : -1;
        for (; from != to; from += step) {
            ls[from] = ls[from + step];
        }
        ls[to] = t;
    }


    public static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    public static int toInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Copies source into flat, nested lists are copied recursively into new lists.
     */
    public static void flattenInto(List source, List flat) {
        // Nested lists are not merged into flat. Each one is copied into a new inner list that
        // takes its place, so [1,[2,3]] gives [1,[2,3]] with a fresh inner list. flat.get(i)
        // reaches the inner list just added only when flat starts empty.
        if (source != null && flat != null) {
            for (int i = 0; i < source.size(); ++i) {
                Object o = source.get(i);
                if (o instanceof List) {
                    flat.add(new ArrayList());
                    flattenInto((List) o, (List) flat.get(i));
                } else {
                    flat.add(o);
                }
            }
        }
    }

    public static int unboxOrZero(Integer i) {
        return i == null ? 0 : i;
    }

    @SuppressWarnings("unchecked")
    public static <T> void fillArray(T[] a, Object[] b) {
        // Copies b.length items, so a must be at least that long. The cast is unchecked, so an
        // item of the wrong type surfaces as an ArrayStoreException from the array store, not
        // here.
        for (int i = 0; i < b.length; i++) {
            a[i] = (T) b[i];
        }
    }


    /**
     * Human readable byte count: B and K as whole numbers, M and G with two decimals.
     */
    public static String formatSize(int size) {
        // Uses powers of 1024. B and K use integer division, so 1536 gives "1 K". String.format
        // uses the default locale, which can change the decimal separator.
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return (size / 1024) + " K";
        }

        if (size < 1024 * 1024 * 1024) {
            // The whole megabytes plus the fraction left over: 1572864 gives 1 plus 524288/1048576
            // = 0.5, shown as "1.50 M".
            int megabytes = size / (1024 * 1024);
            return String.format("%.2f M", megabytes + (size - megabytes * 1024 * 1024) / 1048576f);
        }
        int gigabytes = size / (1024 * 1024 * 1024);
        return String.
                format("%.2f G", gigabytes + (size - gigabytes * 1024 * 1024 * 1024) / 1073741824f);

    }

    /**
     * The result type comes first and the argument type second.
     */
    public interface UnaryFunc<R, A> {
        public R apply(A a);
    }

    public interface BinaryFunc<R, A, B> {
        public R apply(A a, B b);
    }

    /**
     * Adapts test to apply by boxing the boolean, so a Pred can be used wherever a UnaryFunc
     * returning Boolean is expected.
     */
    public static abstract class Pred<A> implements UnaryFunc<Boolean, A> {
        @Override
        public Boolean apply(A a) {
            return test(a);
        }

        public abstract boolean test(A a);
    }

    /**
     * Adapts matches to apply in the same way, so an Eq can be used wherever a BinaryFunc
     * returning Boolean is expected.
     */
    public static abstract class Eq<A> implements BinaryFunc<Boolean, A, A> {
        @Override
        public Boolean apply(A a1, A a2) {
            return matches(a1, a2);
        }

        public abstract boolean matches(A a1, A a2);
    }
}
