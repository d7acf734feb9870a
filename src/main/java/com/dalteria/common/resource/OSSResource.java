/*
 * Reads objects from an OSS bucket and turns them into HTML, plain text or metadata strings
 * through ResourceContent. One shared instance builds a single client when it is constructed,
 * using the "oss" resource bundle if it loads and the field defaults if it does not. Each public
 * method fetches the object, passes its stream to ResourceContent, closes the stream, and returns
 * "" on any exception.
 */
package com.dalteria.common.resource;

import com.aliyun.openservices.ClientConfiguration;
import com.aliyun.openservices.oss.OSSClient;
import com.aliyun.openservices.oss.model.GetObjectRequest;
import com.aliyun.openservices.oss.model.OSSObject;
import com.sun.crypto.provider.SunJCE;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Security;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

/**
 * 阿里云OSS OBJECT工具类
 *
 */
public final class OSSResource implements Resource {

    private static final String OSS_ENDPOINT = "http://oss-internal.aliyuncs.com/";//OSS内网地址
    /**
     * Created when the class loads, so the bundle lookup and client setup run only once.
     */
    public static final OSSResource INSTANCE = new OSSResource();
    private OSSClient client = null;
    private String oss_id = "YOUR_OSS_ACCESS_ID";
    private String oss_key = "YOUR_OSS_ACCESS_KEY";
    private String oss_bucket = "910edures";

    private OSSResource() {
        Security.addProvider(new SunJCE());
        try {
            // If the bundle or a key is missing, the catch keeps whatever values were assigned
            // before the failure, so settings can be partly from the bundle and partly defaults.
            ResourceBundle resourceBundle = ResourceBundle.getBundle("oss");
            oss_id = resourceBundle.getString("oss.access.id");
            oss_key = resourceBundle.getString("oss.access.key");
            oss_bucket = resourceBundle.getString("oss.bucket.name");
        } catch (Exception e) {
            //无配置文件时 使用代码中的默认配置
        }
        client = new OSSClient(OSS_ENDPOINT, oss_id, oss_key, new ClientConfiguration());
    }

    @Override
    public String getHtml(String path) {
        InputStream in = null;
        try {
            OSSObject ossObject = getOSSObject(path);
            in = ossObject.getObjectContent();
            // A ".docx" path does not end with ".doc", so the two checks cannot overlap. The bytes
            // are buffered so that if HTML conversion throws, the same content can be reread as
            // UTF-8 text.
            if (path.endsWith(".doc")) {
                byte[] buff = IOUtils.toByteArray(in);
                try {
                    return ResourceContent.getHtmlByDoc(buff);
                } catch (Exception e) {
                    return IOUtils.toString(new ByteArrayInputStream(buff), "UTF-8");
                }
            } else if (path.endsWith(".docx")) {
                return ResourceContent.getHtmlByDocx(in);
            } else {
                // Any other extension gets Tika text with its line breaks kept.
                return ResourceContent.getContentNOTrim(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public String getContent(String path) {
        InputStream in = null;
        try {
            OSSObject ossObject = getOSSObject(path);
            in = ossObject.getObjectContent();
            return ResourceContent.getContent(in);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    private OSSObject getOSSObject(String path) throws Exception {
        // Keys are prefixed, so path "a/b.pdf" reads "resnew/a/b.pdf".
        return client.getObject(new GetObjectRequest(oss_bucket, "resnew/" + path));
    }

    @Override
    public String getMetadata(String path) {
        InputStream in = null;
        try {
            OSSObject ossObject = getOSSObject(path);
            in = ossObject.getObjectContent();
            return ResourceContent.getMetadata(in);
        } catch (Exception e) {
            // Failures here return "" without printing the stack trace.
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
            }
        }
    }
}
