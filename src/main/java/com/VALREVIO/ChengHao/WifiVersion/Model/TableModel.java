package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONArray;

/**
 * A list answer: the groups in list, or one page of devices in records with its paging.
 */
public class TableModel {
    public JSONArray list;
    public JSONArray records;
    public int current;
    public int size;
    public int total;
}
