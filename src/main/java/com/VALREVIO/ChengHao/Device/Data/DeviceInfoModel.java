package com.VALREVIO.ChengHao.Device.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The one device being controlled: filled by SIMDataModel, WifiDataModel or BtDataModel and read
 * by the control screens.
 */
public class DeviceInfoModel {
    private static DeviceInfoModel instance;

    public double blueVersion;
    public boolean hidVersion;
    public List<GradeModel> gradeModelList = new ArrayList<>();
    public List<AromaModel> aromaModelList = new ArrayList<>();
    public LampModel lampModel = new LampModel();
    public TotalControlModel controlModel = new TotalControlModel();

    public String deviceName = "";
    /** The SA_/SE_ prefix setDeviceName splits off; it goes back in front of the name on write. */
    public String appendName = "";
    public String deviceType = "";
    public String deviceLabel = "";
    public String PCBVersion = "";
    public String equipmentVersion = "";

    public boolean oil;
    public boolean custom;
    public boolean fan;
    /** "000", "010", "011" or "100": which oil panel the device has. */
    public String oilUI = "000";
    public int customOffMin;
    public int customOffMax;
    public int customOnMin;
    public int customOnMax;
    public int maxGrade;
    public boolean manyAroma;

    public String iotId;
    /** Online; writes to the cloud go out only while it is set. */
    public boolean state;

    public String mac;
    public boolean battery;
    public boolean roundBattery;
    public int batteryAmount;

    public static DeviceInfoModel getInstance() {
        if (instance == null) {
            instance = new DeviceInfoModel();
        }
        return instance;
    }

    public void setDeviceName(String name) {
        if (name.startsWith("SA_") || name.startsWith("SE_")) {
            appendName = name.substring(0, 3);
            deviceName = name.substring(3);
        } else {
            appendName = "";
            deviceName = name;
        }
    }

    /** Aroma `index` (0-based), created with the ones before it when absent; its own index is 1-based. */
    public AromaModel getAromaModel(int index) {
        while (aromaModelList.size() <= index) {
            AromaModel aromaModel = new AromaModel();
            aromaModel.index = aromaModelList.size() + 1;
            aromaModelList.add(aromaModel);
        }
        return aromaModelList.get(index);
    }
}
