/*
 * Null-tolerant list helpers used throughout the utilities. A null list is treated like an empty
 * one by the emptiness checks and by join. Add and remove helpers change the caller's list in
 * place and return a count or a flag. Floor and ceiling lookups copy the list into an array and
 * hand it to ArraySearch.
 */
package com.dralatec.common.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils2 {

    /** 分割符号，使用英文逗号 */
    public static final String SEPARATOR = ",";

	public static <V> boolean isEmpty(List<V> list) {
		return list == null || list.isEmpty();
	}

	public static <V> boolean isNotEmpty(List<V> list) {
		return list != null && !list.isEmpty();
	}

    /**
     * Null matches only null. Otherwise elements are compared pairwise by index through
     * ArrayUtils.equalsNullSafe, so the same elements in a different order give false.
     */
    public static <V> boolean isSameList(ArrayList<V> list1, ArrayList<V> list2){
        if(list1 == null){
            return list2 == null;
        }
        if(list2 == null){
            //到这里list1一定不为null
            return false;
        }
        //到这里list1和list2都不为null
        if(list1.size() != list2.size()){
            return false;
        }
        for(int i = 0; i < list1.size(); i++){
            boolean isTemSame = ArrayUtils.equalsNullSafe(list1.get(i),list2.get(i));
            if(!isTemSame){
                return false;
            }
        }
        return true;
    }
    
    /**
     * 按 ',' 拼接字符串 {@code list} 中的所有元素。
     * 
     * @param list 字符串列表，
     * @return 所有元素通过分隔符拼接的字符串
     */
    public static String join(List<String> list) {
        return join(list, SEPARATOR);
    }

    /**
     * 按指定分隔符拼接字符串 {@code list} 中的所有元素。
     * 
     * @param list 字符串列表
     * @param separator 分割符号 
     * @return 所有元素通过分隔符拼接的字符串
     */
    public static String join(List<String> list, char separator) {
        return join(list, new String(new char[]{separator}));
    }

    /**
     * 按指定分隔符拼接字符串 {@code list} 中的所有元素。
     * 
     * @param list 字符串列表
     * @param separator 分割符号 ，为null时默认使用 ','
     * @return 所有元素通过分隔符拼接的字符串
     */
    public static String join(List<String> list, String separator) {
        // A null or empty list gives "" with no separator, and null elements are appended as
        // "null"; for example, ["a","b","c"] gives "a,b,c".
        if(isEmpty(list)) {
            return "";
        }
        if(separator == null) {
            separator = SEPARATOR;
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            // No separator follows the last element, so a single-element list gives just that
            // element.
            if(i != list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }



    /**
     * 
     * 把一个元素添加到一个List中。这个List的成员是没有重复的，如果传进来的元素和列表中原来的元素重复，这个元素将不被加入
     */
    public static <V> boolean addIfAbsent(List<V> list, V element) {
        // contains uses equals, so an equal but distinct object is also refused; a null list
        // always gives false.
        if (list == null || list.contains(element)) {
            return false;
        } else {
            return list.add(element);
        }
    }
    
    /**
     * 
     * 类似于addIfAbsent()的方法，这个方法用于一次加入多个元素到目标列表中
     * 如果列表中已经存在这些元素了，就不操作，如果列表中不存在这些元素，就加入进去
     * 返回新加入的元素个数
     */
    public static <V> int addAllIfAbsent(List<V> toList, List<V> fromList) {
        int add = 0;
        if (toList != null && !isEmpty(fromList) ) {
            // The count comes from the size difference. Duplicates inside fromList are added once
            // because contains sees earlier additions: toList [a] and fromList [a,b,b] end as
            // [a,b] and return 1.
            int oldSize = toList.size();
            for (V element : fromList){
                if(!toList.contains(element)){
                    toList.add(element);
                }
            }
            int nowSize = toList.size();
            add = nowSize - oldSize;
        }
        return add;
    }
    
    /**
     * 
     * 剔除列表中重复的元素（包括不相邻的重复元素），重复按equals判断，返回剔除的个数
     */
    public static <V> int removeDuplicates(List<V> list) {

        int dup = 0;
        if (!isEmpty(list)) {
            int oldSize = list.size();
            int nowSize = oldSize;
            // The first occurrence is kept and later equal elements are removed, in quadratic
            // time; [a,b,a,a] becomes [a,b] and returns 2. Each element at index i must be
            // non-null because equals is called on it.
            for (int i = 0; i < nowSize; i++) {
                for (int j = i + 1; j < nowSize; j++) {
                    if (list.get(i).equals(list.get(j))) {
                        list.remove(j);
                        nowSize = list.size();
                        // After a removal the next element shifts into index j, so j is stepped
                        // back to check it, and nowSize is refreshed so the loop stays in bounds.
                        j--;
                    }
                }
            }
            nowSize = list.size();
            dup = oldSize - nowSize;
        }
        return dup;
    }

    /**
     * 只加入不为null的元素
     */
    public static <V> boolean addNonNull(List<V> list, V element) {
        if (list != null && element != null) {
            return list.add(element);
        }
        return false;
    }
    
  /**
   * A null list gives null; otherwise the list is copied to an array on every call before
   * ArraySearch is searched with the flag true.
   */
  public static <V> V findFloor(List<V> sortList, V target) {
      return sortList == null ? null : ArraySearch.findFloor(sortList.toArray(), target, true);
  }

  public static <V> V findCeiling(List<V> sortedList, V target) {
      return sortedList == null ? null : ArraySearch.findCeiling(sortedList.toArray(), target, true);
  }
  
  /**
   * 返回一个倒序的列表
   */
  public static <V> List<V> reversed(List<V> list){
      // A null or empty input is returned as the same reference; only non-empty lists get a new
      // reversed ArrayList.
      if(isEmpty(list)){
          return list;
      } else {
          List<V> result = new ArrayList<>(list.size());
          for (int i = list.size() - 1; i >= 0; i--){
              result.add(list.get(i));
          }
          return result;
      }
  }
}
