/*
 * Writes timestamped log lines through a java.util.logging Logger to two rotating files in an
 * mlclog folder under the app's data directory. One shared instance, created by the first get()
 * call, owns that Logger. The d, i, e and printStackTrace methods build a line from a level
 * letter, tag, process id and message and pass it to the Logger; the file handler's formatter then
 * puts the time in front. sendLogFileForMail deletes old archives, copies the app database into
 * the same folder, zips the folder with createZipFile and addToZip, and hands the archive to a
 * mail app through a FileProvider URI. extractZipFiles unpacks an archive and rejects entries that
 * resolve outside the target folder.
 */
package fensaza.log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FensazaLog {
    public static FensazaLog instance;

    /**
     * Stays null if the FileHandler constructor throws, because that happens before this is
     * assigned; every logging method checks it and then skips file output.
     */
    public Logger logger;
    public FileHandler fileHandler;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
    /**
     * One Date shared by every formatted record: format() overwrites it with the current time.
     * sendLogFileForMail reads it too, so it gets the time of the last written record, or the
     * class load time if no record was written yet.
     */
    public static final Date date = new Date();

    public static Date getDate() {
        return date;
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public FensazaLog(Context context) {
        try {
            File logDir = new File(context.getApplicationInfo().dataDir + File.separator + "mlclog");
            if (!logDir.exists()) logDir.mkdir();

            // %g is the generation number, so output rotates between FileLog0.log and FileLog1.log
            // once a file would pass 3 * 1024 * 1024 = 3145728 bytes, and the oldest generation is
            // dropped; append=true keeps writing to an existing file after a restart.
            fileHandler = new FileHandler(logDir + File.separator + "FileLog%g.log", 1024 * 1024 * 3, 2, true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    // Uses the current clock rather than the record's own time. The messages built
                    // in d, e and i already end in a newline, so none is added here.
                    getDate().setTime(System.currentTimeMillis());
                    // Example: e("Net", "timeout", ex) in pid 1234 gives "<time>: E/Net(1234):
                    // timeout\n" followed by the stack trace of ex.
                    return new StringBuilder(80).append(getDateFormat().format(getDate())).append(record.getMessage()).append(record.getThrown() != null ? Log.getStackTraceString(record.getThrown()) : "").toString();
                }
            });

            logger = Logger.getLogger(FensazaLog.class.getName());
            logger.addHandler(fileHandler);
            // The default level inherited from the root logger is INFO, which would drop the
            // CONFIG records from d(); ALL lets them through.
            logger.setLevel(Level.ALL);
            // Keeps records away from the root logger's handlers, so they go only to the file.
            logger.setUseParentHandlers(false);
        } catch (IOException e) {
            // The instance is still created and kept by get(), with logger null, so file logging
            // is skipped for the life of the process.
            e.printStackTrace();
        }
    }

    /**
     * The first Context decides the log folder; later calls return the same object and ignore
     * their argument.
     */
    public static FensazaLog get(Context context) {
        if(instance ==null)
        {
            instance = new FensazaLog(context);
        }
        return instance;
    }

    public void d(String tag, String info) {
        if (logger != null) {
            // Written only to the file at CONFIG, not to logcat. Binder.getCallingPid gives the
            // caller's pid inside an incoming binder call and this process's own pid otherwise.
            logger.log(Level.CONFIG, String.format("D/%s(%d): %s\n", tag, Binder.getCallingPid(), info));
        }
    }

    public void e(String tag, String error) {
        if (logger != null) {
            logger.log(Level.WARNING, String.format("E/%s(%d): %s\n", tag, Binder.getCallingPid(), error));
        }
        // Runs outside the logger check, so errors still reach logcat when file logging is
        // unavailable.
        Log.e(tag, error);
    }

    public void e(String tag, String error, Throwable throwable) {
        if (logger != null) {
            // Passing throwable lets the formatter append its stack trace.
            logger.log(Level.WARNING, String.format("E/%s(%d): %s\n", tag, Binder.getCallingPid(), error), throwable);
        }
        Log.e(tag, error, throwable);
    }

    public void i(String tag, String info) {
        if (logger != null) {
            // INFO records, like d(), go only to the file.
            logger.log(Level.INFO, String.format("I/%s(%d): %s\n", tag, Binder.getCallingPid(), info));
        }
    }

    public void printStackTrace(Throwable throwable) {
        if (logger != null) {
            // The throwable's message is the whole text, with no tag or newline. A null message is
            // appended by the formatter as the word null, directly before the trace.
            logger.log(Level.SEVERE, throwable.getMessage(), throwable);
        }
        throwable.printStackTrace();
    }

    /* 기존 zip 파일 삭제 */
    public final void deleteZipFiles(File file) {
        // listFiles is reached only for an existing folder. Only names ending in .zip are removed,
        // so the .log files and the database copy stay.
        if (file.isDirectory()) {
            for (File zip : file.listFiles()) {
                if (zip.getName().endsWith(".zip")) {
                    zip.delete();
                }
            }
        }
    }

    //학습로그 메일 보내기
    public void sendLogFileForMail(Context context, String subject) {
        //로그 디렉토리
        File logDir = new File(context.getApplicationInfo().dataDir + File.separator + "mlclog");
        String[] files = logDir.list();
        // list() returns null when the folder is missing or unreadable, which ends the method
        // before anything is deleted or copied.
        if (files == null) {
            return;
        }

        //기존 zip 파일 삭제
        deleteZipFiles(logDir);

        //백업 디비 생성
        backupDatabase(context);

        // zip 파일명 생성
        String fileName = subject + "_" + new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(date);

        // 로그 파일 압축
        File tempFile = createZipFile(logDir.getAbsolutePath(), logDir.getAbsolutePath(), fileName + ".zip");
        // createZipFile returns null when the folder lacks read or write permission. After an I/O
        // error it still returns the File, so existence is checked here.
        if (tempFile == null || !tempFile.exists()) {
            return;
        }

        // Needs a FileProvider declared under the authority package name plus ".fileprovider"
        // whose paths cover this folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri logFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFile);

        // 메일 보내기
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is required when context is not an Activity; setFlags replaces any flags
        // already set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        // With a fixed package no chooser appears, and startActivity throws
        // ActivityNotFoundException if that app is not installed.
        intent.setPackage("com.google.android.gm"); // com.google.android.gm : gmail용 패키지명
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logreport@mail.example"});
        // Example: subject "report" gives "report_" plus twelve digits from year to minute, taken
        // from the shared date field.
        intent.putExtra(Intent.EXTRA_SUBJECT, "[학습로그] " + fileName);
        intent.putExtra(Intent.EXTRA_TEXT, "학습환경 개선을 위해 학습로그 파일을 전송합니다.");
        intent.putExtra(Intent.EXTRA_STREAM, logFileUri);
        context.startActivity(intent);
    }

    // 지정된 directory 의 파일들을 zip 파일로 압축합니다.
    public File createZipFile(String zipDirPath, String directory, String zipFileName) {
        File zipDir = new File(zipDirPath);
        // The listing is taken before the archive is created below, so the new zip is not among
        // the files added. canRead is false for a missing folder, which returns null before files
        // is used.
        String[] files = zipDir.list();
        if (!zipDir.canRead() || !zipDir.canWrite()) return null;

        ZipOutputStream out = null;

        int BUFFER_SIZE = 2048;

        try {
            // zip 파일 생성
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(directory + "/" + zipFileName), BUFFER_SIZE));

            // 디렉토리내의 파일들 압축하기
            int fileLength = files.length;
            // Adds a slash so that zipDirPath + name forms a child path.
            if (zipDirPath.charAt(zipDirPath.length() - 1) != '/')
                zipDirPath += "/";
            for (int i = 0; i < fileLength; i++) {
                // The empty prefix puts each top-level file at the archive root:
                // mlclog/FileLog0.log becomes the entry FileLog0.log.
                addToZip("", new File(zipDirPath + files[i]), out);
            }
            // 스트림 닫기
            out.close();
        } catch (FileNotFoundException e) {
            // Errors are only logged; the File is still returned below, and the caller checks
            // whether it exists.
            Log.e("File not found", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }
        return new File(directory + "/" + zipFileName);
    }

    // zip 파일 재귀적으로 만들기
    public final void addToZip(String path, File file, ZipOutputStream out) throws IOException {
        if (file.isFile()) {
            // create a new ZipEntry
            out.putNextEntry(new ZipEntry(path + file.getName()));

            // open the file
            int BUFFER_SIZE = 2048;
            byte data[] = new byte[BUFFER_SIZE];
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            // Copies 2048-byte chunks until read returns -1; the last chunk can be shorter, so
            // only count bytes are written.
            for (int count; (count = inputStream.read(data, 0, BUFFER_SIZE)) != -1; ) {
                out.write(data, 0, count);
            }
            out.flush();
            // Ends this entry's data before the next putNextEntry.
            out.closeEntry();
            inputStream.close();

            // 디렉토리일 경우 재귀함수로 다시 호출
        } else if (file.isDirectory()) {
            String pathStr = file.getPath();
            // pathStr becomes the parent path with its trailing separator, so the directory entry
            // is named by its full path plus "/" (for /d/mlclog/sub that is /d/mlclog/sub/), and
            // its children are added under that name.
            pathStr = pathStr.substring(0, pathStr.length() - file.getName().length());
            ZipEntry zipEntry = new ZipEntry(pathStr + file.getName() + "/");
            out.putNextEntry(zipEntry);
            String[] files = file.list();
            // list() is null for an unreadable folder; then only the directory entry itself is
            // written.
            if (files != null) {
                int dirFileLen = files.length;
                for (int i = 0; i < dirFileLen; i++) {
                    addToZip(zipEntry.getName(), new File(file.getPath() + "/" + files[i]), out);
                }
            }
        }
    }

    // 데이터베이스 백업받기
    public final void backupDatabase(Context context) {
        try {
            //상수값으로 데이터베이스 파일 가져오기
            File currentDB = new File(context.getDatabasePath("FENSAZA_MLC.db").getCanonicalPath());
            //원본 스트림 열기
            FileInputStream fis = new FileInputStream(currentDB);

            //백업디비 생성
            File logDir = new File(context.getApplicationInfo().dataDir + File.separator + "mlclog");
            // The folder is created here too, so the copy can be written before the logger has
            // made it.
            if (!logDir.exists()) logDir.mkdir();
            File backupDB = new File(logDir, "FENSAZA_MLC.db");
            // Replaces any earlier copy; because the copy sits in the log folder, it goes into the
            // next archive.
            if (backupDB.exists()) backupDB.delete();
            backupDB.createNewFile();

            //백업 파일 스트림 열기
            FileOutputStream fos = new FileOutputStream(backupDB);

            //데이터 쓰기
            byte[] newbuf = new byte[(int) currentDB.length()];
            // The buffer is the whole database length cast to int, filled by one read call and
            // written out in full.
            fis.read(newbuf);
            fos.write(newbuf);

            //모든 스트림 닫기
            fis.close();
            fos.close();

        } catch (Exception e) {
            // Any failure, including a missing database, is only printed, and sendLogFileForMail
            // goes on without a fresh copy.
            e.printStackTrace();
        }
    }

    // 대상 파일이 기준 디렉토리 안에 있는지 확인
    private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Canonical paths resolve ".." and symlinks, so entry ../x under /out/ resolves to /x and
        // fails. Appending the separator stops a sibling such as /out2 from counting as inside
        // /out.
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    // zip 파일 압축 풀기
    public boolean extractZipFiles(String zipFileFullPath, String outputDirectoryPath) {
        int BUFFER_SIZE = 2048;
        // 패스 처리
        String filename;
        // outputDirectoryPath must be non-empty, since charAt(length - 1) is read.
        if (outputDirectoryPath.charAt(outputDirectoryPath.length() - 1) != '/')
            outputDirectoryPath += "/";
        File targetDir = new File(outputDirectoryPath);

        // 경로가 없으면 만들기
        if (!targetDir.exists())
            targetDir.mkdirs();

        FileOutputStream fout = null;
        ZipInputStream zis = null;
        try {
            // A missing archive throws FileNotFoundException, and the method returns false.
            zis = new ZipInputStream(new FileInputStream(zipFileFullPath));
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                // zip파일의 이름
                filename = ze.getName();
                // 디렉토리일 경우
                if (ze.isDirectory()) {
                    File fmd = new File(outputDirectoryPath + filename);
                    // Checked before mkdirs so nothing is created outside targetDir. The throw is
                    // caught below and the method returns false, leaving entries already extracted
                    // in place.
                    if (!isWithinDirectory(targetDir, fmd)) {
                        throw new IOException("Zip entry is outside of the target dir: " + filename);
                    }
                    if (!fmd.exists()) {
                        fmd.mkdirs();
                    }
                    continue;
                }
                // 파일일 경우
                File file = new File(outputDirectoryPath + filename);
                if (!isWithinDirectory(targetDir, file)) {
                    throw new IOException("Zip entry is outside of the target dir: " + filename);
                }
                // The parent folder must already exist, for example from an earlier directory
                // entry; otherwise createNewFile throws and extraction stops with false.
                if (!file.exists())
                    file.createNewFile();

                // An existing file is overwritten from the start.
                fout = new FileOutputStream(file);

                int count;
                byte[] buffer = new byte[BUFFER_SIZE];
                // read returns -1 at the end of the current entry, not the archive.
                while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    fout.write(buffer, 0, count);
                }

                zis.closeEntry();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are only printed and do not change the return value.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when every entry was read without an IOException.
        return true;
    }
}
