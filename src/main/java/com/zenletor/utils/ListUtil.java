/*
 * Splits a collection into consecutive chunks of a given size.
 */
package com.zenletor.utils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListUtil {

    /**
     * 将集合按 size 切分为多个子列表
     */
    public static <T> List<List<T>> poList(Collection<T> list, long size) {
        // Ceiling division: 5 elements with size 2 give 3 chunks, [0,1], [2,3] and [4].
        long count = (list.size() + size - 1) / size;
        return Stream.iterate(0, i -> i + 1).limit(count).map(index -> list.stream().skip(index * size).limit(size).collect(Collectors.toList())).toList();
    }

}
