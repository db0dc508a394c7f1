/*
 * Wraps one Apache Commons Net FTPClient that every method here works on, so all calls share its
 * connection, login, working directory, file type and transfer mode. connectFtp must succeed
 * before the other methods are used, and disconnectFtp ends the session. Transfers stream between
 * local files and remote paths and return the library's boolean result. IOExceptions from the
 * client pass straight to the caller.
 */
package kr.co.fensaza.netspecific;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpConnect
{
    /**
     * Public, so callers can reach the client directly; a setting changed by one method, such as
     * the data connection mode, stays in effect for later calls.
     */
    public FTPClient client = null;

    public FtpConnect()
    {
        client = new FTPClient();
    }

    public boolean connectFtp(String url, String id, String pw, int port) throws IOException
    {
        boolean rtn = false;
        // Opens the control connection; login is tried only when the server's reply is a 2xx
        // positive completion, otherwise false is returned without logging in.
        client.connect(url, port);

        if(FTPReply.isPositiveCompletion(client.getReplyCode()))//연결확인
        {
            rtn = client.login(id, pw);
            // Passive mode is set here after login, but uploadFileFtp switches the same client to
            // active mode.
            client.enterLocalPassiveMode();
        }
        return rtn;
    }

    public boolean disconnectFtp() throws IOException
    {
        client.logout();
        client.disconnect();
        // Returns true whenever logout and disconnect did not throw.
        return true;
    }

    public String getDirectoryFtp() throws IOException
    {
        return client.printWorkingDirectory();
    }

    /**
     * 상대 경로로 이동한다.
     */
    public boolean changeDirectoryFtp(String dirName) throws IOException
    {
        return client.changeWorkingDirectory(dirName);
    }

    public boolean deleteDirectoryFtp(String dirName) throws IOException
    {
        return client.removeDirectory(dirName);
    }

    public boolean deleteFileFtp(String fileName) throws IOException
    {
        return client.deleteFile(fileName);
    }


    public boolean renameFileFtp(String originFileName, String changeFileName) throws IOException
    {
        return client.rename(originFileName, changeFileName);
    }

    public boolean uploadFileFtp(String source, String fileName, String dest) throws IOException
    {
        InputStream is;

        // binary타입의 file을 전송하기 위한 설정
        client.setControlEncoding("utf-8");

        // Binary type keeps the file bytes unchanged; ASCII type could rewrite line endings.
        client.setFileType(FTPClient.BINARY_FILE_TYPE);
        // 전송모드 설정(Active mode)
        client.enterLocalActiveMode();

        is = new FileInputStream(source);
        Log.d("FTP","dest : " + dest + fileName);
        // dest and fileName are joined with no separator, so dest must end with one: dest
        // "/upload/" and fileName "a.jpg" store "/upload/a.jpg".
        boolean rtn = client.storeFile(dest + fileName,is);
        is.close();
        return rtn;
    }

    public boolean downloadFileFtp(String origin, String destFile) throws IOException
    {
        // binary타입의 file을 수신하기 위한 설정
        client.setFileType(FTPClient.BINARY_FILE_TYPE); // binary 타입 파일시
        client.setFileTransferMode(FTPClient.BINARY_FILE_TYPE);

        FileOutputStream os = new FileOutputStream(destFile);
        boolean rtn = client.retrieveFile(origin, os);
        os.close();
        return rtn;
    }

    public String[] getFileListFtp(String directory) throws IOException
    {
        String rtn[];
        FTPFile files[] = client.listFiles(directory);
        // One output slot per listed entry; regular files get the "(file)" prefix and every other
        // entry gets "(directory)", e.g. a file "a.txt" becomes "(file)a.txt".
        rtn = new String[files.length];
        int idx=0;
        String name = "";
        for(FTPFile file : files)
        {
            name = file.getName();
            if(file.isFile())
            {
                rtn[idx] = "(file)" + name;
            }
            else
            {
                rtn[idx] = "(directory)" + name;
            }
            idx++;
        }
        return rtn;
    }
}
