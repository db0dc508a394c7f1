/*
 * Describes plugins by MIME type, each type's index files, and its plugin.
 */
package kr.co.fensaza.hnmobileframework.drm.hdrm.httpd;

public interface WebServerPluginInfo {

    String[] getMimeTypes();

    String[] getIndexFilesForMimeType(String mime);

    WebServerPlugin getWebServerPlugin(String mimeType);
}
