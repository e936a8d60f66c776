/*
 * Holds device-reported properties as named Value entries, each created up front so a fresh
 * instance has no null holders, though their value and time stay null until filled.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

/**
 * 设备返回属性类
 */

public class PropertiesModel {
    // Field names are the property keys used when deserializing
    public Value A = new Value();
    public Value B = new Value();
    public Value C = new Value();
    public Value D = new Value();
    public Value E = new Value();
    public Value F = new Value();
    public Value G = new Value();
    public Value H = new Value();
    public Value I = new Value();
    public Value J = new Value();
    public Value K = new Value();
    public Value L = new Value();

    public Value N = new Value();
    public Value O = new Value();

    public Value P = new Value();
    public Value Q = new Value();
    public Value R = new Value();
    public Value S = new Value();
    public Value U = new Value();
    public Value a = new Value();


    /**
     * Pairs a property's value with its time, both as strings; as an inner class, each instance
     * belongs to an outer PropertiesModel.
     */
    public class Value {
        public String value;
        public String time;
    }

}
