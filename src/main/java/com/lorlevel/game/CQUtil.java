/*
 * Reads the first line of /proc/meminfo once, parses its second whitespace-separated field as an
 * integer, and caches the result.
 */
package com.lorlevel.game;

import java.io.BufferedReader;
import java.io.FileReader;

public class CQUtil {
    private static int totalMemorySizeInByte= -1;
    public static int getTotalMemorySizeInByte() {
        if(-1 == totalMemorySizeInByte) {
            int memSize = 0;
            FileReader fr;
            try {
                fr = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(fr, 8192);
                // For the line "MemTotal: 3901232 kB", index 1 of the split is "3901232".
                String memSizeString = reader.readLine().split("\\s+")[1];
                reader.close();

                if(memSizeString != null) {
                    memSize = Integer.valueOf(memSizeString);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure leaves 0, which is cached too, so later calls never retry.
            totalMemorySizeInByte = memSize;
        }
        return totalMemorySizeInByte;
    }

}
