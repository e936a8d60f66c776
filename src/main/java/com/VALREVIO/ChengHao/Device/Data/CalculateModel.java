package com.VALREVIO.ChengHao.Device.Data;

/**
 * Oil arithmetic of one aroma (0-based index): how many days its oil lasts, and the fog amount
 * corrected by a calibration.
 */
public class CalculateModel {

    /**
     * Daily use = fogAmount x spraying hours a day over the shown, switched-on schedules: hours
     * from start to end x work / (work + pause) x checked weekdays / 7. day = remainder / daily
     * use, rounded down, 0 when nothing sprays.
     */
    public static void dayCalculate(int aroma) {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        AromaModel aromaModel = deviceInfoModel.aromaModelList.get(aroma);
        float hours = 0;
        for (DeviceTimeModel timeModel : aromaModel.showTimeList) {
            if (timeModel.timeOnOff) {
                int minutes = timeModel.hourOff * 60 + timeModel.minuteOff - timeModel.hourOn * 60 - timeModel.minuteOn;
                int work = timeModel.customWork;
                int pause = timeModel.customStop;
                if (!timeModel.customGrade) {
                    // A grade of 0 counts as grade 1, as SetWorkActivity shows it.
                    GradeModel gradeModel = deviceInfoModel.gradeModelList.get(Math.max(timeModel.grade, 1) - 1);
                    work = gradeModel.work;
                    pause = gradeModel.pause;
                }
                int days = timeModel.repeat.replace("0", "").length();
                hours += minutes / 60f * work / (work + pause) * days / 7f;
            }
        }
        float use = aromaModel.fogAmount * hours;
        aromaModel.day = use > 0 ? (int) (aromaModel.remainder / use) : 0;
    }

    /**
     * The user says `amount` ml remain. Oil really used since the last calibration is
     * oldOilAmount - amount; the app had counted oldOilAmount - remainder. fogAmount is scaled by
     * real / counted (kept when counted is 0); remainder and oldOilAmount become amount.
     */
    public static void fogCalculate(int aroma, int amount) {
        AromaModel aromaModel = DeviceInfoModel.getInstance().aromaModelList.get(aroma);
        int real = aromaModel.oldOilAmount - amount;
        int counted = aromaModel.oldOilAmount - aromaModel.remainder;
        if (counted != 0) {
            aromaModel.fogAmount = aromaModel.fogAmount * real / counted;
        }
        aromaModel.remainder = amount;
        aromaModel.oldOilAmount = amount;
    }
}
