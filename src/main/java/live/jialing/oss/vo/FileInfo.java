/*
 * Carries the details of one stored file: the file on disk, its type, its absolute path, the name
 * it was uploaded under and its address. It is a plain mutable holder with one getter and one
 * setter per field and no checks, so each field stays null until it is set.
 */
package live.jialing.oss.vo;

import java.io.File;

/**
 * 存储的文件信息
 *
 */
public class FileInfo {
    private File file;
    private String type;
    private String absolutePath;
    private String originalName;
    private String uri;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
