package com.draronex.app.antiloster.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin for sorting by initial letter.
 */
public class CharacterParser {

    private static final CharacterParser sInstance = new CharacterParser();

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        // Lower case, no tone marks, and ü written as v, so 绿 gives "lv".
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return sInstance;
    }

    /**
     * Text to pinyin: each Chinese character becomes its first reading in lower case without tone,
     * every other character stays as it is. For example "张3a" gives "zhang3a".
     */
    public String getSelling(String chinese) {
        StringBuilder buffer = new StringBuilder();
        // Works one char at a time, so the input must not be null.
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String[] readings = null;
            try {
                // Returns null for anything that is not Chinese. For a character with several
                // readings only the first is kept, so it may not match the reading in the word.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (readings != null && readings.length > 0) {
                buffer.append(readings[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
