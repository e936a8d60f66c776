/*
 * Checks the Android-free data side in plain JUnit: HexConver's padding and cutting to a width,
 * and how DeviceTimeModel splits a schedule string into 24-character blocks numbered from 1. It
 * also checks how CalculateModel turns schedules, grades, fog amount and remaining oil into days
 * and a recalibrated fog amount. Each oil test starts from aroma(), which rebuilds the
 * DeviceInfoModel singleton. CalculateModel is given only the aroma index 0, and its results are
 * read from that shared instance.
 */
package com.VALREVIO.ChengHao;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.GradeModel;
import com.VALREVIO.ChengHao.Other.HexConver;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The oil rules (CalculateModel), schedule blocks and HexConver's widths, in plain JUnit. */
public class DeviceDataTest {
    /** Shown, on, 08:00-20:00, every day, grade 1, custom 10/120 (as the cloud stand-in sends it). */
    private static final String BLOCK = "1101E004B07F0001000A0078";

    /**
     * Clears the private static instance so getInstance() builds a new model, then adds grade 1 as
     * 10 on and 120 off and copies only shown schedules to showTimeList; entries are the same
     * objects in both lists, so a change made through showTimeList is seen in allTimeList too.
     */
    private static AromaModel aroma(String schedules, float fog, int remainder) throws Exception {
        Field field = DeviceInfoModel.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        GradeModel grade = new GradeModel();
        grade.work = 10;
        grade.pause = 120;
        info.gradeModelList.add(grade);
        AromaModel aroma = info.getAromaModel(0);
        aroma.allTimeList.addAll(DeviceTimeModel.deviceWorkTime(schedules));
        for (DeviceTimeModel time : aroma.allTimeList) {
            if (time.show) {
                aroma.showTimeList.add(time);
            }
        }
        aroma.fogAmount = fog;
        aroma.remainder = remainder;
        return aroma;
    }

    @Test
    public void hexConverWidths() {
        // A negative byte still gives exactly 8 digits, and a hex width of 0 adds no padding, as
        // the 5 case shows.
        assertEquals("10000000", HexConver.intToBinary((byte) 0x80, 8));
        assertEquals("01000000", HexConver.intToBinary(0x40, 8));
        assertEquals("0001", HexConver.intToBinary(1, 4));
        assertEquals("1111111", HexConver.hexadecimalToBinary("7F", 7));
        assertEquals("101", HexConver.hexadecimalToBinary("5", 3));
        assertEquals("02", HexConver.binaryToHexadecimal("0000010", 2));
        assertEquals("01C2", HexConver.intToHexadecimal(450, 4));
        assertEquals("5", HexConver.intToHexadecimal(5, 0));
        // Each byte becomes two digits, so 0 is written as "00" rather than dropped.
        assertEquals("001AFF", HexConver.bytesToString(new byte[]{0, 0x1A, (byte) 0xFF}));
    }

    @Test
    public void schedulesAndAromasAreNumbered() throws Exception {
        // 48 characters make two blocks; the second, zero but for one field, still yields a
        // schedule, numbered 2.
        List<DeviceTimeModel> times = DeviceTimeModel.deviceWorkTime(BLOCK + "000000000000000100000000");
        assertEquals(2, times.size());
        DeviceTimeModel first = times.get(0);
        assertEquals("1 8:0 20:0 1111111 1 10/120", first.index + " " + first.hourOn + ":" + first.minuteOn + " "
                + first.hourOff + ":" + first.minuteOff + " " + first.repeat + " " + first.grade + " " + first.customWork + "/" + first.customStop);
        assertEquals(2, times.get(1).index);
        // Aromas are numbered from 1 like schedules: position 2 carries index 3.
        assertEquals(3, DeviceInfoModel.getInstance().getAromaModel(2).index);
        DeviceInfoModel.getInstance().setDeviceName("SE_Hall");
        // setDeviceName splits "SE_Hall" into the prefix kept in appendName and the rest in
        // deviceName.
        assertEquals("SE_ Hall", DeviceInfoModel.getInstance().appendName + " " + DeviceInfoModel.getInstance().deviceName);
    }

    @Test
    public void daysFollowSchedulesGradesAndWeekdays() throws Exception {
        // 12 h x 10 / 130 x 7 / 7 = 0.923 h a day, x 0.5 ml = 0.46 ml: 151 ml last 327 days.
        AromaModel aroma = aroma(BLOCK, 0.5f, 151);
        CalculateModel.dayCalculate(0);
        assertEquals(327, aroma.day);
        // Custom 10/120 on Mondays only: 12 h x 10 / 130 / 7.
        aroma.showTimeList.get(0).customGrade = true;
        aroma.showTimeList.get(0).repeat = "0000010";
        // 12 x 10 / 130 / 7 = 0.132 h a day, x 0.5 = 0.066 ml, and 151 / 0.066 ≈ 2290, the
        // fraction dropped as in the 327 case.
        CalculateModel.dayCalculate(0);
        assertEquals(2290, aroma.day);
        aroma.showTimeList.get(0).timeOnOff = false;
        // A schedule switched off counts for nothing; with no other schedule the days fall to 0.
        CalculateModel.dayCalculate(0);
        assertEquals(0, aroma.day);
    }

    @Test
    public void calibrationScalesFogAmount() throws Exception {
        AromaModel aroma = aroma(BLOCK, 0.5f, 150);
        aroma.oldOilAmount = 200;
        // The first call leaves remainder and oldOilAmount both at the measured 100 and fog at
        // 1.0; the second starts with the two equal, and the test expects fog to stay 1.0 while
        // only oldOilAmount follows to 80.
        CalculateModel.fogCalculate(0, 100);
        assertEquals(1.0f, aroma.fogAmount, 0.0001f);
        assertEquals(100, aroma.remainder);
        assertEquals(100, aroma.oldOilAmount);
        CalculateModel.fogCalculate(0, 80);
        assertEquals(1.0f, aroma.fogAmount, 0.0001f);
        assertEquals(80, aroma.oldOilAmount);
    }
}
