/*
 * Static helpers for null-tolerant work on lists, arrays, maps, Android sparse arrays and strings,
 * built around the Pred, Eq, UnaryFunc and BinaryFunc callback types. Many readers accept null or
 * empty input and answer with zero, null, -1 or an empty list instead of throwing, by routing
 * through the size and emptiness checks at the bottom of the class. Higher-level operations
 * compose lower ones: find and distinctBy go through findFirst, removeFirst and subtractWith
 * through removeFirstWith, and partition through takeWhile and skipWhile. Some helpers build new
 * lists, while others, such as removeFirstWith, unionWith, insertSorted and sortedCopy, change and
 * return the list they are given.
 */
package tv.athena.live.streambase.services.utils;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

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

/**
 * 函数式编程
 */
public class FP {

    /**
     * Adapter that lets a predicate be used wherever a UnaryFunc returning Boolean is expected;
     * subclasses implement only test, and apply boxes its result.
     */
    public static abstract class Pred<A> implements UnaryFunc<Boolean, A> {
        @Override
        public Boolean apply(A a) {
            return test(a);
        }

        public abstract boolean test(A a);
    }

    /**
     * Same adapter for two-argument equality: subclasses implement equal, and apply boxes it so an
     * Eq can also serve as a BinaryFunc.
     */
    public static abstract class Eq<A> implements BinaryFunc<Boolean, A, A> {
        @Override
        public Boolean apply(A a1, A a2) {
            return equal(a1, a2);
        }

        public abstract boolean equal(A a1, A a2);
    }

    public interface UnaryFunc<R, A> {
        R apply(A a);
    }

    public interface BinaryFunc<R, A1, A2> {
        R apply(A1 a1, A2 a2);
    }

    /**
     * Mutable holder for three values of unrelated types; the public fields can be reassigned
     * after construction.
     */
    public static class Tuple<A, B, C> {
        public A a;
        public B b;
        public C c;

        public Tuple(A one, B two, C three) {
            this.a = one;
            this.b = two;
            this.c = three;
        }
    }

    public static <A, B, C> Tuple<A, B, C> tupleOf(A one, B two, C three) {
        return new Tuple<A, B, C>(one, two, three);
    }

    /**
     * Copies list into into, replacing each nested list with a fresh ArrayList filled recursively,
     * so the nesting shape is kept while the list objects are new. The nested copy is fetched with
     * into.get(i), which lines up with the source index only when into starts empty. Null for
     * either argument does nothing.
     */
    public static void flattenInto(@SuppressWarnings("rawtypes") final List list, final List into) {
        if (list == null || into == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof List) {
                into.add(new ArrayList());
                flattenInto((List) o, (List) into.get(i));
            } else {
                into.add(o);
            }
        }
        return;
    }

    public static <T> List<T> singletonOf(T value) {
        return Collections.singletonList(value);
    }

    /**
     * Calls equals on each list element, so the first element equal to toFind is returned; null
     * means no match or a null or empty list.
     */
    public static <E> E find(final E toFind, List<E> inList) {
        return findFirst(new Pred<E>() {
            @Override
            public boolean test(E e) {
                return e.equals(toFind);
            }
        }, inList);
    }

    /**
     * Returns whatever the collection's iterator yields first, so the choice depends on that
     * collection's iteration order.
     */
    public static <E> E firstOf(Collection<E> items) {
        if (isEmptyCollection(items)) {
            return null;
        }
        return items.iterator().next();
    }

    public static <E> E headOf(List<E> items) {
        if (isEmptyCollection(items)) {
            return null;
        }
        return items.get(0);
    }

    /**
     * Removes only the first element equal to objectToRemove, with nulls matching nulls, from
     * fromList itself and returns that same list.
     */
    public static <E> List<E> removeFirst(List<E> fromList, E objectToRemove) {
        return removeFirstWith(new Eq<E>() {
            public boolean equal(E x, E y) {
                return equalsNullSafe(x, y);
            }
        }, fromList, objectToRemove);
    }

    /**
     * Null when the list is null or has fewer than two elements.
     */
    public static <E> E second(List<E> items) {
        if (sizeOrZero(items) < 2) {
            return null;
        }
        return items.get(1);
    }

    public static <E> E lastOf(List<E> items) {
        if (isEmptyCollection(items)) {
            return null;
        }
        return items.get(lastIndex(items));
    }

    /**
     * Returns a new list without the head; a null or empty input comes back as the same reference,
     * so null stays null.
     */
    public static <E> LinkedList<E> tail(LinkedList<E> list) {
        if (isEmptyCollection(list)) {
            return list;
        }
        LinkedList<E> mutableCopy = new LinkedList<E>(list);
        mutableCopy.remove();
        return mutableCopy;
    }

    public static <E> E peekHead(LinkedList<E> lst) {
        if (isEmptyCollection(lst)) {
            return null;
        }
        return lst.element();
    }

    /**
     * Linear scan from index 0; reaching i == size means nothing matched, giving -1. Example:
     * matching even numbers in [1, 3, 4] stops at i = 2.
     */
    public static <E> int indexOf(Pred<E> matching, List<E> in) {
        int size = sizeOfCollection(in);
        int i = 0;
        while (i < size && !matching.test(in.get(i))) {
            i++;
        }
        if (i == size) {
            return -1;
        } else {
            return i;
        }
    }

    /**
     * Applies f in list order into a new ArrayList; a null input yields an empty list.
     */
    public static <A, B> List<B> mapAll(UnaryFunc<B, A> f, List<A> as) {
        List<B> bs = new ArrayList<>();
        for (A a : nonNullList(as)) {
            bs.add(f.apply(a));
        }
        return bs;
    }

    /**
     * Left fold: each element is combined with the running value. Example with addition, start 0
     * over [1, 2, 3]: ((0 + 1) + 2) + 3 = 6. A null or empty collection returns initialElement
     * unchanged.
     */
    public static <S, A> S fold(BinaryFunc<S, S, A> f, S initialElement, Collection<A> over) {
        if (!isEmptyCollection(over)) {
            for (A e : over) {
                initialElement = f.apply(initialElement, e);
            }
        }
        return initialElement;
    }

    /**
     * Copies the first ct entries in the map's iteration order into a new HashMap; the loop still
     * visits every entry while ct keeps counting below zero. Example: ct = 2 over a three-entry
     * map copies the first two entries seen. from must not be null.
     */
    public static <K, V> Map<K, V> takeEntries(int ct, Map<K, V> from) {
        Map<K, V> result = new HashMap<>();
        for (Map.Entry<K, V> e : from.entrySet()) {
            if (ct-- > 0) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    public static int lastIndex(List<?> items) {
        if (isEmptyCollection(items)) {
            return -1;
        }
        return items.size() - 1;
    }

    /**
     * Expects into to be sorted by comparator. binarySearch returns -(insertion point) - 1 when
     * the item is absent: for [1, 3, 5] and item 4 it returns -3, so insertIndex = 2 and the list
     * becomes [1, 3, 4, 5]. When an equal element exists, the item goes in at the index found,
     * ahead of that element. The list is changed in place and returned.
     */
    public static <E> List<E> insertSorted(Comparator<E> comparator, E item, List<E> into) {
        int index = Collections.binarySearch(into, item, comparator);
        if (index < 0) {
            int insertIndex = -index - 1;
            into.add(insertIndex, item);
        } else {
            into.add(index, item);
        }
        return into;
    }

    /**
     * Returns a new list holding at most num leading elements; num at or below zero, or a null or
     * empty list, gives an empty list.
     */
    public static <E> List<E> takeFirst(int num, List<E> list) {
        List<E> result = new ArrayList<>();
        if (isEmptyCollection(list) || num <= 0) {
            return result;
        }
        result.addAll(list.subList(0, Math.min(num, sizeOfCollection(list))));
        return result;
    }

    /**
     * Counts the leading run of elements that pass condition and copies exactly that run.
     */
    public static <E> List<E> takeWhile(Pred<E> condition, List<E> from) {
        int size = sizeOfCollection(from);
        int i = 0;
        while (i < size && condition.test(from.get(i))) {
            i++;
        }
        return takeFirst(i, from);
    }

    /**
     * Returns a new list without the first n elements. An n equal to or larger than the size gives
     * an empty list, and a negative n is raised to 0 so the whole list is copied. Example: skip(2,
     * [a, b, c]) is [c].
     */
    public static <E> List<E> skip(int n, List<E> from) {
        List<E> to = new ArrayList<>();
        if (from == null || n > sizeOfCollection(from)) {
            return to;
        }
        List<E> skipped = from.subList(Math.max(0, n), sizeOfCollection(from));
        to.addAll(skipped);
        return to;
    }

    /**
     * nonNullList hands back the same instance when list is not null, so the caller's list is
     * sorted in place and returned; only a null input produces a new empty list. Any exception
     * from sorting, such as one thrown by the comparator, is caught and ignored.
     */
    public static <E> List<E> sortedCopy(final Comparator<E> comparator, List<E> list) {
        List<E> sorted = nonNullList(list);
        try {
            Collections.sort(sorted, comparator);
        } catch (Exception e) {

        }
        return sorted;
    }

    /**
     * Drops the leading run that passes condition, the counterpart of takeWhile.
     */
    public static <E> List<E> skipWhile(Pred<E> condition, List<E> from) {
        int size = sizeOfCollection(from);
        int i = 0;
        while (i < size && condition.test(from.get(i))) {
            i++;
        }
        return skip(i, from);
    }

    /**
     * A null or empty needle counts as a prefix of anything, including a null haystack.
     */
    public static boolean isPrefixOf(String needle, String haystack) {
        if (isEmptyText(needle)) {
            return true;
        } else if (isEmptyText(haystack)) {
            return false;
        }
        return haystack.startsWith(needle);
    }

    /**
     * Splits at the first element that fails condition rather than filtering: [1, 2, 5, 3] with x
     * < 3 gives ([1, 2], [5, 3]). The predicate runs over the leading run twice, once for each
     * half.
     */
    public static <E> Pair<List<E>, List<E>> partition(Pred<E> condition,
                                                       List<E> from) {
        return Pair.create(takeWhile(condition, from), skipWhile(condition, from));
    }

    public static <T> void swap(List<T> list, int pos1, int pos2) {
        T tmp = list.get(pos1);
        list.set(pos1, list.get(pos2));
        list.set(pos2, tmp);
    }

    /**
     * Unboxes each element, so the list must not contain null; a null list gives an empty array.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[sizeOfCollection(list)];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    /**
     * True when two begins with the elements of one, compared with List.equals against the first
     * size-of-one elements of two. Example: one = [1, 2], two = [1, 2, 3] compares [1, 2] with [1,
     * 2] and returns true. An empty one always matches.
     */
    public static <E> boolean startsWith(List<E> one, List<E> two) {
        if (isEmptyCollection(one)) {
            return true;
        } else if (isEmptyCollection(two)) {
            return false;
        }
        return equalsNullSafe(one, takeFirst(sizeOfCollection(one), two));
    }

    /**
     * Each Long is narrowed with intValue, keeping only its low 32 bits; a null list returns null,
     * not an empty list.
     */
    public static List<Integer> toIntegerList(List<Long> numbers) {
        if (numbers == null) {
            return null;
        }
        List<Integer> ret = new ArrayList<>();
        for (Long l : numbers) {
            ret.add(l.intValue());
        }
        return ret;
    }

    public static List<Integer> toIntegerList(int[] numbers) {
        List<Integer> ret = new ArrayList<>();
        if (isEmptyInts(numbers)) {
            return ret;
        }
        for (int number : numbers) {
            ret.add(number);
        }
        return ret;
    }

    public static <T> void swapArray(T[] objects, int memberOne, int memberTwo) {
        T tmp = objects[memberOne];
        objects[memberOne] = objects[memberTwo];
        objects[memberTwo] = tmp;
    }

    public static List<Long> toLongListFromInts(List<Integer> numbers) {
        if (numbers == null) {
            return null;
        }
        List<Long> ret = new ArrayList<>();
        for (Integer l : numbers) {
            ret.add(l.longValue());
        }
        return ret;
    }

    public static List<Long> toLongList(long[] longs) {
        List<Long> ret = new ArrayList<>();
        if (isEmptyLongs(longs)) {
            return ret;
        }
        for (long lng : longs) {
            ret.add(lng);
        }
        return ret;
    }

    /**
     * A count of zero or below yields an empty list; every slot holds the same reference.
     */
    public static <E> List<E> repeat(int count, E what) {
        List<E> ret = new ArrayList<>();
        while (count-- > 0) {
            ret.add(what);
        }
        return ret;
    }

    /**
     * Calls what up to count times; the first exception is logged and ends the loop, so the result
     * can be shorter than count.
     */
    public static <E> List<E> repeatCall(int count, Callable<E> what) {
        List<E> ret = new ArrayList<>();
        while (count-- > 0) {
            try {
                ret.add(what.call());
            } catch (Exception e) {
                Log.e("FP", "Empty Catch on replicate", e);
                break;
            }
        }
        return ret;
    }

    public static <E> boolean containsSafe(E e, Collection<E> in) {
        return !isEmptyCollection(in) && in.contains(e);
    }

    /**
     * Compares with equals through a list view of the array; a null or empty array gives false.
     */
    public static <T> boolean containsIn(T object, T[] haystack) {
        return !isEmptyArray(haystack) && Arrays.asList(haystack).contains(object);
    }

    public static int toInt(boolean condition) {
        return (condition ? 1 : 0);
    }

    /**
     * SparseArray.get returns null for a missing key, so an absent key and an empty array both
     * give null.
     */
    public static <E> E getOrNull(int idx, SparseArray<E> arr) {
        if (isEmptySparse(arr)) {
            return null;
        }
        return arr.get(idx);
    }

    /**
     * Moves the element at source to dest by shifting each element in between one step toward
     * source. Example: [a, b, c, d] from 0 to 2 gives [b, c, a, d]; from 2 to 0 gives [c, a, b,
     * d]. Both indices must be in range.
     */
    public static <T> void moveElement(List<T> list, int source, int dest) {
        final T element = list.get(source);
        int x = source;
        int incr = (x < dest) ? 1 : -1;
        while (x != dest) {
            list.set(x, list.get(x + incr));
            x += incr;
        }
        list.set(dest, element);
    }

    /**
     * Array counterpart of moveElement, with the same shifting steps.
     */
    public static <T> void moveArrayElement(T[] array, int source, int dest) {
        final T element = array[source];
        int x = source;
        int incr = (x < dest) ? 1 : -1;
        while (x != dest) {
            array[x] = array[x + incr];
            x += incr;
        }
        array[dest] = element;
    }

    /**
     * Linear search for the first element equal to objectToRemove under equality; a match is
     * removed from fromList itself, which is then returned, and without a match the list is
     * returned untouched.
     */
    public static <E> List<E> removeFirstWith(Eq<E> equality, List<E> fromList, E objectToRemove) {
        int size = sizeOfCollection(fromList);
        int i = 0;
        while (i < size && !equality.equal(fromList.get(i), objectToRemove)) {
            i++;
        }
        if (i < size) {
            fromList.remove(i);
        }
        return fromList;
    }

    public static int unboxOrZero(final Integer boxed) {
        return (boxed == null ? 0 : boxed);
    }

    public static <T> List<T> union(List<T> one, List<T> two) {
        return unionWith(new Eq<T>() {
            @Override
            public boolean equal(T a1, T a2) {
                return equalsNullSafe(a1, a2);
            }
        }, one, two);
    }

    public static <T> List<T> subtract(List<T> one, List<T> two) {
        return subtractWith(new Eq<T>() {
            @Override
            public boolean equal(T a1, T a2) {
                return equalsNullSafe(a1, a2);
            }
        }, one, two);
    }

    /**
     * When one is null or empty the result is nonNullTwo, which is two itself or a new list.
     * Otherwise each element of two not equal to something in one is appended to one, and one is
     * returned changed. Because later candidates are also checked against elements just appended,
     * duplicates inside two are added once, while duplicates already in one stay.
     */
    public static <T> List<T> unionWith(Eq<T> equality, List<T> one, List<T> two) {
        // null-safe union implementation.
        final List<T> nonNullOne = nonNullList(one),
                nonNullTwo = nonNullList(two);

        if (isEmptyCollection(nonNullOne)) {
            return nonNullTwo;
        }

        contain:
        for (T candidate : nonNullTwo) {
            for (T existing : one) {
                if (equality.equal(existing, candidate)) {
                    continue contain;
                }
            }
            one.add(candidate);
        }

        return one;
    }

    /**
     * one is left unchanged because only its copy is edited. Example: one = [a, a, b], two = [a]
     * gives [a, b]. two must not be null.
     */
    public static <T> List<T> subtractWith(Eq<T> equality, List<T> one, List<T> two) {
        // Removes one match per element of two from a copy of one.
        List<T> ret = copyOf(one);
        for (T elementToRemove : two) {
            ret = removeFirstWith(equality, ret, elementToRemove);
        }

        return ret;
    }

    /**
     * Keeps the first of each group of equal elements, in their original order, comparing with
     * equals.
     */
    public static <E> List<E> distinct(List<E> list) {
        return distinctBy(new Eq<E>() {
            @Override
            public boolean equal(E $1, E $2) {
                return $2.equals($1);
            }
        }, list);
    }

    /**
     * Pairs are emitted in index order from 0 to size - 1, which for a SparseArray is ascending
     * key order.
     */
    public static <E> List<Pair<Integer, E>> toPairList(SparseArray<E> sparseArray) {
        List<Pair<Integer, E>> ret = new ArrayList<>();
        if (isEmptySparse(sparseArray)) {
            return ret;
        }
        for (int i = 0; i < sparseArray.size(); i++) {
            ret.add(Pair.create(sparseArray.keyAt(i),
                    (E)sparseArray.valueAt(i)));
        }
        return ret;
    }

    /**
     * With no arguments the result is Integer.MIN_VALUE.
     */
    public static int maxOfVarargs(int ...integers) {
        int max = Integer.MIN_VALUE;
        for (int i : integers) {
            max = Math.max(max, i);
        }
        return max;
    }

    /**
     * The fallback array's runtime type is Object[], so assigning it to a concrete array type at a
     * call site throws ClassCastException.
     */
    public static <E> E[] nonNullObjectArray(E[] toTest) {
        return (toTest == null ? (E[])new Object[0] : toTest);
    }

    public static List<Pair<Integer, Integer>> toPairList(SparseIntArray sparseArray) {
        List<Pair<Integer, Integer>> ret = new ArrayList<>();
        if (isEmptySparseInt(sparseArray)) {
            return ret;
        }
        for (int i = 0; i < sparseArray.size(); i++) {
            ret.add(Pair.create(sparseArray.keyAt(i), sparseArray.valueAt(i)));
        }
        return ret;
    }

    /**
     * Returns the value of the first pair whose key matches; null covers both no match and a
     * stored null value.
     */
    public static <K, V> V valueForKey(K key, List<Pair<K, V>> pairs) {
        if (isEmptyCollection(pairs)) {
            return null;
        }
        for (Pair<K, V> pair : pairs) {
            if (key == pair.first) {   // Compares by reference.
                return pair.second;
            }
        }
        return null;
    }

    /**
     * Pairs elements by position and stops at the shorter list, dropping the extra elements of the
     * longer one. Example: [a, b, c] with [1, 2] gives [(a, 1), (b, 2)].
     */
    public static <A, B> List<Pair<A, B>> zip(List<A> one, List<B> two) {
        List<Pair<A, B>> ret = new ArrayList<>();
        if (isEmptyCollection(one) || isEmptyCollection(two)) {
            return ret;
        }
        Iterator<A> iterA = one.iterator();
        Iterator<B> iterB = two.iterator();
        while (iterA.hasNext() && iterB.hasNext()) {
            ret.add(Pair.create(iterA.next(), iterB.next()));
        }
        return ret;
    }

    public static String nullToEmpty(String aStr) {
        return aStr == null ? "" : aStr;
    }

    /**
     * Arrays.copyOf gives a buffer of the combined length whose runtime element type comes from
     * one, or from two when one is null; the loops then fill every slot in order, elements of one
     * first. A null array adds nothing.
     */
    public static <T> T[] concatArrays(T[] one, T[] two) {
        int lenOne = lengthOfObjectArray(one),
                lenTwo = lengthOfObjectArray(two);
        int len = lenOne + lenTwo;
        T[] buffer = Arrays.copyOf(one != null ? one : nonNullObjectArray(two), len);

        int idx = 0;
        for (T i : nonNullObjectArray(one)) {
            buffer[idx++] = i;
        }
        for (T i : nonNullObjectArray(two)) {
            buffer[idx++] = i;
        }

        return buffer;
    }

    /**
     * Each element is unboxed, so a null entry throws, and the int total wraps on overflow.
     */
    public static int sumIntegers(Integer[] ints) {
        int total = 0;
        for (int i : ints) {
            total += i;
        }
        return total;
    }

    /**
     * Copies objects into buffer by position; buffer must be at least as long as objects.
     */
    public static <T> void fillArray(T[] buffer, Object[] objects) {
        for (int i =0; i < objects.length; i++) {
            buffer[i] = (T)objects[i];
        }
    }

    /**
     * An element is kept only when findFirst finds no equal element already kept.
     */
    public static <E> List<E> distinctBy(Eq<E> equality, List<E> list) {
        // O(n^2), bad. Make me a Set. But Sets don't guarantee stable ordering.
        List<E> ret = new ArrayList<E>();
        if (isEmptyCollection(list)) {
            return ret;
        }

        for (E i : list) {
            E foundInRet = findFirst(new Pred<E>() {
                @Override
                public boolean test(E e) {
                    return equality.equal(i, e);
                }
            }, ret);

            if (foundInRet == null) {
                ret.add(i);
            }
        }

        return ret;
    }

    /**
     * A null or empty list is replaced by a new LinkedList, so an empty list passed in stays
     * unchanged; a non-empty list is changed in place.
     */
    public static <E> LinkedList<E> prepend(E element, LinkedList<E> list) {
        if (isEmptyCollection(list)) {
            list = new LinkedList<E>();
        }
        list.addFirst(element);
        return list;
    }

    public static <E> List<E> appendOrCreate(List<E> list, E element) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(element);
        return list;
    }

    /**
     * When one is not null, the elements of two are added to one itself, so the caller's list
     * grows; a null one yields a new list.
     */
    public static <T> List<T> concat(List<T> one, List<T> two) {
        List<T> ret = nonNullList(one);
        ret.addAll(nonNullList(two));
        return ret;
    }

    /**
     * from must not be null; the result is always a new list.
     */
    public static <E> List<E> filter(Pred<E> condition, List<E> from) {
        List<E> ret = new ArrayList<>();
        for (E element : from) {
            if (condition.test(element)) {
                ret.add(element);
            }
        }
        return ret;
    }

    public static <E> Pred<E> negate(final Pred<E> predicate) {
        return new Pred<E>() {
            @Override
            public boolean test(E $) {
                return !predicate.test($);
            }
        };
    }

    public static int lengthOf(CharSequence text) {
        return lengthOrZero(text);
    }

    /**
     * Returns the rest of text from fromIndex; a negative index is treated as 0, and an index past
     * the end or a null text gives the empty string. Example: substringFrom(2, "hello") is "llo".
     */
    public static String substringFrom(int fromIndex, String text) {
        if (text != null && fromIndex <= lengthOf(text)) {
            return text.substring(Math.max(0, fromIndex));
        } else {
            return "";
        }
    }

    /**
     * Units step by 1024. Below 1024 the raw count is shown with B; below 1024 squared the value
     * is whole kilobytes with the remainder dropped, so 1536 gives 1 K. Megabytes add the
     * remainder as a fraction: 1572864 gives mb = 1 plus 524288 / 1048576 = 0.5, printed as 1.50
     * M. String.format uses the default locale, so the decimal separator can vary.
     */
    public static String formatSize(int size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            size = size / 1024;
            return size + " K";
        } else if (size < 1024 * 1024 * 1024) {
            int mb = size / (1024 * 1024);
            float s = mb + (size - 1024 * 1024 * mb) / (1024f * 1024f);
            return String.format("%.2f M", s);
        } else {
            int gb = size / (1024 * 1024 * 1024);
            float g = gb + (size - 1024 * 1024 * 1024 * gb) / (1024f * 1024f * 1024f);
            return String.format("%.2f G", g);
        }
    }

    /**
     * Keeps at most the first to characters, with to clamped to [0, length]. Example: truncate(3,
     * "hello") is "hel" and truncate(9, "hi") is "hi". from must not be null.
     */
    public static String truncate(int to, String from) {
        return from.substring(0, clamp(to, 0, lengthOf(from)));
    }

    /**
     * Raises value to lowerBound first, then caps it at upperBount, so reversed bounds always
     * yield upperBount. Example: clamp(12, 0, 10) is 10.
     */
    public static int clamp(int value, int lowerBound, int upperBount) {
        return Math.min(Math.max(lowerBound, value), upperBount);
    }

    /**
     * Null arrays count as empty; the result is always a new array.
     */
    public static int[] concatInts(int[] one, int[] two) {
        int lenOne = lengthOfIntArray(one),
                lenTwo = lengthOfIntArray(two);
        int len = lenOne + lenTwo;
        int[] buffer = new int[len];

        int idx = 0;
        for (int i : nonNullIntArray(one)) {
            buffer[idx++] = i;
        }
        for (int i : nonNullIntArray(two)) {
            buffer[idx++] = i;
        }

        return buffer;
    }

    public static long sumLongs(Long[] longs) {
        long total = 0;
        for (long i : longs) {
            total += i;
        }
        return total;
    }

    public static int sumOf(List<Integer> list) {
        int total = 0;
        for (Integer i : list) {
            total += i;
        }
        return total;
    }

    public static int[] nonNullIntArray(int[] toTest) {
        return (toTest == null ? new int[0] : toTest);
    }

    /**
     * Returns the argument itself when it is not null, so callers that add to the result change
     * the caller's list.
     */
    public static <E> List<E> nonNullList(List<E> toTest) {
        return (toTest == null ? new ArrayList<E>() : toTest);
    }

    /**
     * Returns the first element that passes matching, or null; a null result does not tell no
     * match apart from a matching null element.
     */
    public static <E> E findFirst(Pred<E> matching, List<E> in) {
        if (!isEmptyCollection(in)) {
            for (E element : in) {
                if (matching.test(element)) {
                    return element;
                }
            }
        }
        return null;
    }

    public static <T> List<T> toList(T[] objects) {
        List<T> ret = new ArrayList<>();
        if (isEmptyArray(objects)) {
            return ret;
        } else {
            for (T elem : objects) {
                ret.add(elem);
            }
        }
        return ret;
    }

    public static class M {
        /**
         * The TreeMap orders the result by key.
         */
        public static <V> Map<Integer, V> toTreeMap(SparseArray<V> sparseArray) {
            Map<Integer, V> ret = new TreeMap<>();
            if (isEmptySparse(sparseArray)) {
                return ret;
            } else {
                for (int i = 0; i < sparseArray.size(); i++) {
                    ret.put(sparseArray.keyAt(i), sparseArray.valueAt(i));
                }
            }
            return ret;
        }

        /**
         * Later pairs with an equal key overwrite earlier ones.
         */
        public static <A extends Comparable<A>, B> Map<A, B> pairsToTreeMap(List<Pair<A, B>> pairs) {
            Map<A, B> ret = new TreeMap<>();
            if (isEmptyCollection(pairs)) {
                return ret;
            } else {
                for (Pair<A, B> pair : pairs) {
                    ret.put(pair.first, pair.second);
                }
            }
            return ret;
        }

        public static <K, V> List<Pair<K, V>> toPairList(Map<K, V> hashMap) {
            List<Pair<K, V>> ret = new ArrayList<>();
            if (isEmptyMap(hashMap)) {
                return ret;
            } else {
                for (Map.Entry<K, V> e : hashMap.entrySet()) {
                    ret.add(Pair.create(e.getKey(), e.getValue()));
                }
                return ret;
            }
        }

        public static <V> List<V> valuesOf(SparseArray<V> sparseArray) {
            List<V> ret = new ArrayList<>();
            int size = sparseSizeOrZero(sparseArray);
            for (int i = 0; i < size; i++) {
                ret.add(sparseArray.valueAt(i));
            }
            return ret;
        }
    }

    public static int sizeOfSparseArray(SparseArray<?> sparseArray) {
        return sparseSizeOrZero(sparseArray);
    }

    public static int sizeOfSparseIntArray(SparseIntArray sparseArray) {
        return sparseIntSizeOrZero(sparseArray);
    }

    /**
     * Always returns a new ArrayList, even for null or empty input, so changes to it never reach
     * toCopy.
     */
    public static <E> List<E> copyOf(Collection<? extends E> toCopy) {
        if (isEmptyCollection(toCopy)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(toCopy);
    }

    public static int lengthOfIntArray(int[] ints) {
        return lengthOrZeroInts(ints);
    }

    public static int lengthOfLongArray(long[] longs) {
        return lengthOrZeroLongs(longs);
    }

    public static <T> int lengthOfObjectArray(T[] objects) {
        return lengthOrZeroArray(objects);
    }

    public static int sizeOfCollection(Collection<?> collection) {
        return sizeOrZero(collection);
    }

    public static int sizeOfMap(Map<?, ?> map) {
        return sizeOrZeroMap(map);
    }

    public static int sparseSizeOrZero(SparseArray<?> sparseArray) {
        return sparseArray == null ? 0 : sparseArray.size();
    }

    public static boolean isEmptySparse(SparseArray<?> sparseArray) {
        return (sparseArray == null || sparseSizeOrZero(sparseArray) == 0);
    }

    public static int sparseIntSizeOrZero(SparseIntArray sparseArray) {
        return sparseArray == null ? 0 : sparseArray.size();
    }

    public static boolean isEmptySparseInt(SparseIntArray sparseArray) {
        return (sparseArray == null || sparseIntSizeOrZero(sparseArray) == 0);
    }

    public static int lengthOrZero(CharSequence string) {
        return string == null ? 0 : string.length();
    }

    public static boolean isEmptyText(CharSequence str) {
        return (str == null || lengthOrZero(str) == 0);
    }

    public static int sizeOrZero(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static int sizeOrZeroMap(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return (map == null || map.isEmpty());
    }

    public static int lengthOrZeroInts(int[] ints) {
        return ints == null ? 0 : ints.length;
    }

    public static boolean isEmptyInts(int[] ints) {
        return (ints == null || lengthOrZeroInts(ints) == 0);
    }

    public static int lengthOrZeroLongs(long[] longs) {
        return longs == null ? 0 : longs.length;
    }

    public static boolean isEmptyLongs(long[] longs) {
        return (longs == null || lengthOrZeroLongs(longs) == 0);
    }

    public static <T> int lengthOrZeroArray(T[] objects) {
        return objects == null ? 0 : objects.length;
    }

    public static <T> boolean isEmptyArray(T[] objects) {
        return (objects == null || lengthOrZeroArray(objects) == 0);
    }

    /**
     * Two nulls are equal, a null and a non-null are not; otherwise o1.equals decides.
     */
    public static boolean  equalsNullSafe(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 == null) {
            return false;
        } else {
            return o1.equals(o2);
        }
    }
}
