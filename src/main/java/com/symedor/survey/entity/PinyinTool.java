/*
 * Finds university names by pinyin. setData turns each name into every full-pinyin spelling and
 * every initials spelling its characters allow and keeps them in a static map in the order of the
 * names. search returns the names with any spelling that contains the lowercased input.
 */
package com.symedor.survey.entity;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 大学名称按全拼或首字母查找(不区分大小写)
 */
public class PinyinTool {
    // 名称 -> 全拼和首字母(多音字的各种读法)
    private static final Map<String, Set<String>> sData = new LinkedHashMap<String, Set<String>>();

    public static void setData(List<String> names) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Clearing first means each call replaces the whole list rather than adding to it.
        sData.clear();
        for (String name : names) {
            // Both sets start from one empty prefix, so the first character's readings become the
            // first prefixes.
            Set<String> full = Collections.singleton("");
            Set<String> initials = full;
            for (char c : name.toCharArray()) {
                if (Character.isWhitespace(c)) {
                    continue;
                }
                // 非汉字原样(小写)
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyin == null || pinyin.length == 0) {
                    pinyin = new String[] { String.valueOf(Character.toLowerCase(c)) };
                }
                full = append(full, pinyin, false);
                initials = append(initials, pinyin, true);
            }
            Set<String> keys = new HashSet<String>(full);
            keys.addAll(initials);
            sData.put(name, keys);
        }
    }

    /**
     * Extends every prefix with every reading, so the sets multiply. If one character reads
     * "chong" or "zhong" and the next reads "qing", full becomes {"chongqing","zhongqing"} and
     * initials becomes {"cq","zq"}.
     */
    private static Set<String> append(Set<String> heads, String[] pinyin, boolean initial) {
        Set<String> result = new HashSet<String>();
        for (String head : heads) {
            for (String s : pinyin) {
                result.add(head + (initial ? s.substring(0, 1) : s));
            }
        }
        return result;
    }

    /**
     * Matches by substring, so an empty input returns every name. Each name appears once, in
     * setData order, and nothing matches before setData has run.
     */
    public static List<String> search(String input) {
        String key = input.toLowerCase();
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> entry : sData.entrySet()) {
            for (String s : entry.getValue()) {
                if (s.contains(key)) {
                    result.add(entry.getKey());
                    break;
                }
            }
        }
        return result;
    }
}
