/*
 * Stores uploaded files on local disk under the configured location and maps between disk paths
 * and public URIs. Saving builds a distinct stored name from the original name and a timestamp,
 * places the file in location/bucket/yyyyMMdd, and derives the URI by swapping the location prefix
 * for the root URL. getFile and remove reverse that swap and recover the original name from the
 * stored name. Both directions check the built path with isWithin before using it.
 */
package live.jialing.platform.oss.service;

import static live.jialing.oss.service.ObjectService.isWithin;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.annotation.Resource;

import live.jialing.oss.OssProperties;
import live.jialing.oss.vo.FileInfo;
import live.jialing.util.general.EncodeUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ObjectService {
    @Resource
    private OssProperties ossProperties;


    public FileInfo getFile(String uri) {
        if (StringUtils.isBlank(uri)) {
            return null;
        }

        // Every occurrence of the root URL is replaced, not only a leading one, to turn the URI
        // back into a disk path.
        String relativePath = uri.replace(ossProperties.getRootUrl(), ossProperties.getLocation());
        File file = new File(relativePath);

        if (!isWithin(ossProperties.getLocation(), file)) {
            return null;
        }

        if (!file.exists()) {
            return null;
        }

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(file);
        // The type is the text after the last dot, or the whole name when there is no dot.
        fileInfo.setType(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        fileInfo.setAbsolutePath(relativePath);
        fileInfo.setOriginalName(parserName(file.getName()));
        fileInfo.setUri(uri);
        return fileInfo;
    }


    public FileInfo saveMultipartFile(String bucket, MultipartFile uploadFile) throws IOException {

        if (uploadFile.isEmpty()) {
            return null;
        }

        // Example: "a.png" uploaded at millisecond 1000 becomes the EncodeUtil.encodeHex form of
        // "a.png~>!1000" plus ".png". Repeated uploads of one name therefore get different files
        // unless they fall in the same millisecond.
        String name = newName(uploadFile.getOriginalFilename());
        String absolutePath = getAbsolutePath(ossProperties.getLocation(), bucket, name);
        File targetFile = new File(absolutePath);

        //文件不存在则先创建
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }


        // Writes the upload's content into the target file, which the steps above created along
        // with its directories.
        uploadFile.transferTo(targetFile);

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(targetFile);
        fileInfo.setOriginalName(uploadFile.getOriginalFilename());
        fileInfo.setType(fileInfo.getOriginalName().substring(fileInfo.getOriginalName().lastIndexOf(".") + 1));
        fileInfo.setAbsolutePath(absolutePath);
        fileInfo.setUri(fileInfo.getAbsolutePath().replace(ossProperties.getLocation(), ossProperties.getRootUrl()));

        return fileInfo;
    }


    public String newName(String fileName) {

        if (StringUtils.isBlank(fileName)) {
            return "";
        }

        // With no dot, lastIndexOf gives -1 and the extension becomes the whole file name.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        String name = MessageFormat.format("{0}~>!{1}", fileName, String.valueOf(System.currentTimeMillis()));
        try {
            name = MessageFormat.format("{0}.{1}", EncodeUtil.encodeHex(name.getBytes("UTF-8")), extension);
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so in practice this fallback to the unencoded
            // original name is not reached.
            e.printStackTrace();
            return fileName;
        }
        return name;

    }


    public String parserName(String name) {

        // Drops the extension and decodes the rest, undoing the encoding done in newName.
        String hexName = name.substring(0, name.lastIndexOf("."));
        byte[] b = EncodeUtil.decodeHex(hexName);

        String s = null;
        try {
            s = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        if (s != null) {
            String[] ss = s.split("~>!");
            // Only a result that splits into exactly two parts is taken as a newName product.
            // Anything else, including an original name that itself contains the separator, falls
            // back to the stored name.
            if (ss != null && ss.length ==2) {
                return ss[0];
            }
        }


        return name;
    }


    public String getAbsolutePath(String location, String bucket, String fileName) throws IOException {

        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        // Example: location /data, bucket img and name x.png give /data/img/<today as
        // yyyyMMdd>/x.png. Any bucket for which isWithin returns false throws here, before any
        // directory is created.
        String relativePath = MessageFormat.format("{0}/{1}/{2}/{3}", location, bucket, LocalDate.now().format(dateformatter), fileName);
        File file = new File(relativePath);
        if (!isWithin(location, file)) {
            throw new IOException("Path is outside the storage location: " + bucket);
        }
        // Creates the bucket and date directories so the caller only has to create the file
        // itself.
        Files.createParentDirs(file);

        return relativePath;
    }


    public void remove(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }

        // getFile returns null for blank URIs, for URIs outside the storage location and for
        // missing files, so such requests end here with no error.
        FileInfo file = getFile(url);

        if (file == null) {
            return;
        }

        if (file.getFile().exists()) {
            file.getFile().delete();
        }
    }

}
