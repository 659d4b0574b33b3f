/*
 * Static helpers used across the app: converting dp to pixels, choosing a pet status code from
 * stored food and dung counts and the feeding time, building a centered custom toast, and testing
 * whether a Hangul syllable has a final consonant. The file readers take fixed-width text records
 * from word files under the app's files directory. They also copy an image's 100-byte blocks out
 * of a combined sum file into a PNG, using an index of 8-byte end positions. The record readers
 * share decodeKsc5601 and decodeUtf8, which turn a byte slice into a trimmed string and give an
 * empty string on failure. isNetworkAvailable reports whether Wi-Fi or mobile data is connected or
 * connecting.
 */
package com.zalrotro.child.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.child.AppContext;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.korea.study.basic.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppUtils {

    /*
     * dp 크기를 pixel 크기로 변환
     */
    private static float getDensity() {
        // Returns densityDpi (for example 320 on an xhdpi screen), not a scale factor, so dpToPx
        // divides it by DENSITY_DEFAULT (160).
        return AppContext.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    public static int dpToPx(float dps) {
        // Example: 10 dp at 320 dpi gives 10 * (320 / 160) = 20 px; the int cast truncates, so
        // 10.7 px becomes 10.
        return (int)(dps * (getDensity() / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Returns a status code: 3 when over five hours have passed, there is no food and dung is
     * present; 2 when dung is present otherwise; 1 when over five hours have passed and there is
     * no dung; 0 for anything else or right after feeding.
     */
    public static int getUsageStatus(int dungFeedNumber) {
        int foodNum = AppPrefs.getFoodNumber();
        int dungNum = AppPrefs.getDungNumber();

        int state = 0;

        // A zero argument counts as a fresh feeding: the current time is stored in seconds and the
        // state stays 0.
        if (dungFeedNumber == 0) {
            // 먹이를 준 시간을 기록함 (현재 시간을 sec로 변경)
            AppPrefs.setFeedStartDate(System.currentTimeMillis()/1000);
        } else {
            try {
                long prevDate = AppPrefs.getFeedStartDate(); // 먹이를 준 시점 (sec)
                long curDate = System.currentTimeMillis()/1000; // 현재 시점 (sec)

                // Integer division truncates to whole hours, so 5 h 59 min gives 5 and fails the >
                // 5 test; the check first passes at 6 full hours.
                long timeCheck = (curDate - prevDate)/3600; // 먹이를 준 시점으로부터 얼마지났는지 검사 (hour)

                if (timeCheck > 5) { // 5시간이 지나면 체크
                    if (foodNum == 0) { // 먹이부족인데,
                        if (dungNum > 0) // 배설물이 있으면 배설물 씻기 버튼 표시
                            state = 3;
                        else // 배설물 없으면 .. 채집나가기!
                            state = 1;
                    } else { // 먹이 여유는 있음
                        if (dungNum > 0) { // 배설물 있음
                            state = 2;
                        } else { // 배설물 없음..(딱히 할일이..) .. .. .. 채집나가기
                            state = 1;
                        }
                    }
                } else {
                    // Within five hours only dung matters; with no dung the state stays 0.
                    if (dungNum > 0) { // 배설물이 있으면 배설물 씻기 버튼 표시
                        state = 2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }



    /*
     * 토스트 메세지 정의
     */
    @SuppressLint("InflateParams")
    public static Toast makeToast(String message, int length) {
        LayoutInflater inflater =  (LayoutInflater) AppContext.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, hence the suppressed lint warning; the toast takes the view
        // through setView.
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView text = layout.findViewById(R.id.zalrotro_toast);
        text.setText(message);

        Toast toast = new Toast(AppContext.getContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(length);
        toast.setView(layout);

        return toast;
    }

    /**
     * Picks the file and record size from langType: 0 English (50 bytes), 1 Korean (30), 2 Chinese
     * (50), 3 Japanese (50), 4 image index (7), 5 explanation (100). Types 2 and 3 decode as
     * UTF-8, the others as KSC5601. Example: langType 1, position 4 reads bytes 120–149 of
     * korea.dat.
     */
    public static String readDataEntry(int position, int langType) {
        String path = AppContext.getContext().getFilesDir().getPath();
        int entry = 0, entrySize = 0, langindex = 0;
        switch (langType) {
            case 0: // e
                entry = position;
                entrySize = 50;
                langindex = 0;
                path += "/Zalrotro/wordDir/english.dat";
                break;
            case 1: // k
                entry = position;
                entrySize = 30;
                langindex = 0;
                path += "/Zalrotro/wordDir/korea.dat";
                break;
            case 2: // c
                entry = position;
                entrySize = 50;
                langindex = 1;
                path += "/Zalrotro/wordDir/chinaword.dat";
                break;
            case 3: // h
                entry = position;
                entrySize = 50;
                langindex = 1;
                path += "/Zalrotro/wordDir/japanword.dat";
                break;
            case 4: // image
                entry = position;
                entrySize = 7;
                langindex = 0;
                path += "/Zalrotro/wordDir/image.idx";
                break;
            case 5: // explain
                entry = position;
                entrySize = 100;
                langindex = 0;
                path += "/Zalrotro/wordDir/explain.dat";
                break;
        }

        // Any other langType leaves path as the bare files directory, so opening it throws, the
        // trace is printed and an empty string is returned.
        String st = "";
        byte[] b = new byte[entrySize];
        try {
            RandomAccessFile random = new RandomAccessFile(path, "r");
            // The offset is position times record size; a read past the end leaves the rest of the
            // fresh zeroed buffer, which the trims strip.
            random.seek(entry * entrySize);
            random.read(b, 0, entrySize);
            if (langindex == 0)
                st = decodeKsc5601(b, 0, entrySize - 1);
            else
                st = decodeUtf8(b, 0, entrySize - 1);
            random.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return st.trim();
    }

    /**
     * Copies b[n1..n2] inclusive, decodes it as KSC5601 and trims it; any exception, such as an
     * out-of-range index, yields an empty string instead.
     */
    private static String decodeKsc5601(byte[] b, int n1, int n2) {

        String temp = "";
        try {
            byte[] tempbytes = new byte[n2 - n1 + 1];

            for (int i = n1; i <= n2; i++)
                tempbytes[i - n1] = b[i];

            temp = new String(tempbytes, "KSC5601");
            temp = temp.trim();

        } catch (Exception e) {
            return "";
        }

        return temp;
    }

    /**
     * Counts the 50-byte records in insectname.dat, then reads and decodes each into one array
     * slot; if the file cannot be opened the count stays 0 and an empty array is returned.
     */
    public static String[] loadInsectNames() {
        String path = AppContext.getContext().getFilesDir().getPath();
        path += "/Zalrotro/wordDir/insectname.dat";

        int count = 0, entrySize = 50;
        try {
            RandomAccessFile random = new RandomAccessFile(path, "r");
            // Adding 1 before dividing counts a file one byte short of a whole record as full: 999
            // bytes gives 1000 / 50 = 20, and 1000 bytes gives 1001 / 50 = 20.
            count = (int) (random.length() + 1) / entrySize;
            random.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] result = new String[count];

        try {
            RandomAccessFile random = new RandomAccessFile(path, "r");
            byte[] b = new byte[entrySize];
            for (int i = 0; i < count; i++) {
                random.seek(i * entrySize);
                random.read(b, 0, entrySize);
                result[i] = AppUtils.decodeKsc5601(b, 0, entrySize - 1).trim();
            }
            random.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Slots after a failure partway through the loop stay null.
        return result;
    }


    /*
     * 단어 교육용 이미지를 추출함
     */
    public static String extractWordImage(String id) {
        // ---------- 1st. 예외처리
        if (id.charAt(0) > 0x3C) { // 숫자 형식이 아닌 데이터 예외 처리
            return "-1";
        }

        // Non-numeric text that passes the first-character check makes parseInt throw to the
        // caller, since this is outside the try.
        int idn = Integer.parseInt(id);
        // Ids are 1-based; zero and negatives return "-1".
        if (idn < 1) {
            return "-1";
        }

        // ---------- 2nd. 입력값 연산처리
        String path = AppContext.getContext().getFilesDir().getPath();
        String dir = path + "/Zalrotro/wordImg/";
        File fd = new File(dir);
        String zalrotroIdx = fd.getAbsolutePath() + "/";

        final String accessSumPath = zalrotroIdx + "totalchild.sum";
        final String accessIdxPath = zalrotroIdx + "totalchild.idx";

        // The earlier extraction at this fixed path is deleted first, because the "rw" open below
        // does not truncate and a shorter image would keep the old file's trailing bytes.
        String savePath = path + "/Zalrotro/wordDir/image.png";
        File fileDelete = new File(savePath);
        fileDelete.delete();

        // ---------- 3rd. byte형식 변환 (추출) (결과가 전달되는 마지막 단계 후처리)
        // Declared outside the try so the catch can close a file left open.
        RandomAccessFile random = null;
        try {
            int readStartPosition = 0, readEndPosition = 0, entrySize = 0;
            byte[] b = null;

            // idx 파일에서 몇 번부터 몇 번 데이터까지 있는지 확인 과정
            entrySize = 8;
            // Each idx record is 8 bytes holding a decimal block number: record idn-1 is where
            // image idn ends, and record idn-2 (the previous image's end) is where it starts.
            b = new byte[entrySize];

            random = new RandomAccessFile(accessIdxPath, "r");
            // Example: idn 3 reads bytes 16–23 for the end and 8–15 for the start; values 120 and
            // 95 copy blocks 95 to 119.
            random.seek((idn - 1) * entrySize);
            random.read(b, 0, entrySize);
            String position = decodeKsc5601(b, 0, entrySize - 1);

            readEndPosition = Integer.parseInt(position);

            if (idn > 1) {
                random.seek((idn - 2) * entrySize);
                random.read(b, 0, entrySize);
                position = decodeKsc5601(b, 0, entrySize - 1);

                readStartPosition = Integer.parseInt(position);
            } else
                readStartPosition = 0;

            random.close();

            // sum 파일에서 idx 파일을 통해 찾은 위치로 데이터를 추출
            entrySize = 100;
            b = new byte[entrySize];

            random = new RandomAccessFile(accessSumPath, "r");
            final RandomAccessFile outRandom = new RandomAccessFile(savePath, "rw");
            // A span under two blocks counts as no image and gives "-1", though the output file
            // was already created empty.
            if (readEndPosition - readStartPosition < 2) {
                savePath = "-1";
            } else {
                for (int i = readStartPosition; i < readEndPosition; i++) {
                    random.seek(i * entrySize);
                    random.read(b, 0, entrySize);
                    outRandom.seek((i - readStartPosition) * entrySize);
                    // Whole blocks are written, so a successful copy is exactly (end - start) *
                    // 100 bytes long.
                    outRandom.write(b);
                }
            }
            random.close();
            outRandom.close();

        } catch (FileNotFoundException e) {
            // A missing idx or sum file gives "-1". Other errors, such as an unparsable position,
            // are printed, the file still open is closed, and "-1" is returned too.
            return "-1";
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (random != null) random.close();
            } catch (IOException ignored) {
            }
            return "-1";
        }

        return savePath;
    }

    /**
     * Same slicing and trimming as decodeKsc5601, but with UTF-8; malformed bytes become
     * replacement characters rather than an exception.
     */
    private static String decodeUtf8(byte[] b, int n1, int n2) {

        String temp = "";
        try {
            byte[] tempbytes = new byte[n2 - n1 + 1];

            for (int i = n1; i <= n2; i++)
                tempbytes[i - n1] = b[i];

            temp = new String(tempbytes, "UTF-8");
            temp = temp.trim();

        } catch (Exception e) {
            return "";
        }

        return temp;
    }

    /*
     * 네트워크 연결 여부 검사 메소드
     */
    public static boolean isNetworkAvailable() {
        try {
            // Wi-Fi is tested before mobile, and CONNECTING counts as available. getNetworkInfo
            // returns null for a network type the device lacks; the resulting NullPointerException
            // is reported as no network without trying the other type.
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi 연결 상태 검사
            NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                return true;
            }
            NetworkInfo.State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /*
     * 미리보기 이미지를 preimage.png로 추출함
     */
    public static String extractPreImage(String id) {
        //	정상적이지 않은 입력 예외처리
        if (id.charAt(0) > 0x3C) // 숫자 형식이 아닌 데이터 예외 처리
        {
            return "-1";
        }

        int idn = Integer.parseInt(id);
        if (idn < 1) {
            return "-1";
        }

        // 우선, zalrotroIdx 경로를 얻어 와야함
        String path = AppContext.getContext().getFilesDir().getPath();
        String dir = path + "/Zalrotro/wordImg/";
        File fd = new File(dir);
        String zalrotroIdx = fd.getAbsolutePath() + "/";

        final String accessSumPath = zalrotroIdx + "totalchild.sum";
        final String accessIdxPath = zalrotroIdx + "totalchild.idx";

        // Same idx/sum lookup as extractWordImage, but written to preimage.png, so a preview and a
        // word image can exist side by side.
        String savePath = path + "/Zalrotro/wordDir/preimage.png";
        File fileDelete = new File(savePath);
        fileDelete.delete();

        // sum과 idx 내용을 읽어들여서 sum은 png 형태로 바꾸어서 적용
        // Declared outside the try so the catch can close a file left open.
        RandomAccessFile random = null;
        try {
            int readStartPosition = 0, readEndPosition = 0, entrySize = 0;
            byte[] b = null;

            // idx 파일에서 몇 번부터 몇 번 데이터까지 있는지 확인 과정
            entrySize = 8;
            b = new byte[entrySize];
            random = new RandomAccessFile(accessIdxPath, "r");
            random.seek((idn - 1) * entrySize);
            random.read(b, 0, entrySize);
            String position = decodeKsc5601(b, 0, entrySize - 1);

            readEndPosition = Integer.parseInt(position);

            if (idn > 1) {
                random.seek((idn - 2) * entrySize);
                random.read(b, 0, entrySize);
                position = decodeKsc5601(b, 0, entrySize - 1);

                readStartPosition = Integer.parseInt(position);
            } else {
                readStartPosition = 0;
            }

            random.close();

            // sum 파일에서 idx 파일을 통해 찾은 위치로 데이터를 추출
            entrySize = 100;
            b = new byte[entrySize];
            random = new RandomAccessFile(accessSumPath, "r");
            final RandomAccessFile outRandom = new RandomAccessFile(savePath, "rw");
            if (readEndPosition - readStartPosition < 2) {
                savePath = "-1";
            } else {
                for (int i = readStartPosition; i < readEndPosition; i++) {
                    random.seek(i * entrySize);
                    random.read(b, 0, entrySize);
                    outRandom.seek((i - readStartPosition) * entrySize);
                    outRandom.write(b);
                }
            }
            random.close();
            outRandom.close();

        } catch (FileNotFoundException e) {
            return "-1";
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (random != null) random.close();
            } catch (IOException ignored) {
            }
            return "-1";
        }

        return savePath;
    }

    /*
     * 마지막 글자(한글)에 받침이 있는지 검사
     */
    public static boolean hasFinalConsonant(String str) {
        // Trailing spaces are ignored; an empty or blank string returns false.
        str= str.trim();
        if (str.isEmpty()) {
            return false;
        }
        char lastChar = str.charAt(str.length() - 1);
        // Only precomposed Hangul syllables U+AC00–U+D7A3 are tested; anything else, including
        // Latin letters, returns false.
        if (lastChar < 0xAC00 || lastChar > 0xD7A3) {
            return false;
        }
        // Syllables cycle through 28 final forms, with index 0 meaning none. Example: U+AC01 gives
        // 1 % 28 = 1, true; U+AC00 gives 0, false.
        lastChar = (char) ((lastChar - 0xAC00) % 28);
        return (lastChar > 0);
    }
}
