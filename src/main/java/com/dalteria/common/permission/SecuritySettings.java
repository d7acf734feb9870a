package com.dalteria.common.permission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求参数签名：加入resttime与restauth，规则与SecurityChecker校验的一致
 */
public class SecuritySettings {
    private static final String SECRET = "SIGN_SECRET_PLACEHOLDER";

    public static class Params {
        private final String key;
        private final String value;

        public Params(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 空值参数不发送；返回的值未编码
     */
    public static List<Params> setting(Map<String, String[]> params) {
        List<Params> result = new ArrayList<Params>();
        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                if (value != null) {
                    result.add(new Params(entry.getKey(), value));
                }
            }
        }
        result.add(new Params("resttime", String.valueOf(System.currentTimeMillis() / 1000L)));
        List<Params> sorted = new ArrayList<Params>(result);
        sorted.sort((a, b) -> a.getKey().compareTo(b.getKey()));
        StringBuilder sign = new StringBuilder();
        try {
            for (Params p : sorted) {
                sign.append(p.getKey()).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8").replaceAll("\\*", "%2A")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        sign.append(SECRET);
        result.add(new Params("restauth", MD5Util.getMD5(sign.toString().getBytes())));
        return result;
    }
}
