/*
 * Orders sections by ascending start index so setSections can assign header positions in sequence.
 * Equal starts compare as equal.
 */
package app.ui.adapter;

import java.util.Comparator;

class SectionComparator implements Comparator<SectionedAdapter.Section> {

    final SectionedAdapter adapter;

    SectionComparator(SectionedAdapter adapter) {
        this.adapter = adapter;
    }

    public int compare(SectionedAdapter.Section section1, SectionedAdapter.Section section2) {
        int start1 = section1.start;
        int start2 = section2.start;
        return start1 == start2 ? 0 : start1 < start2 ? -1 : 1;
    }
}
