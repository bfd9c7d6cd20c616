/*
 * Writes jxl spreadsheets in steps. initExcel creates the file with header rows, and both writers
 * then reopen it, copy it into a writable workbook on the same file and add rows. initExcel must
 * run first, because the writers read the existing file and pick sheets by index. With onlySecond
 * the live-data sheet is the only sheet, at index 0; otherwise history is at 0 and live data at 1.
 * Errors are printed rather than thrown, and each writable workbook is closed in a finally block.
 */
package bluetooth.circleprogress.utils;

import android.content.Context;

import com.smart.datalibrary.data.HistoryInfo;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 导出 Excel（jxl）：历史告警记录表和实时数据表
 */
public class ExcelUtil {

    /**
     * 新建文件并写表头。onlySecond 为 true 时只建实时数据表（第 0 页），否则第 0 页为历史记录，第 1 页为实时数据
     */
    public static void initExcel(String fileName, String sheetName, String[] colName, String sheetName2, String[] colName2, boolean onlySecond) {
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            // Creates missing parent folders. A bare file name has no parent, so this step is
            // skipped for it.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            workbook = Workbook.createWorkbook(file);
            // index becomes 1 only after the history sheet is created, so the live-data sheet
            // lands at 0 when onlySecond is true.
            int index = 0;
            if (!onlySecond) {
                writeRow(workbook.createSheet(sheetName, index++), 0, colName);
            }
            writeRow(workbook.createSheet(sheetName2, index), 0, colName2);
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(workbook);
        }
    }

    /**
     * 历史告警记录写到第 0 页，每条一行
     */
    public static void writeObjListToExcel(List<HistoryInfo> objList, String fileName, Context c) {
        // A null or empty list returns before the file is opened, leaving it unchanged.
        if (objList == null || objList.isEmpty()) return;
        WritableWorkbook workbook = null;
        try {
            Workbook book = Workbook.getWorkbook(new File(fileName));
            // A jxl Workbook is read-only, so it is copied into a writable workbook targeting the
            // same file, which write() then replaces.
            workbook = Workbook.createWorkbook(new File(fileName), book);
            WritableSheet sheet = workbook.getSheet(0);
            // Rows start at j + 1 because row 0 holds the headers. Each call writes from row 1
            // again, over the rows of an earlier call.
            for (int j = 0; j < objList.size(); j++) {
                HistoryInfo info = objList.get(j);
                // MOSState is hex text, and its bits 0 and 1 fill two 0/1 columns. Example: "02"
                // parses to 2, giving 0 and 1. Text that does not parse gives 0 in both.
                int mos = parseHex(info.MOSState);
                // Columns follow the header order from initExcel. Date parts are joined without
                // zero padding, so minute 5 shows as "5".
                writeRow(sheet, j + 1, new String[]{
                        info.getYears() + "-" + info.getMonth() + "-" + info.getDay() + " " + info.getHours() + ":" + info.getMinutes() + ":" + info.getSeconds(),
                        info.getHistoryID(),
                        String.valueOf(info.produceOrVanish),
                        String.valueOf(info.voltage),
                        String.valueOf(info.electricity),
                        info.SOC,
                        String.valueOf(mos & 0x01),
                        String.valueOf((mos >> 1) & 0x01),
                        String.valueOf(info.highVoltage),
                        String.valueOf(info.highVoltageNumber),
                        String.valueOf(info.lowVoltage),
                        String.valueOf(info.lowVoltageNumber),
                        String.valueOf(info.highTemperature),
                        String.valueOf(info.highTemperatureNumber),
                        String.valueOf(info.lowTemperature),
                        String.valueOf(info.lowTemperatureNumber),
                        info.faultCode});
            }
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(workbook);
        }
    }

    /**
     * 一行数据（每项一列）写到 sheetIndex 页的第 1 行
     */
    public static void writeObjListToExcel2(List<?> objList, String fileName, Context c, int sheetIndex) {
        if (objList == null) return;
        WritableWorkbook workbook = null;
        try {
            Workbook book = Workbook.getWorkbook(new File(fileName));
            workbook = Workbook.createWorkbook(new File(fileName), book);
            String[] row = new String[objList.size()];
            for (int i = 0; i < row.length; i++) row[i] = String.valueOf(objList.get(i));
            // Always writes row 1 under the headers, so each call replaces the previous live row.
            // sheetIndex must match the layout chosen in initExcel.
            writeRow(workbook.getSheet(sheetIndex), 1, row);
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(workbook);
        }
    }

    private static void writeRow(WritableSheet sheet, int row, String[] values) throws Exception {
        if (values == null) return;
        for (int col = 0; col < values.length; col++) {
            // A null entry becomes an empty cell; a null array writes nothing.
            sheet.addCell(new Label(col, row, values[col] == null ? "" : values[col]));
        }
    }

    private static int parseHex(String s) {
        try {
            // Radix 16 accepts text such as "1F" or "ff"; null or unparsable text returns 0.
            return Integer.parseInt(s, 16);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook == null) return;
        try {
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
