package com.VALREVIO.ChengHao.Device.Data;

/**
 * One spray grade: seconds of work, then seconds of pause.
 */
public class GradeModel {
    public int work;
    public int pause;
}
