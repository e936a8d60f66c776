package com.VALREVIO.ChengHao;

import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The packet rules of BtDataModel that the Bluetooth jobs rest on. */
public class BtDataModelTest {
    private final DeviceInfoModel model = DeviceInfoModel.getInstance();

    @Before
    public void state() {
        // flags: oil, fan, power shown; oilUI "011"; lamp ui 2; blueVersion 2.0. limits: 2 aromas, 3 grades.
        read(new byte[]{0x12, 1 | 4 | 32, 3, 2, 20}, new byte[]{0x13, 2, 3, 0, 10, 1, 44, 0, 5, 0, 60},
                new byte[]{0x14, 2, 0, 20, 0, 90}, new byte[]{0x1C, 3, '1', '.', '0', '2', '.', '3'}, new byte[]{0x1D, 80});
    }

    @Test
    public void deviceStateIsRead() {
        assertTrue(model.oil && model.fan && model.controlModel.show && !model.custom && !model.lampModel.show);
        assertEquals("011", model.oilUI);
        assertEquals(2, model.lampModel.ui);
        assertEquals(2.0, model.blueVersion, 0);
        assertTrue(model.manyAroma);
        assertEquals(2, model.aromaModelList.size());
        assertEquals(300, model.customOnMax);
        assertEquals(90, model.gradeModelList.get(1).pause);
        assertEquals("2.3", model.equipmentVersion);
        assertEquals(80, model.batteryAmount);
    }

    /** Every packet the app writes reads back into the models unchanged, and is at most 20 bytes. */
    @Test
    public void writesAreTheInverseOfReads() {
        byte[] amount = {0x15, 1, 0, (byte) 200, 0, (byte) 150};
        byte[] calculate = {0x16, 1, 1, 0, 125, 0, 30, 0, (byte) 150};
        byte[] name = {0x17, 1, 'L', 'e', 'm', 'o', 'n'};
        byte[] power = {0x1B, 1, 0, 0, 1};
        byte[] lamp = {0x1A, 5};
        byte[] aroma = {0x18, 2, 1, 0};
        byte[] slot = {0x19, 1, 1, 0x11, 0x01, (byte) 0xE0, 0x04, (byte) 0xB0, 0x41, 0x10, 0x02, 0x00, 0x0A, 0x00, 0x78};
        read(amount, calculate, name, power, lamp, aroma, slot);
        assertArrayEquals(amount, BtDataModel.writeOilAmount());
        List<byte[]> oil = BtDataModel.writeOilCalculate();
        assertArrayEquals(calculate, oil.get(1));
        assertEquals(4, oil.size());
        assertArrayEquals(name, BtDataModel.writeOilName());
        assertArrayEquals(power, BtDataModel.writeTotalControl());
        assertArrayEquals(lamp, BtDataModel.writeLamp());
        assertArrayEquals(aroma, BtDataModel.writeTotalOnOff(model.getAromaModel(1)));
        assertArrayEquals(slot, BtDataModel.writeTime(model.getAromaModel(0).allTimeList.get(0)));
        assertEquals(8, model.getAromaModel(0).allTimeList.get(0).hourOn);
        assertEquals("1000001", model.getAromaModel(0).allTimeList.get(0).repeat);
    }

    @Test
    public void textsAndPasswords() {
        model.deviceName = "";
        assertNull(BtDataModel.writeDeviceName());
        model.deviceName = "香薰机 Aromas";  // 16 UTF-8 bytes
        assertEquals(17, BtDataModel.writeDeviceName().length);

        char[] chars = new char[42];
        Arrays.fill(chars, '香');  // 126 UTF-8 bytes
        model.deviceLabel = new String(chars);
        List<byte[]> parts = BtDataModel.writeDeviceLabel();
        assertEquals(8, parts.size());
        model.deviceLabel = "";
        for (byte[] part : parts) {
            assertTrue(part.length <= 20);
            BtDataModel.readData(part);
        }
        assertEquals(new String(chars), model.deviceLabel);

        assertArrayEquals("\u0001123456".getBytes(StandardCharsets.UTF_8), BtDataModel.writeCheckPassword("123456"));
        assertArrayEquals("\u0002\u0006123456654321".getBytes(StandardCharsets.UTF_8),
                BtDataModel.writeChangePassword("123456", "654321"));
    }

    private static void read(byte[]... packets) {
        for (byte[] packet : packets) {
            BtDataModel.readData(packet);
        }
    }
}
