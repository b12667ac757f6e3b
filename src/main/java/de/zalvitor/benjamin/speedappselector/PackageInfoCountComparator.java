/*
 * Orders PInfos by open counter, highest first, with ties broken by app name ignoring case; for
 * example, counts 5 and 2 give 2-5=-3, so 5 comes first.
 */
package de.zalvitor.benjamin.speedappselector;

import java.util.Comparator;

/**
 * Compares PInfos by started count.
 */
public class PackageInfoCountComparator implements Comparator<PInfo> {
    @Override
    public int compare(PInfo p1, PInfo p2) {
        int compare = p2.getOpenCounter() - p1.getOpenCounter();
        if(compare == 0) {
            compare = p1.getAppname().compareToIgnoreCase(p2.getAppname());
        }
        return compare;
    }
}
