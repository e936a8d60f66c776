/*
 * Supplies the fixed list of supported languages, each with a display name, a short file code and
 * a locale tag.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import java.util.ArrayList;
import java.util.List;

public class LanguageModel {
    public String name;
    public String fileName;
    public String iotName;

    public static List<LanguageModel> getLanguageList() {
        String[] nameList = {"简体中文", "English", "Français", "Deutsch", "日本語", "한국어", "Español", "Türkçe"};
        String[] fileNameList = {"zh", "en", "fr", "de", "ja", "ko", "es", "tr"};
        String[] iotNameList = {"zh-CN", "en-US", "fr-FR", "de-DE", "ja-JP", "ko-KR", "es-ES", "en-US"};

        List<LanguageModel> result = new ArrayList<>();
        // The three arrays are read by the same index and must keep the same length and order; the
        // loop is bounded by nameList, so a shorter array throws. Türkçe pairs tr with en-US.
        for (int i = 0; i < nameList.length; i++) {
            LanguageModel model = new LanguageModel();
            model.name = nameList[i];
            model.fileName = fileNameList[i];
            model.iotName = iotNameList[i];
            result.add(model);
        }

        return result;
    }
}
