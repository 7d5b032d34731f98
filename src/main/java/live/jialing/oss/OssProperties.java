/*
 * Holds the settings bound under the oss prefix: the absolute directory where stored files are
 * written on disk, and the base address under which that directory is published.
 */
package live.jialing.oss;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 对象存储的配置
 *
 */
@ConfigurationProperties(prefix = "oss")
public class OssProperties {
    /**
     * 文件存放的目录(绝对路径)
     */
    private String location;
    /**
     * 发布该目录的地址
     */
    private String rootUrl;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }
}
