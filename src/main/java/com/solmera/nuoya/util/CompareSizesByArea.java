/*
 * Orders android.util.Size values by pixel area, for sorting sizes or picking the smallest or
 * largest.
 */
package com.solmera.nuoya.util;

import android.util.Size;

import java.util.Comparator;

/**
 * 自定义比较器
 */
public class CompareSizesByArea implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        /**
         * signum 返回参数的符号指示，即: 0 对于零值，1 对于正和 -1 值为负值。
         */
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());

    }
}
