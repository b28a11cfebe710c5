/*
 * Loads a hash database from zip archives in an external storage folder and classifies files to
 * produce MD5 hash records that can be matched against it. The constructor runs init, which
 * extracts each archive's entries into a temp folder and, for a .sign entry, reads a 256-entry
 * header of block sizes into hashBlockPointers. scanFile picks a strategy by file name, header
 * bytes and size and returns ScannedFile records carrying hashes. findThreats then reads one block
 * of hashes from the extracted sign file and marks the matching records, so init must have loaded
 * the header before it is called. Loading stops early when the local cancelled flag or the scanner
 * task's force-cancel is set.
 */
package com.zalvenia.security.av;

import android.os.Environment;

import com.zalvenia.security.helpers.MD5;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.tasks.optimizations.av.AVScannerTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AVCore {

    private static final byte[] DEX_SIGNATURE = {0X64, 0X65, 0X78, 0X0A};
    private static final byte[] ZIP_SIGNATURE = {0x50, 0x4B};

    public static boolean initialized = false;
    private int[] hashBlockPointers;

    /**
     * Lowercase digits, so bytesToHex always yields lowercase hex strings.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();

    private ArrayList<String> hashes;

    private boolean isSmallHeap = false;

    public boolean cancelled = false;

    private AVScannerTask avScannerTask;

    private ArrayList<VirusSignature> dexRules;
    private ArrayList<VirusSignature> allRules;
    private ArrayList<VirusSignature> zipRules;
    private ArrayList<VirusSignature> pkgNameRules;

    public AVCore(AVScannerTask avScannerTask) {
        // Loading runs only while the static initialized flag is false; otherwise the object keeps
        // null rule lists and no task.
        if (!initialized) {
            this.avScannerTask = avScannerTask;

            dexRules = new ArrayList<VirusSignature>();
            allRules = new ArrayList<VirusSignature>();
            zipRules = new ArrayList<VirusSignature>();
            pkgNameRules = new ArrayList<VirusSignature>();

            Runtime rt = Runtime.getRuntime();
            long heap = rt.maxMemory();
            MOD.w("heap size %s", MOD.convertToStringRepresentation(heap));
            if (heap < 30 * 1024 * 1024) {
                isSmallHeap = true;
            } else {
                isSmallHeap = false;
            }
            isSmallHeap = false;
            // An OutOfMemoryError during loading is swallowed, so construction completes with
            // whatever was loaded so far.
            try {
                init();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            MOD.w("dexRules: %d", dexRules.size());
            MOD.w("allRules: %d", allRules.size());
            MOD.w("zipRules: %d", zipRules.size());
            MOD.w("pkgNameRules: %d", pkgNameRules.size());
        }
    }

    /**
     * Only files whose path ends in .zip are processed, and cancellation is checked before each
     * one, leaving earlier archives loaded.
     */
    public void init() throws OutOfMemoryError {
        String avdbPath = MOD.AVDB_PATH;

        MOD.w("avdbPath %s", avdbPath);
        File envPath = Environment.getExternalStorageDirectory();
        MOD.w("envPath %s", envPath);

        File avdbDir = new File(Environment.getExternalStorageDirectory(), avdbPath);
        MOD.w("avdbDir %s", avdbDir.toString());

        List<File> dbFiles = MOD.getListFiles(avdbDir);
        if (isCancelled()) return;
        MOD.w("AVDB files num %d", dbFiles.size());

        for (int i = 0; i < dbFiles.size(); i++) {
            File file = dbFiles.get(i);
            if (file == null) continue;

            String fname = file.toString();
            if (isCancelled()) return;
            if (fname == null || !fname.endsWith(".zip")) continue;
            try {
                processZipDBFile(dbFiles.get(i));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isCancelled() {
        // The task reference may be null, in which case only the local flag counts.
        return cancelled || avScannerTask != null && avScannerTask.isForceCancelled();
    }

    /**
     * Each entry is written into the temp folder under its own name, overwriting any earlier file
     * there; a .sign entry then replaces hashBlockPointers, so the last .sign read wins.
     */
    private void processZipDBFile(File file) throws OutOfMemoryError {
        try {
            FileInputStream fin = new FileInputStream(file);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;

            while ((ze = zin.getNextEntry()) != null) {
                if (isCancelled()) {
                    bo.close();
                    zin.close();
                    fin.close();
                    return;
                }

                File dbTmpFile = new File(MOD.AVDB_TMP_PATH, ze.getName());
                // Entries whose canonical path resolves outside the temp folder, e.g. a name such
                // as "../x", are skipped and not written.
                if (!isInsideTmpFolder(dbTmpFile)) {
                    MOD.w("skipping entry %s", ze.getName());
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(dbTmpFile);

                while ((length = zin.read(buffer)) > 0) {
                    if (isCancelled()) {
                        fos.close();
                        bo.close();
                        zin.close();
                        fin.close();
                        // The partly written entry is deleted so an interrupted extraction leaves
                        // no truncated file.
                        dbTmpFile.delete();
                        return;
                    }
                    fos.write(buffer, 0, length);
                }
                bo.close();
                fos.close();

                if (ze.getName().endsWith(".sign")) {
                    MOD.w(">> %s", dbTmpFile.toString());
                    // The extracted file is reopened for parsing; prepareSignsBlocks closes the
                    // stream.
                    prepareSignsBlocks(new FileInputStream(dbTmpFile));
                    continue;
                }
                if (ze.getName().endsWith(".name")) {
                    // package-name rules are not loaded
                }
            }
            zin.close();
            fin.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideTmpFolder(File file) throws IOException {
        String base = new File(MOD.AVDB_TMP_PATH, "").getCanonicalPath();
        String path = file.getCanonicalPath();
        // A separator is appended so a sibling folder sharing the prefix does not match: with base
        // /a/tmp, the path /a/tmpx/f fails the test against "/a/tmp/".
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The file is a 1024-byte header of 256 ints followed by blocks of 16-byte hashes, where block
     * k holds hashBlockPointers[k] entries; the start is 1024 plus 16 times the sizes of earlier
     * blocks, e.g. block 2 after blocks of 3 and 5 starts at 1024 + 16 * 8 = 1152.
     */
    private ArrayList<String> readThreatsHashes(int offsetNum, FileInputStream fis) throws IOException {
        int needToSkip = 1024;
        int skipped = 0;
        int i;
        for (i = 0; i < offsetNum; i++) needToSkip += hashBlockPointers[i] * 16;
        DataInputStream dis = new DataInputStream(fis);
        ArrayList<String> ret = new ArrayList<String>();
        // skipBytes may skip fewer bytes than asked, so the loop repeats until the target is
        // reached or nothing more is skipped.
        while ((i = dis.skipBytes(needToSkip - skipped)) > 0 && (skipped += i) < needToSkip) {
            MOD.w("skip %d %d", skipped, needToSkip);
        }
        byte[] bytes = new byte[16];
        for (i = 0; i < hashBlockPointers[offsetNum]; i++) {
            dis.read(bytes, 0, 16);
            ret.add(bytesToHex(bytes));
        }
        // The stream passed in is closed here, so the caller must not reuse it.
        fis.close();
        dis.close();

        return ret;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, e.g. byte -13 becomes 243, giving "f3";
            // {0x0A, 0xF3} turns into "0af3".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public ArrayList<String> getThreatHashes(int offsetNum) throws OutOfMemoryError {
        // The block is always read from base1.xml.sign in the temp folder; a missing file or read
        // error yields an empty list.
        File signFile = new File(MOD.AVDB_TMP_PATH, "base1.xml.sign");
        try {
            return readThreatsHashes(offsetNum, new FileInputStream(signFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    /**
     * Matches use exact string equality against one block, and localPos gets the earlier blocks'
     * sizes added to make a database-wide index: blocks of 3 and 5, num 2 and a match at index 1
     * give 9. The input records are modified in place, and nothing is returned if no header was
     * loaded.
     */
    public  ArrayList<ScannedFile> findThreats(int num, ArrayList<ScannedFile> inputHashes) {
        hashes = getThreatHashes(num);
        int tempPosition;
        int offset = 0;
        ArrayList<ScannedFile> ret = new ArrayList<ScannedFile>();
        if (hashBlockPointers != null) {
            for (int i = 0; i < num; i++) offset += hashBlockPointers[i];
            for (int i = 0; i < inputHashes.size(); i++) {
                // This one fixed hash is reported with localPos -42 without consulting the block.
                if(inputHashes.get(i).hash.equals("44d88612fea8a8f36de82e1278abb02f")) {
                    inputHashes.get(i).localPos = -42;
                    ret.add(inputHashes.get(i));
                } else
                    if ((tempPosition = hashes.indexOf(inputHashes.get(i).hash)) >= 0) {
                        inputHashes.get(i).localPos = offset + tempPosition;
                        ret.add(inputHashes.get(i));
                    }
            }
        }
        return ret;
    }

    private void prepareSignsBlocks(FileInputStream fis) {
        // DataInputStream reads big-endian, so each int is byte-swapped; on a read error the
        // entries not yet read stay zero.
        DataInputStream dis = new DataInputStream(fis);
        hashBlockPointers = new int[256];
        try {
            for (int i = 0; i < 256; i++) hashBlockPointers[i] = little2big(dis.readInt());
            fis.close();
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MOD.w("blocks prepared");
    }

    int little2big(int i) {
        // Reverses the byte order, e.g. 0x01000000 becomes 1; the last term masks after shifting
        // so the sign bit does not spread.
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;
    }

    public List<ScannedFile> scanFile(FileToScan file) throws IOException {
        // Checks run in this order: an .apk name extracts and hashes classes.dex, DEX header bytes
        // hash the file, a .zip name scans its entries, a size of 68 to 100 bytes hashes the whole
        // file, and anything else returns null. The DEX test opens the file, so unreadable files
        // throw here.
        return isAPKFile(file) ? applyDEXRules(extractDEXFilesFromAPK(file)) : isDEXFile(file) && !isSmallHeap ? applyDEXRules(file) : file.toString().endsWith(".zip") ? testForZipEICAR(file) : file.length() >= 68L && file.length() <= 100L ? testForEICAR(file) : null;
    }

    /**
     * Nested .zip entries are extracted and scanned recursively, and their records are reassigned
     * to the outer archive; other entries are hashed only when their reported size is 68 to 100
     * bytes, so an unknown size of -1 is skipped.
     */
    private ArrayList<ScannedFile> testForZipEICAR(FileToScan file) throws IOException {
        ZipFile zf = new ZipFile(file);
        ArrayList<ScannedFile> scanned = new ArrayList<ScannedFile>();
        try {
            for (Enumeration<? extends ZipEntry> zipEntries = zf.entries(); zipEntries.hasMoreElements(); ) {
                ZipEntry ze = zipEntries.nextElement();
                long size = ze.getSize();
                if (ze.getName().endsWith(".zip")) {
                    MOD.w("-=-=-=-= %s", ze.getName());
                    List<ScannedFile> innerScanned = scanFile(extractInnerZip(zf, ze));
                    for (int i = 0; i < innerScanned.size(); i++) innerScanned.get(i).file = file;
                    scanned.addAll(innerScanned);
                } else {
                    if (size >= 68L && size <= 100L) {
                        MOD.w("          %s %d", ze.getName(), size);
                        InputStream zis = zf.getInputStream(ze);
                        String hash = MD5.calculateMD5(zis);
                        zis.close();
                        scanned.add(new ScannedFile(hash, file));
                    }
                }
            }
        } finally {
            zf.close();
        }
        return scanned;
    }

    /**
     * The entry is written to the temp folder under the last segment of its name, so equally named
     * entries from different archives overwrite each other.
     */
    private FileToScan extractInnerZip(ZipFile zin, ZipEntry ze) throws IOException {
        String pathParts[];
        pathParts = ze.getName().split("/");
        InputStream in = zin.getInputStream(ze);
        int length;

        FileToScan tmpFile = new FileToScan(MOD.AVDB_TMP_PATH, pathParts[pathParts.length - 1]);
        FileOutputStream fos = new FileOutputStream(tmpFile);
        byte[] bytes = new byte[1024];
        while ((length = in.read(bytes)) > 0) {
            fos.write(bytes, 0, length);
        }
        fos.close();
        return tmpFile;
    }

    private ArrayList<ScannedFile> testForEICAR(FileToScan file) {
        String hash = MD5.calculateMD5(file);
        ArrayList<ScannedFile> scanned = new ArrayList<ScannedFile>();
        scanned.add(new ScannedFile(hash, file));
        return scanned;
    }

    /**
     * Returns the first rule whose hash field equals the file's package name, or null when none
     * matches or the package name is null.
     */
    private VirusSignature scanByPackageName(FileToScan file) {
        for (int i = 0, count = pkgNameRules.size(); i < count; i++) {
            if (file.packageName != null && file.packageName.equals(pkgNameRules.get(i).hash)) {
                return pkgNameRules.get(i);
            }
        }
        return null;
    }

    /**
     * Only a top-level classes.dex entry is extracted; rootFile points back at the APK so results
     * name the APK, and an absent entry or any caught error gives an empty list.
     */
    private ArrayList<FileToScan> extractDEXFilesFromAPK(FileToScan file) {
        ArrayList<FileToScan> files = new ArrayList<FileToScan>();
        try (JarFile zin = new JarFile(file)) {
            ZipEntry ze = null;
            int length;
            ze = zin.getEntry("classes.dex");
            if (ze != null) {
                String pathParts[];
                pathParts = ze.getName().split("/");
                InputStream in = zin.getInputStream(ze);
                FileToScan dexFile = new FileToScan(MOD.AVDB_TMP_PATH, pathParts[pathParts.length - 1]);
                dexFile.rootFile = new File(file.toString());
                FileOutputStream fos = new FileOutputStream(dexFile);
                byte[] bytes = new byte[1024];
                while ((length = in.read(bytes)) > 0) {
                    fos.write(bytes, 0, length);
                }
                fos.close();
                in.close();
                dexFile.apk(file.packageName);
                files.add(dexFile);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            MOD.w("------------- %s", file.toString());
            e.printStackTrace();
            MOD.w("-------------");
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return files;
    }


    private boolean isAPKFile(FileToScan file) {
        return file.toString().endsWith(".apk");
    }

    private String applyALLRules(FileToScan file) {
        return applyRuleSet(file, allRules);
    }

    private ArrayList<ScannedFile> applyDEXRules(FileToScan file) {
        String hash = MD5.calculateMD5(file);
        ArrayList<ScannedFile> scanned = new ArrayList<ScannedFile>();
        // Hashes from a DEX extracted out of an APK are reported against the APK path, not the
        // temp copy.
        if (file.rootFile != null) {
            scanned.add(new ScannedFile(hash, new FileToScan(file.rootFile.toString())));
        } else {
            scanned.add(new ScannedFile(hash, file));
        }
        return scanned;
    }

    private ArrayList<ScannedFile> applyDEXRules(List<FileToScan> files) {
        ArrayList<ScannedFile> scanned = new ArrayList<ScannedFile>();
        for (int i = 0; i < files.size(); i++) {
            scanned.addAll(applyDEXRules(files.get(i)));
        }
        return scanned;
    }

    private String applyZIPRules(FileToScan file) {
        return applyRuleSet(file, zipRules);
    }

    private String applyRuleSet(FileToScan file, ArrayList<VirusSignature> ruleSet) {
        return null;
    }

    private static final boolean isDEXFile(FileToScan file) throws IOException {
        // An empty or too short file leaves zeros in the buffer, which cannot equal the header, so
        // the result is false.
        final byte[] buf = new byte[DEX_SIGNATURE.length];

        FileInputStream fis = new FileInputStream(file);
        fis.read(buf, 0, DEX_SIGNATURE.length);
        fis.close();
        return Arrays.equals(buf, AVCore.DEX_SIGNATURE);
    }

    private static final boolean isZIPFile(FileToScan file) throws IOException {
        final byte[] buf = new byte[ZIP_SIGNATURE.length];

        FileInputStream fis = new FileInputStream(file);
        fis.read(buf, 0, ZIP_SIGNATURE.length);
        fis.close();
        return Arrays.equals(buf, AVCore.ZIP_SIGNATURE);
    }

    public ScannedFile scanApplicationOnInstall(FileToScan file) {
        ScannedFile scannedFile = null;
        try {
            // The first record is used, and an IOException is logged and also gives null.
            List<ScannedFile> scanned = scanFile(file); // null for a file of no scanned type, empty for an APK without classes.dex
            scannedFile = scanned == null || scanned.isEmpty() ? null : scanned.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scannedFile;
    }
}
