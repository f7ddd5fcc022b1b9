package com.draronex.app.antiloster.utils;

import com.draronex.app.antiloster.model.bean.ICompanion;

import java.util.Comparator;

/**
 * Orders companions by their sort letter: "*" (devices) first, then A to Z, "#" last.
 * Equal letters compare equal, so a stable sort keeps each letter's entries in their order.
 */
public class PinyinComparator implements Comparator<ICompanion> {

    @Override
    public int compare(ICompanion o1, ICompanion o2) {
        String l1 = o1.getSortLetter();
        String l2 = o2.getSortLetter();
        // A null sort letter throws NullPointerException.
        if (l1.equals(l2)) {
            return 0;
        }
        // Tested before compareTo, since in character order "#" comes before "*" and both before
        // letters.
        if ("*".equals(l1) || "#".equals(l2)) {
            return -1;
        }
        if ("#".equals(l1) || "*".equals(l2)) {
            return 1;
        }
        return l1.compareTo(l2);
    }
}
