package com.telvara.util.sort;

import java.util.Comparator;

/**
 * Orders by section letter, with "#" last; within a letter, by the pinyin initials of the name.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            CharacterParser parser = CharacterParser.getInstance();
            return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else if (o2.getSortLetters().equals("#")) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
