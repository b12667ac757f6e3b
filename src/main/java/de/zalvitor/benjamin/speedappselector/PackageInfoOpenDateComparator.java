/*
 * Orders PInfos by open date, most recent first, with equal dates broken by app name ignoring
 * case.
 */
package de.zalvitor.benjamin.speedappselector;

import java.util.Comparator;

/**
 * Compares two PInfos by last open date.
 */
public class PackageInfoOpenDateComparator implements Comparator<PInfo> {
    @Override
    public int compare(PInfo p1, PInfo p2) {
        int compare = p2.getOpenDate().compareTo(p1.getOpenDate());
        if(compare == 0) {
            compare = p1.getAppname().compareToIgnoreCase(p2.getAppname());
        }
        return compare;
    }
}
