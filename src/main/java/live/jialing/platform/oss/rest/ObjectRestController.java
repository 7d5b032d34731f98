/*
 * Exposes upload and delete endpoints under /oss and hands the work to ObjectService. Uploads
 * arrive as the multipart form field "file" by POST or PUT, either to a named bucket or to
 * DEFAULT_BUCKET. All four upload routes share save, which turns the stored FileInfo into a flat
 * map for the response body. Deletion takes the file's URI, encoded as URL-safe Base64 in the
 * path, decodes it and lets the service resolve and delete it.
 */
package live.jialing.platform.oss.rest;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Map;

import javax.annotation.Resource;

import live.jialing.core.web.ResponseResult;
import live.jialing.oss.OssProperties;
import live.jialing.platform.oss.service.ObjectService;
import live.jialing.oss.vo.FileInfo;

import org.apache.commons.codec.binary.StringUtils;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@RestController
@RequestMapping("/oss")
@EnableConfigurationProperties({OssProperties.class})
public class ObjectRestController {

    // Bucket used by the two upload routes whose path carries no bucket segment.
    private final String DEFAULT_BUCKET = "jialing";

    @Resource
    private OssProperties ossProperties;

    @Resource
    private ObjectService objectService;

    @PostMapping(value = "/{bucket}", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<ResponseResult<Map>> postToBucket(@PathVariable("bucket") String bucket, @RequestParam("file") CommonsMultipartFile file) {
        return ResponseResult.success(this.save(bucket, file));
    }

    // Behaves the same as postToBucket, so clients can use either verb to upload.
    @PutMapping(value = "/{bucket}", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<ResponseResult<Map>> putToBucket(@PathVariable("bucket") String bucket, @RequestParam("file") CommonsMultipartFile file) {
        return ResponseResult.success(this.save(bucket, file));
    }

    @PostMapping(consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<ResponseResult<Map>> postToDefaultBucket(@RequestParam("file") CommonsMultipartFile file) {
        return ResponseResult.success(this.save(DEFAULT_BUCKET, file));
    }

    @PutMapping(consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<ResponseResult<Map>> putToDefaultBucket(@RequestParam("file") CommonsMultipartFile file) {
        return ResponseResult.success(this.save(DEFAULT_BUCKET, file));
    }


    /**
     * 保存上传文件
     *
     * @param bucket
     * @param file
     * @return 文件信息
     */
    Map save(String bucket, CommonsMultipartFile file) {
        // Returned as-is when nothing was stored, so an empty upload yields an empty map rather
        // than an error.
        Map<String, Comparable> ret = Maps.newHashMap();
        try {

            FileInfo localFile = objectService.saveMultipartFile(bucket, file);
            if (localFile == null) {
                return ret;
            }
            ret.put("oldName", localFile.getOriginalName());
            ret.put("newName", localFile.getFile().getName());
            // Size in bytes, read from the written file on disk. It is stored as a Long beside
            // String values, which is why the map's value type is Comparable.
            ret.put("fileSize", localFile.getFile().length());
            ret.put("filePath", localFile.getUri());
            ret.put("fileType", localFile.getType());

        } catch (IOException e) {
            // Rethrown unchecked so the handler methods need no throws clause. Any IOException
            // from the service, including a bucket rejected by the location check, reaches
            // Spring's exception handling.
            throw new UncheckedIOException(e);
        }
        return ret;
    }


    /**
     * 删除文件
     *
     * @param url Base64(URL安全)编码的文件地址
     * @return
     */
    @DeleteMapping("/{url}")
    public ResponseEntity remove(@PathVariable("url") String url) {
        // The URI is sent as URL-safe Base64 so its slashes fit in one path segment. Malformed
        // input makes the decoder throw IllegalArgumentException before the service is called.
        url = StringUtils.newStringUtf8(Base64.getUrlDecoder().decode(url));
        objectService.remove(url);
        // Success is reported even when no file matched, since the service returns silently in
        // that case.
        return ResponseResult.success();
    }


}
