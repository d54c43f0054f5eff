/*
 * Unpacks an update zip next to itself and reads a Base64-encoded JSON Config from the extracted
 * config.txt. It accepts the package only if a two-byte running checksum over the extracted
 * rom.bin matches the one stored in that config. ckZip must run first: it sets the static ROM file
 * that getRomBinFileByte later reads whole into memory, and the config and checksum fields are
 * static state shared by every call. copyAssetsSingleFile is a separate helper that copies one
 * asset into a directory.
 */
package valledor.com.netbasestation.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import valledor.com.netbasestation.bean.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件安全检测工具类
 */
public class FileUtils {
    private static Config config;
    private static int checksumA = 0;
    private static int checksumB = 0;
    private static String configJson = "config.txt";
    private static String romBin = "rom.bin";
    private static File ROM;

    public static byte[] getRomBinFileByte() {
        // ROM is null only before the first ckZip call. ckZip assigns it before unzipping or
        // checking, so this guard does not show whether the checksum matched.
        if (ROM == null) {
            System.out.println("\u5347\u7ea7\u5305\u6821\u9a8c\u672a\u901a\u8fc7");
            return null;
        }
        try (RandomAccessFile r = new RandomAccessFile(ROM, "rw")) {
            byte[] buffer = new byte[(int) ROM.length()];
            while (r.read(buffer) != -1) { }
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    public static Config ckZip(File zip) {
        try {
            // Both config.txt and rom.bin are expected in the zip's own directory, which is where
            // unZipFile extracts entries.
            File configFile = new File(zip.getParentFile().getAbsolutePath(), configJson);
            ROM = new File(zip.getParentFile().getAbsolutePath(), romBin);
            if (!unZipFile(zip.getAbsolutePath())) {
                return null;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
            StringBuilder configStr = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                configStr.append(line);
            }
            br.close();
            // Lines are joined without newlines, so the Base64 text may be split across several
            // lines in the file.
            String json = new String(Base64.decode(configStr.toString(), Base64.NO_WRAP));
            Gson gson = new Gson();
            config = gson.fromJson(json, Config.class);

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(ROM));
            checksumA = 0;
            checksumB = 0;
            int readIn;
            // Two running sums, each kept to 8 bits: checksumA adds each byte, and checksumB adds
            // each new checksumA. For example, bytes 0x01 then 0x02 give A = 1 then 3 and B = 1
            // then 4.
            while ((readIn = bis.read()) != -1) {
                checksumA += (readIn & 0xFF);
                checksumA &= 0xFF;
                checksumB += checksumA;
                checksumB &= 0xFF;
            }
            bis.close();
        } catch (Exception e) {
            return null;
        }
        // Each sum is cast to byte before comparing, so a sum of 200 is compared as -56. The first
        // checksum entry must match A and the second must match B.
        if (config != null && (byte) checksumA == config.getChecksum()[0] && (byte) checksumB == config.getChecksum()[1]) {
            return config;
        }
        return null;
    }

    /**
     * 把assets的文件拷贝到文件的路径下面
     */
    public static boolean copyAssetsSingleFile(Context context, String assetsDirPath, String fileName) {
        // assetsDirPath is created if missing. The asset keeps its own name inside it, replacing
        // any existing file, and any read or write error returns false.
        File file = new File(assetsDirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("--Method--", "copyAssetsSingleFile: cannot create directory.");
                return false;
            }
        }
        try {
            InputStream is = context.getAssets().open(fileName);
            File resultFile = new File(file, fileName);
            FileOutputStream fos = new FileOutputStream(resultFile);
            byte[] buffer = new byte[1024];

            int byteCount;
            while (-1 != (byteCount = is.read(buffer))) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 解压到压缩包所在目录
    public static boolean unZipFile(String fileName) {
        boolean success = false;
        // 创建解压目标目录（以“/”结尾）
        String outputDirectory = createSeparator(new File(fileName).getParentFile().getAbsolutePath());
        // 打开压缩文件
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return success;
        }
        // Entries are streamed one at a time, and each file entry is written to outputDirectory
        // followed by its path inside the zip.
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        ZipEntry zipEntry = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // 文件路径
                String filePath = zipEntry.getName();
                // 跳过解压到目标目录之外的条目
                if (!new File(outputDirectory + filePath).getCanonicalPath()
                        .startsWith(new File(outputDirectory).getCanonicalPath() + File.separator)) {
                    // An entry such as ../x resolves outside the output directory, so it is
                    // neither created nor written.
                    continue;
                }
                // Parent folders are made first so that the FileOutputStream below can open nested
                // paths.
                createSubFolders(filePath, outputDirectory);
                // 如果指定文件是目录，创建该目录
                if (zipEntry.isDirectory()) {
                    new File(outputDirectory + filePath).mkdirs();
                    continue;
                }
                // 创建输出文件
                bufferedOutputStream =
                        new BufferedOutputStream(new FileOutputStream(outputDirectory + filePath));
                byte[] buffer = new byte[2048];
                // 每次读取2k
                int readByte = 0;
                // 从输入流中读取实际数据， 写到输出
                while ((readByte = zipInputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, readByte);
                }
                // 刷新缓冲流到文件
                bufferedOutputStream.flush();
                // 释放流
                bufferedOutputStream.close();
            }
            // Reached only if every entry was read without an IOException; a missing zip has
            // already returned false above.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            try {
                if (zipInputStream != null) {
                    zipInputStream.closeEntry();
                    zipInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    // 生成目录树
    private static void createSubFolders(String filePath, String outputDirectory) {
        // 多级目录数组
        String[] dirs = filePath.split("/");
        // 最后一个是文件名
        if (dirs.length <= 1) {
            // A name with no '/' sits directly in the output directory, so there are no folders to
            // create.
            return;
        }
        String tmpPath = outputDirectory;
        for (int i = 0; i < dirs.length - 1; i++) {
            // Builds the path cumulatively: a/b/c.txt creates outputDirectory + a/, then
            // outputDirectory + a/b/.
            tmpPath += dirs[i] + "/";
            File tmpFile = new File(tmpPath);
            if (!tmpFile.exists()) {
                // 不存在，创建
                tmpFile.mkdirs();
            }
        }
    }

    /**
     * 如果传入的文件路径末尾没有“/”，补上
     */
    private static String createSeparator(String outputDirectory) {
        File file = new File(outputDirectory);
        // 如果目标目录不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        String separator = "";
        if (!outputDirectory.endsWith("/"))
            separator += "/";
        return outputDirectory + separator;
    }
}
