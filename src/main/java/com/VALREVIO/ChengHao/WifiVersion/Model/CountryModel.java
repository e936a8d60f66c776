/*
 * Builds the country list from the bundled country.xml asset. The static loader parses it with DOM
 * and turns each country element into a model whose display name follows the current app language.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import android.content.Context;
import android.content.res.AssetManager;

import com.VALREVIO.ChengHao.Other.Global;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CountryModel {

    /**
     * Reads the name attribute suffixed by the current language file name, e.g. name_en when it is
     * en; DOM returns an empty string for an absent attribute.
     */
    public CountryModel(Element element) {
        name = element.getAttribute("name_" + Global.getInstance().languageModel.fileName);
        areaCode = element.getAttribute("code");
        isoCode = element.getAttribute("isoCode");

    }

    public String name;
    public String areaCode;
    public String isoCode;

    public static List<CountryModel> getCountryList(Context context) {
        List<CountryModel> result = new ArrayList<>();

        AssetManager assetManager = context.getApplicationContext().getAssets();
        //获取xml路径
        try (InputStream ins = assetManager.open("country.xml")) {
            //实例化DocumentBuilderFactory对象
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //创建DocumentBuilder解析类
            DocumentBuilder builder = factory.newDocumentBuilder();
            //解析xml
            Document doc = builder.parse(ins);
            Element root = doc.getDocumentElement();

            // getElementsByTagName matches country elements at any depth, in document order, not
            // only direct children of the root.
            NodeList group = root.getElementsByTagName("country");
            for (int i = 0; i < group.getLength(); i++) {
                Element box = (Element) group.item(i);
                CountryModel model = new CountryModel(box);
                result.add(model);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
}
