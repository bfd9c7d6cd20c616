/*
 * Static helpers that read the current Wi-Fi SSID, convert between byte arrays, hex strings and
 * binary-digit strings, map numeric event codes and MOS state codes to string resources, and
 * handle small file, text and date tasks. The methods keep no shared state. Each one reads only
 * its arguments, the Context passed in, or the application singleton from
 * DemoApplication.getInstance(), which the code-mapping methods need to exist before they are
 * called. The conversions come in pairs: bytesToHexString and hexStringToBytes undo each other for
 * even-length input, and hexToBinary undoes binaryString2hexString by spelling each digit through
 * hexCharToBinary.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
    /**
     * Resolves the SSID in up to three attempts. Each later attempt runs only while the current
     * value still contains "unknown ssid": first WifiInfo, then the active network's extra info,
     * then the saved configuration whose networkId matches the current connection. Both system
     * services come from the application context. Whatever the last attempt left is returned, so
     * the result can still hold the unknown marker when every source fails.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = "";
        WifiManager wfm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wfm.getConnectionInfo();
        // Below KitKat the SSID is kept exactly as reported. From KitKat on, every double-quote
        // character is removed, so a quoted name comes back bare.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ssid = wifiinfo.getSSID();
        } else {
            ssid = wifiinfo.getSSID().replace("\"", "");
        }

        // The checks use indexOf, so any value that merely contains the marker text, including one
        // wrapped in other characters, triggers the fallback.
        if (ssid.indexOf("unknown ssid") >= 0) {
            ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            // Extra info is used only for a connected network whose extra info is non-null. Its
            // quotes are removed the same way as above.
            if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getExtraInfo()!=null) {
                ssid = activeNetInfo.getExtraInfo().replace("\"", "");
            }
        }

        if (ssid.indexOf("unknown ssid") >= 0) {
            // Last fallback: compare the current networkId with each saved configuration. The
            // configured SSID is taken without removing quotes. A null list leaves ssid unchanged.
            int networkId = wifiinfo.getNetworkId();
            List<WifiConfiguration> configuredNetworks = wfm.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration wifiConfig : configuredNetworks) {
                    if (wifiConfig.networkId == networkId) {
                        ssid = wifiConfig.SSID;
                        break;
                    }
                }
            }
        }
        return ssid;
    }

    /**
     * 字节转化为十六进制字符串
     */
    public static String bytesToHexString(byte[] bytesSrc) {
        // Builds lowercase hex, two characters per byte. Null or empty input returns null rather
        // than an empty string.
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytesSrc == null || bytesSrc.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytesSrc.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255. Without it, (byte)0xFF would
            // sign-extend and print as ffffffff.
            int v = bytesSrc[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 give a single digit, so a leading 0 keeps every byte at two
            // characters: {0x0A, (byte)0xFF} becomes "0aff".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串转化为字节
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null before any parsing.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets charToByte, which searches only uppercase digits, accept lowercase
        // input as well.
        hexString = hexString.toUpperCase();
        // Each output byte consumes two characters. With an odd length the final character is not
        // read, so "ABC" gives the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character supplies the high nibble, shifted left by 4, and the second
            // supplies the low nibble: "0AFF" gives 0x0A then 0xFF, the reverse of
            // bytesToHexString.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * char 转 byte
     * @param c - char
     * @return byte
     */
    public static byte charToByte(char c) {
        // The position in the uppercase digit string is the nibble value, so 'A' gives 10. A
        // character absent from that string makes indexOf return -1, which is then cast to byte.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * 二进制字符串转十六进制字符串
     */
    public static String binaryString2hexString(String bString) {
        // Accepts only non-empty strings whose length is a multiple of 8; anything else returns
        // null.
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        // Each group of four binary digits becomes one lowercase hex digit, with the digits
        // weighted 8, 4, 2, 1. For example, "00011010" splits into 0001 and 1010, giving 1 and 10,
        // so the result is "1a".
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                // Integer.parseInt on a single character throws NumberFormatException for anything
                // that is not a decimal digit.
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        String result = tmp.toString();
        if(result.length()<2){
            result = "0"+ result;
        }
        return result;
    }

    /**
     * Upper-cases first because hexCharToBinary matches only '0'-'9' and 'A'-'F'. Each digit
     * becomes exactly four characters, so "1a" gives "00011010", the reverse of
     * binaryString2hexString. Null input throws NullPointerException.
     */
    public static String hexToBinary(String hex){
        hex=hex.toUpperCase();
        String binary = "";
        for(int i = 0;i < hex.length();i++){
            binary += hexCharToBinary(hex.charAt(i));
        }
        return binary;
    }

    /**
     * Fixed four-character binary spelling of one uppercase hex digit. Any other character matches
     * no case and returns null.
     */
    private static String hexCharToBinary(char hex){
        String binary = null;
        switch(hex){
            case '0' : binary="0000";break;
            case '1' : binary="0001";break;
            case '2' : binary="0010";break;
            case '3' : binary="0011";break;
            case '4' : binary="0100";break;
            case '5' : binary="0101";break;
            case '6' : binary="0110";break;
            case '7' : binary="0111";break;
            case '8' : binary="1000";break;
            case '9' : binary="1001";break;
            case 'A' : binary="1010";break;
            case 'B' : binary="1011";break;
            case 'C' : binary="1100";break;
            case 'D' : binary="1101";break;
            case 'E' : binary="1110";break;
            case 'F' : binary="1111";break;
        }
        return binary;
    }

    /**
     * 获取APP版本号
     */
    public static String getVersion(Context context) {
        // Reads versionName for this app's own package. Any exception, including a missing
        // package, is printed and "0.0" is returned instead.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "0.0";
        }
    }

    /**
     * 获取手机SDK版本
     */
    public static int getAndroidSDKVersion() {
        // Build.VERSION.SDK is the API level held as a string. If it fails to parse, the method
        // returns the initial 0.
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }

    /**
     * 读取一个资源id的bitmap （内部做优化，不会使用太多内存不会OOM）
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // Resource id 0 returns null without touching resources.
        if (resId == 0)
            return null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, halving memory
        // and dropping the alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // The purgeable and input-shareable flags let the system reclaim the decoded pixels and
        // re-decode them from the retained input when needed.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null when the resource cannot be decoded as an image.
        return BitmapFactory.decodeStream(is, null, opt);

    }

    /**
     * Colors only the first occurrence of matcherContent, from its index to the index plus its
     * length. For example, "abcde" with "cd" colors characters 2 and 3, since the end index 4 is
     * exclusive.
     */
    public static SpannableString matcherSearchText(String content, String matcherContent, int color) {
        SpannableString spanText = new SpannableString(content);
        int start = content.indexOf(matcherContent);
        int end = start + matcherContent.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the match outside
        // the color.
        spanText.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }


    /**
     * 判断指定的Activity是否位于栈顶
     */
    public static boolean isActivityTop(Class activityClass, android.content.Context viewContext) {
        // Asks for just the single most recent task and compares its top activity's class name
        // with the fully qualified name of activityClass.
        final android.app.ActivityManager activityManager = (android.app.ActivityManager) viewContext.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        final List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        return activityClass.getName().equals(runningTaskInfos.get(0).topActivity.getClassName());
    }


    /**
     * Reads errorcode as hexadecimal, so "1A" is 26 and selects
     * chondian_wendu_guogao_yiji_guzhang. Non-hex input throws NumberFormatException. Codes 85 to
     * 121 and 170 to 252 have no case and, like any other unlisted value, return the original text
     * unchanged. Every lookup goes through the application singleton, so it must already exist.
     */
    public static String getHistoryID(String errorcode) {
        String errorid;
        int ID = Integer.parseInt(errorcode,16);
        switch (ID) {
            case 0:
                errorid = DemoApplication.getInstance().getString(R.string.zong_dianya_guogao_yiji_guzhang);
                break;
            case 1:
                errorid = DemoApplication.getInstance().getString(R.string.zong_dianya_guodi_yiji_guzhang);
                break;
            case 2:
                errorid = DemoApplication.getInstance().getString(R.string.soc_guogao_yiji_guzhang);
                break;
            case 3:
                errorid = DemoApplication.getInstance().getString(R.string.soc_guodi_yiji_guzhang);
                break;
            case 4:
                errorid = DemoApplication.getInstance().getString(R.string.chongdian_dianliu_yiji_guzhang);
                break;
            case 5:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_dianliu_yiji_guzhang);
                break;
            case 6:
                errorid =  DemoApplication.getInstance().getString(R.string.fangdian_wendu_guogao_yiji_guzhang);
                break;
            case 7:
                errorid =  DemoApplication.getInstance().getString(R.string.fangdian_wendu_guodi_yiji_guzhang);
                break;
            case 8:
                errorid = DemoApplication.getInstance().getString(R.string.danti_dianya_guogao_yiji_guzhang);;
                break;
            case 9:
                errorid = DemoApplication.getInstance().getString(R.string.danti_dianya_guodi_yiji_guzhang);
                break;
            case 10:
                errorid = DemoApplication.getInstance().getString(R.string.yacha_guoda_yiji_guzhang);
                break;
            case 11:
                errorid = DemoApplication.getInstance().getString(R.string.wencha_guoda_yiji_guzhang);
                break;
            case 12:
                errorid = DemoApplication.getInstance().getString(R.string.zong_dianya_guogao_erji_guzhang);
                break;
            case 13:
                errorid = DemoApplication.getInstance().getString(R.string.zong_dianya_guodi_erji_guzhang);
                break;
            case 14:
                errorid = DemoApplication.getInstance().getString(R.string.soc_guogao_erji_guzhang);
                break;
            case 15:
                errorid = DemoApplication.getInstance().getString(R.string.soc_guodi_erji_guzhang);
                break;
            case 16:
                errorid = DemoApplication.getInstance().getString(R.string.chongdian_dianliu_erji_guzhang);
                break;
            case 17:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_dianliu_erji_guzhang);
                break;
            case 18:
                errorid = DemoApplication.getInstance().getString(R.string.danti_dianya_guogao_erji_guzhang);
                break;
            case 19:
                errorid = DemoApplication.getInstance().getString(R.string.danti_dianya_guodi_erji_guzhang);
                break;
            case 20:
                errorid = DemoApplication.getInstance().getString(R.string.yacha_guoda_erji_guzhang);
                break;
            case 21:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_wendu_guogao_erji_guzhang);
                break;
            case 22:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_wendu_guodi_erji_guzhang);
                break;
            case 23:
                errorid = DemoApplication.getInstance().getString(R.string.wencha_guoda_erji_guzhang);
                break;
            case 24:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_wendu_guodi_yiji_guzhang);
                break;
            case 25:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_wendu_guodi_erji_guzhang);
                break;
            case 26:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_wendu_guogao_yiji_guzhang);
                break;
            case 27:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_wendu_guogao_erji_guzhang);
                break;
            case 28:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_jiechu_kongzhi_zhuangti_jilu);
                break;
            case 29:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_jiechu_kongzhi_zhuangti_jilu);
                break;
            case 30:
                errorid = DemoApplication.getInstance().getString(R.string.yu_chondian_jiechu_kongzhi_zhuangti_jilu);
                break;
            case 31:
                errorid = DemoApplication.getInstance().getString(R.string.jidianqi_daizai_kaiguang_jishu);
                break;
            case 32:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_mos_guowen);
                break;
            case 33:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_mos_guowen);
                break;
            case 34:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_mos_wendu_jiance_guzhang);
                break;
            case 35:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_mos_wendu_jiance_guzhang);
                break;
            case 36:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_jiechu_zhanlian);
                break;
            case 37:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_jiechu_zhanlian);
                break;
            case 38:
                errorid = DemoApplication.getInstance().getString(R.string.fangdian_jiechu_duanlu);
                break;
            case 39:
                errorid = DemoApplication.getInstance().getString(R.string.chondian_jiechu_duanlu);
                break;
            case 40:
                errorid = DemoApplication.getInstance().getString(R.string.yuchon_shibai);
                break;
            case 41:
                errorid = DemoApplication.getInstance().getString(R.string.shengji_caozuo_jilu);
                break;
            case 42:
                errorid = DemoApplication.getInstance().getString(R.string.juhualian_chishuhia_zhuangtia);
                break;
            case 43:
                errorid = DemoApplication.getInstance().getString(R.string.afe_xinpian_caiji_guzhang);
                break;
            case 44:
                errorid = DemoApplication.getInstance().getString(R.string.danti_caiji_diaoxian);
                break;
            case 45:
                errorid = DemoApplication.getInstance().getString(R.string.alarm_danwen_guzhang);
                break;
            case 46:
                errorid = DemoApplication.getInstance().getString(R.string.alarm_eeprom_guzhang);
                break;
            case 47:
                errorid = DemoApplication.getInstance().getString(R.string.rtc_guzhang);
                break;
            case 48:
                errorid = DemoApplication.getInstance().getString(R.string.zhengche_tongxin_guzhang);
                break;
            case 49:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao1);
                break;
            case 50:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao2);
                break;
            case 51:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao3);
                break;
            case 52:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao4);
                break;
            case 53:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao5);
                break;
            case 54:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao6);
                break;
            case 55:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao7);
                break;
            case 56:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao8);
                break;
            case 57:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao9);
                break;
            case 58:
                errorid = DemoApplication.getInstance().getString(R.string.shijian_yuliu_xinghao10);
                break;
            case 59:
                errorid = DemoApplication.getInstance().getString(R.string.zongyaguogaosanji);
                break;
            case 60:
                errorid = DemoApplication.getInstance().getString(R.string.zongyaguodisanji);
                break;
            case 61:
                errorid = DemoApplication.getInstance().getString(R.string.socguogaosanji);
                break;
            case 62:
                errorid = DemoApplication.getInstance().getString(R.string.socguodisanji);
                break;
            case 63:
                errorid = DemoApplication.getInstance().getString(R.string.chongdiandianliusanji);
                break;
            case 64:
                errorid = DemoApplication.getInstance().getString(R.string.fangdiandainliusanji);
                break;
            case 65:
                errorid = DemoApplication.getInstance().getString(R.string.wenduguogaosanji);
                break;
            case 66:
                errorid = DemoApplication.getInstance().getString(R.string.wenduguodisanji);
                break;
            case 67:
                errorid = DemoApplication.getInstance().getString(R.string.dantidianyaguogaisanji);
                break;
            case 68:
                errorid = DemoApplication.getInstance().getString(R.string.dantiddianyaguodisanji);
                break;
            case 69:
                errorid = DemoApplication.getInstance().getString(R.string.zhengzudianyabujunhengsanji);
                break;
            case 70:
                errorid = DemoApplication.getInstance().getString(R.string.zhengzuwendubujunhengsanji);
                break;
            case 71:
                errorid = DemoApplication.getInstance().getString(R.string.chongdianwenduguodisanji);
                break;
            case 72:
                errorid = DemoApplication.getInstance().getString(R.string.chongdianwenduguogaosanji);
                break;
            case 73:
                errorid = DemoApplication.getInstance().getString(R.string.reshikongguzhang);
                break;
            case 74:
                errorid = DemoApplication.getInstance().getString(R.string.jiareguzhang22);
                break;
            case 75:
                errorid = DemoApplication.getInstance().getString(R.string.chogndianzhuangtaiguzhang);
                break;
            case 76:
                errorid = DemoApplication.getInstance().getString(R.string.fangdianzhuangtaiguzhang);
                break;
            case 77:
                errorid = DemoApplication.getInstance().getString(R.string.moswenduguogaoyijiguzhang);
                break;
            case 78:
                errorid = DemoApplication.getInstance().getString(R.string.moswenduguogaoerjiguzhang);
                break;
            case 79:
                errorid = DemoApplication.getInstance().getString(R.string.wenduhuanjingguogaoyijiguzhang);
                break;
            case 80:
                errorid = DemoApplication.getInstance().getString(R.string.huanjinwenduguogaoerjiguzhang);
                break;
            case 81:
                errorid = DemoApplication.getInstance().getString(R.string.zhudongjunhengmokuaitongxunshilian);
                break;
            case 82:
                errorid = DemoApplication.getInstance().getString(R.string.sohguodiyiji);
                break;
            case 83:
                errorid = DemoApplication.getInstance().getString(R.string.sohguodierji);
                break;
            case 84:
                errorid = DemoApplication.getInstance().getString(R.string.sohguodisanji);
                break;
            // Numbering jumps from 84 to 122; every value in between reaches the default branch.
            case 122:
                errorid = DemoApplication.getInstance().getString(R.string.zhinengchongdianqilianjiechenggong);
                break;
            case 123:
                errorid = DemoApplication.getInstance().getString(R.string.zhinengchongdianqilianjieshibai);
                break;
            case 124:
                errorid = DemoApplication.getInstance().getString(R.string.zhinengfangdianguilainjiechenggong);
                break;
            case 125:
                errorid = DemoApplication.getInstance().getString(R.string.zhinengfangdianguilianjieshibai);
                break;
            case 126:
                errorid = DemoApplication.getInstance().getString(R.string.chogndianmoswenduguogao);
                break;
            case 127:
                errorid = DemoApplication.getInstance().getString(R.string.chongdianmoswendujianceguzhang);
                break;
            case 128:
                errorid = DemoApplication.getInstance().getString(R.string.fangdianmoswenduguogao);
                break;
            case 129:
                errorid = DemoApplication.getInstance().getString(R.string.fangdianmoswendujianceguzhang);
                break;
            case 130:
                errorid = DemoApplication.getInstance().getString(R.string.duanlubaohu);
                break;
            case 131:
                errorid = DemoApplication.getInstance().getString(R.string.shengjibiaozhi);
                break;
            case 132:
                errorid = DemoApplication.getInstance().getString(R.string.diyajinzhichongdianguzhang);
                break;
            case 133:
                errorid = DemoApplication.getInstance().getString(R.string.gaoyajinzhifangdianguzhang);
                break;
            case 134:
                errorid = DemoApplication.getInstance().getString(R.string.neiwangbinliantongxinchenggong);
                break;
            // Code 135 resolves to the same resource as code 130.
            case 135:
                errorid = DemoApplication.getInstance().getString(R.string.duanlubaohu);
                break;
            case 136:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu136);
                break;
            case 137:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu137);
                break;
            case 138:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu138);
                break;
            case 139:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu139);
                break;
            case 140:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu140);
                break;
            case 141:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu141);
                break;
            case 142:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu142);
                break;
            case 143:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu143);
                break;
            case 144:
                errorid = DemoApplication.getInstance().getString(R.string.caijixinpianguzhang);
                break;
            case 145:
                errorid = DemoApplication.getInstance().getString(R.string.caijixinpiantongxinguzhang);
                break;
            case 146:
                errorid = DemoApplication.getInstance().getString(R.string.caijixinpiancaiyangguzhang);
                break;
            case 147:
                errorid = DemoApplication.getInstance().getString(R.string.dianyacaijiguzhang);
                break;
            case 148:
                errorid = DemoApplication.getInstance().getString(R.string.dianyacaijidiaoxian);
                break;
            case 149:
                errorid = DemoApplication.getInstance().getString(R.string.moswendujianceguzhang);
                break;
            case 150:
                errorid = DemoApplication.getInstance().getString(R.string.dianliujianceguzhang);
                break;
            case 151:
                errorid = DemoApplication.getInstance().getString(R.string.wenducaijiguzhang);
                break;
            case 152:
                errorid = DemoApplication.getInstance().getString(R.string.wenducaijidiaoxian);
                break;
            case 153:
                errorid = DemoApplication.getInstance().getString(R.string.eepromcunchuguzhang);
                break;
            case 154:
                errorid = DemoApplication.getInstance().getString(R.string.flashcunchuguzhang);
                break;
            case 155:
                errorid = DemoApplication.getInstance().getString(R.string.rtcguzhang);
                break;
            case 156:
                errorid = DemoApplication.getInstance().getString(R.string.chongdianmosguzhang);
                break;
            case 157:
                errorid = DemoApplication.getInstance().getString(R.string.fangdianmosguzhang);
                break;
            case 158:
                errorid = DemoApplication.getInstance().getString(R.string.yuchongmosguzhang);
                break;
            case 159:
                errorid = DemoApplication.getInstance().getString(R.string.yuchongshibai);
                break;
            case 160:
                errorid = DemoApplication.getInstance().getString(R.string.tongxinzhilingduankaichongdianmos);
                break;
            case 161:
                errorid = DemoApplication.getInstance().getString(R.string.tongxinzhilingduankaifangdianmos);
                break;
            case 162:
                errorid = DemoApplication.getInstance().getString(R.string.kaiguanduankaichogndianmos);
                break;
            case 163:
                errorid = DemoApplication.getInstance().getString(R.string.kaiguanduankaifangdianmos);
                break;
            case 164:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu164);
                break;
            case 165:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu165);
                break;
            case 166:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu166);
                break;
            case 167:
                errorid = DemoApplication.getInstance().getString(R.string.jiareyichang);
                break;
            case 168:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu168);
                break;
            case 169:
                errorid = DemoApplication.getInstance().getString(R.string.yuliu169);
                break;
            // Codes 253 to 255 correspond to the hex strings "FD", "FE" and "FF".
            case 253:
                errorid = DemoApplication.getInstance().getString(R.string.shishishuju);
                break;
            case 254:
                errorid = DemoApplication.getInstance().getString(R.string.guanjiguzhang);
                break;
            case 255:
                errorid = DemoApplication.getInstance().getString(R.string.kaijiguzhang);
                break;
            default:
                // 未知代码原样返回
                errorid = errorcode;
        }
        return errorid;
    }

    /**
     * 0 返回“消失”，其他值返回“产生”
     */
    public static String getResult(int result) {
        // Any nonzero value, negative ones included, takes the second branch.
        String error;
        if (result == 0) {
            error = DemoApplication.getInstance().getString(R.string.xiaoshi);
        } else {
            error = DemoApplication.getInstance().getString(R.string.changsheng);
        }
        return error;
    }

    /**
     * Works in two passes. First, the exact strings "00" to "03" become 0 to 3. Then bit 0 of that
     * number switches the chondian status to on and bit 1 switches the fangdian status to on. For
     * example, "02" gives chondian off and fangdian on, with the two lines joined by a newline.
     * Any other string, such as "3" or "04", is returned unchanged. A null state throws
     * NullPointerException in the String switch.
     */
    public static String getMOSState(String state){
        int mosstate = -1;
        String mos_state;
        switch (state){
            case "00":
                mosstate=0;
                break;
            case "01":
                mosstate=1;
                break;
            case "02":
                mosstate=2;
                break;
            case "03":
                mosstate=3;
                break;
            default:
                break;
        }
        // The sentinel -1 left by an unmatched string falls to the default branch, which returns
        // the caller's text.
        switch (mosstate){
            case 0:
                mos_state=DemoApplication.getInstance().getString(R.string.chondian_mos_zhuangtai_off)
                        +"\n"+DemoApplication.getInstance().getString(R.string.fangdian_mos_zhuangtai_off);
                break;
            case 1:
                mos_state=DemoApplication.getInstance().getString(R.string.chondian_mos_zhuangtai_on)
                        +"\n"+DemoApplication.getInstance().getString(R.string.fangdian_mos_zhuangtai_off);
                break;
            case 2:
                mos_state=DemoApplication.getInstance().getString(R.string.chondian_mos_zhuangtai_off)
                        +"\n"+DemoApplication.getInstance().getString(R.string.fangdian_mos_zhuangtai_on);
                break;
            case 3:
                mos_state=DemoApplication.getInstance().getString(R.string.chondian_mos_zhuangtai_on)
                        +"\n"+DemoApplication.getInstance().getString(R.string.fangdian_mos_zhuangtai_on);
                break;
            default:
                mos_state=state;
                break;
        }
        return mos_state;
    }

    /**
     * 返回字符串UTF-8编码后的字节数
     */
    public static int stringToByte(String qpName){
        // Counts UTF-8 bytes, not characters: "ab" plus one CJK character gives 1 + 1 + 3 = 5. If
        // the encoding were unsupported, the empty array keeps the result at 0. Null input throws
        // NullPointerException.
        byte[] samp;
        samp = new byte[]{};
        try {
            samp=qpName.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return samp.length;
    }


    /**
     * 复制assets中文件到缓存目录，并返回该文件路径
     */
    public static String copyAssetGetFilePath(String fileName, Context context){
        // Copies the named asset to a file of the same name in the app cache directory and returns
        // its path. Returns null if the file cannot be created or any IOException occurs along the
        // way.
        try{
            File cacheDir = context.getCacheDir();
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }
            File outFile = new File(cacheDir,fileName);
            if(!outFile.exists()){
                boolean res=outFile.createNewFile();
                // createNewFile returning false means the file could not be made, so null is
                // returned before any copying starts.
                if(!res){
                    return null;
                }
            }else{
                // An existing file longer than 10 bytes counts as a finished earlier copy and is
                // reused without opening the asset. A file of 10 bytes or fewer, such as an empty
                // one left by a failed run, is overwritten from the start.
                if(outFile.length() > 10){  //表示已经写入一次
                    return outFile.getPath();
                }
            }

            InputStream is = context.getAssets().open(fileName);
            FileOutputStream fos = new FileOutputStream(outFile);

            // Copies in 1 KB chunks and writes only byteCount bytes each time, so the final
            // partial read adds no stale bytes from the previous chunk.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while((byteCount = is.read(buffer))!=-1){
                fos.write(buffer, 0, byteCount);
            }
            // Flushing before the streams are closed makes sure every buffered byte reaches the
            // file before its path is returned.
            fos.flush();
            is.close();
            fos.close();

            return outFile.getPath();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes only trailing zero characters: "12300" becomes "123" and "000" becomes "", while
     * leading and inner zeros stay.
     */
    public static String delectZero(String s){
        return s.replaceAll("(0)+$","");
    }

    /**
     * Returns true only when the trimmed code contains at least one character other than '0'.
     * Empty, blank or all-zero input such as " 0000 " gives false, while "00A0" gives true. Null
     * input throws NullPointerException.
     */
    public static boolean SNCodeCheck(String sncode){
        sncode = sncode.trim();
        boolean result = false;
        if(sncode.equalsIgnoreCase("")){
            result = false;
        }else{
            for(int i=0;i<sncode.length();i++){
                if(!sncode.substring(i,i+1).equalsIgnoreCase("0")){
                    result=true;
                }
            }
        }
        return result;
    }

    /**
     * Moves the current time back by a days and formats it as yyyy-MM-dd HH:mm in the default time
     * zone. An a of 0 gives the current minute, and a negative a moves forward. Calendar.add on
     * DATE carries across month and year boundaries, so one day before the first of March gives
     * the last day of February.
     */
    public static String getNamedDate(int a){
        Date curdate=new Date(System.currentTimeMillis());//获取当前时间
        Calendar calendar = Calendar.getInstance();//获取当前的日期和时间
        calendar.add(Calendar.DATE,-a);
        long after = calendar.getTimeInMillis();//获取时间戳
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//格式化
        String date = formatter1.format(calendar.getTime());//将时间戳转换成时间
        return date;
    }
    
    /**
     * Runs the same steps with the same pattern as getNamedDate, so both return identical text for
     * the same argument at the same moment.
     */
    public static String getNamedDatestr(int a){
        Date curdate=new Date(System.currentTimeMillis());//获取当前时间
        Calendar calendar = Calendar.getInstance();//获取当前的日期和时间
        calendar.add(Calendar.DATE,-a);
        long after = calendar.getTimeInMillis();//获取时间戳
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//格式化
        String date = formatter1.format(calendar.getTime());//将时间戳转换成时间
        return date;
    }
}
