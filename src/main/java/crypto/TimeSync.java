/*
 * Turns a pair of 16-bit values into a scrambled pair whose scrambling changes with the calendar
 * day, using a local clock corrected by a network time offset. The constructor loads a cached end
 * time and offset from settings text. When that cache is absent or expired, it runs an NtpTask
 * whose callback stores a new offset, writes a 30-day cache and sets status on the failure cases.
 * encrypt reads clock.now() plus offsetMillis, so until that asynchronous callback runs it uses
 * the cached offset or zero.
 */
package crypto;

import android.content.Context;

import app.beacon.ServiceUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TimeSync {
    /**
     * Wall-clock source read by encrypt and the constructor; the constructor sets it to
     * System.currentTimeMillis(), and replacing it changes which day encrypt keys on.
     */
    public Clock clock;
    /**
     * Milliseconds added to clock.now(); it stays 0 until it is loaded from the settings text or
     * set by the network callback.
     */
    public long offsetMillis = 0L;
    /**
     * True when the settings text was non-empty; on a failed network result this picks 1002 or
     * 1001 instead of 1003.
     */
    public boolean cached = false;
    /**
     * Starts at 1000. The constructor and the network callback overwrite it in the cases they
     * handle, while a successful network result leaves it unchanged.
     */
    public int status = 1000;
    /**
     * Seconds from the start of a non-leap year to the start of each month, indexed by month minus
     * one; for example, entry 1 is 31 * 86400 = 2678400. encrypt adds the leap day separately.
     */
    public static final int[] monthOffsets = { 0, 2678400, 5097600, 7776000, 10368000, 13046400, 15638400, 18316800, 20995200, 23587200,
            26265600, 28857600 };
    public static TimeSync instance = null;

    /**
     * Gregorian rule: 2000 is leap (divisible by 400), 1900 is not (divisible by 100), and 1968 is
     * (divisible by 4).
     */
    public static boolean isLeapYear(int year) {
        if (year % 400 == 0) {
            return true;
        }
        if (year % 4 != 0 || year % 100 == 0) {
            return false;
        }
        return true;
    }

    /**
     * Only the low 16 bits of start and random are used. The inputs come back unchanged unless bit
     * 0x8000 of start is set. Otherwise the high byte of start is kept as the high byte of first,
     * and the other 24 bits are permuted, byte-reversed, rotated and XORed with table values
     * chosen by a day-based key.
     */
    public IntPair encrypt(int start, int random) {
        IntPair pair = new IntPair();
        if ((start & 0x8000) > 0) {
            byte[] intBuffer = new byte[4]; // int to byte
            byte[] dataKey = new byte[16];
            // The corrected time; every calendar field below comes from it.
            long nowTS = clock.now() + offsetMillis;
            long createTS = nowTS;

            int count = 0, days = 0;
            // Calendar uses the default time zone, so the day and hour follow local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createTS);
            int nowYear = calendar.get(Calendar.YEAR);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int time = hour * 100 + minute; // 14:23 -> 1423
            // Bit 13 of start, either 0 or 1; it is the day parity the key day must have.
            int type = (start & 0x2000) >> 13;
            int yearOffset = 0;
            int ts_starts = 0;
            // Builds the seconds from the start of 1966 to the start of today. For 1968-03-02 this
            // is 2*365 days, no leap day from 1966 or 1967, 59 days from monthOffsets[2], one leap
            // day because 1968 is leap and March is past February, plus 1 day: 791 days in all.
            yearOffset = nowYear - 1966;
            count = 0;
            yearOffset *= 86400 * 365;
            // Counts leap years before nowYear only; the current year's leap day is added below,
            // and only after February.
            for (int i = 1966; i < nowYear; i++) {
                if (TimeSync.isLeapYear(i)) {
                	count++;
                }
            }
            yearOffset += (86400 * count) + TimeSync.monthOffsets[nowMonth - 1];
            if (nowMonth > 2 && TimeSync.isLeapYear(nowYear)) {
                yearOffset += 86400;
            }
            yearOffset += ((nowDay - 1) * 86400);
            count = yearOffset;
            // Whole days since the start of 1966; its parity is compared with type.
            days = count / 86400;
            // When today's parity differs from type, the key day moves to yesterday at or before
            // 12:00 and to tomorrow after it. Either neighbour has the other parity, so the day of
            // ts_starts always has parity type. For example, day 791 is odd, so with type 0 and
            // time 0930 the key day becomes 790.
            if (days % 2 != type) { // days 홀수 일 경우 '홀' 이어야 하고 days 짝수일
                                    // 경우 짝이어야 한다
                if (time >= 0000 && time <= 1200) { // 0시부터 12시사이
                    ts_starts = yearOffset - 86400;
                } else { // 12시부터 24시사이
                    ts_starts = yearOffset + 86400;
                }
            } else {
                ts_starts = yearOffset;
            }

            // Packs start and random as four big-endian bytes; the low byte of random then gives a
            // key row index from 0 to 255.
            intBuffer[0] = (byte)((start >> 8) & 0xFF);
            intBuffer[1] = (byte)(start & 0xFF);
            intBuffer[2] = (byte)((random >> 8) & 0xFF);
            intBuffer[3] = (byte)(random & 0xFF);
            short key_index_first = (short)(intBuffer[3] & 0xFF);
            // Copies the first 16 entries of the chosen row; each is used below as a bit offset in
            // the permutation.
            for (int i = 0; i < 16; i++) {
                dataKey[i] = (byte)CipherTables.substitutionBoxes[key_index_first][i];
            }
            // Saved because intBuffer is overwritten later; it becomes the high byte of first
            // unchanged, so bits 0x8000 and 0x2000 survive.
            byte first_byte = intBuffer[0];
            count = 0x00000000;
            // fourByte holds the 24 bits that follow first_byte: the low byte of start, then the
            // two bytes of random.
            count = (intBuffer[1] & 0xFF) << 16;
            count |= (intBuffer[2] & 0xFF) << 8;
            count |= (intBuffer[3] & 0xFF);
            int fourByte = count;
            count = 0;
            // move each of the top 16 bits to the position given by the key table
            for (int i = 0; i < 16; i++) {
            	short byte_index = dataKey[i];
                // Bit 23 - i of the source moves to bit 23 - dataKey[i]; with i running from 0 to
                // 15, this covers the top 16 of the 24 bits.
                if (((1 << (23 - i)) & fourByte) != 0) {
                    count |= (1 << (23 - byte_index));
                }
                if (i == 15) {
                    // The low 8 bits, which chose the key row, are copied through without
                    // permutation.
                    count |= (fourByte & 0x000000FF);
                }
            }
            /* Extract 4 bytes back into 4 separate bytes */
            intBuffer[0] = (byte)((count >> 24) & 0xFF);
            intBuffer[1] = (byte)((count >> 16) & 0xFF);
            intBuffer[2] = (byte)((count >> 8) & 0xFF);
            intBuffer[3] = (byte)(count & 0xFF);
            /* 4 바이트 끝 */

            // timestamp as 8 upper-case hex characters, used as the AES key
            byte[] timestampKey = new byte[16];
            int i, pos, d;
            byte[] b = new byte[4];
            int casio = 0;

            // ts_starts as big-endian bytes, each written out below as two hex digits.
            b[0] = (byte)((ts_starts >> 24) & 0xFF);
            b[1] = (byte)((ts_starts >> 16) & 0xFF);
            b[2] = (byte)((ts_starts >> 8) & 0xFF);
            b[3] = (byte)(ts_starts & 0xFF);

            pos = 0;

            for( i = 0; i < 4; i++ )
            {
                for( d = 0; d < 2; d++ )
                {

                    if( d == 0 ){
                        // The byte is sign-extended to an int here, but the 0x0F mask below keeps
                        // only the wanted nibble.
                        casio = (short)b[i];
                        casio = casio >> 4;
                    }else{
                        casio = (short)b[i];
                    }
                    casio = casio & 0x0F;
            /* 0-F까지만 처리한다. */
                    switch( casio )
                    {
                        // Maps each nibble to ASCII '0'-'9' or 'A'-'F'. For ts_starts 0x1A2B3C4D
                        // this gives the eight characters 1A2B3C4D. The last eight key bytes stay
                        // zero, so the key is 16 bytes long and AES-128 is used.
                        case    0x0 :
                            timestampKey[pos] = 0x30;
                            pos++;
                            break;
                        case    0x1 :
                            timestampKey[pos] = 0x31;
                            pos++;
                            break;
                        case    0x2 :
                            timestampKey[pos] = 0x32;
                            pos++;
                            break;
                        case    0x3 :
                            timestampKey[pos] = 0x33;
                            pos++;
                            break;
                        case    0x4 :
                            timestampKey[pos] = 0x34;
                            pos++;
                            break;
                        case    0x5 :
                            timestampKey[pos] = 0x35;
                            pos++;
                            break;
                        case    0x6 :
                            timestampKey[pos] = 0x36;
                            pos++;
                            break;
                        case    0x7 :
                            timestampKey[pos] = 0x37;
                            pos++;
                            break;
                        case    0x8 :
                            timestampKey[pos] = 0x38;
                            pos++;
                            break;
                        case    0x9 :
                            timestampKey[pos] = 0x39;
                            pos++;
                            break;
                        case    0xA :
                            timestampKey[pos] = 0x41;
                            pos++;
                            break;
                        case    0xB :
                            timestampKey[pos] = 0x42;
                            pos++;
                            break;
                        case    0xC :
                            timestampKey[pos] = 0x43;
                            pos++;
                            break;
                        case    0xD :
                            timestampKey[pos] = 0x44;
                            pos++;
                            break;
                        case    0xE :
                            timestampKey[pos] = 0x45;
                            pos++;
                            break;
                        case    0xF :
                            timestampKey[pos] = 0x46;
                            pos++;
                            break;
                    }
                }
            }

            byte[] aesPlainBytes = null;
            try {
                aesPlainBytes = "alfj02j9d9@!en6$".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            byte[] encIdBytes = null;
            try {
                Key key = new SecretKeySpec(timestampKey, "AES");
                // PKCS5Padding pads AES's 16-byte blocks as PKCS7 does; every platform's default
                // provider has it, while Android 9 and later dropped BC's AES.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // A 16-byte input with PKCS5 padding gives 32 output bytes. Only the first byte is
                // used, so the table choice below depends only on ts_starts and changes only when
                // the key day changes.
                encIdBytes = cipher.doFinal(aesPlainBytes);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Row index from 0 to 255: column 0 chooses the rotation direction, column 1 the
            // amount, and columns 2 to 4 form a 24-bit XOR mask.
            int param_index = encIdBytes[0] & 0xFF;
            int bit_value = CipherTables.parameterTable[param_index][0];
            int parameter = CipherTables.parameterTable[param_index][1];
            count = 0x00000000;
            // Reassembles the permuted 24 bits with their byte order reversed, so intBuffer[3]
            // becomes the top byte.
            count |= (int)(intBuffer[3] & 0xFF) << 16;
            count |= (int)(intBuffer[2] & 0xFF) << 8;
            count |= (int)(intBuffer[1] & 0xFF);
            int shiftedBuffer;
            // rotate the 24-bit value by the table's parameter
            if (bit_value != 0) {
                shiftedBuffer = count >> parameter;
                shiftedBuffer |= count << (24 - parameter);
            } else {
                shiftedBuffer = count << parameter;
                shiftedBuffer |= count >> (24 - parameter);
            }
            int shiftCounter = 0x00000000;
            shiftCounter |= (int)(CipherTables.parameterTable[param_index][2] & 0xFF ) << 16;
            shiftCounter |= (int)(CipherTables.parameterTable[param_index][3] & 0xFF ) << 8;
            shiftCounter |= (int)(CipherTables.parameterTable[param_index][4] & 0xFF );
            shiftedBuffer = shiftedBuffer ^ shiftCounter;

            byte[] result = new byte[4];
            result[0] = (byte) (intBuffer[0] & 0xFF);
            count = shiftedBuffer;
            // Stored little-endian: result[1] is the low byte of shiftedBuffer and result[3] holds
            // its bits 16 to 23.
            result[1] = (byte)(count & 0xFF);
            result[2] = (byte)((count >> 8) & 0xFF);
            result[3] = (byte)((count >> 16) & 0xFF);

            // first is the saved high byte of start followed by the low byte, and second is the
            // middle byte followed by the top byte; both fall between 0 and 65535.
            count = (first_byte & 0xFF) << 8;
            count |= (result[1] & 0xFF);
            int first_sxor = count;
            count = (result[2] & 0xFF) << 8;
            count |= (result[3] & 0xFF);
            int second_sxor = count;

            pair.first = first_sxor;
            pair.second = second_sxor;
            return pair;
        }
        pair.first = start;
        pair.second = random;
        return pair;
    }

    public TimeSync(final Context context) {
        clock = new Clock() {
            public long now() {
                return System.currentTimeMillis();
            }
        };
        String settings_string = "";
        try {
            // Expects text of the form "endMillis,offset". An empty or null result leaves cached
            // false and settingsEndMillis at 0, so the network query always runs.
            settings_string = ServiceUtils.readSettingsFile(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long settingsEndMillis = 0;
        if (settings_string != null && settings_string.length() != 0) {
            cached = true;
            String[] dec_settings = settings_string.split(",");
            // The offset is parsed through Float, so a decimal value is accepted and truncated
            // toward zero. Text without a comma, or with a non-numeric field, throws out of the
            // constructor.
            settingsEndMillis = Long.parseLong(dec_settings[0]);
            offsetMillis = (long)Float.parseFloat(dec_settings[1]);
        }
        final long nowMillis = clock.now();
        if (nowMillis > settingsEndMillis) {
            // AsyncTask runs the query off the calling thread and delivers its result to
            // onNetworkTime on the main thread; the constructor returns before that happens.
            NtpTask task = new NtpTask();
            task.setOwner(new NtpTask.Callback() {
                @Override
                public void onNetworkTime(Long length) {
                    long networkMillis = length;
                    // No usable time came back: status becomes 1002 when a cached offset exists
                    // and 1003 otherwise, and the cached offset stays in use.
                    if (networkMillis == -1 || networkMillis == -2) {
                        // no response from the server (timeout or network error)
                        if (cached) {
                            status = 1002;
                        } else {
                            status = 1003;
                        }
                    } else if (networkMillis == 0) {
                        if (cached) {
                            status = 1001;
                        } else {
                            status = 1003;
                        }
                    } else {
                        // offset between the network time and the local clock
                        offsetMillis = networkMillis - clock.now();
                        // The new offset was measured against clock.now() at callback time, while
                        // the end time counts from the constructor's time: 30 * 86,400,000 =
                        // 2,592,000,000 ms later.
                        long endTimeMillis = nowMillis + 86400L * 1000 * 30; // plus 30 days
                        String endTimeMillisStr = Long.toString(endTimeMillis);
                        String offsetMillisStr = Long.toString(offsetMillis);
                        /**
                         * Save the end time and the offset time
                         */
                        String output = endTimeMillisStr + "," + offsetMillisStr;

                        FileOutputStream fos = null;
                        try {
                            // MODE_PRIVATE replaces any existing contents with the same
                            // "end,offset" layout the constructor parses.
                            fos = context.openFileOutput(
                                    "dec_settings.ini",
                                    Context.MODE_PRIVATE);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.write(output.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            task.execute();
        } else {
            // The cache is still valid, so the cached offset is kept and no network query is made.
            status = 1000;
        }
    }
}
