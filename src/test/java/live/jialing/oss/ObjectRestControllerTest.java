/*
 * Starts the whole service on a random port against a temporary storage directory, then drives it
 * over HTTP. Each test checks both the JSON reply and the files left on disk. A dynamic property
 * source creates the directory before the context starts and points the storage location and
 * public root address at it. Uploads go through a multipart helper, and deletions go through a
 * helper that puts the Base64-encoded public address into the path. Each successful reply is
 * unwrapped by a helper that first checks for status 200 and the success flag.
 */
package live.jialing.oss;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

import javax.annotation.Resource;

import live.jialing.oss.rest.ObjectRestController;
import live.jialing.oss.service.ObjectService;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ObjectRestControllerTest {
    /**
     * Tests build expected addresses from this fixed root, and stored() swaps it for the location
     * to find files on disk.
     */
    static final String ROOT_URL = "http://files.test/oss";
    static Path base;
    /**
     * The location is a store subdirectory of base, so files placed in base sit outside the
     * storage area and show whether anything escaped it.
     */
    static Path location;

    @Resource
    private ApplicationContext context;
    @Resource
    private TestRestTemplate rest;
    @Resource
    private ObjectService objectService;

    @DynamicPropertySource
    static void ossProperties(DynamicPropertyRegistry registry) throws IOException {
        // This runs before the application context is built, so the service binds these values
        // into its oss properties.
        base = Files.createTempDirectory("oss");
        location = Files.createDirectories(base.resolve("store"));
        registry.add("oss.location", location::toString);
        registry.add("oss.root-url", () -> ROOT_URL);
    }

    @Test
    void startsWithTheOssClassesOnly() {
        assertThat(context.getBean(ObjectRestController.class)).isNotNull();
        // Only the controller from the oss.rest package may be present; no bean of this other
        // controller type is expected.
        assertThat(context.getBeansOfType(live.jialing.platform.oss.rest.ObjectRestController.class)).isEmpty();
        assertThat(context.getBean("multipartResolver")).isInstanceOf(CommonsMultipartResolver.class);
    }

    @Test
    void postStoresTheFileInTheNamedBucket() {
        // Five bytes of content, so the reply must report fileSize 5 and type txt.
        Map data = data(upload(HttpMethod.POST, "/oss/photos", "report.txt", "hello"));
        String newName = (String) data.get("newName");
        // The expected address is root, bucket, upload day in yyyyMMdd form, then the generated
        // name.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        assertThat(data).containsEntry("oldName", "report.txt").containsEntry("fileSize", 5)
                .containsEntry("fileType", "txt").containsEntry("filePath", ROOT_URL + "/photos/" + today + "/" + newName);
        assertThat(location.resolve("photos").resolve(today).resolve(newName)).hasContent("hello");
        // The generated name must decode back to the original upload name.
        assertThat(objectService.parserName(newName)).isEqualTo("report.txt");
    }

    @Test
    void putStoresTheFileInTheDefaultBucket() {
        String filePath = (String) data(upload(HttpMethod.PUT, "/oss", "notes.md", "notes")).get("filePath");
        // With no bucket segment in the path, the file goes into the benyou bucket.
        assertThat(filePath).startsWith(ROOT_URL + "/benyou/");
        assertThat(stored(filePath)).hasContent("notes");
    }

    @Test
    void anEmptyFileIsAnsweredAndNotStored() {
        // An empty upload still succeeds, but it returns an empty data map and creates no bucket
        // directory.
        assertThat(data(upload(HttpMethod.POST, "/oss/empty", "empty.txt", ""))).isEmpty();
        assertThat(location.resolve("empty")).doesNotExist();
    }

    @Test
    void anUploadThatCannotBeStoredIsAFailure() throws IOException {
        // A plain file named taken fills the spot where the bucket directory would go, so storing
        // fails and the server answers 500.
        Files.writeString(location.resolve("taken"), "");
        assertThat(upload(HttpMethod.POST, "/oss/taken", "c.txt", "c").getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Test
    void aBucketCannotLeaveTheLocation() {
        // A bucket that climbs out with .. must throw IOException, and nothing may be created next
        // to the location.
        assertThatThrownBy(() -> objectService.getAbsolutePath(location.toString(), "../outside", "a.txt"))
                .isInstanceOf(IOException.class);
        assertThat(base.resolve("outside")).doesNotExist();
    }

    @Test
    void deleteRemovesOnlyTheAddressedFile() {
        String kept = (String) data(upload(HttpMethod.POST, "/oss/docs", "a.txt", "a")).get("filePath");
        String gone = (String) data(upload(HttpMethod.POST, "/oss/docs", "b.txt", "b")).get("filePath");
        data(delete(gone));
        assertThat(stored(gone)).doesNotExist();
        assertThat(stored(kept)).exists();
    }

    @Test
    void deleteLeavesAFileOutsideTheLocation() throws IOException {
        Path outside = Files.writeString(base.resolve("cafe.txt"), "keep");
        // The address leaves the root through .. and the request still answers success, yet the
        // file outside must remain.
        data(delete(ROOT_URL + "/../cafe.txt"));
        assertThat(outside).exists();
    }

    private ResponseEntity<Map> delete(String filePath) {
        // URL-safe Base64 keeps the slashes and colon of the address out of the single path
        // segment.
        String url = Base64.getUrlEncoder().encodeToString(filePath.getBytes(StandardCharsets.UTF_8));
        return rest.exchange("/oss/" + url, HttpMethod.DELETE, null, Map.class);
    }

    private ResponseEntity<Map> upload(HttpMethod method, String path, String name, String content) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // A ByteArrayResource has no file name by default. Overriding getFilename makes the part a
        // file upload with that name.
        body.add("file", new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), Map.class);
    }

    /**
     * Fails the test unless the reply is 200 with success true, then returns the data member.
     */
    private static Map data(ResponseEntity<Map> response) {
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).containsEntry("success", true);
        return (Map) response.getBody().get("data");
    }

    private static Path stored(String filePath) {
        // This expects the address to begin with ROOT_URL; the rest of it maps directly onto the
        // storage directory.
        return Path.of(filePath.replace(ROOT_URL, location.toString()));
    }
}
