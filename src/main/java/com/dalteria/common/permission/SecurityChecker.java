/*
 * Checks a signed request given as a parameter map with resttime (epoch seconds) and restauth. The
 * string to sign is every other parameter, sorted by name and URL-encoded, with a fixed key
 * appended. Its MD5 must equal restauth. Checks run in order and the first failure sets the code:
 * 301 if a parameter is missing or cannot be encoded, 302 if the timestamp is unreadable or more
 * than 100 minutes off in either direction, 303 if the hash differs, and 0 on success.
 */
package com.dalteria.common.permission;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class SecurityChecker {
    /**
     * Allowed skew in whole minutes, before or after the server clock.
     */
    private static int minutes = 100;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 0 验证通过  301参数错误  302请求超时  303验证错误
     */
    public static int check(Map<String, String[]> stringMap) {
        String[] params;
        try {
            // A missing resttime or restauth makes get return null, and indexing it throws, which
            // lands here as 301.
            params = getSecurityParams(stringMap);
        } catch (Exception e) {
            return 301;
        }
        try {
            // Example: a resttime 150 minutes old gives a difference of 9000 s, which is 150
            // minutes; 150 > 100 returns 302. Exactly 100 passes.
            int m = getMin(params[0].trim());
            if (m > minutes) {
                return 302;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 302;
        }

        String md5 = MD5Util.getMD5(params[2].getBytes());
        if (!params[1].trim().equals(md5)) {
            return 303;
        }
        return 0;
    }

    private static String TimeStamp2Date(String resttime) {
        // Treats the input as seconds and scales it to the milliseconds the formatter expects.
        return sdf.format(Long.parseLong(resttime) * 1000L);
    }

    private static int getMin(String resttime) throws Exception {
        long pSeconds = Long.parseLong(resttime);
        long cSeconds = new Date().getTime() / 1000L;
        // abs makes future timestamps count as well; an overflowing subtraction throws and check
        // reports it as 302.
        long diffSeconds = Math.abs(Math.subtractExact(cSeconds, pSeconds));
        // Integer division truncates: 6059 s is 100 minutes and still passes.
        return (int) Math.min(diffSeconds / 60, Integer.MAX_VALUE);
    }


    private static String[] getSecurityParams(Map<String, String[]> stringMap) throws Exception {
        output(stringMap);
        String md5URLParams = "";                         //请求参数
        // Sorting the names makes the signed string independent of the map's iteration order.
        String[] paramsList = stringMap.keySet().toArray(new String[stringMap.size()]);
        Arrays.sort(paramsList);
        String resttime = stringMap.get("resttime")[0];
        String restauth = stringMap.get("restauth")[0];
        for (String key : paramsList) {
            // Skips restauth and any key starting with it; resttime is part of the signed string.
            if (!key.startsWith("restauth")) {
                String[] value = stringMap.get(key);
                if (value.length == 1) {
                    // URLEncoder leaves '*' as it is and turns spaces into '+', so '*' is
                    // rewritten: a=x*y becomes "a=x%2Ay&". Each value of a multi-value key adds
                    // its own key=value& in array order.
                    md5URLParams += key + "=" + URLEncoder.encode(value[0], "UTF-8").replaceAll("\\*", "%2A") + "&";
                } else {
                    for (String s : value) {
                        md5URLParams += key + "=" + URLEncoder.encode(s, "UTF-8").replaceAll("\\*", "%2A") + "&";
                    }
                }
            }
        }

        // The key follows the trailing '&' of the last parameter.
        md5URLParams += "SIGN_SECRET_PLACEHOLDER";       //关键串

        return new String[]{resttime, restauth, md5URLParams};
    }

    private static void output(Map<String, String[]> stringMap) {
        Set<Map.Entry<String, String[]>> params = stringMap.entrySet();
        for (Map.Entry<String, String[]> entry : params) {
            // Prints only the first value per key; an empty value array throws here and check
            // reports it as 301.
            System.out.println(entry.getKey() + "---" + entry.getValue()[0]);
        }
    }


    public static void main(String[] args) throws Exception {
        System.out.println(new Date().getTime());
        System.out.println(getMin("1389779377"));
    }
}
