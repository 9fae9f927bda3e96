package com.ray.antush.contacts;

import com.ray.antush.model.CtsInfo;
import com.ray.antush.utils.PinyinUtil;

import java.util.Comparator;

/**
 * Orders friends by the pinyin of the names their rows show, the key the A-Z list's sections are
 * taken from; names that do not start with a letter come first, under "#".
 */
public class PinyinComparator implements Comparator<CtsInfo> {

    @Override
    public int compare(CtsInfo o1, CtsInfo o2) {
        String py1 = PinyinUtil.getPingYin(o1.getScreenName());
        String py2 = PinyinUtil.getPingYin(o2.getScreenName());
        return py1.compareTo(py2);
    }
}
