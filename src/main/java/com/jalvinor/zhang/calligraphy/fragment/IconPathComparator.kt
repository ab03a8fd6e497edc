package com.jalvinor.zhang.calligraphy.fragment

/**
 * 按照路径中第一个“/”之后的部分进行排序
 */
class IconPathComparator : Comparator<String> {
  override fun compare(o1: String, o2: String): Int {
    return compareValues(
        o1.substring(o1.indexOf("/") + 1),
        o2.substring(o2.indexOf("/") + 1)
    )
  }
}
