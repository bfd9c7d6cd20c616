// Stand-in for the BMS device (the battery board the app talks to): a register table that answers
// the app's frames. Transport-free: BleBmsDevice carries it over Bluetooth; the Wi-Fi side can
// hand it the same frames.
package bms;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Frames (as CreateCtrDataHelper builds them; CRC-16/Modbus, low byte first, as BaseVolume.getCRC):
 * read  D2 03 addr(2) count(2) crc  -> D2 03 bytes(1) values(2*count) crc
 * write D2 06 addr(2) value(2) crc  -> the same frame back
 * write D2 10 addr(2) count(2) values(2*count) crc -> D2 10 addr(2) count(2) crc
 * A frame with a bad CRC gets no answer; an address out of the table gets D2 (func|0x80) 02 crc.
 * Text fields are ASCII, zero-padded, two bytes a register: versions at 0xA9 (app 8 registers, MCU 8,
 * machine 16), the device password at 0xC9 (3 registers; the app writes it with D2 10 00C9 0003).
 * History: reading 0x7F registers at 0x100 + k answers block k of the fault records, 7 records of 34
 * bytes each (number, total, length 0x1B, the 26 bytes of fields given to addHistory, a check byte,
 * one pad byte), the rest zeros: a number of 0 ends the list. A BMS with no records leaves the read
 * unanswered.
 * Boot loader (the MCU firmware update, frames A5 40 cmd len payload(len) sum): 01 request, 02 check
 * (payload: the 4-byte sum of the characters of the S3 lines to come), 03 flash clear, 04 data (one S3
 * line, zero-padded), 05 finish; a device running its firmware answers only 01. Each gets A5 FF cmd 08 state(01 ok, 00 failed) error 00 00 00 00 00
 * 5A sum; 5A marks the boot loader that takes a whole line a frame. Finish with the announced sum
 * installs the lines' data as the new firmware: its first 16 bytes are its version text, which the
 * device then reports as its MCU version.
 * Bin boot loader (frames 81 10 id(2) count(2) data(2*count) crc, which may come in several writes):
 * 0F05 status (5500 while an update is under way, else AA00), 0F01 request (data: the 4-byte sum of
 * the image's bytes, the 4-byte version), 0F02 packet (data: offset(4), 256 bytes, their CRC),
 * 0F03 finish. Each is answered 51 10 id(2) result(2) crc, result AA00 or 55 + error code; a good
 * packet goes unanswered (the app sends the next on its timer). Finish with the requested sum
 * installs the packets' bytes as the new firmware and its version as the MCU version.
 */
public class BmsDevice {
    public static final int REGISTERS = 0x200;
    private final int[] registers = new int[REGISTERS];
    private final List<String> received = new ArrayList<>();
    public static final int HISTORY = 0x100, VERSION_MCU = 0xB1, PASSWORD = 0xC9;
    private final List<String> history = new ArrayList<>();
    private boolean boot;
    private long bootSum = -1;
    private final List<String> bootLines = new ArrayList<>();
    private byte[] firmware;
    private final java.io.ByteArrayOutputStream binFrame = new java.io.ByteArrayOutputStream();
    private long binSum = -1;
    private byte[] binVersion;
    private final TreeMap<Long, byte[]> binImage = new TreeMap<>();
    private final java.util.Set<Integer> kept = new java.util.HashSet<>();

    /** Writes text into count registers from address (ASCII, zero-padded). */
    public synchronized void setText(int address, int count, String text) {
        byte[] b = Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), count * 2);
        for (int i = 0; i < count; i++) registers[address + i] = ((b[i * 2] & 0xFF) << 8) | (b[i * 2 + 1] & 0xFF);
    }

    public synchronized String getText(int address, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count * 2; i++) {
            int c = (registers[address + i / 2] >> (i % 2 == 0 ? 8 : 0)) & 0xFF;
            if (c != 0) sb.append((char) c);
        }
        return sb.toString();
    }

    /** Adds a fault record: 26 bytes (hex) from the time (year-2000, month, day, h, m, s) to the fault code. */
    public synchronized void addHistory(String fieldsHex) {
        history.add(fieldsHex.toUpperCase());
    }

    /** The firmware the last update installed, or null. */
    public synchronized byte[] firmware() {
        return firmware;
    }

    public synchronized void setRegister(int address, int value) {
        registers[address] = value & 0xFFFF;
    }

    /** The device keeps this register as it is: a single write to it is answered (echoed) but not stored. */
    public synchronized void keep(int address) {
        kept.add(address);
    }

    /** Sets consecutive registers from address. */
    public synchronized void setRegisters(int address, int... values) {
        for (int i = 0; i < values.length; i++) setRegister(address + i, values[i]);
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
        if (request.length >= 5 && (request[0] & 0xFF) == 0xA5 && (request[1] & 0xFF) == 0x40) {
            byte[] reply = boot(request);
            if (reply != null) replies.add(reply);
            return replies;
        }
        if (binFrame.size() > 0 || (request.length >= 2 && (request[0] & 0xFF) == 0x81 && (request[1] & 0xFF) == 0x10)) {
            byte[] reply = bin(request);
            if (reply != null) replies.add(reply);
            return replies;
        }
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
                if (address >= HISTORY && second == 0x7F) {
                    if (history.isEmpty()) break;
                    StringBuilder sb = new StringBuilder("D203FE");
                    for (int i = (address - HISTORY) * 7; i < (address - HISTORY) * 7 + 7 && i < history.size(); i++) {
                        String record = String.format("%04X%04X001B", i + 1, history.size()) + history.get(i);
                        sb.append(record).append(crc(record).substring(0, 2)).append("00");
                    }
                    while (sb.length() < 6 + 0xFE * 2) sb.append('0');
                    replies.add(frame(sb.toString()));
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
                if (!kept.contains(address)) registers[address] = second;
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

    /** One boot loader frame; null (no answer) for a frame whose sum or length is wrong. */
    private byte[] boot(byte[] request) {
        int len = request[3] & 0xFF;
        if (request.length != len + 5 || sum(request, request.length - 1) != (request[request.length - 1] & 0xFF)) return null;
        int cmd = request[2] & 0xFF;
        int error = 0;
        if (cmd == 0x01) {
            boot = true;
            bootSum = -1;
        } else if (!boot) {
            return null;
        } else if (cmd == 0x02) {
            bootSum = ((long) word(request, 4) << 16) | word(request, 6);
        } else if (cmd == 0x03) {
            bootLines.clear();
        } else if (cmd == 0x04) {
            String line = new String(request, 4, len, StandardCharsets.US_ASCII).replace("\0", "");
            if (!line.matches("S3([0-9A-Fa-f]{2}){6,}") || !crcS3(line)) error = 0x04;
            else bootLines.add(line);
        } else if (cmd == 0x05) {
            long total = 0;
            for (String line : bootLines) for (byte c : line.getBytes(StandardCharsets.US_ASCII)) total += c;
            if (bootLines.isEmpty() || (total & 0xFFFFFFFFL) != bootSum) {
                error = 0x06;
            } else {
                TreeMap<Long, byte[]> image = new TreeMap<>();
                for (String line : bootLines) {
                    byte[] b = bytes(line.substring(2));
                    image.put(Long.parseLong(line.substring(4, 12), 16), Arrays.copyOfRange(b, 5, b.length - 1));
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (byte[] data : image.values()) out.write(data, 0, data.length);
                firmware = out.toByteArray();
                setText(VERSION_MCU, 8, new String(Arrays.copyOf(firmware, 16), StandardCharsets.US_ASCII).replace("\0", ""));
                boot = false;
            }
        } else {
            error = 0x01;
        }
        byte[] reply = {(byte) 0xA5, (byte) 0xFF, (byte) cmd, 0x08, (byte) (error == 0 ? 1 : 0), (byte) error, 0, 0, 0, 0, 0, 0x5A, 0};
        reply[12] = (byte) sum(reply, 12);
        return reply;
    }

    /** One write of a bin boot loader frame; the reply when it completes a frame that asks for one. */
    private byte[] bin(byte[] part) {
        binFrame.write(part, 0, part.length);
        byte[] f = binFrame.toByteArray();
        if (f.length < 6 || f.length < 8 + 2 * word(f, 4)) return null;
        binFrame.reset();
        String hex = hex(f);
        if (f.length != 8 + 2 * word(f, 4) || !crc(hex.substring(0, hex.length() - 4)).equals(hex.substring(hex.length() - 4))) return null;
        int id = word(f, 2), result = 0xAA00;
        if (id == 0x0F05) {
            if (binSum >= 0) result = 0x5500;
        } else if (id == 0x0F01) {
            binSum = ((long) word(f, 6) << 16) | word(f, 8);
            binVersion = Arrays.copyOfRange(f, 10, 14);
            binImage.clear();
        } else if (binSum < 0) {
            result = 0x550A;
        } else if (id == 0x0F02) {
            String data = hex.substring(20, hex.length() - 8);
            if (crc(data).equals(hex.substring(hex.length() - 8, hex.length() - 4))) {
                binImage.put(((long) word(f, 6) << 16) | word(f, 8), bytes(data));
                return null;
            }
            result = 0x5504;
        } else if (id == 0x0F03) {
            byte[] image = new byte[binImage.isEmpty() ? 0 : (int) (binImage.lastKey() + binImage.lastEntry().getValue().length)];
            long total = 0;
            for (java.util.Map.Entry<Long, byte[]> e : binImage.entrySet()) System.arraycopy(e.getValue(), 0, image, e.getKey().intValue(), e.getValue().length);
            for (byte b : image) total += b & 0xFF;
            if (image.length == 0 || (total & 0xFFFFFFFFL) != binSum) {
                result = 0x5506;
            } else {
                firmware = image;
                setRegisters(VERSION_MCU, word(binVersion, 0), word(binVersion, 2), 0, 0, 0, 0, 0, 0);
                binSum = -1;
            }
        } else {
            result = 0x5501;
        }
        return frame(String.format("5110%04X%04X", id, result));
    }

    /** An S3 line: count, 4 address bytes, data, and the ones' complement of the sum of the rest. */
    private static boolean crcS3(String line) {
        byte[] b = bytes(line.substring(2));
        return (b[0] & 0xFF) == b.length - 1 && ((~sum(b, b.length - 1)) & 0xFF) == (b[b.length - 1] & 0xFF);
    }

    static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += b[i] & 0xFF;
        return s & 0xFF;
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
