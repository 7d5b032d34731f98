/*
 * Boots the object storage service as a Spring Boot application and registers a commons-fileupload
 * multipart resolver.
 */
package live.jialing.oss;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 对象存储服务的启动类
 *
 */
@SpringBootApplication
public class OssApplication {

    public static void main(String[] args) {
        SpringApplication.run(OssApplication.class, args);
    }

    /**
     * 由commons-fileupload解析上传(POST和PUT)，控制器才能取得CommonsMultipartFile
     *
     * @return
     */
    @Bean
    public CommonsMultipartResolver multipartResolver() {
        CommonsMultipartResolver resolver = new CommonsMultipartResolver();
        // Multipart parsing is limited to POST and PUT, so an upload sent with either method
        // reaches the controller as a parsed file.
        resolver.setSupportedMethods("POST", "PUT");
        return resolver;
    }
}
