package live.jialing.oss;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Resource;

import live.jialing.oss.rest.ObjectRestController;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ObjectRestControllerTest {
    static Path base;
    static Path location;

    @Resource
    private ApplicationContext context;

    @DynamicPropertySource
    static void ossProperties(DynamicPropertyRegistry registry) throws IOException {
        base = Files.createTempDirectory("oss");
        location = base.resolve("store");
        registry.add("oss.location", location::toString);
        registry.add("oss.root-url", () -> "http://files.test/oss");
    }

    @Test
    void startsWithTheOssClassesOnly() {
        assertThat(context.getBean(ObjectRestController.class)).isNotNull();
        assertThat(context.getBeansOfType(live.jialing.platform.oss.rest.ObjectRestController.class)).isEmpty();
        assertThat(context.getBean("multipartResolver")).isInstanceOf(CommonsMultipartResolver.class);
    }
}
