/*
 * Describes a request that carries named file parts and text parts, which MultiPartStack reads to
 * build a multipart body.
 */
package com.tools.utils.UploadUtil;

import java.io.File;
import java.util.Map;

/**
 * @Description:上传工具类
 */
public interface MultiPartRequest {
    void addFileUpload(String param, File file);

    void addStringUpload(String param, String content);

    Map<String, File> getFileUploads();

    Map<String, String> getStringUploads();
}
