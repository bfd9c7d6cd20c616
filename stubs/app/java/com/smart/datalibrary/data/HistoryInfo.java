/*
 * Stand-in for the BMS data library's HistoryInfo (com.smart.datalibrary, the maker's own
 * library, not served): one fault record read from the device's history.
 */
package com.smart.datalibrary.data;

public class HistoryInfo {
    public int historyNumber;
    public int historyLength;
    public String FaultInfo;
    public String years;
    public String month;
    public String day;
    public String hours;
    public String minutes;
    public String seconds;
    public String historyID;
    public int produceOrVanish;
    public float voltage;
    public float electricity;
    public String SOC;
    public String MOSState;
    public int highVoltage;
    public int highVoltageNumber;
    public int lowVoltage;
    public int lowVoltageNumber;
    public int highTemperature;
    public int highTemperatureNumber;
    public int lowTemperature;
    public int lowTemperatureNumber;
    public String faultCode;
    public String CRC;

    public String getYears() {
        return years;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getHours() {
        return hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getHistoryID() {
        return historyID;
    }
}
