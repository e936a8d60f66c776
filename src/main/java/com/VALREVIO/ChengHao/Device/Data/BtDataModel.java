package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Bluetooth packet protocol, both directions. A packet is at most 20 bytes, command byte first.
 *
 * cmd  name            direction  bytes after the command byte
 * 0x01 check password  app        password (UTF-8)
 *                      device     ok (1/0); when ok the device first sends its whole state, 0x12 first
 * 0x02 change password app        n, old password (n bytes), new password
 *                      device     ok (1/0)
 * 0x10 name            both       name (UTF-8, at most 16 bytes)
 * 0x11 label part      both       seq, count, at most 17 bytes of the UTF-8 label (up to 126 bytes)
 * 0x12 flags           device     bits (0 oil, 1 custom, 2 fan, 3 battery, 4 roundBattery, 5 power shown,
 *                                 6 lamp shown, 7 hidVersion), oilUI (3 bits), lamp ui, blueVersion x 10
 * 0x13 limits          device     aromas, maxGrade, customOnMin, customOnMax, customOffMin, customOffMax (2 each)
 * 0x14 grade           device     grade, work (2), pause (2)
 * 0x15 oil amount      both       aroma, total (2), remainder (2)
 * 0x16 oil calculate   both       aroma, save, fogAmount x 100 (2), day (2), oldOilAmount (2)
 * 0x17 oil name        both       aroma, name (UTF-8, at most 16 bytes)
 * 0x18 aroma switches  both       aroma, fog, fan
 * 0x19 schedule        both       aroma, index, the 24 hex digits of WifiDataModel's schedule block as 12 bytes
 * 0x1A lamp            both       state (0 off, 1..9)
 * 0x1B power           both       onOff, fan, demo, lamp
 * 0x1C versions        device     n, PCB version (n bytes), equipment version
 * 0x1D battery         device     batteryAmount
 * 0x20 network state   module     state (0x04: online)
 * 0x21 wifi info part  app        seq, count, at most 17 bytes of the UTF-8 {"ssid","pwd"} JSON
 * 0x52 token           app        nothing
 *                      module     IMEI (UTF-8)
 * Two-byte numbers are big-endian; aroma, grade and index count from 1; flags are 1/0.
 * The device answers each write with the packet it then holds.
 */
public class BtDataModel {
    public static final byte CHECK_PASSWORD = 0x01;
    public static final byte CHANGE_PASSWORD = 0x02;
    public static final byte NAME = 0x10;
    public static final byte LABEL = 0x11;
    public static final byte FLAGS = 0x12;
    public static final byte LIMITS = 0x13;
    public static final byte GRADE = 0x14;
    public static final byte OIL_AMOUNT = 0x15;
    public static final byte OIL_CALCULATE = 0x16;
    public static final byte OIL_NAME = 0x17;
    public static final byte AROMA_SWITCH = 0x18;
    public static final byte SCHEDULE = 0x19;
    public static final byte LAMP = 0x1A;
    public static final byte POWER = 0x1B;
    public static final byte VERSIONS = 0x1C;
    public static final byte BATTERY = 0x1D;
    public static final byte NETWORK_STATE = 0x20;
    public static final byte WIFI_INFO = 0x21;
    public static final byte TOKEN = 0x52;

    private static final ByteArrayOutputStream label = new ByteArrayOutputStream();

    public static byte[] writeCheckPassword(String password) {
        return packet(CHECK_PASSWORD, password.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] writeChangePassword(String oldPassword, String newPassword) {
        byte[] old = oldPassword.getBytes(StandardCharsets.UTF_8);
        return packet(CHANGE_PASSWORD, new byte[]{(byte) old.length}, old, newPassword.getBytes(StandardCharsets.UTF_8));
    }

    /** null when the name is empty. */
    public static byte[] writeDeviceName() {
        String name = DeviceInfoModel.getInstance().deviceName;
        return name.isEmpty() ? null : packet(NAME, name.getBytes(StandardCharsets.UTF_8));
    }

    public static List<byte[]> writeDeviceLabel() {
        return parts(LABEL, DeviceInfoModel.getInstance().deviceLabel.getBytes(StandardCharsets.UTF_8));
    }

    /** The name of the first aroma, the one the oil panel shows. */
    public static byte[] writeOilName() {
        AromaModel model = DeviceInfoModel.getInstance().aromaModelList.get(0);
        return packet(OIL_NAME, new byte[]{(byte) model.index}, model.name.getBytes(StandardCharsets.UTF_8));
    }

    /** Amount and calculate packets of every aroma. */
    public static List<byte[]> writeOilCalculate() {
        List<byte[]> list = new ArrayList<>();
        for (AromaModel model : DeviceInfoModel.getInstance().aromaModelList) {
            list.add(oilAmount(model));
            list.add(packet(OIL_CALCULATE, new byte[]{(byte) model.index, (byte) (model.save ? 1 : 0)},
                    number(Math.round(model.fogAmount * 100)), number(model.day), number(model.oldOilAmount)));
        }
        return list;
    }

    /** The amounts of the first aroma; null when the device has no aroma. */
    public static byte[] writeOilAmount() {
        List<AromaModel> list = DeviceInfoModel.getInstance().aromaModelList;
        return list.isEmpty() ? null : oilAmount(list.get(0));
    }

    public static byte[] writeTotalControl() {
        TotalControlModel model = DeviceInfoModel.getInstance().controlModel;
        return new byte[]{POWER, bit(model.onOff), bit(model.fan), bit(model.demo), bit(model.lamp)};
    }

    public static byte[] writeLamp() {
        return new byte[]{LAMP, (byte) DeviceInfoModel.getInstance().lampModel.state};
    }

    public static byte[] writeTotalOnOff(AromaModel model) {
        return new byte[]{AROMA_SWITCH, (byte) model.index, bit(model.totalFog), bit(model.totalFan)};
    }

    public static byte[] writeTime(DeviceTimeModel model) {
        String block = String.format("%d%d%04X%04X%02X%d%d%02X%04X%04X", model.show ? 1 : 0, model.timeOnOff ? 1 : 0,
                model.hourOn * 60 + model.minuteOn, model.hourOff * 60 + model.minuteOff, Integer.parseInt(model.repeat, 2),
                model.fan ? 1 : 0, model.customGrade ? 1 : 0, model.grade, model.customWork, model.customStop);
        byte[] bytes = new byte[12];
        for (int i = 0; i < 12; i++) {
            bytes[i] = (byte) Integer.parseInt(block.substring(2 * i, 2 * i + 2), 16);
        }
        return packet(SCHEDULE, new byte[]{(byte) model.aroma, (byte) model.index}, bytes);
    }

    /** Sends the wifi name and password to a wifi module, 200 ms between packets. */
    public static void writeWiFiInfo(String json) {
        List<byte[]> list = parts(WIFI_INFO, json.getBytes(StandardCharsets.UTF_8));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (byte[] data : list) {
                        BluetoothManager.getInstance().writeData(data);
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Reads a packet from the device into DeviceInfoModel and its models. */
    public static void readData(byte[] data) {
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        switch (data[0]) {
            case NAME:
                model.deviceName = text(data, 1);
                break;
            case LABEL:
                if (data[1] == 0) {
                    label.reset();
                }
                label.write(data, 3, data.length - 3);
                if (data[1] == data[2] - 1) {
                    model.deviceLabel = new String(label.toByteArray(), StandardCharsets.UTF_8);
                }
                break;
            case FLAGS:
                // The first packet of the state: what the models held before is dropped.
                model.gradeModelList.clear();
                model.aromaModelList.clear();
                model.lampModel = new LampModel();
                model.controlModel = new TotalControlModel();
                model.oil = (data[1] & 1) != 0;
                model.custom = (data[1] & 2) != 0;
                model.fan = (data[1] & 4) != 0;
                model.battery = (data[1] & 8) != 0;
                model.roundBattery = (data[1] & 16) != 0;
                model.controlModel.show = (data[1] & 32) != 0;
                model.lampModel.show = (data[1] & 64) != 0;
                model.hidVersion = (data[1] & 128) != 0;
                model.oilUI = Integer.toBinaryString(data[2] | 8).substring(1);
                model.lampModel.ui = data[3];
                model.blueVersion = data[4] / 10f;
                break;
            case LIMITS:
                model.manyAroma = data[1] > 1;
                model.maxGrade = data[2];
                model.customOnMin = number(data, 3);
                model.customOnMax = number(data, 5);
                model.customOffMin = number(data, 7);
                model.customOffMax = number(data, 9);
                for (int i = 0; i < data[1]; i++) {
                    model.getAromaModel(i);
                }
                break;
            case GRADE:
                while (model.gradeModelList.size() < data[1]) {
                    model.gradeModelList.add(new GradeModel());
                }
                model.gradeModelList.get(data[1] - 1).work = number(data, 2);
                model.gradeModelList.get(data[1] - 1).pause = number(data, 4);
                break;
            case OIL_AMOUNT:
                model.getAromaModel(data[1] - 1).total = number(data, 2);
                model.getAromaModel(data[1] - 1).remainder = number(data, 4);
                break;
            case OIL_CALCULATE:
                AromaModel aroma = model.getAromaModel(data[1] - 1);
                aroma.save = data[2] == 1;
                aroma.fogAmount = number(data, 3) / 100f;
                aroma.day = number(data, 5);
                aroma.oldOilAmount = number(data, 7);
                break;
            case OIL_NAME:
                model.getAromaModel(data[1] - 1).name = text(data, 2);
                break;
            case AROMA_SWITCH:
                model.getAromaModel(data[1] - 1).totalFog = data[2] == 1;
                model.getAromaModel(data[1] - 1).totalFan = data[3] == 1;
                break;
            case SCHEDULE:
                readTime(model.getAromaModel(data[1] - 1), data);
                break;
            case LAMP:
                model.lampModel.state = data[1];
                break;
            case POWER:
                model.controlModel.onOff = data[1] == 1;
                model.controlModel.fan = data[2] == 1;
                model.controlModel.demo = data[3] == 1;
                model.controlModel.lamp = data[4] == 1;
                break;
            case VERSIONS:
                model.PCBVersion = new String(data, 2, data[1], StandardCharsets.UTF_8);
                model.equipmentVersion = text(data, 2 + data[1]);
                break;
            case BATTERY:
                model.batteryAmount = data[1] & 0xFF;
                break;
        }
    }

    private static void readTime(AromaModel aroma, byte[] data) {
        StringBuilder block = new StringBuilder();
        for (int i = 3; i < 15; i++) {
            block.append(String.format("%02X", data[i]));
        }
        DeviceTimeModel time = new DeviceTimeModel(block.toString());
        time.aroma = data[1];
        time.index = data[2];
        if (aroma.allTimeList.size() >= time.index) {
            aroma.allTimeList.set(time.index - 1, time);
        } else {
            aroma.allTimeList.add(time);
        }
        aroma.showTimeList.clear();
        for (DeviceTimeModel temp : aroma.allTimeList) {
            if (temp.show) {
                aroma.showTimeList.add(temp);
            }
        }
    }

    private static byte[] oilAmount(AromaModel model) {
        return packet(OIL_AMOUNT, new byte[]{(byte) model.index}, number(model.total), number(model.remainder));
    }

    /** Splits bytes into packets of seq, count and at most 17 bytes; nothing still gives one packet. */
    private static List<byte[]> parts(byte command, byte[] bytes) {
        List<byte[]> list = new ArrayList<>();
        int count = Math.max(1, (bytes.length + 16) / 17);
        for (int i = 0; i < count; i++) {
            list.add(packet(command, new byte[]{(byte) i, (byte) count},
                    Arrays.copyOfRange(bytes, 17 * i, Math.min(bytes.length, 17 * (i + 1)))));
        }
        return list;
    }

    private static byte[] packet(byte command, byte[]... fields) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(command);
        for (byte[] field : fields) {
            stream.write(field, 0, field.length);
        }
        return stream.toByteArray();
    }

    private static byte[] number(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static int number(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }

    private static byte bit(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    private static String text(byte[] data, int offset) {
        return new String(data, offset, data.length - offset, StandardCharsets.UTF_8);
    }
}
