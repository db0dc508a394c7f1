/*
 * Holds one file for a multipart body: its file name, raw bytes and MIME type. The two-argument
 * constructor leaves the type null. The byte array is stored and returned by reference, so later
 * changes to the array show through.
 */
package kr.co.fensaza.hnmobileframework.network;

public class DataPart {
    private String fileName;
    private byte[] content;
    private String type;

    public DataPart(){

    }

    public DataPart(String name, byte[] data) {
        fileName = name;
        content = data;
    }

    public DataPart(String name, byte[] data, String mimeType) {
        fileName = name;
        content = data;
        type = mimeType;
    }


    /**
     * Returns the content of this file.
     */
    public byte[] getContent(){
        return content;
    }

    /**
     * Returns the file name of this file.
     */
    public String getFileName(){
        return fileName;
    }

    public String getType(){
        return type;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setType(String type) {
        this.type = type;
    }
}
