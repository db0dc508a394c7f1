/*
 * Static helpers that manage files under the app's own folder (the package directory below
 * Environment.getDataDirectory()/data) and a mobile_pos folder on external storage. They store a
 * downloaded patch archive, extract it into an html subfolder, remove older archives, store images
 * in fdk_images, and read whole files into memory. unzipFile reads the archive from the path that
 * initDownloadFile and writeZipFile prepare, so the same zipFileName must be passed to each. The
 * page-address getters all go through getPrefixPath, which picks the extracted html folder or a
 * remote server from HybridConstant.CURRENT_MODE.
 */
package kr.co.CysaZo.hybridBridge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.CysaZo.hybridBridge.HybridConstant;

public class FileUtil {


    /**
     * Returns true whenever the path exists, whether it names a file or a directory.
     */
    public static boolean fileExist(String fileName){
        boolean exist = true;

        File file = new File(fileName);

        if(!file.exists()){
            exist = false;
        }

        return exist;
    }

    /**
     * Returns null when either the fdk_images folder or the named image in it is missing;
     * otherwise it copies the image to external storage and then decodes it from its internal
     * path.
     */
    public static Drawable getLoginBg(Context context, String filename) throws IOException {
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/fdk_images/";
        File imgFile = new File(dirPath);

        if(!imgFile.exists()){
            return null;
        }

        File imgFile2 = new  File(imgFile + "/" + filename);
        if(!imgFile2.exists()){
            return null;
        }

        // The copy runs before decoding, so an IOException thrown here ends the call without
        // returning a drawable.
        pullFileToSd(imgFile2, dirPath, filename);
        return BitmapDrawable.createFromPath(imgFile + "/" + filename);
    }

    /**
     * Sizes the array from file.length(), cast to int, and fills it with one read; an empty file
     * gives an empty array.
     */
    public static byte[] getBytes(String fullPath) throws IOException {
        // bytes는 파일 사이즈만큼으로 넣어줌.
        File file= new File(fullPath);
        byte[] bytes = new byte[(int)file.length()];
        FileInputStream fis = new FileInputStream(file);
        fis.read(bytes);
        fis.close();

        return bytes;
    }

    /**
     * Creates only the package folder itself (mkdir, not mkdirs) and removes any earlier file of
     * that name, so the returned File does not exist yet and the caller writes it fresh.
     */
    public static File initDownloadFile(Context context, String zipFileName) throws IOException{
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName();
        File dir = new File(dirPath);
        if(!dir.exists()){
            dir.mkdir();
        }

        File f = new File(dirPath + "/" + zipFileName);
        if(f.exists()){
            f.delete();
        }

        return f;
    }

    /**
     * Extracts each entry of the archive at <data>/data/<package>/<zipFileName> into the html
     * folder in 1024-byte chunks, replacing files that already have the same name.
     */
    public static void unzipFile(Context context, String zipFileName) throws IOException {
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/html/";
        String file = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/" + zipFileName;

        File dir = new File(dirPath);
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }

        ZipInputStream zis = null;
        zis = new ZipInputStream(new FileInputStream(file));

        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];

            while ((ze = zis.getNextEntry()) != null)
            {
                String filename = ze.getName();
                // dirPath already ends with a slash, so an entry named css/a.css maps to
                // .../html/css/a.css.
                String path = dirPath + filename;
                // Skip entries that would be extracted outside the target directory
                if (!new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(path);
                    if(!fmd.isDirectory()) {
                        fmd.mkdirs();
                    }
                    continue;
                }

                // Passing false truncates any existing file instead of appending to it. The parent
                // folder must already exist, so a nested file depends on its directory entry
                // having been handled earlier in the loop.
                FileOutputStream fout = new FileOutputStream(path, false);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fout, buffer.length);
                try {
                    while ((count = zis.read(buffer, 0, buffer.length)) != -1)
                    {
                        bufferedOut.write(buffer, 0, count);
                    }
                    zis.closeEntry();
                }finally {
                    bufferedOut.flush();
                    bufferedOut.close();
                }
                fout.close();
            }
        }finally
        {
            zis.close();
        }

    }

    /**
     * Deletes every file in the package folder whose name starts with patch_, except zipFileName
     * itself; with patch_3.zip as the current archive, patch_1.zip and patch_2.zip are removed and
     * patch_3.zip is kept.
     */
    public static void deleteZipFileOthers(Context context, String zipFileName){
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }

        File files[] = dir.listFiles();

        for(File file : files){
            String fileName = file.getName();
            if (fileName.startsWith("patch_") &&  !fileName.equals(zipFileName)){
                file.delete();
            }
        }
    }


    /**
     * Deletes only the named archive; a missing folder or file leaves nothing to do.
     */
    public static void deleteZipFile(Context context, String zipFileName){
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }

        File f = new File(dirPath + zipFileName);
        if(f.exists()){
            f.delete();
        }
    }

    /**
     * Uses mkdirs, unlike writeZipFile, so missing parents of fdk_images are created too;
     * getLoginBg later reads images from this same folder.
     */
    public static void writeImageFile(Context context, String filename, byte[] bytes) throws IOException {
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/fdk_images/";
        File dir = new File(dirPath);
        if(!dir.exists()){
            dir.mkdirs();
        }

        // 기존 파일 삭제
        File dest =  new  File(dirPath + "/" + filename);
        if (dest.exists()) {
            dest.delete();
        }

        dest.createNewFile();
        FileOutputStream fos = new FileOutputStream(dest);
        fos.write(bytes);
        fos.flush();
        fos.close();
    }

    /**
     * Writes the archive to the exact path unzipFile reads, replacing any earlier copy first.
     */
    public static void writeZipFile(Context context, String zipFileName, byte[] bytes) throws IOException {
        String dirPath = Environment.getDataDirectory() + "/data/" + context.getPackageName();
        File dir = new File(dirPath);
        if(!dir.exists()){
            dir.mkdir();
        }

        // 기존 파일 삭제
        File dest =  new  File(dirPath + "/" +  zipFileName);
        if(dest.exists()){
            dest.delete();
        }

        FileOutputStream fos = new FileOutputStream(dest);
        fos.write(bytes);
        fos.flush();
        fos.close();
    }

    /**
     * Overwrites dest with the bytes; its parent folder must already exist.
     */
    public static void writeFile(final File dest, byte[] bytes) throws IOException {
        FileOutputStream fos = new FileOutputStream(dest);
        fos.write(bytes);
        fos.close();
    }

    /**
     * Matches by substring, not by full name: passing db returns true as soon as any entry's name
     * contains db, such as app.db. Each name that is checked is logged when CURRENT_MODE is false.
     */
    public static boolean checkFileExist(String filename, Context context){
        File dbPath = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/");

        for(File file : dbPath.listFiles()){
            if(!HybridConstant.CURRENT_MODE) Log.i("TEST", file.getName());
            if(file.getName().contains(filename)){
                return true;
            }
        }

        return false;
    }

    /**
     * True only when both the databases folder and the named file inside it exist.
     */
    public static boolean isDbExists(Context context, String dbName){
        String dbPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases";

        File dir = new File(dbPath);
        if(!dir.exists()){
            return false;
        }

        File dest =  new  File(dbPath + "/" +  dbName);
        if(!dest.exists()){
            return false;
        }

        return true;
    }

    /**
     * Appends the exception message and a blank line to mobile_pos/dbio.txt; any exception raised
     * while writing is printed and swallowed, so this method never throws to its caller.
     */
    public static void writeInTextFile(Exception err) {
        try {
            File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos");
            if(!sd.exists()){
                sd.mkdir();
            }

            File src = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos/dbio.txt");
            String outText = err.getMessage();
            BufferedWriter bfw = new BufferedWriter(new FileWriter(src, true));
            bfw.append(outText + "\r\n\r\n");
            bfw.flush();
            bfw.close();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to mobile_pos/<filename> on external storage, deleting an older copy first.
     */
    public static void pullFileToSd(File src, String dirPath, String filename) throws IOException {
        FileInputStream inputStream = new FileInputStream(src);
        File dest = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos");
        if(!dest.exists()){
            dest.mkdir();
        }

        File destSrc = new File(dest, filename);
        if(destSrc.exists()){
            destSrc.delete();
        }

        destSrc.createNewFile();

        FileOutputStream outputStream = new FileOutputStream(destSrc);
        // The whole file is held in memory at once, in a buffer sized by src.length().
        int size = (int)src.length();
        byte[] buffer = new byte[size];
        inputStream.read(buffer);

        outputStream.write(buffer);
        inputStream.close();
        outputStream.close();
    }

    /**
     * A true CURRENT_MODE gives a file address for the extracted html folder. Otherwise the
     * address points at CONTENT_URL on port 8080 under a folder named by siteCode, so siteCode A1
     * ends in :8080/A1/.
     */
    public static String getPrefixPath(Context context, String siteCode) {

        if(HybridConstant.CURRENT_MODE){
            return "file:///" + Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/html/";
        }else {
            return "http://" + HybridConstant.CONTENT_URL + ":8080/" + siteCode +"/";
        }
    }
    /**
     * This getter and the three after it append a fixed page name to getPrefixPath, so they follow
     * the same mode switch.
     */
    public static String getIndexHtmlNm(Context context, String siteCode) {
        return FileUtil.getPrefixPath(context, siteCode) + "intro.html";
    }

    public static String getLoginHtmlNm(Context context, String siteCode) {
        return FileUtil.getPrefixPath(context, siteCode) + "login.html";
    }



    public static String getAuthCompHtml(Context context, String siteCode) {
        return FileUtil.getPrefixPath(context, siteCode) + "account_input.html";
    }

    public static String getBarcodePageNm(Context context, String siteCode) {
        return FileUtil.getPrefixPath(context, siteCode) + "coupon_detail.html";
    }


    /**
     * In local mode the address is returned only if the file is on disk, and an empty string means
     * there is no error page. Server addresses are returned without any check.
     */
    public static String getErrorHandlePageNm(Context context, String siteCode) {
        String result = FileUtil.getPrefixPath(context, siteCode) + "errorhandle.html";
        if(result.startsWith("file://")){
            if(!fileExist(result.substring("file://".length()))) {
                result = "";
            }
        }

        return result;
    }

    /**
     * Throws when the file is missing. Otherwise it reads the whole file and decodes it, which
     * yields null if the bytes are not an image format BitmapFactory supports.
     */
    public static Bitmap getSignBitmapFromFile(String filepath) throws Exception {
        File signImage = new File(filepath);
        if( !signImage.exists()) {
            throw new Exception("서명파일이 없습니다.");
        }

        int fileSize = (int)signImage.length();
        FileInputStream fis = new FileInputStream(signImage);
        byte[] signBytes = new byte[fileSize];
        fis.read(signBytes);


        return BitmapFactory.decodeByteArray(signBytes, 0, fileSize);
    }

    public static void pullDbToSd(Context context) {

    }

    /**
     * Replaces mobile_pos/mobile_pos_sample_<fileName>.txt with filePath, then two blank lines,
     * then content, encoded with the platform default charset; failures are printed and swallowed.
     */
    public static void writeToTxtFile(String fileName,String filePath,String content){
        try{
            File sd = new File(Environment.getExternalStorageDirectory().getPath()+"/mobile_pos");
            if(!sd.exists()){
                sd.mkdir();
            }

            File src = new File(sd,"mobile_pos_sample_"+fileName+".txt");

            if(src.exists()){
                src.delete();
            }
            src.createNewFile();

            FileOutputStream fos = new FileOutputStream(src);
            String outText = filePath+"\r\n\r\n\r\n"+content;
            fos.write(outText.getBytes());
            fos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
