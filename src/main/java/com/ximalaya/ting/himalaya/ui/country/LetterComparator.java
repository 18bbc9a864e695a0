/*
 * Orders countries by display name using String.compareTo, which is case-sensitive, so uppercase
 * sorts before lowercase.
 */
package com.ximalaya.ting.himalaya.ui.country;

import com.ximalaya.ting.himalaya.data.item.Country;

import java.util.Comparator;

/**
 * 字母比对器,利用ASIIC对比大小
 */
public class LetterComparator implements Comparator<Country> {

    @Override
    public int compare(Country o1, Country o2) {
        return o1.getDisplayName().compareTo(o2.getDisplayName());
    }
}
