// Stand-in for the BMS device (the battery board the app talks to): a register table that answers
// the app's frames. Transport-free: BleBmsDevice carries it over Bluetooth; the Wi-Fi side can
// hand it the same frames.
package bms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frames (as CreateCtrDataHelper builds them; CRC-16/Modbus, low byte first, as BaseVolume.getCRC):
 * read  D2 03 addr(2) count(2) crc  -> D2 03 bytes(1) values(2*count) crc
 * write D2 06 addr(2) value(2) crc  -> the same frame back
 * write D2 10 addr(2) count(2) values(2*count) crc -> D2 10 addr(2) count(2) crc
 * A frame with a bad CRC gets no answer; an address out of the table gets D2 (func|0x80) 02 crc.
 */
public class BmsDevice {
    public static final int REGISTERS = 0x200;
    private final int[] registers = new int[REGISTERS];
    private final List<String> received = new ArrayList<>();

    public synchronized void setRegister(int address, int value) {
        registers[address] = value & 0xFFFF;
    }

    public synchronized int getRegister(int address) {
        return registers[address];
    }

    /** Request frames in the order they came (hex). */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Answers one request frame with the reply frame(s); none for frames it does not take. */
    public synchronized List<byte[]> answer(byte[] request) {
        List<byte[]> replies = new ArrayList<>();
        String hex = hex(request);
        received.add(hex);
        if (request.length < 8 || (request[0] & 0xFF) != 0xD2) return replies;
        String body = hex.substring(0, hex.length() - 4);
        if (!crc(body).equalsIgnoreCase(hex.substring(hex.length() - 4))) return replies;
        int func = request[1] & 0xFF;
        int address = word(request, 2);
        int second = word(request, 4);
        switch (func) {
            case 0x03: {
                if (address + second > REGISTERS || second * 2 > 0xFF) {
                    replies.add(error(func));
                    break;
                }
                StringBuilder sb = new StringBuilder(String.format("D203%02X", second * 2));
                for (int i = 0; i < second; i++) sb.append(String.format("%04X", registers[address + i]));
                replies.add(frame(sb.toString()));
                break;
            }
            case 0x06:
                if (address >= REGISTERS) {
                    replies.add(error(func));
                    break;
                }
                registers[address] = second;
                replies.add(request.clone());
                break;
            case 0x10:
                if (address + second > REGISTERS || request.length < 8 + second * 2) {
                    replies.add(error(func));
                    break;
                }
                for (int i = 0; i < second; i++) registers[address + i] = word(request, 6 + i * 2);
                replies.add(frame(body.substring(0, 12)));
                break;
            default:
                replies.add(error(func));
        }
        return replies;
    }

    private static int word(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static byte[] error(int func) {
        return frame(String.format("D2%02X02", func | 0x80));
    }

    private static byte[] frame(String bodyHex) {
        return bytes(bodyHex + crc(bodyHex));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return b;
    }

    static String crc(String hex) {
        int crc = 0xFFFF;
        for (byte x : bytes(hex)) {
            crc ^= x & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return String.format("%02X%02X", crc & 0xFF, (crc >> 8) & 0xFF);
    }

    @Override
    public String toString() {
        return "BmsDevice" + Arrays.toString(Arrays.copyOf(registers, 8));
    }
}
