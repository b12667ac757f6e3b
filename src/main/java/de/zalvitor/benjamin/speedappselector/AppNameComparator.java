package de.zalvitor.benjamin.speedappselector;

import java.util.Comparator;

/**
 * Comparator to compare PInfos by app name.
 */
public class AppNameComparator implements Comparator<PInfo> {
    /**
     * Orders case-insensitively, so "alarm" and "Alarm" compare as equal.
     */
    @Override
    public int compare(PInfo p1, PInfo p2) {
        return p1.getAppname().compareToIgnoreCase(p2.getAppname());
    }
}
